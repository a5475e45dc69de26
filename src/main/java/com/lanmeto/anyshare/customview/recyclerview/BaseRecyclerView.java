/*
 * A RecyclerView that configures itself whenever an adapter is set. It installs a vertical
 * LinearLayoutManager, a DefaultItemAnimator and fixed-size mode, and adds a divider decoration
 * once. The stored Context is used to build the layout manager and the divider.
 */
package com.lanmeto.anyshare.customview.recyclerview;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 描述:带ItemDecoration的基类RecyclerView
 *
 */
public class BaseRecyclerView extends RecyclerView {
    private Context mContext;
    private DividerItemDecoration mDivider;

    public BaseRecyclerView(Context context) {
        super(context);
        mContext = context;
    }

    public BaseRecyclerView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        mContext = context;
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // A fresh layout manager replaces the previous one on every setAdapter call.
        setLayoutManager(new LinearLayoutManager(mContext));
        // The null check keeps repeated setAdapter calls from stacking extra dividers.
        if (mDivider == null) {
            // 1 is the vertical orientation value, which matches the vertical LinearLayoutManager.
            mDivider = new DividerItemDecoration(mContext, 1);
            addItemDecoration(mDivider);
        }
        setItemAnimator(new DefaultItemAnimator());
        // This tells the RecyclerView that adapter content changes do not alter its own size.
        setHasFixedSize(true);
    }
}
