/*
 * Puts a plain list inside a pull-to-refresh layout and adds a "load more" footer row. A pull
 * gesture calls RefreshAndLoadListener.onRefresh. When scrolling stops with the footer as the last
 * visible row, onLoadMore is called. The refreshPending and loadingMore flags prevent overlap and
 * stay set until onRefreshAndLoadComplete clears them and updates the footer from noMoreData.
 * Click and long-click wrappers drop the footer row and subtract header rows from positions.
 * Unlike the search variant, it does not intercept touches and has no search header or group
 * handling.
 */
package com.lanmeto.anyshare.zfive.customview.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmeto.anyshare.R;

public class Five_XSwipeRefreshListView extends SwipeRefreshLayout {
    private LoadmoreListView listView;
    private RefreshAndLoadListener refreshAndLoadListener;
    private ScrollStateListener scrollStateListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    /**
     * Set when a refresh or load-more starts and cleared only by onRefreshAndLoadComplete. While
     * loadingMore is true, pulls are cancelled. While either is true, no new load-more starts.
     */
    private boolean refreshPending = false;
    private boolean loadingMore = false;
    private boolean footerEnabled = true;
    private boolean noMoreData = false;

    public Five_XSwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public Five_XSwipeRefreshListView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        listView = new LoadmoreListView(context);
        listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        listView.setFadingEdgeLength(0);
        listView.setSelector(R.color.transparent);
        addView(listView);

