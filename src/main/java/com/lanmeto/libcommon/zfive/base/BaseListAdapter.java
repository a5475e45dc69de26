package com.lanmeto.libcommon.zfive.base;

import android.widget.BaseAdapter;

/**
 * Base of the v5 list adapters: each row is bound from the view holder kept in its tag.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    public abstract void bindView(Object holder, int position);
}
