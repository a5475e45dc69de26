/*
 * Final step of the streaming chain: once the server reports a transcoded video, it records the
 * play in history, builds the local m3u8 target path in the preview cache and asks the activity to
 * download the playlist for the current quality. It reads the activity's fileItem and playQuality
 * through the watermark and play-time callbacks that created it, and keeps no state of its own.
 */
package com.lanmeto.anyshare.preview.ui;

import android.support.annotation.NonNull;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.global.ShowErrorMsgUtils;
import com.lanmeto.libcommon.global.interf.Convert2CallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.modulebase.cache.PreviewCache;

class M3u8UrlCallback implements Convert2CallBack<String, Integer> {
    final WatermarkCallback watermarkCallback;

    M3u8UrlCallback(WatermarkCallback watermarkCallback) {
        this.watermarkCallback = watermarkCallback;
    }

    @Override
    public void onSuccess(@NonNull String docId, @NonNull Integer status) {
        // The play is recorded before the download starts, so it stays in history even if the
        // download later fails.
        if (watermarkCallback.playTimeCallback.activity.fileItem != null) {
            watermarkCallback.playTimeCallback.activity.playRecord.insert(watermarkCallback.playTimeCallback.activity.fileItem);
        }
        if (watermarkCallback.playTimeCallback.activity.fileItem != null && watermarkCallback.playTimeCallback.activity.fileItem.docid != null){
            String filePath
                    = PreviewCache.getInstance().buildPath(watermarkCallback.playTimeCallback.activity.fileItem.docid,
                    watermarkCallback.playTimeCallback.activity.fileItem.doctype,
                    watermarkCallback.playTimeCallback.activity.fileItem.display, watermarkCallback.playTimeCallback.activity.fileItem.otag)
                    + "/" + docId + ".m3u8";
            // status is the sdstat value carried over from the play-info response. Only the od
            // round forwards it, and a value of 1 there makes the activity run a second, sd round.
            // The sd round always passes 2, so it ends after one download.
            if ("od".equals(watermarkCallback.playTimeCallback.activity.playQuality)) {
                watermarkCallback.playTimeCallback.activity.requestStreamUrl(docId, filePath, "od", status);
            } else {
                watermarkCallback.playTimeCallback.activity.requestStreamUrl(docId, filePath, "sd", 2);
            }
        } else {
            ToastUtils.showMessage(R.string.video_not_transcode);
        }
    }

    @Override
    public void onError(@NonNull ApiException exception) {
        if (watermarkCallback.playTimeCallback.activity.fileItem != null) {
            ShowErrorMsgUtils.showPreviewErrorMsg(exception.errorCode, watermarkCallback.playTimeCallback.activity.fileItem.docname);
        }
    }
}
