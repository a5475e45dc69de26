package com.lanmeto.anyshare.filelist;

import android.os.Parcelable;

import com.lanmeto.libcommon.bean.ANObjectItem;

import java.util.ArrayList;

/**
 * Screen callbacks for file-list operations. Among the shown presenters, only TipDialogPresenter
 * calls into it, and it uses just onTipShow and onTipDismiss.
 */
public interface FileActionView {

    void showProgress();

    void showMessage(int msg);

    void showError(String message);

    void showItems(ArrayList<ANObjectItem> items);

    void showItemsWithExtra(ArrayList<ANObjectItem> items, Parcelable extra);

    void setLoading(boolean loading);

    void showItemsWithTitle(ArrayList<ANObjectItem> items, String title);

    void showToast(String message);

    void setChecked(boolean checked);

    void setVisible(boolean visible);

    void updateItems(ArrayList<ANObjectItem> items);

    void setSelectable(boolean selectable);

    /**
     * Called before the tip dialog is built. onTipDismiss follows when either of its buttons is
     * pressed.
     */
    void onLoadFinished();

    void setEditable(boolean editable);

    void showWarning(String msg);

    void showLoading(String msg);

    void reset();

    void removeItems(ArrayList<ANObjectItem> items);

    void refresh();

    void showHint(String msg);

    void removeItemsWithExtra(ArrayList<ANObjectItem> items, Parcelable extra);

    void setEnabled(boolean enabled);

    void setCancelable(boolean cancelable);

    void hideProgress();

    void dismissDialog();

    void onComplete();
}
