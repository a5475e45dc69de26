/*
 * Static entry point that stores the application Context for classes such as CookieStore and
 * creates Retrofit services through the shared RetrofitClient. init must run before getContext,
 * which otherwise throws.
 */
package com.lanmeto.libcommon.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lanmeto.libcommon.client.RetrofitClient;

public class RxRetrofit {

    @SuppressLint("StaticFieldLeak")
    private static Context context;


    public static void init(Context ctx) {
        // Held in a static field for the life of the process, so whatever Context is passed stays
        // referenced.
        context = ctx;
    }

    private static void checkInit() {
        if (context == null) {
            // ExceptionInInitializerError is an Error, not an Exception, so catch (Exception)
            // blocks do not intercept it.
            throw new ExceptionInInitializerError("请先在全局Application中调用 RxRetrofitUtils.init() 初始化！");
        }
    }

    public static Context getContext() {
        checkInit();
        return context;
    }

    private RxRetrofit() {
    }

    /**
     * Each call yields an independent RetrofitClient, unlike getClient and create, which share
     * one.
     */
    public RetrofitClient newClient() {
        return RetrofitClient.newInstance();
    }

    public static RxRetrofit getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static <T> T create(Class<T> service) {
        return RetrofitClient.getInstance().createService(service);
    }


    public RetrofitClient getClient() {
        return RetrofitClient.getInstance();
    }


    private static class InstanceHolder {

        @SuppressLint("StaticFieldLeak")
        private static final RxRetrofit INSTANCE = new RxRetrofit();
    }
}
