/*
 * Runs on the UI thread and puts a 340 by 340 QR image for the render task's URL into the
 * activity's QR view.
 */
package com.lanmeto.anyshare.share.ui;

import com.lanmeto.libcommon.utils.QRCodeUtil;

// 在UI线程中显示二维码
class QrCodeDisplayTask implements Runnable {
    final QrCodeRenderTask renderTask;

    QrCodeDisplayTask(QrCodeRenderTask renderTask) {
        this.renderTask = renderTask;
    }
    @Override
    public void run() {
        renderTask.activity.iv_qrcode_image.setImageBitmap(QRCodeUtil.createQRImage(renderTask.shareUrl, 340, 340));
    }
}
