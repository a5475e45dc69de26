package com.lanmeto.libcommon.global.interf;

import android.support.annotation.NonNull;

import com.lanmeto.libcommon.network.retrofit.ApiException;

/**
 * 请求多个数据源数据接口
 */
public interface Convert2CallBack<T, R> {

    /**
     * 请求成功回调
     *
     * @param s1:
     * @param s2:
     */
    void onSuccess(@NonNull T s1, @NonNull R s2);

    /**
     * 失败
     *
     * @param exception
     */
    void onError(@NonNull ApiException exception);
}
