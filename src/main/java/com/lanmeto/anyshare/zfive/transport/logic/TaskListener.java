/*
 * Callback that receives a changed object of type T; DownloadTask passes its task record.
 */
package com.lanmeto.anyshare.zfive.transport.logic;

public interface TaskListener<T> {
    void onChanged(T data);
}
