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
    void showSearchResults(List<SearchResult.SearchDocInfo> results, boolean hasMore);

    /**
     * 显示加载对话框
     */
    void openLoadingDialog();

    /**
     * Shows the no-data layout in place of the result list, or the list in its place.
     */
    void showNoData(boolean show);

    /**
     * Puts the default text back into the loading dialog.
     */
    void resetLoadingText();

    void showSuggestions(ArrayList<String> suggestions);

    /**
     * Ends a load-more round; false shows the no-more-content footer.
     */
    void onLoadMoreComplete(boolean hasMore);

    /**
     * 隐藏加载对话框
     */
    void cancelLoadingDialog();

    /**
     * Shows or hides the list footer.
     */
    void showFooter(boolean show);
}
