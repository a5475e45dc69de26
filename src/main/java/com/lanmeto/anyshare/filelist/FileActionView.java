package com.lanmeto.anyshare.filelist;

import android.os.Parcelable;

import com.lanmeto.libcommon.bean.ANObjectItem;

import java.util.ArrayList;

/**
 * Screen callbacks for file-list operations. Among the shown presenters, only TipDialogPresenter
 * calls into it, and it uses just onLoadFinished and reload.
 */
public interface FileActionView {

    void notifyItemsChanged();

    void refreshItem(int position);

    void showError(String message);

    void showItems(ArrayList<ANObjectItem> items);

    void showItemsWithExtra(ArrayList<ANObjectItem> items, Parcelable extra);

    void setMultiSelectVisible(boolean visible);

    void showErrorPage(ArrayList<ANObjectItem> items, String title);

    void setLoadingText(String text);

    void setSelectMode(boolean enabled);

    void setUploadVisible(boolean visible);

    void updateItems(ArrayList<ANObjectItem> items);

    void setMoreOperateEnabled(boolean enabled);

    /**
     * Called before the tip dialog is built. reload follows when either of its buttons is
     * pressed.
     */
    void onLoadFinished();

    void setAllSelected(boolean allSelected);

    void showTitle(String title);

    void showLoading(String msg);

    void reload();

    void sortAndShowItems(ArrayList<ANObjectItem> items);

    void finishRefresh();

    void toggleCollected(String docId);

    void renderItems(ArrayList<ANObjectItem> items, Parcelable extra);

    void setEnabled(boolean enabled);

    void setListShown(boolean shown);

    void hideProgress();

    void showLoadingDialog();

    void resetLoadingText();
}
