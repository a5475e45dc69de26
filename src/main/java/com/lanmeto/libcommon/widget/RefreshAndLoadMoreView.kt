/*
 * Wraps a SwipeRefreshLayout that holds a ListView and a header-and-footer GridView, only one of
 * them visible at a time, to give pull-to-refresh and load-more once the list comes to rest on its
 * last row. One scroll listener is shared by both lists. It enables the swipe gesture only when
 * the first child sits flush with the top. When scrolling stops at the end it sets isLoadingMore
 * and calls onLoadMore. The flags isLoadingMore, isNoMoreData, isShowFooterView and
 * isFooterViewEnable all write to the same two footer views, so whichever setter runs last decides
 * what the footer shows. Callers report finished work through onRefreshAndLoadComplete.
 */
package com.lanmeto.libcommon.widget

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import com.lanmeto.libcommon.R
import com.lanmeto.libcommon.utils.ValuesUtil

import `in`.srain.cube.views.GridViewWithHeaderAndFooter

/**
 * @description 下拉刷新，加载更多View
 *
 */
class RefreshAndLoadMoreView @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**加载更多、刷新*/
    private lateinit var loadMoreListView: ListView
    /**
     * Starts hidden (set in initView) and is shown through isShowListView.
     */
    private lateinit var loadMoreGridView: GridViewWithHeaderAndFooter

    /**
     * If this is null, reaching the end still shows the footer, but isLoadingMore stays false and
     * nothing is requested.
     */
    var onRefreshAndLoadMoreListener: OnRefreshAndLoadMoreListener? = null
    var onScrollStateChangedListener: OnScrollStateChangedListener? = null

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * swipe底部布局
     */
    private lateinit var listViewFooter: View
    /**
     * Each list gets its own inflated copy of the footer, since a view can be attached to only one
     * parent.
     */
    private lateinit var gridViewFooter: View
    /**
     * 获取是否正在加载
     */
    /**
     * 设置是否正在加载
     */
    var isLoadingMore: Boolean = false
        set(loadingMore) {
            // Updates both footers whichever list is visible; the lateinit footers must already
            // exist, which initView guarantees before any caller can reach this.
            field = loadingMore
            if (loadingMore) {
                listViewFooter.findViewById<ProgressBar>(R.id.pb_footer_progressBar).visibility = View.VISIBLE
                listViewFooter.findViewById<TextView>(R.id.tv_footer_title).text =
                ValuesUtil.getString(R.string.loading_more)
                listViewFooter?.visibility = View.VISIBLE

                gridViewFooter.findViewById<ProgressBar>(R.id.pb_footer_progressBar).visibility = View.VISIBLE
                gridViewFooter.findViewById<TextView>(R.id.tv_footer_title).text =
                ValuesUtil.getString(R.string.loading_more)
                gridViewFooter?.visibility = View.VISIBLE
            } else {
                // Hides the footer even if it is showing the no-more-data text.
                listViewFooter?.visibility = View.GONE
                gridViewFooter?.visibility = View.GONE
            }
        }
    /**
     * 设置是否没有数据
     */
    var isNoMoreData: Boolean = false
        set(noMoreData) {
            field = noMoreData
            // Setting false does not change visibility; the refresh paths pair it with
            // isShowFooterView = false to hide the footer.
            if (noMoreData) {
                listViewFooter?.visibility = View.VISIBLE
                listViewFooter.findViewById<ProgressBar>(R.id.pb_footer_progressBar).visibility = View.GONE
                listViewFooter.findViewById<TextView>(R.id.tv_footer_title).text = ValuesUtil.getString(R.string.no_more_context)

                gridViewFooter?.visibility = View.VISIBLE
                gridViewFooter.findViewById<ProgressBar>(R.id.pb_footer_progressBar).visibility = View.GONE
                gridViewFooter.findViewById<TextView>(R.id.tv_footer_title).text = ValuesUtil.getString(R.string.no_more_context)
            }
        }
    /**控制listViewFooter显示*/
    //提示正在加载、没有更多数据 或啥都没有，就隐藏
    var isShowFooterView: Boolean = false
        set(showFooterView) {
            field = showFooterView
            listViewFooter?.visibility = if (showFooterView) View.VISIBLE else View.GONE
            gridViewFooter?.visibility = if (showFooterView) View.VISIBLE else View.GONE
        }
    /**是否是listview显示*/
    var isShowListView: Boolean = true
        set(showListView) {
            field = showListView
            loadMoreListView?.visibility = if (showListView) View.VISIBLE else View.GONE
            loadMoreGridView?.visibility = if (showListView) View.GONE else View.VISIBLE
        }
    /**控制footerView是否可用*/
    var isFooterViewEnable: Boolean = true
        set(footerViewEnable) {
            // Re-enabling does not show the footer again; the scroll listener reads this flag to
            // block load-more.
            field = footerViewEnable
            if (!footerViewEnable) {
                listViewFooter?.visibility = View.GONE
                gridViewFooter?.visibility = View.GONE
            }
        }

    /**
     * Chooses which of the two lists setAdapter, the click setters and getHeaderViewCount act on.
     */
    enum class ShowStyle {
        LISTVIEW, GRIDVIEW
    }

    /**
     * Call this when a refresh or page load finishes. To end on "no more data", set isNoMoreData
     * after this call, because isLoadingMore = false hides the footer first.
     */
    fun onRefreshAndLoadComplete() {
        //刷新相关
        if(swipeRefreshLayout.isRefreshing)
        {
            swipeRefreshLayout.setRefreshing(false);
            // A finished refresh clears the end-of-data state, so paging can run again.
            isNoMoreData = false
            isShowFooterView = false
        }

        //加载相关
        if(isLoadingMore)
        {
            isLoadingMore = false
            // Keeps the footer alone when isNoMoreData is true, leaving that state to the caller.
            if(!isNoMoreData)
            {
                isShowFooterView = false
            }
        }

    }

    /**
     * Posting defers the selection until pending layout has run, for example right after an
     * adapter change; both lists are moved.
     */
    fun setSelection(position: Int) {
        loadMoreGridView.post(object : Runnable {
            override fun run() {
                loadMoreGridView.setSelection(position)
            }
        })
        loadMoreListView.post(object : Runnable {
            override fun run() {
                loadMoreListView.setSelection(position)
            }
        })
    }

    fun smoothScrollToPosition(position: Int) {
        loadMoreListView?.smoothScrollToPosition(position)
        loadMoreGridView?.smoothScrollToPosition(position)
    }

    /**
     * 下拉刷新监听
     */
    interface OnRefreshAndLoadMoreListener {
        fun onRefresh()

        fun onLoadMore()
    }

    /**
     * 滚动状态监听
     */
    interface OnScrollStateChangedListener {
        /**
         * 滚动
         */
        fun onTouchScroll()

        /**
         * 跳跃性滚动
         */
        fun fling()

        /**
         * 停止滚动
         */
        fun stopScroll()
    }


    /**
     * Runs in declaration order after the property initializers above. Those initializers write
     * the backing fields directly, so the setters never touch the lateinit views early.
     */
    init {
        initView(context)
    }

    /**
     * An adapter is set on only one list; the other list keeps its previous adapter.
     */
    fun setAdapter(adapter:BaseAdapter, showStyle: ShowStyle){
        if(showStyle == ShowStyle.LISTVIEW){
            loadMoreListView.setAdapter(adapter)
        }else if(showStyle == ShowStyle.GRIDVIEW){
            loadMoreGridView.setAdapter(adapter)
        }
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener, showStyle: ShowStyle){
        if(showStyle == ShowStyle.LISTVIEW){
            loadMoreListView?.setOnItemClickListener(listener)
        }else if(showStyle == ShowStyle.GRIDVIEW){
            loadMoreGridView?.setOnItemClickListener(listener)
        }
    }
    fun setListViewOnItemLongClickListener(listener: AdapterView.OnItemLongClickListener, showStyle: ShowStyle){
        if(showStyle == ShowStyle.LISTVIEW){
            loadMoreListView.setOnItemLongClickListener(listener)
        }else if(showStyle == ShowStyle.GRIDVIEW){
            loadMoreGridView.setOnItemLongClickListener(listener)
        }
    }

    fun getHeaderViewCount( showStyle: ShowStyle):Int{
        if(showStyle == ShowStyle.LISTVIEW){
            return loadMoreListView.headerViewsCount
        }else if(showStyle == ShowStyle.GRIDVIEW){
            return loadMoreGridView.headerViewCount
        }
        return 0
    }
    /**
     * Inflates with this as root and attaches the layout, so refreshContentView is this view
     * itself.
     */
    fun initView(context: Context) {
        val refreshContentView = View.inflate(context, R.layout.layout_refresh_and_loadmore_view, this)
        //下拉刷新
        swipeRefreshLayout = refreshContentView.findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh)

        // Inflated without a parent so addFooterView can attach it. Only the inner R.id.footer
        // child is hidden and shown, while the wrapper stays in the list.
        val listViewFooterParent = View.inflate(context, R.layout.layout_xswiperefresh_footer, null)
        val gridViewFooterParent = View.inflate(context, R.layout.layout_xswiperefresh_footer, null)

        listViewFooter = listViewFooterParent.findViewById(R.id.footer)
        gridViewFooter = gridViewFooterParent.findViewById(R.id.footer)
        loadMoreListView = refreshContentView.findViewById<ListView>(R.id.listview)
        loadMoreGridView = refreshContentView.findViewById<GridViewWithHeaderAndFooter>(R.id.gridview)

        val scrollListener = object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // Example: with row 0 showing, a child top of 8 minus a padding of 8 gives 0, so
                // the swipe is enabled. After a drag moves the child top to -20, the swipe is
                // disabled, so an upward scroll inside the list is not taken as a refresh.
                if (firstVisibleItem == 0 && view != null) {
                    val firstVisibleItemView = view.getChildAt(0)
                    swipeRefreshLayout.setEnabled(
                            firstVisibleItemView != null && firstVisibleItemView.getTop() - view.getPaddingTop() == 0)
                } else {
                    swipeRefreshLayout.setEnabled(false)
                }
            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                when (scrollState) {
                /*滚动停止*/
                    AbsListView.OnScrollListener.SCROLL_STATE_IDLE ->
                        if (view != null
                                && isFooterViewEnable
                                && view.getLastVisiblePosition() == view.getCount() - 1 && !swipeRefreshLayout.isRefreshing() && !isLoadingMore && !isNoMoreData) {

                            // The footer appears even without a listener, but the loading state is
                            // only entered when someone will answer onLoadMore.
                            isShowFooterView = true
                            if (onRefreshAndLoadMoreListener != null) {
                                isLoadingMore = true
                                onRefreshAndLoadMoreListener?.onLoadMore()
                            }
                        } else {
                            // stopScroll is reported only when this stop did not start a load.
                            onScrollStateChangedListener?.stopScroll()
                        }

                    AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ->
                        //正在滚动
                        onScrollStateChangedListener?.onTouchScroll()

                    AbsListView.OnScrollListener.SCROLL_STATE_FLING -> onScrollStateChangedListener?.fling()
                }

            }
        }


        // No divider, no fading edge and a transparent selector for the ListView.
        loadMoreListView.setDivider(null)
        loadMoreListView.setFadingEdgeLength(0)//去掉ListView的边框 滑动有痕迹
        loadMoreListView.setSelector(R.color.transparent)//点击的样式设置为透明
        loadMoreListView.addFooterView(listViewFooterParent)
        loadMoreListView.setOnScrollListener(scrollListener)

        // The GridView stays hidden until isShowListView is set false.
        loadMoreGridView.setVisibility(View.GONE)
        loadMoreGridView.addFooterView(gridViewFooterParent)
        loadMoreGridView.setOnScrollListener(scrollListener)
        //设置下拉刷新颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.main_red)
        //刷新事件回调
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh that starts during a load-more is cancelled at once by clearing the
                // spinner.
                if (!isLoadingMore) {
                    isShowFooterView = false
                    isNoMoreData = false
                    //重置没有更多数据
                    if (onRefreshAndLoadMoreListener != null) {
                        onRefreshAndLoadMoreListener?.onRefresh()
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false)
                }

            }
        })
    }

    /**
     * Created lazily by getCachedView and left uninitialized until the first lookup.
     */
    private lateinit var  viewCache:HashMap<Int, View?>

    /**
     * A lookup that finds nothing stores null, and the next call with that id searches again with
     * findViewById.
     */
    fun getCachedView(id: Int): View? {
        if (!::viewCache.isInitialized) {
            viewCache = HashMap()
        }

        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }

        return view
    }

    /**
     * 清缓存view
     */
    fun clearViewCache() {
        // Calling this before any lookup does nothing.
        if (::viewCache.isInitialized) viewCache.clear()
    }
}
