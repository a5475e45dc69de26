/*
 * Wraps a ListView in a SwipeRefreshLayout to give pull-to-refresh and automatic load-more at the
 * bottom of the list. Pulling down calls onRefresh, and the list coming to rest with its last row
 * visible calls onLoadMore. The refreshPending and loadingMore flags stop the two from
 * overlapping, and the caller must call onRefreshAndLoadComplete when its data arrives so the
 * flags are cleared. A footer row with a progress bar and a caption sits at the end of the list,
 * and its caption follows noMoreData. Item click positions are shifted past the headers, and
 * clicks on the last row are ignored.
 */
package com.lanmeto.libcommon.widget;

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

import com.lanmeto.libcommon.R;

/** 可下拉刷新、滑动到底部自动加载更多的ListView
 *
 *1.自动翻页
 *2.上拉加载更多，下拉刷新
 *3.提供自带的footer，可手动设置是否显示footer
 */
public class XSwipeRefreshListView extends SwipeRefreshLayout {
    private LoadMoreListView listView;
    /**
     * True from the start of a pull until onRefreshAndLoadComplete. While it is set, no load-more
     * starts.
     */
    private boolean refreshPending = false;
    /**
     * True from the moment onLoadMore is called until onRefreshAndLoadComplete. While it is set,
     * pulls are rejected.
     */
    private boolean loadingMore = false;
    private boolean footerEnabled = true;   //true:允许显示footer(只负责显示与否，并非footer内容);false:不显示footer
    private boolean noMoreData = false;    //true:没有更多数据,滚动到底部时不进行加载；false:有更多数据,正常加载
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private OnRefreshAndLoadListener refreshAndLoadListener;
    private OnScrollStateChangedListener scrollStateListener;

