/*
 * Passes a view click on to onDebouncedClick only if more milliseconds than the constructor's
 * interval have passed since the last click it passed on.
 */
package com.lanmeto.anyshare.zfive.customview;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private int debounceInterval = 1000;
    /**
     * This starts at the epoch, so the first click always passes.
     */
    private long lastClickTime = 0;

    public DebouncedClickListener(int ms) {
        this.debounceInterval = ms;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - lastClickTime) > debounceInterval) {
            lastClickTime = currentTime;
            onDebouncedClick(v);
        }
    }
    public abstract void onDebouncedClick(View v);
}
