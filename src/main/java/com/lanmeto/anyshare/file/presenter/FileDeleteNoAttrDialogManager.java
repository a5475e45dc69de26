/*
 * Shows a notice when the current directory has no delete permission, offering a "do not show
 * again" button and an acknowledge button. If a FileListView callback is given, the dialog is
 * bracketed by beforeShowDialog and afterDismissDialog. Both buttons then run the click listener,
 * so the caller's follow-up step happens whichever button is chosen. After "do not show again",
 * dialogEnabled stays false for this instance, and later calls skip the dialog and invoke the
 * click listener directly.
 */
package com.lanmeto.anyshare.file.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.file.logic.FileListView;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 当前处于的目录没有删除权限时的dialog管理
 */
public class FileDeleteNoAttrDialogManager {

    private Context context;
    private FileListView callback;
    private boolean dialogEnabled = true;                   //此dialog是否每次都显示
    private CustomDialog.Builder dialogBuilder = null;
    private FileDeleteNoAttrDialogManager.IOnClickLitener clickListener;

    /**
     * Without a callback, the before and after dialog hooks are skipped.
     */
    public FileDeleteNoAttrDialogManager(Context context) {
        this.context = context;
    }

    public FileDeleteNoAttrDialogManager(Context context, FileListView callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setDialogEnabled(boolean dialogEnabled) {
        this.dialogEnabled = dialogEnabled;
    }

    public void setClickListener(FileDeleteNoAttrDialogManager.IOnClickLitener clickListener) {
        this.clickListener = clickListener;
    }

    public void showNoAttrDialog(String title, String message) {
        if (dialogEnabled) {
            if (callback != null)
                callback.beforeShowDialog();

            // A new builder is made on each call, so each dialog's listeners belong to that call.
            dialogBuilder = new CustomDialog.Builder(context,
                    -1, -1, context.getResources().getColor(R.color.blue_047AFF), -1, null);
            // The dialog cannot be cancelled or closed by an outside touch, so one of the two
            // buttons is the way to close it and reach afterDismissDialog and the click listener.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage(message);
            dialogBuilder.setTitle(title);
            dialogBuilder.setCanceledOnTouchOutside(false);
            dialogBuilder.setNegativeButton(ResourceUtil.getString(R.string.no_show, context), new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    // 不再显示此对话框
                    dialogEnabled = false;

                    if (callback != null)
                        callback.afterDismissDialog();
                    if (clickListener != null)
                        clickListener.onClick();
                    dialog.dismiss();
                }
            });
            dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    //返回键交给MainActivity处理
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0) {
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).onBackPressed();
                        }
                    }
                    return false;
                }
            });
            dialogBuilder.setPositiveButton(ResourceUtil.getString(R.string.know, context), new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    if (callback != null)
                        callback.afterDismissDialog();
                    if (clickListener != null)
                        clickListener.onClick();
                    dialog.dismiss();
                }
            });
            dialogBuilder.create().show();
        } else {
            if (clickListener != null)
                clickListener.onClick();
        }
    }

    public interface IOnClickLitener {
        void onClick();
    }

}
