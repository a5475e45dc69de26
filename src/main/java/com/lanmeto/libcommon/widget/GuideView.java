/*
 * Draws a full-window translucent mask over an activity, leaves a see-through circle or rounded
 * rectangle around a target view, and places a hint view beside it. The Builder fills the fields
 * of one GuideView, and build() installs the click handler. show() checks a SharedPreferences flag
 * for the target, locks portrait, listens for global layouts on the target and adds itself to the
 * decor view. onGlobalLayout waits until the target has a nonzero size, then records its size,
 * window position, center and radius and lays out the hint, after which onDraw paints the mask.
 * dismiss() restores the window and detaches the view, and reset() clears the measured state so
 * the next layout pass recomputes it.
 */
package com.lanmeto.libcommon.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lanmeto.libcommon.R;

/**
 * 目标引导view，高亮周围透明显示
 */
public class GuideView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Also used as the SharedPreferences file name in isGuideShown, so the file is the simple
     * class name.
     */
    private final String TAG = GuideView.class.getSimpleName();
    /**
     * sp中存放是否显示的键值前缀
     */
    private static final String SHARED_PREFS_NAME = "show_guide";

    private Context context;

    /**
     * 高亮的view(引导view)
     */
    private View targetView;
    /**
     * 要显示的文本提示view
     */
    private View textGuideView;

    /**
     * 用户自定义的View
     */
    private View customGuideView;
    /**
     * 阴影画笔
     */
    private Paint maskPaint;
    private Paint borderPaint;

    /**
     * 对应 PorterDuff.Mode mode = PorterDuff.Mode.CLEAR;
     */
    private PorterDuffXfermode xfermode;

    /**
     * 点击后是否关闭
     */
    private boolean dismissOnClick;
    private OnGuideViewClickListener clickListener;

    /**
     * Zero means unset; drawMask then takes the shadow color from R.color.bg_shadow.
     */
    private int bgColor;
    /**
     * 遮罩位图
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;


    /**
     * 引导view相对于TargetView的位置分布
     */
    private Direction direction;
    /**
     * 阴影的图形形状
     */
    private MyShape shape;

    /**
     * TargetView在窗口的位置
     */
    private int[] location;
    /**
     * 自定义引导view相对于TargetView的横向偏移量
     */
    private int offsetX = 0;
    /**
     * 自定义引导view相对于TargetView的纵向偏移量
     */
    private int offsetY = 0;
    /**
     * TargetView中心所处的位置（绝对位置）
     */
    private int[] center;
    /**
     * 在遮罩中显示的TargetView的半径
     * 计算规则可通过setShape()指定：圆形时radius为圆半径；矩形时radius为圆角大小
     */
    private int radius;

    /**
     * GuideView是否尚未添加到窗口
     */
    private boolean notAttached = true;
    /**
     * 防止多次Measure，布尔变量
     */
    private boolean targetMeasured;
    /**
     * TargetView的宽高
     */
    private int targetWidth;
    private int targetHeight;

    /**
     * 引导框是否遮盖目标view
     */
    private boolean contain = false;
    private boolean firstDraw = true;


    /**
     * 创造GuideView容器
     *
     * @param context
     */
    public GuideView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 根据direction 和 上面计算的target的相关变量改变布局参数 起到移动文本框的作用
     */
    private void layoutTextGuide() {
        // Default top margin puts the hint 10 px below the highlight, e.g. center y 300 and radius
        // 50 give 360; every listed direction overwrites these margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, center[1] + radius + 10, 0, 0);

        RelativeLayout.LayoutParams custom_params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        custom_params.setMargins(0, center[1] + radius + 10, 0, 0);

        // Without a hint view or a direction nothing is added, so no hint is shown.
        if (null == textGuideView || null == direction) {
            return;
        }


        // target view 在窗口中的位置，左右区间
        int left = center[0] - targetWidth / 2;
        // Edges are derived from the center and measured size, e.g. center (200,300) with a 100x40
        // target gives left 150, right 250, top 280, bottom 320.
        int right = center[0] + targetWidth / 2;
        int top = center[1] - targetHeight / 2;
        int bottom = center[1] + targetHeight / 2;

        /**
         * 根据direction 改变RelativeLayout的布局参数 设置外边距
         */
        switch (direction) {
            case LEFT:
                setGravity(Gravity.CENTER_VERTICAL);
                // Each side's margin is paired with its negative on the opposite side, so the
                // child is shifted by that amount and its available width or height is unchanged;
                // a positive offsetX moves the hint further left here.
                params.setMargins(left - offsetX, offsetY,
                        -left + offsetX, -offsetY);
                break;
            case TOP:
                setGravity(Gravity.CENTER_HORIZONTAL);
                params.setMargins(offsetX, top - offsetY,
                        -offsetX, -top + offsetY);
                break;
            case RIGHT:
                setGravity(Gravity.CENTER_VERTICAL);
                params.setMargins(right + offsetX, offsetY,
                        -right - offsetX, -offsetY);
                break;
            case BOTTOM:
                setGravity(Gravity.CENTER_HORIZONTAL);
                params.setMargins(offsetX, bottom + offsetY,
                        -offsetX, -bottom - offsetY);
                break;
            case LEFT_TOP:
                params.setMargins(left - offsetX, top - offsetY,
                        -left + offsetX, -top + offsetY);
                break;
            case RIGHT_TOP:
                params.setMargins(right + offsetX, top - offsetY,
                        -right - offsetX, -top + offsetY);
                break;
            case LEFT_BOTTOM:
                params.setMargins(left - offsetX, bottom + offsetY,
                        -left + offsetX, -bottom - offsetY);
                break;
            case RIGHT_BOTTOM:
                params.setMargins(right + offsetX, bottom + offsetY,
                        -right - offsetX, -bottom - offsetY);
                break;
        }
        // A reset followed by another layout pass calls this again, so old children are removed
        // first to avoid stacking copies of the hint.
        removeAllViews();

        addView(textGuideView, params);
    }

    /**
     * 是否已经展示引导
     *
     * @return 没有目标view或已记录展示过时为true
     */
    private boolean isGuideShown() {
        // With no target the guide counts as already shown, so show() does nothing.
        if (targetView == null) {
            return true;
        }
        SharedPreferences sp = this.context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        // The key is the prefix plus the target's id, e.g. id 42 gives "show_guide42"; a missing
        // key reads as false, so the guide is shown.
        return sp.getBoolean(buildPrefKey(targetView), false);

    }

    /**
     * 初始化监听器，dismissOnClick为true时点击后消失
     */
    private void initClickListener() {
        // The flag is copied when build() runs, so the handler uses that value from then on.
        final boolean dismissAfterClick = dismissOnClick;
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickedGuideView();
                }
                if (dismissAfterClick) {
                    dismiss();
                }
            }
        });
    }

    /**
     * 获取TargetView中计算出半径大小，由半对角线得到
     */
    private int getTargetViewRadius() {
        if (targetMeasured) {
            int[] targetViewSize = getTargetViewSize();
            int width = targetViewSize[0];
            int height = targetViewSize[1];
            // Half the diagonal gives a circle that encloses the whole target, e.g. 60x80 gives
            // sqrt(3600+6400)/2 = 50; -1 is returned before measurement.
            return (int) (Math.sqrt(width * width + height * height) / 2);
        }
        return -1;
    }

    /**
     * 获取TargetView的大小
     *
     * @return int[]  size[0] : 宽度  size[1] ： 高度
     */
    private int[] getTargetViewSize() {
        // Both entries stay -1 until onGlobalLayout has seen a nonzero size.
        int[] size = {-1, -1};
        if (targetMeasured) {
            size[0] = targetView.getWidth();
            size[1] = targetView.getHeight();
        }
        return size;
    }


    /**
     * 锁定为竖屏并显示引导
     */
    public void show() {
        // The context must be an Activity, and its decor view a FrameLayout, or the casts below
        // throw.
        if (isGuideShown()) {
            return;
        }
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //targetView 为空 不需要设置监听
        if (targetView != null) {
            // Measuring happens later in onGlobalLayout, because the target may not be laid out
            // yet.
            targetView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        setBackgroundResource(R.color.transparent);
        this.bringToFront();
        ((FrameLayout) ((Activity) context).getWindow().getDecorView()).addView(this);
        // From now on, replacing the hint or custom view calls reset() so measurements are redone.
        notAttached = false;
    }

    public int[] getCenter() {
        return center;
    }

    /**
     * TargetView在窗口中的位置
     */
    public int[] getLocation() {
        return location;
    }

    public int getRadius() {
        return radius;
    }

    /**
     * Diagonal pixels divided by diagonal inches gives pixels per inch, e.g. 1080x1920 on a 5.5 in
     * screen is about 2203 / 5.5 ≈ 400.
     */
    public double getScreenDP() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        //勾股定理 对角线像素
        double dp = Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);

        return dp/getScreenInches();
    }

    /**
     * Each axis in inches is pixels over dpi and the size is their hypotenuse, e.g. 1080/440 and
     * 1920/440 give sqrt(6.03 + 19.04) ≈ 5.0.
     */
    public double getScreenInches() {
        double screenInches = 0;
        //获取屏幕大小 px
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // 屏幕宽（像素，如：480px）
        int screenWidth = display.getWidth();
        // 屏幕高（像素，如：800p）
        int screenHeight = display.getHeight();


        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        double x = Math.pow(dm.widthPixels/dm.xdpi, 2);

        double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
        //屏幕尺寸
        screenInches = Math.sqrt(x + y);

        return screenInches;
    }

    /**
     * GuideView自定义的OnDraw方法
     *
     * @param canvas 画布对象
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!targetMeasured) { // 目标view尚未测量时不绘制
            return;
        }
        if (targetView == null) {
            return;
        }
        drawMask(canvas);
    }

    /**
     * Runs on every layout of the target's tree; after the first successful measurement it does
     * nothing until reset() clears targetMeasured.
     */
    @Override
    public void onGlobalLayout() {

        if (targetMeasured) {
            return;
        }
        //测量target的长宽 以便计算 高亮化绘图
        if (targetView.getHeight() > 0 && targetView.getWidth() > 0) {
            targetMeasured = true;
            targetWidth = targetView.getWidth();
            targetHeight = targetView.getHeight();
        }
        if (!targetMeasured) {
            return;
        }
        // 计算中心位置
        if (center == null) {
            location = new int[2];
            // 获取目标view在窗口中的绝对位置
            targetView.getLocationInWindow(location);
            center = new int[2];
            // Center is the window position plus half the size, e.g. location (100,400) and 200x50
            // give (200,425).
            center[0] = location[0] + targetView.getWidth() / 2;
            center[1] = location[1] + targetView.getHeight() / 2;
        }

        // 计算半径
        if (radius == 0) {
            // A radius of zero, as after reset(), falls back to half the target's diagonal.
            radius = getTargetViewRadius();
        }

        //layout the text TextView according to the direction
        layoutTextGuide();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setCenter(int[] center) {
        this.center = center;
    }

    public void setContain(boolean contain) {
        this.contain = contain;
    }

    /**
     * 添加自定义的GuideView
     *
     * @param customGuideView 自定义的GuideView
     */
    public void setCustomGuideView(View customGuideView) {
        this.customGuideView = customGuideView;
        // reset() also zeroes offsetX, offsetY and radius, so values given through the Builder are
        // replaced by the defaults on the next layout pass.
        if (!notAttached) {
            reset();
        }
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setLocation(int[] location) {
        this.location = location;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOnclickListener(OnGuideViewClickListener onclickListener) {
        this.clickListener = onclickListener;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setShape(MyShape shape) {
        this.shape = shape;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /**
     * 设置引导文字阅读
     */
    public void setTextGuideView(View textGuideView) {
        this.textGuideView = textGuideView;
        if (!notAttached) {
            reset();
        }
    }

    private String buildPrefKey(View targetView) {
        return SHARED_PREFS_NAME + targetView.getId();
    }

    /**
     * 重新设置初始化参数
     */
    public void reset() {
        // Only measured and derived drawing state is cleared; the target, hint views, shape and
        // direction stay set.
        offsetX = offsetY = radius = 0;
        maskBitmap = null;
        maskPaint = null;
        borderPaint = null;
        targetMeasured = false;
        center = null;
        firstDraw = true;
        maskCanvas = null;
        xfermode = null;
    }

    /**
     * 关闭打开的view
     */
    public void dismiss() {
        // The translucent status flag is cleared only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = (((Activity) context)).getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //横竖屏问题
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        // With neither a hint nor a custom view set, only the window flag and orientation are
        // restored and this view stays attached.
        if (null == customGuideView && null == textGuideView) {
            return;
        }
        // Requires a non-null target, since the layout listener was registered on its tree.
        targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.removeAllViews();
        ((FrameLayout) ((Activity) context).getWindow().getDecorView()).removeView(this);
        reset();
    }


    /**
     * 根据需要绘制引导对话框大小的方法
     *
     * @param canvas
     */
    private void drawMask(Canvas canvas) {
        // A new ARGB_8888 bitmap the size of the canvas is built on every draw, filled with the
        // shadow color, and has the highlight cleared out of it.
        firstDraw = false;

        maskBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        Paint eraser = new Paint();
        if (bgColor != 0) {
            eraser.setColor(bgColor);
        } else {
            eraser.setColor(getResources().getColor(R.color.bg_shadow));
        }
        //从bitmap初始化的canvas 用于画阴影(背景)
        maskCanvas.drawRect(0, 0, maskCanvas.getWidth(), maskCanvas.getHeight(), eraser);

        // 高亮处绘制 画圆圈
        if (maskPaint == null) {
            maskPaint = new Paint();
        }

        // CLEAR makes pixels under the shape fully transparent, so the activity shows through the
        // hole.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        maskPaint.setXfermode(xfermode);
        maskPaint.setAntiAlias(true);

        // 只处理圆角矩形和圆形 得出高亮框的坐标
        if (shape != null) {
            switch (shape) {
                case CIRCULAR:
                    maskCanvas.drawCircle(center[0], center[1], radius, maskPaint);
                    break;
                case RECTANGULAR:
                    RectF rectF = new RectF();
                    // 水平边距8占位
                    // 高亮框超出目标目标view的范围
                    if (contain) {
                        rectF.left = location[0] - 8;
                        rectF.top = center[1] - targetHeight / 2 - 8;
                        rectF.right = location[0] + targetWidth + 8;
                        rectF.bottom = center[1] + targetHeight / 2 + 8;
                    } else {
                        //高亮框 比target view窗 要小一点点
                        rectF.left = location[0] + 5;
                        rectF.top = center[1] - targetHeight / 2 + 1;
                        rectF.right = location[0] + targetWidth - 5;
                        rectF.bottom = center[1]  + targetHeight /2 - 1 ;
                    }

                    // radius serves as the corner radius here, not as a circle size.
                    maskCanvas.drawRoundRect(rectF, radius, radius, maskPaint);

                    break;
            }
        } else {
            maskCanvas.drawCircle(center[0], center[1], radius, maskPaint);
        }
        canvas.drawBitmap(maskBitmap, 0, 0, eraser); //将 bitmap 画到 画布上
        // The bitmap is rebuilt on the next draw, so it is recycled once copied onto the view's
        // canvas.
        maskBitmap.recycle();
    }

    /**
     * 枚举类，代表引导框相对于目标target view的位置分布
     */
    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    /**
     * 枚举类，代表阴影区块的图形形状 圆形和圆角矩形
     */
    public enum MyShape {
        CIRCULAR, RECTANGULAR
    }

    /**
     * Wraps one GuideView created in the constructor; each method forwards to its setter, and
     * build() returns that same instance.
     */
    public static class Builder {

        private GuideView guideView;
        Context context;

        private Builder() {

        }

        public Builder(Context context) {
            this.context = context;
            guideView = new GuideView(this.context);
        }

        /**
         * 设置阴影颜色
         *
         * @param bgColor 阴影的颜色
         * @return 当前Builder
         */
        public Builder backgroundColor(int bgColor) {
            guideView.setBgColor(bgColor);
            return this;
        }

        /**
         * 设置高亮的View
         *
         * @param target 需要高亮的View
         * @return 当前Builder
         */
        public Builder targetView(View target) {
            guideView.setTargetView(target);
            return this;
        }

        /**
         * 设置文本提示的GuideView
         *
         * @param textGuideView 文本提示GuideView
         * @return 当前Builder
         */
        public Builder textGuideView(View textGuideView) {
            // Every hint view gets the content description "guide_view".
            textGuideView.setContentDescription("guide_view");
            guideView.setTextGuideView(textGuideView);
            return this;
        }


        /**
         * 设置引导框的位置
         *
         * @param direction 位置方向
         * @return 当前Builder
         */
        public Builder direction(Direction direction) {
            guideView.setDirection(direction);
            return this;
        }

        /**
         * 高亮区域半径，按屏幕尺寸调整
         */
        public Builder radius(int radius) {
            // Only the first matching size bracket applies, and it shrinks the radius only on a
            // low-density screen, e.g. 8.7 in at 300 px per inch matches the >8.5 bracket and
            // subtracts 25; screens of 6.5 in or less keep the given radius.
            double screenInches = guideView.getScreenInches();
            double screenDP = guideView.getScreenDP();

            if (screenInches > 9) {
                if (screenDP < 480) {
                    radius -= 30;
                }
            } else if (screenInches > 8.5) {
                if (screenDP < 350) {
                    radius -= 25;
                }
            } else if (screenInches > 8) {
                if (screenDP < 350) {
                    radius -= 20;
                }
            } else if (screenInches > 7.5) {
                if (screenDP < 320) {
                    radius -= 15;
                }
            } else if (screenInches > 7) {
                if (screenDP < 240) {
                    radius -= 10;
                }
            } else if (screenInches > 6.5) {
                //手机机型
                if (screenDP < 160) {
                    radius -= 5;
                }
            }

            guideView.setRadius(radius);
            return this;
        }

        /**
         * 设置高亮的图形形状
         *
         * @param shape 图形形状 (圆形或矩形)
         * @return 当前Builder
         */
        public Builder shape(MyShape shape) {
            guideView.setShape(shape);
            return this;
        }

        /**
         * 设置自定义引导View
         *
         * @param customGuideView 自定义的引导View
         * @return 当前Builder
         */
        public Builder customGuideView(View customGuideView) {
            guideView.setCustomGuideView(customGuideView);
            return this;
        }

        /**
         * 设置引导框在目标view的偏移量
         *
         * @param x 水平偏移量
         * @param y 垂直偏移量
         * @return 当前Builder
         */
        public Builder offset(int x, int y) {
            // Scales the offsets for large low-density screens, truncating toward zero, e.g. 7.2
            // in at 300 px per inch turns (100,50) into (70,40); screens of 6 in or less keep the
            // given values.
            double screenInches = guideView.getScreenInches();
            double screenDP = guideView.getScreenDP();

            if (screenInches > 9) {
                if (screenDP < 480) {
                    x = (int)(0.5 * x);
                    y = (int)(0.6 * y);
                }
            } else if (screenInches > 8) {
                if (screenDP < 350) {
                    x = (int)(0.6 * x);
                    y = (int)(0.7 * y);
                }
            } else if (screenInches > 7) {
                if (screenDP < 320) {
                    x = (int)(0.7 * x);
                    y = (int)(0.8 * y);
                }
            } else if (screenInches > 6) {
                //手机机型
                if (screenDP < 240) {
                    x = (int)(0.8 * x);
                    y = (int)(0.9 * y);
                }
            }

            guideView.setOffsetX(x);
            guideView.setOffsetY(y);
            return this;
        }

        /**
         * 设置引导框是否遮盖目标view
         *
         * @param y 是否遮盖目标view
         * @return 当前Builder
         */
        public Builder contain(boolean y) {
            guideView.setContain(y);
            return this;
        }

        /**
         * 设置引导框点击事件
         *
         * @param onClickListener 点击事件
         * @return builder
         */
        public Builder clickListener(OnGuideViewClickListener onClickListener) {
            guideView.setOnclickListener(onClickListener);
            return this;
        }



        /**
         * 最终，生成GuideView
         *
         * @return 生成后的GuideView
         */
        public GuideView build() {
            // The click handler is installed here, so clickListener() must be called before
            // build().
            guideView.initClickListener();
            return guideView;
        }


    }


    public interface OnGuideViewClickListener {
        void onClickedGuideView();
    }
}
