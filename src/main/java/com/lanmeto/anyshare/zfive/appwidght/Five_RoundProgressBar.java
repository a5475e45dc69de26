/*
 * An ImageView that draws a circular progress indicator on top of its image. onDraw strokes a
 * background ring, can draw the percentage text, and then draws progress either as an arc starting
 * at the top or as a filled wedge. Colours, sizes, max, starting progress, text visibility and
 * style come from styled attributes read in the three-argument constructor, which the other two
 * constructors reach by chaining. setMax, setProgress and their getters are synchronized, and
 * setProgress redraws through postInvalidate.
 */
package com.lanmeto.anyshare.zfive.appwidght;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

public class Five_RoundProgressBar extends ImageView {
    /**
     * 画笔对象
     */
    private Paint paint;

    /**
     * 圆环的颜色
     */
    private int cricleColor;

    /**
     * 圆环进度的颜色
     */
    private int cricleProgressColor;

    /**
     * 中间进度百分比的字符串的颜色
     */
    private int textColor;

    /**
     * 中间进度百分比的字符串的字体
     */
    private float textSize;

    /**
     * 圆环的宽度
     */
    private float roundWidth;

    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    private int progress;

    /**
     * 进度的风格，实心或者空心
     */
    private int progressStyle;

    /**
     * 进度字符是否显示
     */
    private boolean textVisible;

    /**
     * 实心
     */
    public static final int STYLE_FILL = 1;
    /**
     * 空心
     */
    public static final int STYLE_STROKE = 0;

    /**
     * Starting progress read from the attributes; it is copied into progress only in the
     * constructor.
     */
    private int initialProgress = 0;

    public Five_RoundProgressBar(Context context) {
        this(context, null);
    }


    public int getCricleColor() {
        return cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 获取进度 需要同步
     *
     * @return progress
     */
    public synchronized int getProgress() {
        return progress;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shorter side sets the size, and the same center value is used for both x and y. The
        // circle therefore sits in the top-left square of that size. Subtracting half the stroke
        // keeps the ring inside the square. Example: width 200, height 100 and roundWidth 8 give
        // center 50 and radius 46.
        int center = 0;
        int radius = 0;
        if (getWidth() > getHeight()) {
            center = getHeight() / 2;
            radius = (int) (center - roundWidth / 2);

        } else {
            center = getWidth() / 2;
            radius = (int) (center - roundWidth / 2);

        }

        /**
         * 画圆环
         */
        paint.setColor(cricleColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(center, center, radius, paint); // 画出圆环

        /**
         * 画数字百分比
         */
        paint.setStrokeWidth(0);
        // The stroke width is set to 0 before the text is drawn, so the ring's width is not
        // applied to the text.
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
        // The percentage is truncated toward zero. Example: progress 37 with max 100 gives 37.
        int percent = (int) (((float) progress / (float) max) * 100);
        float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        // Text is drawn only in stroke style, only when visible, and only above 0%. Adding half
        // the text size to the baseline puts the text roughly in the middle of the circle.
        if (textVisible && percent != 0 && progressStyle == STYLE_STROKE) {
            canvas.drawText(
                            percent + "%", center - textWidth / 2, center + textSize / 2,
                            paint);
        }
        /**
         * 画圆弧 ，画圆环的进度
         */
        // 设置进度是实心还是空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(cricleProgressColor); // 设置进度的颜色
        RectF oval = new RectF(center - radius, center - radius, center
                +
                radius, center + radius); // 用于定义的圆弧的形状和大小的界限

        switch (progressStyle) {
            case STYLE_STROKE:
                paint.setStyle(Paint.Style.STROKE);
                // Android counts angles clockwise from 3 o'clock, so 270 starts the arc at 12
                // o'clock. The sweep uses integer maths: progress 25 of 100 gives 90 degrees, and
                // a max of 0 sweeps nothing.
                canvas.drawArc(oval, 270, max == 0 ? 0 : 360 * progress / max, false, paint); // 根据进度画圆弧
                break;
            case STYLE_FILL:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0 && max != 0) {
                    // Fill style starts at 0 degrees (3 o'clock) and uses the centre, which draws
                    // a pie wedge rather than a ring segment.
                    canvas.drawArc(oval, 0, 360 * progress / max, true, paint); // 根据进度画圆弧
                }
                break;
        }
    }

    public void setCricleColor(int cricleColor) {
        // The colour, width and text-size setters do not invalidate the view, so a change only
        // appears at the next onDraw.
        this.cricleColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public synchronized void setMax(int max) {
        // A negative max throws. A max of 0 is accepted, and onDraw then draws no arc.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param progress 进度
     */
    public synchronized void setProgress(int progress) {
        // A negative value is made positive and then clamped to max. Example: -150 with max 100
        // stores 100.
        if (progress < 0) {
            progress = -progress;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            // postInvalidate schedules the redraw on the UI thread, so this can be called from a
            // worker thread.
            postInvalidate();
        }

    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public Five_RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Five_RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        // Attributes are read by fixed index into R.styleable.Five_RoundProgressBar, so each index
        // below has to match the order of that styleable's entries.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.Five_RoundProgressBar);

        // 获取自定义属性和默认值
        int defaultColor = ResourceUtil.getColor(R.color.topic_strock_orange, context);
        cricleColor = mTypedArray.getColor(2, Color.argb(255, 227, 239, 217));
        cricleProgressColor = mTypedArray.getColor(3, defaultColor);
        textColor = mTypedArray.getColor(6, defaultColor);
        // Dimension defaults are raw pixels: 30 for the text and 8 for the ring width. max
        // defaults to 100.
        textSize = mTypedArray.getDimension(8, 30);
        roundWidth = mTypedArray.getDimension(4, 8);
        max = mTypedArray.getInteger(0, 100);
        initialProgress = mTypedArray.getInteger(1, 0);
        progress = initialProgress;
        textVisible = mTypedArray.getBoolean(7, true);
        progressStyle = mTypedArray.getInt(5, STYLE_STROKE);

        // Every value has already been copied out, so the TypedArray can be returned to the pool
        // here.
        mTypedArray.recycle();
    }
}
