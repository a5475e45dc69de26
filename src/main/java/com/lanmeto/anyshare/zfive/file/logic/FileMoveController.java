/*
 * Runs a batch move of documents into a target folder as a chain of asynchronous server calls.
 * startMoveOperation checks create permission on the target, splits the chosen items into a folder
 * queue and a file queue, and passes them to startDirectoryMove. Each folder first goes through a
 * lock check in FolderLockCheckCallback, then validateDirectoryMove sends it and
 * FolderMoveCallback handles the answer. When the folder queue is empty, the state is reset and
 * moveFileItems sends the files one at a time to FileMoveCallback. The callbacks and their dialog
 * listeners call back into these methods, share the same lists and read or write the two policy
 * fields, and the chain ends in finishMove, which refreshes the view and clears the moving flag.
 */
package com.lanmeto.anyshare.zfive.file.logic;

import android.content.Context;
import android.text.TextUtils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.download.batch.DocListPresenter;
import com.lanmeto.anyshare.download.batch.TipDialogHelper;
import com.lanmeto.anyshare.zfive.customview.popup.RecordConfirmController;
import com.lanmeto.anyshare.common.ErrorHandler;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.global.AppConstants;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;

public class FileMoveController {
    Context context;
    private FileApiClient2 fileApi;
    FileView view;
    /**
     * Policy used for the next folder after a success or a dismissed tip; FolderMergeChoice
     * overwrites it when isTip is true, and resetMoveState puts it back to 1.
     */
    int folderConflictPolicy = 1;
    /**
     * Same role for files, written by FileReplaceChoice.
     */
    int fileConflictPolicy = 1;
    /**
     * One tip dialog per error kind, shared by the folder and file callbacks; resetMoveState
     * enables all of them again.
     */
    TipDialogHelper notExistsDialog;
    TipDialogHelper noPermissionDialog;
    TipDialogHelper typeConflictDialog;
    TipDialogHelper classifiedLevelDialog;
    TipDialogHelper noEditPermissionDialog;
    TipDialogHelper lockedDialog;
    TipDialogHelper quotaDialog;
    TipDialogHelper mergeQuotaDialog;
    TipDialogHelper networkExchangeDialog;
    FilePresenter sameNameDialog;
    RecordConfirmController lockConfirmDialog;
    /**
     * Set by startMoveOperation; when true, removeItem matches entries by docid and docname
     * instead of removing the object itself.
     */
    private boolean singleItemMode;
    private boolean cleanupSource;
    /**
     * True from startMoveOperation until the batch ends or is abandoned; read through
     * isMoveInProgress.
     */
    private boolean moving = false;
    /**
     * Set when exactly one folder is queued; FolderLockCheckCallback uses it to hide the record
     * option of the lock confirmation.
     */
    boolean singleFolderMoved = false;

    public FileMoveController(Context context, FileApiClient2 client, FileView view) {
        this.context = context;
        this.fileApi = client;
        this.view = view;
        this.notExistsDialog = new TipDialogHelper(this.context, view);
        this.noPermissionDialog = new TipDialogHelper(this.context, view);
        this.classifiedLevelDialog = new TipDialogHelper(this.context, view);
        this.noEditPermissionDialog = new TipDialogHelper(this.context, view);
        this.typeConflictDialog = new TipDialogHelper(this.context, view);
        this.lockedDialog = new TipDialogHelper(this.context, view);
        this.quotaDialog = new TipDialogHelper(this.context, view);
        this.mergeQuotaDialog = new TipDialogHelper(this.context, view);
        this.networkExchangeDialog = new TipDialogHelper(this.context, view);
        this.sameNameDialog = new FilePresenter(this.context, view);
        this.lockConfirmDialog = new RecordConfirmController(this.context, view);
        this.folderConflictPolicy = 1;
        this.fileConflictPolicy = 1;
        this.moving = false;
    }

    /**
     * Sends the head of dirs to the server with the given policy. It does no lock check, so it is
     * called once the check has passed or has been confirmed; an empty queue switches to the files
     * with the state reset and policy 1.
     */
    final void validateDirectoryMove(ArrayList<Five_ANObjectItem> allItems, ArrayList<Five_ANObjectItem> dirs, ArrayList<Five_ANObjectItem> fileList, int conflictPolicy, Five_ANObjectItem targetDir) {
        if (ListUtils2.isEmpty(dirs)) {
            this.resetMoveState();
            this.moveFileItems(allItems, fileList, 1, targetDir);
            return;
        }

        Five_ANObjectItem currentDir = dirs.get(0);
        this.fileApi.moveFile("dir", currentDir.docid, targetDir.docid, conflictPolicy, new FolderMoveCallback(this, allItems, currentDir, dirs, fileList, targetDir, conflictPolicy));
    }

