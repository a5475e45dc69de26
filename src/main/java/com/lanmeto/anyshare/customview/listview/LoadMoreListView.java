/*
 * Extends an expandable list with a footer row that holds a progress bar and a title. When
 * scrolling stops with the last row visible, it asks a listener for more data. The isOnLoadingMore
 * and hasMoreData flags gate each request, and the caller must report back through
 * onLoadMoreComplete, which clears the loading flag and sets the footer's text. The list keeps at
 * most one group expanded, and item-click wrappers skip the last row and shift positions by the
 * header count. Scroll state changes are forwarded to an optional OnScrollStateChanged.
 */
package com.lanmeto.anyshare.customview.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmeto.anyshare.R;

public class LoadMoreListView extends ExpandableListView {

    /**
     * Set when onLoadMore is called and cleared only by onLoadMoreComplete, so later idle states
     * cannot send a second request while one is pending.
     */
    private boolean isOnLoadingMore = false;
    /**
     * When false, reaching the end no longer triggers loading.
     */
    private boolean isFooterViewEnable = true;
    private View mFooterView;
    private OnLoadMoreListener mListener;
    private AdapterView.OnItemClickListener mItemListener;
    private AdapterView.OnItemLongClickListener mItemLongClickListener;
    /**
     * 上拉控件的高度
     */
    private int mFooterViewHeight;
    private OnScrollStateChanged onScrollStateChanged;
    private TextView tv_footer_title;
    private ProgressBar pb_footer_progressBar;
    /**
     * Once onLoadMoreComplete(false) sets this, no request is sent until a later call passes true.
     */
    private boolean hasMoreData = true;

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadMoreListView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The footer is inflated without a parent, so it has no layout params yet; it is measured here
     * so setFooterViewEnable can later hide it with negative padding of that height.
     */
    private void initViews(Context context) {

        mFooterView = View.inflate(context, R.layout.layout_xswiperefresh_footer, null);
        pb_footer_progressBar = mFooterView.findViewById(R.id.pb_footer_progressBar);
        tv_footer_title = mFooterView.findViewById(R.id.tv_footer_title);
        //获取高度
        measureView(mFooterView);
        mFooterViewHeight = mFooterView.getMeasuredHeight();
        // An invisible row still takes its space in the list.
        mFooterView.setVisibility(View.INVISIBLE);

        addFooterView(mFooterView);

        // Removing the group indicator drops the default expand arrow.
        setGroupIndicator(null);
        setSelected(true);
        //设置一次只能有一个group 被打开；
        setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every index except the one just expanded; for example, expanding group
                // 2 with a count of 4 collapses 0, 1 and 3.
                for (int i = 0; i < getAdapter().getCount(); i++) {
                    if (groupPosition != i) {
                        collapseGroup(i);
                    }
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: //停止滚动
                        // getCount includes the footer row, so with 20 rows the last index is 19,
                        // and this matches only when the footer itself is on screen. All four
                        // conditions must hold.
                        if (isFooterViewEnable && getLastVisiblePosition() == (getCount() - 1) && !isOnLoadingMore && hasMoreData) {
                            //加载更多
                            showFooterView(true);
                            if (mListener != null) {
                                // Setting the flag before the call means an onLoadMoreComplete
                                // made inside onLoadMore is not overwritten afterwards.
                                isOnLoadingMore = true;
                                mListener.onLoadMore();
                            }
                        }
                            // Reported on every idle state, whether or not loading started.
                            if (onScrollStateChanged != null) {
                                onScrollStateChanged.stopScroll();
                            }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL: //手指在屏幕滑动
                        if (onScrollStateChanged != null) {
                            onScrollStateChanged.Scrolling();
                        }
                        break;
                    case SCROLL_STATE_FLING: // 手指快速滑动
                        if (onScrollStateChanged != null) {
                            onScrollStateChanged.fling();
                        }
                        break;

                }
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    /**
     * 估算上拉控件的高度
     *
     * @param child
     */
    private void measureView(View child) {
        // Falls back to MATCH_PARENT width and WRAP_CONTENT height when the view has no params.
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 means no width limit, so the child picks its own width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;

        int childHeightSpec;
        // Only a positive fixed height is measured exactly; MATCH_PARENT (-1), WRAP_CONTENT (-2)
        // or 0 lets the content decide with no limit.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }


    /**
     * 关闭所有组
     */
    public void closeAllgroup() {
        // Collapses each index up to the adapter's count.
        for (int i = 0; i < getAdapter().getCount(); i++) {
            collapseGroup(i);
        }
    }

    /**
     * Callers end each onLoadMore with this call. When false, the footer stays in place showing
     * the end text; when true, it resets the loading text and hides the footer until the next
     * trigger.
     */
    public void onLoadMoreComplete(boolean hasMoreData) {
        isOnLoadingMore = false;
        this.hasMoreData = hasMoreData;
        if (!hasMoreData) {
            pb_footer_progressBar.setVisibility(GONE);
            tv_footer_title.setText("暂无更多内容");
        } else {
            pb_footer_progressBar.setVisibility(VISIBLE);
            tv_footer_title.setText("正在加载更多...");
            showFooterView(false);
        }
    }
    /**
     * Takes a color value, not a resource id.
     */
    public void setFooterBackGround(int color){
        mFooterView.setBackgroundColor(color);
    }

    public void setFooterViewEnable(boolean isFooterViewEnable) {
        this.isFooterViewEnable = isFooterViewEnable;
        if (isFooterViewEnable) {
            // Enabling makes the footer visible again and undoes the negative padding set when it
            // was disabled.
            mFooterView.setVisibility(VISIBLE);
            mFooterView.setPadding(0, 0, 0, 0);
        } else {
            mFooterView.setVisibility(INVISIBLE);
            // Negative bottom padding equal to the measured height takes back the row's space; for
            // a height of 120 the padding becomes -120.
            mFooterView.setPadding(0, 0, 0, -mFooterViewHeight);
            mFooterView.invalidate();
        }
    }

    /**
     * The group click returns true, so the tapped group never expands; all groups are collapsed
     * before and after the callback. The listener must be non-null because it is called unchecked,
     * and the other setOnItemClickListener overload replaces this group click listener.
     */
    public void setOnItemClickListener(final XItemClickListener listener) {

        setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                closeAllgroup();
                listener.onItemClick(groupPosition);
                closeAllgroup();
                return true;
            }
        });

    }


    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        // The wrapper skips the last position and shifts the rest by the header count; with one
        // header, position 3 reaches the listener as 2. It always returns true, so the long press
        // counts as handled.
        mItemLongClickListener = listener;
        super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view,
                                           int position,
                                           long id) {
                if (mItemLongClickListener != null) {
                    //Do not trigger events when the mFooterView is clicked
                    if (position != getCount() - 1) {
                        mItemLongClickListener.onItemLongClick(
                                parent,
                                view,
                                position - getHeaderViewsCount(),
                                id);
                    }
                }
                return true;
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mListener = listener;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChanged listener) {
        onScrollStateChanged = listener;
    }

    /**
     * Hides with GONE, which frees its space, unlike the INVISIBLE state used at setup.
     */
    public void showFooterView(boolean isShow) {
        mFooterView.setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Same last-row skip and header shift as the long-click wrapper.
        mItemListener = listener;
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                if (mItemListener != null) {
                    if (position != getCount() - 1) {
                        mItemListener.onItemClick(
                                parent,
                                view,
                                position - getHeaderViewsCount(),
                                id);
                    }
                }
            }
        });
        // The expandable list hands row taps to the group click listener, not to the one above,
        // so they are passed on from there with the group position.
        setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // The group position is passed without any header shift. Returning false keeps the
                // default expand and collapse, which then applies the one-open-group rule.
                if (mItemListener != null) {
                    mItemListener.onItemClick(parent, v, groupPosition, id);
                }
                return false;
            }
        });
    }

    /**
     * Called from the scroll callback once the footer is reached; it should lead to
     * onLoadMoreComplete.
     */
    public interface OnLoadMoreListener {

        void onLoadMore();
    }

    public interface XItemClickListener {

        void onItemClick(int position);
    }

    /**
     * Receives one call per scroll state change: touch scroll, idle or fling.
     */
    public interface OnScrollStateChanged {

        void Scrolling();

        void stopScroll();

        void fling();
    }

}
