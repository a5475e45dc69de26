/*
 * Declares the operations a file-browsing screen exposes for its list, loading indicators, error
 * pages, bottom menu, selection state and dialogs, so callers drive the UI only through this
 * interface. Lists travel as ArrayList of Five_ANObjectItem, and refreshItem and showRenameDialog
 * identify an item by its position in the list.
 */
package com.lanmeto.anyshare.zfive.file.logic;

import android.content.Intent;
import android.os.Parcelable;

import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import java.util.ArrayList;

/**
 * Screen contract driven by the presenter. FilePresenter calls dismissLoadingDialog before opening
 * the same-name popup and showLoadingDialog after each choice.
 */
public interface FileView {
    void refreshItem(int position);

    void setTitleText(String title);

    void dismissLoadingDialog();

    void hideLoadingPage();
    void showLoadingDialog();

    void setPageVisible(boolean visible);
    void setMoreEnabled(boolean enabled);
    void setDownloadEnabled(boolean enabled);

    void refreshList();
    void setLoadingText(String text);
    void showRootError(String error);
    void showRootItems(ArrayList<Five_ANObjectItem> list);
    void showItemsWithState(ArrayList<Five_ANObjectItem> items, Parcelable state);
    void showErrorView(ArrayList<Five_ANObjectItem> list, String error);

    void replaceItems(ArrayList<Five_ANObjectItem> list);
    void showList(ArrayList<Five_ANObjectItem> list);

    void resetLoadingText();
    void showErrorPage(String error);

    void showRenameDialog(Five_ANObjectItem item, int position);

    void finishLoading();
    void showLoadingPage(String text);
    void setAllSelected(boolean allSelected);

    void setMoveCopyEnabled(boolean enabled);

    void setSelectionButtonsEnabled(boolean enabled);

    void hideBottomMenu();

    /**
     * Receives both the single item and the item list, so one dialog can serve either case.
     */
    void showDeleteDialog(Five_ANObjectItem item,ArrayList<Five_ANObjectItem> itemList);

    void setUploadVisible(boolean visible);

    void reloadList();
    void setMultiSelectMode(boolean enabled);
    void setMultiSelectVisible(boolean visible);

    void setRenameEnabled(boolean enabled);

    void setDeleteEnabled(boolean enable);

    /**
     * Has the same signature as Activity.startActivityForResult, so an Activity that implements
     * this interface satisfies it with its inherited public method.
     */
    void startActivityForResult(Intent intent, int requestCode);



    void setMultiSelectModeAndAllSelected(boolean enabled);
}
