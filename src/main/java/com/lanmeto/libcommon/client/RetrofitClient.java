/*
 * Holds a Retrofit.Builder preset with scalar and Gson converters, an RxJava 2 call adapter and a
 * fixed default base URL. setBaseUrl and setClient adjust it, and build or createService produce
 * Retrofit instances and service proxies. getInstance shares one such holder, while newInstance
 * gives an independent one.
 */
package com.lanmeto.libcommon.client;

import android.support.annotation.NonNull;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {

    /**
     * Only mirrors the URL last given to setBaseUrl; it stays null while the constructor's default
     * is in use.
     */
    private String baseUrl;
    private OkHttpClient client;
    private Retrofit.Builder builder;


    public static RetrofitClient newInstance() {
        return new RetrofitClient();
    }

    public static RetrofitClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private RetrofitClient() {
        builder = new Retrofit.Builder();
        // Scalars comes before Gson because Retrofit tries converters in order and Gson accepts
        // almost any type, so plain String bodies would otherwise go through Gson.
        builder.addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).baseUrl("http://api.example:9124/");
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public RetrofitClient setBaseUrl(@NonNull String baseUrl) {
        this.baseUrl = baseUrl;
        // Retrofit rejects a base URL whose path does not end in '/', so such input throws here.
        builder.baseUrl(baseUrl);
        return this;
    }

    public RetrofitClient setClient(OkHttpClient client) {
        this.client = client;
        return this;
    }

    public Retrofit build() {
        // Without setClient, the ClientFactory default client is created on the first build and
        // then kept for later builds.
        if (client == null) {
            client = ClientFactory.createClient();
        }
        return builder.client(client).build();
    }

    public <T> T createService(final Class<T> service) {
        // Builds a new Retrofit on every call, reusing the stored client.
        return build().create(service);
    }

    private static class InstanceHolder {
        private static final RetrofitClient INSTANCE = new RetrofitClient();
    }
}
