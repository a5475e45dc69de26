/*
 * First callback in the streaming chain: it turns the server time into a formatted date string and
 * starts the watermark request. It passes itself on so that later callbacks can reach the activity
 * and the document id.
 */
package com.lanmeto.anyshare.preview.ui;

import android.support.annotation.NonNull;

import com.lanmeto.libcommon.global.ShowErrorMsgUtils;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.TimeUtil;

import java.util.Date;

class PlayTimeCallback implements ConvertCallBack<Long> {
    final VideoPlayActivity activity;
    final String docId;

    PlayTimeCallback(VideoPlayActivity activity, String docid) {
        this.activity = activity;
        docId = docid;
    }

    @Override
    public void onSuccess(@NonNull Long timestamp) {
        // Date takes milliseconds, so the server value is read as microseconds; for example,
        // 5,000,000 becomes 5,000 ms.
        Date date = new Date(timestamp/1000);
        String format = TimeUtil.getStandardTimeWithYMDHMS(date);
        activity.fetchWatermarks(docId, format, new WatermarkCallback(this));
    }

    @Override
    public void onError(@NonNull ApiException exception) {
        if (activity.fileItem != null) {
            ShowErrorMsgUtils.showPreviewErrorMsg(exception.errorCode, activity.fileItem.docname);
        }
    }
}
