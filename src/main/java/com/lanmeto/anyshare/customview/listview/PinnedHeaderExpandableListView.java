/*
 * Draws a caller-supplied header view over the top of the list once the first row has scrolled
 * away, refilling it on each scroll with the group of the first visible row. The list listens to
 * its own scrolling; setOnScrollListener only stores an outside listener, which receives every
 * event after the header and search-bar work. The header is measured and laid out with the list
 * and drawn after the children, so it sits on top.
 */
package com.lanmeto.anyshare.customview.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 分组可展开列表，滚动时把第一个可见分组的标题固定在顶部；
 * 列表滚到最顶时通知显示搜索栏，离开顶部时通知隐藏。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    private OnHeaderUpdateListener headerUpdateListener;
    private OnSearchShowListener searchShowListener;
    private OnScrollListener scrollListener;
    private View headerView;
    /**
     * Starts true, so an initial scroll event at the top does not report onShow; only changes are
     * reported.
     */
    private boolean searchShown = true;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        init();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setGroupIndicator(null);
        // Calls super so that the overridden setOnScrollListener below does not store this list as
        // its own outside listener.
        super.setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        headerUpdateListener = listener;
        // The header view is fetched once per listener; passing null removes the pinned header.
        headerView = listener == null ? null : listener.getPinnedHeader();
        requestLayout();
    }

    public void setOnSearchShowListener(OnSearchShowListener listener) {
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
        // Drawn only once position 0 has left the top, so the real first group row is never
        // covered by a copy of itself.
        if (headerView != null && getChildCount() > 0 && getFirstVisiblePosition() > 0) {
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
            // Converts the flat position to a packed one and takes its group; the check below
            // skips -1, which is returned when no group applies.
            int group = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));
            if (group >= 0) {
                headerUpdateListener.updatePinnedHeader(headerView, group);
                // Remeasures at the list's exact width with unlimited height, because the updated
                // content may change the header's size.
                headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            }
        }
        // At the top means the first row is visible and not scrolled above the list's top edge; an
        // empty list also counts as at the top.
        boolean atTop = firstVisibleItem == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
        if (searchShowListener != null && atTop != searchShown) {
            searchShown = atTop;
            if (atTop) {
                searchShowListener.onShow();
            } else {
                searchShowListener.onDismiss();
            }
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface OnHeaderUpdateListener {
        View getPinnedHeader();

        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

    public interface OnSearchShowListener {
        void onDismiss();

        void onShow();
    }
}
