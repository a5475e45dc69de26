package com.lanmeto.libcommon.zfive.base;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * List adapter whose rows keep their holder as the view tag, so a single visible row can be filled
 * again without redrawing the whole list.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    /**
     * Fills the row holder with the item at position.
     */
    public abstract void bindView(Object holder, int position);

    /**
     * Fills the row of position again when it is on screen.
     */
    public void refreshItem(int position, AbsListView listView) {
        int headers = listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0;
        View row = listView.getChildAt(position + headers - listView.getFirstVisiblePosition());
        if (row != null && row.getTag() != null) {
            bindView(row.getTag(), position);
        }
    }
}
