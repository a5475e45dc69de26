package com.lanmeto.libcommon.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * Clears Glide's image caches: the disk cache on a worker thread, the memory cache on the main
 * thread, as Glide requires.
 */
public class GlideCacheUtil {
    private static final GlideCacheUtil instance = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    public void clearImageAllCache(Context context) {
        final Glide glide = Glide.get(context.getApplicationContext());
        new Thread(glide::clearDiskCache).start();
        new Handler(Looper.getMainLooper()).post(glide::clearMemory);
    }
}
