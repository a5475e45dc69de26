/*
 * Second step of the streaming chain: it applies the watermarks to the stream player when the type
 * calls for them, then requests the play info that leads to M3u8UrlCallback.
 */
package com.lanmeto.anyshare.preview.ui;

import android.support.annotation.NonNull;

import com.lanmeto.libcommon.bean.SearchOption;
import com.lanmeto.libcommon.global.ShowErrorMsgUtils;
import com.lanmeto.libcommon.global.interf.Convert2CallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;

import java.util.ArrayList;

class WatermarkCallback implements Convert2CallBack<ArrayList<SearchOption>, Integer> {
    final PlayTimeCallback playTimeCallback;

    WatermarkCallback(PlayTimeCallback playTimeCallback) {
        this.playTimeCallback = playTimeCallback;
    }

    @Override
    public void onSuccess(@NonNull ArrayList<SearchOption> options, @NonNull Integer watermarktype) {
        // Only types 1 and 3 draw watermarks, and the first option's level is used for the whole
        // list. Any other type, or an empty list, still goes on to request the play URL.
        if ((watermarktype == 1 || watermarktype == 3) && options.size() > 0) {
            playTimeCallback.activity.streamPlayer.setPlaylist(options, options.get(0).level);
        }
        playTimeCallback.activity.requestPlayUrl(playTimeCallback.docId, null, playTimeCallback.activity.playQuality, new M3u8UrlCallback(this));
    }

    @Override
    public void onError(@NonNull ApiException exception) {
        if (playTimeCallback.activity.fileItem != null) {
            ShowErrorMsgUtils.showPreviewErrorMsg(exception.errorCode, playTimeCallback.activity.fileItem.docname);
        }
    }
}
