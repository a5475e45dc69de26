/*
 * A horizontal progress view that draws a rounded background and, over it, a rounded bar whose
 * width is progress over max times the view width. Colours, duration, max, start value and
 * animation switch come from XML attributes with defaults. setProgress either sets the bar width
 * at once or starts an RxJava interval that ticks every 20 ms, maps elapsed seconds through an
 * Interpolator2 to a width, and stops once the target is reached. A new setProgress call, or
 * detaching from the window, disposes any running animation. onSizeChanged calls setProgress again
 * so that the width follows the new size.
 */
package com.lanmeto.libcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanmeto.libcommon.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class AnimProgressBar extends View {

    private static final String TAG = "AnimProgressBar";
    private Paint paint = new Paint();
    private RectF backgroundRect = new RectF();
    private RectF progressRect = new RectF();

    private int groundColor;
    private int progressColor;
    private int animDuration;
    private int maxProgress;
    private int currentProgress;
    private boolean animEnable;

    private Disposable progressDisposable;
    /**
     * The default is decelerate; setAnimInterpolator replaces it for later animations.
     */
    private Interpolator2 interpolator = new DecelerateInterpolator();


    public AnimProgressBar(Context context) {
        this(context, null);
    }

    public AnimProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimProgressBar);
        groundColor = typedArray.getColor(R.styleable.AnimProgressBar_ground_color, Color.parseColor("#CCCCCC"));
        progressColor = typedArray.getColor(R.styleable.AnimProgressBar_progress_color, Color.parseColor("#DD3333"));
        animDuration = typedArray.getInt(R.styleable.AnimProgressBar_animDuration, 3000);
        maxProgress = typedArray.getInt(R.styleable.AnimProgressBar_maxProgress, 100);
        currentProgress = typedArray.getInt(R.styleable.AnimProgressBar_currentProgress, 0);
        animEnable = typedArray.getBoolean(R.styleable.AnimProgressBar_animEnable, true);
        typedArray.recycle();

        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
    }

    public int getProgress() {
        return currentProgress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the ticks so they no longer update a detached view.
        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        backgroundRect.set(0, 0, w, h);
        // Recomputes the target from the new width; this also restarts any running animation.
        setProgress(currentProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(groundColor);
        // The background is sized to the measured size on every draw.
        backgroundRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRoundRect(backgroundRect, 20, 20, paint);

        // progressRect is set by setProgress or the animation callback.
        if (currentProgress > 0) {
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setColor(progressColor);
            canvas.drawRoundRect(progressRect, 20, 20, paint);
        }

    }


    public void setAnimInterpolator(Interpolator2 interpolator) {
        this.interpolator = interpolator;
    }

    public void setProgress(int progress) {
        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
        }

        currentProgress = progress;

        if (!animEnable) {
            // A float product: for example, 300 px times 40 over 100 gives 120 px.
            progressRect.set(0, 0, backgroundRect.right * progress / maxProgress, getMeasuredHeight());
            invalidate();
        } else {
            // Target width in px is progress / max times the bar width. For example, 40 of 100 on
            // a 300 px bar gives 120 px. Before layout the width is 0; onSizeChanged calls again.
            float targetProgress = (float) progress / maxProgress;
            targetProgress = backgroundRect.right * targetProgress;
            final float finalTargetProgress = targetProgress;
            // Ticks are converted to seconds: tick 150 is 3 s, the default duration. With the
            // bundled interpolators each animation starts from zero width, even when the new value
            // is lower.
            progressDisposable = Observable.interval(20, TimeUnit.MILLISECONDS)
                    .map(aLong -> interpolator.interpolate(aLong * 20 / 1000f, animDuration / 1000f, finalTargetProgress))
                    .takeUntil(aFloat -> aFloat >= finalTargetProgress)
                    .subscribe(aFloat -> {
                        // Clamps the last value, which can overshoot, to the target. Ticks arrive
                        // off the main thread, so postInvalidate is used.
                        if (aFloat >= finalTargetProgress) {
                            progressRect.set(0, 0, finalTargetProgress, getMeasuredHeight());
                        } else {
                            progressRect.set(0, 0, aFloat, getMeasuredHeight());
                        }
                        postInvalidate();
                    });
        }
    }

    /**
     * 由慢到快到慢
     */
    public static class AccelerateDecelerateInterpolator implements Interpolator2 {

        @Override
        public float interpolate(float time, float totalTime, float distance) {
            // a makes each half cover half the distance. With distance 120 and a time of 3 s, a is
            // 53.33, and at 1.5 s the result is 60.
            float a = 4 * distance / totalTime / totalTime;
            if (time >= totalTime) {
                return distance;
            }
            if (time <= totalTime / 2) {
                return a * time * time / 2;
            } else {
                return distance - a * (totalTime - time) * (totalTime - time) / 2;
            }
        }
    }

    /**
     * 由慢到快
     */
    public static class AccelerateInterpolator implements Interpolator2 {

        @Override
        public float interpolate(float time, float totalTime, float distance) {
            // There is no clamp, so times past totalTime give more than the distance; takeUntil in
            // setProgress ends the stream at the first value that reaches it.
            float a = 2 * distance / totalTime / totalTime;
            return a * time * time / 2;
        }
    }

    /**
     * 由快到慢
     */
    public static class DecelerateInterpolator implements Interpolator2 {

        @Override
        public float interpolate(float time, float totalTime, float distance) {
            // Gives 0 at time 0 and the full distance at totalTime. With 120 and 3 s, a is 26.67,
            // and at 1 s the result is 66.67.
            float a = 2 * distance / totalTime / totalTime;
            if (time >= totalTime) {
                return distance;
            }
            return distance - a * (totalTime - time) * (totalTime - time) / 2;
        }
    }

    /**
     * 线性插值器
     */
    public static class LinearInterpolator2 implements Interpolator2 {

        @Override
        public float interpolate(float time, float totalTime, float distance) {
            // Not clamped; the value passes the distance after totalTime.
            return distance / totalTime * time;
        }
    }

    public interface Interpolator2 {
        /**
         * Times are in seconds, as setProgress passes them, and the distance is in pixels.
         */
        float interpolate(float time /*动画已进行的时间*/, float totalTime/*动画总时间*/, float distance/*动画总距离*/);
    }


}
