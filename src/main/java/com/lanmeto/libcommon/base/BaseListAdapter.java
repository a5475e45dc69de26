package com.lanmeto.libcommon.base;

import android.widget.BaseAdapter;

/**
 * List adapter whose rows keep a holder; bindItem fills a holder with the item at position.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    public abstract void bindItem(Object holder, int position);
}
