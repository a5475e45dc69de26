package com.lanmeto.anyshare.zfive.file.logic;

import android.content.Intent;
import android.os.Parcelable;

import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import java.util.ArrayList;

/**
 * Screen contract driven by the presenter. FilePresenter calls showLoading before opening the
 * same-name popup and showEmptyView after each choice.
 */
public interface FileView {
    void showMessage(int id);

    void showMessageText(String text);

    void showLoading();

    void showNoNetwork();
    void showEmptyView();

    void setEditMode(boolean edit);
    void setMoreEnabled(boolean enabled);
    void setDownloadEnabled(boolean enabled);

    void clearList();
    void showTitle(String title);
    void showPath(String path);
    void showItems(ArrayList<Five_ANObjectItem> list);
    void showItemsWithState(ArrayList<Five_ANObjectItem> items, Parcelable state);
    void showItemsWithPath(ArrayList<Five_ANObjectItem> list, String path);

    void replaceItems(ArrayList<Five_ANObjectItem> list);
    void appendItems(ArrayList<Five_ANObjectItem> list);

    void hideLoading();
    void showHint(String text);

    void updateItem(Five_ANObjectItem item, int position);

    void finishView();
    void showError(String error);
    void setCheckable(boolean checkable);

    void setMoveCopyEnabled(boolean enabled);

    void setBottomBarVisible(boolean show);

    void hideBottomMenu();

    void showItemMenu(Five_ANObjectItem item,ArrayList<Five_ANObjectItem> itemList);

    void setSelectAllEnabled(boolean enable);

    void dismissDialog();
    void setLoadMoreEnabled(boolean enable);
    void setSortAscending(boolean ascending);

    void setRenameEnabled(boolean enabled);

    void setDeleteEnabled(boolean enable);

    /**
     * Mirrors the Activity method, so logic classes can start screens and receive results through
     * the view.
     */
    void startActivityForResult(Intent intent, int requestCode);



    void setRefreshing(boolean refreshing);
}
