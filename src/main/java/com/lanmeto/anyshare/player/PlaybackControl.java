package com.lanmeto.anyshare.player;

/**
 * Player state callbacks: onPrepared when playback first begins, onStarted when start() plays
 * again after a pause, onPaused, onCompleted at the end of the track, and onError with the
 * player's error code.
 */
public interface PlaybackControl {
    public void onPaused();

    void onStarted();
    void onError(int errorCode);
    void onCompleted();
    void onPrepared();
}
