/*
 * Downloads a file that has no built-in preview and opens it with FileUtils2.openFile once it is
 * on disk, showing download progress in the meantime. initView reads the "file" extra and asks the
 * DownloadManager singleton whether the item can be opened at once; if not, it starts or resumes
 * the task stored in DownloadTaskDBHelper, depending on that task's status. Download events arrive
 * through EventBus in onEventMainThread, which registers in createContentView and unregisters in
 * onDestroy. That method computes progress from the local file's length, posts it to
 * messageHandler, opens the file when the download finishes and shows a toast when it fails.
 * netReceiver sends message 1001 to the same handler when the network fails.
 */
package com.lanmeto.anyshare.zfive.preview.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.history.db.HistoryDbHelper;
import com.lanmeto.anyshare.database.DownloadTaskDBHelper;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.global.UploadHelper;
import com.lanmeto.anyshare.zfive.transport.bean.Five_DownloadTaskData;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.FileUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class Five_OtherFileDownOpenActivity extends BaseActivity {

	// Message codes used with messageHandler; 1001 comes from netReceiver.
	private static final int MSG_DOWNLOAD_COMPLETE = 10000;
	private static final int MSG_PROGRESS_UPDATE = 9999;

    @BindView(R.id.pb_download)
	public ProgressBar pb_download;
    @BindView(R.id.ll_loading)
    public LinearLayout ll_loading;

	private Five_ANObjectItem item;
	private HistoryDbHelper offlineStore;
	private DownloadTaskDBHelper downloadStore;
	private FileCacheManager taskHelper;
	private DownloadManager downloadManager = DownloadManager.getInstance();

	@Override
	public View createContentView() {
		View view = View.inflate(activityContext, R.layout.zfive_activity_onther_file_down_open, null);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return view;
	}

	@Override
	public void initView() {

		// Routes netReceiver's network messages to messageHandler; both onDestroy and the
		// download-complete case clear this link again.
		netReceiver.setHandler(messageHandler);

		offlineStore = new HistoryDbHelper(activityContext);
		downloadStore = new DownloadTaskDBHelper(activityContext);
		taskHelper = new FileCacheManager(activityContext);
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			item = (Five_ANObjectItem) bundle.getSerializable("file");
			// reDownload is false only when DownloadManager reports the item as downloading and
			// its waterMarkType matches the one just received. Only in that case, and only when
			// findItem returned an item, is the file opened at once. In every other case, for
			// example when isDownloading is false, progress starts at 0.
			Five_ANObjectItem oldItem = DownloadManager.getInstance().findItem(item);
			boolean downloading = DownloadManager.getInstance().isDownloading(item);
			boolean reDownload = false;
			if (downloading) {
				if (!item.waterMarkType.equals(DownloadManager.getInstance().findItem(item).waterMarkType)) {
					reDownload = true;
				}
			} else {
				reDownload = true;
			}
			if (oldItem != null && !reDownload) {
				// A size of 0 is replaced by the length of the cached file when that file exists,
				// so updateProgress(size, size) shows 100 percent; if the size stays 0, the bar
				// shows 0.
				if (item.size == 0) {
					File file = taskHelper.getThumbnailFile(oldItem);
					if (file.exists()) {
						item.size = file.length();
					}
				}
				updateProgress(item.size, item.size);
				// finish only schedules the close, so openDownloadedFile still runs and starts the
				// viewer afterwards.
				finish();
				openDownloadedFile();
			}
			else {
				updateProgress(0, item.size);
			}
			// These checks run on both branches above, including after the file was opened at
			// once. Stored tasks with status 3, 1, 7 or 8 are started directly, while status 2 is
			// first passed to resumeTask. getTask is called again for each comparison.
			if(item != null && downloadStore.getTask(item.docid) != null
					&& (downloadStore.getTask(item.docid).status == 3
					|| downloadStore.getTask(item.docid).status == 1
					|| downloadStore.getTask(item.docid).status == 7
					|| downloadStore.getTask(item.docid).status == 8)){
				downloadManager.startTask(downloadStore.getTask(item.docid),true);
			}
			if(item != null && downloadStore.getTask(item.docid) != null
					&& downloadStore.getTask(item.docid).status == 2){
				downloadManager.resumeTask(downloadStore.getTask(item.docid));
				downloadManager.startTask(downloadStore.getTask(item.docid),true);
			}
		}
	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Network failure: shows a toast, passes a status-7 task to resumeTask and closes the
			// screen.
			case 1001:
				ToastUtils2.showToast(activityContext, ResourceUtil.getString(R.string.network_connect_failure, activityContext));
				if(item != null && downloadStore.getTask(item.docid) != null && downloadStore.getTask(item.docid).status == 7){
					downloadManager.resumeTask(downloadStore.getTask(item.docid));
				}
				finish();
				break;

			case MSG_PROGRESS_UPDATE:
				int progress = msg.arg1;
				String detail = (String) msg.obj;
				updateProgressBar(progress, detail);
				break;
			// Opens the file the same way as the immediate-open path in initView, then detaches
			// netReceiver.
			case MSG_DOWNLOAD_COMPLETE:
				if (item != null) {
					updateProgress(item.size, item.size);
					finish();
					openDownloadedFile();
				} else {
					finish();
				}
	            netReceiver.clearHandler();
				break;
			default:
				break;
			}
		}
	};

	// Before opening, stores in UploadHelper's static fields the item, its local root path and
	// that path's last-modified time, which File returns as 0 when the path does not exist. A
	// waterMarkType of "2" switches the name to getWaterMarkName, as onEventMainThread does, so
	// the lookup uses the watermarked copy. If DownloadManager has no entry, the screen closes
	// without opening anything. Otherwise the item is added to the history store after the file is
	// opened.
	private void openDownloadedFile() {
		UploadHelper.sIsUploading = true;
		UploadHelper.uploadStartTime = new File(taskHelper.getDocumentRootPath(item)).lastModified();
		UploadHelper.currentParentItem = item;
		UploadHelper.currentPath=(new FileCacheManager(activityContext)).getDocumentRootPath(item);
		Five_ANObjectItem objectItem = DownloadManager.getInstance().findItem(item);
		if(objectItem != null){
			if (objectItem.waterMarkType.equals("2")) {
				objectItem.docname = objectItem.getWaterMarkName();
				objectItem.display = objectItem.docname;
			}
		}
		File file = null;

		if (null != objectItem) {
			file = taskHelper.getThumbnailFile(objectItem);
		} else {
			finish();
			return;
		}
		FileUtils2.openFile(FileUtils2.appContext, file);
		if (null != item)
			offlineStore.insertItem(item);

	}

	@Override
	public void onBackPressed() {
		// A status-2 task is passed to resumeTask before the screen closes.
		if(item != null && downloadStore.getTask(item.docid) != null && downloadStore.getTask(item.docid).status == 2){
			downloadManager.resumeTask(downloadStore.getTask(item.docid));
		}
		finish();
		overridePreviousTransition();
	}
	
	@Override
	protected void onDestroy() {
		// After unregistering, no further download events or network messages reach this activity.
		item = null;
		taskHelper = null;
        netReceiver.clearHandler();
        EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void postProgressMessage(int progress, String detail) {
		// Drops any progress update that is still pending, so only the newest percentage is drawn
		// when events arrive faster than the UI thread handles them.
		messageHandler.removeMessages(MSG_PROGRESS_UPDATE);
		Message message = messageHandler.obtainMessage(MSG_PROGRESS_UPDATE);
		message.arg1 = progress;
		message.obj = detail;
		messageHandler.sendMessage(message);
	}

    // The detail text is not shown; only the bar is updated.
    private void updateProgressBar(int percent, String detail) {
		pb_download.setProgress(percent);
	}

	private void updateProgress(long downloadsize, long size) {
		String detail;

		if (downloadsize == size && size == 0) {
			pb_download.setProgress(0);
		} else {
			// Float division truncated to an int, for example 512 of 2048 bytes gives 25. The case
			// where both values are 0 is handled above so it does not divide by zero.
			final int percent = (int) ((float) downloadsize / size * 100f);
			pb_download.setProgress(percent);
		}
		String downloadSize = com.lanmeto.libcommon.zfive.util.FileCacheManager.formatFileSizeDecimal(downloadsize);
		String nowSize = com.lanmeto.libcommon.zfive.util.FileCacheManager.formatFileSizeDecimal(size);
		detail = downloadSize + " / " + nowSize;
	}

	/**
	 * 处理下载事件：更新进度、打开已下载的文件或提示错误
	 */
	@Subscribe
	public void onEventMainThread(TaskEvents.DownloadEvent event) {
		int docStatus = event.type;
		// The item is cloned, so the watermark rename only changes the copy used to build the
		// local path, not item itself.
		Five_ANObjectItem downloadObjectItem = item.clone();
		if(item.waterMarkType.equals("2")){
    		downloadObjectItem.docname = downloadObjectItem.getWaterMarkName();
    		downloadObjectItem.display = downloadObjectItem.docname;
    	}
		File tmpFile = new File(taskHelper.getDocumentRootPath(downloadObjectItem));
		// Progress is the local file's length over item.size, for example 300 of 1200 bytes gives
		// 25, and a size of 0 gives 0.
		int percent = item.size == 0 ? 0 : (int) ((float) tmpFile.length() / item.size * 100f);
		String detail = String.format("%s / %s", com.lanmeto.libcommon.zfive.util.FileCacheManager.formatFileSizeDecimal(tmpFile.length()), com.lanmeto.libcommon.zfive.util.FileCacheManager.formatFileSizeDecimal(item.size));
		switch (docStatus) {
		case -2:
		case TaskEvents.DownloadEvent.TASKS_RESTORED:
		case TaskEvents.DownloadEvent.TASKS_CHANGED:
		case TaskEvents.DownloadEvent.TASK_PAUSED:
		case TaskEvents.DownloadEvent.RECENT_LIST_CHANGED:
			postProgressMessage(percent, detail);
			break;
		case TaskEvents.DownloadEvent.TASK_FINISHED:
			postProgressMessage(100, String.format("%s / %s", com.lanmeto.libcommon.zfive.util.FileCacheManager.formatFileSizeDecimal(item.size), com.lanmeto.libcommon.zfive.util.FileCacheManager.formatFileSizeDecimal(item.size)));
			openDownloadedFile();// 1.open 2.finish
			finish();
			break;
		case -1:
			ToastUtils2.showToastSafely(activityContext, R.string.network_connect_failure);
			break;
		case TaskEvents.DownloadEvent.TASK_FAILED:
			Five_DownloadTaskData tmpTask = event.downloadTask;
			// Failures reported with status 7 are ignored and the screen stays open; any other
			// failure shows a toast chosen by errorCode and then closes. The default case shows
			// the task's own errormsg.
			if (tmpTask.status != 7) {
				detail = tmpTask.errormsg;
				switch (tmpTask.errorCode) {
                case ErrorCodeConstants.DOWNLOAD_FAILED_EXCEEDED_LIMIT:
                    ToastUtils2.showToastSafely(activityContext, R.string.download_failed_exceeded_limit);
                    break;
                case ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED:// 文件上传下载大小超上限
                    // Fills the string resource with the document name and the transfer limit
                    // formatted by formatFileSize.
                    detail = String.format(ResourceUtil.getString(R.string.toast_open_fail_filesize_beyond, activityContext),
                            tmpTask.objectItem.docname, com.lanmeto.libcommon.zfive.util.FileCacheManager.formatFileSize(tmpTask.fileTransportLimitSize));
                    ToastUtils2.showToast(activityContext, detail);
                    break;
				case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
					detail = String.format(
							activityContext.getResources()
									.getString(R.string.dialog_download_no_permission_do_operation),
							tmpTask.objectItem.display);
					ToastUtils2.showToast(activityContext, detail);
					break;
				case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL:
					detail = String.format(activityContext.getResources().getString(
							R.string.dialog_download_file_level_is_lower_than_doc_classified_evel),
							tmpTask.objectItem.display);
					ToastUtils2.showToast(activityContext, detail);
					break;
				case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
					detail = String.format(
							activityContext.getResources()
									.getString(R.string.dialog_download_object_requested_not_exists),
							tmpTask.objectItem.display);
					ToastUtils2.showToast(activityContext, detail);
					break;
				case ErrorCodeConstants.FILE_ADD_WATERMARK_FAILURE:
					ToastUtils2.showResourceToast(activityContext, R.string.watermark_make_fail_not_open, new Object[]{tmpTask.objectItem.display});
					break;
				case ErrorCodeConstants.FILE_ADDING_WATERMARK:
				case ErrorCodeConstants.START_ADDING_WATERMARK:
					ToastUtils2.showToastSafely(activityContext, R.string.watermark_making_please_wait);
					break;
				default:
					ToastUtils2.showToast(activityContext, detail);
					break;
				}
				finish();
			}
			break;
		}
	}

}
