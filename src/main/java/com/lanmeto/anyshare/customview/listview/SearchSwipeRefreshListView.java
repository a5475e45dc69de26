/*
 * Wraps an expandable list in a pull-to-refresh layout, putting a search bar above the rows and a
 * load-more footer below them. A pull gesture calls the listener's refresh callback. Scrolling to
 * the bottom and stopping calls its load-more callback. The owner must call
 * onRefreshAndLoadComplete when data arrives, which clears the busy flags and updates the footer.
 * Two flags, isOnRefreshing and isOnLoadingMore, keep a refresh and a load-more from starting
 * while the other is running. noMoreData stops further load-more requests until the next refresh
 * clears it.
 */
package com.lanmeto.anyshare.customview.listview;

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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.file.ui.TaggedExpandableAdapter;
import com.lanmeto.libcommon.widget.ASTextView;

public class SearchSwipeRefreshListView extends SwipeRefreshLayout {
    /**
     * Mirrors the footer-enable state pushed into the inner list; the idle-scroll check reads this
     * copy to decide whether load-more may start.
     */
    private boolean isFooterViewEnable;
    /**
     * Set when a load-more request goes out; while true, a pull-to-refresh is cancelled at once
     * and no second load-more starts.
     */
    private boolean isOnLoadingMore;
    private boolean isOnRefreshing;
    private AdapterView.OnItemClickListener mItemListener;
    private AdapterView.OnItemLongClickListener mItemLongClickListener;
    private OnRefreshAndLoadmoreListener mListener;
    private LoadmoreListView mListView;
    /**
     * True once the current gesture is judged horizontal; it stays set until the finger lifts or
     * the gesture is cancelled.
     */
    private boolean mIsVpDragger;
    private float startX;
    private float startY;
    private int touchSlop;
    /**
     * Read by the inner list when a load completes, to choose between the end-of-data footer text
     * and hiding the footer.
     */
    private boolean noMoreData;
    private OnScrollStateChanged onScrollStateChanged;
    private OnSearchViewClickListener onSearchViewClickListener;

    public SearchSwipeRefreshListView(Context context) {
        super(context);
        isOnRefreshing = false;
        isOnLoadingMore = false;
        isFooterViewEnable = true;
        noMoreData = false;
        initView(context);
    }

