package com.lanmeto.libcommon.global.interf;

import android.support.annotation.NonNull;

import com.lanmeto.libcommon.network.retrofit.ApiException;

/**
 * 文件下载进度基础类
 */
public interface FileCallBack<T> {
    /**
     * 下载中
     *
     * @param progress    当前的进度
     * @param currentSize 当前下载了多少
     * @param totalSize   总的大小
     */
    void onProgress(int progress, long currentSize, long totalSize);

    /**
     * Final outcome of the transfer. Failures arrive as ApiException, as in ConvertCallBack.
     */
    void onSuccess(@NonNull T response);

    void onError(@NonNull ApiException exception);
}
