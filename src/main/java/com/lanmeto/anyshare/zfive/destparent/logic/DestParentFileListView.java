/*
 * Declares the callbacks a destination-folder file list page drives on its view: loading
 * indicators, title, panel visibility, copy or cut mode, button state, entry and child item lists,
 * list refresh, and the error displays for entry, list and network failures.
 */
package com.lanmeto.anyshare.zfive.destparent.logic;

import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import java.util.ArrayList;
import java.util.List;

public interface DestParentFileListView {
    void showLoading(String text);
    void finishLoading();

    void setTitle(String title);
    void setPanelVisible(boolean visible);
    void setCopyOrCut(int copyOrCut);
    void setButtonsEnabled(boolean enabled);

    void showEntryItems(ArrayList<Five_ANObjectItem> items);
    void showItems(ArrayList<Five_ANObjectItem> items);
    void hideLoading();
    void showEntryError(String message);
    void refreshList();
    void showItemList(List<Five_ANObjectItem> items);

    void showError(ArrayList<Five_ANObjectItem> items, String message);

    void showNetworkError(String message);
}
