/*
 * Delivers one outcome: the non-null response to onSuccess, or an ApiException to onError.
 */
package com.lanmeto.libcommon.global.interf;

import android.support.annotation.NonNull;

import com.lanmeto.libcommon.network.retrofit.ApiException;

/**
 * 数据集合
 */
public interface ConvertCallBack<T> {
    void onSuccess(@NonNull T response);

    void onError(@NonNull ApiException exception);
}