        setColorSchemeResources(R.color.main_red);
        // A pull during an in-flight load-more only stops the spinner. Otherwise the refresh is
        // marked pending, noMoreData is reset so paging can restart, and the footer is hidden.
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loadingMore) {
                    refreshPending = true;
                    setNoMoreData(false);
                    listView.setFooterVisible(false);
                    if (null != refreshAndLoadListener) {
                        refreshAndLoadListener.onRefresh();
                    }
                } else {
                    setRefreshing(false);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // The footer is added last, so its position is count - 1. With two headers and
                    // 20 items the count is 23, and loading starts once position 22 is visible
                    // when scrolling stops.
                    if (footerEnabled
                            && listView.getLastVisiblePosition() == listView
                                    .getCount() - 1 && !refreshPending
                            && !loadingMore && !noMoreData) {
                        listView.setFooterVisible(true);
                        if (null != refreshAndLoadListener) {
                            // Marked only when a listener exists, so without one the footer
                            // appears but nothing is pending.
                            loadingMore = true;
                            refreshAndLoadListener.onLoadMore();
                        }
                    }
                        // Sent on every idle state, including one that has just started a
                        // load-more.
                        if (scrollStateListener != null) {
                            scrollStateListener.stopScroll();
                        }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    if (scrollStateListener != null) {
                        scrollStateListener.Scrolling();
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    if (scrollStateListener != null) {
                        scrollStateListener.fling();
                    }
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void addHeaderView(View v) {
        listView.addHeaderView(v);
    }

    @SuppressLint("ClickableViewAccessibility")
    class LoadmoreListView extends ListView {
        private View footerView;
        private ProgressBar footerProgressBar;
        private TextView footerTitle;
        private int footerHeight;

        public LoadmoreListView(Context context, AttributeSet attrs,
                int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initViews(context);
        }

        public LoadmoreListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        public LoadmoreListView(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            footerView = View.inflate(context,
                    R.layout.zfive_layout_xswiperefresh_footer, null);
            footerProgressBar = (ProgressBar) footerView
                    .findViewById(R.id.pb_footer_progressBar);
            footerTitle = (TextView) footerView
                    .findViewById(R.id.tv_footer_title);
            // Measures the detached footer so its natural height is known. That height lets
            // setFooterEnabled fold the footer away with negative padding.
            measureView(footerView);
            footerHeight = footerView.getMeasuredHeight();
            footerView.setVisibility(View.INVISIBLE);
            addFooterView(footerView);
        }

        /**
         * Turning it off hides the footer and also pulls its space away with a bottom padding of
         * -footerHeight. Turning it on restores the zero padding.
         */
        public void setFooterEnabled(boolean footerEnabled) {
            if (footerEnabled) {
                footerView.setVisibility(View.VISIBLE);
                footerView.setPadding(0, 0, 0, 0);
            } else {
                footerView.setVisibility(View.INVISIBLE);
                footerView.setPadding(0, 0, 0, -footerHeight);
                footerView.invalidate();
            }
        }

        public void setFooterVisible(boolean visible) {
            if (visible) {
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * When noMoreData is set, the footer stays showing the "no more content" text without a
         * spinner. Otherwise the "loading more" state is restored and the footer hidden.
         */
        public void updateFooterState() {
            if (noMoreData) {
                footerProgressBar.setVisibility(View.GONE);
                footerTitle.setText("暂无更多内容");
            } else {
                footerProgressBar.setVisibility(View.VISIBLE);
                footerTitle.setText("正在加载更多...");
                setFooterVisible(false);
            }
        }

        /**
         * Width is measured against an unspecified parent of size 0. Height is exact for a
         * positive layout height, and otherwise unspecified so the footer reports its natural
         * height.
         */
        private void measureView(View view) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
            }
            int num = ViewGroup.getChildMeasureSpec(0, 0, params.width);
            int tempHeight = params.height;
            int height = tempHeight > 0
                    ? MeasureSpec.makeMeasureSpec(
                            tempHeight, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED);
            view.measure(num, height);
        }

    }

    /**
     * Must follow each onRefresh or onLoadMore. If not, refreshes keep being cancelled and
     * load-more never fires again. Set noMoreData first so the footer text matches.
     */
    public void onRefreshAndLoadComplete() {
        if (refreshPending) {
            refreshPending = false;
            setRefreshing(false);
            listView.updateFooterState();
        }

        if (loadingMore) {
            loadingMore = false;
            listView.updateFooterState();
        }
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setFooterBackGround(int bgRes) {
        listView.footerView.setBackgroundColor(bgRes);
    }

    /**
     * @param noMoreData
     *            note 为false时隐藏footerview
     */
    public void setFooterViewEnable(boolean noMoreData) {
        // The argument, despite its name, becomes footerEnabled. False collapses the footer and
        // disables load-more.
        this.footerEnabled = noMoreData;
        listView.setFooterEnabled(noMoreData);
    }

    /**
     * @param noMoreData
     *            note 为true时不再触发加载更多
     */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only the footer row is filtered out. The position is shifted by the header
                // count, so with one header, row 1 is reported as 0.
                if (itemClickListener != null
                        && position != listView.getCount() - 1) {
                    itemClickListener.onItemClick(parent, view, position
                            - listView.getHeaderViewsCount(), id);
                }

            }
        });
    }

    public void setOnItemLongClickListener(
            final AdapterView.OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Same footer filter and header shift as for clicks. Returning true consumes the
                // long press.
                if (itemLongClickListener != null
                        && position != listView.getCount() - 1) {
                    itemLongClickListener.onItemLongClick(parent, view,
                            position - listView.getHeaderViewsCount(), id);
                }
                return true;
            }
        });
    }

    public void setOnRefreshAndLoadListener(RefreshAndLoadListener listener) {
        this.refreshAndLoadListener = listener;
    }

    public void setOnScrollStateChangedListener(
            ScrollStateListener scrollStateChangedListener) {
        this.scrollStateListener = scrollStateChangedListener;
    }

    /**
     * Animates a scroll to the position, which counts header rows, rather than jumping there.
     */
    public void setSelection(int position) {
        listView.smoothScrollToPosition(position);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        listView.setVerticalScrollBarEnabled(enabled);
    }

    /**
     * onRefresh follows a pull gesture and onLoadMore follows the footer being visible when
     * scrolling stops. Answer each with onRefreshAndLoadComplete.
     */
    public interface RefreshAndLoadListener {
        void onLoadMore();

        void onRefresh();
    }

    public interface ScrollStateListener {
        public void Scrolling();

        public void fling();

        public void stopScroll();
    }
}
