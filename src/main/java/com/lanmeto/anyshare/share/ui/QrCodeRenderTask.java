/*
 * Generates a 340 by 340 QR bitmap for the share URL off the UI thread, and only when that
 * succeeds posts a QrCodeDisplayTask to the activity's UI thread.
 */
package com.lanmeto.anyshare.share.ui;

import android.graphics.Bitmap;

import com.lanmeto.libcommon.utils.QRCodeUtil;

// 在后台线程中生成二维码，成功后切换到UI线程显示
class QrCodeRenderTask implements Runnable {

    final QRCodeShareActivity activity;

    final String shareUrl;

    QrCodeRenderTask(QRCodeShareActivity activity,String url) {
        this.activity = activity;
        shareUrl = url;
    }

    @Override
    public void run() {
        Bitmap qrbp = QRCodeUtil.createQRImage(shareUrl, 340, 340);
        if(qrbp!=null) {
            activity.runOnUiThread(new QrCodeDisplayTask(this));
        }
    }
}