    public void startMoveOperation(DocListPresenter presenter, ArrayList<Five_ANObjectItem> docs, Five_ANObjectItem targetParent, Five_ANObjectItem singleItem) {
        // The loading dialog and the moving flag are set before the asynchronous permission check,
        // so the UI shows progress while it runs.
        this.view.setLoadingText(ResourceUtil.getString(R.string.moving, this.context));
        this.view.showLoadingDialog();
        this.moving = true;
        // The target must allow creating new entries; only onSuccess starts the move chain.
        this.fileApi.checkPermission(targetParent.docid, AppConstants.CHECK_PERM_FOR_NEW_CREATE, new FileApiClient2.PermissionCallback() {
            @Override
            public void onSuccess() {
                // selectedItems collects the entries marked isChooseState and is used only in
                // multi-select mode.
                ArrayList<Five_ANObjectItem> selectedItems = new ArrayList<>();
                ArrayList<Five_ANObjectItem> dirs = new ArrayList<>();
                ArrayList<Five_ANObjectItem> files = new ArrayList<>();

                // A non-null singleItem moves just that item and ignores the selection flags in
                // docs.
                if (singleItem != null) {
                    singleItemMode = true;
                    if (singleItem.mIsDirectory) {
                        // Items whose parent already is the target are left out, so nothing is
                        // moved into the folder it is already in. For example, a file whose
                        // mParentPath equals targetParent.docid ends up in neither queue.
                        if (!singleItem.mParentPath.equals(targetParent.docid)) {
                            dirs.add(singleItem);
                        }
                    } else if (!singleItem.mParentPath.equals(targetParent.docid)) {
                        files.add(singleItem);
                    }
                } else {
                    singleItemMode = false;

                    for (Five_ANObjectItem item : docs) {
                        if (item.isChooseState) {
                            selectedItems.add(item);
                        }
                    }

                    for (Five_ANObjectItem item : selectedItems) {
                        if (item.mIsDirectory) {
                            if (!item.mParentPath.equals(targetParent.docid)) {
                                dirs.add(item);
                            }
                        } else {
                            if (!item.mParentPath.equals(targetParent.docid)) {
                                files.add(item);
                            }
                        }
                    }
                }

                // Multi-select is turned off and the title refreshed before the first move request
                // of the chain.
                view.setMultiSelectMode(false);
                presenter.updateTitle();

                if (dirs.size() == 1) {
                    singleFolderMoved = true;
                }

                // docs is passed as the display list, so moved items are later removed from it and
                // the rest is shown again by finishMove. Folders move first, starting with policy
                // 1.
                startDirectoryMove(docs, dirs, files, 1, targetParent);
            }

            @Override
            public void onDenied() {
                // A denied permission ends the attempt before any item is sent; the view is reset
                // and finishLoading is called without finishMove.
                ToastUtils2.showFormattedToast(context,
                        ResourceUtil.getString(R.string.move_target_no_permission_do_operation, context),
                        new Object[]{targetParent.docname});
                view.setMultiSelectMode(false);
                view.dismissLoadingDialog();
                view.resetLoadingText();
                moving = false;
                presenter.updateTitle();
                view.finishLoading();
            }

            @Override
            public void onError(FileInfo errorInfo) {
                view.setMultiSelectMode(false);
                view.dismissLoadingDialog();
                view.resetLoadingText();
                moving = false;
                presenter.updateTitle();

                if (errorInfo != null) {
                    int errorCode = errorInfo.kind;
                    // If the target is one of the listed items it is removed and the batch ends
                    // here, before finishLoading. Otherwise the code falls through to
                    // finishLoading.
                    if (errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        ToastUtils2.showToastSafely(context, R.string.move_target_object_requested_not_exists);
                        for (Five_ANObjectItem item : docs) {
                            if (TextUtils.isEmpty(item.docid) || TextUtils.isEmpty(targetParent.docid)) {
                                continue;
                            }
                            if (item.docid.equals(targetParent.docid)) {
                                removeItem(docs, item);
                                finishMove(docs);
                                return;
                            }
                        }
                    } else if (errorCode == ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH) {
                        ToastUtils2.showToastSafely(context, R.string.toast_move_target_fail_quota_is_not_enough);
                    } else {
                        ErrorHandler.showError(errorInfo.kind);
                    }
                }
                view.finishLoading();
            }
        });
    }

