/*
 * Copies the user's chosen documents into a target folder on the server, one item at a time, and
 * reports each outcome through toasts and tip dialogs. startCopy first checks create permission on
 * the target, then splits the selection into a folder queue and a file queue and passes both to
 * copyItemsToTarget. copyItemsToTarget drains the folder queue, then calls copyFiles, which drains
 * the file queue and ends in finishCopy. Each step makes one asynchronous copyFile call and
 * continues from its callback, so only one request is in flight at a time, and the queues, mode
 * fields and flags are state shared across those callbacks. Name conflicts and per-item errors
 * pause the chain on a dialog whose choice or dismissal resumes it, while fatal errors empty the
 * queues and finish early.
 */
package com.lanmeto.anyshare.zfive.file.logic;

import android.content.Context;
import android.text.TextUtils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.download.batch.DocListPresenter;
import com.lanmeto.anyshare.download.batch.TipDialogHelper;
import com.lanmeto.anyshare.common.ErrorHandler;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.global.AppConstants;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;

/**
 * One instance serves one view; startCopy resets the run flags, so an instance can be reused for
 * later copies. isCopying reports whether a run is still in progress.
 */
public class FileCopyLogic {

    Context context;
    private FileApiClient2 fileService;
    private FileView view;

    /**
     * Only read in copyFiles: when true, the file queue is emptied and the run goes straight to
     * finishCopy.
     */
    private boolean mergeEnabled;

    /**
     * Mode passed to copyFile for folders. startCopy and resetDialogs set it to 2 when overwrite
     * is on and 1 otherwise; a sticky choice in the same-name dialog can replace it for the rest
     * of the folder phase.
     */
    int copyMode = 1;
    /**
     * File-phase counterpart of copyMode. A sticky choice in the file same-name dialog overwrites
     * it, and resetDialogs restores the default when a phase or run ends.
     */
    int replaceMode = 1;
    /**
     * Set by each startCopy call. It picks the default modes in resetDialogs and marks hadFailure
     * after every successful copy.
     */
    boolean overwrite = false;

    /**
     * Set true when startCopy begins. It is cleared by finishCopy, by both startCopy error
     * callbacks, and by the early exit on the share_upload_is_show preference.
     */
    private boolean copying = false; // 正在复制

    /**
     * Despite the name, this is set after any successful copy while overwrite is on. finishCopy
     * then reloads the whole list instead of writing back the local item list.
     */
    boolean hadFailure = false;
    /**
     * Set only when a fallback copy error happens with no network. It makes finishCopy write back
     * the local item list even if hadFailure is set.
     */
    boolean stopOnError = false;

    /**
     * Each error kind has its own tip helper, so every one keeps its own dismiss listener and is
     * reset on its own in resetDialogs.
     */
    TipDialogHelper notExistDialog;
    TipDialogHelper noPermissionDialog;
    TipDialogHelper classifiedDialog;
    TipDialogHelper sameTypeDialog;
    TipDialogHelper differentTypeDialog;
    TipDialogHelper lockedDialog;
    TipDialogHelper quotaDialog;
    TipDialogHelper replaceQuotaDialog;

    /**
     * Popup for name conflicts. It reports the user's answer as (tag, state): state becomes the
     * next copy mode, with state 1 meaning skip the item, and tag makes the choice sticky for
     * later items.
     */
    FilePresenter sameNameDialog;

    /**
     * Builds every dialog helper on the same view, so all tips and popups show over the screen
     * that started the copy.
     */
    public FileCopyLogic(Context context, FileApiClient2 service, FileView view) {
        this.context = context;
        fileService = service;
        this.view = view;
        notExistDialog = new TipDialogHelper(context, view);
        noPermissionDialog = new TipDialogHelper(context, view);
        classifiedDialog = new TipDialogHelper(context, view);
        sameTypeDialog = new TipDialogHelper(context, view);
        differentTypeDialog = new TipDialogHelper(context, view);
        lockedDialog = new TipDialogHelper(context, view);
        quotaDialog = new TipDialogHelper(context, view);
        replaceQuotaDialog = new TipDialogHelper(context, view);
        sameNameDialog = new FilePresenter(context, view);
        // These repeat the field initialisers, so a new instance starts with non-overwrite modes
        // and no run in progress.
        copyMode = 1;
        replaceMode = 1;
        copying = false;
        stopOnError = false;
    }

