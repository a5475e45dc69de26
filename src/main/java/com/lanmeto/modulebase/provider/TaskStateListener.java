/*
 * Listener for a task's paused flag and its integer progress.
 */
package com.lanmeto.modulebase.provider;

public interface TaskStateListener {

    void onStateChanged(boolean isPaused);

    void onProgressChanged(int progress);
}
