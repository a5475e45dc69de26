/*
 * Dialog confirm handler that checks the name typed into the field and, if it passes, asks the
 * adapter's renameCallback to rename the item at the captured position. Checks run in order:
 * empty, same as the current file name, ending with a dot, then FileNameUtil validity. Each
 * failure shows a toast and leaves the dialog open for another try.
 */
package com.lanmeto.anyshare.shareupload;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.util.FileNameUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ShareUploadAdapter$5 implements DialogInterface.OnClickListener {
    final ShareUploadAdapter this$0;
    final UploadFileInfo val$fileInfo;
    final EditText val$nameInput;
    final int val$position;

    ShareUploadAdapter$5(ShareUploadAdapter shareUploadAdapter, EditText editText, UploadFileInfo uploadFileInfo, int position) {
        this.this$0 = shareUploadAdapter;
        this.val$nameInput = editText;
        this.val$fileInfo = uploadFileInfo;
        this.val$position = position;
    }

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        VdsAgent.onClick(this, dialog, which);
        // Appending an empty string turns the field's text into a String, and trim means input of
        // only spaces counts as empty; " a.txt " becomes "a.txt" and is rejected if the file is
        // already named "a.txt".
        String strName = (this.val$nameInput.getText() + "").trim();
        if (strName.isEmpty()) {
            ToastUtil.show(this.this$0.context, R.string.operate_name_can_not_empty);
        } else if (this.val$fileInfo.fileName.equals(strName)) {
            ToastUtil.show(this.this$0.context, R.string.operate_name_can_not_same);
        } else if (strName.endsWith(".")) {
            ToastUtil.show(this.this$0.context, R.string.file_name_cannot_endwith_point);
        } else if (FileNameUtil.isValidFileName(strName)) {
            // The callback is optional; when none is set, a valid name still closes the dialog
            // without any rename.
            if (this.this$0.renameCallback != null) {
                this.this$0.renameCallback.onRename(strName, this.val$position);
            }
            SystemUtil.hideSoftInput(this.val$nameInput, this.this$0.context);
            dialog.dismiss();
        } else {
            ToastUtil.show(this.this$0.context, R.string.illegal_filename);
        }
    }
}