    /**
     * Returns every tip dialog and both popup controllers to their start state and both policies
     * to 1. It runs between the folder phase and the file phase and again in finishMove, so each
     * phase starts with policy 1 and all tip dialogs enabled.
     */
    private void resetMoveState() {
        this.notExistsDialog.setShowEnabled(true);
        this.noPermissionDialog.setShowEnabled(true);
        this.classifiedLevelDialog.setShowEnabled(true);
        this.noEditPermissionDialog.setShowEnabled(true);
        this.typeConflictDialog.setShowEnabled(true);
        this.lockedDialog.setShowEnabled(true);
        this.quotaDialog.setShowEnabled(true);
        this.mergeQuotaDialog.setShowEnabled(true);
        this.networkExchangeDialog.setShowEnabled(true);
        this.sameNameDialog.reset();
        this.lockConfirmDialog.reset();
        this.folderConflictPolicy = 1;
        this.fileConflictPolicy = 1;
    }

    public void startDirectoryMove(ArrayList<Five_ANObjectItem> allItems, ArrayList<Five_ANObjectItem> dirs, ArrayList<Five_ANObjectItem> fileList, int conflictPolicy, Five_ANObjectItem targetDir) {
        // While the share_upload_is_show preference is true the batch is abandoned: both queues
        // are cleared and moving is reset, without finishMove touching the view.
        if (SharedPreference.getBoolean("share_upload_is_show", false)) {
            ListUtils2.clear(dirs);
            ListUtils2.clear(fileList);
            this.moving = false;
            return;
        }

        // All folders are done or skipped, so the file phase starts from a fresh state with policy
        // 1.
        if (ListUtils2.isEmpty(dirs)) {
            this.resetMoveState();
            this.moveFileItems(allItems, fileList, 1, targetDir);
            return;
        }

        Five_ANObjectItem currentDir = dirs.get(0);
        // Each folder is checked for a lock before validateDirectoryMove sends it; the folder
        // stays at the head of dirs until a callback removes it.
        this.fileApi.isDirLocked(currentDir.docid, new FolderLockCheckCallback(this, currentDir, allItems, dirs, fileList, conflictPolicy, targetDir));
    }

    public void moveFileItems(ArrayList<Five_ANObjectItem> allItems, ArrayList<Five_ANObjectItem> fileList, int conflictPolicy, Five_ANObjectItem targetDir) {
        if (SharedPreference.getBoolean("share_upload_is_show", false)) {
            ListUtils2.clear(fileList);
            this.moving = false;
            return;
        }

        // When cleanupSource is set, the remaining files are dropped and the batch ends at the
        // empty check below.
        if (this.cleanupSource) {
            ListUtils2.clear(fileList);
        }

        // An empty queue is the normal end of the chain: every file has been moved, skipped or
        // dropped.
        if (ListUtils2.isEmpty(fileList)) {
            this.finishMove(allItems);
            return;
        }

        if (!ListUtils2.isEmpty(fileList)) {
            Five_ANObjectItem currentFile = fileList.get(0);
            // Only the head is sent; FileMoveCallback removes it and calls this method again for
            // the next one, so files move strictly one at a time.
            this.fileApi.moveFile("file", currentFile.docid, targetDir.docid, conflictPolicy, new FileMoveCallback(this, allItems, currentFile, fileList, targetDir, conflictPolicy));
        }
    }

    /**
     * Ends the batch: resets the dialogs and policies, closes the loading dialog and the loading
     * page, and gives the view the items that remain in the display list.
     */
    final void finishMove(ArrayList<Five_ANObjectItem> allItems) {
        this.resetMoveState();
        this.view.dismissLoadingDialog();
        this.view.resetLoadingText();
        this.view.replaceItems(allItems);
        this.view.hideLoadingPage();
        this.moving = false;
    }

    public boolean isMoveInProgress() {
        return this.moving;
    }

    /**
     * In multi-select mode the item is removed with List.remove. In single-item mode, the first
     * entry with equal docid and docname is removed instead, so each scanned entry needs a
     * non-null docid and docname; nothing happens if no entry matches.
     */
    final void removeItem(ArrayList<Five_ANObjectItem> items, Five_ANObjectItem target) {
        if (!this.singleItemMode) {
            items.remove(target);
            return;
        }

        for (int i = 0; i < items.size(); ++i) {
            Five_ANObjectItem item = items.get(i);
            if (item.docid.equals(target.docid) && item.docname.equals(target.docname)) {
                items.remove(item);
                return;
            }
        }
    }
}
