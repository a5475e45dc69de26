/*
 * Dialog button handler that closes the dialog and hides the soft keyboard for the given name
 * field, using the adapter's context; it reads nothing typed into the field.
 */
package com.lanmeto.anyshare.shareupload;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanmeto.libcommon.util.SystemUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ShareUploadAdapter$4 implements DialogInterface.OnClickListener {
    final ShareUploadAdapter this$0;
    final EditText val$nameInput;

    ShareUploadAdapter$4(ShareUploadAdapter shareUploadAdapter, EditText editText) {
        this.this$0 = shareUploadAdapter;
        this.val$nameInput = editText;
    }

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        // Reports the dialog click to the analytics agent before the dialog is closed.
        VdsAgent.onClick(this, dialog, which);
        dialog.dismiss();
        SystemUtil.hideSoftInput(this.val$nameInput, this.this$0.context);
    }
}
