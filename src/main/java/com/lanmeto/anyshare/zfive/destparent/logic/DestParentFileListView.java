package com.lanmeto.anyshare.zfive.destparent.logic;

import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Operations a destination-directory screen must provide; an implementer has to supply every one
 * of them, since the interface has no default methods.
 */
public interface DestParentFileListView {
    void setTitle(String title);
    void finishPage();

    void setParentDocid(String parentDocid);
    void setRefreshEnabled(boolean enabled);
    void setCopyOrCut(int copyOrCut);
    void setLoadingVisible(boolean visible);

    void showItems(ArrayList<Five_ANObjectItem> items);
    void appendItems(ArrayList<Five_ANObjectItem> items);
    void showNoContent();
    void showToast(String message);
    void showLoading();
    void showItemList(List<Five_ANObjectItem> items);

    void showGroupedItems(ArrayList<Five_ANObjectItem> items, String parentDocid);

    void showNetworkError(String message);
}
