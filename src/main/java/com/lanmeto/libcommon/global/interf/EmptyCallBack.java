/*
 * Same success and error pair as ConvertCallBack, but success carries no data.
 */
package com.lanmeto.libcommon.global.interf;

import android.support.annotation.NonNull;

import com.lanmeto.libcommon.network.retrofit.ApiException;

/**
 * 空回调
 */
public interface EmptyCallBack {
    void onSuccess();

    void onError(@NonNull ApiException exception);
}
