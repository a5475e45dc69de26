/*
 * Builds and keeps current the upload screen, which has three parts: a photo and video backup
 * summary row, a list of uploads still in progress, and a list of finished uploads. The data comes
 * from the UploadManager and BackupImgManager singletons. EventBus events from those managers are
 * turned into messages on a Handler, and the messages call back into the refresh and
 * backup-display methods. The refresh methods use the adapters built in initData, so initData must
 * run before them. refreshUploadingList stores uploadTasks, and refreshUploadedList reads it to
 * decide whether the shared empty page shows, so the uploading list is refreshed first. onDestroy
 * clears that state and unregisters from EventBus.
 */
package com.lanmeto.anyshare.zfive.transport.ui;

import android.content.Context;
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

import butterknife.BindView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.appwidght.Five_RoundProgressBar;
import com.lanmeto.anyshare.zfive.customview.DebouncedClickListener;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.docapi.SearchClient;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.base.Five_BaseFragment;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DateUtils;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description: 上传传输列表页面
 */
public class Five_UploadFragment extends Five_BaseFragment implements
        View.OnClickListener {

    /**
     * The text of this view is both its label and the state that onClick reads.
     * refreshUploadingList sets it to pause-all, start-all or an empty string, depending on the
     * task statuses.
     */
    @BindView(R.id.tv_all_start_pause)
    public TextView tv_all_start_pause;
    // 正在上传
    @BindView(R.id.ll_transport_uploading)
    public LinearLayout ll_transport_downloading;
    @BindView(R.id.tv_uploading_num)
    public TextView tv_uploading_num;
    @BindView(R.id.lv_transport_uploading)
    public ListView lv_transport_uploading;
    @BindView(R.id.ll_upload_no_data)
    public LinearLayout ll_upload_no_data;
    // 上传完成
    @BindView(R.id.ll_transport_uploaded)
    public LinearLayout ll_transport_uploaded;
    @BindView(R.id.tv_uploaded_num)
    public TextView tv_uploaded_num;
    @BindView(R.id.lv_transport_upload)
    public ListView lv_transport_upload;
    @BindView(R.id.ll_uploaded_no_data)
    public LinearLayout ll_uploaded_no_data;

    //图片视频备份
    @BindView(R.id.ll_transport_backuping)
    public LinearLayout ll_transport_backuping;
    @BindView(R.id.tv_backup_title)
    public Five_ASTextView tv_backup_title;
    @BindView(R.id.iv_backup_state)
    public ImageView iv_backup_state;
    @BindView(R.id.rl_backup_progress)
    public RelativeLayout rl_backup_progress;
    @BindView(R.id.tv_backup_progress)
    public TextView tv_backup_progress;
    @BindView(R.id.tv_backup_status)
    public TextView tv_backup_status;
    @BindView(R.id.rp_backup_progress)
    public Five_RoundProgressBar rp_backup_progress;

    /**
     * The uploading adapter holds in-progress task objects, and the uploaded adapter holds
     * finished item objects. Both start with empty lists in initData and are filled by the refresh
     * methods.
     */
    private UploadingAdapter uploadingAdapter;
    private DownloadedAdapter uploadedAdapter;

    // 任务数据集合
    private ArrayList<Five_UploadTaskData> uploadTasks = new ArrayList<>();
    /**
     * Holds the last finished-item list taken from uploadManager in refreshUploadedList. onDestroy
     * clears it and sets it to null.
     */
    private ArrayList<Five_ANObjectItem> uploadItems = new ArrayList<>();
    private CommonDialog dialog;
    private FileApiClient2 fileApiClient;
    private SearchClient searchClient;
    /**
     * The same UploadManager instance backs the list refreshes, pause and stop all, and the work
     * thread in commitSelection.
     */
    private UploadManager uploadManager = UploadManager.getInstance();

    /**
     * What codes for the handler: MSG_SHOW_TASK carries a task in msg.obj for showBackupTask, and
     * MSG_REFRESH re-runs both list refreshes.
     */
    private static final int MSG_SHOW_TASK = 9998;
    private static final int MSG_REFRESH = 9999;

    /**
     * Shows the first task of the backup queue, or null when the queue is empty. With null,
     * showBackupDetail falls back to the last backup time if backup is active. The uploading list
     * is then refreshed before the uploaded list, so that uploadTasks is current when the uploaded
     * refresh decides on the empty page.
     */
    @Override
    protected void onFragmentVisible() {
        // The raw ArrayList is cast element by element, so every entry in the backup queue must be
        // a Five_UploadTaskData.
        ArrayList  tasks=BackupImgManager.getInstance().getUploadTasks();
        if (tasks.size()>0){
            Five_UploadTaskData uploadTask = (Five_UploadTaskData) tasks.get(0);
            showBackupTask(uploadTask);
        }else {
            showBackupTask(null);
        }
        // 刷新正在上传和上传完成界面
        refreshUploadingList();
        refreshUploadedList();

    }
    /**
     * This Handler is built with the no-arg constructor, so it runs messages on the looper of the
     * thread that creates the fragment. Event handlers post to it rather than touching views
     * directly, which moves each refresh to a later turn of that loop.
     */
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            // Any other what code is ignored.
            switch (msg.what) {

                case MSG_SHOW_TASK:
                    Five_UploadTaskData task= (Five_UploadTaskData) msg.obj;
                    showBackupTask(task);
                    break;
                case MSG_REFRESH:
                    // 刷新正在上传和上传完成界面
                    refreshUploadingList();
                    refreshUploadedList();
                    break;
            }
        }
    };

    /**
     * Sets up the two clients and the two adapters, schedules a first refresh one second later,
     * and wires up the backup row and the pause/start-all button.
     */
    @Override
    protected void initData() {

        // Both clients get the same user id, token, domain and the two ports. The ports are read
        // from the "eacp" and "efast" preferences and fall back to the TransportConfig defaults
        // when those are not set.
        fileApiClient = new FileApiClient2(context,
                AppPreferences.getUserId(context), AppPreferences.getTokenId(context),
                AppPreferences.getDomain(context),AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT,context),
                AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT,context));
        searchClient = new SearchClient(context,
        AppPreferences.getUserId(context), AppPreferences.getTokenId(context),
        AppPreferences.getDomain(context),AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT,context),
        AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT,context));

        // The adapters start empty; the refresh calls below and the event handlers fill them
        // later.
        uploadingAdapter = new UploadingAdapter(context,
                new ArrayList<Five_UploadTaskData>());
        lv_transport_uploading.setAdapter(uploadingAdapter);

        uploadedAdapter = new DownloadedAdapter(context,
                new ArrayList<Five_ANObjectItem>());
        lv_transport_upload.setAdapter(uploadedAdapter);

        // Waits 1000 ms before reading the backup queue. If the queue is empty, the backup row is
        // not updated here, but both lists are still refreshed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<Five_UploadTaskData> tasks = BackupImgManager.getInstance().getUploadTasks();
                // Only the first task drives the backup row. Each media type that BackupImgManager
                // reports as backing up is marked enabled before the row is drawn.
                if (tasks.size()>0){
                    Five_UploadTaskData task = tasks.get(0);
                    if (task != null) {
                        // 更新备份界面
                        if (BackupImgManager.getInstance().isTypeBackingUp("image")){
                            BackupImgManager.getInstance().setTypeEnabled(true,"image");
                        }
                        if (BackupImgManager.getInstance().isTypeBackingUp("video")){
                            BackupImgManager.getInstance().setTypeEnabled(true,"video");
                        }
                        showBackupTask(task);
                    }
                }
                // 刷新正在上传和上传完成界面
                refreshUploadingList();
                refreshUploadedList();
            }
        },1000);
        //图片备份的点击事件
        ll_transport_backuping.setOnClickListener(new DebouncedClickListener(3000) {
            @Override
            public void onDebouncedClick(View v) {
                // The stored backup folder id is keyed by the current user id. An empty id skips
                // the network calls and shows the folder-missing toast in the else branch below.
                String docid = AppPreferences.getMyimgDocid(context,AppPreferences.getUserId(context));
                if (docid.length()>0){
                    // When no network is available, the click does nothing and shows no toast.
                    if (NetworkUtils2.isNetworkAvailable(context)) {
                        // The cast needs the hosting context to be a BaseActivity; any other
                        // context throws ClassCastException.
                        final BaseActivity activity=(BaseActivity)context;
                        // Every callback path below calls cancelLoadingDialog, including null errors, so
                        // the loading state started here always ends.
                        activity.showLoadingDialog();
                        // The two requests are chained: the document attributes come first, then
                        // the doc type for the returned docid. The screen opens only after both
                        // succeed.
                        fileApiClient.getDocAttributes(docid, new FileApiClient2.AttributeCallback() {
                            @Override
                            public void onSuccess(Five_ANObjectItem docInfo) {
                                searchClient.getDocType(docInfo.docid, new SearchClient.DocTypeCallback() {
                                    @Override
                                    public void onSuccess(String doctype) {
                                        activity.cancelLoadingDialog();
                                        // Copies the fetched doctype onto the item before it is
                                        // serialized into the intent. Five_MainActivity then gets
                                        // both the attributes and the type.
                                        docInfo.doctype=doctype;
                                        AppPreferences.setInnerLocation(context,true);
                                        Intent intent=new Intent(context, Five_MainActivity.class);
                                        intent.putExtra("tag",1);
                                        // parentPath joins the stored username and the folder name
                                        // with a slash, so username "u1" and docname "Photos" give
                                        // "u1/Photos". If the username preference is not set, the
                                        // path starts with "/".
                                        intent.putExtra("parentPath",AppPreferences.getStringValue("username","", context)+"/"+docInfo.docname);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("anObjectItem", docInfo);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onError(FileInfo error) {
                                        activity.cancelLoadingDialog();
                                        // A null error only ends the loading dialog. A not-exists
                                        // error code gets the folder-missing string, and any other
                                        // code shows the error name as it is.
                                        if (error!=null){
                                            if (error.kind== ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS){
                                                ToastUtils2.showToastSafely(context,R.string.backup_img_folder_no_exit);
                                            }else {
                                                ToastUtils2.showToast(context,error.name);
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(FileInfo error) {
                                activity.cancelLoadingDialog();
                                if (error!=null){
                                    if (error.kind== ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS){
                                        ToastUtils2.showToastSafely(context,R.string.backup_img_folder_no_exit);
                                    }else {
                                        ToastUtils2.showToast(context,error.name);
                                    }
                                }
                            }
                        });
                    }
                }else {
                    ToastUtils2.showToastSafely(context,R.string.backup_img_folder_no_exit);
                }
            }
        });

        // The fragment itself handles this button in onClick.
        tv_all_start_pause.setOnClickListener(this);

    }

    @Override
    protected View createView() {

        // Inflates the layout without a parent. The isRegistered check keeps a second createView
        // from registering this subscriber again, because EventBus rejects a double registration.
        View v = View.inflate(activity,
                R.layout.zfive_fragment_clouddisk_upload, null);
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        return v;
    }

    /**
     * Turns selection mode off on both lists. Unlike setSelectionMode, it does not notify the
     * activity.
     */
    public void exitSelectionMode() {
        uploadingAdapter.setSelectionMode(false);
        uploadedAdapter.setSelectionMode(false);
    }

    /**
     * @Description: 判断上传任务中是否有状态为0或1（上传中）的任务
     *
     * @return true为有
     */
    public boolean hasPendingTasks() {
        // Null after onDestroy, and then there is nothing pending. Otherwise the loop stops at the
        // first task whose status is 0 or 1.
        if (uploadTasks == null) {
            return false;
        }
        boolean hasUploading = false;
        for (Five_UploadTaskData data : uploadTasks) {
            if (data.status == 1
                    || data.status == 0) {
                hasUploading = true;
                break;
            }
        }
        return hasUploading;
    }

    /**
     * @Description: 获取删除任務数量
     * @return 返回任务数量
     */
    public int getTaskCount() {
        // Counts selected rows in both lists together, for example 2 uploading and 3 uploaded
        // selected gives 5.
        return uploadingAdapter.getSelectedItems().size()
                + uploadedAdapter.getSelectedItems().size();
    }

    /**
     * @Description: 判断选中的正在上传任务中是否含有上传中或暂停的任务
     *
     * @return true为有
     */
    public boolean hasActiveTask() {
        // Looks only at selected rows in the uploading list. Status 1, 4 or 0 returns true at the
        // first match.
        ArrayList<Five_UploadTaskData> selectedTasks = uploadingAdapter.getSelectedItems();
        for (Five_UploadTaskData task : selectedTasks) {
            if (task.status == 1
                    || task.status == 4 || task.status == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * @Description: 判断是否已全选
     *
     * @return true时为全选
     */
    public boolean isAllSelected() {
        // Compares the selected total with the row total across both lists. For example, 2+1
        // selected out of 2+1 rows gives true. With both lists empty, 0 equals 0, so this also
        // returns true.
        return (uploadingAdapter.getSelectedItems().size() + uploadedAdapter.getSelectedItems().size()) == (uploadingAdapter.getCount() + uploadedAdapter.getCount());
    }

    /**
     * @Description: 刷新上传完成列表
     *
     */
    public void refreshUploadedList() {
        // Copies into a new list so that the adapter never holds the manager's own list object. A
        // null or empty result leaves the copy empty.
        uploadItems = uploadManager.getUploadItems();
        ArrayList<Five_ANObjectItem> tasks = new ArrayList<Five_ANObjectItem>();
        if (!ListUtils2.isEmpty(uploadItems)) {
            tasks.addAll(uploadItems);
        }
        try{
            // Errors from the adapter are printed and ignored, so the visibility updates below
            // still run.
            uploadedAdapter.setItems(tasks);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // 有上传完成的任务时显示上传完成列表，否则隐藏
        if (ListUtils2.isEmpty(tasks)) {
            // With no finished items, the empty page shows only when backup is inactive and
            // uploadTasks, as set by the last refreshUploadingList, is empty. Either one alone
            // keeps it hidden.
            ll_transport_uploaded.setVisibility(View.GONE);
            if (!BackupImgManager.getInstance().isBackupActive() && ListUtils2.isEmpty(uploadTasks)){
                showUploadingEmpty();
            }else {
                hideUploadingEmpty();
            }
        } else {
            ll_transport_uploaded.setVisibility(View.VISIBLE);
            hideUploadingEmpty();
            showUploadedList();
            // The count goes into the uploaded_num format string as a string, so 3 finished items
            // put "3" into the header.
            String uploadedNum = String.format(context.getResources()
                    .getString(R.string.uploaded_num), tasks.size() + "");
            tv_uploaded_num.setText(uploadedNum);
        }

    }

    /**
     * @Description: 隐藏上传正在的空页面
     *
     */
    private void hideUploadingEmpty() {
        ll_upload_no_data.setVisibility(View.GONE);
    }

    /**
     * @Description: 显示正在上传的空页面
     *
     */
    private void showUploadingEmpty() {
        ll_upload_no_data.setVisibility(View.VISIBLE);
    }

    /**
     * @Description: 显示上传完成的空页面
     *
     */
    private void showUploadedEmpty() {
        // Shows the uploaded-empty page, hides the list and resets the header to the plain
        // uploaded text.
        ll_uploaded_no_data.setVisibility(View.VISIBLE);
        lv_transport_upload.setVisibility(View.GONE);
        tv_uploaded_num.setText(R.string.uploaded);
    }

    /**
     * @Description: 显示上传完成的列表页面
     *
     */
    private void showUploadedList() {
        ll_uploaded_no_data.setVisibility(View.GONE);
        lv_transport_upload.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all_start_pause:
                // The action is chosen by matching the button's current text with the two resource
                // strings. When refreshUploadingList has set the text to empty, which happens when
                // all tasks have status 5, neither string matches and the click does nothing.
                if (ResourceUtil.getString(R.string.all_pause_upload_down, context).equals(tv_all_start_pause.getText())) {
                    //暂停所有任务
                    uploadManager.pauseAll();
                } else if (ResourceUtil.getString(R.string.all_start_upload_down, context).equals(tv_all_start_pause.getText())) {
                    //开始所有停止和暂停的任务
                    uploadManager.stopAll();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        // Clearing these fields means any later call that uses the adapters will fail. Removing
        // every handler message first stops queued MSG_SHOW_TASK and MSG_REFRESH work from running
        // after this point.
        uploadingAdapter = null;
        uploadedAdapter = null;
        uploadTasks = null;
        if(uploadItems != null){
            this.uploadItems.clear();
            this.uploadItems = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        handler.removeCallbacksAndMessages(null);

        // Matches the registration made in createView, so no more events reach this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe
    public void onEventMainThread(TaskEvents.UploadErrorEvent event) {
        // Every branch that is handled ends by queuing MSG_REFRESH, so both lists are redrawn
        // after the event. Types that are not listed are ignored.
        int type = event.type;
        switch (type) {
            case -2:
            case -1:
            case TaskEvents.UploadErrorEvent.TASKS_CHANGED:
            case TaskEvents.UploadErrorEvent.RECENT_LIST_CHANGED:
                handler.sendEmptyMessage(MSG_REFRESH);
                break;
            case TaskEvents.UploadErrorEvent.TASK_RENAMED: // 修改名后上传
                Five_UploadTaskData uploadTask = event.uploadTask;
                String newName = event.message;
                if (uploadTask != null && !TextUtils.isEmpty(newName)) {
                    // The old name is read before the task's fileName is overwritten; reversing
                    // the order would put the new name in both places in the toast. A null task or
                    // empty new name skips the rename and the toast but still refreshes.
                    String originalName = uploadTask.getFileInfo().fileName;
                    String tipsContent = String.format(context.getString(R.string.toast_upload_modify_file_name), originalName, newName);
                    uploadTask.getFileInfo().fileName = newName;
                    ToastUtils2.showToast(context, tipsContent);
                }
                handler.sendEmptyMessage(MSG_REFRESH);
                break;
            case TaskEvents.UploadErrorEvent.TASK_FINISHED: // 多选删除
                Five_UploadTaskData task = event.uploadTask;
                Five_ANObjectItem item = event.item;
                // The adapter removes the task and also receives the uploaded adapter and item.
                // The removal happens at once, and the full redraw follows through the handler.
                uploadingAdapter.removeSelectedTask(task, uploadedAdapter, item);
                handler.sendEmptyMessage(MSG_REFRESH);

                break;
            case TaskEvents.UploadErrorEvent.TASK_FAILED: // 内部上传任务异常
                // A null task cannot carry error details, so it gets the generic timeout toast in
                // the else branch below.
                Five_UploadTaskData first = event.uploadTask;
                if (first != null) {
                    // A FileNotFoundException or IllegalArgumentException is checked before
                    // errorCode. Within those two, the exact message "illeaglFilename" picks the
                    // illegal-name toast, and any other message picks the file-missing toast with
                    // the file name.
                    if (first.error instanceof FileNotFoundException || first.error instanceof IllegalArgumentException) {
                        if("illeaglFilename".equals(first.error.getMessage())) {
                            ToastUtils2.showToastSafely(context, R.string.toast_upload_fail_file_filename_illeagal);
                        }else {
                            ToastUtils2.showResourceToast(context,
                                    R.string.toast_upload_fail_file_is_not_exist,
                                    new Object[]{first.getFileInfo().fileName});
                        }
                    } else {
                        // This switch keys on errorCode. Each listed
                        // value picks its own toast, and every other value falls to default.
                        switch (first.errorCode) {
                            case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                                ToastUtils2.showToastSafely(context,
                                        R.string.toast_upload_fail_folder_is_not_exist);
                                break;
                            case ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED:
                                // The message combines the file name with uploadedSize formatted
                                // by FileCacheManager.formatFileSize.
                                String content = String.format(ResourceUtil.getString(R.string.toast_upload_fail_filesize_beyond, context), first.getFileInfo().fileName, FileCacheManager.formatFileSize(first.uploadedSize));
                                ToastUtils2.showToast(context, content);
                                break;
                            case ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH:
                                // 无上传权限
                                ToastUtils2.showToastSafely(context, R.string.asc_user_not_auth_upload);
                                break;
                            case ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH:
                                // 文档所有者无上传权限, 限制上传
                                ToastUtils2.showToastSafely(context, R.string.asc_doc_author_not_auth_upload);
                                break;
                            case ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH:
                                // "用户可用空间不足, 上传失败"
                                ToastUtils2.showToastSafely(context, R.string.toast_upload_fail_quota_is_insufficient);
                                break;
                            case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                                // 文件/文件夹无访问权限,访问失败
                                ToastUtils2.showToastSafely(context, R.string.toast_upload_fail_no_permission_do_operation);
                                break;

                            case ErrorCodeConstants.CHECK_UPLOAD_FILE_SIZE_ERROR:
                                ToastUtils2.showResourceToast(context,
                                        R.string.toast_upload_fail_check_file_size_error,
                                        new Object[]{first.getFileInfo().fileName});
                                break;

                            case ErrorCodeConstants.FILE_IS_LOCKED:
                                String ipPort = "";
                                // A null or empty errorDetail skips parsing and leaves ipPort empty.
                                if (first.errorDetail != null && first.errorDetail.length() > 0) {
                                    try {
                                        // Both cut points come from markers inside errorDetail. The
                                        // start is 10 characters past the start of "locked", so
                                        // "locked" at index 20 gives a start of 30. The end is one
                                        // character before the second marker. If either marker is
                                        // missing, indexOf returns -1 and substring throws. The
                                        // catch below then leaves ipPort empty, and the
                                        // locked-file toast still shows.
                                        int ipStartIndex = first.errorDetail.indexOf("locked") + 10;
                                        int ipEndIndex = first.errorDetail.indexOf("错误提供者") - 1;
                                        ipPort = first.errorDetail.substring(ipStartIndex, ipEndIndex);
                                    } catch (Exception e) {
                                        ipPort = "";
                                    }
                                }
                                ToastUtils2.showResourceToast(context, R.string.toast_upload_fail_file_locked, new Object[]{first.getFileInfo().fileName, ipPort});
                                break;

                            case ErrorCodeConstants.FILE_UPLOAD_TYPE_FORBIDDEN:
                                String ftip = String.format(ResourceUtil.getString(R.string.toast_upload_fail_filetype_forbidden, context), first.getFileInfo().fileName);
                                ToastUtils2.showToast(context, ftip);
                                break;
                            case ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN:
                                // These two frozen cases join the no-upload prefix and the
                                // specific reason into one toast.
                                String tip = ResourceUtil.getString(R.string.no_upload_operation, context) + ResourceUtil.getString(R.string.the_user_has_been_frozen, context);
                                ToastUtils2.showToast(context, tip);
                                break;
                            case ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN:
                                String tip2 = ResourceUtil.getString(R.string.no_upload_operation, context) + ResourceUtil.getString(R.string.the_folder_create_has_been_frozen, context);
                                ToastUtils2.showToast(context, tip2);
                                break;
                            // Any code not listed above shows errorMsg when it has text, and the
                            // server-timeout string when errorMsg is empty.
                            default:
                                // 异常
                                if (first.errorMsg.isEmpty()) {
                                    ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                                } else {
                                    ToastUtils2.showToast(context, first.errorMsg);
                                }
                                break;
                        }
                    }
                } else {
                    ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                }
                // Runs after every path of TASK_FAILED, including a null task.
                handler.sendEmptyMessage(MSG_REFRESH);
                break;
        }
    }



    public void setSelectionMode() {
        uploadingAdapter.setSelectionMode(true);
        uploadedAdapter.setSelectionMode(true);
        ((Five_MainActivity) context).setSelectionMode(true);
    }

    /**
     * The selections are read on the calling thread before the work thread starts, so the thread
     * works on these lists. The work thread passes the uploading selection to addTasks and the
     * uploaded selection to uploadItems, then sends one message. hd_finish uses the no-arg
     * Handler, so callback.onFinished runs on the looper of the thread that called
     * commitSelection, and only after both manager calls have returned.
     */
    public void commitSelection(final Five_TransportFragment.DeleteCallback callback) {
        final ArrayList<Five_UploadTaskData> uploadingSelected = uploadingAdapter.getSelectedItems();
        final ArrayList<Five_ANObjectItem> uploadedSelected = uploadedAdapter.getSelectedItems();
        final Handler hd_finish = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callback.onFinished();
            }
        };
        new Thread() {
            @Override
            public void run() {
                super.run();

                uploadManager.addTasks(uploadingSelected);
                uploadManager.uploadItems(uploadedSelected);

                hd_finish.sendEmptyMessage(0);
            }

        }.start();
    }

    @Subscribe
    public void onEventMainThread(TaskEvents.UploadEvent event) {
        // These four types post the event's task to the handler, and it goes to showBackupTask.
        // The task may be null there. Type -1 and all other types fall to the default branch and
        // do nothing.
        int type = event.type;
        switch (type) {
            case TaskEvents.UploadEvent.TASK_CHANGED:
            case TaskEvents.UploadEvent.TASK_ENDED:
            case 2007:
            case -2:
                // Message.obtain takes a message from the shared pool instead of allocating a new
                // one.
                Message message = Message.obtain();
                message.what=MSG_SHOW_TASK;
                message.obj=event.uploadTask;
                handler.sendMessage(message);
                break;
            case -1:

            default:
                break;
        }

    }
    /**
     * @Description: 刷新正在上传列表
     *
     */
    public void refreshUploadingList() {
        ArrayList<Five_UploadTaskData> tasks = new ArrayList<Five_UploadTaskData>();
        // Keeps the manager's list in uploadTasks for hasPendingTasks and refreshUploadedList. The
        // adapter gets the copy in tasks.
        uploadTasks =uploadManager.getUploadTasks();
        if (!ListUtils2.isEmpty(uploadTasks)) {
            tasks.addAll(uploadTasks);
        }
        // Status 4 counts toward allPauseCount and status 5 toward allCompletedCount. When every
        // task is one of the two, the button shows start-all. If all are 5, the text is empty. If
        // any other status is present, it shows pause-all. For example, statuses 4,5,5 give 1+2=3,
        // which equals the size of 3 but not all are completed, so the text is start-all. Statuses
        // 1,4 give 0+1, which is not 2, so the text is pause-all. Statuses 5,5 give an empty text.
        if(tasks.size() > 0){
            tv_all_start_pause.setVisibility(View.VISIBLE);
            int allPauseCount = 0;
            int allCompletedCount = 0;
            for(Five_UploadTaskData task: tasks){
                int state = task.status;
                if(4 == state){
                    allPauseCount += 1;
                }else if(5 == state){
                    allCompletedCount +=1;
                }
            }
            if(tasks.size() == allPauseCount + allCompletedCount ){
                if(tasks.size() == allCompletedCount){
                    tv_all_start_pause.setText("");
                }else {
                    tv_all_start_pause.setText(R.string.all_start_upload_down);
                }
            }else{
                tv_all_start_pause.setText(R.string.all_pause_upload_down);
            }
        }else{
            tv_all_start_pause.setVisibility(View.GONE);
        }
        // As with the uploaded list, an adapter error is printed and the visibility work still
        // runs.
        try{
            uploadingAdapter.setItems(tasks);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // 有正在上传的任务时显示列表，否则隐藏列表并刷新上传完成界面
        if (!ListUtils2.isEmpty(tasks)) {
            // When tasks exist, the uploading count uses the same string format as the uploaded
            // count, so 2 tasks give "2".
            hideUploadingEmpty();
            ll_transport_downloading.setVisibility(View.VISIBLE);
            String uploadingNum = String.format(context.getResources()
                    .getString(R.string.uploading_num), tasks.size() + "");
            tv_uploading_num.setText(uploadingNum);
            // SHOW_TRANSPORT_DOT is posted while uploads exist and HIDE_TRANSPORT_DOT_ON_TAB when
            // none remain. The empty case also refreshes the completed list, because that method
            // decides whether the shared empty page shows.
            EventBus.getDefault().post(
                    new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.SHOW_TRANSPORT_DOT));
        } else {
            EventBus.getDefault().post(
                    new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.HIDE_TRANSPORT_DOT_ON_TAB));
            ll_transport_downloading.setVisibility(View.GONE);
            refreshUploadedList();
        }

    }

    public void setAllSelected(boolean selected) {
        uploadingAdapter.selectAll(selected);
        uploadedAdapter.selectAll(selected);
    }

    /**
     * Active backup hides the shared empty page and fills the backup row. Inactive backup hides
     * the row and redraws the uploading list, which may in turn redraw the uploaded list and the
     * empty page.
     */
    private void showBackupTask(Five_UploadTaskData task) {
        if (BackupImgManager.getInstance().isBackupActive()) {
            hideUploadingEmpty();
            showBackupDetail(task);
        } else {
            ll_transport_backuping.setVisibility(View.GONE);
            // 刷新正在上传界面
            refreshUploadingList();
        }
    }

    /**
     * 显示图片备份详情内容
     *
     */
    private void showBackupDetail(Five_UploadTaskData task) {
        ll_transport_backuping.setVisibility(View.VISIBLE);
        // The row shows progress only when the backup queue is not empty and a task was passed. A
        // null task or an empty queue shows the completed-title view with a stored time.
        ArrayList<Five_UploadTaskData> tasks = BackupImgManager.getInstance().getUploadTasks();

        // 有备份任务时显示备份进度，否则显示最近备份日期
        if (tasks.size() > 0 && task != null) {
            //只剩最后一个任务时记录备份完成时间
            if (tasks.size() == 1) {
                // The completion time is written each time the row is drawn while exactly one task
                // is left in the queue, not when that task ends. The else branch later reads it
                // back.
                AppPreferences.setBackupCompleteTime(context,AppPreferences.getUserId(context));
            }

            // The title counts the whole backup queue, so 4 queued tasks put "4" into
            // backup_img_showing_title.
            String backupImgTitle = String.format(ResourceUtil.getString(R.string.backup_img_showing_title, context),
                    tasks.size() + "");
            tv_backup_title.setText(backupImgTitle);
            updateBackupState(task.status, task);
            EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.SHOW_TRANSPORT_DOT));
        } else {
            // Hides the progress widgets and shows the stored completion time in milliseconds,
            // keyed by user id, formatted by DateUtils.
            rp_backup_progress.setVisibility(View.GONE);
            iv_backup_state.setVisibility(View.GONE);
            tv_backup_progress.setVisibility(View.GONE);
            tv_backup_status.setTextColor(context.getResources().getColor(R.color.gray_999999));
            tv_backup_status.setText(DateUtils.formatDateTime(new Date(AppPreferences.getBackupCompleteTimeMillis(context,AppPreferences.getUserId(context)))));
            tv_backup_title.setText(R.string.backup_img_showed_title);
        }
    }

    /***
     * 根据状态，更新相应的UI
     */
    private void updateBackupState(int status, final Five_UploadTaskData task) {
        // All progress widgets are first made visible with the task's progress and size text, and
        // the switch then overrides them per status. Statuses 8 and 7 hide the ring and show a
        // waiting text. Statuses 4 and 0 show the start icon, and 1, 6 and 9 show the stop icon.
        // Status 3 sets the ring to 100 and does not change the status text. Any other status
        // keeps the defaults and the previous text.
        rp_backup_progress.setVisibility(View.VISIBLE);
        rp_backup_progress.setProgress(task.getProgress());
        iv_backup_state.setVisibility(View.VISIBLE);
        tv_backup_status.setTextColor(context.getResources().getColor(R.color.gray_999999));
        tv_backup_progress.setVisibility(View.VISIBLE);
        tv_backup_progress.setText(task.sizeProgress);
        switch (status) {
            case 8:
                tv_backup_status.setText(R.string.download_status_waiting_wifi);
                iv_backup_state.setImageResource(R.drawable.wait_icon);
                rp_backup_progress.setVisibility(View.GONE);
                break;
            case 7:
                tv_backup_status.setText(R.string.download_status_waiting_net);
                iv_backup_state.setImageResource(R.drawable.wait_icon);
                rp_backup_progress.setVisibility(View.GONE);
                break;
            case 4:
            case 0:
                tv_backup_status.setText(R.string.download_status_pause);
                iv_backup_state.setImageResource(R.drawable.start_icon);
                break;
            case 1:
            case 6:
            case 9:
                tv_backup_status.setText(R.string.upload_status_uploading);
                iv_backup_state.setImageResource(R.drawable.stop_icon);
                break;
            case 3:
                iv_backup_state.setImageResource(R.drawable.start_icon);
                rp_backup_progress.setProgress(100);
                break;
        }

        // A new listener replaces the old one on each call, and it captures the status given to
        // this call. A click therefore acts on the status of the last task shown. Statuses 1, 8
        // and 7 set the backup task state to 4. Statuses 4, 0 and 3 start backup with false.
        // Statuses 6, 9 and any others do nothing on click.
        rl_backup_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (status) {
                    case 1:
                    case 8:
                    case 7:
                        BackupImgManager.getInstance().updateTaskState(4);
                        break;
                    case 4:
                    case 0:
                    case 3:
                        // Backup start is marked for the current user before backup starts.
                        AppPreferences.setBackupStart(context,AppPreferences.getUserId(context),true);
                        BackupImgManager.getInstance().startBackup(false);
                        break;
                }

            }
        });
    }
}
