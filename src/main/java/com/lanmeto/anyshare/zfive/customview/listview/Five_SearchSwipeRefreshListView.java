/*
 * Wraps an expandable list in a pull-to-refresh layout, with a search/sort header row and a "load
 * more" footer row. A pull gesture calls RefreshAndLoadListener.onRefresh. When scrolling stops
 * with the footer as the last visible row, onLoadMore is called instead. The refreshPending and
 * loadingMore flags keep the two from overlapping. Both flags stay set until the caller invokes
 * onRefreshAndLoadComplete, which also updates the footer from noMoreData. Touch interception lets
 * horizontal drags reach the children. Click and long-click wrappers remove header and footer rows
 * before positions reach the caller's listeners.
 */
package com.lanmeto.anyshare.zfive.customview.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.file.ui.BaseFileExpandableAdapter;

public class Five_SearchSwipeRefreshListView extends SwipeRefreshLayout {
    private LoadmoreListView listView;
    private RefreshAndLoadListener refreshAndLoadListener;
    private SearchViewClickListener searchViewClickListener;
    private SortViewClickListener sortViewClickListener;
    private ScrollStateListener scrollStateListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    /**
     * Set when a pull refresh or a load-more starts and cleared only in onRefreshAndLoadComplete.
     * While loadingMore is true a pull refresh is cancelled at once, and while either is true no
     * new load-more starts.
     */
    private boolean refreshPending = false;
    private boolean loadingMore = false;
    /**
     * Gates for starting a load-more: footerEnabled is set through setFooterViewEnable and
     * noMoreData through setNoMoreData. A pull refresh resets noMoreData to false.
     */
    private boolean footerEnabled = true;
    private boolean noMoreData = false;
    /**
     * State for one touch gesture in onInterceptTouchEvent. The ACTION_DOWN point is kept, and
     * horizontalSwipe stays true from the first clearly horizontal move until UP or CANCEL.
     */
    private float downX, downY;
    private boolean horizontalSwipe;
    private int touchSlop;

    public Five_SearchSwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public Five_SearchSwipeRefreshListView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // The platform's distance a finger may move before it counts as a drag. Horizontal moves
        // shorter than this never stop interception.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        listView = new LoadmoreListView(context);
        listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        addView(listView);

