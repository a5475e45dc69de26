/*
 * Single-method callback that hands one string result back to its caller.
 */
package com.lanmeto.anyshare.callback3;

public interface StringCallback {
    void onResult(String result);
}
