/*
 * Callbacks RecycleBinOperatePresenter uses to report progress, attributes, removals, search
 * results and errors. removeItem can receive null after a skipped conflict, and showError can
 * receive null after a failed search.
 */
package com.lanmeto.personal.recyclebin.presenter;

import android.support.annotation.Nullable;

import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.personal.recyclebin.bean.RecycleDoc;

import java.util.ArrayList;

public interface RecycleBinOperateView {

    void setProgressVisible(boolean isVisible);

    void showAttribute(RecycleDoc recycleDoc, long l, long savetime);

    void removeItem(RecycleDoc recycleDoc);

    void showSearchResult(ArrayList<RecycleDoc> recycleDocArrayList);

    void showError(@Nullable ApiException apiException);
}
