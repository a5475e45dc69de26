/*
 * Callback interface reporting which playback source string was selected.
 */
package com.lanmeto.anyshare.preview;

/**
 * 播放对外回调
 */
public interface PlaySourceListener {
    void onSourceSelected(String source);
}
