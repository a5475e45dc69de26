// Stand-in for the vinpin RecyclerView adapter library (com.vinpin.adapter): shows header views before and footer views after another adapter's rows.
package com.vinpin.adapter.wrapper;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Positions run headers, inner rows, then footers; the Nth header or footer added gets view type
 * 100000+N or 200000+N, whose view is wrapped in a plain holder, and only inner rows are bound,
 * shifted by the header count.
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int BASE_HEADER = 100000;
    private static final int BASE_FOOTER = 200000;

    private final SparseArray<View> mHeaderViews = new SparseArray<View>();
    private final SparseArray<View> mFootViews = new SparseArray<View>();
    private final RecyclerView.Adapter mInnerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    public void addHeaderView(View view) {
        mHeaderViews.put(BASE_HEADER + mHeaderViews.size(), view);
    }

    public void addFootView(View view) {
        mFootViews.put(BASE_FOOTER + mFootViews.size(), view);
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    public int getFootersCount() {
        return mFootViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int inner = mInnerAdapter.getItemCount();
        if (position < getHeadersCount()) {
            return mHeaderViews.keyAt(position);
        }
        if (position >= getHeadersCount() + inner) {
            return mFootViews.keyAt(position - getHeadersCount() - inner);
        }
        return mInnerAdapter.getItemViewType(position - getHeadersCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View fixed = mHeaderViews.get(viewType, mFootViews.get(viewType));
        if (fixed != null) {
            return new RecyclerView.ViewHolder(fixed) {
            };
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int index = position - getHeadersCount();
        if (index >= 0 && index < mInnerAdapter.getItemCount()) {
            mInnerAdapter.onBindViewHolder(holder, index);
        }
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + getFootersCount() + mInnerAdapter.getItemCount();
    }
}
