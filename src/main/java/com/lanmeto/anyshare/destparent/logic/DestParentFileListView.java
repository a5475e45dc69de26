/*
 * Declares the display calls a file-list screen offers: showing item lists, groups, a path, a
 * title, errors and loading state, and setting whether operations are enabled and which copy or
 * cut mode applies.
 */
package com.lanmeto.anyshare.destparent.logic;

import com.lanmeto.libcommon.bean.ANObjectItem;

import java.util.ArrayList;
import java.util.List;

public interface DestParentFileListView {

    void showItems(ArrayList<ANObjectItem> aNObjectItems);
    void showItemsWithError(ArrayList<ANObjectItem> list, String errorText);
    void showError(String errInfo);
    void finishLoading();
    void setOperationEnabled(boolean enabled);
    void notifyItemsChanged();
    void setCopyOrCutMode(int mode);
    void setListShown(boolean shown);
    void showLoading(String text);

    void showPath(String path);

    void showList(ArrayList<ANObjectItem> list);

    void showTitle(String text);

    void hideLoading();
    void showGroups(final List<ANObjectItem> groupList);
}
