package com.lanmeto.anyshare.search.ui;

import com.lanmeto.libcommon.bean.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls from search logic to the view that shows results, suggestions, loading, filter and
 * selection state.
 */
public interface SearchResultCallback {

    /**
     * 设置加载对话框的提示文字
     */
    void updateLoadingText(String text);

    /**
     * 展示搜索结果
     */
    void showSearchResults(List<SearchResult.SearchDocInfo> results, boolean refreshDataMode);

    /**
     * 显示加载对话框
     */
    void openLoadingDialog();

    /**
     * 设置加载更多状态
     */
    void setLoadingState(boolean isLoad);

    /**
     * 隐藏加载动画
     */
    void hideLoading();

    void showSuggestions(ArrayList<String> suggestions);

    /**
     * 设置筛选按钮可用状态
     */
    void setFilterEnabled(boolean enabled);

    /**
     * 隐藏加载对话框
     */
    void cancelLoadingDialog();

    /**
     * 设置选择模式
     */
    void setSelectionMode(boolean selectionMode);
}
