/*
 * Callback pair signalling a load request and a release request.
 */
package com.lanmeto.anyshare.preview;

public interface PlayerControlListener {
    void onLoad();
    void onRelease();
}
