/*
 * Shows header and footer views around a caller's RecyclerView adapter by installing a
 * HeaderAndFooterWrapper as the real adapter and forwarding the inner adapter's change events to
 * it. Until setWrapperAdapter has been called, adding headers or footers does nothing and the
 * counts read zero.
 */
package com.lanmeto.libcommon.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.vinpin.adapter.wrapper.HeaderAndFooterWrapper;

/**
 *
 * RecyclerView 添加头部、底部
 */
public class HeaderRecyclerView extends RecyclerView {
    public static final String TAG = HeaderRecyclerView.class.getSimpleName();

    /**
     * Null until setWrapperAdapter runs; each call replaces it with a new wrapper.
     */
    private HeaderAndFooterWrapper wrapperAdapter;

    private Adapter innerAdapter;

    private AdapterDataObserver innerObserver;

    public HeaderRecyclerView(Context context) {
        this(context, null);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Views added before setWrapperAdapter are dropped without error.
     */
    public void addFooterView(View view) {
        if(wrapperAdapter != null){
            wrapperAdapter.addFootView(view);
        }
    }

    public void addHeaderView(View view) {
        if(wrapperAdapter != null){
            wrapperAdapter.addHeaderView(view);
        }

    }

    public int getFootersCount() {
        return wrapperAdapter!=null ? wrapperAdapter.getFootersCount() : 0 ;
    }

    public int getHeadersCount() {
        return wrapperAdapter!=null ? wrapperAdapter.getHeadersCount() : 0 ;
    }

    /**
     * The wrapper is installed as the adapter and placed before the caller's adapter. Each change
     * from the inner adapter is forwarded with positions shifted by the header count, e.g. inner
     * insert at 3 with 2 headers notifies position 5. The observer from a previous call is removed
     * before a new one is registered.
     */
    public void setWrapperAdapter(final Adapter adapter) {
        if (innerAdapter != null && innerObserver != null) {
            innerAdapter.unregisterAdapterDataObserver(innerObserver);
        }
        wrapperAdapter = new HeaderAndFooterWrapper(adapter);
        setAdapter(wrapperAdapter);
        // Kept with innerObserver so the next call can unregister the old observer.
        innerAdapter = adapter;
        adapter.registerAdapterDataObserver(innerObserver = new AdapterDataObserver() {

            @Override
            public void onChanged() {
                // A full change cannot be mapped to positions, so the whole wrapper is refreshed.
                wrapperAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // The header count is read when the event arrives, so headers added after
                // registration still shift positions.
                wrapperAdapter.notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                wrapperAdapter.notifyItemRangeChanged(positionStart+getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition,
                                         int itemCount) {
                // Both ends are shifted, e.g. with 2 headers a move from 0 to 4 becomes 2 to 6.
                wrapperAdapter.notifyItemMoved(fromPosition + getHeadersCount(), toPosition
                        + getHeadersCount());
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                wrapperAdapter.notifyItemRangeRemoved(positionStart + getHeadersCount(),itemCount);
            }
        });
    }

}
