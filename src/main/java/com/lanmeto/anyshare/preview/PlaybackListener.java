/*
 * Callbacks a player fires on prepare, start, pause, error and completion.
 */
package com.lanmeto.anyshare.preview;

public interface PlaybackListener {
    void onPrepared();
    void onStart();
    void onPause();
    void onError(int what);

    void onCompletion();
}