    /**
     * Returns every dialog helper to its starting state and sets both modes back to the overwrite
     * default (2 if overwrite, else 1). It runs between the folder and file phases and in
     * finishCopy, so a sticky choice made for folders does not carry over to files or to the next
     * run.
     */
    private void resetDialogs() {
        notExistDialog.setShowEnabled(true);
        noPermissionDialog.setShowEnabled(true);
        classifiedDialog.setShowEnabled(true);
        sameTypeDialog.setShowEnabled(true);
        differentTypeDialog.setShowEnabled(true);
        lockedDialog.setShowEnabled(true);
        quotaDialog.setShowEnabled(true);
        replaceQuotaDialog.setShowEnabled(true);
        sameNameDialog.reset();
        copyMode = overwrite ? 2 : 1;
        replaceMode = overwrite ? 2 : 1;
    }

    /**
     * Entry point for a copy run. items is the list shown on screen and is later written back to
     * the view; selected, if not null, copies just that one item and ignores the selection in
     * items. The loading dialog stays up until finishCopy, onDenied or onError.
     */
    public void startCopy(DocListPresenter presenter,
                          final ArrayList<Five_ANObjectItem> items, final Five_ANObjectItem target,
                          boolean overwrite, final Five_ANObjectItem selected) {
        // Only copyMode is set here. replaceMode keeps its last value until resetDialogs runs
        // before the file phase.
        this.overwrite = overwrite;
        if (overwrite) {
            copyMode = 2;
        } else {
            copyMode = 1;
        }
        copying = true;
        // Clears the flags from any earlier run, so finishCopy decides only from this run's
        // results.
        hadFailure = false;
        stopOnError = false;
        view.setLoadingText(ResourceUtil.getString(R.string.coping, context));
        view.showLoadingDialog();
        // No copying starts until the server confirms the target allows creating new objects;
        // denial and errors end the run inside this callback.
        fileService.checkPermission(target.docid, AppConstants.CHECK_PERM_FOR_NEW_CREATE, new FileApiClient2.PermissionCallback() {
            @Override
            public void onSuccess() {
                final ArrayList<Five_ANObjectItem> tempItems = new ArrayList<>();
                final ArrayList<Five_ANObjectItem> folders = new ArrayList<>();
                final ArrayList<Five_ANObjectItem> files = new ArrayList<>();

                // With nothing preselected, the chosen items are taken from items. Once an item
                // whose parent path is "root" is found, the whole list is appended and the scan
                // stops; otherwise only items in the chosen state are taken.
                if (selected == null) {
                    for (Five_ANObjectItem eachItem : items) {
                        if ("root".equals(eachItem.mParentPath)) {
                            tempItems.addAll(items);
                            break;
                        }

                        if (eachItem.isChooseState) {
                            tempItems.add(eachItem);
                        }
                    }
                    // Folders are queued apart from files because copyItemsToTarget copies every
                    // folder before any file.
                    for (Five_ANObjectItem item : tempItems) {
                        if (item.mIsDirectory) {
                            folders.add(item);
                        } else {
                            files.add(item);
                        }
                    }
                } else {
                    if (selected.mIsDirectory) {
                        folders.add(selected);
                    } else {
                        files.add(selected);
                    }
                }
                // The list leaves multi-select mode before the copy starts.
                view.setMultiSelectMode(false);
                presenter.updateTitle();

                // The full items list goes along unchanged. Only the folder and file queues are
                // consumed; items is kept for the write-back in finishCopy.
                copyItemsToTarget(items, folders, files, copyMode, target);
            }

            @Override
            public void onDenied() {
                // The target name fills the format argument of the no-permission message. Unlike
                // the success path, no copy call is made, so copying is cleared here by hand.
                ToastUtils2.showFormattedToast(context, ResourceUtil.getString(R.string.copy_target_no_permission_do_operation, context), new Object[]{target.docname});
                view.setMultiSelectMode(false);
                view.dismissLoadingDialog();
                view.resetLoadingText();
                copying = false;
                presenter.updateTitle();
                view.finishLoading();
            }

            @Override
            public void onError(FileInfo error) {
                view.setMultiSelectMode(false);
                view.dismissLoadingDialog();
                copying = false;
                presenter.updateTitle();
                if (error != null) {
                    if(error.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS){
                        ToastUtils2.showToastSafely(context, R.string.copy_target_object_requested_not_exists);
                        // Looks for the target among the displayed items by docid. Both ids must
                        // be non-empty, so an item with an empty docid never matches.
                        for (Five_ANObjectItem item : items) {
                            if (!TextUtils.isEmpty(item.docid) && !TextUtils.isEmpty(target.docid) && item.docid.equals(target.docid)) {
                                // Returning right after remove means the for-each never goes on
                                // over the changed list, which would throw
                                // ConcurrentModificationException. If no item matches the target,
                                // the code falls through to finishLoading.
                                items.remove(item);
                                finishCopy(items);
                                return;
                            }
                        }
                    }else if (error.kind == ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH){
                        // Quota errors only show a toast and then fall through to finishLoading
                        // below.
                        ToastUtils2.showToastSafely(context, R.string.toast_copy_target_fail_quota_is_not_enough);
                    }else {
                        ErrorHandler.showError(error.kind);
                    }
                }
                // Reached for a null error, for any other error kind, and for a missing target
                // that is not in items.
                view.finishLoading();
            }
        });
    }

