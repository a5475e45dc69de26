/*
 * Shows a modal tip dialog with a title and message, hiding the file view's loading dialog while
 * the tip is up and restoring it when either button is pressed, then notifying the listener. The
 * showEnabled flag is shared between showTip and the positive button's handler: once that button
 * clears it, later showTip calls skip the dialog and notify the listener at once. Set the listener
 * before calling showTip, because the handlers read the field when they run.
 */
package com.lanmeto.anyshare.download.batch;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.file.logic.FileView;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

public class TipDialogHelper {

    private TipDismissListener listener;
    private long shownAt;
    /**
     * Starts true and is cleared only by the positive button; nothing in the shown code sets it
     * back to true except setShowEnabled.
     */
    private boolean showEnabled = true;
    private CommonDialog.Builder dialog = null;
    private Context context;
    private FileView fileView;

    public TipDialogHelper(Context context) {
        this.context = context;
    }

    public boolean getShowEnabled() {
        return this.showEnabled;
    }

    public void setShowEnabled(boolean showEnabled) {
        this.showEnabled = showEnabled;
    }

    public TipDismissListener getListener() {
        return listener;
    }

    public TipDialogHelper(Context context, FileView fileView) {
        this.context = context;
        this.fileView = fileView;
    }

    public void setListener(TipDismissListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is not notified when the dialog opens, only when a button closes it, or at once
     * when tips are disabled.
     */
    public void showTip(String title, String msg) {
        if (showEnabled) {
            // fileView is null when the one-argument constructor was used.
            if (fileView != null) {
                fileView.dismissLoadingDialog();
            }

            // A new builder is made on every call and replaces the one held in the field.
            dialog = new CommonDialog.Builder(
                    context,
                    -1,
                    -1, context.getResources()
                    .getColor(R.color.blue_047AFF),
                    -1, null);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(msg);
            dialog.setTitle(title);
            // Because the dialog cannot be cancelled, it closes only through its two buttons,
            // which are the only paths that restore the loading dialog and notify the listener.
            dialog.setCancelable(false);
            dialog.setPositiveButton(ResourceUtil.getString(R.string.no_show, context),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The flag is cleared before the listener runs, so a showTip call made
                            // from onDismiss goes straight to the disabled path.
                            showEnabled = false;
                            if (fileView != null) {
                                fileView.showLoadingDialog();
                            }

                            if (listener != null) {
                                listener.onDismiss();
                            }
                            dialog.dismiss();

                        }
                    });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Checking ACTION_DOWN with a repeat count of 0 forwards one back press per
                    // key press, not extra ones for the key-up or auto-repeat events.
                    if (keyCode == KeyEvent.KEYCODE_BACK &&
                            event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getRepeatCount() == 0) {
                        //监听到返回按钮点击事件
                        if (context instanceof Five_MainActivity) {
                            ((Five_MainActivity) context).onBackPressed();
                        }
                    }
                    // Returning false leaves the key unconsumed, and since the dialog is not
                    // cancelable it stays open.
                    return false;
                }
            });
            // Closes the same way as the positive button but leaves showEnabled true, so the next
            // call shows the tip again.
            dialog.setNegativeButton(ResourceUtil.getString(R.string.know, context),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (fileView != null) {
                                fileView.showLoadingDialog();
                            }
                            if (listener != null) {
                                listener.onDismiss();
                            }
                            dialog.dismiss();
                        }
                    });
            dialog.create().show();

        } else {
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public interface TipDismissListener {
        void onDismiss();
    }

}
