/*
 * Stops a ViewPager from responding to swipes and lets a fixed page-change duration be set. When
 * scrolling is disabled, both touch handlers return false, so drags are neither intercepted nor
 * handled. setViewPagerScrollSpeed uses reflection to replace ViewPager's private mScroller with a
 * FixedSpeedScroller that uses the stored duration for every scroll.
 */
package com.lanmeto.libcommon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/*
控制是否可以滑动
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * Defaults to false, so swiping is off until setScrollable(true) is called.
     */
    private boolean scrollable;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollable)
            return super.onTouchEvent(event);
        else
            return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollable)
            return super.onInterceptTouchEvent(event);
        else
            return false;
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * 设置ViewPager切换速度
     *
     * @param duration
     */
    public void setViewPagerScrollSpeed(int duration) {
        try {
            Field mScroller;
            // If the field lookup or assignment fails, the error is printed and the default
            // scroller stays in place.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), null);
            mScroller.set(this, scroller);
            // Setting the duration after installing still takes effect, because the pager holds
            // this same scroller object.
            scroller.setScrollDuration(duration);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public class FixedSpeedScroller extends Scroller {

        /**
         * Zero until setScrollDuration is called.
         */
        private int scrollDuration;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setScrollDuration(int scrollDuration) {
            this.scrollDuration = scrollDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration passed in is ignored in favor of the stored one.
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }
}