    /**
     * Folder phase. Each call copies the head of folders and continues from the callback, so the
     * chain ends when the queue is empty and control passes to copyFiles. mode applies to this
     * call only; the callbacks continue with copyMode, which keeps the default or a sticky choice.
     */
    public void copyItemsToTarget(final ArrayList<Five_ANObjectItem> items,
                                  final ArrayList<Five_ANObjectItem> folders, final ArrayList<Five_ANObjectItem> files,
                                  final int mode, final Five_ANObjectItem target) {
        // While this preference flag is set, the remaining work is dropped and the method returns
        // without calling finishCopy, so no list update happens from this path.
        if (SharedPreference.getBoolean("share_upload_is_show", false)) {
            ListUtils2.clear(folders);
            ListUtils2.clear(files);
            copying = false;
            return;
        }
        // The folder phase is finished. resetDialogs restores the default modes, then the file
        // phase starts with replaceMode.
        if (ListUtils2.isEmpty(folders)) {
            resetDialogs();
            copyFiles(items, files, replaceMode, target);
        } else {
            // Always the head of the queue. Every outcome either removes it, empties the queue or
            // stops the chain, except a non-skip choice in the same-name popup, which retries the
            // same folder with the new mode.
            final Five_ANObjectItem folder = folders.get(0);
            fileService.copyFile(folder.docid, target.docid, mode, new FileApiClient2.CopyCallback() {
                @Override
                public void onSuccess(String sourceId, String targetId) {
                    // The queue shrinks by one per success. Example: with two folders queued, two
                    // successes empty it and the third call enters the file phase.
                    folders.remove(folder);

                    if (overwrite) {
                        hadFailure = true;
                    }

                    // Continues with copyMode, not mode, so a one-off choice from the same-name
                    // popup applies only to the folder it was made for.
                    copyItemsToTarget(items, folders, files, copyMode, target);
                }

                @Override
                public void onFailure(FileInfo error) {
                    // Errors for the destination, watermarked libraries, frozen accounts or
                    // folders, and missing real-name checks end the whole run, because any later
                    // item would fail the same way. Per-item errors are handled further down.
                    if(error.kind==ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NOT_EXISTS){

                        ToastUtils2.showToastSafely(context, R.string.copy_target_object_requested_not_exists);
                        finishCopy(items);
                        return;
                    }else if(error.kind==ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NO_OPERATE_PRRISSION){
                        // 403056用户没有权限做此操作
                        ToastUtils2.showResourceToast(
                                context, R.string.copy_target_no_permission_do_operation, new Object[]{target.docname});
                        finishCopy(items);
                        return;
                    } else if (error.kind == ErrorCodeConstants.NOT_COPY_FILE_TO_WATERMARK_DOCUMENT_LIBRARY) {
                        ToastUtils2.showResourceToast(
                                context, R.string.watermark_folder_copy_fail, new Object[]{target.docname});
                        // Clearing both queues makes sure no later call can copy anything, even
                        // though finishCopy has already ended the run.
                        ListUtils2.clear(folders);
                        ListUtils2.clear(files);
                        finishCopy(items);
                        return;
                    } else if (error.kind == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) { // 403171用户被冻结，不能复制
                        String headText = ResourceUtil.getString(R.string.no_copy_operation, context);
                        String errorText = ResourceUtil.getString(R.string.the_user_has_been_frozen, context);
                        String msg = headText + errorText;
                        ToastUtils2.showToast(context, msg);
                        ListUtils2.clear(folders);
                        ListUtils2.clear(files);
                        finishCopy(items);
                        return;
                    } else if (error.kind == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) { // 403172文件夹已冻结，不能复制
                        String headText = ResourceUtil.getString(R.string.no_copy_operation, context);
                        String errorText = ResourceUtil.getString(R.string.the_folder_create_has_been_frozen, context);
                        String msg = headText + errorText;
                        ToastUtils2.showToast(context, msg);
                        ListUtils2.clear(folders);
                        ListUtils2.clear(files);
                        finishCopy(items);
                        return;
                    } else if (error.kind == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
                        String errorText = ResourceUtil.getString(R.string.asc_user_not_auth_copy, context);
                        ToastUtils2.showToast(context, errorText);
                        ListUtils2.clear(folders);
                        ListUtils2.clear(files);
                        finishCopy(items);
                        return;
                    } else if (error.kind == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
                        String errorText = ResourceUtil.getString(R.string.asc_doc_author_not_auth_copy, context);
                        ToastUtils2.showToast(context, errorText);
                        ListUtils2.clear(folders);
                        ListUtils2.clear(files);
                        finishCopy(items);
                        return;
                    }
                    // 同名冲突，询问用户如何处理
                    if (mode == 1
                            && (error.kind == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE || error.kind == ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE || error.kind == ErrorCodeConstants.EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION)) {
                        // A name conflict under mode 1, the non-overwrite default, asks the user.
                        // Under any other mode the same error kinds fall to the per-item tips
                        // below.
                        String nameMsg = String.format(ResourceUtil.getString(R.string.same_name_title_name, context), folder.docname);
                        // The popup holds the chain until the user answers; nothing else runs
                        // meanwhile.
                        sameNameDialog.showPopup(ResourceUtil.getString(R.string.same_name_title_folder, context), nameMsg);
                        // For folders the replace button is labelled as merge; copyFiles labels it
                        // as replace.
                        sameNameDialog.setReplaceText(ResourceUtil.getString(R.string.same_name_merge, context));
                        sameNameDialog.setListener(new FilePresenter.StateListener() {
                            @Override
                            public void onStateChanged(boolean tag, int state) {
                                // State 1 removes the folder, so the recursive call moves on. Any
                                // other state leaves it at the head and retries it with that state
                                // as mode.
                                if (state == 1) {
                                    folders.remove(folder);
                                }
                                // A sticky choice becomes copyMode and so applies to every later
                                // folder in this phase. Example: choosing state 2 with tag true
                                // retries this folder with mode 2, and each success after that
                                // continues with mode 2.
                                if (tag) {
                                    copyMode = state;
                                }
                                copyItemsToTarget(items, folders, files, state, target);
                            }
                        });
                    } else {
                        // The failed folder is removed before the tip is shown, so resuming on
                        // dismiss goes on with the next folder instead of retrying it.
                        folders.remove(folder);

                        String curTitle = ResourceUtil.getString(R.string.dialog_title_prompt, context);
                        switch (error.kind) {
                            case ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH:
                                // Mode 3 picks the merge-specific quota message; every other mode
                                // uses the plain copy quota message.
                                if (mode == 3) {
                                    String msg = String.format(ResourceUtil.getString(R.string.merge_folder_fail_quota_is_not_enough, context), folder.docname);
                                    replaceQuotaDialog.showTip(curTitle, msg);

                                    replaceQuotaDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // Continues the folder phase once the user closes the
                                            // tip, so each failed folder shows one dialog and the
                                            // chain waits for it.
                                            copyItemsToTarget(items, folders, files, copyMode, target);
                                        }
                                    });
                                } else {
                                    String msg = String.format(ResourceUtil.getString(R.string.dialog_copy_folder_fail_quota_is_not_enough, context), folder.docname);
                                    quotaDialog.showTip(curTitle, msg);

                                    quotaDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            copyItemsToTarget(items, folders, files, copyMode, target);
                                        }
                                    });
                                }
                                break;
                            case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                                String msg = String.format(ResourceUtil.getString(R.string.copy_src_folder_no_permission_do_operation, context), folder.docname);
                                noPermissionDialog.showTip(curTitle, msg);

                                noPermissionDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        copyItemsToTarget(items, folders, files, copyMode, target);
                                    }
                                });
                                break;
                            // Reached when mode is not 1, or the conflict prompt above would have
                            // handled this error.
                            case ErrorCodeConstants.EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION:
                                String msg3 = String.format(ResourceUtil.getString(R.string.move_src_file_exist_same_type_name_file_but_no_edit_permission_folder, context), folder.docname);
                                sameTypeDialog.showTip(curTitle, msg3);
                                sameTypeDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        copyItemsToTarget(items, folders, files, copyMode, target);
                                    }
                                });
                                break;
                            case ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE:
                                String msg2 = String.format(ResourceUtil.getString(R.string.move_src_file_exist_different_type_and_same_name_file_folder, context), folder.docname);
                                differentTypeDialog.showTip(curTitle, msg2);
                                differentTypeDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        copyItemsToTarget(items, folders, files, copyMode, target);
                                    }
                                });
                                break;
                            case ErrorCodeConstants.FILE_IS_LOCKED:
                                String fileName = "";
                                // The locked object's name is cut out of the server's error text.
                                // If it cannot be found, the dialog still shows with an empty
                                // name.
                                if (error.name != null && error.name.length() > 0) {
                                    // 从错误信息中截取 "locked" 之后、"错误提供者" 之前的内容
                                    int begin = error.name.indexOf("locked") + 10;
                                    int end = error.name.indexOf("错误提供者") - 1;
                                    // begin is 10 past the start of "locked", and end is one
                                    // before the second marker. If the marker is missing, end is
                                    // -2 and substring throws; the same happens when begin is past
                                    // end, and the catch leaves the name empty. Example: "locked"
                                    // at index 5 with the marker at index 40 gives the substring
                                    // from 15 to 39.
                                    try {
                                        fileName = error.name.substring(begin, end);
                                    } catch (Exception e) {
                                        fileName = "";
                                    }
                                }
                                String msg4 = String.format(ResourceUtil.getString(R.string.toast_file_locked, context), folder.docname, fileName);
                                // The prefix and the locked message are joined into one dialog
                                // body.
                                String sameNameTip4 = ResourceUtil.getString(R.string.no_merge_operation, context);
                                lockedDialog.showTip(curTitle, sameNameTip4 + msg4);
                                lockedDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        copyItemsToTarget(items, folders, files, copyMode, target);
                                    }
                                });
                                break;
                            case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL:
                                String msg5 = String.format(ResourceUtil.getString(R.string.copy_src_folder_user_classified_level_is_lower_than_doc_classified_evel, context), folder.docname);
                                classifiedDialog.showTip(curTitle, msg5);
                                classifiedDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        copyItemsToTarget(items, folders, files, copyMode, target);
                                    }
                                });
                                break;
                            case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                                // Also dropped from items, so a vanished source no longer appears
                                // when finishCopy writes back the list.
                                items.remove(folder);
                                String msg6 = String.format(ResourceUtil.getString(R.string.copy_src_folder_object_requested_not_exists, context), folder.docname);
                                notExistDialog.showTip(curTitle, msg6);
                                notExistDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        copyItemsToTarget(items, folders, files, copyMode, target);
                                    }
                                });
                                break;
                            default:
                                // Unknown error kinds end the run. With a network, the generic
                                // error handler shows the error and finishCopy picks the update
                                // from hadFailure.
                                if (NetworkUtils2.isNetworkAvailable(context)) {
                                    ErrorHandler.showError(error.kind);
                                    ListUtils2.clear(folders);
                                    ListUtils2.clear(files);
                                    finishCopy(items);
                                } else {
                                    // 网络不可用
                                    ListUtils2.clear(folders);
                                    ListUtils2.clear(files);
                                    // With no network, stopOnError makes finishCopy write back the
                                    // local items instead of reloading from the server.
                                    stopOnError = true;
                                    finishCopy(items);
                                    return;
                                }
                        }
                    }
                }
            });
        }
    }

    /**
     * File phase, working the same way as the folder phase: copy the head of files, continue from
     * the callback, and call finishCopy when the queue is empty. mode is the mode for this call;
     * the callbacks continue with replaceMode.
     */
    public void copyFiles(final ArrayList<Five_ANObjectItem> items, final ArrayList<Five_ANObjectItem> files, final int mode, final Five_ANObjectItem target) {
        if (SharedPreference.getBoolean("share_upload_is_show",false)){
            ListUtils2.clear(files);
            copying=false;
            return;
        }
        // When set, the file phase is skipped entirely and the run ends at finishCopy.
        if (mergeEnabled) {
            ListUtils2.clear(files);
        }

        // An empty file queue, including one emptied by an error branch in the folder phase, goes
        // straight to finishCopy.
        if (ListUtils2.isEmpty(files)) {
            finishCopy(items);
        } else {
            if (!ListUtils2.isEmpty(files)) {
                final Five_ANObjectItem file = files.get(0);
                fileService.copyFile(file.docid, target.docid, mode, new FileApiClient2.CopyCallback() {
                    @Override
                    public void onSuccess(String sourceId, String targetId) {
                        files.remove(file);

                        if (overwrite) {
                            hadFailure = true;
                        }

                        // Continues with replaceMode, so only a sticky choice from the same-name
                        // popup carries to later files.
                        copyFiles(items, files, replaceMode, target);
                    }

                    @Override
                    public void onFailure(FileInfo error) {
                        // Fatal errors end the run the same way as in the folder phase. The
                        // watermark case uses the file wording of the message.
                        if(error.kind==ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NOT_EXISTS){

                            ToastUtils2.showToastSafely(context, R.string.copy_target_object_requested_not_exists);
                            ListUtils2.clear(files);
                            finishCopy(items);
                            return;
                        }else if(error.kind==ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NO_OPERATE_PRRISSION){
                            // 403056用户没有权限做此操作
                            ToastUtils2.showResourceToast(
                                    context, R.string.copy_target_no_permission_do_operation, new Object[]{target.docname});
                            ListUtils2.clear(files);
                            finishCopy(items);
                            return;
                        } else if (error.kind == ErrorCodeConstants.NOT_COPY_FILE_TO_WATERMARK_DOCUMENT_LIBRARY) {
                            ToastUtils2.showResourceToast(
                                    context, R.string.watermark_file_copy_fail, new Object[]{target.docname});
                            ListUtils2.clear(files);
                            finishCopy(items);
                            return;
                        } else if (error.kind == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) { // 403171用户被冻结，不能复制
                            String headText = ResourceUtil.getString(R.string.no_copy_operation, context);
                            String errorText = ResourceUtil.getString(R.string.the_user_has_been_frozen, context);
                            String msg = headText + errorText;
                            ToastUtils2.showToast(context, msg);
                            ListUtils2.clear(files);
                            finishCopy(items);
                            return;
                        } else if (error.kind == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) { // 403172文件夹已冻结，不能复制
                            String headText = ResourceUtil.getString(R.string.no_copy_operation, context);
                            String errorText = ResourceUtil.getString(R.string.the_folder_create_has_been_frozen, context);
                            String msg = headText + errorText;
                            ToastUtils2.showToast(context, msg);
                            ListUtils2.clear(files);
                            finishCopy(items);
                            return;
                        } else if (error.kind == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
                            String errorText = ResourceUtil.getString(R.string.asc_user_not_auth_copy, context);
                            ToastUtils2.showToast(context, errorText);
                            ListUtils2.clear(files);
                            finishCopy(items);
                            return;
                        } else if (error.kind == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
                            String errorText = ResourceUtil.getString(R.string.asc_doc_author_not_auth_copy, context);
                            ToastUtils2.showToast(context, errorText);
                            ListUtils2.clear(files);
                            finishCopy(items);
                            return;
                        }
                        // 同名冲突，询问用户如何处理
                        if (mode == 1
                                && (error.kind == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE || error.kind == ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE || error.kind == ErrorCodeConstants.EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION)) {
                            // Same conflict prompt as for folders, but titled for a file and with
                            // a replace button instead of merge.
                            String nameMsg = String.format(ResourceUtil.getString(R.string.same_name_title_name, context), file.docname);
                            sameNameDialog.showPopup(ResourceUtil.getString(R.string.same_name_title_file, context), nameMsg);
                            sameNameDialog.setReplaceText(ResourceUtil.getString(R.string.same_name_replace, context));
                            sameNameDialog.setListener(new FilePresenter.StateListener() {
                                @Override
                                public void onStateChanged(boolean tag, int state) {
                                    // State 1 skips the file; any other state retries it with that
                                    // state as mode. A sticky answer is stored in replaceMode for
                                    // later files and lasts only until resetDialogs in finishCopy.
                                    if (state == 1) {
                                        files.remove(file);
                                    }
                                    if (tag) {
                                        replaceMode = state;
                                    }
                                    copyFiles(items, files, state, target);
                                }
                            });
                        } else {
                            // Removed before the tip so that dismissing it moves on to the next
                            // file.
                            files.remove(file);

                            String curTitle = ResourceUtil.getString(R.string.dialog_title_prompt, context);
                            switch (error.kind) {
                                case ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH:
                                    // Mode 3 picks the replace-specific quota message for files.
                                    if (mode == 3) {
                                        String msg = String.format(ResourceUtil.getString(R.string.replace_file_fail_quota_is_not_enough, context), file.docname);
                                        replaceQuotaDialog.showTip(curTitle, msg);

                                        replaceQuotaDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                copyFiles(items, files, replaceMode, target);
                                            }
                                        });
                                    } else {
                                        String msg = String.format(ResourceUtil.getString(R.string.dialog_copy_file_fail_quota_is_not_enough, context), file.docname);
                                        quotaDialog.showTip(curTitle, msg);

                                        quotaDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                copyFiles(items, files, replaceMode, target);
                                            }
                                        });
                                    }
                                    break;
                                case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                                    String msg = String.format(ResourceUtil.getString(R.string.copy_src_file_no_permission_do_operation, context), file.docname);
                                    noPermissionDialog.showTip(curTitle, msg);
                                    noPermissionDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            copyFiles(items, files, replaceMode, target);
                                        }
                                    });
                                    break;
                                case ErrorCodeConstants.EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION:
                                    String msg3 = String.format(ResourceUtil.getString(R.string.move_src_file_exist_same_type_name_file_but_no_edit_permission, context), file.docname);
                                    sameTypeDialog.showTip(curTitle, msg3);
                                    sameTypeDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            copyFiles(items, files, replaceMode, target);
                                        }
                                    });
                                    break;
                                case ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE:
                                    String msg2 = String.format(ResourceUtil.getString(R.string.move_src_file_exist_different_type_and_same_name_file, context), file.docname);
                                    differentTypeDialog.showTip(curTitle, msg2);
                                    differentTypeDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            copyFiles(items, files, replaceMode, target);
                                        }
                                    });
                                    break;
                                case ErrorCodeConstants.FILE_IS_LOCKED:
                                    String fileName = "";
                                    // Same extraction of the locked name as in the folder phase:
                                    // an exception from substring leaves the name empty.
                                    if (error.name != null && error.name.length() > 0) {
                                        // 从错误信息中截取 "locked" 之后、"错误提供者" 之前的内容
                                        int begin = error.name.indexOf("locked") + 10;
                                        int end = error.name.indexOf("错误提供者") - 1;
                                        try {
                                            fileName = error.name.substring(begin, end);
                                        } catch (Exception e) {
                                            fileName = "";
                                        }
                                    }
                                    String msg4 = String.format(ResourceUtil.getString(R.string.toast_same_name_file_locked, context), file.docname, fileName);
                                    // The replace prefix is used here where folders use the merge
                                    // prefix.
                                    String sameNameTip4 = ResourceUtil.getString(R.string.no_replace_operation, context);
                                    lockedDialog.showTip(curTitle, sameNameTip4 + msg4);
                                    lockedDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            copyFiles(items, files, replaceMode, target);
                                        }
                                    });
                                    break;
                                case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL:
                                    String msg5 = String.format(ResourceUtil.getString(R.string.copy_src_file_user_classified_level_is_lower_than_doc_classified_evel, context), file.docname);
                                    classifiedDialog.showTip(curTitle, msg5);
                                    classifiedDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            copyFiles(items, files, replaceMode, target);
                                        }
                                    });
                                    break;
                                case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                                    // Removing the missing file from items keeps it out of the
                                    // list that finishCopy writes back.
                                    items.remove(file);
                                    String msg6 = String.format(ResourceUtil.getString(R.string.copy_src_file_object_requested_not_exists, context), file.docname);
                                    notExistDialog.showTip(curTitle, msg6);
                                    notExistDialog.setListener(new TipDialogHelper.TipDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            copyFiles(items, files, replaceMode, target);
                                        }
                                    });
                                    break;
                                default:
                                    // With a network, the error is shown and the run ends. Without
                                    // one, stopOnError forces finishCopy to write back local items
                                    // rather than reload.
                                    if (NetworkUtils2.isNetworkAvailable(context)) {
                                        ErrorHandler.showError(error.kind);
                                        ListUtils2.clear(files);
                                        finishCopy(items);
                                    } else {
                                        // 网络不可用
                                        ListUtils2.clear(files);
                                        stopOnError = true;
                                        finishCopy(items);
                                        return;
                                    }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Single end point for a copy run. It restores dialogs and modes, closes the loading UI, then
     * either writes back the local item list or reloads from the server.
     */
    final void finishCopy(ArrayList<Five_ANObjectItem> items) {
        resetDialogs();
        view.dismissLoadingDialog();
        view.resetLoadingText();
        // With a null list it returns before hideLoadingPage and before copying is cleared.
        if (items == null) {
            return;
        }

        // The checks come in this order: stopOnError wins over hadFailure. Example: a successful
        // overwrite copy followed by an offline error still writes back items rather than
        // reloading.
        if (stopOnError) {
            view.replaceItems(items);
        } else {
            // hadFailure is only set after a successful copy with overwrite on, so such runs
            // reload the list from the server; other runs show items as edited locally.
            if (hadFailure) {
                view.reloadList();
            } else {
                view.replaceItems(items);
            }
        }

        // Only here does a finished run clear copying, after the list update.
        view.hideLoadingPage();
        copying = false;
    }

    /**
     * True from startCopy until the run ends through finishCopy, a startCopy error callback, or
     * the share_upload_is_show early exit.
     */
    public boolean isCopying() {
        return copying;
    }
}
