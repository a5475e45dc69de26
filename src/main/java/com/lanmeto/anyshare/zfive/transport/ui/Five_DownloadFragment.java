/*
 * Shows two lists for the DownloadManager singleton: tasks still in progress and finished items,
 * together with their counts, empty views and a bulk start/pause label. Every redraw runs
 * refreshDownloadingList and then refreshDownloadedList. Redraws happen when the fragment becomes
 * visible, one second after initData, and when EventBus delivers a DownloadEvent; events go
 * through UiHandler's MSG_REFRESH on the main looper. The adapters hold the selection state that
 * the bulk helpers read, and saveTasksAsync runs the manager calls for the selected entries on a
 * worker thread before calling back.
 */
package com.lanmeto.anyshare.zfive.transport.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.transport.bean.Five_DownloadTaskData;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.base.Five_BaseFragment;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 下载页面
 */
public class Five_DownloadFragment extends Five_BaseFragment implements View.OnClickListener {

    public static HashMap<String, Bitmap> thumbnailCache = new HashMap<>();

    @BindView(R.id.ll_transport_downloading)
    public LinearLayout ll_transport_downloading;

    @BindView(R.id.tv_downloading_num)
    public TextView tv_downloading_num;

    @BindView(R.id.lv_transport_downloading)
    public ListView lv_transport_downloading;

    @BindView(R.id.ll_transport_downloaded)
    public LinearLayout ll_transport_downloaded;

    @BindView(R.id.tv_all_start_pause)
    public TextView tv_all_start_pause;

    @BindView(R.id.tv_download_num)
    public TextView tv_downloaded_num;

    @BindView(R.id.lv_transport_download)
    public ListView lv_transport_download;

    @BindView(R.id.ll_downloaded_no_data)
    public LinearLayout ll_downloaded_no_data;

    @BindView(R.id.ll_download_no_data)
    public LinearLayout ll_download_no_data;


    private DownloadingItemAdapter downloadingAdapter;

    private DownloadedItemAdapter downloadedAdapter;

    private ArrayList<Five_DownloadTaskData> downloadTasks = new ArrayList<>();

    private ArrayList<Five_ANObjectItem> downloadItems = new ArrayList<>();

    /**
     * Bound to the main looper, so refreshes requested from any thread update views on the UI
     * thread.
     */
    private UiHandler handler = new UiHandler(Looper.getMainLooper());
    /**
     * The only message code handleMessage acts on; any other code falls through to the base
     * Handler.
     */
    private static final int MSG_REFRESH = 9999;

    /**
     * Process-wide singleton; both lists and the bulk actions in onClick read from and act on this
     * one manager.
     */
    private DownloadManager transportManager = DownloadManager.getInstance();

    private void hideDownloadingEmpty() {
        ll_download_no_data.setVisibility(View.GONE);
    }

