/*
 * Drives the upload page of the transport screen: a photo-backup status card, a list of uploads in
 * progress, a list of finished uploads and an empty placeholder. EventBus task events are turned
 * into handler messages, where 9999 reloads both lists from UploadAPI and 9998 redraws the backup
 * card for one task. createView injects the views and registers for events, initData builds the
 * clients and adapters and loads data after a one-second delay, and onDestroy unregisters. The
 * edit-mode methods and persistTasks work on the items selected in the two adapters, with deletion
 * run on a background thread.
 */
package com.lanmeto.anyshare.transport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.appwidght.RoundProgressBar;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.NoDoubleClickListener;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.global.AppEvent;
import com.lanmeto.anyshare.imgbackup.logic.ImgBackupManager;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.CollectionUtils;
import com.lanmeto.anyshare.util.NetworkUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.util.DateUtils;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.AuthErrorInfo;
import com.example.asacpubliclibrary.client.DocumentClient;
import com.example.asacpubliclibrary.client.FolderClient;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 传输上传
 */
public class UploadFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Views bound by ViewUtils.inject in createView; they are null until then, so no method that
     * touches them may run before createView.
     */
    @ViewInject(R.id.ll_transport_backuping)
    private LinearLayout backupLayout;
    @ViewInject(R.id.tv_backup_title)
    private ASTextView backupTitle;
    @ViewInject(R.id.tv_backup_status)
    private TextView backupStatus;
    @ViewInject(R.id.tv_backup_progress)
    private TextView backupProgress;
    @ViewInject(R.id.rl_backup_progress)
    private RelativeLayout backupProgressLayout;
    @ViewInject(R.id.rp_backup_progress)
    private RoundProgressBar backupRoundProgress;
    @ViewInject(R.id.iv_backup_state)
    private ImageView backupStateIcon;//上传的图标

    @ViewInject(R.id.ll_transport_uploading)
    private LinearLayout uploadingLayout;//上传的布局
    @ViewInject(R.id.tv_uploading_num)
    private TextView uploadingNum;
    @ViewInject(R.id.tv_all_start_pause)
    private TextView allStartPause;
    @ViewInject(R.id.lv_transport_uploading)
    private ListView uploadingList;

    @ViewInject(R.id.ll_transport_uploaded)
    private LinearLayout uploadedLayout;//上传完成的布局
    @ViewInject(R.id.tv_uploaded_num)
    private TextView uploadedNum;
    @ViewInject(R.id.lv_transport_upload)
    private ListView uploadedList;

    @ViewInject(R.id.ll_upload_no_data)
    private LinearLayout uploadNoDataLayout;

    @ViewInject(R.id.ll_uploaded_no_data)
    private LinearLayout uploadedNoDataLayout;

    /**
     * Both adapters start empty in initData and are refilled by updateUploadingList and
     * updateUploadedList.
     */
    private UploadingAdapter uploadingAdapter;
    private UpLoadedAdapter uploadedAdapter;
    /**
     * Holds the last list read from UploadAPI; updateUploadedList checks it to decide whether the
     * empty placeholder may show.
     */
    private ArrayList<UploadTaskData> uploadingTasks = new ArrayList<>();
    private ArrayList<ANObjectItem> uploadedTasks = new ArrayList<>();

    /**
     * One shared UploadAPI instance supplies both lists and runs start, pause and delete.
     */
    private UploadAPI uploadApi = UploadAPI.getInstance();

    /**
     * Created in initData and used only by the backup card's click handler.
     */
    private FolderClient folderClient;
    private DocumentClient objectClient;
    private CustomDialog dialog;

    @Subscribe
    public void onEventMainThread(AppEvent.TaskEvent event) {
        switch (event.code) {
            // These codes only need the lists reloaded.
            case -2:
            case 1000:
            case 1007:
                handler.sendEmptyMessage(9999);
                break;
            case -1:
                handler.sendEmptyMessage(9999);
                break;
            // Shows one toast describing why the task failed, then still reloads the lists.
            case 1005:
                UploadTaskData uploadTaskFailed = event.task;
                if (uploadTaskFailed != null) {
                    // Local file problems are checked before the server error code; the exact
                    // message "illeaglFilename" picks the illegal-name text, and anything else is
                    // shown as a missing file.
                    if (uploadTaskFailed.exception instanceof FileNotFoundException || uploadTaskFailed.exception instanceof IllegalArgumentException) {

                        if ("illeaglFilename".equals(uploadTaskFailed.exception.getMessage())) {
                            ToastUtil.show(context, R.string.toast_upload_fail_file_filename_illeagal);
                        } else {
                            ToastUtil.show(context, R.string.toast_upload_fail_file_is_not_exist, uploadTaskFailed.getFileInfo().fileName);
                        }

                    } else {
                        switch (uploadTaskFailed.errorCode) {
                            case ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH://上传错误配额不足
                                ToastUtil.show(context, R.string.toast_upload_fail_quota_is_insufficient);
                                break;
                            case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION://上传错误，没有操作权限
                                ToastUtil.show(context, R.string.toast_upload_fail_no_permission_do_operation);
                                break;
                            case ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED://上传文件大于文件大小限制
                                // The template takes the file name and the task's size limit,
                                // formatted by SdcardFileUtil.formatFileSize.
                                String fileSizeLimit = String.format(ResourceUtil.getString(R.string.toast_upload_fail_filesize_beyond, context), uploadTaskFailed.getFileInfo().fileName, SdcardFileUtil.formatFileSize(uploadTaskFailed.sizeLimit));
                                ToastUtil.show(context, fileSizeLimit);
                                break;
                            case ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH:
                                ToastUtil.show(context, R.string.asc_doc_author_not_auth_upload);
                                break;
                            case ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH:
                                ToastUtil.show(context, R.string.asc_user_not_auth_upload);
                                break;
                            case ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN:
                                // Two resource strings are joined: the generic no-upload prefix
                                // followed by the frozen-folder reason.
                                String folderFrozen = ResourceUtil.getString(R.string.no_upload_operation, context) + ResourceUtil.getString(R.string.the_folder_create_has_been_frozen, context);
                                ToastUtil.show(context, folderFrozen);
                                break;
                            case ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN:
                                String createFrozen = ResourceUtil.getString(R.string.no_upload_operation, context) + ResourceUtil.getString(R.string.the_user_has_been_frozen, context);
                                ToastUtil.show(context, createFrozen);
                                break;
                            case ErrorCodeConstants.FILE_UPLOAD_TYPE_FORBIDDEN:
                                String filetypeForbiddenModify = String.format(
                                                                ResourceUtil.getString(R.string.toast_upload_fail_filetype_forbidden, context),
                                                                uploadTaskFailed.getFileInfo().fileName);
                                ToastUtil.show(context, filetypeForbiddenModify);
                                break;
                            case ErrorCodeConstants.CHECK_UPLOAD_FILE_SIZE_ERROR:
                                ToastUtil.show(context, R.string.toast_upload_fail_check_file_size_error, uploadTaskFailed.getFileInfo().fileName);
                                break;
                            case ErrorCodeConstants.FILE_IS_LOCKED://上传错误，文件被锁定，禁止上传
                                String filelocked = "";

                                // Takes text from 10 characters past the start of "locked" up to
                                // the character before "错误提供者". If "locked" is at index 20 and the
                                // marker at 60, substring(30, 59) is used. When either marker is
                                // missing the bounds go bad, substring throws, the catch swallows
                                // it, and filelocked stays "".
                                if (uploadTaskFailed.errorDetail != null && uploadTaskFailed.errorDetail.length() > 0) {
                                    try {
                                        int begin = uploadTaskFailed.errorDetail.indexOf("locked") + 10;
                                        int end = uploadTaskFailed.errorDetail.indexOf("错误提供者") - 1;
                                        filelocked = uploadTaskFailed.errorDetail.substring(begin, end);
                                    } catch (Exception e) {

                                    }

                                }

                                ToastUtil.show(context, R.string.toast_upload_fail_file_locked, uploadTaskFailed.getFileInfo().fileName, filelocked);
                                break;
                            case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS://上传错误，文件夹不存在
                                ToastUtil.show(context, R.string.toast_upload_fail_folder_is_not_exist);
                                break;
                            default:
                                // An empty server message falls back to the timeout text.
                                if (uploadTaskFailed.errorMessage.isEmpty()) {
                                    ToastUtil.show(context, R.string.login_config_server_timeout);
                                } else {
                                    ToastUtil.show(context, uploadTaskFailed.errorMessage);
                                }
                                break;
                        }

                    }
                } else {
                    // A failure event without a task still shows the timeout text.
                    ToastUtil.show(context, R.string.login_config_server_timeout);
                }
                handler.sendEmptyMessage(9999);
                break;
            // Moves the finished task from the uploading adapter into the uploaded adapter with
            // the returned item, then reloads both lists from UploadAPI.
            case 1004:
                UploadTaskData uploadSuccessTask = event.task;
                ANObjectItem uploadSuccessItem = event.item;
                //更新正在上传列表的结果，更新已上传列表
                uploadingAdapter.moveToUploaded(uploadSuccessTask, uploadedAdapter, uploadSuccessItem);
                handler.sendEmptyMessage(9999);
                break;
            case 1006:
                UploadTaskData renameSuccessTask = event.task;
                String newFileName = event.newName;
                if (renameSuccessTask != null && !TextUtils.isEmpty(newFileName)) {
                    // The old name is read before it is overwritten, so the toast shows both
                    // names; the task's file info then keeps the new name.
                    String oldFileName = renameSuccessTask.getFileInfo().fileName;
                    String successMessage = String.format(context.getString(R.string.toast_upload_modify_file_name), oldFileName, newFileName);
                    renameSuccessTask.getFileInfo().fileName = newFileName;
                    ToastUtil.show(context, successMessage);
                }
                handler.sendEmptyMessage(9999);
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(AppEvent.TaskStateEvent event) {
        // Only these codes redraw the backup card; the task travels to handler case 9998 in
        // msg.obj.
        switch (event.code) {
            case -2:
            case 2000:
            case 2004:
            case 2007:
                // Message.obtain reuses a pooled message instead of allocating one.
                Message msg = Message.obtain();
                msg.what = 9998;
                msg.obj = event.task;
                handler.sendMessage(msg);
                break;
        }
    }

    @Override
    protected View createView() {
        View view = View.inflate(activityContext, R.layout.fragment_clouddisk_upload, null);
        ViewUtils.inject(this, view);
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    protected void initData() {
        // Both clients use the same user id, token and server address from preferences, with
        // AppConfig defaults for the "eacp" and "efast" entries.
        objectClient = new DocumentClient(context
                , PrefsUtil.getUserId(context)
                , PrefsUtil.getTokenId(context)
                , PrefsUtil.getServerIp(context)
                , PrefsUtil.getString("eacp", AppConfig.DEFAULT_EACP, context)
                , PrefsUtil.getString("efast", AppConfig.DEFAULT_EFAST, context));
        folderClient = new FolderClient(context
                , PrefsUtil.getUserId(context)
                , PrefsUtil.getTokenId(context)
                , PrefsUtil.getServerIp(context)
                , PrefsUtil.getString("eacp", AppConfig.DEFAULT_EACP, context)
                , PrefsUtil.getString("efast", AppConfig.DEFAULT_EFAST, context));

        uploadingAdapter = new UploadingAdapter(context, new ArrayList<UploadTaskData>());
        uploadingList.setAdapter(uploadingAdapter);
        uploadedAdapter = new UpLoadedAdapter(context, new ArrayList<ANObjectItem>());
        uploadedList.setAdapter(uploadedAdapter);

        //展示相册备份正在上传的图片或视频
        (new Handler()).postDelayed(new Runnable() {
            // Runs one second after initData. If the backup queue is not empty, only its first
            // task is shown, and backup is restarted when it is switched on and preferences mark
            // it running for this user; both lists load either way.
            public void run() {
                ArrayList<UploadTaskData> tasks = ImgBackupManager.getInstance().getBackupTasks();
                if (tasks.size() > 0) {//展示第一条
                    UploadTaskData task = tasks.get(0);
                    if (task != null) {
                        if (ImgBackupManager.getInstance().isBackupOpen() && PrefsUtil.isBackupRunning(context, PrefsUtil.getUserId(context))) {
                            ImgBackupManager.getInstance().startBackup(true);
                        }
                        showBackupState(task);
                    }
                }
                updateUploadingList();
                updateUploadedList();
            }
        }, 1 * 1000);

        // NoDoubleClickListener gets 3 * 1000 = 3000. With a backup folder id set and a network
        // connection, the flow looks up the folder, then its doc type, then opens MainActivity on
        // it. An empty id shows the folder-missing toast; with no connection nothing is shown.
        backupLayout.setOnClickListener(new NoDoubleClickListener(3 * 1000) {
            @Override
            public void onNoDoubleClick(View v) {
                String folderIDStr = PrefsUtil.getBackupFolderId(context, PrefsUtil.getUserId(context));
                if (folderIDStr.length() > 0) {
                    if (NetworkUtils.isConnected(context)) {
                        // The host activity must be a BaseActivity or this cast throws.
                        final BaseActivity  activity = (BaseActivity) context;
                        activity.showLoadingDialog();
                        objectClient.getObjectInfo(folderIDStr, new DocumentClient.ObjectInfoCallback() {
                            @Override
                            public void onSuccess(final ANObjectItem item) {
                                folderClient.getDocType(item.docid, new FolderClient.DocTypeCallback() {
                                    @Override
                                    public void getSuccess(String doctype) {
                                        // Every callback closes the loading dialog first, so it
                                        // goes away on success and on failure, even when errorInfo
                                        // is null.
                                        activity.cancelLoadingDialog();
                                        item.doctype = doctype;
                                        PrefsUtil.setJumpFromBackup(context, true);
                                        Intent intent = new Intent(context, MainActivity.class);
                                        // MainActivity receives tag 1, a parentPath of the saved
                                        // username, "/" and the folder name (for example
                                        // "u1/Photos"), and the item itself under "anObjectItem".
                                        intent.putExtra("tag", 1);
                                        intent.putExtra("parentPath", PrefsUtil.getString("username", "", context)+"/"+item.docname);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("anObjectItem", item);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void getFailure(AuthErrorInfo errorInfo) {
                                        activity.cancelLoadingDialog();
                                        if (errorInfo != null) {
                                            switch (errorInfo.code) {
                                                // A missing folder gets its own message; other
                                                // errors show the server's text.
                                                case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                                                    ToastUtil.show(context, R.string.backup_img_folder_no_exit);
                                                    break;
                                                default:
                                                    ToastUtil.show(context, errorInfo.message);
                                                    break;
                                            }
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onFailure(AuthErrorInfo errorInfo) {
                                activity.cancelLoadingDialog();
                                if (errorInfo != null) {
                                    switch (errorInfo.code) {
                                        case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                                            ToastUtil.show(context, R.string.backup_img_folder_no_exit);
                                            break;
                                        default:
                                            ToastUtil.show(context, errorInfo.message);
                                            break;
                                    }
                                }
                            }
                        });
                    }
                } else {
                    ToastUtil.show(UploadFragment.this.context, R.string.backup_img_folder_no_exit);
                }


            }});
        allStartPause.setOnClickListener(this);
    }

    @Override
    protected void refreshData() {
        ArrayList<UploadTaskData> tasks = ImgBackupManager.getInstance().getBackupTasks();
        if (tasks.size() > 0) {
            showBackupState(tasks.get(0));
        } else {
            showBackupState((UploadTaskData) null);
        }
        updateUploadingList();
        updateUploadedList();
    }

    @Override
    public void onDestroy() {
        uploadingAdapter = null;
        uploadedAdapter = null;
        uploadingTasks = null;
        if (uploadedTasks != null) {
            uploadedTasks.clear();
            uploadedTasks = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * While backup is switched on the card is always shown and the empty placeholder hidden, even
     * with no other uploads. Otherwise the card is hidden and the uploading list is reloaded,
     * which also settles the placeholder.
     */
    private void showBackupState(UploadTaskData task) {
        //相册备份的布局，没有待上传和已经上传的时候也需要展示
        if (ImgBackupManager.getInstance().isBackupOpen()) {
            hideUploadEmpty();
            updateBackupView(task);
        } else {
            backupLayout.setVisibility(View.GONE);
            updateUploadingList();
        }

    }

    /**
     * The title counts all queued backup tasks, but progress comes from the task passed in. When
     * exactly one task is left, the current time is saved per user as the backup time, so the idle
     * view below shows when the queue last ran down to one task.
     */
    private void updateBackupView(UploadTaskData task) {
        backupLayout.setVisibility(View.VISIBLE);

        ArrayList<UploadTaskData> tasks = ImgBackupManager.getInstance().getBackupTasks();
        if (tasks.size() > 0 && task != null) {
            if (tasks.size() == 1) {
                PrefsUtil.saveBackupTime(context, PrefsUtil.getUserId(context));
            }
            String titleStr = String.format(ResourceUtil.getString(R.string.backup_img_showing_title, context), tasks.size() + "");
            backupTitle.setText(titleStr);
            showBackupTask(task.state, task);
            // Posts FileEvent 5, the same event sent when uploads are in progress.
            EventBus.getDefault().post(new AppEvent.FileEvent(5));
        } else {
            // Idle card: progress, icon and percentage are hidden and the status line shows the
            // saved backup time.
            backupRoundProgress.setVisibility(View.GONE);
            backupStateIcon.setVisibility(View.GONE);
            backupProgress.setVisibility(View.GONE);
            backupStatus.setTextColor(context.getResources().getColor(R.color.gray_999999));
            Date date = new Date(PrefsUtil.getBackupTime(context, PrefsUtil.getUserId(context)));
            backupStatus.setText(DateUtils.format(date));
            backupTitle.setText(R.string.backup_img_showed_title);
        }
    }

    /**
     * States 1, 6 and 9 show as uploading, 0 and 4 as paused, 7 and 8 as waiting (with the ring
     * hidden) and 3 as done at 100 percent; any other state leaves the status text as it was.
     */
    private void showBackupTask(final int state, final UploadTaskData task) {
        backupRoundProgress.setVisibility(View.VISIBLE);
        backupRoundProgress.setProgress(task.getProgress());

        backupStateIcon.setVisibility(View.VISIBLE);
        backupStatus.setTextColor(context.getResources().getColor(R.color.gray_999999));
        backupProgress.setVisibility(View.VISIBLE);
        backupProgress.setText(task.progressText);

        switch (state) {
            case 1:
            case 6:
            case 9:
                backupStatus.setText(R.string.upload_status_uploading);
                backupStateIcon.setImageResource(R.drawable.stop_icon);
                break;
            case 0:
            case 4:
                backupStatus.setText(R.string.download_status_pause);
                backupStateIcon.setImageResource(R.drawable.start_icon);
                break;
            case 7://等待网络
                backupStatus.setText(R.string.download_status_waiting_net);
                backupStateIcon.setImageResource(R.drawable.wait_icon);
                backupRoundProgress.setVisibility(View.GONE);
                break;
            case 8://等待WiFi
                backupStatus.setText(R.string.download_status_waiting_wifi);
                backupStateIcon.setImageResource(R.drawable.wait_icon);
                backupRoundProgress.setVisibility(View.GONE);
                break;
            case 3:
                backupStatus.setText(R.string.upload_status_completed);
                backupStateIcon.setImageResource(R.drawable.start_icon);
                backupRoundProgress.setProgress(100);
                break;
            default:
                break;
        }

        // The listener is replaced on every redraw and captures this state. A click in state 1, 7
        // or 8 pauses backup with 4, a click in state 0, 4 or 3 resumes it, and a click in state 6
        // or 9 does nothing.
        backupProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (state == 1
                        || state == 8
                        || state == 7) {
                    ImgBackupManager.getInstance().pauseBackup(4);
                } else if (state == 4
                        || state == 0) {
                    ImgBackupManager.getInstance().resumeBackup();
                } else if (state == 3) {
                    ImgBackupManager.getInstance().resumeBackup();
                }
            }
        });
    }


    /**
     * A field initializer, so the Handler binds to the looper of the thread that builds the
     * fragment; every UI refresh from events passes through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9999:
                    //重新获取上传列表数据，并刷新adapter
                    updateUploadingList();
                    updateUploadedList();
                    break;
                case 9998:
                    //相册备份任务状态变化
                    final UploadTaskData uploadItemTask = (UploadTaskData) msg.obj;
                    showBackupState(uploadItemTask);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 更新正在上传列表
     */
    private void updateUploadingList() {
        // A fresh list is passed to the adapter, so the adapter never holds the list UploadAPI
        // returned.
        ArrayList<UploadTaskData> tasks = new ArrayList<>();
        uploadingTasks = uploadApi.getUploadingTasks();
        if (!CollectionUtils.isEmpty(uploadingTasks)) {
            tasks.addAll(uploadingTasks);
        }

        if (tasks.size() > 0) {
            allStartPause.setVisibility(View.VISIBLE);

            // State 4 tasks count as stopped and state 5 tasks as waiting.
            int stopNum = 0;
            int waitingNum = 0;
            for (UploadTaskData task : tasks) {
                if (4 == task.state) {
                    stopNum++;
                } else if (5 == task.state) {
                    waitingNum++;
                }
            }

            // For example, 3 tasks with 2 in state 4 and 1 in state 5 give "start all"; 3 tasks
            // all in state 5 give an empty label, which onClick then ignores; any other state
            // gives "pause all".
            if (tasks.size() == stopNum + waitingNum) {//所有的都是停止状态
                if (tasks.size() == waitingNum) {
                    allStartPause.setText("");
                } else {
                    allStartPause.setText(R.string.all_start_upload_down);
                }
            } else {
                allStartPause.setText(R.string.all_pause_upload_down);
            }
        } else {
            allStartPause.setVisibility(View.GONE);
        }

        try {
            // Exceptions from the adapter are printed and do not stop the layout updates below.
            uploadingAdapter.setData(tasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!CollectionUtils.isEmpty(tasks)) {
            hideUploadEmpty();
            uploadingLayout.setVisibility(View.VISIBLE);
            //正在上传多少个
            String uploadingNumStr = String.format(context.getResources().getString(R.string.uploading), tasks.size() + "");
            uploadingNum.setText(uploadingNumStr);
            EventBus.getDefault().post(new AppEvent.FileEvent(5));
        } else {
            //没有正在上传的数据要检查是否有已上传的数据
            EventBus.getDefault().post(new AppEvent.FileEvent(6));
            uploadingLayout.setVisibility(View.GONE);
            updateUploadedList();
        }
    }

    /**
     * 更新已上传列表
     */
    public void updateUploadedList() {
        // The field is replaced on each call; the copy below is what the adapter receives.
        uploadedTasks = uploadApi.getUploadedItems();

        ArrayList<ANObjectItem> tasks = new ArrayList<>();
        if (!CollectionUtils.isEmpty(uploadedTasks)) {
            tasks.addAll(uploadedTasks);
        }

        try {
            uploadedAdapter.setData(tasks);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (CollectionUtils.isEmpty(tasks)) {
            uploadedLayout.setVisibility(View.GONE);
            // The placeholder shows only when nothing is uploaded, backup is switched off and the
            // last uploading list was empty.
            if (ImgBackupManager.getInstance().isBackupOpen() || !CollectionUtils.isEmpty(uploadingTasks)) {
                hideUploadEmpty();
            } else {
                showUploadEmpty();
            }
        } else {
            uploadedLayout.setVisibility(View.VISIBLE);
            hideUploadEmpty();
            showUploadedList();
            //已上传多少个
            String uploadNumStr = String.format(context.getResources().getString(R.string.upload_num), tasks.size() + "");
            uploadedNum.setText(uploadNumStr);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_all_start_pause:
                // The button's label stands for its state: it is matched against the two resource
                // strings, so any other label, including the empty one set when every task is
                // waiting, makes the click do nothing.
                if (ResourceUtil.getString(R.string.all_pause_upload_down, context).equals(allStartPause.getText())) {
                    uploadApi.pauseAll();
                } else if (ResourceUtil.getString(R.string.all_start_upload_down, context).equals(allStartPause.getText())) {
                    uploadApi.startAll();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 展示暂无上传记录图
     */
    private void showUploadEmpty() {
        uploadNoDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏暂无上传记录图
     */
    private void hideUploadEmpty() {
        uploadNoDataLayout.setVisibility(View.GONE);
    }

    /**
     * 展示已上传列表
     */
    private void showUploadedList() {
        uploadedNoDataLayout.setVisibility(View.GONE);
        uploadedList.setVisibility(View.VISIBLE);
    }

    /**
     * 进入编辑模式
     */
    public void enterEditMode() {
        // Also switches the host MainActivity into editing mode, so the host must be a
        // MainActivity.
        uploadingAdapter.setEditMode(true);
        uploadedAdapter.setEditMode(true);
        ((MainActivity)context).setEditing(true);
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        // Changes only the two adapters, not the host activity.
        uploadingAdapter.setEditMode(false);
        uploadedAdapter.setEditMode(false);
    }

    /**
     * Applies the all-checked flag to both adapters; it does not change edit mode.
     */
    public void setEditMode(boolean isAllChecked) {
        uploadingAdapter.setAllChecked(isAllChecked);
        uploadedAdapter.setAllChecked(isAllChecked);
    }

    /**
     * The selections are read on the calling thread before the worker starts. The worker deletes
     * uploading tasks and then uploaded items, then messages callbackHandler, which is bound to
     * the calling thread's looper, so onFinished runs back on that thread.
     */
    public void persistTasks(final TransportFragment.ClearCallback callback) {
        final ArrayList<UploadTaskData> list = uploadingAdapter.getSelectedItems();
        final ArrayList<ANObjectItem> uploaded = uploadedAdapter.getSelectedItems();

        //在主线程里监听结束
        final Handler callbackHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callback.onFinished();
            }
        };

        new Thread() {
            public void run() {
                super.run();
                uploadApi.deleteUploadingTasks(list);
                uploadApi.deleteUploadedItems(uploaded);
                callbackHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * The number of selected rows across both lists.
     */
    public int getTotalCount() {
        return uploadingAdapter.getSelectedItems().size() + uploadedAdapter.getSelectedItems().size();
    }

    /**
     * Looks only at selected uploading tasks: true at the first one in state 1, 4 or 0, false when
     * none match or nothing is selected.
     */
    public boolean hasActiveTask() {
        for (UploadTaskData taskData : uploadingAdapter.getSelectedItems()) {
            if (taskData.state == 1 ||
                    taskData.state == 4 ||
                    taskData.state == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares selected rows to all rows across both lists: 2 + 1 selected out of 2 + 1 is true,
     * and two empty lists give 0 == 0, also true.
     */
    public boolean isAllSelected() {
        return (uploadingAdapter.getSelectedItems().size() + uploadedAdapter.getSelectedItems().size()) ==
               (uploadingAdapter.getCount() + uploadedAdapter.getCount());
    }
}
