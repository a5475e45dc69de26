/*
 * Click listener for one list row: it keeps the adapter, the row's upload file info and its
 * position from when it was made, and passes the pair to the adapter's onItemClick on each click.
 */
package com.lanmeto.anyshare.shareupload;

import android.view.View;

import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ShareUploadAdapter$1 implements View.OnClickListener {
    final ShareUploadAdapter this$0;
    final int val$position;
    final UploadFileInfo val$fileInfo;

    ShareUploadAdapter$1(ShareUploadAdapter shareUploadAdapter, UploadFileInfo uploadFileInfo, int position) {
        this.this$0 = shareUploadAdapter;
        this.val$fileInfo = uploadFileInfo;
        this.val$position = position;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Reports the click to the analytics agent before the adapter handles it.
        VdsAgent.onClick(this, view);
        this.this$0.onItemClick(this.val$fileInfo, this.val$position);
    }
}
