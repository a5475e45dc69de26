/*
 * Drives the upload of one backup item held in a Five_UploadTaskData. uploadPicture starts a
 * multipart upload into the album folder, and uploadFile either sends a part or, once the parts
 * are ended, checks the server copy. The shared uploadListener turns UploadClient results into
 * status codes and error fields on the task data. As each part finishes, the next part number and
 * the part list are written to the BackupTaskDao. State changes are pushed to the optional
 * TaskListener through dispatchTaskState, and cancel, stopWithState and clearDispatcher let the
 * owner stop the upload or detach.
 */
package com.lanmeto.anyshare.zfive.imgbackup.logic;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.backup.db.BackupTaskDao;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.anyshare.zfive.transport.bean.UploadExtraInfo;
import com.lanmeto.anyshare.zfive.transport.logic.TaskListener;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.docapi.UploadClient;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.DocRevisionInfo;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备份任务
 */
public class BackupTask{
	private final static String TAG = "Five_BackupTask";
	private Context context;
	/** 任务状态存储器 */
	private BackupTaskDao uploadStateStore;
	/**
	 * Receiver of state changes; while it is null, changes are only kept on taskData.
	 */
	private TaskListener dispatcher;
	private Five_UploadTaskData taskData;
	private UploadClient uploader;
	private FileApiClient2 documentApi;


	/**
	 * Both clients are built from the same stored user id, token and domain, plus the two ports
	 * read under the eacp and efast keys.
	 */
	public BackupTask(Five_UploadTaskData taskData, Context ctx, BackupTaskDao taskList) {
		this.taskData = taskData;
		this.uploadStateStore = taskList;
		context = ctx;
		uploader = new UploadClient(context, AppPreferences.getUserId(context),
				AppPreferences.getTokenId(context),
				AppPreferences.getDomain(context),
				AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context),
				AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
		documentApi = new FileApiClient2(context,
				AppPreferences.getUserId(context),
				AppPreferences.getTokenId(context),
				AppPreferences.getDomain(context),
				AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context),
				AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
	}

