/*
 * Acts as the presenter behind a cloud file list. It fetches the entry document list and folder
 * listings from the server, keeps local copies through two DAOs so it can work offline, and pushes
 * the results to a FileListView. Navigation state lives in navStack, whose last element is the
 * open folder; childrenByParent holds a tree of virtual path folders built from the entry list;
 * currentItems holds the rows on screen, and most methods read or replace these three. Downloads
 * and deletes run as queues: each server callback removes the head item, updates doneCount and
 * failCount, then calls the starter again until the list is empty. After the four-argument
 * constructor, initTransport must run before browsing, because it creates the clients, DAOs and
 * lists the other methods use.
 */
package com.lanmeto.anyshare.zfive.file.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.comment.ui.Five_CommentActivity;
import com.lanmeto.anyshare.zfive.customview.Five_FileSortOperateManager;
import com.lanmeto.anyshare.zfive.customview.popupmenu.Five_IgnoreSureCancleMenuManager;
import com.lanmeto.anyshare.zfive.destparent.ui.Five_DestParentActivity;
import com.lanmeto.anyshare.zfive.file.db.Five_DocumentDao;
import com.lanmeto.anyshare.zfive.file.db.Five_EntryDao;
import com.lanmeto.anyshare.zfive.file.db.Five_EntryFileCacheInfo;
import com.lanmeto.anyshare.zfive.file.logic.FileCopyOperator;
import com.lanmeto.anyshare.zfive.file.logic.FileListView;
import com.lanmeto.anyshare.zfive.file.logic.FileMoveOperator;
import com.lanmeto.anyshare.zfive.file.logic.Five_FileListPage;
import com.lanmeto.anyshare.zfive.file.ui.upload.Five_UploadCameraActivity;
import com.lanmeto.anyshare.zfive.file.ui.upload.Five_UploadFileActivity;
import com.lanmeto.anyshare.zfive.file.ui.upload.Five_UploadImageActivity;
import com.lanmeto.anyshare.zfive.file.ui.upload.Five_UploadMusicActivity;
import com.lanmeto.anyshare.zfive.file.ui.upload.Five_UploadVideoActivity;
import com.lanmeto.anyshare.zfive.global.AppConfig;
import com.lanmeto.anyshare.zfive.global.FiveGlobalEvents;
import com.lanmeto.anyshare.zfive.inner.ui.Five_InnerLinkActivity;
import com.lanmeto.anyshare.zfive.recently.db.Five_CommonHistoryDBHelper;
import com.lanmeto.anyshare.zfive.share.ui.Five_ShareActivity;
import com.lanmeto.anyshare.zfive.transport.bean.Five_DownloadTaskData;
import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.anyshare.zfive.transport.db.Five_DownloadTaskDBHelper;
import com.lanmeto.anyshare.zfive.transport.db.Five_DownloadedHistoryDBHelper;
import com.lanmeto.anyshare.zfive.transport.db.Five_UploadHistoryDBHelper;
import com.lanmeto.anyshare.zfive.transport.logic.Five_UploadAPI;
import com.lanmeto.anyshare.zfive.transport.logic.FiveTransportManager;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.CollectionUtil;
import com.lanmeto.anyshare.zfive.util.Five_CacheUtil;
import com.lanmeto.anyshare.zfive.util.FileActionHelper;
import com.lanmeto.anyshare.zfive.util.FileNameValidator;
import com.lanmeto.anyshare.zfive.util.FileOpenHelper;
import com.lanmeto.anyshare.zfive.util.NetworkUtils;
import com.lanmeto.anyshare.zfive.util.ToastUtils;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.customview.Five_CustomDialog;
import com.lanmeto.libcommon.zfive.util.Five_SystemUtil;
import com.lanmeto.libcommon.zfive.util.IdGenerator;
import com.lanmeto.libcommon.zfive.util.ResourceUtils;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.example.asacpubliclibrary.zfive.bean.Five_ANObjectItem;
import com.example.asacpubliclibrary.zfive.bean.FileEntry;
import com.example.asacpubliclibrary.zfive.bean.ObjectDetail;
import com.example.asacpubliclibrary.zfive.bean.error.ApiError;
import com.example.asacpubliclibrary.zfive.bean.inner.Five_InnerTemplateInfo;
import com.example.asacpubliclibrary.zfive.bean.inner.Five_Ownerinfo;
import com.example.asacpubliclibrary.zfive.bean.inner.Five_Perminfo;
import com.example.asacpubliclibrary.zfive.bean.login.Five_UserInfo;
import com.example.asacpubliclibrary.zfive.bean.share.Five_ExternalLinkInfo;
import com.example.asacpubliclibrary.zfive.bean.share.Five_LinkInfo;
import com.example.asacpubliclibrary.zfive.bean.upload.Five_UploadFileInfo;
import com.example.asacpubliclibrary.zfive.client.AccountClient;
import com.example.asacpubliclibrary.zfive.client.AnyShareClient;
import com.example.asacpubliclibrary.zfive.client.ExternalLinkClient;
import com.example.asacpubliclibrary.zfive.client.Five_TransportClient;
import com.example.asacpubliclibrary.zfive.client.InnerLinkClient;
import com.example.asacpubliclibrary.zfive.utils.AppPrefUtil;
import com.example.asacpubliclibrary.zfive.utils.Five_SdcardFileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.platformtools.MMApplicationContext;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

public class Five_Five_CloudFileOperatePresenter {
	private Context context;
	private FileListView listView;
	private AnyShareClient objectClient;
	private Five_TransportClient transportClient;
	private Five_IgnoreSureCancleMenuManager ignoreMenu;
	/**
	 * Public so the hosting page can swap it; openUploadActivity starts upload screens through it
	 * and skips the start when it is null.
	 */
	public Five_FileListPage.FileListPageCallback listCallback;
	private Five_FileSortOperateManager sortManager;
	private FileMoveOperator moveOperator;
	private FileCopyOperator copyOperator;
	private Five_DownloadTaskDBHelper downloadTaskDb;
	private Five_CommonHistoryDBHelper commonHistoryDb;
	private Five_DownloadedHistoryDBHelper downloadedHistoryDb;
	private Five_UploadHistoryDBHelper uploadHistoryDb;
	/**
	 * Path of opened items from the top level down; the last element is the folder on screen, and
	 * an empty stack means the top-level entry list is showing.
	 */
	private ArrayList<Five_ANObjectItem> navStack;
	ArrayList<Five_ANObjectItem> cachedItems = new ArrayList<>();
	private AccountClient accountClient;
	private ExternalLinkClient externalLinkClient;
	private InnerLinkClient innerLinkClient;
	private Five_CacheUtil cacheUtil;
	/**
	 * Copied onto every row built from a server listing in openFolder, so those rows carry the
	 * doctype of the page that owns this presenter.
	 */
	private String docType;

