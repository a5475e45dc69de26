/*
 * A ViewPager whose swiping can be switched off. While locked is true, both touch methods return
 * false, so the pager neither takes nor handles gestures and the child views keep them. While
 * unlocked, an IllegalArgumentException from ViewPager's intercept logic is caught and printed,
 * and the event is not intercepted.
 */
package com.lanmeto.anyshare.zfive.customview.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class Five_HackyViewPager extends ViewPager {

    /**
     * Starts false in both constructors. setLocked sets it and toggleLock flips it.
     */
    private boolean locked ;

    public Five_HackyViewPager(Context context) {
        super(context);
        locked = false;
    }

    public Five_HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void toggleLock(){
        this.locked = !locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!locked){
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }else{
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!locked){
            return super.onTouchEvent(ev);
        }else{
            return false;
        }
    }
}
