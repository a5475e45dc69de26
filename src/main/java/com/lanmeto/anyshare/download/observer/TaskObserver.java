package com.lanmeto.anyshare.download.observer;

/**
 * The screen a share is started from; ShareHelper keeps it while sharing.
 */
public interface TaskObserver {
}
