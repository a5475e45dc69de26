/*
 * Wraps a network result as a status plus optional data, exception and headers, built only through
 * the static factories. SUCCESS carries data and possibly headers, ERROR carries an exception and
 * possibly data, and LOADING may carry data.
 */
package com.lanmeto.libcommon.network.retrofit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import okhttp3.Headers;

/**
 * 用于网络请求数据类型的封装类
 */
public class Resource<T> {
    @NonNull
    public Status status;

    public T data;

    /**
     * Set only by the error factories; null for SUCCESS and LOADING.
     */
    public ApiException exception;

    /**
     * Set only through success(data, headers); every other factory leaves it null.
     */
    public Headers headers;

    private Resource() {
    }

    private Resource(@NonNull Status status, @Nullable T data, @Nullable ApiException exception) {
        this(status, data, exception, null);
    }

    private Resource(@NonNull Status status, @Nullable T data, @Nullable ApiException exception, @Nullable Headers headers) {
        this.status = status;
        this.data = data;
        this.exception = exception;
        this.headers = headers;
    }

    public static <T> Resource<T> success(@NonNull T data, Headers headers) {
        return new Resource<>(Status.SUCCESS, data, null, headers);
    }


    public static <T> Resource<T> success(@NonNull T data) {
        return success(data, null);
    }

    /**
     * Same as error(null, exception): no data is attached.
     */
    public static <T> Resource<T> error(ApiException exception) {
        return Resource.error(null, exception);
    }

    public static <T> Resource<T> error(@Nullable T data, ApiException exception) {
        return new Resource<>(Status.ERROR, data, exception);
    }

    /**
     * Data may be shown while loading, for example values from an earlier result.
     */
    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    public static <T> Resource<T> loading() {
        return loading(null);
    }

    public enum Status {
        SUCCESS,
        ERROR,
        LOADING
    }
}
