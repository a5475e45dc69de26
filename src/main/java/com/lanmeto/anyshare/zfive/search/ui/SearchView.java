package com.lanmeto.anyshare.zfive.search.ui;

import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.search.Five_SearchResult.SearchDocInfo;

import java.util.List;

/**
 * Callbacks the search screen implements to receive results, the empty state and loading state.
 */
public interface SearchView {
    /**
     * 展示搜索结果数据
     *
     * @param appendResults 结果集数据
     * @param requestMore  true 表示向列表 追加 数据，否则表示替换
     */
    void showResults(List<SearchDocInfo> appendResults, boolean requestMore);

    /**
     * 显示空态视图
     */
    void showEmpty();

    /**
     * 设置 下拉刷新 视图进度状态
     *
     * @param refreshing true 表示 正在下拉刷新，否则不在下拉刷新
     */
    void setRefreshing(boolean refreshing);

    /**
     * 更改关键字编辑框中的文本显示
     *
     * @param keyword 关键字
     */
    void setLoadingText(String keyword);

    /**
     * 显示加载动画
     *
     * @param loading true 表示加载中，显示动画，否则隐藏动画
     */
    void setLoading(boolean loading);

    /** 加载更多 */
    void showLoadingDialog();

    void onLoadFinished();

    void showDeleteDialog(Five_ANObjectItem fileInfoData, SearchDocInfo searchDocInfo);
}
