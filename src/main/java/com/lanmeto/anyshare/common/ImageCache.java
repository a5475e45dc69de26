/*
 * Loads bitmaps decoded from a file path at a requested size and keeps each successful result in a
 * static in-memory map keyed by that path. A lookup under cacheLock answers a hit at once on the
 * caller's thread. A miss is queued on a shared thread pool, whose task decodes the file, stores
 * the bitmap and posts it to the main thread. The map has no size limit and grows until clearCache
 * empties it.
 */
package com.lanmeto.anyshare.common;

import android.graphics.Bitmap;

import com.lanmeto.libcommon.thread.MainThread;
import com.lanmeto.anyshare.zfive.util.BitmapUtils2;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageCache {
    /**
     * Keyed by the exact path string given to loadBitmap, so two spellings of one file are cached
     * twice.
     */
    public static HashMap<String,Bitmap> cache= new HashMap();
    private static final Object cacheLock = new Object();
    /**
     * Five core threads, a queue of six waiting tasks, then extra threads up to 1000 that end
     * after one idle second. No rejection handler is given, so the default policy makes execute
     * throw RejectedExecutionException once every thread is busy and the queue is full.
     */
    private static ThreadPoolExecutor executor =
            new ThreadPoolExecutor(5, 1000, 1, TimeUnit.SECONDS,
                    new ArrayBlockingQueue(6),
                    Executors.defaultThreadFactory());

    public static void loadBitmap(String cover, int reqWidth,int reqHeight, ImageLoadCallback callback) {
        // 2. 检查内存缓存
        boolean hit;
        Bitmap bitmap;
        synchronized (cacheLock) {
            // A key that maps to null still counts as a hit, which is why the hit branch below
            // checks for null and reloads.
            hit = cache!=null&&!cache.isEmpty()&&cache.containsKey(cover);
            bitmap = hit ? cache.get(cover) : null;
        }
        if (hit){
            if (bitmap != null) {
                // A cache hit calls back synchronously on the caller's thread, while a miss
                // delivers its result later through the main thread.
                callback.onImageLoadingComplete(bitmap);
            } else {
                submitLoad(cover, reqWidth,reqHeight, callback);
            }
        }else {
            submitLoad(cover, reqWidth,reqHeight, callback);
        }
    }

    private static void submitLoad(String imageURL, int reqWidth,int reqHeight, ImageLoadCallback callback) {
        executor.execute(new BitmapLoadTask(imageURL,reqWidth,reqHeight, callback));
    }

    /**
     * 具体的图片加载任务
     */
    private static class BitmapLoadTask implements Runnable {
        private String path;
        private int reqWidth;
        private int reqHeight;
        private ImageLoadCallback listener;

        public BitmapLoadTask(String cover, int reqWidth,int reqHeight, ImageLoadCallback listener) {
            path = cover;
            this.reqWidth=reqWidth;
            this.reqHeight=reqHeight;
            this.listener = listener;
        }

        @Override
        public void run() {
            // If decoding throws or runs out of memory, failure is reported on the main thread.
            try {
                // Decoding is sized by reqWidth and reqHeight, but the cache key is only the path.
                // A later request for the same path at another size gets the bitmap from the first
                // decode.
                final Bitmap bitmap = BitmapUtils2.decodeFile(path,reqWidth,reqHeight);
                if (bitmap != null) {
                    synchronized (cacheLock) {
                        cache.put(path, bitmap);// 1.生成缓存Key，建立缓存
                    }
                    MainThread.runOnMainThread(() -> {
                        listener.onImageLoadingComplete(bitmap);
                    });
                } else {
                    listener.onLoadFailed();
                }
            } catch (Exception | OutOfMemoryError ignored) {
                MainThread.runOnMainThread(() -> listener.onLoadFailed());
            }
        }
    }

    /**
     * Holds the same lock as the readers and writers, so a clear cannot interleave with a lookup
     * or a store.
     */
    public static void clearCache(){
        synchronized (cacheLock) {
            if (cache!=null&&!cache.isEmpty()){
                cache.clear();
            }
        }
    }

    public interface ImageLoadCallback {
        void onLoadFailed();
        void onImageLoadingComplete(Bitmap bitmap);
    }
}
