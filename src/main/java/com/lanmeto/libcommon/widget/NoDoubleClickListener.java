/*
 * Runs onNoDoubleClick for an item click only if more than MIN_CLICK_DELAY_TIME ms have passed
 * since the last accepted one. The timing is per listener instance.
 */
package com.lanmeto.libcommon.widget;

import android.view.View;
import android.widget.AdapterView;

public abstract class NoDoubleClickListener implements AdapterView.OnItemClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        // Math.abs also lets a click through after the clock moves backwards by more than a
        // second. Clicks that are ignored don't reset the timer.
        if (Math.abs(currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(parent, view, position, id);
        }
    }

    public abstract void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id);
}
