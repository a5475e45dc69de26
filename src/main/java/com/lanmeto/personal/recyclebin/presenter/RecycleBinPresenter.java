/*
 * Drives the recycle-bin list screen by loading the root list and pages of a folder, and by
 * running batch delete, restore and size totalling. A batch works through the caller's list one
 * head item at a time: it removes that item and recurses from the request callback. The list
 * therefore empties as the batch advances and is cleared on a fatal error. totalSize,
 * restoreStrategy and pendingFolder are shared across these recursive steps, so only one batch of
 * each kind should run at a time. Outcomes reach RecycleBinView.
 */
package com.lanmeto.personal.recyclebin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.global.interf.EmptyCallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.personal.R;
import com.lanmeto.personal.recyclebin.RecycleBinHttpManager;
import com.lanmeto.personal.recyclebin.bean.RecycleDoc;
import com.lanmeto.personal.recyclebin.dialog.RestoreConflictPopup;

import java.util.ArrayList;

public class RecycleBinPresenter {
    private Context context;
    private RestoreConflictPopup conflictPopup;
    private RecycleBinView view;
    private RecycleBinHttpManager repository;
    /**
     * Running sum across calculateTotalSize recursion. It is reset to 0 after the result is
     * reported or when the calculation ends early.
     */
    private long totalSize = 0;
    /**
     * Strategy applied to the items that follow the current one. 1 is the value for which a name
     * clash opens the conflict dialog, and every end of a restore batch sets it back to 1.
     */
    private int restoreStrategy = 1;
    /**
     * The item a restore request was last sent for. restoreDocs compares its size with the next
     * item's size to detect a switch from folders to files.
     */
    private RecycleDoc pendingFolder;

    public RecycleBinPresenter(Context context, RecycleBinView mView) {
        this.context = context;
        this.view = mView;
        conflictPopup = new RestoreConflictPopup(context);
        repository = new RecycleBinHttpManager(context, RecycleBinPresenter.class.getName());
    }

    public void loadRecycleBin() {
        repository.getRecycleRootList(new ConvertCallBack<ArrayList<RecycleDoc>>() {

            @Override
            public void onSuccess(@NonNull ArrayList<RecycleDoc> data) {
                view.showList(data);
            }

            @Override
            public void onError(@NonNull ApiException apiException) {
                view.showError(apiException);
            }
        });
    }

    public void loadDocs(String docid,String docName,String docLevel,String authorizedby,int page,int pageSize) {
        repository.getSubRecycleDocList(docid,docName,docLevel,authorizedby,page,pageSize, new ConvertCallBack<ArrayList<RecycleDoc>>() {

            @Override
            public void onSuccess(@NonNull ArrayList<RecycleDoc> data) {
                // Pages after the first are appended; page 0 replaces the list.
                if(page > 0){
                    view.appendList(data);
                }else {
                    view.showList(data);
                }
            }

            @Override
            public void onError(@NonNull ApiException apiException) {
                view.showError(apiException);
            }
        });
    }