    private void showDownloadList() {
        ll_downloaded_no_data.setVisibility(View.GONE);
        lv_transport_download.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新下载中列表
     */
    private void refreshDownloadingList() {
        //显示当前任务
        ArrayList<Five_DownloadTaskData> taskData = new ArrayList<>();

        // Stored in the field because refreshDownloadedList later checks it to choose which empty
        // view to show.
        downloadTasks = transportManager.getDownloadTasks();
        if (!ListUtils2.isEmpty(downloadTasks)) {
            taskData.addAll(downloadTasks);
        }
        if (taskData.size() > 0) {
            tv_all_start_pause.setVisibility(View.VISIBLE);
            // Here i counts status-3 tasks and j counts status-5 tasks. For example, [3,5,5] gives
            // i=1, j=2: all three are counted but not all are 5, so the label reads "all start".
            // For [3,1], 2 ≠ 1, so it reads "all pause". If every task is 5, the label is empty.
            int i = 0, j = 0;
            for (Five_DownloadTaskData uploadTaskData : taskData) {
                if (3 == uploadTaskData.status) {
                    i++;
                } else if (5 == uploadTaskData.status) {
                    j++;
                }
            }

            if (taskData.size() == (i + j)) {
                if (taskData.size() == j) {
                    tv_all_start_pause.setText("");
                } else {
                    tv_all_start_pause.setText(R.string.all_start_upload_down);
                }
            } else {
                tv_all_start_pause.setText(R.string.all_pause_upload_down);
            }
        } else {
            tv_all_start_pause.setVisibility(View.GONE);
        }

        // A failure inside the adapter is only printed, so the count and visibility updates below
        // still run.
        try {
            if (null != downloadingAdapter) {
                downloadingAdapter.setItems(taskData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!ListUtils2.isEmpty(taskData)) {
            lv_transport_downloading.setVisibility(View.VISIBLE);
            ll_download_no_data.setVisibility(View.GONE);
            ll_transport_downloading.setVisibility(View.VISIBLE);
            String downloading_num = String.format(context.getResources()
                    .getString(R.string.downloading_num), "" + taskData.size());

            tv_downloading_num.setText(downloading_num);

            // Posts SHOW_TRANSPORT_DOT when tasks exist and HIDE_TRANSPORT_DOT_ON_TAB when none do.
            EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.SHOW_TRANSPORT_DOT));
        } else {
            lv_transport_downloading.setVisibility(View.GONE);

            EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.HIDE_TRANSPORT_DOT_ON_TAB));

            ll_transport_downloading.setVisibility(View.GONE);
            // With no running tasks, the finished list is refreshed here too, so callers that
            // refresh both lists run it twice.
            refreshDownloadedList();
        }
    }

    private void showDownloadingEmpty() {
        ll_download_no_data.setVisibility(View.VISIBLE);
    }

    private void showDownloadedEmpty() {
        ll_downloaded_no_data.setVisibility(View.VISIBLE);
        lv_transport_download.setVisibility(View.GONE);
        tv_downloaded_num.setText(R.string.downloaded);
    }

    //刷新下载中列表和已下载列表
    @Override
    protected void onFragmentVisible() {
        refreshDownloadingList();
        refreshDownloadedList();
    }


    @Override
    protected void initData() {
        downloadingAdapter = new DownloadingItemAdapter(context, new ArrayList<Five_DownloadTaskData>());
        lv_transport_downloading.setAdapter(downloadingAdapter);
        downloadedAdapter = new DownloadedItemAdapter(context, new ArrayList<Five_ANObjectItem>());
        lv_transport_download.setAdapter(downloadedAdapter);
        // The first refresh runs one second after the adapters are attached, on the main-looper
        // handler that onDestroy clears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDownloadingList();
                refreshDownloadedList();
            }
        }, 1000);
        tv_all_start_pause.setOnClickListener(this);
    }


    @Override
    protected View createView() {
        View view = View.inflate(activity, R.layout.zfive_fragment_download, null);
        ViewUtils.inject(this, view);
        // The check avoids registering twice when the view is recreated, which greenrobot EventBus
        // rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Only leaves selection mode on both adapters; no task is paused here.
     */
    public void pauseAll() {

        downloadingAdapter.setSelectionMode(false);
        downloadedAdapter.setSelectionMode(false);
    }

    public int getTaskCount() {
        // Sums the selections of both lists, for example 2 running plus 3 finished gives 5.
        return downloadingAdapter.getSelectedItems().size() + downloadedAdapter.getSelectedItems().size();
    }

    public boolean hasActiveTask() {
        boolean cancelable = false;

        // Only selections in the running list are inspected; a selected task with status 1, 2 or 3
        // makes the result true.
        for (Five_DownloadTaskData task : downloadingAdapter.getSelectedItems()) {
            if (2 == task.status
                    || 3 == task.status
                    || 1 == task.status) {
                cancelable = true;
                break;
            }
        }
        return cancelable;
    }

    public boolean isAllTasksShown() {
        // True when every row in both lists is selected; with both lists empty, 0 equals 0, so the
        // result is also true.
        boolean showAll = downloadingAdapter.getSelectedItems().size() + downloadedAdapter.getSelectedItems().size()
                == downloadingAdapter.getCount() + downloadedAdapter.getCount();


        return showAll;
    }

    //刷新完成列表
    public void refreshDownloadedList() {
        //显示完成任务
        ArrayList<Five_ANObjectItem> items = new ArrayList<>();
        downloadItems = transportManager.getItems();
        if (!ListUtils2.isEmpty(downloadItems)) {
            items.addAll(downloadItems);
        }

        try {
            if (null != downloadedAdapter) {
                downloadedAdapter.setItems(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No finished items and no tasks shows only the downloading empty view; no finished items
        // with tasks present shows the downloaded empty view instead.
        if (ListUtils2.isEmpty(items)) {
            if (ListUtils2.isEmpty(downloadTasks)) {
                showDownloadingEmpty();
            } else {
                hideDownloadingEmpty();
                showDownloadedEmpty();
            }
        } else {
            hideDownloadingEmpty();
            showDownloadList();
            ll_transport_downloaded.setVisibility(View.GONE);
            ll_transport_downloaded.setVisibility(View.VISIBLE);
            // The header count comes from the copied list, for example "3" for three finished
            // items.
            String downloaded_num = String.format(context.getResources()
                    .getString(R.string.downloaded_num), "" + items.size());
            tv_downloaded_num.setText(downloaded_num);
        }
    }

    public void startAll() {
        downloadingAdapter.setSelectionMode(true);
        downloadedAdapter.setSelectionMode(true);

        ((Five_MainActivity) context).setSelectionMode(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_all_start_pause) {
            // 如果“全部暂停下载”
            if (ResourceUtil.getString(R.string.all_pause_upload_down, context).equals(tv_all_start_pause.getText())) {
                transportManager.pauseAll();
            } else if (ResourceUtil.getString(R.string.all_start_upload_down, context).equals(tv_all_start_pause.getText())) {
                transportManager.stopAll();
            }
        }
    }

    @Override
    public void onDestroy() {

        downloadingAdapter = null;
        downloadedAdapter = null;
        downloadTasks = null;

        if (downloadItems != null) {
            downloadItems.clear();
            downloadItems = null;
        }
        // Unregistering before clearing the handler stops new events from queuing refreshes after
        // pending ones are removed.
        EventBus.getDefault().unregister(this);

        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    //接收来自下载任务的消息
    @Subscribe
    public void onEventMainThread(TaskEvents.DownloadEvent event) {

        // These event types and -2 only schedule a refresh.
        switch (event.type) {
            case TaskEvents.DownloadEvent.TASKS_RESTORED:
            case TaskEvents.DownloadEvent.TASKS_CHANGED:
            case TaskEvents.DownloadEvent.TASK_PAUSED:
            case TaskEvents.DownloadEvent.RECENT_LIST_CHANGED:
                postMessage(MSG_REFRESH);

                break;
            case TaskEvents.DownloadEvent.TASK_FINISHED:

                Five_DownloadTaskData downloadTaskData = event.downloadTask;

                downloadingAdapter.moveToDownloaded(downloadTaskData, downloadedAdapter, downloadTaskData.objectItem);
                //打开文件时不显示“完成”提示
                if (!event.downloadTask.isOpenFile) {
                    ToastUtils2.showToastSafely(context, R.string.download_status_completed);
                }
                postMessage(MSG_REFRESH);

                break;
            case TaskEvents.DownloadEvent.TASK_FAILED:

                Five_DownloadTaskData errorTask = event.downloadTask;

                // Status 7 suppresses every error toast, but the refresh below is still posted.
                if (errorTask.status != 7) {
                    switch (errorTask.errorCode) {
                        case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                            String noPermission = String.format(context.getResources()
                                    .getString(R.string.dialog_download_no_permission_do_operation), errorTask.objectItem.display);
                            ToastUtils2.showToast(context, noPermission);
                            break;
                        case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                            String notExist = String.format(context.getResources()
                                    .getString(R.string.dialog_download_object_requested_not_exists), errorTask.objectItem.display);
                            ToastUtils2.showToast(context, notExist);
                            break;
                        case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL:
                            String levelOver = String.format(context.getResources()
                                    .getString(R.string.dialog_download_file_level_is_lower_than_doc_classified_evel), errorTask.objectItem.display);
                            ToastUtils2.showToast(context, levelOver);
                            break;
                        case ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED:
                            String fileSizeOver = String.format(ResourceUtil.getString(R.string.toast_download_fail_filesize_beyond, context),
                                    errorTask.objectItem.docname, (FileCacheManager.formatFileSize(errorTask.fileTransportLimitSize)));
                            ToastUtils2.showToast(context, fileSizeOver);
                            break;
                        case ErrorCodeConstants.FILE_ADD_WATERMARK_FAILURE:
                            ToastUtils2.showResourceToast(context, R.string.watermark_make_fail_not_down, new Object[]{errorTask.objectItem.display});
                            break;
                        case ErrorCodeConstants.DOWNLOAD_FAILED_EXCEEDED_LIMIT:
                            ToastUtils2.showToastSafely(context, R.string.download_failed_exceeded_limit);
                            break;
                        case ErrorCodeConstants.FILE_ADDING_WATERMARK:
                        case ErrorCodeConstants.START_ADDING_WATERMARK:
                            ToastUtils2.showToastSafely(context, R.string.watermark_making_please_wait);
                            break;

                        default:

                            ToastUtils2.showToast(context, errorTask.errormsg);

                            break;
                    }
                }


                postMessage(MSG_REFRESH);
                break;
            // Only -1 shows a toast without refreshing; event types not listed here are ignored.
            case -2:
                postMessage(MSG_REFRESH);
                break;
            case -1:
                ToastUtils2.showToastSafely(context, R.string.network_connect_failure);
                break;
        }
    }

    private void postListMessage(int msg, List<Five_DownloadTaskData> tasks) {
        // Dropping any queued message with the same code first means a burst of events leaves at
        // most one pending refresh.
        handler.removeMessages(msg);
        Message message = handler.obtainMessage(msg);
        message.obj = tasks;
        handler.sendMessage(message);
    }

    private void postMessage(int msg) {
        handler.removeMessages(msg);
        Message message = handler.obtainMessage(msg);
        handler.sendMessage(message);
    }

    private class UiHandler extends Handler {

        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    refreshDownloadingList();
                    refreshDownloadedList();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }


    public void setEditMode(boolean selectionMode) {
        // Applies the same select-all flag to both adapters, so the two lists are selected or
        // cleared together.
        downloadingAdapter.selectAll(selectionMode);
        downloadedAdapter.selectAll(selectionMode);
    }

    public void saveTasksAsync(final Five_TransportFragment.DeleteCallback deleteCallback) {
        // The selections are captured on the calling thread before the worker starts, so later
        // selection changes do not affect this run.
        final ArrayList<Five_DownloadTaskData> downloadingTasks = downloadingAdapter.getSelectedItems();
        final ArrayList<Five_ANObjectItem> downloadedItems = downloadedAdapter.getSelectedItems();

        // A Handler built without a Looper uses the calling thread's looper, so this method must
        // be called from a thread that has one; onFinished runs there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                deleteCallback.onFinished();
            }
        };

        new Thread() {
            @Override
            public void run() {
                super.run();
                transportManager.insertTasks(downloadingTasks);
                transportManager.addItems(downloadedItems);
                // Sent only after both manager calls return, so the callback fires once all
                // selected entries are processed.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }
}