        setColorSchemeResources(R.color.icon_color);
        // Refuses a pull refresh while a load-more is in flight and stops the spinner again at
        // once. Otherwise it marks the refresh pending, hides the footer and notifies the
        // listener.
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loadingMore) {
                    refreshPending = true;
                    // Clears the no-more-data flag so that load-more can fire again after the list
                    // is reloaded.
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
                    // The footer is always the last adapter row, so this checks whether the footer
                    // is on screen. For example, with one search header, ten groups and the
                    // footer, the count is 12 and the check passes when position 11 is visible.
                    if (footerEnabled
                            && listView.getLastVisiblePosition() == listView
                                    .getCount() - 1 && !refreshPending
                            && !loadingMore && !noMoreData) {
                        listView.setFooterVisible(true);
                        if (null != refreshAndLoadListener) {
                            // The flag is set only when a listener exists. Without one, the footer
                            // is shown but no load is marked as pending.
                            loadingMore = true;
                            refreshAndLoadListener.onLoadMore();
                        }
                    }
                    // stopScroll is sent on every idle state, also one that starts a load-more.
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

        listView.searchLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (searchViewClickListener != null) {
                    searchViewClickListener.onClick(v);
                }
            }
        });

        listView.sortView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sortViewClickListener != null) {
                    sortViewClickListener.onClick(v);
                }
            }
        });

    }

    public void addHeaderView(View v) {
        listView.addHeaderView(v);
    }

    /**
     * Calls collapseGroup for each index below the list adapter's count. The count includes the
     * header and footer rows.
     */
    public void closeAllgroup() {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            listView.collapseGroup(i);
        }
    }

    public LoadmoreListView getListView() {

        return listView;
    }

    /**
     * Returns the list's own saved state, covering scroll position and expanded groups. Hand it
     * back through restoreInstanceState to put the list back where it was.
     */
    public Parcelable getOnSaveInstanceState() {
        return listView.onSaveInstanceState();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets the touch go to the list and its rows. Otherwise the refresh layout
        // decides whether to take the gesture as a pull.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            downX = ev.getX();
            horizontalSwipe = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!horizontalSwipe) {
                // 横向滑动时不拦截事件，交给子控件处理
                float moveY = ev.getY(), moveX = ev.getX();
                float deltaX = Math.abs(moveX - downX);
                float deltaY = Math.abs(moveY - downY);
                // Example: with a touch slop of 16 px, a move from the down point of 30 px across
                // and 10 px down is horizontal. That gesture is then left to the children for its
                // remaining events.
                if (deltaX > touchSlop && deltaX > deltaY) {
                    horizontalSwipe = true;
                    return false;
                }
            } else {
                return false;
            }
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            horizontalSwipe = false;
            break;
        }
        // DOWN, UP, CANCEL and moves not yet judged horizontal go to the refresh layout's own
        // logic. That logic may intercept them to start a pull refresh.
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    public class LoadmoreListView extends ExpandableListView {
        private View footerView;
        private ProgressBar footerProgressBar;
        private TextView footerTitle;
        private View searchHeaderView;
        private LinearLayout searchLayout;
        private ImageView sortView;
        private int footerHeight;
        private Five_ASTextView searchHint;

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

        /**
         * Adds the search header first and the footer second. So with no extra headers the search
         * row is position 0 and the footer is the last position. The click and long-click wrappers
         * rely on this.
         */
        private void initViews(Context context) {

            searchHeaderView = View
                    .inflate(context, R.layout.zfive_layout_searchview, null);
            searchLayout = (LinearLayout) searchHeaderView
                    .findViewById(R.id.ll_searchView);
            searchHint = (Five_ASTextView) searchHeaderView
                    .findViewById(R.id.tv_search_hint);
            sortView = (ImageView) searchHeaderView
                    .findViewById(R.id.iv_sortView);
            searchHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addHeaderView(searchHeaderView);

            footerView = View.inflate(context,
                    R.layout.zfive_layout_xswiperefresh_footer, null);
            footerProgressBar = (ProgressBar) footerView
                    .findViewById(R.id.pb_footer_progressBar);
            footerTitle = (TextView) footerView
                    .findViewById(R.id.tv_footer_title);
            // Measures the footer before it is laid out so its natural height is known.
            // setFooterEnabled uses that height as a negative bottom padding to fold the footer
            // away.
            measureView(footerView);
            footerHeight = footerView.getMeasuredHeight();
            footerView.setVisibility(View.INVISIBLE);
            addFooterView(footerView);
            setGroupIndicator(null);
            setSelected(true);
            // When a group expands, every other index is collapsed, so only the group just opened
            // stays expanded.
            setOnGroupExpandListener(new OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    for (int i = 0; i < getAdapter().getCount(); i++) {
                        if (groupPosition != i) {
                            collapseGroup(i);
                        }
                    }
                }
            });
        }

        public void setSearchHint(int hint) {
            searchHint.setText(hint);
        }

        /**
         * INVISIBLE alone would still reserve the footer's space. The negative bottom padding
         * equal to footerHeight also removes that gap, and zero padding brings it back.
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
         * With noMoreData set, the footer stays as it is, with the spinner removed and the "no
         * more content" text. Otherwise the spinner and "loading more" text are restored and the
         * footer is hidden until the next load-more.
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
         * Builds the measure specs by hand. Width comes from the layout width against an
         * unspecified parent of size 0. Height is exact when a positive height is set, and
         * otherwise unspecified so the view takes its natural wrap-content height.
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
     * Must be called after either listener callback. Until then the flags stay set, which blocks
     * further load-mores and makes pull refreshes cancel. Call setNoMoreData beforehand so that
     * updateFooterState shows the right footer.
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

    public void restoreInstanceState(Parcelable parcelable) {
        listView.onRestoreInstanceState(parcelable);
    }

    public void setAdapter(BaseFileExpandableAdapter baseFileExpandableAdapter) {

        listView.setAdapter(baseFileExpandableAdapter);
    }

    public void setFooterBackGround(int bgRes) {
        listView.footerView.setBackgroundColor(bgRes);
    }

    /**
     * @param noMoreData
     *            note 为false时隐藏footerview
     */
    public void setFooterViewEnable(boolean noMoreData) {
        // The argument, despite its name, becomes footerEnabled. False folds the footer away and
        // stops the scroll listener from starting load-mores.
        this.footerEnabled = noMoreData;
        listView.setFooterEnabled(noMoreData);
    }

    /**
     * @param noMoreData
     *            note 为true时不再触发加载更多
     */
    public void setNoMoreData(boolean noMoreData) {
        // Only stored here. It is read at the next idle scroll check and by updateFooterState
        // during onRefreshAndLoadComplete.
        this.noMoreData = noMoreData;
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Clicks on the headers and the last row (the footer) are ignored. The position is
                // shifted by the header count, so with one header, row 3 is reported as 2.
                if (itemClickListener != null
                        && position >= listView.getHeaderViewsCount()
                        && position != listView.getCount() - 1) {
                    itemClickListener.onItemClick(parent, view, position
                            - listView.getHeaderViewsCount(), id);
                }

            }
        });
        // The expandable list hands row taps to the group click listener, not to the one above,
        // so they are passed on from there with the group position.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // This expandable list hands row taps to the group click listener, so this
                // forwards the raw group position. Returning false keeps the default expand and
                // collapse behaviour.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, v, groupPosition, id);
                }
                return false;
            }
        });
    }

    /**
     * Replaces any group click listener installed by the other overload, whichever was called last
     * wins. It collapses every group, reports the group position, and returns true so the tapped
     * group does not expand.
     */
    public void setOnItemClickListener(final GroupItemClickListener listener) {
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {


            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1, int groupPosition,
                    long id) {
                closeAllgroup();
                listener.onItemClick(groupPosition);
                return true;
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
		            // 有展开的分组时修正位置
		            for (int i = 0; i < listView
		                    .getExpandableListAdapter().getGroupCount() - 1; i++) {
		                if (listView.isGroupExpanded(i)) {
		                    // Only the first expanded group below the last group is checked.
		                    // Example: group 0 expanded, position 5; i becomes 2, 5 is above 2 so
		                    // position becomes 4. After subtracting one header, the listener
		                    // receives 3.
		                    if (position > (i += 2)) {
		                        position -= 1;
		                    }
		                    break;
		                }
		            }
		            // Skips the footer row and shifts the position by the header count. Returning
		            // true consumes every long press, so no normal click follows.
		            if (itemLongClickListener != null
		                    && position != listView.getCount() - 1) {
		                itemLongClickListener.onItemLongClick(parent, view, position
		                        - listView.getHeaderViewsCount(), id);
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
        scrollStateListener = scrollStateChangedListener;
    }

    public void setOnSearchViewClickListener(SearchViewClickListener listener) {
        this.searchViewClickListener = listener;
    }

    public void setOnSortViewClickListener(SortViewClickListener listener) {
        this.sortViewClickListener = listener;
    }

    /**
     * Removing before adding means the search header is never present twice. Re-adding puts it
     * after any headers added since, which shifts the row positions.
     */
    public void setSearchHeadIsShow(boolean show) {
        if (show) {
            listView.removeHeaderView(listView.searchHeaderView);
            listView.addHeaderView(listView.searchHeaderView);
        } else {
            listView.removeHeaderView(listView.searchHeaderView);
        }
    }

    public void setSearchHint(int hint) {
        listView.setSearchHint(hint);
    }

	/**
	 * Jumps directly. The position counts header rows as well.
	 */
	public void setSelection(int position) {
        listView.setSelection(position);
    }

    /**
     * Applies to the inner list, which is the part that scrolls. The refresh layout's own flag is
     * not changed.
     */
    @Override
	public void setVerticalScrollBarEnabled(boolean enabled) {
        listView.setVerticalScrollBarEnabled(enabled);
    }

    /**
     * onRefresh follows a pull gesture and onLoadMore follows the footer becoming visible when
     * scrolling stops. Each must be answered with onRefreshAndLoadComplete.
     */
    public interface RefreshAndLoadListener {
        void onLoadMore();

        void onRefresh();
    }

    public interface SearchViewClickListener {
        void onClick(View v);
    }

    public interface SortViewClickListener {
        void onClick(View v);
    }

    /**
     * One method for each list scroll state: touch drag, fling and idle.
     */
    public interface ScrollStateListener {
        public void Scrolling();

        public void fling();

        public void stopScroll();
    }


    /**
     * Receives the raw group position after all groups have been collapsed.
     */
    public interface GroupItemClickListener {
        void onItemClick( int groupPosition);
    }
}
