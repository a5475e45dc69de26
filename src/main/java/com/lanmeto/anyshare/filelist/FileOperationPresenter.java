/*
 * Resolves a same-name conflict by asking the user through a SameNamePopup and reporting the
 * choice to a ResultCallback as a result code: 1 for keep, 2 for replace, 3 for ignore. When the
 * popup passes true to the chosen handler, changed is set, and later execute calls skip the popup
 * and report that same code at once until reset clears it. The context must be a BaseActivity,
 * because its loading dialog is hidden while the popup is up and shown again after a choice.
 */
package com.lanmeto.anyshare.filelist;

import android.content.Context;

import com.lanmeto.anyshare.file.ui.samename.SameNamePopup;
import com.lanmeto.libcommon.base.BaseActivity;

public class FileOperationPresenter {
    private Context context;
    private boolean changed;
    private SameNamePopup dialog;
    private ResultCallback listener;
    private FileActionView view;
    /**
     * Starts as 1, the keep code, which reset also restores.
     */
    private int resultCode = 1;

    public FileOperationPresenter(Context context, FileActionView view) {
        this.context = context;
        this.view = view;
        dialog = new SameNamePopup(context);
        changed = false;
    }

    public void execute(String path, String doc) {
        if (changed) {
            // Reports changed as true together with the code of the choice that set the flag,
            // without showing the popup.
            if (listener != null) listener.onResult(true, resultCode);
        } else {
            ((BaseActivity) context).cancelLoadingDialog();
            dialog.setTitle(path);
            dialog.setMessage(doc);
            dialog.setListener(new SameNamePopup.SameNameListener() {
                @Override
                public void onKeep(boolean keepBoth) {
                    // A false argument leaves changed as it was, so the popup appears again on the
                    // next execute.
                    if (keepBoth) changed = true;
                    ((BaseActivity) context).showLoadingDialog();
                    resultCode = 1;
                    if (listener != null) listener.onResult(changed, resultCode);
                }

                @Override
                public void onIgnore(boolean skip) {
                    if (skip) changed = true;
                    ((BaseActivity) context).showLoadingDialog();
                    resultCode = 3;
                    if (listener != null) listener.onResult(changed, resultCode);
                }

                @Override
                public void onReplace(boolean cover) {
                    if (cover) changed = true;
                    ((BaseActivity) context).showLoadingDialog();
                    resultCode = 2;
                    if (listener != null) listener.onResult(changed, resultCode);
                }
            });
            dialog.show();

        }
    }

    public void setPath(String path) {
        dialog.setReplaceText(path);
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void reset() {
        changed = false;
        resultCode = 1;
        dialog.uncheckRecord();
    }

    public interface ResultCallback {
        void onResult(boolean changed, int resultCode);
    }
}
