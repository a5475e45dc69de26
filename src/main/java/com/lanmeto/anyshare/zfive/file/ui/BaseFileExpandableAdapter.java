package com.lanmeto.anyshare.zfive.file.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListView;

/**
 * Base of the expandable file lists: each adapter fills a recycled row holder for a position.
 */
public abstract class BaseFileExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Fills the row holder with the item at position.
     */
    public abstract void bindView(Object holder, int position);

    /**
     * Fills the row of group position again when it is on screen (groups without open children).
     */
    public void refreshItem(int position, AbsListView listView) {
        int headers = listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0;
        View row = listView.getChildAt(position + headers - listView.getFirstVisiblePosition());
        if (row != null && row.getTag() != null) {
            bindView(row.getTag(), position);
        }
    }
}
