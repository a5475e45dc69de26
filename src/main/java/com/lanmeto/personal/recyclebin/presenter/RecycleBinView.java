/*
 * Callbacks RecycleBinPresenter drives. showList replaces the list and appendList extends it,
 * while showAllDeleted and showDeleteFinished end batches. showAttribute receives -2 as savetime
 * when there is no parent folder, and showError is declared nullable.
 */
package com.lanmeto.personal.recyclebin.presenter;

import android.support.annotation.Nullable;

import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.personal.recyclebin.bean.RecycleDoc;

import java.util.ArrayList;

public interface RecycleBinView {

    void setProgressVisible(boolean isVisible);

    void showList(ArrayList<RecycleDoc> recycleDocArrayList);

    void showAllDeleted();

    void showError(@Nullable ApiException apiException);

    void showAttribute(RecycleDoc recycleDoc, long l, long savetime);

    void removeItem(RecycleDoc recycleDoc);

    void appendList(ArrayList<RecycleDoc> recycleDocArrayList);

    void showDeleteFinished();
}
