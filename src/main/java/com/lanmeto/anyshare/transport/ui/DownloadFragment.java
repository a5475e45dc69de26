/*
 * Screen with two lists, in-progress download tasks and finished downloads, both read from the
 * TransportManager singleton. Download events reach it through EventBus, where error codes become
 * toasts and most types queue a refresh on a main-looper handler. That handler collapses bursts of
 * events into one refresh. refreshDownloading sets the start-all/pause-all button and posts
 * FileEvent 5 or 6, and refreshDownloaded then chooses which empty layout or list to show. The
 * multi-select methods pass each call on to both adapters, and deleteSelected deletes off the main
 * thread and reports back through a Handler. The fragment registers with EventBus in initView and
 * unregisters in onDestroy.
 */
package com.lanmeto.anyshare.transport.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.global.AppEvent;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.lanmeto.anyshare.transport.logic.TransportManager;
import com.lanmeto.anyshare.util.CollectionUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

// 下载界面
public class DownloadFragment extends BaseFragment implements android.view.View.OnClickListener {
    @ViewInject(R.id.tv_download_place)
    private TextView placeText;
    @ViewInject(R.id.ll_transport_downloading)
    private LinearLayout downloadingLayout;
    @ViewInject(R.id.tv_downloading_num)
    private TextView downloadingNumText;
    @ViewInject(R.id.tv_all_start_pause)
    private TextView allActionButton;
    @ViewInject(R.id.lv_transport_downloading)
    private ListView downloadingList;
    @ViewInject(R.id.ll_transport_downloaded)
    private LinearLayout downloadedLayout;
    @ViewInject(R.id.tv_download_num)
    private TextView downloadedNumText;
    @ViewInject(R.id.lv_transport_download)
    private ListView downloadedList;
    @ViewInject(R.id.ll_downloaded_no_data)
    private LinearLayout downloadedEmptyLayout;
    @ViewInject(R.id.ll_download_no_data)
    private LinearLayout downloadingEmptyLayout;
    private DownloadingAdapter downloadingAdapter;
    private DownLoadedAdapter downloadedAdapter;
    /**
     * Holds the last list from getDownloadingTasks. refreshDownloaded reads it to pick the empty
     * layout, so refreshDownloading has to run first for that choice to match the current tasks.
     */
    private ArrayList<DownloadTaskData> downloadingTasks = new ArrayList<>();
    private ArrayList<ANObjectItem> downloadedItems = new ArrayList<>();
    private TransportManager downloadManager = TransportManager.getInstance();

    // 主线程更新UI
    private UiHandler uiHandler = new UiHandler(Looper.getMainLooper());
    private static final int MSG_REFRESH_UI = 9999;

    /**
     * Removes any queued message of the same kind before sending, so events that arrive before the
     * main thread runs coalesce. Example: three events in quick succession leave at most one
     * pending refresh.
     */
    private void postRefresh(int what) {
        uiHandler.removeMessages(what);
        Message msg = uiHandler.obtainMessage(what);
        uiHandler.sendMessage(msg);
    }

