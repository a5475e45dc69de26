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
     * @param results 结果集数据
     * @param hasMoreData true 表示还有更多数据可加载
     */
    void showResults(List<SearchDocInfo> results, boolean hasMoreData);

    /**
     * 隐藏加载对话框
     */
    void cancelLoadingDialog();

    /**
     * 结束加载更多
     *
     * @param hasMoreData true 表示还有更多数据可加载
     */
    void onLoadMoreComplete(boolean hasMoreData);

    /**
     * 设置加载对话框的提示文字
     *
     * @param text 提示文字
     */
    void setLoadingText(String text);

    /**
     * 显示或隐藏无数据提示布局
     *
     * @param visible true 表示显示无数据提示，隐藏结果列表
     */
    void setNoDataVisible(boolean visible);

    /** 显示加载对话框 */
    void showLoadingDialog();

    void resetLoadingText();

    void showDeleteDialog(Five_ANObjectItem fileInfoData, SearchDocInfo searchDocInfo);
}
