/*
 * Helpers behind photo backup, each reporting through one of the nested callback interfaces.
 * scanImages reads MediaStore image rows on a new thread and groups the ones modified since the
 * saved scan time by parent directory name. listFileNames turns a remote folder listing into
 * name-plus-modified keys. queryFolder, createAlbumFolder and createSubAlbum look up or create
 * remote folders through FolderClient and DocumentClient, showing toasts for errors and reporting
 * the outcome through the callback.
 */
package com.lanmeto.anyshare.imgbackup.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.util.CollectionUtils;
import com.lanmeto.anyshare.util.NetworkUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.FileEntry;
import com.example.asacpubliclibrary.bean.error.AuthErrorInfo;
import com.example.asacpubliclibrary.bean.upload.ANPictureInfo;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.client.DocumentClient;
import com.example.asacpubliclibrary.client.FolderClient;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.lanmeto.libcommon.global.ErrorCodeConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupImgUtils {
	
	public static interface FolderOperationCallback {
		public void onSkipped();
		public void onFolderReady(ANObjectItem data);
		public void onFailed();
	}
	
	public static interface ImagesCallback {
		public void onImagesScanned(HashMap<String, List<UploadFileInfo>> result);
	}
	
	public static interface FileNamesCallback {
		public void onFileNames(ArrayList<String> fileNames);
	}
	
	public static interface FolderCallback {
		public void onFolderCreated(ANObjectItem data);
		public void onFolderError(AuthErrorInfo info);
	}
	
	public static interface DoneCallback {
		public void onDone();
	}
	
	public Context context;
	/**
	 * One map is reused across scans and handed to the caller as is, so a caller still holding it
	 * sees it cleared at the start of the next scan.
	 */
	private HashMap<String, List<UploadFileInfo>> imageMap;
	
	public BackupImgUtils(Context mContext) {
		context = mContext;
		imageMap = new HashMap<String, List<UploadFileInfo>>();
	}
	
	/**
	 * Looks up folderName by path. For not-found codes with needTips, a toast chosen by
	 * noOpenUserDoc is shown and then onFailed; without needTips, onSkipped. Unsupported-URI and
	 * classification-level codes toast and fail. Other errors toast and fail only while the
	 * network is available, and a null info fires no callback at all.
	 */
	public void queryFolder(FolderClient mClient, String folderName, final boolean needTips, final boolean noOpenUserDoc, final FolderOperationCallback callback) {
    	mClient.getInfoByPath(folderName,
    			new FolderClient.InfoCallback() {
    				@Override
                    public void getSuccess(ANObjectItem objInfo) {
    					callback.onFolderReady(objInfo);
                    }

                    @Override
                    public void getFailure(AuthErrorInfo info) {
                        if (null != info) {
                            if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == info.errCode || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == info.errCode) {
                            	if(needTips) {
	                            	if(noOpenUserDoc) {
	                            		ToastUtil.show(
	    		                                context,
	    		                                R.string.backup_img_no_open_userdoc_close);
	                            	} else {
	                            		ToastUtil.show(
	    		                                context,
	    		                                R.string.backup_img_userdoc_close);
	                            	}
                                	callback.onFailed();
                            	} else {
                            		callback.onSkipped();
                            	}
                            } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == info.errCode || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == info.errCode ||
                                    ErrorCodeConstants.URI_ILLEGAL_PARAMS == info.errCode) {
                                ToastUtil.show(context,
                                        R.string.backup_img_service_no_support);
                                callback.onFailed();
                            } else if(ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL == info.errCode) {
                            	ToastUtil.show(context,
                                        R.string.backup_img_folder_create_fail);
                            	callback.onFailed();
                            } else {
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                	ToastUtil.show(context,
                                            info.errMsg);
                                	callback.onFailed();
                                }
                            }
                        }
                    }
                }
        );
    }
	
	/**
	 * Clearing happens on the calling thread before the worker starts. The worker also calls
	 * onImagesScanned, so callers must hop threads themselves, as BackupImgManager does with its
	 * Handler.
	 */
	public void scanImages(final ImagesCallback callback) {
		if(!CollectionUtils.isEmpty(imageMap)) {
			imageMap.clear();
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				ContentResolver mContentResolver = context
						.getContentResolver();
				// 获取SD 卡所有照片
				String[] projection = {MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED};
				Cursor mCursor = mContentResolver.query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
						null, MediaStore.Images.Media.DATE_MODIFIED + "  desc");

				if (mCursor != null) {
					while (mCursor.moveToNext()) {
						ANPictureInfo pictureInfo = new ANPictureInfo();
						// DATE_MODIFIED is in seconds and the saved time is compared after
						// dividing by 1000, so prefs hold milliseconds. For example, a saved
						// 5000000 gives 5000, and the first row with 4999 ends the loop.
						Long checkTime = PrefsUtil.getLastScanTime(context, PrefsUtil.getUserId(context));

						// images are sorted newest first, so stop at the first one older than the last scan
						if(Long.valueOf(mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))) < (checkTime / 1000)) {
							break;
						}
						
						pictureInfo.path = mCursor
								.getString(mCursor
										.getColumnIndex(MediaStore.Images.Media.DATA));
						pictureInfo.name = mCursor
								.getString(mCursor
										.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
						
						pictureInfo.size = mCursor.getLong(mCursor
								.getColumnIndex(MediaStore.Images.Media.SIZE));
						
						// Only the directory's own name is used, so /a/Camera/x.jpg and
						// /b/Camera/y.jpg end up in the same "Camera" list.
						String parentPath = new File(pictureInfo.path).getParentFile().getName();
						
						if(!imageMap.containsKey(parentPath)) {
							List<UploadFileInfo> temp = new ArrayList<>();
							temp.add(pictureInfo);
							
							imageMap.put(parentPath, temp);
							
						} else {
							imageMap.get(parentPath).add(pictureInfo);
						}
					}
					
					// The scan time is saved only when the query gave a cursor. A null cursor
					// means no callback and an unchanged scan time.
					PrefsUtil.saveScanTime(context, PrefsUtil.getUserId(context));
					callback.onImagesScanned(imageMap);
					mCursor.close();
				}
			}
		}).start();
		
	}
	
	/**
	 * The keys must be built exactly as in createUploadTasks, name followed by modified, or
	 * already uploaded images are not recognised. The callback runs only on success.
	 */
	public void listFileNames(DocumentClient docClient, String docId, final FileNamesCallback callback) {
		docClient.listDir(docId, new DocumentClient.ListDirCallback() {
			
			@Override
			public void onSuccess(ArrayList<FileEntry> data) {
				ArrayList<String> result = new ArrayList<>();
				
				for(FileEntry temp:data) {
					result.add(temp.name + temp.modified);
				}
				
				callback.onFileNames(result);
			}
			
			@Override
			public void onFailure(AuthErrorInfo errorInfo) {
			}
		});
	}
	
	/**
	 * Creates the fixed-name album under the saved user doc id. On success with a docid, the album
	 * doc id is saved before onFolderCreated receives an item built from the response, with size
	 * -1 and the directory flag. A response without docid only shows a toast, JSON errors are
	 * printed, and failures with non-null info go to onFolderError.
	 */
	public void createAlbumFolder(DocumentClient client, final FolderCallback callback) {
		client.createDir(
				PrefsUtil.getUserDocId(context, PrefsUtil.getUserId(context)),
				"\u6211\u7684\u76f8\u518c", 1,
				new DocumentClient.CreateDirCallback() {

					@Override
					public void onSuccess(String result) {
						if (result != null) {
							JSONObject json = null;
							try {
								json = new JSONObject(result);
								if (json.has("docid")) {
									PrefsUtil.setAlbumDocId(context,
											json.getString("docid"),
											PrefsUtil.getUserId(context));
									ANObjectItem folderInfo = new ANObjectItem();
									folderInfo.docid = json.getString("docid");
									folderInfo.docname = "\u6211\u7684\u76f8\u518c";
									folderInfo.display = "\u6211\u7684\u76f8\u518c";
									folderInfo.modified = json
											.getLong("modified");
									folderInfo.mModified = folderInfo.modified;
									folderInfo.otag = json.getString("rev");
									folderInfo.size = -1;
									folderInfo.mIsDirectory = true;
									folderInfo.mParentPath = PrefsUtil.getUserDocId(
													context,
													PrefsUtil.getUserId(context));
									
									callback.onFolderCreated(folderInfo);
								} else {
									ToastUtil
											.show(context,
													R.string.toast_create_newfolder_failure);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(AuthErrorInfo errorInfo) {
						if (errorInfo != null) {
							callback.onFolderError(errorInfo);
						}
					}
				});
	}
	
	/**
	 * Creates a second fixed-name folder under docId; onDone fires only on success.
	 */
	public void createSubAlbum(DocumentClient docClient, String docId, final DoneCallback callback) {
		docClient.createFolder(
				docId,
				"\u6211\u7684\u76f8\u518c(2)",
				2,
				new DocumentClient.CreateFolderCallback() {
					
					@Override
					public void onSuccess(String json) {
						callback.onDone();
					}
					
					@Override
					public void onFailure(AuthErrorInfo errorInfo) {
					}
				});
	}
	
}