    /**
     * 彻底删除资源
     *
     * @param datas     选中的资源集合
     * @param deleteAll true:清空回收站
     */
    public void deleteDocs(final ArrayList<RecycleDoc> datas, final boolean deleteAll) {
        // Null or empty input reports completion at once. A missing object is toasted and skipped.
        // Any other error clears datas, which ends the batch with showError and no completion
        // call. Deleted items are not removed from the view one by one; the view is told only at
        // the end.
        if (!CommonUtils.isNullOrEmpty(datas)) {
            final RecycleDoc recycleDoc = datas.get(0);
            repository.deleteRecycleDoc(recycleDoc, new EmptyCallBack() {

                @Override
                public void onSuccess() {
                    datas.remove(recycleDoc);
                    deleteDocs(datas, deleteAll);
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
                        datas.remove(recycleDoc);
                        deleteDocs(datas, deleteAll);
                    } else {
                        datas.clear();
                        view.showError(apiException);
                    }
                }
            });
        } else {
            if (deleteAll) {
                view.showAllDeleted();
            } else {
                view.showDeleteFinished();
            }
        }
    }

    /**
     * 多个资源重命名或覆盖或仅还原
     */
    public void restoreDocs(final ArrayList<RecycleDoc> datas, final int strategy) {
        if (!CommonUtils.isNullOrEmpty(datas)) {
            final RecycleDoc recycleDoc = datas.get(0);
            // RecycleDoc size为-1表示文件夹
            if (pendingFolder != null && pendingFolder.size == -1 && recycleDoc.size > -1) {
                conflictPopup.reset();
                restoreStrategy = 1;
                pendingFolder = recycleDoc;
                restoreDocs(datas, restoreStrategy);
                return;
            }
            // Recorded before the request, so the check above always sees the item most recently
            // attempted.
            pendingFolder = recycleDoc;
            repository.restoreRecycleDoc(recycleDoc, strategy, new EmptyCallBack() {

                @Override
                public void onSuccess() {
                    datas.remove(recycleDoc);
                    view.removeItem(recycleDoc);
                    // The next item uses restoreStrategy, not the strategy passed in. A dialog choice
                    // without the checkbox therefore applies only to the item it was made for.
                    restoreDocs(datas, restoreStrategy);
                }

                @Override
                public void onError(@NonNull ApiException apiException) {
                    // A missing object is toasted, dropped from datas and from the view, and the
                    // batch moves on. A clash under strategy 1 pauses the batch in resolveConflict
                    // until the user answers, with the item still at the head of datas.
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
                        datas.remove(recycleDoc);
                        view.removeItem(recycleDoc);
                        restoreDocs(datas, restoreStrategy);
                    } else if (erroCode == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE && strategy == 1) {
                        resolveConflict(recycleDoc, datas);
                    } else {
                        // Any other error, including a clash under a strategy other than 1, ends
                        // the batch by resetting the shared state and clearing datas.
                        restoreStrategy = 1;
                        conflictPopup.reset();
                        pendingFolder = null;
                        datas.clear();
                        view.showError(apiException);
                    }
                }
            });
        } else {
            // A finished restore batch reports showDeleteFinished, the same callback a delete
            // batch without deleteAll uses.
            restoreStrategy = 1;
            conflictPopup.reset();
            pendingFolder = null;
            view.showDeleteFinished();
        }
    }

    /**
     * 计算多个资源的大小
     *
     * @param datas  选中的资源集合
     * @param parent 父文件夹
     */
    public void calculateTotalSize(final ArrayList<RecycleDoc> datas, final RecycleDoc parent) {
        // A file adds its own size and recurses at once. An entry with size -1 or lower is a
        // folder, and its size comes from getDirSize. For example, [file 100, folder measured at
        // 250, file 50] ends in showAttribute(parent, 400, ...).
        if (!CommonUtils.isNullOrEmpty(datas)) {
            final RecycleDoc recycleDoc = datas.get(0);
            // size=-1 表示文件夹
            if (recycleDoc.size <= -1) {
                repository.getDirSize(recycleDoc, new ConvertCallBack<Long>() {

                    @Override
                    public void onSuccess(@NonNull Long data) {
                        totalSize += data;
                        datas.remove(recycleDoc);
                        calculateTotalSize(datas, parent);
                    }

                    @Override
                    public void onError(@NonNull ApiException apiException) {
                        int erroCode = apiException.errorCode;
                        // 文件不存在、材料不存在
                        if (erroCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS || erroCode == ErrorCodeConstants.INCORRECT_OBJECT_TYPE) {
                            // When there is a parent, a missing subfolder aborts the total.
                            // totalSize is reset, showDeleteFinished and then showError report a
                            // folder message, and the remaining entries stay in datas unprocessed.
                            // Without a parent, the entry is simply skipped.
                            if (parent != null) {
                                String format = String.format(ValuesUtil.getString(R.string.recyclebin_delete_folder_not_exist), recycleDoc.name);
                                apiException.errorMsg = format;
                                datas.remove(recycleDoc);
                                totalSize = 0;
                                view.showDeleteFinished();
                                view.showError(apiException);
                            } else {
                                datas.remove(recycleDoc);
                                calculateTotalSize(datas, parent);
                            }
                        } else {
                            datas.clear();
                            totalSize = 0;
                            view.showError(apiException);
                        }
                    }
                });
            } else {
                totalSize += recycleDoc.size;
                datas.remove(recycleDoc);
                calculateTotalSize(datas, parent);
            }
        } else {
            // The savetime argument is -2 when there is no parent folder.
            view.showAttribute(parent, totalSize, parent == null ? -2 : parent.savetime);
            totalSize = 0;
        }
    }

    private void resolveConflict(final RecycleDoc recycleDoc, final ArrayList<RecycleDoc> datas) {
        repository.getSuggestName(recycleDoc, new ConvertCallBack<String>() {

            @Override
            public void onSuccess(@NonNull String data) {
                conflictPopup.show(recycleDoc, data);
                view.setProgressVisible(false);
                conflictPopup.setListener((isChecked, strategy) -> {
                    // Strategy 1 in the dialog skips the item: it leaves datas but, unlike a
                    // restored item, stays in the view. If the checkbox is ticked, the chosen
                    // strategy is kept in restoreStrategy for later items. restoreDocs then
                    // retries the same item with the chosen strategy or, after a skip, starts the
                    // next item with 1.
                    if(strategy == 1){
                        datas.remove(recycleDoc);
                    }
                    if (isChecked) {
                        restoreStrategy = strategy;
                    }
                    // 弹框点击确认后，loading再次显示
                    view.setProgressVisible(true);
                    restoreDocs(datas, strategy);
                });
            }

            @Override
            public void onError(@NonNull ApiException apiException) {
                // If no suggested name can be fetched, the batch ends with the same reset as any
                // other fatal restore error.
                restoreStrategy = 1;
                conflictPopup.reset();
                pendingFolder = null;
                datas.clear();
                view.showError(apiException);
            }
        });
    }

    public void deleteAllDocs(String docid) {
        // Fetches the contents of docid with paging values 0 and -1. It then deletes them with
        // deleteAll set to true, so the view receives showAllDeleted at the end.
        repository.getSubRecycleDocList(docid,null,null,null,0,-1, new ConvertCallBack<ArrayList<RecycleDoc>>() {

            @Override
            public void onSuccess(@NonNull ArrayList<RecycleDoc> data) {
                deleteDocs(data,true);
            }

            @Override
            public void onError(@NonNull ApiException apiException) {
                view.showError(apiException);
            }
        });
    }

    public void cancelRequests(){
        repository.cancelHttpRequest();
    }

}