    /**
     * 事件总线下载相关事件刷新ui
     */
    @Subscribe
    public void onEventMainThread(AppEvent.RefreshEvent event) {
        // Type -1 only shows a toast, and any type not listed here is ignored without a refresh.
        switch (event.type) {
            case 999:
                postRefresh(MSG_REFRESH_UI);
                break;

            case -1:
                ToastUtil.show(activity, R.string.network_connect_failure);
                break;

            case 1000:
            case 1001:
            case 1004:

                postRefresh(MSG_REFRESH_UI);
                break;

            case 1002:
                DownloadTaskData mdata = event.task;
                // Moves the finished task from the downloading adapter into the downloaded adapter
                // before the refresh. The completion toast is skipped for tasks flagged
                // isOpenFile.
                downloadingAdapter.moveToDownloaded(mdata, downloadedAdapter, mdata.objectItem);

                if (!event.task.isOpenFile) {
                    ToastUtil.show(activity, R.string.download_status_completed);
                }
                postRefresh(MSG_REFRESH_UI);
                break;
            // 下载出错
            case 1005:
                DownloadTaskData data = event.task;
                // For a task whose status is 7 no error toast is shown, but the refresh below
                // still runs.
                if (data.status != 7)
                {
                    switch (data.errorCode) {
                        // 当下载对象不存在
                        case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                            String has_no_exists = String.format(activity.getResources().getString(R.string.dialog_download_object_requested_not_exists), data.objectItem.display);
                            ToastUtil.show(activity, has_no_exists);
                            break;
                            // 用户无下载权限
                        case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                            String no_permisson = String.format(activity.getResources().getString(R.string.dialog_download_no_permission_do_operation), data.objectItem.display);
                            ToastUtil.show(activity, no_permisson);
                            break;
                        case ErrorCodeConstants.FILE_ADD_WATERMARK_FAILURE:
                            ToastUtil.show(activity, R.string.watermark_make_fail_not_down, new Object[]{data.objectItem.display});
                            break;
                        case ErrorCodeConstants.DOWNLOAD_FAILED_EXCEEDED_LIMIT:
                            ToastUtil.show(activity, R.string.download_failed_exceeded_limit);
                            break;
                        case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL:
                            String dialog_download_file_level_is_lower_than_doc_classified_evel = String.format(activity.getResources().getString(R.string.dialog_download_file_level_is_lower_than_doc_classified_evel), data.objectItem.display);
                            ToastUtil.show(activity, dialog_download_file_level_is_lower_than_doc_classified_evel);
                            break;
                        // 水印制作中
                        case ErrorCodeConstants.FILE_ADDING_WATERMARK:
                        case ErrorCodeConstants.START_ADDING_WATERMARK:
                            ToastUtil.show(activity, R.string.watermark_making_please_wait);
                            break;
                        case ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED:
                            // Unlike the other cases, this message uses docname and the task's
                            // transfer limit formatted as a size, instead of display.
                            String dialog_filesize_beyond_limit = String.format(ResourceUtil.getString(R.string.toast_download_fail_filesize_beyond, activity), data.objectItem.docname, SdcardFileUtil.formatSize(data.fileTransportLimitSize));
                            ToastUtil.show(activity, dialog_filesize_beyond_limit);
                            break;
                        default:
                            // 其他错误显示服务器返回的信息
                            ToastUtil.show(activity, data.errormsg);
                            break;
                    }
                }
                postRefresh(MSG_REFRESH_UI);
                break;
            case -2:
                postRefresh(MSG_REFRESH_UI);
                break;
        }
    }

    @Override
    protected View initView() {
        View downloadView = View.inflate(context, R.layout.fragment_download, null);
        // Fills the @ViewInject fields from the inflated view. It must come before initData uses
        // placeText, the lists or the button.
        ViewUtils.inject(this, downloadView);
        // 防止重复注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return downloadView;
    }

