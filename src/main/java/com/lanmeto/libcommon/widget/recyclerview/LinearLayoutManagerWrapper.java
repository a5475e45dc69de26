/*
 * A LinearLayoutManager whose layout pass catches an IndexOutOfBoundsException and prints its
 * stack trace instead of letting it propagate; any other exception still propagates.
 */
package com.lanmeto.libcommon.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 数据在布局过程中变化时RecyclerView会抛出越界异常，这里吞掉该异常，下一次布局再显示正确数据
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