    public XSwipeRefreshListView(Context context) {
        super(context);
        initView(context);
    }
    public XSwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        listView = new LoadMoreListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        listView.setFadingEdgeLength(0);
        listView.setSelector(R.color.transparent);
        addView(listView);
        setColorSchemeResources(R.color.main_red);
        setOnRefreshListener(() -> {
            // A pull during a load-more is dropped at once by stopping the spinner, so onRefresh
            // and onLoadMore never run at the same time.
            if (loadingMore) {
                setRefreshing(false);
            } else {
                refreshPending = true;
                // A refresh clears noMoreData and hides the footer, so paging can start again on
                // the new data.
                setNoMoreData(false);
                listView.setFooterVisible(false);
                if (null != refreshAndLoadListener) {
                    refreshAndLoadListener.onRefresh();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (null != scrollStateListener) {
                            scrollStateListener.Scrolling();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        if (null != scrollStateListener) {
                            scrollStateListener.fling();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // getCount includes headers and the footer row. With 20 items and one
                        // footer the count is 21, so this branch runs when position 20, the
                        // footer, is the last one visible.
                        if (footerEnabled && listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
                            if (refreshPending || loadingMore || noMoreData) {
                                if (null != scrollStateListener) {
                                    scrollStateListener.stopScroll();
                                }
                            } else {
                              listView.setFooterVisible(true);
                                if (null != refreshAndLoadListener) {
                                    // The flag is raised only when a listener exists to receive
                                    // onLoadMore.
                                    loadingMore = true;
                                    refreshAndLoadListener.onLoadMore();
                                }
                                if (null != scrollStateListener) {
                                    scrollStateListener.stopScroll();
                                }
                            }
                        } else {
                            if (null != scrollStateListener) {
                                scrollStateListener.stopScroll();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    //添加顶部视图
    public void addHeaderView(View v) {
        listView.addHeaderView(v);
    }

    /**
     * Clears whichever operation is pending; with neither pending it does nothing. Call
     * setNoMoreData before this method so updateFooterState shows the right caption.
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

    public void setFooterBackGround(int ResId){
        // The argument goes straight to setBackgroundColor, so it has to be a colour value, not a
        // resource id.
        listView.footerView.setBackgroundColor(ResId);
    }

    /**
     * footerEnabled controls footer visibility and also whether reaching the bottom starts a load.
     */
    public void setFooterViewEnable(boolean enable){
        footerEnabled=enable;
        listView.setFooterShown(enable);
    }

    public void setNoMoreData(boolean flag){
        noMoreData=flag;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The last adapter position is the footer row and is skipped. Other positions are
            // reduced by the header count, so with one header the first data row is reported as 0.
            if (null != itemClickListener && position != (listView.getCount() - 1)) {
                itemClickListener.onItemClick(parent, view, position - listView.getHeaderViewsCount(),
                        id);
            }
        });
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener longClickListener) {
        itemLongClickListener = longClickListener;
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (null != itemLongClickListener && position != (listView.getCount() - 1)) {
                itemLongClickListener.onItemLongClick(parent, view, position - listView.getHeaderViewsCount(),
                        id);
            }
            // Returning true consumes every long press, including presses on headers and the
            // footer.
            return true;
        });
    }

    public void setOnRefreshAndLoadListener(OnRefreshAndLoadListener listener) {
        refreshAndLoadListener = listener;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollStateListener = listener;
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        listView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
    }

    public void scrollToPosition(int position) {
        listView.smoothScrollToPosition(position);
    }

    @SuppressLint("ClickableViewAccessibility")
    class LoadMoreListView extends ListView {
        private int footerHeight;
        private ProgressBar footerProgress;
        private TextView footerTitle;
        private View footerView;

        public LoadMoreListView(Context context) {
            super(context);
            initFooter(context);
        }

        public LoadMoreListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initFooter(context);
        }

        public LoadMoreListView(Context context, AttributeSet attrs, int defstyle) {
            super(context, attrs, defstyle);
            initFooter(context);
        }


        //init footer view and add it as list footer
        private void initFooter(Context context) {
            footerView = View.inflate(context, R.layout.layout_xswiperefresh_footer, null);
            footerProgress = (ProgressBar) footerView.findViewById(R.id.pb_footer_progressBar);
            footerTitle = (TextView) footerView.findViewById(R.id.tv_footer_title);
            // The footer is measured before it is attached so that its height is known for the
            // negative padding that setFooterShown uses to collapse it.
            measureView(footerView);
            footerHeight = footerView.getMeasuredHeight();
            footerView.setVisibility(View.GONE);
            addFooterView(footerView);
        }

        private void measureView(View footerView) {
            ViewGroup.LayoutParams p = footerView.getLayoutParams();
            if (p == null) {
                p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The width spec is built from a zero parent size. The height is exact only when the
            // layout gives a fixed positive height; otherwise it is unconstrained.
            int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
            int height;
            int tempHeight = p.height;
            if (tempHeight > 0) {
                height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
            } else {
                height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            footerView.measure(width, height);
        }

        public void setFooterShown(boolean shown) {
            if (shown) {
                footerView.setVisibility(View.VISIBLE);
                footerView.setPadding(0, 0, 0, 0);
                footerView.invalidate();
            } else {
                footerView.setVisibility(View.GONE);
                // Hiding combines GONE with a negative bottom padding equal to the measured
                // height. Showing sets the padding back to zero.
                footerView.setPadding(0, 0, 0, -footerHeight);
                footerView.invalidate();
            }
        }

        public void updateFooterState() {
            // noMoreData is read from the outer class, so the caption always reflects the latest
            // setNoMoreData call.
            if (noMoreData) {
                footerProgress.setVisibility(GONE);
                footerTitle.setText("暂无更多内容");
            } else {
                footerProgress.setVisibility(VISIBLE);
                footerTitle.setText("正在加载更多...");
                // While more data is expected, the footer is hidden again and reappears only when
                // the next load-more starts.
                setFooterVisible(false);
            }
        }

        public void setFooterVisible(boolean isVisible){
            if (isVisible){
                footerView.setVisibility(VISIBLE);
            } else {
                footerView.setVisibility(GONE);
            }
        }

    }

    /**
     * After each onRefresh or onLoadMore, once the caller's work is finished, it is expected to
     * call onRefreshAndLoadComplete.
     */
    public interface OnRefreshAndLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * These correspond to the touch-scroll, fling and idle scroll states. stopScroll fires on
     * every idle state, whether or not a load was started.
     */
    public interface OnScrollStateChangedListener {
        void Scrolling();

        void fling();

        void stopScroll();
    }
}