    public SearchSwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isOnRefreshing = false;
        isOnLoadingMore = false;
        isFooterViewEnable = true;
        noMoreData = false;
        initView(context);
    }

    private void initView(Context context) {
        // Minimum finger travel before a move counts as a drag; onInterceptTouchEvent compares
        // horizontal travel against it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.mListView = new LoadmoreListView(context);//创建一个ListView
        this.mListView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));//把布局参数设置给listview
        this.mListView.setDividerHeight(0);//设置分隔线
        this.mListView.setFadingEdgeLength(0);

        addView(mListView);//把listview添加到swiperefreshlayout里

        setColorSchemeResources(R.color.icon_color);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is refused while a load-more is pending; clearing the spinner right
                // away keeps the two requests from overlapping.
                if (!isOnLoadingMore) {
                    isOnRefreshing = true;
                    // A refresh reloads from the start, so the end-of-data mark is cleared and
                    // load-more can fire again afterwards.
                    setNoMoreData(false);
                    mListView.showFooterView(false);
                    if (mListener != null) {
                        mListener.onRefresh();//刷新回调
                    }
                } else {
                    setRefreshing(false);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // getCount includes the header and footer rows, so the last index is the
                        // footer row; load-more starts only once that row is on screen and the
                        // list has come to rest.
                        if (isFooterViewEnable && mListView.getLastVisiblePosition() == mListView.getCount() - 1
                                && !isOnRefreshing && !isOnLoadingMore && !noMoreData) {
                            mListView.showFooterView(true);
                            if (mListener != null) {
                                // The busy flag is set only when a listener exists; with no
                                // listener the footer is shown but no request is marked as
                                // pending.
                                isOnLoadingMore = true;
                                mListener.onLoadMore();
                            }
                        }
                            // Observers hear that scrolling stopped whether or not a load was
                            // started.
                            if (onScrollStateChanged != null) {
                                onScrollStateChanged.stopScroll();
                            }
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (onScrollStateChanged != null) {
                            onScrollStateChanged.Scrolling();
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        if (onScrollStateChanged != null) {
                            onScrollStateChanged.fling();
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        mListView.ll_searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if(onSearchViewClickListener!=null){
                     onSearchViewClickListener.onClick(v);
                 }
            }
        });
    }

    public void addHeaderView(View view) {
        this.mListView.addHeaderView(view);
    }

    /**
     * Collapses groups for every index up to the adapter's count, which is the list's flat row
     * count rather than its group count.
     */
    public void closeAllgroup() {

        for (int i = 0;i < mListView.getAdapter().getCount(); i++) {
            mListView.collapseGroup(i);
        }
    }

    public LoadmoreListView getListView() {
        return this.mListView;
    }

    public Parcelable getOnSaveInstanceState() {
        return this.mListView.onSaveInstanceState();
    }

    /**
     * Lets horizontal swipes pass through instead of being taken as a pull. With a touch slop of
     * 8, a move of 20 px across and 5 px down marks the gesture as horizontal and returns false.
     * Later moves in the same gesture return false without measuring again.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                startY = event.getY();
                startX = event.getX();
                mIsVpDragger = false;//是否拖动
                break;
            case MotionEvent.ACTION_MOVE:

                if (mIsVpDragger)
                    return false;
                float endY = event.getY();
                float distanceX = Math.abs(event.getX() - startX);
                float distanceY = Math.abs(endY - startY);//滑动的距离

                // Both tests must hold: the sideways travel must be past the slop and larger than
                // the vertical travel. Otherwise the event falls through to the refresh layout's
                // own logic.
                if (distanceX > touchSlop && distanceX > distanceY) {
                    mIsVpDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:

                mIsVpDragger = false;
                break;
        }

        return super.onInterceptTouchEvent(event);

    }

    /**
     * Must be called after either callback finishes, or both flags stay set and neither refresh
     * nor load-more can start again. Each pending flag is cleared on its own, so one call ends
     * whichever request was running.
     */
    public void onRefreshAndLoadComplete() {
        if (this.isOnRefreshing) {
            this.isOnRefreshing = false;
            setRefreshing(false);
            this.mListView.onRefreshAndLoadComplete();
        }
        if (this.isOnLoadingMore) {
            this.isOnLoadingMore = false;
            this.mListView.onRefreshAndLoadComplete();
        }
    }

    public void restoreInstanceState(Parcelable parcelable) {
        this.mListView.onRestoreInstanceState(parcelable);
    }

    public void setAdapter(TaggedExpandableAdapter adapter) {
        this.mListView.setAdapter(adapter);
    }

    public void setFooterBackGround(int color) {
        this.mListView.mFooterView.setBackgroundColor(color);
    }

    /**
     * Both copies of the setting change together: the outer flag gates the load trigger and the
     * inner call collapses or restores the footer row.
     */
    public void setFooterViewEnable(boolean isFooterViewEnable) {
        this.isFooterViewEnable = isFooterViewEnable;
        this.mListView.setFooterViewEnable(isFooterViewEnable);
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemListener) {
        this.mItemListener = itemListener;
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The headers and the last row, the footer, are never reported. Positions are
                // shifted by the header count: with only the search header, row 1 arrives as 0.
                if ((SearchSwipeRefreshListView.this.mItemListener != null)
                        && (position >= SearchSwipeRefreshListView.this.mListView.getHeaderViewsCount())
                        && (position != SearchSwipeRefreshListView.this.mListView.getCount() - 1))
                    SearchSwipeRefreshListView.this.mItemListener.onItemClick(parent, view, position - SearchSwipeRefreshListView.this.mListView.getHeaderViewsCount(), id);
            }
        });
        // The expandable list hands row taps to the group click listener, not to the one above,
        // so they are passed on from there with the group position.
        this.mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (SearchSwipeRefreshListView.this.mItemListener != null)
                    SearchSwipeRefreshListView.this.mItemListener.onItemClick(parent, v, groupPosition, id);
                // Returning false lets the list go on to expand or collapse the tapped group as
                // usual.
                return false;
            }
        });
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
        this.mItemLongClickListener = itemLongClickListener;
        this.mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                      @Override
                                                      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                                                          // Walks the groups up to the first expanded one. If
                                                          // the long-pressed position lies past that group's
                                                          // index plus 2, it is moved back by one. Only the
                                                          // first expanded group is looked at, because the
                                                          // loop breaks there.
                                                          for (int i = 0; i < mListView.getExpandableListAdapter().getGroupCount() - 1; i++) {
                                                              if (!mListView.isGroupExpanded(i)) {
                                                                  continue;
                                                              }
                                                              i += 2;
                                                              if (position > i)
                                                                  position--;
                                                              break;
                                                          }

                                                          // The footer row is skipped, and the reported
                                                          // position is shifted back by the header count, as
                                                          // for taps.
                                                          if ((SearchSwipeRefreshListView.this.mItemLongClickListener != null)
                                                                  && (position != SearchSwipeRefreshListView.this.mListView.getCount() - 1))
                                                              SearchSwipeRefreshListView.this.mItemLongClickListener.onItemLongClick(parent, view, position - SearchSwipeRefreshListView.this.mListView.getHeaderViewsCount(), id);
                                                          // Returning true marks every long press as consumed,
                                                          // even when no listener is set.
                                                          return true;
                                                      }
                                                  }
        );
    }

    public void setOnRefreshAndLoadListener(OnRefreshAndLoadmoreListener listener) {
        this.mListener = listener;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChanged onScrollStateChanged) {
        this.onScrollStateChanged = onScrollStateChanged;
    }

    public void setOnSearchViewClickListener(OnSearchViewClickListener onSearchViewClickListener) {
        this.onSearchViewClickListener = onSearchViewClickListener;
    }

    /**
     * Removing before adding keeps the search bar from being attached twice when show is true and
     * it is already present.
     */
    public void setSearchHeadIsShow(boolean show) {
        if (show) {
            this.mListView.removeHeaderView(this.mListView.ll_linearLayout);
            this.mListView.addHeaderView(this.mListView.ll_linearLayout);
        } else {
            this.mListView.removeHeaderView(this.mListView.ll_linearLayout);
        }
    }

    public void setSearchHint(int resId) {
        this.mListView.setSearchHint(resId);
    }

    public void setSelection(int position) {
        this.mListView.setSelection(position);
    }

    public void setVerticalScrollBarEnabled(boolean enabled) {
        this.mListView.setVerticalScrollBarEnabled(enabled);
    }


    /**
     * An expandable list that builds its own search-bar header and load-more footer, and allows
     * only one group open at a time.
     */
    @SuppressLint("ClickableViewAccessibility")
    public class LoadmoreListView extends ExpandableListView {
        private View ll_linearLayout;
        private LinearLayout ll_searchView;
        private View mFooterView;
        /**
         * Measured once at setup; setFooterViewEnable uses it as the negative bottom padding that
         * collapses the footer row.
         */
        private int mFooterViewHeight;
        private ProgressBar pb_footer_progressBar;
        private TextView tv_footer_title;
        private ASTextView tv_search_hint;


        public LoadmoreListView(Context context) {
            super(context);
            initViews(context);
        }

        public LoadmoreListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        public LoadmoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initViews(context);

        }

        private void initViews(Context context) {
            this.ll_linearLayout = View.inflate(context, R.layout.layout_searchview, null);//把搜索条转化为xml布局
            this.ll_searchView = ((LinearLayout) this.ll_linearLayout.findViewById(R.id.ll_searchView));
            this.tv_search_hint = ((ASTextView) this.ll_linearLayout.findViewById(R.id.tv_search_hint));
            this.ll_linearLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));//设置搜索条布局参数
            // Added in construction, so the search bar is header 0 and getHeaderViewsCount counts
            // it from the start.
            addHeaderView(ll_linearLayout);//把搜索条设置给listview的headerview
            this.mFooterView = View.inflate(context, R.layout.layout_xswiperefresh_footer, null);
            this.pb_footer_progressBar = ((ProgressBar) this.mFooterView.findViewById(R.id.pb_footer_progressBar));
            this.tv_footer_title = ((TextView) this.mFooterView.findViewById(R.id.tv_footer_title));
            // The footer is measured before it is attached so its height is known up front. The
            // footer then starts hidden but still takes its place as the list's last row.
            measureView(this.mFooterView);
            this.mFooterViewHeight = this.mFooterView.getMeasuredHeight();
            this.mFooterView.setVisibility(4);
            addFooterView(mFooterView);
            setGroupIndicator(null);
            setSelected(true);


            setOnGroupExpandListener(new OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    //将其他GroupView关闭
                    for (int i = 0; i < getAdapter().getCount(); i++) {
                        if (groupPosition != i) {
                            collapseGroup(i);
                        }
                    }
                }
            });
        }

        /**
         * Measures a detached view so its height can be read. A wrap-content or missing height
         * gets a spec with no size limit. A positive fixed height is measured at exactly that
         * size.
         */
        private void measureView(View view) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null)
                layoutParams = new ViewGroup.LayoutParams(-1, -2);
            int i = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
            int j = layoutParams.height;
            if (j > 0)
                j = MeasureSpec.makeMeasureSpec(j, 1073741824);
            else
                j = MeasureSpec.makeMeasureSpec(0, 0);
            view.measure(i, j);
        }

        /**
         * Reads the outer noMoreData flag. When it is set, the footer stays on screen with its
         * progress bar removed and the end-of-data text. Otherwise the loading text is restored
         * for the next load and the footer is hidden.
         */
        public void onRefreshAndLoadComplete() {
            if (SearchSwipeRefreshListView.this.noMoreData) {
                this.pb_footer_progressBar.setVisibility(8);
                this.tv_footer_title.setText("暂无更多内容");
                return;
            } else {
                this.pb_footer_progressBar.setVisibility(View.VISIBLE);
                this.tv_footer_title.setText("正在加载更多...");
                showFooterView(false);
            }
        }

        /**
         * Disabling both hides the footer and pulls its bottom padding up by its own height. With
         * a 60 px footer the padding becomes -60, so the row takes no room. Enabling only resets
         * the padding; showFooterView controls whether it can be seen.
         */
        public void setFooterViewEnable(boolean enable) {
            if (enable) {
                this.mFooterView.setPadding(0, 0, 0, 0);
                this.mFooterView.invalidate();
            } else {
                this.mFooterView.setVisibility(4);
                this.mFooterView.setPadding(0, 0, 0, -this.mFooterViewHeight);
                this.mFooterView.invalidate();
            }
        }

        public void setSearchHint(int resId) {
            this.tv_search_hint.setText(resId);
        }


        /**
         * Only visibility changes here, so the footer row keeps its space even while hidden.
         */
        public void showFooterView(boolean show) {
            if (show) {
                this.mFooterView.setVisibility(0);
                return;
            } else
                this.mFooterView.setVisibility(4);
        }
    }


    /**
     * Implemented by the screen that owns the data; each call must be followed by
     * onRefreshAndLoadComplete.
     */
    public interface OnRefreshAndLoadmoreListener {
        void onLoadMore();

        void onRefresh();
    }

    public interface OnScrollStateChanged {
        void Scrolling();

        void fling();

        void stopScroll();
    }

    public interface OnSearchViewClickListener {
        void onClick(View v);
    }

    public interface XItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Taps on groups are reported by group position, with all groups collapsed first. Returning
     * true consumes the tap, so the list does not expand the group.
     */
    public void setOnItemClickListener(final XItemClickListener listener) {

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                closeAllgroup();
                listener.onItemClick(groupPosition);
                return true;
            }
        });
    }
}