	/**
	 * 发送任务状态更新
	 */
	private void dispatchTaskState() {
		if (dispatcher != null) {
			// A failure (status 5) reaches the listener 1500 ms later, while every other status is
			// sent at once. new Handler() binds to the calling thread's Looper, so a failure must
			// be dispatched from a thread that has one.
			if (taskData.status == 5) {
				// 延迟发送失败状态
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Checked again because clearDispatcher may run during the delay, in which
						// case the delayed failure is dropped.
						if (dispatcher != null) {
							dispatcher.onChanged(taskData);
						}
					}
				}, 1500);
			} else {
				dispatcher.onChanged(taskData);
			}
		}
	}

	/**
	 * 获取当前任务数据
	 */
	public Five_UploadTaskData getTaskData() {
		return taskData;
	}

	/**
	 * 清除任务调度器引用
	 */
	public void clearDispatcher() {
		// A delayed failure that is still pending is not delivered after this, because its
		// runnable checks dispatcher again.
		if (dispatcher != null) {
			dispatcher = null;
		}
	}


	/**
	 * Starts a multipart upload of mFile into the album folder whose docid createAlbumFolder
	 * stored. onInitUploaded is where the returned upload id, docid and rev are kept for
	 * uploadFile.
	 */
	public void uploadPicture(Five_UploadTaskData mTaskData, File mFile, int partNum, int n) {
		String parentDocid = AppPreferences.getMyimgDocid(context, AppPreferences.getUserId(context));
		uploader.initMultiUpload(parentDocid, mTaskData.getFileInfo().filePath, mFile, partNum, n, 1);
		// The listener is attached after each request; cancel and stopWithState detach it.
		uploader.setListener(uploadListener);
	}

	public void uploadFile(final String docid, File mFile, String mRev, String uploadId, String range, int partNum, int n) {
		// Without extra info nothing is sent and no state is dispatched.
		if (taskData.getExtraInfo() == null) {
			return;
		}
		// Once onPartUploaded has marked the upload ended and parts are recorded, the file is not
		// sent again; instead, the server copy at docid and mRev is checked.
		if (taskData.getExtraInfo().isEnded && taskData.getExtraInfo().partInfo != null) {
			documentApi.getFileMetadata(docid, mRev, new FileApiClient2.MetadataCallback() {
				@Override
				public void onSuccess(DocRevisionInfo info) {
					// Status 3 together with a parentItem describing the uploaded file, with the
					// album folder as its parent.
					taskData.setStatus(3);
					Five_ANObjectItem current = new Five_ANObjectItem();
					current.docname = info.name;
					current.display = info.name;
					current.size = taskData.getFileInfo().fileSize;
					current.docid = docid;
					current.otag = mRev;
					current.doctype = taskData.getObjectItem().doctype;
					current.mModified = info.modified;
					current.mIsDirectory = false;
					current.attr = 268457300;
					current.mParentPath = AppPreferences.getMyimgDocid(context, AppPreferences.getUserId(context));
					taskData.parentItem = current;
					dispatchTaskState();
				}

				@Override
				public void onFailure(FileInfo info) {
					if (info != null) {
						int code = info.kind;
						// For these two codes, the recorded parts are submitted again through
						// completeUpload instead of failing, and no state is dispatched.
						if (code == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS || code == ErrorCodeConstants.DOWNLOAD_UNCOMPLETED_FILE_VERSION_IS_NOT_ALLOWED) {
							uploader.completeUpload(taskData.getExtraInfo().partDocId, taskData.getExtraInfo().rev, taskData.getFileInfo().filePath, taskData.getExtraInfo().uploadId, taskData.getExtraInfo().partInfo);
							uploader.setListener(uploadListener);
							return;
						}
					}
					taskData.setStatus(5);
					// errorCode is 1000 when there is no FileInfo.
					taskData.errorCode = info != null ? info.kind : 1000;
					// Without a FileInfo, both the message and the detail fall back to the
					// server-timeout string.
					taskData.errorMsg = info != null ? info.name : ResourceUtil.getString(R.string.login_config_server_timeout, context);
					taskData.errorDetail = info != null ? info.path : ResourceUtil.getString(R.string.login_config_server_timeout, context);
					dispatchTaskState();
				}
			});
		} else {
			// Parts remain: the given range is sent as part partNum of n, and uploadListener
			// handles the outcome.
			uploader.uploadPart(docid, mFile, mRev, uploadId, range, partNum, n);
			uploader.setListener(uploadListener);
		}
	}

	/**
	 * 取消上传请求
	 */
	public void cancel() {
		// Status 2 is set before the requests are cancelled and dispatched after the listener is
		// cleared.
		taskData.status = 2;
		uploader.cancelAll();
		uploader.clearListener();

		// 发送取消状态
		dispatchTaskState();
	}

	/**
	 * 设置任务状态监听器
	 */
	public void setDispatcher(TaskListener listener) {
		dispatcher = listener;
	}

	/**
	 * 停止任务并保留当前状态
	 */
	public void stopWithState(int state) {
		taskData.status = state;
		uploader.cancelAll();
		// The listener is detached only while parts are still pending (isEnded false). With no
		// extra info, or with an ended upload, it stays attached after cancelAll.
		if (taskData != null && taskData.getExtraInfo() != null && !taskData.getExtraInfo().isEnded) {
			uploader.clearListener();
		}

		// 发送状态更新
		if (taskData != null) {
			dispatchTaskState();
		}
	}

    /**
     * 上传监听器
     */
    UploadClient.UploadListener uploadListener = new UploadClient.UploadListener() {
        @Override
        public void onProgress(long progress, long contentLength) {

        }

		@Override
		public void onSpeedProgress(long curProgress, long contentLength, String speed) {
			taskData.setStatus(1);
			// Percent as an int: 512 of 2048 bytes gives 0.25 * 100 = 25. When both values are 0,
			// the float division yields NaN and the cast gives 0.
			taskData.setProgress((int) (((float) curProgress / contentLength) * 100));
			// 速度
			taskData.speed = speed;
			// 进度
			String progressStr = String.format("%s / %s", FileCacheManager.formatFileSizeDecimal(curProgress),
					FileCacheManager.formatFileSizeDecimal(contentLength));
			// sizeProgress carries a "sent / total" text.
			taskData.sizeProgress = progressStr;
			dispatchTaskState();
		}

        // 单文件上传完成
        @Override
        public void onComplete(String parentDir) {
            // Status 6 and onDup 3 are written together with the parent directory the uploader
            // returns.
            taskData.setStatus(6);
			taskData.parentDir = parentDir;
            taskData.onDup=3;

            dispatchTaskState();
        }

        @Override
        public void onError(final Exception exception, final FileInfo dataInfo) {
            // Codes in isIgnorableError leave the task untouched and dispatch nothing.
            if (dataInfo != null && isIgnorableError(dataInfo.kind)) {
                return;
            }
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                // 没有网络时，不更新失败状态，维持当前状态
                return;
            }
            // Only ADD_DATA_BLOCK_TO_THE_COMPLETED_FILE_VERSION_IS_NOT_ALLOWED, with extra info
            // present, leads to a server check. Every other error sets status 5, with errorCode -1
            // and uploadedSize -1 when there is no FileInfo.
            if (dataInfo == null || dataInfo.kind != ErrorCodeConstants.ADD_DATA_BLOCK_TO_THE_COMPLETED_FILE_VERSION_IS_NOT_ALLOWED || taskData.getExtraInfo() == null) {
                taskData.setStatus(5);
                taskData.error = exception;
                taskData.errorCode = dataInfo != null ? dataInfo.kind : -1;
				taskData.errorMsg = dataInfo != null ? dataInfo.name : ResourceUtil.getString(R.string.login_config_server_timeout, context);
				taskData.errorDetail = dataInfo != null ? dataInfo.path : ResourceUtil.getString(R.string.login_config_server_timeout, context);
                taskData.uploadedSize = dataInfo != null ? dataInfo.size : -1;
                dispatchTaskState();
                return;
            }
            // The part docid and rev saved in onInitUploaded identify the server copy to inspect;
            // if its metadata is found, the error becomes status 3.
            final String docid = taskData.getExtraInfo().partDocId;
            final String otag = taskData.getExtraInfo().rev;
            documentApi.getFileMetadata(docid, otag, new FileApiClient2.MetadataCallback() {
                @Override
                public void onSuccess(DocRevisionInfo info) {
                    taskData.setStatus(3);
                    Five_ANObjectItem current = new Five_ANObjectItem();
                    current.docname = info.name;
                    current.display = info.name;
                    current.size = taskData.getFileInfo().fileSize;
                    current.docid = docid;
                    current.otag = otag;
                    current.doctype = taskData.getObjectItem().doctype;
                    current.mModified = info.modified;
                    current.mIsDirectory = false;
                    current.attr = 268457300;
                    current.mParentPath = AppPreferences.getMyimgDocid(context, AppPreferences.getUserId(context));
                    taskData.parentItem = current;
                    dispatchTaskState();
                }

                @Override
                public void onFailure(FileInfo info) {
                    taskData.setStatus(5);
                    taskData.error = exception;
                    // This failure path sets only error and errorCode, leaving errorMsg and
                    // errorDetail as they were.
                    taskData.errorCode = info != null ? info.kind : -1;
                    dispatchTaskState();
                }
            });

        }

        @Override
        public void onUploadInitialized(String docid, String otag, long modified, String display) {
            // Builds the finished-file item from the values the uploader reports, with the stored
            // album folder id as its parent, and sets status 3.
            taskData.setStatus(3);
            Five_ANObjectItem current = new Five_ANObjectItem();
            current.display = display;
            current.docname = display;
            current.size = taskData.getFileInfo().fileSize;
            current.docid = docid;
            current.otag = otag;
            current.doctype = taskData.getObjectItem().doctype;
            current.mModified = modified;
            current.mIsDirectory = false;
            current.attr = 268457300;
            current.mParentPath = AppPreferences.getMyimgDocid(context, AppPreferences.getUserId(context));
            taskData.parentItem = current;
            dispatchTaskState();
        }

        // 初始化上传成功
        @Override
        public void onInitUploaded(String uploadId, String docid, String parentDocid, String rev) {
            taskData.setStatus(6);
            // A fresh UploadExtraInfo replaces any previous one, so part numbering restarts at 1
            // with no recorded parts and isEnded false.
            UploadExtraInfo adapter = new UploadExtraInfo();
            adapter.uploadId = uploadId;
            adapter.partDocId = docid;//docid
            adapter.rev = rev;//rev
            adapter.currentPartNo = 1;
            adapter.isEnded = false;
            taskData.setExtraInfo(adapter);
			taskData.parentDir = parentDocid;
            dispatchTaskState();
        }


		// 分片上传成功回调
		@Override
		public void onPartUploadedNext(String uploadId, int currentPartNum, String partToken, int partToken_status, int mNext_PartNu) {
			UploadExtraInfo extra = taskData.getExtraInfo();
			if (extra == null) {
				return;
			}
			// 存储下一个分段值到数据库
			extra.currentPartNo = mNext_PartNu;
			try {
				if (extra.partInfo != null) {
					JSONArray array = new JSONArray();
					array.put(partToken);
					array.put(partToken_status);
					extra.partInfo.put("" + currentPartNum, array);
				} else {
					extra.partInfo = new JSONObject();
					JSONArray array = new JSONArray();
					array.put(TextUtils.isEmpty(partToken) ? "" : partToken);
					array.put(partToken_status);
					extra.partInfo.put("" + currentPartNum, array);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			uploadStateStore.updatePartInfo(taskData.taskId, extra.partInfo.toString());
			uploadStateStore.updatePartNo(taskData.taskId, mNext_PartNu);
		}
		@Override
		public void onPartUploaded(String uploadId, int partNum, String mPartToken, int num) {
			UploadExtraInfo extra = taskData.getExtraInfo();
			if (extra == null) {
				return;
			}
			// Setting isEnded makes a later uploadFile check metadata instead of sending parts
			// again.
			extra.isEnded = true;
			try {
				if (extra.partInfo != null) {
					JSONArray array = new JSONArray();
					array.put(TextUtils.isEmpty(mPartToken) ? "" : mPartToken);
					array.put(num);
					extra.partInfo.put("" + partNum, array);
				} else {
					extra.partInfo = new JSONObject();
					JSONArray array = new JSONArray();
					array.put(TextUtils.isEmpty(mPartToken) ? "" : mPartToken);
					array.put(num);
					extra.partInfo.put("" + partNum, array);
				}
				// Submits every recorded part; passing this re-attaches the same uploadListener.
				uploader.completeUpload(extra.partDocId, extra.rev,
						taskData.getFileInfo().filePath, extra.uploadId,
						extra.partInfo);
				uploader.setListener(this);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The final part map is stored with the flag true. A JSONException above skips
			// completeUpload, but this save still runs.
			uploadStateStore.updatePartState(taskData.taskId,  extra.partInfo.toString(), true);
		}

        // 分片上传失败回调
        @Override
        public void onPartError(final int partNum, final Exception error, final FileInfo dataInfo) {

            // Unlike onError, ignorable codes are not filtered here; only a missing network leaves
            // the state unchanged.
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                // 没有网络时，不更新失败状态，维持当前状态
                return;
            }
            if (dataInfo == null || dataInfo.kind != ErrorCodeConstants.ADD_DATA_BLOCK_TO_THE_COMPLETED_FILE_VERSION_IS_NOT_ALLOWED || taskData.getExtraInfo() == null) {
                taskData.setStatus(5);
                taskData.error = error;
                taskData.errorCode = dataInfo != null ? dataInfo.kind : -1;
				taskData.errorMsg = dataInfo != null ? dataInfo.name : ResourceUtil.getString(R.string.login_config_server_timeout, context);
				taskData.errorDetail = dataInfo != null ? dataInfo.path : ResourceUtil.getString(R.string.login_config_server_timeout, context);
                taskData.uploadedSize = dataInfo != null ? dataInfo.size : -1;
                dispatchTaskState();
                return;
            }
            final String docid = taskData.getExtraInfo().partDocId;
            final String otag = taskData.getExtraInfo().rev;
            documentApi.getFileMetadata(docid, otag, new FileApiClient2.MetadataCallback() {
                @Override
                public void onSuccess(DocRevisionInfo info) {
                    taskData.setStatus(3);
                    Five_ANObjectItem current = new Five_ANObjectItem();
                    current.docname = info.name;
                    current.display = info.name;
                    current.size = taskData.getFileInfo().fileSize;
                    current.docid = docid;
                    current.otag = otag;
                    current.doctype = taskData.getObjectItem().doctype;
                    current.mModified = info.modified;
                    current.mIsDirectory = false;
                    current.attr = 268457300;
                    current.mParentPath = AppPreferences.getMyimgDocid(context, AppPreferences.getUserId(context));
                    taskData.parentItem = current;
                    dispatchTaskState();
                }

                @Override
                public void onFailure(FileInfo info) {
                    // As in onError, only error and errorCode are set on this path.
                    taskData.setStatus(5);
                    taskData.error = error;
                    taskData.errorCode = info != null ? info.kind : -1;
                    dispatchTaskState();
                }
            });

        }

    };


	/**
	 * Codes for which onError returns silently; onPartError does not consult this list.
	 */
	private boolean isIgnorableError(int code) {
		return code == ErrorCodeConstants.DEVICE_IS_DISABLED
				|| code == ErrorCodeConstants.DEVICE_IS_ERASED
				|| code == ErrorCodeConstants.DISABLED_OR_PAST_USER
				|| code == ErrorCodeConstants.ACCOUNT_IP_LIMITED
				|| code == ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS
				|| code == ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE
				|| code == ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED
				|| code == ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN
				|| code == ErrorCodeConstants.USER_IS_DISABLED
				|| code == ErrorCodeConstants.ADMIN_IDCARD_UNENABLE;
	}

}
