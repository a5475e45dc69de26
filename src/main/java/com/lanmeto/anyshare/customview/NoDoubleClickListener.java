/*
 * Forwards a click to onNoDoubleClick only when more than the given delay has passed since the
 * last forwarded click.
 */
package com.lanmeto.anyshare.customview;

import android.view.View;

/**
 * 功能描述:
 * 防止重复点击的点击监听
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    public NoDoubleClickListener(int delay) {
        MIN_CLICK_DELAY_TIME = delay;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // With a delay of 500, clicks at 1000, 1300 and 1600 fire, drop and fire; a dropped click
        // does not reset the window.
        if(Math.abs(currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME){
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    /**
     * 距上次有效点击超过 MIN_CLICK_DELAY_TIME 毫秒时回调
     * @param view 被点击的view
     */
    public abstract void onNoDoubleClick(final View view);
}
