/*
 * Lets a caller read the current playback position from a player.
 */
package com.lanmeto.anyshare.preview;

public interface PositionProvider {
    int getCurrentPosition(); // 返回当前播放位置（毫秒）
}