	/**
	 * Builds only the object and transport clients, from the stored user id, token, host and
	 * eacp/efast ports (falling back to AppConfig defaults), plus the three download-error
	 * dialogs. listView, navStack, currentItems and both DAOs stay null.
	 */
	public Five_Five_CloudFileOperatePresenter(Context context) {
		this.context = context;
		downloadTaskDb = new Five_DownloadTaskDBHelper(this.context);
		objectClient = new AnyShareClient(this.context, AppPrefUtil.getUserId(this.context), AppPrefUtil.getToken(this.context), AppPrefUtil.getServerHost(this.context), AppPrefUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, this.context), AppPrefUtil.getInt("efast", AppConfig.DEFAULT_EFAST_PORT, this.context));
		transportClient = new Five_TransportClient(this.context, AppPrefUtil.getUserId(this.context), AppPrefUtil.getToken(this.context), AppPrefUtil.getServerHost(this.context), AppPrefUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, this.context), AppPrefUtil.getInt("efast", AppConfig.DEFAULT_EFAST_PORT, this.context));
		notExistDialog = new Five_FileDeleteNoAttrDialogManager(this.context);
		noPermDialog = new Five_FileDeleteNoAttrDialogManager(this.context);
		levelDialog = new Five_FileDeleteNoAttrDialogManager(this.context);
	}

	/**
	 * Creates the list-bound dialogs and the ignore menu and reads the upload part threshold, but
	 * no server clients; initTransport creates those and must run before any server call.
	 */
	public Five_Five_CloudFileOperatePresenter(Context context, FileListView listView,
			Five_FileListPage.FileListPageCallback listCallback, Five_FileSortOperateManager sortManager) {
		this.listView = listView;
		this.context = context;
		notExistDialog = new Five_FileDeleteNoAttrDialogManager(this.context);
		noPermDialog = new Five_FileDeleteNoAttrDialogManager(this.context);
		levelDialog = new Five_FileDeleteNoAttrDialogManager(this.context);
		// Unlike the three dialogs above, the two delete dialogs receive the list view as well as
		// the context.
		deleteNoPermDialog = new Five_FileDeleteNoAttrDialogManager(this.context, listView);
		deleteLevelDialog = new Five_FileDeleteNoAttrDialogManager(this.context, listView);
		deleteLockedDialog = new Five_FileDeleteNoAttrDialogManager(this.context);
		ignoreMenu = new Five_IgnoreSureCancleMenuManager(this.context, listView);
		this.listCallback = listCallback;
		this.sortManager = sortManager;
		// The threshold comes from the "part_min_size" preference and falls back to 4194304 bytes,
		// which is 4 × 1024 × 1024, i.e. 4 MiB.
		partMinSize = AppPrefUtil.getInt("part_min_size", 4194304, this.context);
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	/**
	 * Rebuilds every DAO and client from the values currently stored in AppPrefUtil, so calling it
	 * again after the token or host changes picks up the new values. The two address arguments are
	 * only passed on to openItem.
	 */
	public void initTransport(String anyshareAddress, String expressAddress) {
		commonHistoryDb = new Five_CommonHistoryDBHelper(context);
		downloadTaskDb = new Five_DownloadTaskDBHelper(context);
		downloadedHistoryDb = new Five_DownloadedHistoryDBHelper(context);
		uploadHistoryDb = new Five_UploadHistoryDBHelper(context);
		cacheUtil = new Five_CacheUtil(context);
		accountClient = new AccountClient(context, AppPrefUtil.getServerHost(context), AppPrefUtil.getInt(
				"eacp", AppConfig.DEFAULT_EACP_PORT, context));
		objectClient = new AnyShareClient(context, AppPrefUtil.getUserId(context), AppPrefUtil.getToken(context), AppPrefUtil.getServerHost(context), AppPrefUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, context), AppPrefUtil.getInt("efast", AppConfig.DEFAULT_EFAST_PORT, context));
		externalLinkClient = new ExternalLinkClient(context, AppPrefUtil.getUserId(context), AppPrefUtil.getToken(context), AppPrefUtil.getServerHost(context), AppPrefUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, context), AppPrefUtil.getInt("efast", AppConfig.DEFAULT_EFAST_PORT, context));
		innerLinkClient = new InnerLinkClient(context, AppPrefUtil.getUserId(context), AppPrefUtil.getToken(context), AppPrefUtil.getServerHost(context), AppPrefUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, context), AppPrefUtil.getInt("efast", AppConfig.DEFAULT_EFAST_PORT, context));
		transportClient = new Five_TransportClient(context, AppPrefUtil.getUserId(context), AppPrefUtil.getToken(context), AppPrefUtil.getServerHost(context), AppPrefUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, context), AppPrefUtil.getInt("efast", AppConfig.DEFAULT_EFAST_PORT, context));
		// The move and copy operators share this objectClient and list view, so they must be built
		// after both exist.
		moveOperator = new FileMoveOperator(context, objectClient, listView);
		copyOperator = new FileCopyOperator(context, objectClient, listView);
		// Replaces the navigation stack and shown rows with empty lists, dropping any earlier
		// history.
		navStack = new ArrayList<>();
		currentItems = new ArrayList<>();
		entryDao = new Five_EntryDao(context);
		documentDao = new Five_DocumentDao(context);
		listView.showBack(false);
		listView.showChooseButton(false);
		// When the main activity was started with tag 1, the item carried in its extras is opened
		// right away, but only if its docid is non-empty.
		Intent intent = Five_MainActivity.instance.getIntent();
		if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
			Bundle bundle = intent.getExtras();
			Five_ANObjectItem item = (Five_ANObjectItem) bundle.getSerializable("anObjectItem");
			String docid = item.docid;
			if (docid != null && docid.length() > 0) {
				openItem(item,null, anyshareAddress, expressAddress);
			}
		}
	}

	/**
	 * Returns null at the top level; many methods below treat null as "the entry list is showing"
	 * and refuse operations there.
	 */
	public Five_ANObjectItem getCurrentItem() {
		return navStack.size() > 0 ? navStack.get(navStack.size() - 1) : null;
	}

	/**
	 * Does nothing on an empty stack, so extra pops at the top level are harmless.
	 */
	public void popCurrent() {
		if (navStack.size() > 0)
			navStack.remove(navStack.size() - 1);
	}


	/**
	 * Falls back to the personal-files string from resources when nothing is open.
	 */
	public String getTitle() {
		String personal = ResourceUtils.getString(R.string.file_personal, context);
		return getCurrentItem() != null ? getCurrentItem().typeName : personal;
	}

	public String getDoctype() {
		return getCurrentItem() != null ? getCurrentItem().doctype : null;
	}

	/**
	 * Shows the loading view, then fetches the entry document list and rebuilds the path tree from
	 * it. When the connection check fails, its callbacks either retry through refresh or fall back
	 * to the cached entry list. docId names the folder that buildPathTree should show afterwards;
	 * null shows the top level.
	 */
	public void loadDirectory(String entryDocId, final String docId, final String anyshareAddress, final String expressAddress) {
		listView.showLoading(ResourceUtils.getString(R.string.loading, context));
		if (NetworkUtils.checkConnection(context, new NetworkUtils.NetworkErrorCallback() {
			@Override
			public void onNoNetwork() {
				// isRetrying makes the retry happen once: the first failure with a folder open
				// sets it and refreshes, and the next failure clears it and loads the cache
				// instead.
				if (getCurrentItem() != null && !isRetrying) {
					isRetrying = true;
					refresh(anyshareAddress, expressAddress);
				} else {
					isRetrying = false;
					loadFromCache(context.getResources().getString(R.string.login_config_nonetwork), docId);
				}
			}

			@Override
			public void onServerInvalid() {
				if (getCurrentItem() != null && !isRetrying) {
					isRetrying = true;
					refresh(anyshareAddress, expressAddress);
				} else {
					isRetrying = false;
					loadFromCache(context.getResources().getString(R.string.login_config_server_notvalid), docId);
				}
			}
		})) {
			// The callback receives both the parsed items and the raw JSON string; the string is
			// what gets cached.
			objectClient.getEntryDocs(new AnyShareClient.ObjectListCallback() {
				@Override
				public void onSuccess(ArrayList<Five_ANObjectItem> itemList, String ansObjectCacheFileStr) {
					// Stores the raw entry JSON under the current user id, so loadFromCache can
					// rebuild the same tree later without the network.
					entryDao.save(new Five_EntryFileCacheInfo(AppPrefUtil.getUserId(context), ansObjectCacheFileStr));
					serverItems = itemList;
					// Starts a fresh map so that folders from an earlier load do not remain in the
					// tree.
					if (childrenByParent != null) {
						childrenByParent.clear();
						childrenByParent = null;
					}
					childrenByParent = new HashMap<>();
					ArrayList<Five_ANObjectItem> items = new ArrayList<>();
					for (Five_ANObjectItem item : itemList) {
						// Backslashes in names are turned into slashes so buildPathTree can split
						// a name into its path levels on "/".
						item.docname = item.docname.replace("\\", "/");
						item.display = item.docname;
						items.add(item);
					}
					// With no entries, the shown rows are cleared and the root list is shown
					// empty.
					if (CollectionUtil.isEmpty(items)) {
						currentItems.clear();
						listView.showList(currentItems);
						listView.stopRefresh();
						listView.showRootList(items);
					} else {
						// With a folder open, the first successful pass calls refresh once more
						// with isRetrying set. For a real folder, refresh then lists its contents
						// through openFolder; otherwise it runs loadDirectory again, and that
						// second pass reaches the else branch below, which clears the flag.
						buildPathTree(items, docId);
						if (getCurrentItem() != null && !isRetrying) {
							isRetrying = true;
							refresh(anyshareAddress, expressAddress);
						} else {
							isRetrying = false;
						}
					}
				}

				@Override
				public void onError(Exception e, ApiError ansError) {
					// Error codes of 500000 and above at the top level show the root list with
					// null and skip the cache fallback.
					if (ansError != null && ansError.errorCode >= 500000 && getCurrentItem() == null) {
						listView.showRootList((ArrayList<Five_ANObjectItem>) null);
					} else {
						// This nested check has its own no-network and invalid-server callbacks,
						// which load the cache with a matching message.
						if (NetworkUtils.checkConnection(context, new NetworkUtils.NetworkErrorCallback() {
							@Override
							public void onNoNetwork() {
								loadFromCache(context.getResources().getString(R.string.login_config_nonetwork), docId);
							}

							@Override
							public void onServerInvalid() {
								loadFromCache(context.getResources().getString(R.string.login_config_server_notvalid), docId);

							}
						}) && ansError != null && ansError.errorCode == -10000) {
							loadFromCache(context.getResources().getString(R.string.login_config_server_timeout), docId);
						} else {
							loadFromCache(ansError != null ? ansError.message : context.getResources().getString(R.string.login_config_server_timeout), docId);
						}
						// Applies the same single-retry rule as the success path, so an open
						// folder is refreshed once after the cache has been shown.
						if (getCurrentItem() != null && !isRetrying) {
							isRetrying = true;
							refresh(anyshareAddress, expressAddress);
						} else {
							isRetrying = false;
						}
					}
				}
			});
		}
	}


	/**
	 * Keeps the raw entry-list JSON per user id; written by loadDirectory and read by
	 * loadFromCache.
	 */
	private Five_EntryDao entryDao = null;
	/**
	 * Keeps folder rows keyed by parent docid; written by saveFolderList and saveItem, read by
	 * loadFromDb and loadFolderFromDb.
	 */
	private Five_DocumentDao documentDao = null;

	/**
	 * Rebuilds the tree from the entry-list JSON saved by loadDirectory for this user. A missing,
	 * empty or item-less cache ends in showLoadError with fromCache true. lanmetoCloudFlag names the
	 * folder to show; null means the top level.
	 */
	public void loadFromCache(String errorStr, String lanmetoCloudFlag) {
		Five_EntryFileCacheInfo entryFileCacheInfo = entryDao.query(AppPrefUtil.getUserId(context));
		ArrayList<Five_ANObjectItem> items = new ArrayList<>();
		if (entryDao.query(AppPrefUtil.getUserId(context)) != null && entryFileCacheInfo.docinfos != null && !entryFileCacheInfo.docinfos.equals("")) {
			String jsonData = entryFileCacheInfo.docinfos;
			// Gson needs the TypeToken to know the element type of the list it builds from the
			// JSON.
			Type type = new TypeToken<LinkedList<Five_ANObjectItem>>() {
			}.getType();
			LinkedList<Five_ANObjectItem> fileList = new Gson().fromJson(jsonData, type);
			for (Five_ANObjectItem objectItem : fileList) {
				// Fills the fields that the server callback path sets on live items: attribute
				// state, mModified and typeName copied from their raw counterparts.
				objectItem.setAttrState();
				objectItem.mModified = objectItem.modified;
				objectItem.typeName = objectItem.typename;
				// A cached view_doctype of 11 is stored as 29 (11 + 18); no other value changes.
				if (objectItem.view_doctype == 11) objectItem.view_doctype += 18;
				items.add(objectItem);
			}
			// Shares the rebuild steps with loadDirectory: it replaces serverItems and starts an
			// empty childrenByParent before building the tree.
			serverItems = items;
			if (childrenByParent != null) {
				childrenByParent.clear();
				childrenByParent = null;
			}
			childrenByParent = new HashMap<>();
			ArrayList<Five_ANObjectItem> datas = new ArrayList<>();
			// Only the separators are normalized here; buildPathTree later sets display from the
			// last path part.
			for (Five_ANObjectItem item : items) {
				item.docname = item.docname.replace("\\", "/");
				datas.add(item);
			}
			if (datas != null && datas.size() > 0) {
				buildPathTree(datas, lanmetoCloudFlag);
			}else{
				showLoadError(errorStr,true);
			}
		}else{
			showLoadError(errorStr,true);
		}
	}

	/**
	 * When the device has no network, a fixed network-failure text replaces errorMessage and no
	 * toast is shown. Otherwise the message is toasted and then shown. fromCache chooses the
	 * cache-error view over the plain error view.
	 */
	public void showLoadError(String errorMessage, boolean fromCache) {
		if (!Five_SystemUtil.isNetworkAvailable(context)) {
			if (fromCache) {
				listView.showCacheError(context.getResources().getString(R.string.network_connect_failure));
			} else {
				listView.showError(null, context.getResources().getString(R.string.network_connect_failure));
			}
		} else {
			ToastUtils.show(context, errorMessage);
			if (fromCache) {
				listView.showCacheError(errorMessage);
			} else {
				listView.showError(null, errorMessage);
			}
		}
	}

	/**
	 * Lists a real server folder. When the connection check fails, its callbacks show the rows
	 * saved in documentDao for this docId. On success the rows are saved, and listHandler shows
	 * them once the save finishes.
	 */
	public void openFolder(final String docId, final String anyshareAddress, final String expressAddress) {
		if (NetworkUtils.checkConnection(context, new NetworkUtils.NetworkErrorCallback() {
			@Override
			public void onNoNetwork() {
				loadFromDb(docId, context.getResources().getString(
						R.string.login_config_nonetwork));
			}

			@Override
			public void onServerInvalid() {
				loadFromDb(docId, context.getResources().getString(
						R.string.login_config_server_notvalid));
			}
		})) {
			// While isLoading is true, addItem ignores new items, so a row cannot be added to a
			// list that is about to be replaced.
			isLoading = true;
			listView.showLoading(ResourceUtils.getString(R.string.loading, context));
			objectClient.listDir(docId, new AnyShareClient.ObjectSearchCallback() {
				@Override
				public void onSuccess(ArrayList<FileEntry> entryList) {
					isLoading = false;
					// The listing is applied only when the user is still in this folder or at the
					// top level; an answer that arrives after navigating away is ignored.
					if (getCurrentItem() == null || getCurrentItem().docid.equals(docId)) {
						if (CollectionUtil.isEmpty(entryList)) {
							// An empty server listing also removes this folder's stored rows, so
							// an offline reopen will not show stale children.
							documentDao.deleteByParent(docId);
							currentItems.clear();
							listView.showList(currentItems);
							listView.stopRefresh();
						} else {
							ArrayList<Five_ANObjectItem> datas = new ArrayList<>();
							for (FileEntry entry : entryList) {
								Five_ANObjectItem item = new Five_ANObjectItem();
								item.docid = entry.docid;
								item.display = entry.name;
								item.otag = entry.otag;
								item.size = entry.size;
								item.mModified = entry.modified;
								item.client_mtime = entry.clientMtime;
								item.doctype = docType;
								item.attr = entry.attr;
								item.mParentPath = docId;
								item.modified = entry.modified;
								// A size of -1 marks a directory; the same rule drives deleteOne,
								// addItem and the rename and share messages.
								if (entry.size == -1) {
									item.mIsDirectory = true;
								} else {
									item.mIsDirectory = false;
								}
								item.docname = entry.name;
								datas.add(item);
							}
							if (currentItems != null) {
								currentItems.clear();
							} else {
								currentItems = new ArrayList<Five_ANObjectItem>();
							}
							currentItems.addAll(datas);
							if (!CollectionUtil.isEmpty(currentItems)) {
								for (int i = 0; i < currentItems.size(); i++) {
									Five_ANObjectItem tempItem = currentItems.get(i);
									// isCache marks rows whose file the transport manager reports
									// as already downloaded.
									tempItem.isCache = FiveTransportManager.getInstance().isDownloaded(tempItem);
								}
							}
							// The rows are not shown here; the worker thread in saveFolderList
							// posts them to listHandler after writing them.
							saveFolderList(docId, datas);
						}
					}
				}

				@Override
				public void onError(ApiError e) {
					isLoading = false;
					listView.hideLoading();
					listView.stopRefresh();
					if (getCurrentItem() == null || getCurrentItem().docid.equals(docId)) {
						// A null error or code -1001 stops here, so only the loading and refresh
						// indicators are hidden.
						if (e != null && e.errorCode != -1001) {
							// For a missing folder or a permission error, the stored rows are
							// deleted first, so loadFromDb finds no rows for this folder and shows
							// the message through showLoadError.
							if (e.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
								String content = ResourceUtils
										.getString(R.string.get_file_list_not_exists, context);
								ToastUtils.show(context, content);
								documentDao.deleteByParent(docId);
								loadFromDb(docId, content);
							}else if(e.errorCode == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION){
								String content = ResourceUtils
										.getString(R.string.no_permission_do_operation, context);
								ToastUtils.show(context, content);
								documentDao.deleteByParent(docId);
								loadFromDb(docId, content);
							}else if (NetworkUtils.checkConnection(context, new NetworkUtils.NetworkErrorCallback() {
								@Override
								public void onNoNetwork() {
									loadFromDb(docId, context.getResources().getString(
											R.string.login_config_nonetwork));
								}

								@Override
								public void onServerInvalid() {
									loadFromDb(docId, context.getResources().getString(
											R.string.login_config_server_notvalid));

								}
							}) && e != null && e.errorCode == -10000) {
								loadFromDb(docId,context.getResources().getString(
										R.string.login_config_server_timeout));
							} else {
								loadFromDb(docId, e.message);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Replaces currentItems with the rows stored for docId. When there are none, errorMessage is
	 * shown as a non-cache error; when there are some, their download state is refreshed first.
	 */
	private void loadFromDb(String docId, String errorMessage) {
		currentItems = (ArrayList<Five_ANObjectItem>) documentDao
				.queryByParent(docId);
		listView.stopRefresh();
		if (currentItems != null && currentItems.size() > 0) {
			for (int i = 0; i < currentItems.size(); i++) {
				Five_ANObjectItem tempItem = currentItems.get(i);
				tempItem.isCache = FiveTransportManager.getInstance().isDownloaded(tempItem);
			}
			// A pending restoreScroll is used once: the saved position for docId is applied if
			// there is one, then the flag is cleared.
			if (restoreScroll) {
				if (scrollStates.containsKey(docId)) {
					listView.showListAt(currentItems, scrollStates.get(docId));
				} else {
					listView.showList(currentItems);
				}
				restoreScroll = false;
			} else {
				listView.showList(currentItems);
			}
		} else {
			showLoadError(errorMessage, false);
		}
	}

	/**
	 * Runs on a new thread so the database work stays off the caller's thread. Deleting before
	 * inserting makes folderList the full set of children for docId. Message 9999 then hands the
	 * list to listHandler.
	 */
	public void saveFolderList(final String docId,
			final ArrayList<Five_ANObjectItem> folderList) {
		new Thread() {
			@Override
			public void run() {
				documentDao.deleteByParent(docId);
				documentDao.insertAll(folderList);
				sendListMessage(9999, docId, folderList);
			}
		}.start();
	}

	/**
	 * Inserts a single row on a new thread; used by addItem so a newly added item also appears in
	 * offline listings.
	 */
	public void saveItem(final Five_ANObjectItem item) {
		new Thread() {
			@Override
			public void run() {
				documentDao.insert(item);
			}
		}.start();
	}

	/**
	 * Removing pending messages of the same type first means only the newest list is delivered.
	 * For example, two saves that finish before the first message is handled show only the second
	 * list.
	 */
	private void sendListMessage(int type, String docId, Object obj) {
		listHandler.removeMessages(type);
		Message msg = listHandler.obtainMessage(type);
		Bundle bundle = new Bundle();
		bundle.putString("docId", docId);
		msg.obj = obj;
		msg.setData(bundle);
		listHandler.sendMessage(msg);
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the presenter; the lists sent from worker threads reach the view there.
	 */
	Handler listHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 9999:
					Bundle bundle = msg.getData();
					if (bundle == null) {
						listView.stopRefresh();
						return;
					}
					// The list is shown only when its docId still matches the open folder, so a
					// slow save for a folder the user has left does not replace the current rows.
					if (getCurrentItem() != null
							&& getCurrentItem().docid.equals(bundle
							.getString("docId"))) {
						listView.hideLoading();
						ArrayList<Five_ANObjectItem> list = (ArrayList<Five_ANObjectItem>) msg.obj;
						if (!restoreScroll) {
							listView.showList(list);
						} else {
							// The scroll key follows the same rule as savePosition: mParentDocId
							// when it is set, otherwise the folder's own docid.
							if (TextUtils.isEmpty(getCurrentItem().mParentDocId)) {
								if (scrollStates.containsKey(getCurrentItem().docid)) {
									listView.showListAt(list,
											scrollStates.get(getCurrentItem().docid));
								} else {
									listView.showList(list);
								}
							} else {
								if (scrollStates.containsKey(getCurrentItem().mParentDocId)) {
									listView.showListAt(list,
											scrollStates.get(getCurrentItem().mParentDocId));
								} else {
									listView.showList(list);
								}
							}
							restoreScroll = false;
						}
					} else {
						// When the activity was started with tag 1, the list is shown even without
						// a matching folder; otherwise only the refresh indicator stops.
						Intent intent = Five_MainActivity.instance.getIntent();
						if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
							listView.hideLoading();
							ArrayList<Five_ANObjectItem> list = (ArrayList<Five_ANObjectItem>) msg.obj;
							listView.showList(list);
						} else {
							listView.stopRefresh();
						}
					}
					break;
				// Cases 9997 and 9998 only toggle the loading indicator.
				case 9997:
					listView.showLoading(ResourceUtils.getString(R.string.loading, context));
					break;
				case 9998:
					listView.hideLoading();
					break;
			}
		}
	};

	/**
	 * Lets startUploads, which may run on a worker thread, show toasts through a Handler. Code 1
	 * means a source file is missing, 2 means files were queued, and 3 means a file name failed
	 * validation.
	 */
	Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					ToastUtils.showRes(context, R.string.toast_upload_fail_file_is_not_exist);
					break;
				case 2:
					ToastUtils.showRes(context, R.string.toast_upload_add);
					break;
				case 3:
					ToastUtils.showRes(context, R.string.toast_upload_fail_file_filename_illeagal);
					break;
			}
		}
	};
	/**
	 * Maps a parent key, either "root" or a folder docid, to the children found under it in the
	 * entry list; filled by addToCache during buildPathTree.
	 */
	private HashMap<String, ArrayList<Five_ANObjectItem>> childrenByParent = new HashMap<String, ArrayList<Five_ANObjectItem>>();
	/**
	 * Saved list positions keyed the way savePosition chooses: "root", a docid, or a parent docid.
	 */
	private HashMap<String, Parcelable> scrollStates = new HashMap<String, Parcelable>();
	/**
	 * serverItems keeps the last entry list, whether loaded or cached; currentItems is the list
	 * the view shows and the one that selection, delete and download read.
	 */
	private ArrayList<Five_ANObjectItem> serverItems = null, currentItems = null;
	/**
	 * Number of rows selected in choose mode; toggleChoose and chooseAll keep it in step with the
	 * rows' isChooseState flags.
	 */
	private int chosenCount = 0;
	/**
	 * isSingleDownload chooses toasts over dialogs for download errors; downloadNotified limits
	 * the transport refresh event to once per batch; cancelFlag stops the queue at its next step.
	 */
	boolean isSingleDownload = false;
	boolean downloadNotified = false;
	boolean cancelFlag = false;

	public void addToCache(Five_ANObjectItem item) {
		if (childrenByParent.containsKey(item.mParentPath)) {
			ArrayList<Five_ANObjectItem> items = childrenByParent
					.get(item.mParentPath);
			boolean contains = false;
			for (Five_ANObjectItem mItem : items) {
				if (mItem.docid.equals(item.docid)) {
					contains = true;
				}
			}
			if (contains == false) {
				childrenByParent.get(item.mParentPath).add(item);
			}
		} else {
			ArrayList<Five_ANObjectItem> list = new ArrayList<Five_ANObjectItem>();
			list.add(item);
			childrenByParent.put(item.mParentPath, list);
		}
	}

	// Only looks the item up among its parent's cached children; nothing is removed.
	public void removeFromCache(Five_ANObjectItem item) {
		if (childrenByParent.containsKey(item.mParentPath)) {
			for (Five_ANObjectItem it : childrenByParent.get(item.mParentPath)) {
				if (item.docid.equals(it.docid)) {
					break;
				}
			}
		}
	}

	// Splits each entry doc id into its path parts and caches a virtual folder item for every level.
	public void buildPathTree(final ArrayList<Five_ANObjectItem> list, String lanmetoCloudFlag) {
		// The launch intent is read once; a tag other than 1 (or no intent) lets matching items
		// replace the top of navStack.
		Intent intent = Five_MainActivity.instance.getIntent();

		// A non-null temp means a folder was open before this rebuild, and in that case the
		// replacement below happens whatever the intent tag is.
		String temp = null;
		if (getCurrentItem() != null) {
			temp = getCurrentItem().mParentPath;
		}
		for (final Five_ANObjectItem item : list) {
			String parentId = item.docid.split("//")[1];
			String[] array = parentId.split("/");
			for (int i = 0; i < array.length; i++) {
				if (i == array.length - 1) {
					item.docname = item.docname.split("/")[i];
					item.display = item.docname;
					// A top-level entry sits directly under "root". If it is the folder to show,
					// it replaces the top of the stack, so navStack holds the object from the
					// newly built list.
					if (i == 0) {
						item.mParentPath = "root";
						if (item.docid.equals(lanmetoCloudFlag)
								&& (temp != null || intent == null || 1 != intent
								.getIntExtra("tag", 0))) {
							popCurrent();
							navStack.add(item);
						}
					} else if (i > 0) {
						item.mParentPath = item.docid.split(array[i - 1])[0]
								+ array[i - 1];
					}
					// A size of -1 marks a directory, which is cached and may become the current
					// folder. A file is cached too and then refreshed with its server metadata.
					if (item.size == -1) {
						item.mIsDirectory = true;
						if (item.docid.equals(lanmetoCloudFlag)
								&& (temp != null || intent == null || 1 != intent
								.getIntExtra("tag", 0))) {
							popCurrent();
							navStack.add(item);

						}
						addToCache(item);
					} else {
						addToCache(item);
						// The metadata fills in name, size, otag, modified time and download
						// state. indexOf returns -1 when the file is not among the shown rows.
						objectClient.getMetadata(item.docid, null, new AnyShareClient.ObjectDetailCallback() {
							@Override
							public void onSuccess(ObjectDetail object) {
								item.mModified = object.modified;
								item.size = object.size;
								item.mIsDirectory = false;
								item.docname = object.name;
								item.display = object.name;
								item.otag = object.otag;
								item.isCache = FiveTransportManager.getInstance().isDownloaded(item);
								removeFromCache(item);
								listView.refreshItem(currentItems.indexOf(item));
							}

							@Override
							public void onError(ApiError ansError) {
							}
						});
					}
				} else {
					// Each level above the entry becomes a virtual folder item (isTrueFolder
					// false, size -1) that copies the entry's doctype and view fields. Entries
					// sharing a level all create one, and addToCache keeps only the first.
					Five_ANObjectItem anItem = new Five_ANObjectItem();
					anItem.isTrueFolder = false;
					anItem.attr = 0;
					anItem.size = -1;
					anItem.mIsDirectory = true;
					anItem.doctype = item.doctype;
					anItem.docid = item.docid.split(array[i])[0] + array[i];
					anItem.docname = item.docname.split("/")[i];
					anItem.display = anItem.docname;
					anItem.typeName = item.typeName;
					anItem.view_doctype = item.view_doctype;
					anItem.view_doctypename = item.view_doctypename;
					anItem.view_type = item.view_type;
					anItem.view_name = item.view_name;
					if (i == 0) {
						anItem.mParentPath = "root";
					} else if (i > 0) {
						anItem.mParentPath = item.docid.split(array[i - 1])[0]
								+ array[i - 1];
					}

					if (anItem.docid.equals(lanmetoCloudFlag)
							&& (temp != null || intent == null || 1 != intent
							.getIntExtra("tag", 0))) {
						popCurrent();
						navStack.add(anItem);
					}
					addToCache(anItem);
				}
			}
		}
		// With no target folder the root list is shown; otherwise the target's cached children are
		// shown and the pull-to-refresh stops.
		if(TextUtils.isEmpty(lanmetoCloudFlag)){
			showFolder("root");
		}else {
			showFolder(lanmetoCloudFlag);
			listView.stopRefresh();
		}
	}

	/**
	 * Saves the scroll position of the folder being left before pushing the new item. Real folders
	 * are listed from the server; virtual path folders are shown from childrenByParent.
	 */
	public void openItem(Five_ANObjectItem item, Parcelable state, String anyshareAddress, String expressAddress) {
		if (state != null) {
			savePosition(state);
		}
		navStack.add(item);
		listView.setTitle(item.docname);
		listView.showBack(false);
		listView.showChooseButton(false);
		if (item.isTrueFolder) {
			openFolder(item.docid, anyshareAddress, expressAddress);
		} else {
			showFolder(item.docid);
		}
	}

	/**
	 * Shows the cached children of docid. For "root" the cached list goes to showRootList as it is
	 * and currentItems is left alone; for other folders the children are copied into currentItems.
	 */
	public void showFolder(String docid) {
		if (childrenByParent != null && childrenByParent.containsKey(docid)) {
			ArrayList<Five_ANObjectItem> list = childrenByParent.get(docid);
			if ("root".equals(docid)) {
				listView.showRootList(list);
			} else {
				if (currentItems != null && !currentItems.isEmpty()) {
					currentItems.clear();
				} else {
					currentItems = new ArrayList<Five_ANObjectItem>();
				}
				currentItems.addAll(list);
				listView.showList(currentItems);
			}
		} else {
			// A key missing from the tree shows an empty list rather than an error.
			if (currentItems != null && !currentItems.isEmpty()) {
				currentItems.clear();
			} else {
				currentItems = new ArrayList<Five_ANObjectItem>();
			}
			if ("root".equals(docid)) {
				listView.showRootList(currentItems);
			} else {
				listView.showList(currentItems);
			}
		}
	}

	/**
	 * Like showFolder for a non-root key, but restores scrollState. It does nothing at all when
	 * docid is not in the tree.
	 */
	public void showFolderWithState(String docid, Parcelable scrollState) {
		if (childrenByParent != null && childrenByParent.containsKey(docid)) {
			ArrayList<Five_ANObjectItem> list = childrenByParent.get(docid);
			if (currentItems != null && !currentItems.isEmpty()) {
				currentItems.clear();
			} else {
				currentItems = new ArrayList<Five_ANObjectItem>();
			}
			currentItems.addAll(list);
			listView.showListAt(currentItems, scrollState);
		}
	}

	/**
	 * Like loadFromDb, but without an error message or the restoreScroll flag: any saved position
	 * for docId is applied, and an empty result leaves the view as it was.
	 */
	public void loadFolderFromDb(String docId) {
		currentItems = (ArrayList<Five_ANObjectItem>) documentDao
				.queryByParent(docId);
		listView.stopRefresh();
		if (currentItems != null && currentItems.size() > 0) {
			for (int i = 0; i < currentItems.size(); i++) {
				Five_ANObjectItem tempItem = currentItems.get(i);
				tempItem.isCache = FiveTransportManager.getInstance().isDownloaded(tempItem);
			}
			if (scrollStates.containsKey(docId)) {
				listView.showListAt(currentItems, scrollStates.get(docId));
			} else {
				listView.showList(currentItems);
			}
		}
	}

	/**
	 * Returns null when the tree is empty or has no top-level entries.
	 */
	public ArrayList<Five_ANObjectItem> getRootItems() {
		return (CollectionUtil.isEmpty(childrenByParent) ? null
				: childrenByParent.get("root"));
	}

	/**
	 * Files larger than this many bytes are queued as multipart uploads by enqueueUpload; the
	 * constructor may replace the default from preferences.
	 */
	private int partMinSize = 4194304;

	/**
	 * Leaves choose mode and resets the toolbar, then reloads whatever is current. At the top
	 * level it either opens the folder passed in the launch intent (tag 1) or reloads the entry
	 * list.
	 */
	public void refresh(String anyshareAddress, String expressAddress) {
		listView.setChooseMode(false);
		updateTitle();
		listView.showBack(false);
		listView.showChooseButton(false);
		// Being offline only stops the refresh indicator here; the load methods below still run
		// and fall back to the saved data.
		if (!NetworkUtils.isConnected(context)) {
			listView.stopRefresh();
		}
		if (getCurrentItem() == null) {
			Intent intent = Five_MainActivity.instance.getIntent();
			if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
				String docid = intent.getStringExtra("inner_docid");
				if (docid != null && docid.length() > 0) {
					String docname = intent.getStringExtra("first_title");
					listView.setTitle(docname);
					openFolder(docid, anyshareAddress, expressAddress);
				}
			} else {
				loadDirectory(null, null, anyshareAddress, expressAddress);
			}
		} else {
			// Without a retry in progress, the entry list is reloaded with the current docid as
			// the folder to show. During a retry a real folder is listed directly through
			// openFolder and the flag is cleared; a virtual folder reloads the entry list again.
			if (!isRetrying) {
				loadCurrent(getCurrentItem().docid, anyshareAddress, expressAddress);
			} else {
				if (getCurrentItem().isTrueFolder) {
					openFolder(getCurrentItem().docid, anyshareAddress, expressAddress);
					isRetrying = false;
				} else {
					loadCurrent(getCurrentItem().docid, anyshareAddress, expressAddress);
				}
			}
		}
	}

	/**
	 * Goes through loadDirectory so the path tree is rebuilt before docId's folder is shown.
	 */
	private void loadCurrent(String docId, String anyshareAddress, String expressAddress) {
		loadDirectory(null, docId, anyshareAddress, expressAddress);
	}

	/**
	 * restoreScroll asks the next list display to apply a saved position; isRetrying limits
	 * loadDirectory to one extra pass; isLoading is true while openFolder waits for the server.
	 */
	private boolean restoreScroll = false;
	private boolean isRetrying = false;
	private boolean isLoading = false;

	/**
	 * Read by startDownloadQueue and its callbacks, which clear the remaining queue the next time
	 * they run; downloadItem and downloadSingle reset it.
	 */
	public void setCancelFlag() {
		cancelFlag = true;
	}

	public void refreshList() {
		refreshCacheStates();
	}

	/**
	 * Re-checks the download state of every row that has a docid, then pushes the same rows back
	 * to the view.
	 */
	public void refreshCacheStates() {
		if (!CollectionUtil.isEmpty(currentItems)) {
			ArrayList<Five_ANObjectItem> items = new ArrayList<>();
			items.addAll(currentItems);
			for (Five_ANObjectItem item : items) {
				if (!TextUtils.isEmpty(item.docid)) {
					item.isCache = FiveTransportManager.getInstance().isDownloaded(item);
				}
			}
			currentItems.clear();
			currentItems.addAll(items);
			listView.updateList(currentItems);
			listView.stopRefresh();
		}
	}

	/**
	 * Adds a new row to the open folder when its parent is empty or equals the current docid and
	 * no listing is loading. Any old row with the same docid is dropped, and the item is placed
	 * before the first file. For example, with [dirA, dirB, f1] a new f2 lands at index 2, giving
	 * [dirA, dirB, f2, f1]; a list with only folders gets it appended.
	 */
	public void addItem(Five_ANObjectItem mItem) {
		if (getCurrentItem() != null
				&& mItem != null
				&& (TextUtils.isEmpty(mItem.mParentPath) || mItem.mParentPath
				.equals(getCurrentItem().docid)) && !isLoading) {
			ArrayList<Five_ANObjectItem> list = new ArrayList<Five_ANObjectItem>();
			if (!CollectionUtil.isEmpty(currentItems)) {
				for (Five_ANObjectItem item : currentItems) {
					if (!item.docid.equals(mItem.docid)) {
						list.add(item);
					}
				}

				if (list.contains(mItem)) {
					return;
				}
				int pos = -1;
				for (int i = 0; i < list.size(); i++) {
					Five_ANObjectItem item = list.get(i);
					if (item.size <= -1) {
						continue;
					}
					pos = i;
					break;
				}
				if (pos != -1 && pos < list.size()) {
					list.add(pos, mItem);
				} else {
					list.add(mItem);
				}

				currentItems.clear();
				currentItems.addAll(list);
				listView.updateList(currentItems);
				listView.setAllChosen(false);
			} else {
				// With no rows yet, the new item becomes the only row and is shown with showList
				// instead of updateList.
				ArrayList<Five_ANObjectItem> Items = new ArrayList<Five_ANObjectItem>();
				Items.add(mItem);
				if (currentItems == null) {
					currentItems = new ArrayList<Five_ANObjectItem>();
				}
				currentItems.addAll(Items);
				listView.showList(currentItems);
				listView.stopRefresh();
			}
			// The row is also written to documentDao so it survives an offline reload.
			saveItem(mItem);
		}
	}

	/**
	 * Finds the row with mItem's docid, copies its otag, re-checks its download state and redraws
	 * only that row; nothing is redrawn when no row matches.
	 */
	public void updateItemCache(final Five_ANObjectItem mItem) {
		if (!CollectionUtil.isEmpty(currentItems)) {
			ArrayList<Five_ANObjectItem> list = new ArrayList<Five_ANObjectItem>();
			list.addAll(currentItems);
			int position = -1;
			for (int i = 0; i < list.size(); i++) {
				Five_ANObjectItem item = list.get(i);
				if (!TextUtils.isEmpty(item.docid)
						&& item.docid.equals(mItem.docid)) {
					position = i;
					item.otag = mItem.otag;
					item.isCache = FiveTransportManager.getInstance().isDownloaded(item);
					break;
				}
			}
			currentItems.clear();
			currentItems.addAll(list);
			if (position != -1) {
				listView.refreshItem(position);
			}
		}
	}

	/**
	 * Set once the launching activity has been asked to finish, so later back presses do nothing.
	 */
	private boolean isExiting = false;

	/**
	 * Steps back one level. Requests and transfers are cancelled first, so callbacks for the
	 * folder being left are not applied to the parent.
	 */
	public void goBack(String failMessage, String docId) {
		if (!isExiting) {
			restoreScroll = false;
			listView.showBack(false);
			listView.showChooseButton(false);
			cancelLoading();
			cancelTransport();
			listView.stopRefresh();
			Intent intent = Five_MainActivity.instance.getIntent();
			// At the top level the rows are cleared and the sub-folder view is hidden.
			if (getCurrentItem() == null) {
				currentItems.clear();
				listView.refreshAll();
				listView.setSubFolderVisible(false);
				popCurrent();
			} else {
				String parentPath = getCurrentItem().mParentPath;
				// A direct child of the root clears the stack and hides the sub-folder view, then
				// returns without updating the title.
				if ("root".equals(parentPath)) {
					currentItems.clear();
					navStack.clear();
					listView.setSubFolderVisible(false);
					return;
				} else {
					if (getCurrentItem().isTrueFolder) {
						// A folder with no parent path, opened from a tag-1 launch, is the start
						// of that session: going back clears the dim flag, resets the tag to 0,
						// records the exit-unlock preference and finishes the activity.
						if (parentPath == null && intent != null && 1 == intent.getIntExtra("tag", 0)) {
							Five_MainActivity.instance.getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							isExiting = true;
							Five_MainActivity.instance.getIntent().putExtra("tag", 0);
							AppPrefUtil.setExitUnlock(context, true);
							Five_MainActivity.instance.finish();
							return;
						} else {
							// After popping, the parent comes from the tree with its saved
							// position when both exist; otherwise its stored rows are read from
							// documentDao.
							popCurrent();
							if (childrenByParent.containsKey(parentPath) &&
									scrollStates.containsKey(parentPath)) {
								showFolderWithState(parentPath, scrollStates.get(parentPath));
							} else {
								loadFolderFromDb(parentPath);
							}
						}
					} else {
						if (parentPath == null && intent != null && 1 == intent.getIntExtra("tag", 0)) {
							Five_MainActivity.instance.getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							isExiting = true;
							Five_MainActivity.instance.getIntent().putExtra("tag", 0);
							AppPrefUtil.setExitUnlock(context, true);
							Five_MainActivity.instance.finish();
							return;
						}
						// For a virtual folder the parent's position is looked up before popping;
						// showFolderWithState does nothing if the parent is not in the tree.
						showFolderWithState(parentPath, scrollStates.get(parentPath));
						popCurrent();
					}
				}
			}
			// At the top of a tag-1 session the title comes back from the launch intent's
			// "first_title".
			if (getCurrentItem() == null) {
				if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
					listView.setTitle(intent.getStringExtra("first_title"));
				}
				listView.showBack(false);
			} else {
				listView.setTitle(getCurrentItem().docname);
			}
		}
	}

	/**
	 * Flips one row's selection and keeps chosenCount in step. The title then shows the count, or
	 * the plain choose text when the count falls to 0.
	 */
	public void toggleChoose(int position) {
		Five_ANObjectItem mItem = currentItems.get(position);
		mItem.isChooseState = !mItem.isChooseState;
		if (mItem.isChooseState) {
			chosenCount++;
		} else {
			chosenCount--;
		}
		if (chosenCount > 0) {
			listView.setTitle(String.format(
					ResourceUtils.getString(R.string.choose_some_file, context), chosenCount));
		} else {
			listView.setTitle(ResourceUtils.getString(R.string.choose_file, context));
		}
		updateToolbar(position);
	}

	/**
	 * Marks every row chosen or not and sets chosenCount to the row count or 0, then redraws every
	 * row through updateToolbar(-1).
	 */
	public void chooseAll(boolean chooseAll) {
		for (Five_ANObjectItem item : currentItems) {
			item.isChooseState = chooseAll;
		}
		if (currentItems == null)
			chosenCount = 0;
		else {
			chosenCount = chooseAll ? currentItems.size() : 0;
			updateToolbar(-1);
			if (chosenCount > 0) {
				listView.setTitle(String.format(
						ResourceUtils.getString(R.string.choose_some_file, context), chosenCount));
			} else {
				listView.setTitle(ResourceUtils.getString(R.string.choose_file, context));
			}
		}
	}

	/**
	 * Both cancel helpers do nothing when no object client has been created yet.
	 */
	public void cancelLoading() {
		if (objectClient != null)
			objectClient.cancelRequests();
	}

	public void cancelTransport() {
		if (objectClient != null)
			objectClient.cancelTransfers();
	}

	/**
	 * Downloading is enabled only when at least one row is chosen and none of them is a directory;
	 * renaming only when exactly one row is chosen. A position of -1 or less redraws every row
	 * instead of one.
	 */
	public void updateToolbar(int position) {
		boolean hasDirChosed = false;
		for (Five_ANObjectItem item : currentItems) {
			if (item.isChooseState && item.mIsDirectory) {
				hasDirChosed = true;
				break;
			}
		}
		listView.setDownloadEnabled(!hasDirChosed && chosenCount > 0);
		listView.setDeleteEnabled(chosenCount > 0);
		listView.setRenameEnabled(chosenCount == 1);
		listView.setMoveEnabled(chosenCount > 0);
		listView.setAllChosen(chosenCount == currentItems.size());
		listView.setCopyEnabled(chosenCount > 0);

		if (position >= 0) {
			listView.refreshItem(position);
		} else {
			listView.refreshAll();
		}
	}

	/**
	 * The first three dialogs report download errors and are reset by finishDownloadBatch; the
	 * three delete dialogs are reset by checkDeleteDone.
	 */
	private Five_FileDeleteNoAttrDialogManager notExistDialog;

	private Five_FileDeleteNoAttrDialogManager noPermDialog;

	private Five_FileDeleteNoAttrDialogManager levelDialog;

	private Five_FileDeleteNoAttrDialogManager deleteNoPermDialog;

	private Five_FileDeleteNoAttrDialogManager deleteLevelDialog;

	private Five_FileDeleteNoAttrDialogManager deleteLockedDialog;

	/**
	 * Items waiting to download; startDownloadQueue always works on index 0, and a non-empty queue
	 * makes new download requests return early.
	 */
	public ArrayList<Five_ANObjectItem> downloadQueue = new ArrayList<Five_ANObjectItem>();

	/**
	 * Queues either one item or every chosen row, after checking the network, the SD card and free
	 * space. Queued items take the current folder's docid, doctype and typeName, so a folder must
	 * be open.
	 */
	public void downloadItem(final boolean isAsk, final Five_ANObjectItem downloadItem) {
		if (NetworkUtils.isConnected(context)) {
			if (!Five_SdcardFileUtil.isAvailable()) {
				ToastUtils.show(
						context,ResourceUtils.getString(R.string.toast_download_sdcard_is_not_available, context));
				listView.setChooseMode(false);
				updateTitle();
				return;
			}

			final ArrayList<Five_ANObjectItem> downloadList = new ArrayList<Five_ANObjectItem>();
			if (downloadItem != null) {
				downloadList.add(downloadItem);
			} else {
				if (!CollectionUtil.isEmpty(currentItems)) {
					for (int i = 0; i < currentItems.size(); i++) {
						Five_ANObjectItem item = currentItems.get(i);
						if (item.isChooseState) {
							downloadList.add(item);
						}
					}
				}
			}
			if (CollectionUtil.isEmpty(downloadList)) {
				return;
			}

			// Sizes are added in list order and the check stops at the first overflow. For
			// example, with 100 MB free, files of 60 MB and 50 MB reach 110 MB on the second file
			// and the whole request is refused.
			long left = Five_SdcardFileUtil.getAvailableSize();
			long need = 0;
			boolean isOut = false;
			for (Five_ANObjectItem item : downloadList) {
				need += item.size;
				if (need > left) {
					isOut = true;
					break;
				}
			}

			if (isOut) {
				ToastUtils.show(context,ResourceUtils.getString(R.string.toast_download_sdcard_not_enough, context));
				listView.setChooseMode(false);
				updateTitle();
				return;
			}

			// Only an idle queue accepts a new batch; while another batch is running the request
			// just leaves choose mode.
			if (downloadQueue.size() == 0) {
				for (Five_ANObjectItem item : downloadList) {
					item.mParentDocId = getCurrentItem().docid;
					item.doctype = getCurrentItem().doctype;
					item.typeName = getCurrentItem().typeName;
					downloadQueue.add(item);
				}
			} else {
				listView.setChooseMode(false);
				updateTitle();
				return;
			}
			if (!downloadQueue.isEmpty() || isAsk) {
				listView.setChooseMode(false);
				updateTitle();
				isSingleDownload = false;
				downloadNotified = false;
				cancelFlag = false;
				// A batch of one item reports its errors with toasts; larger batches use dialogs
				// that wait for a tap before moving on.
				if (downloadQueue.size() == 1)
					isSingleDownload = true;
				// If checkMobileNetwork returns true the queue starts at once; otherwise its
				// callback starts the queue on continue or clears it on cancel.
				if (NetworkUtils.checkMobileNetwork(context,
						new NetworkUtils.NetworkRetryCallback() {
							@Override
							public void onContinue() {
								startDownloadQueue(isAsk);
							}

							@Override
							public void onCancel() {
								downloadQueue.clear();
							}
						}, isAsk)) {
					startDownloadQueue(isAsk);
				}
			} else {
				ToastUtils.show(context,ResourceUtils.getString(R.string.transport_file_is_exist, context));
				listView.setChooseMode(false);
				updateTitle();
			}
		}
	}

	/**
	 * Queues one item with the same network, SD card, space and busy-queue checks as downloadItem,
	 * but it does not change choose mode or copy parent fields onto the item.
	 */
	public void downloadSingle(final boolean isAsk, final Five_ANObjectItem item) {
		if (NetworkUtils.isConnected(context)) {
			if (!Five_SdcardFileUtil.isAvailable()) {
				ToastUtils.show(context,ResourceUtils.getString(R.string.toast_download_sdcard_is_not_available, context));
				return;
			}
			if (CollectionUtil.isEmpty(item)) {
				return;
			}
			long left = Five_SdcardFileUtil.getAvailableSize();
			if (item.size > left) {
				ToastUtils.show(context,ResourceUtils.getString(R.string.toast_download_sdcard_not_enough, context));
				return;
			}
			if (downloadQueue.size() == 0) {
				downloadQueue.add(item);
			} else {
				return;
			}
			if (!downloadQueue.isEmpty() || isAsk) {
				isSingleDownload = false;
				downloadNotified = false;
				cancelFlag = false;
				if (downloadQueue.size() == 1)
					isSingleDownload = true;
				if (NetworkUtils.checkMobileNetwork(context,new NetworkUtils.NetworkRetryCallback() {
							@Override
							public void onContinue() {
								startDownloadQueue(isAsk);
							}

							@Override
							public void onCancel() {
								downloadQueue.clear();
							}
						}, isAsk)) {
					startDownloadQueue(isAsk);
				}
			} else {
				ToastUtils.show(context,ResourceUtils.getString(R.string.transport_file_is_exist, context));
			}
		}
	}

	/**
	 * Set to false when any item needed a fresh download or failed its metadata call;
	 * finishDownloadBatch reads it to decide whether to show the already-exists toast.
	 */
	private boolean downloadSuccess = true;

	/**
	 * Handles the head of downloadQueue. Each callback removes that item and calls this method
	 * again, so items are handled one at a time until the queue is empty or cancelled.
	 */
	private void startDownloadQueue(final boolean isAsk) {
		if (cancelFlag) {
			if (!CollectionUtil.isEmpty(downloadQueue)) {
				CollectionUtil.clearAll(downloadQueue);
			}
			return;
		}

		if (!CollectionUtil.isEmpty(downloadQueue)) {
			final Five_ANObjectItem item = downloadQueue.get(0);
			if (!NetworkUtils.isConnected(context)) {
				downloadQueue.clear();
				// Offline: the rest of the batch is dropped, and isDownloadPending is cleared.
				isDownloadPending = false;
				return;
			}
			isDownloadPending = true;
			// Fresh metadata supplies the current otag and watermark state; together they decide
			// whether an existing task or local copy can be kept.
			objectClient.getMetadata(item.docid, null, new AnyShareClient.ObjectDetailCallback() {
				@Override
				public void onSuccess(ObjectDetail object) {
					item.otag = object.otag;
					// The watermark state is stored as "2" when the server marks the file
					// watermarked and "0" otherwise; the same strings are compared with saved
					// tasks below.
					if (object.watermarked) {
						item.waterMarkType = "2";
					} else {
						item.waterMarkType = "0";
					}
					boolean needReDownload = false;
					ArrayList<String> docids = FiveTransportManager.getInstance().getTaskDocIds(item.mParentDocId);
					ArrayList<Five_DownloadTaskData> downloadTaskDataList =  downloadTaskDb.getTasksByParent(item.mParentDocId);
					// When a task already exists for this docid under the same parent, it is
					// removed and the file downloaded again if the otag changed (and the file is
					// not already downloaded) or if the watermark state differs.
					if(!TextUtils.isEmpty(item.docid) && !TextUtils.isEmpty(item.otag) && !TextUtils.isEmpty(item.docname) && docids.contains(item.docid) && !CollectionUtil.isEmpty(downloadTaskDataList)){
						for (Five_DownloadTaskData downloadTaskData : downloadTaskDataList) {
							if (item.docid.equals(downloadTaskData.objectItem.docid)){
								if(!item.otag.equals(downloadTaskData.objectItem.otag)){
									FiveTransportManager.getInstance().removeTask(downloadTaskData);
									if (!FiveTransportManager.getInstance().isDownloaded(item)) {
										needReDownload = true;
									}
								} else {
									if(!item.waterMarkType.equals(downloadTaskData.objectItem.waterMarkType)){
										FiveTransportManager.getInstance().removeTask(downloadTaskData);
										needReDownload = true;
									}
								}
							}
						}
					}
					// With no existing task, the file is downloaded if it is not yet downloaded,
					// or if the downloaded copy has a different watermark state.
					if(!TextUtils.isEmpty(item.docid) && !TextUtils.isEmpty(item.otag) && !TextUtils.isEmpty(item.docname) && !docids.contains(item.docid)){
						if (!FiveTransportManager.getInstance().isDownloaded(item)) {
							needReDownload = true;
						} else if(!item.waterMarkType.equals(FiveTransportManager.getInstance().getDownloadedItem(item).waterMarkType)){
							needReDownload = true;
						}
					}

					if (needReDownload) {
						downloadSuccess = false;
						// The download only starts after the server grants permission value 4 on
						// this docid.
						objectClient.checkPerm(item.docid,
								4,
								new AnyShareClient.ObjectOpCallback() {
									@Override
									public void onAllowed() {
										// A cancel arriving during the permission call clears the
										// remaining queue and stops here.
										if (cancelFlag) {
											if (!CollectionUtil.isEmpty(downloadQueue)) {
												CollectionUtil.clearAll(downloadQueue);
											}
											return;
										}
										// The item is removed before finishDownloadBatch runs, so
										// the size passed in is the number still waiting.
										downloadQueue.remove(item);
										doneCount++;
										FiveTransportManager.getInstance().addDownload(item,isAsk);
										// The refresh event with code 5 is posted once per batch;
										// downloadItem and downloadSingle reset downloadNotified.
										if (!downloadNotified) {
											downloadNotified = true;
											EventBus.getDefault().post(
													new FiveGlobalEvents.RefreshEvent(5));
										}
										finishDownloadBatch(downloadQueue.size(), isAsk);
										startDownloadQueue(isAsk);
									}

									@Override
									public void onDenied() {
										if (cancelFlag) {
											if (!CollectionUtil.isEmpty(downloadQueue)) {
												CollectionUtil.clearAll(downloadQueue);
											}
											return;
										}
										doneCount++;
										failCount++;
										String title = ResourceUtils
												.getString(R.string.dialog_title_prompt,
														context);
										String content = String
												.format(ResourceUtils
																.getString(R.string.dialog_download_no_permission_do_operation,
																		context),
														item.docname);
										// For a single item there is nothing left to run, so only
										// the batch is finished; in a batch the dialog's click
										// removes the item and continues the queue.
										if (isSingleDownload) {
											ToastUtils.show(context, content);
											downloadQueue.remove(item);
											finishDownloadBatch(
													downloadQueue.size(), isAsk);
										} else {
											noPermDialog.show(title,
													content);
											noPermDialog
													.setOnClickListener(new Five_FileDeleteNoAttrDialogManager.IOnClickLitener() {
														@Override
														public void onClick() {
															downloadQueue
																	.remove(item);
															finishDownloadBatch(
																	downloadQueue
																			.size(),
																	isAsk);
															startDownloadQueue(isAsk);
														}
													});
										}
									}

									@Override
									public void onError(ApiError ansError) {
										// Code -1001 shows the network-failure text and -10000 the
										// timeout text; any other code shows the server message.
										// The item is then dropped without being counted as done
										// or failed.
										if(ansError.errorCode == -1001){
											ToastUtils.showRes(context,R.string.network_connect_failure);
										}else if(ansError.errorCode == -10000){
											ToastUtils.showRes(context,R.string.login_config_server_timeout);
										}else{
											ToastUtils.show(context,ansError.message);
										}
										downloadQueue.remove(item);
										finishDownloadBatch(downloadQueue.size(), isAsk);
										startDownloadQueue(isAsk);
									}
								});
					} else {
						// An item that needs no new download is dropped without touching the
						// counters, which is what leads finishDownloadBatch to the already-exists
						// toast.
						downloadQueue.remove(item);
						finishDownloadBatch(downloadQueue.size(), isAsk);
						startDownloadQueue(isAsk);
					}
				}

				@Override
				public void onError(ApiError ansError) {
					// A missing file, a classification-level error and a permission error each
					// count as done and failed, then use a toast for a single item or a dialog in
					// a batch, as in the permission check above.
					downloadSuccess = false;
					if (ansError != null
							&& ansError.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
						if (cancelFlag) {
							if (!CollectionUtil.isEmpty(downloadQueue)) {
								CollectionUtil.clearAll(downloadQueue);
							}
							return;
						}
						doneCount++;
						failCount++;
						String title = ResourceUtils
								.getString(R.string.dialog_title_prompt,
										context);
						String content = String
								.format(ResourceUtils
										.getString(R.string.dialog_download_object_requested_not_exists,
												context),
										item.display);
						if (isSingleDownload) {
							ToastUtils.show(context, content);
							downloadQueue.remove(item);
							finishDownloadBatch(downloadQueue.size(),
									isAsk);
						} else {
							notExistDialog.show(title, content);
							notExistDialog
									.setOnClickListener(new Five_FileDeleteNoAttrDialogManager.IOnClickLitener() {
										@Override
										public void onClick() {
											downloadQueue.remove(item);
											finishDownloadBatch(
													downloadQueue.size(),
													isAsk);
											startDownloadQueue(isAsk);
										}
									});
						}
					} else if (ansError != null
							&& ansError.errorCode == ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL) {
						if (cancelFlag) {
							if (!CollectionUtil.isEmpty(downloadQueue)) {
								CollectionUtil.clearAll(downloadQueue);
							}
							return;
						}
						doneCount++;
						failCount++;
						String title = ResourceUtils
								.getString(R.string.dialog_title_prompt,
										context);
						String content = String
								.format(ResourceUtils
										.getString(R.string.dialog_download_file_level_is_lower_than_doc_classified_evel,
												context),
										item.display);
						if (isSingleDownload) {
							ToastUtils.show(context, content);
							downloadQueue.remove(item);
							finishDownloadBatch(downloadQueue.size(),
									isAsk);
						} else {
							levelDialog.show(title, content);
							levelDialog
									.setOnClickListener(new Five_FileDeleteNoAttrDialogManager.IOnClickLitener() {
										@Override
										public void onClick() {
											downloadQueue.remove(item);
											finishDownloadBatch(
													downloadQueue.size(),
													isAsk);
											startDownloadQueue(isAsk);
										}
									});
						}
					} else if (ansError != null
							&& ansError.errorCode == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
						if (cancelFlag) {
							if (!CollectionUtil.isEmpty(downloadQueue)) {
								CollectionUtil.clearAll(downloadQueue);
							}
							return;
						}
						doneCount++;
						failCount++;
						String title = ResourceUtils
								.getString(R.string.dialog_title_prompt,
										context);
						String content = String
								.format(ResourceUtils
										.getString(R.string.dialog_download_no_permission_do_operation,
												context),
										item.docname);
						if (isSingleDownload) {
							ToastUtils.show(context, content);
							downloadQueue.remove(item);
							finishDownloadBatch(downloadQueue.size(), isAsk);
						} else {
							noPermDialog.show(title, content);
							noPermDialog
									.setOnClickListener(new Five_FileDeleteNoAttrDialogManager.IOnClickLitener() {
										@Override
										public void onClick() {
											downloadQueue.remove(item);
											finishDownloadBatch(
													downloadQueue.size(),
													isAsk);
											startDownloadQueue(isAsk);
										}
									});
						}
					} else if (ansError == null
							|| ansError.errorCode != ErrorCodeConstants.DEVICE_IS_ERASED
							&& ansError.errorCode != ErrorCodeConstants.DEVICE_IS_DISABLED
							&& ansError.errorCode != ErrorCodeConstants.DISABLED_OR_PAST_USER
							&& ansError.errorCode != ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE
							&& ansError.errorCode != ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED
							&& ansError.errorCode != ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN
							&& ansError.errorCode != ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS
							&& ansError.errorCode != ErrorCodeConstants.ACCOUNT_IP_LIMITED) {
						// The condition above reads as "no error object, or none of the listed
						// account and device codes", because && binds tighter than ||; for the
						// listed codes none of these branches runs.
						if (NetworkUtils.isConnected(context)) {
							if (cancelFlag) {
								if (!CollectionUtil.isEmpty(downloadQueue)) {
									CollectionUtil.clearAll(downloadQueue);
								}
								return;
							}
							if(ansError == null || ansError.errorCode == -1001){
								ToastUtils.showRes(context,R.string.network_connect_failure);
							}else if(ansError.errorCode == -10000){
								ToastUtils.showRes(context,R.string.login_config_server_timeout);
							}else{
								ToastUtils.show(context,ansError.message);
							}
							doneCount++;
							failCount++;
							downloadQueue.remove(item);
							finishDownloadBatch(downloadQueue.size(), isAsk);
							startDownloadQueue(isAsk);
						} else {
							ToastUtils.showRes(context,R.string.login_config_server_timeout);
							downloadQueue.clear();
							isDownloadPending = false;
						}
					}
				}
			});

		}
	}

	/**
	 * Counts of handled and failed items in the current download or delete batch; reset to 0 when
	 * that batch ends.
	 */
	private int doneCount = 0, failCount = 0;
	/**
	 * True while a delete started by showChosenFilesLocal is running; hasPendingOps reports it.
	 */
	private boolean isDeleteSilent = false;

	/**
	 * Only asks the view to confirm; nothing is deleted here, and nothing happens when offline.
	 */
	public void showChosenFiles(Five_ANObjectItem item, ArrayList<Five_ANObjectItem> chosenItems){
		if(NetworkUtils.isConnected(context)){
			if(item != null){
				listView.showDeleteConfirm(item, null);
			}else if(chosenItems != null){
				listView.showDeleteConfirm(null, chosenItems);
			}
		}
	}

	/**
	 * isUploadPending makes delete errors appear as toasts instead of dialogs, which suits a
	 * single item; isDownloadPending is true from the first queued metadata call until the
	 * download batch ends.
	 */
	private boolean isUploadPending = false, isDownloadPending = false;
	/**
	 * Starts deleting without a confirmation. A single item, given directly or as a one-element
	 * list, sets isUploadPending, so its errors are toasted.
	 */
	public void showChosenFilesLocal(Five_ANObjectItem item, ArrayList<Five_ANObjectItem> chosenItems){
		isUploadPending = false;
		ArrayList<Five_ANObjectItem> items = new ArrayList<>();
		if(item != null){
			items.add(item);
			isUploadPending = true;
			isDeleteSilent = true;
			deleteItems(items);
		}else if(chosenItems != null && chosenItems.size() > 0){
			items.addAll(chosenItems);
			if(items.size() == 1){
				isUploadPending = true;
			}
			isDeleteSilent = true;
			deleteItems(items);
		}
	}

	/**
	 * Deletes the head of items and is called again by the callbacks until the list is empty.
	 * Top-level entries are refused.
	 */
	public void deleteItems(final ArrayList<Five_ANObjectItem> items) {
		if (!CollectionUtil.isEmpty(items)) {
			final Five_ANObjectItem firstItem = items.get(0);
			if (getCurrentItem() == null || "root".equals(firstItem.mParentPath)) {
				ToastUtils.showRes(context,R.string.delete_file_fail_root_no_permission);
				isDeleteSilent = false;
				return;
			}
			// When the "share_upload_is_show" preference is true, the request is dropped and the
			// list is emptied.
			if (PrefsUtil.getBoolean("share_upload_is_show",false,context)){
				items.clear();
				isDeleteSilent = false;
				return;
			}
			listView.setProgressMessage(ResourceUtils.getString(R.string.loading_to_delete, context));
			listView.showProgress();
			listView.setChooseMode(false);
			updateTitle();
			// Files (size above -1) are deleted at once; folders are first checked for a lock.
			if (firstItem.size > -1){
				deleteOne(items, firstItem);
			} else {
				// A locked folder asks through ignoreMenu. Confirming deletes it anyway; declining
				// counts it as failed, removes it and moves on to the next item.
				objectClient.checkFolderLocked(firstItem.docid, new AnyShareClient.ObjectLockCallback() {
					@Override
					public void onResult(boolean locked) {
						if (locked) {
							String content = String.format(ResourceUtils
									.getString(R.string.message_delete_folder_locked_dialog,
											context), firstItem.docname);
							ignoreMenu.show(
									content,
									ResourceUtils
											.getString(R.string.pop_title_delete_folder,
													context));
							ignoreMenu
									.setOnClickByRecord(new Five_IgnoreSureCancleMenuManager.OnClickByRecord() {
										@Override
										public void onClickByRecord(boolean isSure) {
											if (isSure) {
												deleteOne(items, firstItem);
											} else {
												doneCount++;
												failCount++;
												items.remove(firstItem);
												checkDeleteDone(items.size());
												deleteItems(items);
											}
										}
									});
							ignoreMenu.setSingle(isUploadPending);
						} else {
							deleteOne(items, firstItem);
						}
					}

					@Override
					public void onError(ApiError ansError) {
						if (ansError != null) {
							// A server without the lock-check method still gets the delete; any
							// other error abandons the rest of the batch and shows the server
							// message.
							if(ansError.errorCode == ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT){
								deleteOne(items, firstItem);
							}else{
								listView.hideProgress();
								items.clear();
								checkDeleteDone(items.size());
								ToastUtils.show(context,ansError.message);
							}

						} else {
							listView.hideProgress();
							items.clear();
							checkDeleteDone(items.size());
						}
					}
				});
			}
		}
	}

	/**
	 * Sends a "dir" delete for size -1 and "file" otherwise. Each outcome removes the item from
	 * items and calls checkDeleteDone. The dialog and success paths then call deleteItems for the
	 * next item; the toast paths do not.
	 */
	public void deleteOne(final ArrayList<Five_ANObjectItem> items,final Five_ANObjectItem item) {
		String type = item.size == -1 ? "dir" : "file";
		objectClient.delete(type, item.docid,
				new AnyShareClient.ObjectDeleteCallback() {
					@Override
					public void onSuccess(boolean isForm) {
						doneCount++;
						items.remove(item);
						// When the callback passes true, the item leaves the batch but stays in
						// the shown rows, the database and the local cache.
						if (!isForm) {
							currentItems.remove(item);
							documentDao.delete(item);
							if(cacheUtil.hasCache(item)) {
								cacheUtil.deleteCache(item);
							}
						}
						checkDeleteDone(items.size());
						deleteItems(items);
					}

					@Override
					public void onError(ApiError ansError) {
						doneCount++;
						failCount++;
						String deleteTxt = ResourceUtils.getString(
								R.string.delete_file, context);
						if (ansError.errorCode == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
							String content = ResourceUtils
									.getString(R.string.dialog_delete_file_no_permission_do_operation,
											context);
							content = item.size == -1 ? ResourceUtils
									.getString(R.string.dialog_delete_folder_no_permission_do_operation,
											context) : content;
							content = String.format(content, item.docname);

							// With isUploadPending set, the error is toasted and the method does
							// not go on to other items.
							if (isUploadPending) {
								ToastUtils.show(context, content);
								items.remove(item);
								checkDeleteDone(items.size());
							} else {
								deleteNoPermDialog.show(deleteTxt, content);
								deleteNoPermDialog
										.setOnClickListener(new Five_FileDeleteNoAttrDialogManager.IOnClickLitener() {
											@Override
											public void onClick() {
												items.remove(item);
												checkDeleteDone(items.size());
												deleteItems(items);
											}
										});
							}
						} else if (ansError.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
							doneCount++;
							items.remove(item);
							currentItems.remove(item);
							checkDeleteDone(items.size());
							deleteItems(items);
						} else if (ansError.errorCode == ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL) {
							String title = item.ismIsDirectory() ?
									ResourceUtils.getString(R.string.dialog_delete_folder_level_is_lower_than_doc_classified_evel, context) :
									ResourceUtils.getString(R.string.dialog_delete_file_level_is_lower_than_doc_classified_evel, context);
							final String content = String.format(title, item.docname);
							if (isUploadPending) {
								ToastUtils.show(context, content);
								items.remove(item);
								checkDeleteDone(items.size());
							} else {
								deleteLevelDialog.show(deleteTxt, content);
								deleteLevelDialog.setOnClickListener(new Five_FileDeleteNoAttrDialogManager.IOnClickLitener() {
									@Override
									public void onClick() {
										items.remove(item);
										checkDeleteDone(items.size());
										deleteItems(items);
									}
								});
							}
						} else if (ansError.errorCode == ErrorCodeConstants.OPEN_IN_OUT_NETWORK_EXCHANGE) {
							String content = ResourceUtils
									.getString(R.string.open_in_out_network_exchange_delete, context);
							if (isUploadPending) {
								ToastUtils.show(context, content);
								items.remove(item);
								checkDeleteDone(items.size());
							} else {
								deleteLockedDialog.show(deleteTxt, content);
								deleteLockedDialog.setOnClickListener(new Five_FileDeleteNoAttrDialogManager.IOnClickLitener() {
									@Override
									public void onClick() {
										items.remove(item);
										checkDeleteDone(items.size());
										deleteItems(items);
									}
								});
							}
						} else if (ansError.errorCode == ErrorCodeConstants.FILE_IS_LOCKED) {
							// The lock reason is the text of detail from 10 characters after
							// "locked" up to one character before a fixed marker text. If either
							// is missing the indexes go out of range (for example -1 + 10 = 9 and
							// -1 - 1 = -2), substring throws, and the reason stays empty.
							String reason = "";
							if (ansError.detail != null
									&& ansError.detail.length() > 0) {
								try {
									int beginIndex = ansError.detail
											.indexOf("locked") + 10;
									int endIndex = ansError.detail
											.indexOf("错误提供者") - 1;
									reason = ansError.detail.substring(beginIndex,
											endIndex);
								} catch (Exception e) {
								}
							}
							String title = String.format(
									ResourceUtils.getString(
											R.string.toast_file_locked,
											context), item.docname, reason);
							String content = ResourceUtils.getString(
									R.string.no_delete_operation, context)
									+ title;
							if (isUploadPending) {
								ToastUtils.show(context, content);
								items.remove(item);
								checkDeleteDone(items.size());
							} else {
								deleteLockedDialog.show(deleteTxt, content);
								deleteLockedDialog.setOnClickListener(new Five_FileDeleteNoAttrDialogManager.IOnClickLitener() {
									@Override
									public void onClick() {
										items.remove(item);
										checkDeleteDone(items.size());
										deleteItems(items);
									}
								});
							}
						} else if (NetworkUtils.isConnected(context) && ansError != null && ansError.errorCode == -10000) {
							ResourceUtils.getString(R.string.dialog_delete_file_fail,context);
							ToastUtils.showRes(context,R.string.login_config_server_timeout);
							items.clear();
							checkDeleteDone(items.size());
						} else {
							items.clear();
							checkDeleteDone(items.size());
						}

					}
				});
	}

	/**
	 * Runs the end-of-batch steps only when nothing is left: it resets the delete dialogs and
	 * counters, leaves choose mode and redraws the rows. An empty folder is then shown with
	 * showList so the empty state appears.
	 */
	private void checkDeleteDone(int size) {
		if (size <= 0) {
			deleteNoPermDialog.reset(true);
			deleteLevelDialog.reset(true);
			deleteLockedDialog.reset(true);
			ignoreMenu.dismiss();
			doneCount = 0;
			failCount = 0;
			listView.setChooseMode(false);
			updateTitle();
			listView.updateList(currentItems);
			listView.hideProgress();
			listView.onDeleteFinished();
			isDeleteSilent = false;
			if(currentItems.size() <= 0){
				listView.showList(currentItems);
				listView.stopRefresh();
			}
		}
	}

	/**
	 * Keeps every row whose docid is non-empty and differs from item's; rows with an empty docid
	 * are dropped as well.
	 */
	public void removeItem(Five_ANObjectItem item) {
		if (!CollectionUtil.isEmpty(currentItems)) {
			ArrayList<Five_ANObjectItem> tempList = new ArrayList<>();
			for (Five_ANObjectItem tempItem : currentItems) {
				if (!TextUtils.isEmpty(tempItem.docid)
						&& !tempItem.docid.equals(item.docid)) {
					tempList.add(tempItem);
				}
			}
			currentItems.clear();
			currentItems.addAll(tempList);
			listView.updateList(currentItems);
			listView.stopRefresh();
		}
	}

	/**
	 * When the batch is empty: if every handled item failed (including 0 of 0, when nothing needed
	 * downloading) the already-exists toast is shown, but only if downloadSuccess is still true
	 * and isAsk is false. For example, three files already downloaded give 0 done and 0 failed, so
	 * the toast shows; two files with one allowed and one denied give 2 done and 1 failed, so the
	 * added-to-list toast shows.
	 */
	private void finishDownloadBatch(int size, boolean isAsk) {
		if (size <= 0) {
			if (failCount == doneCount) {
				if (downloadSuccess && !isAsk) {
					ToastUtils.showRes(context,R.string.transport_file_is_exist);
				}
			} else {
				if (!isAsk){
					ToastUtils.showRes(context,R.string.download_add_success);
				}
			}
			downloadSuccess = true;
			isDownloadPending = false;
			notExistDialog.reset(true);
			noPermDialog.reset(true);
			levelDialog.reset(true);
			doneCount = 0;
			failCount = 0;
		}
	}

	/**
	 * Only opens the rename dialog, with position 0; nothing happens offline.
	 */
	public void renameSingle(Five_ANObjectItem item) {
		if (NetworkUtils.isConnected(context)) {
			listView.showRenameDialog(item, 0);
		}
	}

	/**
	 * Opens one rename dialog for each chosen row, passing that row's index.
	 */
	public void renameChosen() {
		if (NetworkUtils.isConnected(context)) {
			if (currentItems != null && currentItems.size() > 0) {
				for (int i = 0; i < currentItems.size(); i++) {
					Five_ANObjectItem tempItem = currentItems.get(i);
					if (tempItem.isChooseState) {
						listView.showRenameDialog(tempItem, i);
					}
				}
			}
		}

	}

	/**
	 * Renames on the server, sending 1 as the third argument. Items in the top-level list are
	 * refused before any request.
	 */
	public void renameItem(final Five_ANObjectItem item, final String newName, int type) {
		if (getCurrentItem() == null || "root".equals(item.mParentPath)) {
			ToastUtils.showRes(context,R.string.rename_file_fail_root_no_permission);
			return;
		}
		if (NetworkUtils.isConnected(context)) {
			objectClient.rename(item.docid, newName,1, new AnyShareClient.ObjectRenameCallback() {
				@Override
				public void onSuccess(String realName) {
					// The result is applied only if the item is still shown. A null realName means
					// the requested name was kept, otherwise the server's name is used.
					if (currentItems.contains(item)) {
						int position = currentItems.indexOf(item);
						String oldName = item.docname;
						item.docname = realName == null ? newName : realName;
						item.display = item.docname;
						currentItems.set(position, item);
						listView.updateList(currentItems);
						listView.stopRefresh();
						listView.setChooseMode(false);
						updateTitle();
						// Cached downloads and history use the old names, so they are renamed
						// before the row's cache state is checked again; a failing database update
						// is ignored.
						updateRenamedCaches(item);
						updateItemCache(item);
						try {
							documentDao.update(item);
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onError(ApiError ansError) {
					if (ansError.errorCode == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
						String content = ResourceUtils
								.getString(R.string.rename_file_fail_no_permission_do_operation,
										context);
						content = item.size == -1 ? ResourceUtils
								.getString(R.string.rename_folder_fail_no_permission_do_operation,
										context) : content;
						content = String.format(content, item.docname);
						ToastUtils.show(context, content);
					} else if (ansError.errorCode == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE
							|| ansError.errorCode == ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE
							|| ansError.errorCode == ErrorCodeConstants.EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION) {
						ToastUtils.showRes(context,R.string.rename_file_fail_file_name_exists);
					} else if (ansError.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
						if (item.size == -1) {
							ToastUtils.showRes(context,R.string.rename_folder_fail_file_is_not_exists);
						} else {
							ToastUtils.showRes(context,R.string.rename_file_fail_file_is_not_exists);
						}
					} else if (ansError.errorCode == ErrorCodeConstants.NAME_CANNOT_CONTAIN_ANY_OF_THE_FOLLOWING_CHARACTERS) {
						ToastUtils.showRes(context,R.string.illegal_filename);
					} else if (ansError.errorCode == ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL) {
						if (item.size == -1) {
							String content = ResourceUtils
									.getString(R.string.rename_folder_fail_file_user_permission_low_than_folder,
											context);
							content = String.format(content, item.docname);
							ToastUtils.show(context, content);
						} else {
							String content = ResourceUtils
									.getString(R.string.rename_file_fail_file_user_permission_low_than_file,
											context);
							content = String.format(content, item.docname);
							ToastUtils.show(context, content);
						}
					} else if (ansError.errorCode == ErrorCodeConstants.OPEN_IN_OUT_NETWORK_EXCHANGE) {
						ToastUtils.showRes(context,R.string.open_in_out_network_exchange_rename);
					} else if (ansError.errorCode == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
						String content = ResourceUtils
								.getString(R.string.no_rename_operation, context);
						String content1 = ResourceUtils.getString(
								R.string.the_user_has_been_frozen, context);
						content += content1;
						ToastUtils.show(context, content);
					} else if (ansError.errorCode == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
						String content = ResourceUtils
								.getString(R.string.no_rename_operation, context);
						String content1 = ResourceUtils.getString(
								R.string.the_folder_create_has_been_frozen,
								context);
						content += content1;
						ToastUtils.show(context, content);
					} else if (ansError.errorCode == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
						String content = ResourceUtils
								.getString(R.string.asc_user_not_auth_rename, context);
						ToastUtils.show(context, content);
					} else if (ansError.errorCode == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
						String content = ResourceUtils
								.getString(R.string.asc_doc_author_not_auth_rename, context);
						ToastUtils.show(context, content);
					} else if (ansError.errorCode == ErrorCodeConstants.FILE_IS_LOCKED) {
						String reason = "";
						if (ansError.detail != null
								&& ansError.detail.length() > 0) {
							try {
								int beginIndex = ansError.detail.indexOf("locked") + 10;
								int endIndex = ansError.detail.indexOf("错误提供者") - 1;
								reason = ansError.detail.substring(
										beginIndex, endIndex);
							} catch (Exception e) {

							}

						}
						String title = String.format(ResourceUtils.getString(
								R.string.toast_file_locked, context),
								item.docname, reason);
						String content = ResourceUtils.getString(R.string.no_rename_operation, context);
						content += title;
						ToastUtils.show(context, content);
					} else if (NetworkUtils.isConnected(context) && ansError != null && ansError.errorCode == -10000) {
						ToastUtils.showRes(context,R.string.login_config_server_timeout);
					} else if (ansError.errorCode == ErrorCodeConstants.URI_ILLEGAL_PARAMS) {
						ToastUtils.showRes(context,R.string.rename_failure_long_name);
					} else if (ansError.errorCode == ErrorCodeConstants.FILE_RENAME_TYPE_FORBIDDEN_BY_ADMIN) {
						String content = String.format(ResourceUtils.getString(R.string.toast_rename_fail_filetype_forbidden_by_admin, context), item.docname);
						ToastUtils.show(context, content);
					} else {
						ToastUtils.show(context,ansError.message);
					}
				}
			});
		}
	}

	/**
	 * Creates the folder inside the open folder, passing 2 as the third argument. On success the
	 * open folder is listed again so the new folder shows; the returned docid is not used.
	 */
	public void createFolder(String docName, final String anyshareAddress, final String expressAddress) {
		if (NetworkUtils.isConnected(context)) {
			if (getCurrentItem() == null) {
				ToastUtils.showRes(context,R.string.create_file_fail_root_no_permission);
			} else {
				listView.setProgressMessage(ResourceUtils.getString(R.string.loading,context));
				listView.showProgress();
				objectClient.createDir(getCurrentItem().docid, docName, 2,new AnyShareClient.ObjectCreateCallback() {
							@Override
							public void onSuccess(String newDocid) {
								listView.showBack(false);
								listView.showChooseButton(false);
								listView.hideProgress();
								openFolder(getCurrentItem().docid, anyshareAddress, expressAddress);
							}

							@Override
							public void onError(ApiError ansError) {
								listView.hideProgress();
								if (ansError.errorCode == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
									String content = ResourceUtils.getString(
											R.string.create_file_fail_o_permission_do_operation,
											context);
									content = String.format(content,
											getCurrentItem().docname);
									ToastUtils.show(context, content);
								} else if (ansError.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
									ToastUtils.showRes(context,R.string.create_file_fail_parent_folder_is_not_exist);
								} else if (ansError.errorCode == ErrorCodeConstants.NAME_CANNOT_CONTAIN_ANY_OF_THE_FOLLOWING_CHARACTERS) {
									ToastUtils.showRes(context,R.string.illegal_filename);
								} else if (ansError.errorCode == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
									String content = ResourceUtils.getString(R.string.no_create_operation,
											context);
									content += ResourceUtils.getString(
											R.string.the_user_has_been_frozen, context);
									ToastUtils.show(context, content);
								} else if (ansError.errorCode == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
									String content = ResourceUtils.getString(R.string.no_create_operation,
											context);
									content += ResourceUtils.getString(
											R.string.the_folder_create_has_been_frozen, context);
									ToastUtils.show(context, content);
								} else if (ansError.errorCode == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
									String content = ResourceUtils.getString(
											R.string.asc_user_not_auth_create, context);
									ToastUtils.show(context, content);
								} else if (ansError.errorCode == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
									String content = ResourceUtils.getString(
											R.string.asc_doc_author_not_auth_create, context);
									ToastUtils.show(context, content);
								} else if (NetworkUtils.isConnected(context) && ansError != null && ansError.errorCode == -10000) {
									ToastUtils.showRes(context,R.string.login_config_server_timeout);
								} else {
									ToastUtils.show(context,ansError.message);
								}
							}
						});
			}
		}
	}
	/**
	 * Personal and group documents need the server config first; the stored share flags then
	 * decide whether an external link may be made. Other doctypes go straight to shareExternal.
	 */
	public void shareItem(final Five_ANObjectItem item) {
		if (NetworkUtils.isConnected(context)) {
			listView.setChooseMode(false);
			updateTitle();
			listView.showBack(getCurrentItem() == null ? false : true);
			if (item != null) {
				listView.showProgress();
				if ("userdoc".equals(item.doctype)
						|| "groupdoc".equals(item.doctype)) {
					if (NetworkUtils.isConnected(context)) {
						accountClient.getConfig(AppPrefUtil.getUserId(context),
								AppPrefUtil.getToken(context), context, new AccountClient.AccountCheckCallback() {
									@Override
									public void onSuccess() {
										if ("userdoc".equals(item.doctype)) {
											if (AppPrefUtil.isUserDocShareAllowed(context)) {
												shareExternal(item);
											} else {
												listView.hideProgress();
												ToastUtils.showRes(context,R.string.share_no_open_user_doc_permission);
											}
										}
										if ("groupdoc".equals(item.doctype)) {
											if (AppPrefUtil.isGroupDocShareAllowed(context)) {
												shareExternal(item);
											} else {
												listView.hideProgress();
												ToastUtils.showRes(context,R.string.share_no_open_group_doc_permission);
											}
										}
									}

									@Override
									public void onError(ApiError ansError) {
										if (ansError != null) {
											// A server that lacks the config method is treated as
											// allowing the share.
											if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == ansError.errorCode) {
												shareExternal(item);
											} else if (NetworkUtils.isConnected(context)) {
												listView.hideProgress();
												ToastUtils.show(context,ansError.message);
											} else {
												listView.hideProgress();
											}
										}
									}
								});
					}
				} else {
					shareExternal(item);
				}
			}
		}
	}

	/**
	 * Loads the external-link template. When the server lacks that method, a local template is
	 * used instead: no password, access-count limit off with 10 allowed, expiry limit off with 30
	 * days, allowed permission 7 and default permission 3.
	 */
	public void shareExternal(final Five_ANObjectItem item) {
		externalLinkClient.getLinkTemplate(new ExternalLinkClient.ExternalLinkCallback() {
			@Override
			public void onSuccess(Five_ExternalLinkInfo externalLinkInfo) {
				shareWithLink(item, externalLinkInfo);
			}

			@Override
			public void onError(ApiError ansError) {
				if (ansError != null && ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == ansError.errorCode) {
					Five_ExternalLinkInfo externalLinkInfo = new Five_ExternalLinkInfo();
					externalLinkInfo.setAccesspassword(false);
					externalLinkInfo.setLimitaccesstimes(false);
					externalLinkInfo.setAllowaccesstimes(10);
					externalLinkInfo.setLimitexpiredays(false);
					externalLinkInfo.setAllowexpiredays(30);
					externalLinkInfo
							.setAllowperm(7);
					externalLinkInfo
							.setDefaultperm(3);
					shareWithLink(item, externalLinkInfo);
				} else if (ansError != null && ansError.errorCode == -1001) {
					listView.hideProgress();
					ToastUtils.showRes(context,R.string.network_connect_failure);
				} else if (ansError != null && ansError.errorCode == -10000) {
					listView.hideProgress();
					ToastUtils.showRes(context,R.string.login_config_server_timeout);
				} else if (ansError != null) {
					listView.hideProgress();
					ToastUtils.show(context,ansError.message);
				} else {
					listView.hideProgress();
					ToastUtils.showRes(context,R.string.login_config_server_timeout);
				}
			}
		});
	}

	/**
	 * Fetches the existing link info for item under the stored user name and opens the share
	 * screen with the item, the template and that link info.
	 */
	public void shareWithLink(final Five_ANObjectItem item,
                              final Five_ExternalLinkInfo externalLinkInfo) {
		externalLinkClient.getLinkInfo(item.docid, AppPrefUtil.getUserName(context),
                new ExternalLinkClient.LinkInfoCallback() {
                    @Override
                    public void onSuccess(Five_LinkInfo linkInfo) {
                        listView.hideProgress();
                        Intent intent = new Intent(context,
                                Five_ShareActivity.class);
                        intent.putExtra("file", item);
                        intent.putExtra("externalLinkInfo", externalLinkInfo);
                        intent.putExtra("linkInfo", linkInfo);
                        context.startActivity(intent);

                    }

                    @Override
                    public void onError(ApiError ansError) {
                        listView.hideProgress();
                        if (ansError != null
                                && ansError.errorCode == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
                            String content = ResourceUtils.getString(
                                    R.string.share_no_file_owner_permission, context);
                            content = item.size == -1 ? ResourceUtils.getString(
                                    R.string.share_no_folder_owner_permission, context)
                                    : content;
                            ToastUtils.show(context, content);
                        } else if (ansError != null
                                && ansError.errorCode == ErrorCodeConstants.SHSRE_LINK_NOT_SHARE_PERMISSION_ERROR) {
                            ToastUtils.showRes(context,R.string.share_no_share_permission);
                        } else if (ansError != null
                                && ansError.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                            ToastUtils.showRes(context,R.string.share_file_or_folder_not_exists);
                        } else if (ansError != null
                                && ansError.errorCode == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
                            ToastUtils.showRes(context,R.string.the_user_has_been_frozen);
                        } else if (ansError != null
                                && ansError.errorCode == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
                            ToastUtils.showRes(context,R.string.the_folder_create_has_been_frozen);
                        } else if (ansError != null
                                && ansError.errorCode == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
                            ToastUtils.showRes(context,R.string.asc_user_not_auth_share);
                        } else if (ansError != null
                                && ansError.errorCode == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
                            ToastUtils.showRes(context,R.string.asc_doc_author_not_auth_share);
						} else if (ansError != null && ansError.errorCode == -10000) {
							ToastUtils.showRes(context, R.string.login_config_server_timeout);
						}else if (ansError != null) {
                            listView.hideProgress();
                            ToastUtils.show(context,ansError.message);
                        } else {
                            listView.hideProgress();
                            ToastUtils.showRes(context,R.string.login_config_server_timeout);
                        }
                    }
                });
	}

	/**
	 * Works like shareItem, but for internal links it checks the inner-link flags for personal and
	 * group documents. Other doctypes skip the config call.
	 */
	public void shareInner(final Five_ANObjectItem item) {
		listView.setChooseMode(false);
		updateTitle();
		listView.showBack(getCurrentItem() == null ? false : true);
		if (item != null) {
			listView.showProgress();
			if (!"userdoc".equals(item.doctype)
					&& !"groupdoc".equals(item.doctype)) {
				shareInnerLink(item);
			} else if (NetworkUtils.isConnected(context)) {
				accountClient.getConfig(AppPrefUtil.getUserId(context),
						AppPrefUtil.getToken(context), context, new AccountClient.AccountCheckCallback() {
							@Override
							public void onSuccess() {
								if ("userdoc".equals(item.doctype)) {
									if (AppPrefUtil.isUserDocInnerLinkAllowed(context)) {
										shareInnerLink(item);
									} else {
										listView.hideProgress();
										ToastUtils.showRes(context,R.string.inner_no_user_doc_set_permission);
									}
								}
								if ("groupdoc".equals(item.doctype)) {
									if (AppPrefUtil.isGroupDocInnerLinkAllowed(context)) {
										shareInnerLink(item);
									} else {
										listView.hideProgress();
										ToastUtils.showRes(context,R.string.inner_no_group_doc_set_permission);
									}
								}
							}

							@Override
							public void onError(ApiError ansError) {
								if (ansError != null) {
									if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == ansError.errorCode) {
										shareInnerLink(item);
									} else if (NetworkUtils.isConnected(context)) {
										listView.hideProgress();
										ToastUtils.show(context,ansError.message);
									} else {
										listView.hideProgress();
									}
								}
							}
						});
			} else {
				listView.hideProgress();
			}
		}
	}

	/**
	 * A user reported as frozen gets a toast and no link. If the user info call fails, the flow
	 * goes on to getInnerLink anyway.
	 */
	public void shareInnerLink(final Five_ANObjectItem item) {
		if (NetworkUtils.isConnected(context)) {
			accountClient.getUserInfo(AppPrefUtil.getUserId(context),
                    AppPrefUtil.getToken(context), new AccountClient.UserInfoCallback() {
                        @Override
                        public void onSuccess(Five_UserInfo userInfo) {
                            if (userInfo != null && userInfo.freezestatus) {
                                listView.hideProgress();
                                String content = ResourceUtils
                                        .getString(R.string.no_inner_operation, context);
                                content += ResourceUtils.getString(
                                        R.string.the_user_has_been_frozen, context);
                                ToastUtils.show(context, content);
                            } else {
                                getInnerLink(item);
                            }
                        }

                        @Override
                        public void onError(Exception ex, String digestSha1) {
                            getInnerLink(item);
                        }
                    });
		} else {
			listView.hideProgress();
		}
	}

	/**
	 * If a link already exists, the template, owner and permission flow loads it; otherwise the
	 * inner-link screen opens with only the path text and the item. A null answer leaves the
	 * progress view showing.
	 */
	public void getInnerLink(final Five_ANObjectItem item) {
		if (NetworkUtils.isConnected(context)) {
			innerLinkClient.checkInnerLink(item.docid,
                    new InnerLinkClient.InnerLinkExistCallback() {
                        @Override
                        public void onSuccess(Boolean exist) {
                            if (exist != null) {
                                if (exist) {
                                    shareInnerTemplate(item);
                                } else {
                                    listView.hideProgress();
                                    Intent intent = new Intent(context,
                                            Five_InnerLinkActivity.class);
                                    intent.putExtra("innerLink",
                                            buildInnerLinkText(item));
                                    intent.putExtra("chooseShare", item);
                                    context.startActivity(intent);
                                }
                            }
                        }

                        @Override
                        public void onError(ApiError ansError) {
                            listView.hideProgress();
                            if (ansError != null) {
                                if (ansError.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                                    ToastUtils.showRes(context,R.string.share_file_or_folder_not_exists);
                                } else if (NetworkUtils.isConnected(context)) {
                                    ToastUtils.show(context,ansError.message);
                                }
                            }
                        }
                    });
		} else {
			listView.hideProgress();
		}
	}

	/**
	 * The item's doctype is stamped on the template. A server without the template method gets
	 * local defaults: allowed permission 127, default permission 71, no expiry limit with -1 days,
	 * owner allowed but not on by default.
	 */
	public void shareInnerTemplate(final Five_ANObjectItem item) {
		innerLinkClient.getInnerTemplate(new InnerLinkClient.InnerTemplateCallback() {
			@Override
			public void onSuccess(Five_InnerTemplateInfo innerTemplateInfo) {
				if (innerTemplateInfo != null) {
					innerTemplateInfo.doctype = item.doctype;
					fetchOwners(item, innerTemplateInfo);
				}
			}

			@Override
			public void onError(ApiError ansError) {
				if (ansError != null && ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == ansError.errorCode) {
					Five_InnerTemplateInfo innerTemplateInfo = new Five_InnerTemplateInfo();
					innerTemplateInfo
							.setAllowperm(127);
					innerTemplateInfo
							.setDefaultperm(71);
					innerTemplateInfo.setLimitexpiredays(false);
					innerTemplateInfo.setAllowexpiredays(-1);
					innerTemplateInfo.setAllowowner(true);
					innerTemplateInfo.setDefaultowner(false);
					innerTemplateInfo.doctype = item.doctype;
					fetchOwners(item, innerTemplateInfo);
				} else if (NetworkUtils.isConnected(context)) {
					listView.hideProgress();
					ToastUtils.show(context,ansError.message);
				} else {
					listView.hideProgress();
				}
			}
		});
	}

	/**
	 * The three calls chain: template, then owners, then permissions; the inner-link screen opens
	 * only after all three succeed.
	 */
	public void fetchOwners(final Five_ANObjectItem item,final Five_InnerTemplateInfo innerTemplateInfo) {
		innerLinkClient.getOwners(item.docid, new InnerLinkClient.OwnerListCallback() {
			@Override
			public void onSuccess(ArrayList<Five_Ownerinfo> owners) {
				fetchPerms(item, innerTemplateInfo, owners);
			}

			@Override
			public void onError(ApiError ansError) {
				listView.hideProgress();
				if (ansError != null) {
					if (ansError.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
						ToastUtils.showRes(context,R.string.share_file_or_folder_not_exists);
					} else if (NetworkUtils.isConnected(context)) {
						ToastUtils.show(context,ansError.message);
					}
				}
			}
		});
	}

	public void fetchPerms(final Five_ANObjectItem item, final Five_InnerTemplateInfo innerTemplateInfo, final ArrayList<Five_Ownerinfo> ownerinfos) {
		innerLinkClient.getPerms(item.docid, new InnerLinkClient.PermListCallback() {
			@Override
			public void onSuccess(ArrayList<Five_Perminfo> perminfos) {
				listView.hideProgress();
				Intent intent = new Intent(context,
						Five_InnerLinkActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("innerLink", buildInnerLinkText(item));
				bundle.putSerializable("chooseShare", item);
				bundle.putSerializable("innerTemplateInfo", innerTemplateInfo);
				bundle.putParcelableArrayList("ownerInfoList", ownerinfos);
				bundle.putParcelableArrayList("permInfoList", perminfos);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}

			@Override
			public void onError(ApiError ansError) {
				listView.hideProgress();
				if (ansError != null) {
					if (ansError.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
						ToastUtils.showRes(context,R.string.share_file_or_folder_not_exists);
					} else if (NetworkUtils.isConnected(context)) {
						ToastUtils.show(context,ansError.message);
					}
				}
			}
		});
	}

	/**
	 * Builds the displayed path from a prefix chosen by the package name. In a tag-1 session it
	 * adds the launch parentPath up to its last "/", then each stacked folder name with "/", then
	 * the item name. For example, parentPath "A/B", stack [C] and item D give the prefix followed
	 * by "A/C/D".
	 */
	private String buildInnerLinkText(Five_ANObjectItem item) {
		String sharePrefix = "com.lanmeto.anysharecloud"
				.equals(context.getPackageName()) ? "AnyShare Cloud://"
				: "AnyShare://";
		String innerLinkText = "";
		Intent intent = Five_MainActivity.instance.getIntent();
		if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
			StringBuffer sb = new StringBuffer(sharePrefix);
			String parentPath = intent.getStringExtra("parentPath");
			if (parentPath != null && parentPath.length() > 0) {
				int idx = parentPath.lastIndexOf("/");
				if (idx != -1) {
					String prex = parentPath.substring(0, idx);
					prex += "/";
					sb.append(prex);
				}
			}
			if (!CollectionUtil.isEmpty(navStack)) {
				for (Five_ANObjectItem obj : navStack) {
					sb.append(obj.docname + "/");
				}
			}
			sb.append(item.docname);
			innerLinkText = sb.toString();
			return innerLinkText;
		}
		// A top-level item gets only the prefix and its own name; deeper items get every name in
		// navStack first.
		if ("root".equals(item.mParentPath)) {
			StringBuffer sb = new StringBuffer(sharePrefix);
			sb.append(item.docname);
			innerLinkText = sb.toString();
		} else {
			StringBuffer sb = new StringBuffer(sharePrefix);
			if (!CollectionUtil.isEmpty(navStack)) {
				for (Five_ANObjectItem obj : navStack) {
					sb.append(obj.docname + "/");
				}
			}
			sb.append(item.docname);
			innerLinkText = sb.toString();
		}
		return innerLinkText;
	}

	public void startImageUpload() {
		openUploadActivity(Five_UploadImageActivity.class);
	}

	public void startVideoUpload() {
		openUploadActivity(Five_UploadVideoActivity.class);
	}

	public void startFileUpload() {
		openUploadActivity(Five_UploadFileActivity.class);
	}

	/**
	 * The upload menu is closed first. Without camera access, a dialog offers to open this app's
	 * system settings page.
	 */
	public void startCameraUpload() {
		listView.hideUploadMenu();
		if (hasCameraPermission()) {
			openUploadActivity(Five_UploadCameraActivity.class);
		} else {
			Five_CustomDialog.Builder builder = new Five_CustomDialog.Builder(context,
					-1, -1, -1, -1, null);
			builder.setMessage(context.getResources().getString(
							R.string.dialog_permission_message));
			builder.setTitle(context.getResources().getString(
							R.string.dialog_camera_permission_title));
			builder.setNegativeButton(context.getResources().getString(
					R.string.dialog_button_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.setPositiveButton(context.getResources().getString(
					R.string.dialog_peimission_setting),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							final String SCHEME = "package";
							final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
							final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
							final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
							Intent appDetailIntent = new Intent();
							appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// API level 9 and later use the application-details settings action
							// with a package URI; older levels target the settings component by
							// class name.
							if (Build.VERSION.SDK_INT >= 9) {
								appDetailIntent
										.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
								appDetailIntent.setData(Uri.fromParts(SCHEME,
										context.getPackageName(), null));
							} else if (Build.VERSION.SDK_INT <= 8) {
								appDetailIntent.setAction(Intent.ACTION_VIEW);
								appDetailIntent.setClassName(
										APP_DETAILS_PACKAGE_NAME,
										APP_DETAILS_CLASS_NAME);
								appDetailIntent
										.putExtra(
												APP_PKG_NAME_21,
												MMApplicationContext
														.getPackageName());
							}
							context.startActivity(appDetailIntent);
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Tests access by opening and releasing the camera; any exception, including a refused
	 * permission or a camera in use, gives false.
	 */
	public boolean hasCameraPermission() {
		boolean bRet = false;
		try {
			Camera.open().release();
			bRet = true;
		} catch (Exception e) {
		}
		return bRet;
	}

	public void startMusicUpload() {
		openUploadActivity(Five_UploadMusicActivity.class);
	}

	/**
	 * Asks the server for a URL and opens it with a VIEW intent, leaving the choice of app to the
	 * system.
	 */
	public void openWithExternalApp() {
		if (NetworkUtils.isConnected(context)) {
			listView.showProgress();
			AccountClient client = new AccountClient(context,
                    AppPrefUtil.getServerHost(context),
                    AppPrefUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, context));
			client.getDocUrl(context, AppPrefUtil.getUserId(context),
                    AppPrefUtil.getToken(context), new AccountClient.DocUrlCallback() {
                        @Override
                        public void onSuccess(String dst) {
                            listView.hideProgress();
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri uri = Uri.parse(dst);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onError(Exception e, ApiError ansError) {
                            listView.hideProgress();
                            if (NetworkUtils.isConnected(context)) {
                                if (ansError != null
                                        && ansError.errorCode == ErrorCodeConstants.GET_EXT_APP_FAILED) {
                                    ToastUtils.showRes(context,R.string.jump_fail);
                                } else if (ansError != null
                                        && ansError.errorCode == -10000) {
                                    ToastUtils.showRes(context,R.string.login_config_server_timeout);
                                } else {
                                    ToastUtils.show(context,ansError.message);
                                }
                            }
                        }
                    });
		}
	}

	/**
	 * Checks permission value 8 on the open folder before starting the given upload screen through
	 * listCallback, so a folder must be open.
	 */
	public void openUploadActivity(final Class<?> cls) {
		if (NetworkUtils.isConnected(context)) {
			listView.setProgressMessage(ResourceUtils.getString(R.string.loading, context));
			listView.showProgress();
			objectClient.checkPerm(getCurrentItem().docid, 8,
					new AnyShareClient.ObjectOpCallback() {
						@Override
						public void onAllowed() {
							listView.hideProgress();
							Intent intent = new Intent(
									context, cls);
							if (listCallback != null) {
								listCallback.openActivity(intent);
							}
						}

						@Override
						public void onDenied() {
							listView.hideProgress();
							ToastUtils.showRes(context,R.string.toast_upload_fail_no_permission_do_operation);
						}

						@Override
						public void onError(ApiError ansError) {
							listView.hideProgress();
							if (ansError.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
								ToastUtils.showRes(context,R.string.toast_upload_fail_folder_is_not_exist);
							} else if(ansError.errorCode == -1001){
								ToastUtils.showRes(context,R.string.network_connect_failure);
							}else{
								ToastUtils.showRes(context,R.string.login_config_server_timeout);
							}

						}
					});
		}
	}

	/**
	 * Fills in any missing file name from the last part of its path. copyOrCut 0 uploads into the
	 * open folder and ignores target; permission value 8 on the target is checked before any file
	 * is queued.
	 */
	public void uploadFiles(int copyOrCut,final ArrayList<Five_UploadFileInfo> files, Five_ANObjectItem target) {
		for (Five_UploadFileInfo file : files) {
			if (file.fileName == null) {
				file.fileName = new File(file.filePath).getName();
			}
		}
		if (copyOrCut == 0) {
			target = getCurrentItem();
		}
		if (NetworkUtils.isConnected(context)) {
			final Five_ANObjectItem uploadTarget = target;
			objectClient.checkPerm(target.docid,
					8,
					new AnyShareClient.ObjectOpCallback() {
						@Override
						public void onAllowed() {
							// More than 50 files are queued on a new thread; smaller sets are
							// queued right away on the callback's thread. Exceptions are dropped
							// in both cases.
							if (files != null && files.size() > 50) {
								new Thread() {
									public void run() {
										super.run();
										try {
											startUploads(files, uploadTarget);
										} catch (Exception e) {
										}
									}

								}.start();
							} else {
								try {
									startUploads(files, uploadTarget);
								} catch (Exception e) {
								}
							}

						}

						@Override
						public void onDenied() {
							ToastUtils.showRes(context,R.string.toast_upload_fail_no_permission_do_operation);
						}

						@Override
						public void onError(ApiError ansError) {
							if (ansError != null
									&& (ansError.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS || ansError.errorCode == ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NOT_EXISTS)) {
								ToastUtils.showRes(context,R.string.toast_upload_fail_folder_is_not_exist);
							} else if (NetworkUtils.isConnected(context) && ansError != null && ansError.errorCode == -10000) {
								ToastUtils.showRes(context,R.string.login_config_server_timeout);
							}
						}
					});

		}

	}

	/**
	 * Stops at the first file that is missing or has an invalid name, and earlier files stay
	 * queued. For example, [a, b missing, c] queues a, shows toast 1, skips b and c, and posts
	 * neither the added toast nor the refresh event.
	 */
	private void startUploads(ArrayList<Five_UploadFileInfo> files, Five_ANObjectItem target) {
		if (!CollectionUtil.isEmpty(files)) {
			for (Five_UploadFileInfo file : files) {
				if (!fileExists(file.filePath)) {
					try {
						toastHandler
								.sendEmptyMessage(1);
					} catch (Exception e) {
					}
					return;
				}
				if (!FileNameValidator.isValidName(file.fileName)) {
					try {
						toastHandler
								.sendEmptyMessage(3);
					} catch (Exception e) {
					}
					return;
				}
				enqueueUpload(file, target);
			}
			try {
				toastHandler.sendEmptyMessage(2);
			} catch (Exception e) {
			}
			EventBus.getDefault().post(new FiveGlobalEvents.RefreshEvent(5));
		}
	}

	private boolean fileExists(String path) {
		File file = new File(path);
		return (file != null && file.exists());
	}

	/**
	 * A file larger than partMinSize is marked multipart. For example, with the 4 MiB default a 5
	 * MB file is multipart and a 3 MB file is not. Each task gets a fresh id, progress 0, error 0,
	 * the current time and status 2.
	 */
	public void enqueueUpload(Five_UploadFileInfo file,
                              Five_ANObjectItem target) {
		Five_UploadTaskData task = new Five_UploadTaskData();
		if (file.fileSize > partMinSize) {
            task.setMultipart(true);
		} else {
            task.setMultipart(false);
		}
		task.setParentItem(target);
		task.setProgress(0);
		task.setErrorCode(0);
		task.setTaskId("" + IdGenerator.nextId());
		task.setFileInfo(file);
		long mTime = new Date().getTime();
		task.createTime = mTime;
		task.status = 2;
		Five_UploadAPI.getInstance().addTask(task);
	}
	/**
	 * Stamps the open folder's docid, doctype and typeName on the item before handing it and the
	 * shown rows to FileActionHelper.
	 */
	public void performItemAction(Five_ANObjectItem item) {
		item.mParentDocId = getCurrentItem().docid;
		item.doctype = getCurrentItem().doctype;
		item.typeName = getCurrentItem().typeName;
		FileActionHelper.perform(context, item, currentItems);
	}

	/**
	 * Leaves choose mode, then opens a directory (size -1) through openItem with the current
	 * position, or hands a file to FileOpenHelper with the folder fields stamped on it.
	 */
	public void openWithState(Parcelable state,String anyshareAddress, String expressAddress, Five_ANObjectItem item) {
		listView.setChooseMode(false);
		updateTitle();
		listView.showBack(getCurrentItem() == null ? false : true);
		if (item != null) {
			if (item.size == -1) {
				openItem(item, state,anyshareAddress, expressAddress);
			} else {
				item.mParentDocId = getCurrentItem().docid;
				item.doctype = getCurrentItem().doctype;
				item.typeName = getCurrentItem().typeName;
				FileOpenHelper.open(context, item, currentItems);
			}
		}
	}

	/**
	 * When there are no rows the given list object itself becomes currentItems; otherwise its
	 * contents replace the existing rows.
	 */
	public void setItems(ArrayList<Five_ANObjectItem> moveItems) {
		if (CollectionUtil.isEmpty(currentItems)) {
			currentItems = moveItems;
		} else {
			currentItems.clear();
			currentItems.addAll(moveItems);
		}
	}

	/**
	 * Public and static, so the chosen items and directories outlive this presenter and any other
	 * class can read them after the destination picker starts.
	 */
	public static ArrayList<Five_ANObjectItem> pendingItems;
	public static ArrayList<Five_ANObjectItem> pendingDirs;

	/**
	 * Starts the destination picker for one item, keeping it in pendingDirs when it is a
	 * directory; the open folder's docid is passed when there is one.
	 */
	public void startMoveSelect(int cutOrCopy, Five_ANObjectItem item) {
		ArrayList<Five_ANObjectItem> chosenDirs = new ArrayList<>();
		if (item.mIsDirectory) {
			if (item.ismIsDirectory()) {
				chosenDirs.add(item);
			}
		}

		Intent intent = new Intent(context, Five_DestParentActivity.class);
		intent.putExtra("copyOrCut", cutOrCopy);
		pendingDirs = new ArrayList<>();
		pendingDirs = chosenDirs;
		if (item != null) {
				intent.putExtra("singleChooseItem", item);
		}
		if (getCurrentItem() != null && !TextUtils.isEmpty(getCurrentItem().docid)) {
			intent.putExtra("parentItemDocid", getCurrentItem().docid);
		}
		context.startActivity(intent);
	}

	/**
	 * Gathers the chosen rows into pendingItems and the chosen directories into pendingDirs, then
	 * opens the destination picker with the move or copy mode.
	 */
	public void startMoveChosen(int cutOrCopy) {
		ArrayList<Five_ANObjectItem> chosenDirs = new ArrayList<>();
		ArrayList<Five_ANObjectItem> chosenItems = new ArrayList<>();
		for (Five_ANObjectItem chosenItem : currentItems) {
			if (chosenItem.isChooseState) {
				chosenItems.add(chosenItem);
				if (chosenItem.ismIsDirectory()) {
					chosenDirs.add(chosenItem);
				}
			}
		}
		Intent intent = new Intent(context, Five_DestParentActivity.class);
		intent.putExtra("copyOrCut", cutOrCopy);
		pendingDirs = new ArrayList<>();
		pendingDirs = chosenDirs;
		pendingItems = new ArrayList<>();
		pendingItems = chosenItems;
		if (getCurrentItem() != null && !TextUtils.isEmpty(getCurrentItem().docid)) {
			intent.putExtra("parentItemDocid", getCurrentItem().docid);
		}
		context.startActivity(intent);
	}

	/**
	 * Same as startMoveChosen, but the chosen rows are taken from the given list instead of
	 * currentItems.
	 */
	public void startMoveList(int cutOrCopy, ArrayList<Five_ANObjectItem> chosenItemList) {
		ArrayList<Five_ANObjectItem> chosenDirs = new ArrayList<>();
		ArrayList<Five_ANObjectItem> chosenItems = new ArrayList<>();
		for (Five_ANObjectItem chosenItem : chosenItemList) {
			if (chosenItem.isChooseState) {
				chosenItems.add(chosenItem);
				if (chosenItem.ismIsDirectory()) {
					chosenDirs.add(chosenItem);
				}
			}
		}
		Intent intent = new Intent(context, Five_DestParentActivity.class);
		intent.putExtra("copyOrCut", cutOrCopy);
		pendingDirs = new ArrayList<>();
		pendingDirs = chosenDirs;
		pendingItems = new ArrayList<>();
		pendingItems = chosenItems;
		if (getCurrentItem() != null && !TextUtils.isEmpty(getCurrentItem().docid)) {
			intent.putExtra("parentItemDocid", getCurrentItem().docid);
		}
		context.startActivity(intent);
	}

	/**
	 * Appends the moved items to the shown rows. Offline the view is just redrawn; online a
	 * snapshot of all shown rows goes to the move operator.
	 */
	public void pasteMoveItems(final Five_ANObjectItem currentItem, final ArrayList<Five_ANObjectItem> chosenItems, final Five_ANObjectItem chosenDirFixed) {
		currentItems.addAll(chosenItems);
		if (getCurrentItem() != null
				&& currentItem != null
				&& !TextUtils.isEmpty(getCurrentItem().docid)
				&& !TextUtils.isEmpty(currentItem.docid)
				&& getCurrentItem().docid.equals(currentItem.docid)) {
			listView.setChooseMode(false);
			updateTitle();
		}

		if (!NetworkUtils.isConnected(context)) {
			listView.setChooseMode(false);
			updateTitle();
			listView.updateList(currentItems);
		} else {
			ArrayList<Five_ANObjectItem> moveItems = new ArrayList<>();
			moveItems.addAll(currentItems);
			moveOperator.move(this, moveItems, currentItem, chosenDirFixed);
		}
	}

	/**
	 * Copies only when online; isInCurrentList is always false on this path.
	 */
	public void pasteCopyItems(Five_ANObjectItem cutOrcopyItem,
                               ArrayList<Five_ANObjectItem> cutOrCopyList,
                               Five_ANObjectItem currentDirFixed) {
		if (NetworkUtils.isConnected(context))
			copyOperator.copy(this, cutOrCopyList, cutOrcopyItem, false,
					currentDirFixed);
	}

	/**
	 * Like pasteMoveItems but for copies. isInCurrentList is true only when the target's docid
	 * equals the open folder's docid.
	 */
	public void pasteItems(Five_ANObjectItem currentItem, ArrayList<Five_ANObjectItem> moveItems, Five_ANObjectItem currentDirFixed) {
		if (!CollectionUtil.isEmpty(moveItems)) {
			currentItems.addAll(moveItems);
		}
		if (!NetworkUtils.isConnected(context)) {
			listView.setChooseMode(false);
			updateTitle();
			listView.updateList(currentItems);
		} else {
			ArrayList<Five_ANObjectItem> items = new ArrayList<>();
			items.addAll(currentItems);
			String currentDocid = "";
			if (getCurrentItem() != null) {
				currentDocid = getCurrentItem().docid;
			}
			boolean isInCurrentList = false;
			if (!TextUtils.isEmpty(currentDocid)
					&& !TextUtils.isEmpty(currentItem.docid)
					&& currentDocid.equals(currentItem.docid)) {
				isInCurrentList = true;
			}
			copyOperator.copy(this, items, currentItem, isInCurrentList,
					currentDirFixed);
		}
	}

	/**
	 * A null list changes nothing; otherwise its items are added to the end of the shown rows.
	 */
	public void appendItems(ArrayList<Five_ANObjectItem> cutOrCopyList) {
		if (cutOrCopyList != null) {
			currentItems.addAll(cutOrCopyList);
			listView.updateList(currentItems);
		}
	}

	/**
	 * Keys the position by "root" at the top level, otherwise by mParentDocId when set and the
	 * folder's docid when not; listHandler and goBack look positions up with the same keys.
	 */
	public void savePosition(Parcelable scrollState) {
		if (getCurrentItem() == null) {
			scrollStates.put("root", scrollState);
		} else {
			if (TextUtils.isEmpty(getCurrentItem().mParentDocId)) {
				scrollStates.put(getCurrentItem().docid, scrollState);
			} else {
				scrollStates.put(getCurrentItem().mParentDocId, scrollState);
			}
		}
	}

	public void updateTitle() {
		if (getCurrentItem() != null) {
			listView.setTitle(getCurrentItem().docname);
		}
	}

	/**
	 * True while the move or copy operator is running, a silent delete is running, or a download
	 * batch is waiting on the server.
	 */
	public boolean hasPendingOps() {
		return moveOperator.isRunning() || copyOperator.isRunning() || isDeleteSilent || isDownloadPending;
	}

	/**
	 * Renames locally cached copies found through the download task table and the downloaded
	 * history. Each lookup passes a clone carrying the old name, so the cache can find the
	 * existing file before it takes item's new name.
	 */
	public void updateRenamedCaches(Five_ANObjectItem item) {
		String docid = item.docid;
		if (downloadTaskDb.getTask(docid) != null) {
			Five_ANObjectItem downloadItem = downloadTaskDb.getTask(docid).objectItem;
			if (downloadItem != null) {
				if (downloadItem.docname != null) {
					Five_ANObjectItem newFileItem = new Five_ANObjectItem();
					newFileItem = item.clone();
					newFileItem.docname = downloadItem.docname;
					newFileItem.display = downloadItem.docname;
					cacheUtil.renameCache(newFileItem, item.docname);
				}
			}
		}
		Five_ANObjectItem newDownloadedItem = downloadedHistoryDb.getItem(docid);
		if (newDownloadedItem != null) {
			if (newDownloadedItem.docname != null) {
				Five_ANObjectItem newFileItem = new Five_ANObjectItem();
				newFileItem = item.clone();
				newFileItem.docname = newDownloadedItem.docname;
				newFileItem.display = newDownloadedItem.docname;
				newFileItem.otag = newDownloadedItem.otag;
				cacheUtil.renameCache(newFileItem, item.docname);
			}
		}
		// Renames the entry in the upload tasks, download tasks, downloaded list and common
		// history.
		Five_UploadAPI.getInstance().renameTask(item);
		FiveTransportManager.getInstance().renameDownloadTask(item);
		FiveTransportManager.getInstance().renameDownloadedItem(item);
		commonHistoryDb.rename(item.docid, item.display, item.docname);
	}

	/**
	 * Opens the comment screen only when the comment switch is on and permission value 1 is
	 * granted; the progress view is hidden on every path.
	 */
	public void openComment(final Five_ANObjectItem item) {
		listView.showProgress();
		if (NetworkUtils.isConnected(context)) {
			listView.setChooseMode(false);
			updateTitle();
			objectClient
                    .getCommentSwitch(new AnyShareClient.ObjectCommentSwitchCallback() {
                        @Override
                        public void onResult(boolean switchState) {
                            if (switchState) {
                                objectClient
                                        .checkPerm(item.docid,
                                                1,
                                                new AnyShareClient.ObjectOpCallback() {

                                                    @Override
                                                    public void onAllowed() {
                                                        listView.hideProgress();
                                                        Intent intent = new Intent(
                                                                context,
                                                                Five_CommentActivity.class);
                                                        intent.putExtra(
                                                                "docid_comment",
                                                                item.docid);
                                                        intent.putExtra(
                                                                "filename_comment",
                                                                item.docname);
                                                        context.startActivity(intent);
                                                    }

                                                    @Override
                                                    public void onDenied() {
                                                        listView.hideProgress();
                                                        ToastUtils.show(context,
                                                                String.format(
                                                                        ResourceUtils
                                                                                .getString(R.string.comment_unable_comment,
                                                                                        context),
                                                                        item.docname,
                                                                        ResourceUtils
                                                                                .getString(R.string.comment_no_peimission,
                                                                                        context)));
                                                    }

                                                    @Override
                                                    public void onError(
                                                            ApiError ansError) {
                                                        listView.hideProgress();
                                                        if (NetworkUtils
                                                                .isConnected(context)) {
                                                            switch (ansError.errorCode) {
                                                                case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                                                                    ToastUtils.show(
                                                                            context,
                                                                            String.format(
                                                                                    ResourceUtils
                                                                                            .getString(R.string.comment_unable_comment,
                                                                                                    context),
                                                                                    item.docname,
                                                                                    ResourceUtils
                                                                                            .getString(R.string.comment_no_peimission,
                                                                                                    context)));
                                                                    break;
                                                                case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                                                                    ToastUtils.show(
                                                                            context,
                                                                            String.format(
                                                                                    ResourceUtils
                                                                                            .getString(R.string.comment_unable_comment,
                                                                                                    context),
                                                                                    item.docname,
                                                                                    ResourceUtils
                                                                                            .getString(R.string.comment_file_not_exist,
                                                                                                    context)));
                                                                    break;
                                                                default:
                                                                    ToastUtils.showRes(
                                                                            context,
                                                                            R.string.login_config_server_timeout);
                                                                    break;
                                                            }

                                                        }
                                                    }
                                                });
                            } else {
                                listView.hideProgress();
                                ToastUtils
                                        .showRes(context,
                                                R.string.comment_function_close);
                            }
                        }

                        @Override
                        public void onError(ApiError ansError) {
                            listView.hideProgress();
                            if (NetworkUtils.isConnected(context)) {
                                ToastUtils.showRes(context,R.string.login_config_server_timeout);
                            }
                        }
                    });
		} else {
			listView.hideProgress();
		}

	}

	/**
	 * Runs only when rows are shown. The top level and virtual folders reload the cached entry
	 * list; a real folder reloads its stored rows. The no-network text is used as the message each
	 * time.
	 */
	public void retryLoad() {
		if (currentItems != null && currentItems.size() > 0) {
			listView.setChooseMode(false);
			updateTitle();
			listView.showBack(false);
			listView.showChooseButton(false);
			if (getCurrentItem() == null) {
				loadFromCache(context.getResources().getString(
						R.string.login_config_nonetwork), null);
			} else {
				if (getCurrentItem().isTrueFolder) {
					loadFromDb(getCurrentItem().docid, context.getResources().getString(
							R.string.login_config_nonetwork));
				} else {
					loadFromCache(context.getResources().getString(
							R.string.login_config_nonetwork), getCurrentItem().docid);
				}
			}
		}
	}

	/**
	 * Returns a new list of the rows whose isChooseState is set, in display order.
	 */
	public ArrayList<Five_ANObjectItem> getChosenItems() {
		ArrayList<Five_ANObjectItem> chosenItemList = new ArrayList<>();
		for (Five_ANObjectItem chosenItem : currentItems) {
			if (chosenItem.isChooseState) {
				chosenItemList.add(chosenItem);
			}
		}
		return chosenItemList;
	}
}
