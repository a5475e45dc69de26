package com.lanmeto.anyshare.destparent.logic;

import com.lanmeto.libcommon.bean.ANObjectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks the presenter uses to drive the destination file list: items, errors, the empty state,
 * the loading and refresh flags, paths, titles and groups.
 */
public interface DestParentFileListView {

    void showItems(ArrayList<ANObjectItem> aNObjectItems);
    void showItemsWithParent(ArrayList<ANObjectItem> list, String strParentPath);
    void showError(String errInfo);
    void showEmpty();
    void setLoading(boolean isLoading);
    void goBack();
    void setCopyOrCutMode(int mode);
    void setRefreshing(boolean isRefreshing);
    void showToast(String text);

    void showPath(String path);

    void appendItems(ArrayList<ANObjectItem> list);

    void showTitle(String text);

    void refreshList();
    void showGroups(final List<ANObjectItem> groupList);
}
