/*
 * Hands out view ids from a shared atomic counter that starts at 1 and wraps back to 1 after
 * 0x00FFFFFF, retrying its compare-and-set until the update wins over other threads.
 */
package com.lanmeto.libcommon.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // Keep ids at or below 0x00FFFFFF.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }

    }

}
