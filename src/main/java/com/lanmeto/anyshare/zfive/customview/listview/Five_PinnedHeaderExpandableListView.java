/*
 * Draws a caller-supplied header view over the top of an expandable list and rebinds it to the
 * first visible group on every scroll. The list registers itself as its own scroll listener and
 * forwards to any outside listener, so setOnScrollListener never replaces the pinning logic.
 * onMeasure, onLayout and dispatchDraw size, place and paint the header at the top left, after the
 * rows. On each scroll it also checks whether the list sits at its very top and calls the search
 * listener only when that state changes.
 */
package com.lanmeto.anyshare.zfive.customview.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * Expandable list that keeps the header of the top group pinned above the rows while it scrolls,
 * and tells when the list is back at its top (the search bar above it is shown) or scrolled away.
 */
public class Five_PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface HeaderUpdateListener {
        View getPinnedHeader();

        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

    public interface SearchShowListener {
        void onShow();

        void onDismiss();
    }

    private View headerView;
    private HeaderUpdateListener headerUpdateListener;
    private SearchShowListener searchShowListener;
    private OnScrollListener scrollListener;
    /**
     * Starts true because a new list begins at its top, so no onShow is sent before the first
     * scroll away.
     */
    private boolean atTop = true;

    public Five_PinnedHeaderExpandableListView(Context context) {
        super(context);
        // Calling super bypasses the override below, making this view the real scroll listener.
        super.setOnScrollListener(this);
    }

    public Five_PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(HeaderUpdateListener listener) {
        headerUpdateListener = listener;
        // The header view is fetched once here; a null listener removes the header.
        headerView = listener == null ? null : listener.getPinnedHeader();
        requestLayout();
    }

    public void setOnSearchShowListener(SearchShowListener listener) {
        searchShowListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView != null && getExpandableListAdapter() != null
                && getExpandableListAdapter().getGroupCount() > 0 && getChildCount() > 0) {
            // Drawn after the rows so it covers them; skipped when there are no groups or no rows
            // on screen.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (headerView != null && headerUpdateListener != null && totalItemCount > 0) {
            int group = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));
            // A negative group means the first visible row belongs to no group, and the header
            // then keeps its last content.
            if (group >= 0) {
                headerUpdateListener.updatePinnedHeader(headerView, group);
                // Re-measured at the list's exact width after rebinding, since the new group's
                // content may change its height.
                headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
                headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
                invalidate();
            }
        }
        // At the top means the first row is shown with its top edge not above the list; an empty
        // list also counts.
        boolean top = firstVisibleItem == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
        // For example, a scroll that moves the first row above the edge turns top false while
        // atTop is true, so onDismiss fires once and further scrolling down sends nothing.
        if (searchShowListener != null && top != atTop) {
            if (top) {
                searchShowListener.onShow();
            } else {
                searchShowListener.onDismiss();
            }
        }
        atTop = top;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