    @Override
    protected void initData() {
        // Both adapters start with empty lists; real data arrives with the delayed first refresh.
        downloadingAdapter = new DownloadingAdapter(activity, new ArrayList<DownloadTaskData>());
        downloadingList.setAdapter(downloadingAdapter);
        downloadedAdapter = new DownLoadedAdapter(activity, new ArrayList<ANObjectItem>());
        downloadedList.setAdapter(downloadedAdapter);

        //延迟刷新
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDownloading();
                refreshDownloaded();
            }

        }, 1000);

        allActionButton.setOnClickListener(this);
    }

    private void showDownloadingEmpty() {
        downloadingEmptyLayout.setVisibility(View.VISIBLE);//no data in downloadingEmptyLayout
    }

    private void hideDownloadingEmpty() {
        downloadingEmptyLayout.setVisibility(View.GONE);
    }

    private void showDownloadedEmpty() {
        downloadedEmptyLayout.setVisibility(View.VISIBLE);//no data in downloadedEmptyLayout
        downloadedList.setVisibility(View.GONE);//hide downloadedList
        downloadedNumText.setText(R.string.downloaded);
    }

    private void showDownloadedList() {
        downloadedEmptyLayout.setVisibility(View.GONE);
        downloadedList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void refresh() {
        refreshDownloading();
        refreshDownloaded();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the download path on every resume, so a path changed on another screen shows up
        // when the user returns.
        placeText.setText(String.format(ResourceUtil.getString(R.string.download_place_show,activity),PrefsUtil.getDownloadPath(activity)));
    }

    @Override
    public void onDestroy() {
        // Drops queued refreshes and the delayed first fill, so none of them runs after the
        // adapters are nulled below.
        uiHandler.removeCallbacksAndMessages(null);
        downloadingAdapter = null;
        downloadedAdapter = null;
        downloadingTasks = null;
        if (downloadedItems != null) {
            downloadedItems.clear();
            downloadedItems = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 刷新下载列表
    private void refreshDownloading() {
        ArrayList<DownloadTaskData> tasks = new ArrayList<DownloadTaskData>();
        // The manager's list is copied into a new list, so the adapter never holds the manager's
        // own list.
        downloadingTasks = downloadManager.getDownloadingTasks();
        if (!CollectionUtils.isEmpty(downloadingTasks)) {
            tasks.addAll(downloadingTasks);
        }
        if (tasks.size() > 0)//有下载任务
        {
            allActionButton.setVisibility(View.VISIBLE);

            // Counts tasks with status 3 and status 5. If every task is one of these, the button
            // reads start-all, or goes blank when all are 5; any other status makes it pause-all.
            // Example: statuses [3,5,2] give pause-all, [3,5] give start-all, and [5,5] give an
            // empty but still visible button.
            int num3 = 0, num5 = 0;
            for (DownloadTaskData task : tasks) {
                if (3 == task.status)
                {
                    num3++;
                } else if (5 == task.status)
                {
                    num5++;
                }
            }
            if (tasks.size() == (num3 + num5)) {
                if (tasks.size() == num5) {
                    allActionButton.setText("");
                } else {
                    allActionButton.setText(R.string.all_start_upload_down);//显示开始全部
                }
            } else {
                allActionButton.setText(R.string.all_pause_upload_down);//显示暂停全部
            }
        } else {
            // 隐藏
            allActionButton.setVisibility(View.GONE);
        }

        try {
            if (downloadingAdapter != null) {
                downloadingAdapter.setItems(tasks);//刷新适配器数据
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!CollectionUtils.isEmpty(tasks)) {
            downloadingList.setVisibility(View.VISIBLE);
            downloadingEmptyLayout.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.VISIBLE);
            String contentCount = String.format(activity.getResources().getString(R.string.downloading), tasks.size() + "");
            downloadingNumText.setText(contentCount);
            // Posts FileEvent 5 when tasks exist and 6 when there are none, for listeners outside
            // this fragment.
            EventBus.getDefault().post(new AppEvent.FileEvent(5));

        } else {
            downloadingList.setVisibility(View.GONE);
            EventBus.getDefault().post(new AppEvent.FileEvent(6));
            downloadingLayout.setVisibility(View.GONE);
            // With no tasks left, this calls refreshDownloaded, which reads the downloadingTasks
            // just stored and settles the empty layouts.
            refreshDownloaded();
        }
    }

    public void refreshDownloaded() {
        ArrayList<ANObjectItem> items = new ArrayList<ANObjectItem>();
        downloadedItems = downloadManager.getDownloadedItems();
        if (!CollectionUtils.isEmpty(downloadedItems)) {
            items.addAll(downloadedItems);
        }
        try {
            if (downloadedAdapter != null) {
                downloadedAdapter.setItems(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nothing at all gives only the downloading-empty layout. Tasks but no finished items give
        // the downloaded-empty layout. Finished items give the list and its count.
        if (CollectionUtils.isEmpty(items)) {
            if (CollectionUtils.isEmpty(downloadingTasks)) {
                showDownloadingEmpty();
            } else {
                hideDownloadingEmpty();
                showDownloadedEmpty();
            }

        } else {
            hideDownloadingEmpty();
            showDownloadedList();
            downloadedLayout.setVisibility(View.GONE);
            downloadedLayout.setVisibility(View.VISIBLE);
            String contentCount = String.format(activity.getResources().getString(R.string.downloaded_num), items.size() + "");
            downloadedNumText.setText(contentCount);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_all_start_pause://判断用哪一种
                // The action is chosen by matching the button's current text to the resource
                // strings, so the label refreshDownloading set decides it. A blank label matches
                // neither string and does nothing.
                if (ResourceUtil.getString(R.string.all_pause_upload_down,activity).equals(allActionButton.getText())) {
                    downloadManager.pauseAll();
                } else if (ResourceUtil.getString(R.string.all_start_upload_down,activity).equals(allActionButton.getText())) {
                    downloadManager.startAll();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 作为多选的聚合入口
     */
    public void enterSelectMode() {
        // Both adapters switch together, and MainActivity is also put into multi-select mode.
        downloadingAdapter.setSelectMode(true);
        downloadedAdapter.setSelectMode(true);
        ((MainActivity) activity).setMultiSelectMode(true);
    }

    public void exitSelectMode() {
        downloadingAdapter.setSelectMode(false);
        downloadedAdapter.setSelectMode(false);
    }

    public void selectAll(boolean all) {
        downloadingAdapter.selectAll(all);
        downloadedAdapter.selectAll(all);
    }

    public void deleteSelected(final TransportFragment.ClearCallback callback) {
        // getSelectedItems returns each adapter's live selection list, so the thread below works
        // on those same list objects.
        final ArrayList<DownloadTaskData> choiceItems = downloadingAdapter.getSelectedItems();
        final ArrayList<ANObjectItem> selectedItems = downloadedAdapter.getSelectedItems();
        // The no-argument Handler binds to the calling thread's Looper, so callback.onFinished
        // runs on that thread (the UI thread when called from the screen).
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callback.onFinished();
            }
        };
        // Both deletions run off the UI thread, tasks first and then finished items, and the empty
        // message is sent only after both return.
        new Thread() {
            @Override
            public void run(){
                super.run();
                downloadManager.deleteTasks(choiceItems);
                downloadManager.deleteDownloadedItems(selectedItems);
                handler.sendEmptyMessage(0);
            }
        }.start();


    }

    public int getSelectedCount() {
        return downloadingAdapter.getSelectedItems().size()
                + downloadedAdapter.getSelectedItems().size();
    }

    /**
     * True as soon as any selected downloading task has status 1, 2 or 3. Finished items are not
     * checked.
     */
    public boolean hasActiveTask() {
        for (DownloadTaskData item : downloadingAdapter.getSelectedItems()) {
            if (item.status == 2
                    || item.status == 3
                    || item.status == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares combined selected and listed counts, so with both lists empty 0 equals 0 and it
     * returns true.
     */
    public boolean isAllSelected() {
        int selectedCount = downloadingAdapter.getSelectedItems().size()
                + downloadedAdapter.getSelectedItems().size();
        int totalCount = downloadingAdapter.getCount()
                + downloadedAdapter.getCount();
        return selectedCount == totalCount;
    }

    /**
     * Bound to the main looper, so a refresh touches views on the UI thread whatever thread posted
     * the message.
     */
    private class UiHandler extends Handler {
        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    refreshDownloading();
                    refreshDownloaded();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    //静态缓存bitmap用
    public static HashMap<String, Bitmap> bitmapCache = new HashMap();
}
