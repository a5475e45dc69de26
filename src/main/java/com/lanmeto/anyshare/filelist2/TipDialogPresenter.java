/*
 * Shows a tip dialog before an action and then runs the action through TipCallback. When showTips
 * is true, showTip builds a NormalDialog that only its buttons can close. Either button reloads
 * the view when one is attached, calls the callback and dismisses the dialog. The no_show button
 * also clears showTips, so later showTip calls skip the dialog and call the callback at once. The
 * flag lives only in this object, and setShowTips lets callers seed or restore it.
 */
package com.lanmeto.anyshare.filelist2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.filelist.FileActionView;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.NormalDialog;

public class TipDialogPresenter {
    private Context context;
    private boolean showTips = true;
    private TipCallback callback;
    private FileActionView view;
    private long lastTime;
    private NormalDialog.Builder dialog = null;

    /**
     * With this constructor view stays null, so onLoadFinished and reload are never called.
     */
    public TipDialogPresenter(Context context) {
        this.context = context;
    }

    public boolean getShowTips() {
        return showTips;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    public interface TipCallback {
        void onAction();
    }

    public TipCallback getCallback() {
        return callback;
    }

    public TipDialogPresenter(Context context, FileActionView view) {
        this.context = context;
        this.view = view;
    }

    public void setCallback(TipCallback callback) {
        this.callback = callback;
    }

    public void showTip(String tip, String info) {
        if (showTips) {
            if (view != null) view.onLoadFinished();
            // A new builder is made on every call and stored in dialog, replacing any earlier one.
            dialog = new NormalDialog.Builder(context, -1, -1, ValuesUtil.getColor(R.color.blue_047AFF), -1, null);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setMessage(info);
            dialog.setTitle(tip);
            // Together with the outside-touch setting, this leaves the two buttons as the only way
            // to dismiss the dialog.
            dialog.setCancelable(false);
            dialog.setPositiveButton(ValuesUtil.getString(R.string.no_show), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showTips = false;
                    if (view != null) view.reload();
                    if (callback != null) callback.onAction();
                    dialog.dismiss();
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first ACTION_DOWN of the back key is forwarded, so holding the key
                    // does not call onBackPressed repeatedly; returning false leaves the event
                    // unconsumed.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0) {
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).onBackPressed();
                        }
                    }
                    return false;
                }
            });
            dialog.setNegativeButton(ValuesUtil.getString(R.string.know), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (view != null) view.reload();
                    if (callback != null) callback.onAction();
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        } else {
            // With tips turned off the action runs immediately, with no onLoadFinished and no
            // reload.
            if (callback != null) callback.onAction();
        }
    }
}
