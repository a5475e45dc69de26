/*
 * Passes an adapter item click on to onDebouncedItemClick only if more than DEBOUNCE_MS (1000 ms)
 * have passed since the last click it passed on.
 */
package com.lanmeto.anyshare.zfive.customview;

import android.view.View;
import android.widget.AdapterView;

public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * One timestamp covers every position, so a tap on a different item within the window is
     * dropped too.
     */
    private long lastItemClickTime = 0;
    public static final int DEBOUNCE_MS = 1000;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - lastItemClickTime ) > DEBOUNCE_MS) {
            lastItemClickTime = currentTime;
            onDebouncedItemClick(parent, view, position, id);
        }
    }
    public abstract void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id);
}
