/*
 * Loads bitmaps by URL through Universal Image Loader and keeps weakly referenced results in a
 * static map keyed by URL. Repeated requests can then be served from memory, while the garbage
 * collector may still reclaim the bitmaps. getImage checks the map first and falls back to
 * getImageFromNet. The loader's completion callback stores the bitmap and notifies the caller.
 * Once clear has dropped a populated map, every lookup goes to the network and loaded bitmaps are
 * no longer stored.
 */
package com.lanmeto.libcommon.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FileImageloader {

    /**
     * An entry can outlive its bitmap, since values are weak references; getImage treats a cleared
     * reference as a miss.
     */
    public static HashMap<String, WeakReference<Bitmap>> images = new HashMap<>();


    public static void clear() {
        // An empty map is left in place and only a populated one is set to null; nothing in this
        // class creates a new map afterwards.
        if (images != null && !images.isEmpty()) {
            images.clear();
            images = null;
        }
    }

    public static void getImage(final String url, final OnImageLoadingComplete onImageLoadingComplete) {
        // Each miss goes to the network: no map, no key, a null reference, or a bitmap already
        // collected.
        if (images != null && !images.isEmpty() && images.containsKey(url)) {
            WeakReference<Bitmap> reference = images.get(url);
            if (reference != null) {
                if (reference.get() != null) {
                    // A cache hit calls back right away, on the caller's own thread.
                    onImageLoadingComplete.onImageLoadingComplete(reference.get());
                } else {
                    getImageFromNet(url, onImageLoadingComplete);
                }
            } else {
                getImageFromNet(url, onImageLoadingComplete);
            }
        } else {
            getImageFromNet(url, onImageLoadingComplete);
        }
    }

    private static void getImageFromNet(final String url, final OnImageLoadingComplete onImageLoadingComplete) {
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // the cache is null after clear()
                if (images != null) {
                    // Replaces any earlier entry for the same URL.
                    images.put(url, new WeakReference<>(bitmap));
                }
                onImageLoadingComplete.onImageLoadingComplete(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }


    /**
     * Receives the bitmap from a cache hit or from a finished network load.
     */
    public interface OnImageLoadingComplete {
        /**
         * 图片下载回调
         *
         * @param bitmap 图片数据
         */
        void onImageLoadingComplete(Bitmap bitmap);
    }
}
