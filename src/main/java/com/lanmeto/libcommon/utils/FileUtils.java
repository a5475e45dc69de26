/*
 * Reads a network video's duration, in milliseconds, from its metadata. It returns 0 when the
 * source cannot be opened, the key is missing, or the value is not a number. setDataSource opens
 * the URL, so the call blocks until the server answers.
 */
package com.lanmeto.libcommon.utils;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 在线视频时长（毫秒）；读不到时为 0
     */
    public static long getOnlineVideoDuration(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
