package com.lanmeto.anyshare.player;

/**
 * Playback commands; restart begins the video again from the start.
 */
public interface PlaybackControl {
    public void resume();

    /**
     * 重新开始播放
     */
    void restart();
    void seekTo(int progress);
    void pause();
    void togglePlayPause();
}
