/*
 * Runs single-item recycle-bin requests (attributes, search, delete, restore) through
 * RecycleBinHttpManager and reports each outcome to a RecycleBinOperateView. A restore that fails
 * on a name clash under strategy 1 fetches a suggested name and opens RestoreConflictPopup. The
 * user's choice then either drops the item or retries restoreItem with the chosen strategy. Errors
 * meaning the object no longer exists become a localized not-exist message naming it, and the
 * entry is removed from the view.
 */
package com.lanmeto.personal.recyclebin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.global.interf.EmptyCallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.personal.R;
import com.lanmeto.personal.recyclebin.RecycleBinHttpManager;
import com.lanmeto.personal.recyclebin.bean.RecycleDoc;
import com.lanmeto.personal.recyclebin.dialog.RestoreConflictPopup;

import java.util.ArrayList;

public class RecycleBinOperatePresenter {
    private Context context;
    private RestoreConflictPopup conflictPopup;
    private RecycleBinOperateView view;
    private RecycleBinHttpManager repository;

    public RecycleBinOperatePresenter(Context context,RecycleBinOperateView view) {
        this.context = context;
        this.view = view;
        conflictPopup = new RestoreConflictPopup(context);
        repository = new RecycleBinHttpManager(context,RecycleBinOperatePresenter.class.getName());
    }

    /**
     * Reached only from restoreItem's name-clash branch. Progress is hidden while the dialog waits
     * for the user and shown again before a retry. The listener is replaced on every call, so only
     * the choice for this item is acted on.
     */
    private void resolveConflict(final RecycleDoc recycleDoc) {
        repository.getSuggestName(recycleDoc, new ConvertCallBack<String>() {

            @Override
            public void onSuccess(@NonNull String data) {
                conflictPopup.show(recycleDoc,data);
                view.setProgressVisible(false);
                conflictPopup.setListener((isChecked, strategy) -> {
                    // Strategy 1 ends the operation with no further request: removeItem receives
                    // null and the popup is reset. Any other strategy retries the restore. If that
                    // retry clashes again, restoreItem's strategy check sends it to the general
                    // error branch instead of reopening the dialog, so the loop ends.
                    if(strategy == 1){
                        view.removeItem(null);
                        conflictPopup.reset();
                    }else {
                        view.setProgressVisible(true);
                        restoreItem(recycleDoc,strategy);
                    }
                });
            }

            @Override
            public void onError(@NonNull ApiException apiException) {
                view.setProgressVisible(false);
                view.showError(apiException);
            }
        });
    }

    public void loadAttributes(final RecycleDoc recycleDoc) {
        repository.getDirSize(recycleDoc,new ConvertCallBack<Long>() {
            @Override
            public void onSuccess(@NonNull Long data) {
                view.showAttribute(recycleDoc,data,recycleDoc.savetime);
            }

            // On a not-exist error, the exception message is replaced with a folder or file
            // message, chosen by size == -1. The entry is removed, and showError still receives
            // the rewritten exception. Other errors reach showError unchanged.
            @Override
            public void onError(@NonNull ApiException apiException) {
                int erroCode = apiException.errorCode;
                // 文件不存在、材料不存在
                if (erroCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS || erroCode == ErrorCodeConstants.INCORRECT_OBJECT_TYPE) {
                    String message;
                    if (recycleDoc.size == -1){
                        message = String.format(ValuesUtil.getString(R.string.recyclebin_delete_folder_not_exist), recycleDoc.name);
                    }else {
                        message = String.format(ValuesUtil.getString(R.string.recyclebin_delete_file_not_exist), recycleDoc.name);
                    }
                    apiException.errorMsg = message;
                    view.removeItem(recycleDoc);
                }
                view.showError(apiException);
            }
        });
    }

    public void searchDocs(String docid, String docName, String docLevel, String authorizedby) {
        repository.getSubRecycleDocList(docid,docName,docLevel,authorizedby,0,-1,new ConvertCallBack<ArrayList<RecycleDoc>>() {

            @Override
            public void onSuccess(@NonNull ArrayList<RecycleDoc> data) {
                view.showSearchResult(data);
            }

            @Override
            public void onError(@NonNull ApiException apiException) {
                // The exception is dropped here, so the view receives null, which
                // RecycleBinOperateView declares nullable.
                view.showError(null);
            }
        });
    }

    public void deleteItem(final RecycleDoc recycleDoc) {
        repository.deleteRecycleDoc(recycleDoc, new EmptyCallBack() {

            @Override
            public void onSuccess() {
                view.removeItem(recycleDoc);
            }

            @Override
            public void onError(@NonNull ApiException apiException) {
                // A missing object is treated as removed: a toast names it and the entry leaves
                // the list without calling showError. Here files are entries with size above -1.
                int erroCode = apiException.errorCode;
                // 文件不存在、材料不存在
                if (erroCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS || erroCode == ErrorCodeConstants.INCORRECT_OBJECT_TYPE) {
                    String message;
                    if (recycleDoc.size > -1){
                        message = String.format(ValuesUtil.getString(R.string.recyclebin_delete_file_not_exist), recycleDoc.name);
                    }else {
                        message = String.format(ValuesUtil.getString(R.string.recyclebin_delete_folder_not_exist), recycleDoc.name);
                    }
                    ToastUtils.showMessage(message);
                    view.removeItem(recycleDoc);
                } else {
                    view.showError(apiException);
                }
            }
        });
    }

    /**
     * strategy goes to the repository as given. 1 is the only value for which a name clash opens
     * the conflict dialog. Every outcome resets the popup except the clash branch, which leaves it
     * for resolveConflict.
     */
    public void restoreItem(final RecycleDoc recycleDoc, final int strategy) {
        repository.restoreRecycleDoc(recycleDoc, strategy, new EmptyCallBack() {

            @Override
            public void onSuccess() {
                conflictPopup.reset();
                view.removeItem(recycleDoc);
            }

            @Override
            public void onError(@NonNull ApiException apiException) {
                int erroCode = apiException.errorCode;
                // 文件不存在、材料不存在
                if (erroCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS || erroCode == ErrorCodeConstants.INCORRECT_OBJECT_TYPE) {
                    String message;
                    if (recycleDoc.size == -1){
                        message = String.format(ValuesUtil.getString(R.string.recyclebin_delete_folder_not_exist), recycleDoc.name);
                    }else {
                        message = String.format(ValuesUtil.getString(R.string.recyclebin_delete_file_not_exist), recycleDoc.name);
                    }
                    ToastUtils.showMessage(message);
                    conflictPopup.reset();
                    view.removeItem(recycleDoc);
                } else if (erroCode == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE && strategy == 1) {
                    resolveConflict(recycleDoc);
                } else {
                    conflictPopup.reset();
                    view.showError(apiException);
                }
            }
        });
    }

}
