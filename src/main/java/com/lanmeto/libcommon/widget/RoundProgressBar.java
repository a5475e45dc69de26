/*
 * Draws a round progress indicator on top of the image view's own content. It paints a full ring
 * in one colour, then an arc or a pie wedge in a second colour whose size is progress divided by
 * max, and in stroke style a bold percentage label in the centre. The constructor reads the
 * colours, sizes, max, starting progress, label flag and style from XML attributes, with defaults.
 * setProgress limits the value and asks for a redraw from any thread. The other setters only store
 * values, which take effect on the next draw.
 */
package com.lanmeto.libcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.utils.ValuesUtil;

public class RoundProgressBar extends AppCompatImageView {
    private Paint paint;
    private int cricleColor;
    private int cricleProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private int max;
    private int initialProgress;
    private int  progress = 0;
    private boolean textIsDisplayable;
    private int style;

    public static final int STYLE_STROKE = 0;
    public static final int STYLE_FILL = 1;

    public RoundProgressBar(Context context) {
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
        // The circle sits in the top-left square whose side is the smaller of width and height.
        // For example, a 200x120 view gives centre 60, and that value is used for both x and y.
        int centre = getWidth()>getHeight()?(getHeight()/2):(getWidth()/2); // 获取圆心的x坐标
        // Subtracting half the stroke width keeps the ring inside the square. With centre 60 and
        // roundWidth 8 the radius is 56, so the stroke covers 52 to 60 pixels from the centre.
        int radius = (int) (centre - roundWidth / 2); // 圆环的半径


        paint.setColor(cricleColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true);  // 消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体

        // Progress 37 with max 100 gives 37. Progress 0 with max 0 gives NaN, and the int cast
        // turns that into 0.
        int percent = (int)(((float)progress / (float)max) * 100);  // 中间的进度百分比，先转换成float在进行除法运算，不然都为0
        float textWidth = paint.measureText(percent + "%");   // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间


        // No label is drawn at 0%, and none is drawn in fill style.
        if(textIsDisplayable && percent != 0 && style == STYLE_STROKE){
            // drawText positions by the text baseline. Adding half the text size to y is therefore
            // only an approximate vertical centring, while half the measured width centres the
            // text horizontally.
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize/2, paint); // 画出进度百分比
        }


        // 设置进度是实心还是空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(cricleProgressColor);  // 设置进度的颜色

        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius);  // 用于定义的圆弧的形状和大小的界限

        switch (style) {
            case STYLE_STROKE:{
                paint.setStyle(Paint.Style.STROKE);
                // Starts at 270 degrees, the top, and sweeps clockwise. The maths is integer, so
                // progress 37 of 100 sweeps 13320 / 100 = 133 degrees. A max of 0 sweeps nothing.
                canvas.drawArc(oval, 270, max == 0 ? 0 : 360 * progress / max, false, paint);  // 根据进度画圆弧
                break;
            }
            case STYLE_FILL:{
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if(progress !=0 && max != 0)
                    canvas.drawArc(oval, 0, 360*progress/max, true, paint);  // 根据进度画圆弧
                break;
            }
        }

    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public synchronized void setMax(int max) {
        // Zero is allowed, and onDraw guards its divisions against it.
        if(max < 0){
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * A negative value is mirrored, so -30 becomes 30, and the result is then capped at max. With
     * max 100, 150 becomes 100.
     */
    public synchronized void setProgress(int progress) {
        if(progress < 0){
            progress = -progress;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            // postInvalidate schedules the redraw on the UI thread, so progress can be set from a
            // background thread.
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

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        //获取自定义属性和默认值
        int defaultColor=ValuesUtil.getColor(R.color.topic_strock_orange);
        // Any style value other than 0 or 1 draws only this background ring, because onDraw's
        // switch has no branch for it.
        cricleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.argb(255,227,239,217));
        cricleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, defaultColor);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, defaultColor);
        // The fallback sizes 30 and 8 are raw pixels, not scaled to the screen density.
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 30);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 8);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        initialProgress = mTypedArray.getInteger(R.styleable.RoundProgressBar_pro, 0);
        // The attribute is copied into progress without the sign and max limits that setProgress
        // applies.
        progress = initialProgress;
        textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);

        mTypedArray.recycle();  // 保存完记得关闭
    }
}
