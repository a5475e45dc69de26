/*
 * A ViewPager that ignores touch paging until setScrollable(true) is called, because scrollable
 * starts as false. setViewPagerScrollSpeed uses reflection to put a FixedSpeedScroller in place of
 * ViewPager's private mScroller. Both of its startScroll overloads drop the requested duration and
 * use the stored one, so every animated page change takes the same time.
 */
package com.lanmeto.anyshare.zfive.customview.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class Five_NoScrollViewPager extends ViewPager {

    /**
     * 是否可以滑动
     */
    private boolean scrollable;

    public Five_NoScrollViewPager(Context context) {
        super(context);
    }

    public Five_NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here and in onTouchEvent means the pager never takes a drag, which
        // leaves touches to the page content.
        if(!scrollable){
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!scrollable){
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置切换界面时间，单位毫秒，值越大，切换速度越慢
     *
     * @param duration 切换速度
     */
    public void setViewPagerScrollSpeed(int duration) {
        Field field = null;
        try {
            // If the private field is missing or cannot be set, the exception is printed and the
            // pager keeps its own scroller.
            field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);

            // A null interpolator leaves the choice to Scroller's default. Each call installs a
            // new scroller in place of the last one.
            FixedSpeedScroller scroller = new FixedSpeedScroller(this.getContext(), null);
            field.set(this, scroller);
            // Example: a duration of 600 makes every page change animate over 600 ms, however far
            // the page travels.
            scroller.setDuration(duration);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public class FixedSpeedScroller extends Scroller {
        /**
         * 滚动速度值（值越大，切换用时越久）
         */
        private int duration;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * duration is 0 until this is called. Both startScroll overloads read it on each scroll.
         */
        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
