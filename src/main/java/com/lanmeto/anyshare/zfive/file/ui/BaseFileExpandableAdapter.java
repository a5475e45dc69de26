package com.lanmeto.anyshare.zfive.file.ui;

import android.widget.BaseExpandableListAdapter;

/**
 * Base of the expandable file lists: each adapter fills a recycled row holder for a position.
 */
public abstract class BaseFileExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Fills the row holder with the item at position.
     */
    public abstract void bindView(Object holder, int position);
}
