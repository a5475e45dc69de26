/*
 * Single-method callback interface that hands one string result back to whoever registered it.
 */
package com.lanmeto.anyshare.callback;

public interface StringCallback {
    public void onResult(String calculation);
}
