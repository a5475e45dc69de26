/*
 * Drives photo backup for the current user. A scan of gallery images, grouped by parent folder,
 * fills backupFiles, and createUploadTasks turns the images not already in the remote album into
 * stored upload tasks. startBackup makes sure the user doc id and album doc id are saved before
 * uploadNext starts an ImageUploader for the first pending task. Results come back through
 * uploadListener, which deletes finished or dropped tasks, posts EventBus events and calls
 * resumeBackup so the next task is taken. The network hooks only act while the per-user
 * backup-running flag is set.
 */
package com.lanmeto.anyshare.imgbackup.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.global.AppEvent;
import com.lanmeto.anyshare.imgbackup.db.BackupImgTaskDHHelper;
import com.lanmeto.anyshare.imgbackup.db.SelectBackupImgDBHelper;
import com.lanmeto.anyshare.setting.db.BackupSwitchDBHelper;
import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.lanmeto.anyshare.transport.logic.TaskCallback;
import com.lanmeto.anyshare.util.CollectionUtils;
import com.lanmeto.anyshare.util.NetworkUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.util.IdGenerator;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.AuthErrorInfo;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.client.DocumentClient;
import com.example.asacpubliclibrary.client.FolderClient;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BackupImgManager extends BackupManagerBase {
	
	/**
	 * Latest scan result, keyed by the parent directory name of each image. It is set in the scan
	 * callback and read by createUploadTasks, which iterates it without a null check, so a scan
	 * must have delivered it before createUploadTasks runs.
	 */
	HashMap<String, List<UploadFileInfo>> backupFiles;
	
	private BackupImgUtils imgUtils;
	private SelectBackupImgDBHelper selectDbHelper;
	
	private BackupImgTaskDHHelper taskDbHelper;
	private BackupSwitchDBHelper switchDbHelper;
	
    /**
     * Both clients are built from the same saved user, token, server and ports. This one lists,
     * creates folders in and creates the album, while cloudClient is used only for path lookups
     * through queryFolder.
     */
    private DocumentClient uploadClient;
    private FolderClient cloudClient;
    
    /**
     * Read once at construction and used only by uploadNext for the selection check; every other
     * method reads PrefsUtil.getUserId again on each call.
     */
    private String userId;
    
	public BackupImgManager(Context context) {
		super(context);
		
		taskDbHelper = new BackupImgTaskDHHelper(this.context);
		switchDbHelper = new BackupSwitchDBHelper(this.context);
		
		imgUtils = new BackupImgUtils(this.context);
		// The two ports come from the prefs keys "eacp" and "efast", falling back to the AppConfig
		// defaults when nothing is saved.
		uploadClient = new DocumentClient(this.context,
	            PrefsUtil.getUserId(this.context), PrefsUtil.getTokenId(this.context),
	            PrefsUtil.getServerAddress(this.context),
	            PrefsUtil.getInt("eacp",
	            		AppConfig.EACP_PORT_DEFAULT_INT, this.context),
	            PrefsUtil.getInt("efast",
	            		AppConfig.EFAST_PORT_DEFAULT_INT, this.context));
		cloudClient = new FolderClient(this.context,
	            PrefsUtil.getUserId(this.context), PrefsUtil.getTokenId(this.context),
	            PrefsUtil.getServerAddress(this.context),
	            PrefsUtil.getInt("eacp",
	            		AppConfig.EACP_PORT_DEFAULT_INT, this.context),
	            PrefsUtil.getInt("efast",
	            		AppConfig.EFAST_PORT_DEFAULT_INT, this.context));
		selectDbHelper = new SelectBackupImgDBHelper(this.context);
		
		userId = PrefsUtil.getUserId(this.context);
		
	}

	@Override
	public void onInit() {
	}

	@Override
	public void onNetworkChanged() {
		// Only acts while backup is running for this user. Offline sets state 8, a network that
		// allows backup resumes, and any other network sets state 7, which are the same states
		// uploadNext assigns in the same conditions.
		if(PrefsUtil.isBackupRunning(context, PrefsUtil.getUserId(context))) {
			if(NetworkUtils.isOffline(context) == true) {
				ImgBackupManager.getInstance().setTaskState(8);
			} else if(NetworkUtils.canBackupNow(context) == true) {
				ImgBackupManager.getInstance().resumeBackup();
			} else {
				ImgBackupManager.getInstance().setTaskState(7);
			}
		}
		
	}

	@Override
	public void onWifiConnected() {
		if(PrefsUtil.isBackupRunning(context, PrefsUtil.getUserId(context))) {
			ImgBackupManager.getInstance().resumeBackup();
		}
	}

	@Override
	public void onWifiLost() {
		// Wi-Fi loss gives state 7, the value uploadNext uses when it must wait for Wi-Fi.
		if(PrefsUtil.isBackupRunning(context, PrefsUtil.getUserId(context))) {
			ImgBackupManager.getInstance().setTaskState(7);
		}
	}

	@Override
	public void onNetworkSwitched() {
		if(PrefsUtil.isBackupRunning(context, PrefsUtil.getUserId(context))) {
			// State 7 is written before resumeBackup is asked to go on, on the new network.
			ImgBackupManager.getInstance().setTaskState(7);
			ImgBackupManager.getInstance().resumeBackup();
		}
	}

	@Override
	public void onNetworkLost() {
		if(PrefsUtil.isBackupRunning(context, PrefsUtil.getUserId(context))) {
			ImgBackupManager.getInstance().setTaskState(8);
		}
	}
	
	/**
	 * The scan runs on a worker thread and its callback only sends message 1 to this Handler, so
	 * the album listing and task creation run on the Looper of the thread that called
	 * scanAndUpload. With autoStart and a saved album doc id, remote names are fetched first so
	 * that images already uploaded are skipped. Otherwise an empty list makes every scanned image
	 * a task.
	 */
	public void scanAndUpload(final boolean autoStart) {
		
		try {
			final Handler handler = new Handler() {
		        @Override
		        public void handleMessage(Message msg) {
		            super.handleMessage(msg);
		            
		            if (msg.what == 1) {
		            	if(autoStart && PrefsUtil.getAlbumDocId(context, PrefsUtil.getUserId(context)).length() > 0) {
		    				imgUtils.listFileNames(uploadClient, PrefsUtil.getAlbumDocId(context, PrefsUtil.getUserId(context)), new BackupImgUtils.FileNamesCallback() {
		    					
		    					@Override
		    					public void onFileNames(ArrayList<String> fileNames) {
		    						createUploadTasks(fileNames, autoStart);
		    					}
		    				});
		    			} else {
		    				createUploadTasks(new ArrayList<String>(), autoStart);
		    			}
		            }
		        }
			};
			
			imgUtils.scanImages(new BackupImgUtils.ImagesCallback() {
				
				@Override
				public void onImagesScanned(HashMap<String, List<UploadFileInfo>> result) {
					backupFiles = result;
					
					handler.sendEmptyMessage(1);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * An image is skipped when its name joined to its file's lastModified matches a key from
	 * listFileNames, which builds keys the same way from remote name plus modified. For example,
	 * IMG_1.jpg with lastModified 1234 gives the key IMG_1.jpg1234.
	 */
	public void createUploadTasks(ArrayList<String> fileNames, boolean autoStart) {
		List<UploadTaskData> newTasks = new ArrayList<>();
		
		// With nothing pending, autoStart is forced on, so new tasks start whatever the caller
		// passed.
		if(ImgBackupManager.getInstance().getPendingTasks().size() == 0) {
			autoStart = true;
		}
		
		for(String key:backupFiles.keySet()) {
			for(UploadFileInfo fileInfo:backupFiles.get(key)) {
				File temp = new File(fileInfo.path);
				if(!fileNames.contains(fileInfo.name + temp.lastModified())) {
					UploadTaskData task = new UploadTaskData();
					
					task.setProgress(0);
					task.progressText = "0MB/0MB";
					task.setSpeed(0);
					task.setTaskId(""+IdGenerator.nextId());
					task.setFileInfo(fileInfo);
					// folderName carries the scan key, the parent directory name, into the stored
					// task.
					task.folderName = key;
					task.modifiedTime = temp.lastModified();
					task.uploadType = 2;
					
					newTasks.add(task);
				}
			}
		}
		
		// Starting depends on addTasks reporting success, so a failed insert never starts an
		// upload.
		if(taskDbHelper.addTasks(newTasks)) {
			if(autoStart) {
				startBackup();
			}
		}
	}
	
	/**
	 * Resolves the upload target and re-enters itself until an album doc id exists. With an album
	 * id it uploads at once. With only a user doc id it creates the album under it. With neither,
	 * it looks up the root folder by the saved username, stores that as the user doc id and calls
	 * startBackup again, which then takes the album branch.
	 */
	public void startBackup() {
		if(PrefsUtil.getAlbumDocId(context, PrefsUtil.getUserId(context)).length() > 0) {
			uploadNext();
		} else if(PrefsUtil.getUserDocId(context, PrefsUtil.getUserId(context)).length() > 0){
			imgUtils.createAlbumFolder(uploadClient, new BackupImgUtils.FolderCallback() {
				
				@Override
				public void onFolderCreated(ANObjectItem data) {
					// createAlbumFolder has already saved the new album doc id, so uploadNext has
					// a target. ActionEvent 4 hands out the folder item first.
					EventBus.getDefault().post(
							new AppEvent.ActionEvent(4, data));
					uploadNext();
				}
				
				@Override
				public void onFolderError(AuthErrorInfo info) {
					// Name clash: the album path under the username is looked up instead. needTips
					// is false, so a not-found result goes to onSkipped, which does nothing here.
					// A found object with size above -1 gets a second album created under its
					// docid and startBackup runs again. Otherwise its docid becomes the album doc
					// id. createAlbumFolder marks the folders it builds with size -1.
					if(info.errCode == ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE || info.errCode == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE) {
						String rootName = PrefsUtil.getString("username", "",
								context);
						imgUtils.queryFolder(cloudClient, rootName + "/\u6211\u7684\u76f8\u518c", false, false, new BackupImgUtils.FolderOperationCallback() {
							
							@Override
							public void onSkipped() {
							}
							
							@Override
							public void onFolderReady(ANObjectItem objInfo) {
								if (objInfo.size > -1) {
									imgUtils.createSubAlbum(uploadClient, objInfo.docid, new BackupImgUtils.DoneCallback() {
										
										@Override
										public void onDone() {
											startBackup();
										}
									});
								} else {
									PrefsUtil.setAlbumDocId(context,
											objInfo.docid,
											PrefsUtil.getUserId(context));
									uploadNext();
								}
							}
							
							@Override
							public void onFailed() {
							}
						});
					} else if(info.errCode == ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH) {
						ToastUtil.show(context, R.string.backup_img_fail_quota_is_insufficient);
						// State 4 is the value updateTaskState uses to clear the backup-running
						// flag, so every remaining branch here stops the backup after its toast.
						ImgBackupManager.getInstance().setTaskState(4);
					} else if(info.errCode == ErrorCodeConstants.SERVICE_QUOTA_IS_NOT_ENOUGH) {
						ToastUtil.show(context, info.errMsg);
						ImgBackupManager.getInstance().setTaskState(4);
					} else if(info.errCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
						// The saved user doc no longer exists, so its id is cleared; a later
						// startBackup looks it up again by username.
						PrefsUtil.setUserDocId(context, "",
								PrefsUtil.getUserId(context));
						ToastUtil.show(context, R.string.backup_img_userdoc_close);
						ImgBackupManager.getInstance().setTaskState(4);
					} else if(info.errCode == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
						ToastUtil.show(context, R.string.the_user_has_been_frozen);
						ImgBackupManager.getInstance().setTaskState(4);
					} else if(info.errCode == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
						ToastUtil.show(context, R.string.asc_user_not_auth_upload);
						ImgBackupManager.getInstance().setTaskState(4);
					} else {
						ToastUtil.show(context, info.errMsg);
						ImgBackupManager.getInstance().setTaskState(4);
					}
				}
			});
		} else {
			String rootName = PrefsUtil.getString("username", "",
					context);
			// needTips is true, so a not-found root shows a toast and calls onFailed, which is
			// empty here. Backup then stops without any change of task state.
			imgUtils.queryFolder(cloudClient, rootName, true, false, new BackupImgUtils.FolderOperationCallback() {
				
				@Override
				public void onSkipped() {
				}
				
				@Override
				public void onFolderReady(ANObjectItem objInfo) {
					// Saving the user doc id before recursing is what lets the next startBackup
					// take the createAlbumFolder branch instead of looking up the root again.
					PrefsUtil.setUserDocId(context,
							objInfo.docid, PrefsUtil.getUserId(context));
					startBackup();
				}
				
				@Override
				public void onFailed() {
				}
			});
		}
	}
	
	/**
	 * Only the head of the pending list is handled. Later tasks are reached when uploadListener
	 * calls resumeBackup after this one ends.
	 */
	private void uploadNext() {
		// Makes sure a "Camera" selection exists for userId before any upload; an existing
		// selection is left alone.
		if(!selectDbHelper.hasSelection(userId)) {
			selectDbHelper.addSelection(userId, "Camera");
		}
		
		ArrayList<UploadTaskData> tasks = ImgBackupManager.getInstance().getPendingTasks();
		if(tasks.size() != 0) {
			
			UploadTaskData task = tasks.get(0);
			
			// The state depends on the network and is stored before starting, so the saved task
			// matches whether startUploadTask will actually upload it.
			if(NetworkUtils.isOffline(context) == true) {
				task.state = 8;
			} else if(NetworkUtils.mustWaitForWifi(context) == true) {
				task.state = 7;
			} else {
				task.state = 1;
			}
			
			taskDbHelper.updateTask(task.taskId, task);
			
			startUploadTask(task);
		}
	}
	
	/**
	 * Sets the running flag and posts 2000 for any state, but only state 1 gets an ImageUploader.
	 * Tasks in state 7 or 8 stay queued until a network hook resumes them.
	 */
	private void startUploadTask(UploadTaskData task) {
		PrefsUtil.setBackupRunning(context, PrefsUtil.getUserId(context), true);
		
		EventBus.getDefault().post(
				new AppEvent.TaskStateEvent(2000,
						task));
		
		if(task.state == 1) {
			ImageUploader imageUploader = new ImageUploader(task, context);
			File tempFile = new File(task.getFileInfo().path);
			imageUploader.setCallback(uploadListener);
			imageUploader.upload(
	        		PrefsUtil.getAlbumDocId(context, PrefsUtil.getUserId(context)),
	        		tempFile, task.uploadType);
		}
	}
	
	/**
	 * Applies state to the head pending task, stores it and posts 2000; an empty pending list does
	 * nothing. State 4 also clears the running flag, after which the network hooks and
	 * uploadListener stop resuming.
	 */
	public void updateTaskState(int state) {
		ArrayList<UploadTaskData> tasks = ImgBackupManager.getInstance().getPendingTasks();
		if(tasks.size() != 0) {
			if(state == 4) {
				PrefsUtil.setBackupRunning(context, PrefsUtil.getUserId(context), false);
			}
			
			UploadTaskData task = tasks.get(0);
			
			ImageUploader imageUploader = new ImageUploader(task, context);
			
			task.state = state;
			
			imageUploader.cancel();
			
			taskDbHelper.updateTask(task.taskId, task);
			
			EventBus.getDefault().post(
					new AppEvent.TaskStateEvent(2000,
							task));
		}
	}
	
	public ArrayList<UploadTaskData> getTaskList() {
		return taskDbHelper.getTasks();
	}
	
	/**
	 * The switch helpers below key their row by the user id read on each call, so they follow
	 * whichever user is saved in prefs at that moment.
	 */
	public boolean isBackupEnabled() {
		return switchDbHelper.isBackupEnabled(PrefsUtil.getUserId(context));
	}
	
	public boolean isWifiOnly() {
		return switchDbHelper.isWifiOnly(PrefsUtil.getUserId(context));
	}
	
	public void initSwitch() {
		// Inserts a row with false and true for the current user only when none exists, so
		// settings already chosen are kept.
		if(!switchDbHelper.exists(PrefsUtil.getUserId(context))) {
			switchDbHelper.insert(PrefsUtil.getUserId(context), false, true);
		}
	}
	
	public void setBackupEnabled(boolean backupEnabled) {
		switchDbHelper.setBackupEnabled(PrefsUtil.getUserId(context), backupEnabled);
	}
	
	public void setWifiOnly(boolean isWifiOnly) {
		switchDbHelper.setWifiOnly(PrefsUtil.getUserId(context), isWifiOnly);
	}
	
	@Override
	public void destroy() {
		// The super call unregisters the receivers before the three helpers close, so no network
		// hook reaches a closed database. The manager cannot be used after this.
		super.destroy();
		
		CollectionUtils.clear(backupFiles);
		taskDbHelper.close();
		switchDbHelper.close();
		selectDbHelper.close();
	}
	
	/**
	 * Handles updates by the state each task reports. State 5 branches on errorCode, 1 forwards
	 * progress, 3 finishes the task and 4 only posts the task. Task removal and resumeBackup
	 * happen only in the branches that drop or finish a task.
	 */
	private TaskCallback<UploadTaskData> uploadListener = new TaskCallback<UploadTaskData>() {

		@Override
		public void onTaskUpdate(UploadTaskData data) {
			if(data != null) {
				switch (data.state) {
				case 5:
					switch (data.errorCode) {
					case ErrorCodeConstants.SERVICE_QUOTA_IS_NOT_ENOUGH:
						ToastUtil.show(context, data.errorMessage);
						ImgBackupManager.getInstance().setTaskState(4);
						break;
					case ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH:
						ToastUtil.show(context, R.string.backup_img_fail_quota_is_insufficient);
						ImgBackupManager.getInstance().setTaskState(4);
						break;
					case ErrorCodeConstants.FILE_UPLOAD_TYPE_FORBIDDEN:
						String message = String.format(
								ResourceUtil.getString(
										R.string.toast_upload_fail_filetype_forbidden,
										context), data.getFileInfo().name);
						ToastUtil.show(context, message);
						ImgBackupManager.getInstance().setTaskState(4);
						break;
					case ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED:
						message = String.format(
								ResourceUtil.getString(
										R.string.toast_upload_fail_filesize_beyond,
										context), data.getFileInfo().name,
										SdcardFileUtil.formatSize(data.maxFileSize));
						ToastUtil.show(context, message);
						ImgBackupManager.getInstance().setTaskState(4);
						break;
					// Clearing the album doc id makes startBackup resolve or create the album
					// again before the next upload.
					case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
						PrefsUtil.setAlbumDocId(context, "",
								PrefsUtil.getUserId(context));
						
						ImgBackupManager.getInstance().resumeBackup();
						break;
					case -10000:
					case ErrorCodeConstants.USER_IS_DISABLED:
					case ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE:
					case ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED:
					case ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN:
					case ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS:
					case ErrorCodeConstants.ACCOUNT_IP_LIMITED:
					case ErrorCodeConstants.DEVICE_IS_ERASED:
					case ErrorCodeConstants.DEVICE_IS_DISABLED:
						// the task is kept for a later retry
						if(PrefsUtil.isBackupRunning(context, PrefsUtil.getUserId(context))) {
							ImgBackupManager.getInstance().resumeBackup();
						}
						break;
					case ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN:
						ToastUtil.show(context, R.string.the_user_has_been_frozen);
						ImgBackupManager.getInstance().setTaskState(4);
						break;
					case ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH:
						ToastUtil.show(context, R.string.asc_user_not_auth_upload);
						ImgBackupManager.getInstance().setTaskState(4);
						break;
					// Any other error drops the task from the task database and posts 2004, as
					// state 3 does, so the queue moves past that file when backup is still
					// running.
					default:
						taskDbHelper.deleteTask(data.taskId);
						EventBus.getDefault().post(
								new AppEvent.TaskStateEvent(
										2004, data));
						
						if(PrefsUtil.isBackupRunning(context, PrefsUtil.getUserId(context))) {
							ImgBackupManager.getInstance().resumeBackup();
						}
						break;
					}
					
					break;
				case 1:
					// Progress is forwarded only while running, so updates that arrive after
					// backup stops are not posted.
					if (PrefsUtil.isBackupRunning(context, PrefsUtil.getUserId(context))) {
						EventBus.getDefault().post(
								new AppEvent.TaskStateEvent(
										2000, data));
					}
					break;
				case 3:
					// The task is deleted before resumeBackup so it is not picked up again.
					// ActionEvent 4 carries the uploaded item, the same event used for a new album
					// folder.
					taskDbHelper.deleteTask(data.taskId);
					EventBus.getDefault().post(
							new AppEvent.ActionEvent(4, data.uploadedItem));
					EventBus.getDefault().post(
							new AppEvent.TaskStateEvent(
									2004, data));
					if(PrefsUtil.isBackupRunning(context, PrefsUtil.getUserId(context))) {
						ImgBackupManager.getInstance().resumeBackup();
					}
					break;
				case 4:
					
					// Posts 2000 with no resume, so the queue waits here.
					EventBus.getDefault().post(
							new AppEvent.TaskStateEvent(
									2000, data));
					break;

				default:
					break;
				}
			}
		}
	};
	
	
}
