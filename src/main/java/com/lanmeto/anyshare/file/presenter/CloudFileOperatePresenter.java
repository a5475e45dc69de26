/*
 * Drives a cloud document list screen. It fetches entry documents and folder listings through
 * DocumentClient, turns them into ANObjectItem lists, keeps them in memory and in local DAOs, and
 * pushes them into a FileListView. It also runs download, delete, rename, create-folder, share,
 * inner-link, favorite, upload and copy/move flows on the items shown. Navigation is a stack of
 * opened items, and most methods read its top through currentItem() to decide which folder a
 * response belongs to and which title or parent to use. Root entries become a virtual tree keyed
 * by parent path, with "root" as the top key. Batch downloads and deletes run one item at a time,
 * each callback starting the next step until the list empties.
 */
package com.lanmeto.anyshare.file.presenter;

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
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.comment.ui.CommentActivity;
import com.lanmeto.anyshare.customview.FileSortOperateManager;
import com.lanmeto.anyshare.customview.popupmenu.IgnoreSureCancleMenuManager;
import com.lanmeto.anyshare.destparent.ui.DestParentActivity;
import com.lanmeto.anyshare.file.db.DocumentDao;
import com.lanmeto.anyshare.file.db.EntryDao;
import com.lanmeto.anyshare.file.db.EntryFileCacheInfo;
import com.lanmeto.anyshare.file.logic.FileCopyHelper;
import com.lanmeto.anyshare.file.logic.FileListPage;
import com.lanmeto.anyshare.file.logic.FileListView;
import com.lanmeto.anyshare.file.logic.FileMoveHelper;
import com.lanmeto.anyshare.file.ui.AttributeActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadCameraActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadFileActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadImageActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadMusicActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadVideoActivity;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.global.AppEvent;
import com.lanmeto.anyshare.inner.ui.InnerLinkActivity;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.recently.callback.RecentFileCallback;
import com.lanmeto.anyshare.recently.db.CommonHistoryDBHelper;
import com.lanmeto.anyshare.share.ui.ShareActivity;
import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.lanmeto.anyshare.transport.db.DownloadTaskDBHelper;
import com.lanmeto.anyshare.transport.db.DownloadedHistoryDBHelper;
import com.lanmeto.anyshare.transport.db.UploadHistoryDBHelper;
import com.lanmeto.anyshare.transport.logic.TransportManager;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.CollectionUtils;
import com.lanmeto.anyshare.util.FileOpener;
import com.lanmeto.anyshare.util.FingerprintUtil;
import com.lanmeto.anyshare.util.ItemDetailHelper;
import com.lanmeto.anyshare.util.NetworkUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.global.AppConstants;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.IdGenerator;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.EntryDocInfo;
import com.example.asacpubliclibrary.bean.FileMetadata;
import com.example.asacpubliclibrary.bean.error.AuthErrorInfo;
import com.example.asacpubliclibrary.bean.inner.InnerTemplateInfo;
import com.example.asacpubliclibrary.bean.inner.Ownerinfo;
import com.example.asacpubliclibrary.bean.inner.Perminfo;
import com.example.asacpubliclibrary.bean.login.UserInfo;
import com.example.asacpubliclibrary.bean.share.ExternalLinkInfo;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.client.DocumentClient;
import com.example.asacpubliclibrary.client.ExternalLinkClient;
import com.example.asacpubliclibrary.client.InnerClient;
import com.example.asacpubliclibrary.client.TransportClient;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.sdk.platformtools.MMApplicationContext;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all state for one list screen, or for a lighter caller such as a recent-files page,
 * depending on the constructor used. The view-backed constructor creates no network clients, so
 * init() has to run before any navigation, loading or file operation. The other two constructors
 * build only the clients and dialogs their own flows touch and leave listView null. Callbacks from
 * the clients mutate the fields below directly, and the two Handlers are bound to the constructing
 * thread's looper.
 */
public class CloudFileOperatePresenter {

    /**
     * Stack of opened items; the last element is the folder being shown, and an empty stack means
     * the root level. It is created in init(). buildPathTree can replace the top element with a
     * freshly built node that has the same docid, so code should not keep references to stack
     * entries across a reload.
     */
    private ArrayList<ANObjectItem> navStack;
    /**
     * Virtual folder tree built by buildPathTree from the entry documents. Keys are parent paths:
     * "root" for the top level, otherwise a docid prefix. Values hold children in insertion order,
     * and addChild keeps a docid at most once per key. The map is thrown away and recreated each
     * time root entries are reloaded, from the server or from the local cache.
     */
    private HashMap<String, ArrayList<ANObjectItem>> childrenCache = new HashMap<>();
    /**
     * Saved list scroll positions. saveScroll stores them under "root", a folder docid, or the
     * item's mParentDocId, and they are looked up again when a list is shown with its previous
     * position.
     */
    private HashMap<String, Parcelable> scrollStates = new HashMap<>();
    /**
     * Last root entry list, as received from the server in loadList or as parsed from the local
     * cache in loadCached.
     */
    private ArrayList<ANObjectItem> rootCache = null;
    /**
     * Items bound to the list view at the moment. Several methods clear and refill this list in
     * place. loadOffline, loadDbChildren and setCurrentItems (when the list is empty) replace the
     * reference instead. Selection flags (isChooseState) live on these items and drive
     * selectedCount, updateButtons and the batch operations.
     */
    private ArrayList<ANObjectItem> currentItems = null;

    private Context context;
    private FileListView listView;
    /**
     * Receives the intent for an upload screen once startUploadActivity has confirmed the
     * permission; when it is null the permission check still runs but nothing is started.
     */
    public FileListPage.UploadCallback fileListCallback;
    private FileMoveHelper moveHelper;
    private FileCopyHelper copyHelper;
    private FileSortOperateManager sortManager;
    /**
     * Download-flow dialogs. Each shows a per-item failure in a multi-item batch, and its click
     * listener resumes the queue. finishDownload resets these three when the queue empties.
     */
    private FileDeleteNoAttrDialogManager notExistDialog;
    private FileDeleteNoAttrDialogManager noPermDialog;
    private FileDeleteNoAttrDialogManager levelDialog;
    /**
     * Delete-flow dialogs, used like the download ones but reset by finishDeleteIfEmpty. Two of
     * them are built with the list view as well as the context.
     */
    private FileDeleteNoAttrDialogManager deleteNoPermDialog;
    private FileDeleteNoAttrDialogManager deleteLevelDialog;
    private FileDeleteNoAttrDialogManager deleteLockedDialog;

    /**
     * Doctype copied onto every item built by loadDirectory, since listDir results carry none of
     * their own.
     */
    private String currentDoctype;
    /**
     * Number of items in currentItems whose isChooseState is set. toggleChoose adjusts it by one
     * and chooseAll sets it to zero or the list size. updateButtons uses it to enable actions and
     * the title shows it in the "N chosen" format.
     */
    private int selectedCount = 0;
    private CacheUtil cacheUtil;

    private CommonHistoryDBHelper historyDBHelper;

    private EntryDao entryDao = null;
    private DocumentDao documentDao = null;

    /**
     * Marks a second load pass. When a root load finishes while a folder is open and the flag is
     * clear, the flag is set and refresh() runs again. On that pass refresh lists a real folder
     * directly (clearing the flag), or reloads the root list, whose completion clears the flag. So
     * one load triggers at most one extra pass.
     */
    private boolean retryingLoad = false;
    /**
     * True while a listDir request is in flight. addItem ignores incoming items meanwhile, because
     * the list is about to be replaced by the server result.
     */
    private boolean loadingFolder = false;
    /**
     * Byte threshold above which enqueueUpload marks an upload task as multipart. The view-backed
     * constructor reads it from the "part_min_size" preference, with the same value as the
     * default.
     */
    private int partMinSize = 4194304;

    /**
     * Sets the doctype that loadDirectory stamps on the folder items it builds.
     */
    public void setDoctype(String doctype) {
        currentDoctype = doctype;
    }

    /**
     * Builds the database helpers, cache helper, network clients, move/copy helpers and navigation
     * lists. Every client is passed the user id, token, host and ports read from preferences at
     * this moment. The list view is reset to show no back or more buttons. When MainActivity was
     * started with the "tag" extra equal to 1, the serialized "anObjectItem" extra is opened
     * straight away if it carries a docid; authId and serverCode are only passed along to
     * openItem.
     */
    public void init(String authId, String serverCode) {
        historyDBHelper = new CommonHistoryDBHelper(context);
        downloadTaskDBHelper = new DownloadTaskDBHelper(context);
        downloadedHistoryDBHelper = new DownloadedHistoryDBHelper(context);
        uploadHistoryDBHelper = new UploadHistoryDBHelper(context);
        cacheUtil = new CacheUtil(context);

        authClient = new AuthClient(context,
                PrefsUtil.getHost(context),
                PrefsUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, context));
        documentClient = new DocumentClient(context,
                PrefsUtil.getUserId(context),
                PrefsUtil.getToken(context),
                PrefsUtil.getHost(context),
                PrefsUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, context),
                PrefsUtil.getInt("efast", AppConfig.DEFAULT_EFAST_PORT, context));
        externalLinkClient = new ExternalLinkClient(context,
                PrefsUtil.getUserId(context),
                PrefsUtil.getToken(context),
                PrefsUtil.getHost(context),
                PrefsUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, context),
                PrefsUtil.getInt("efast", AppConfig.DEFAULT_EFAST_PORT, context));
        innerClient = new InnerClient(context,
                PrefsUtil.getUserId(context),
                PrefsUtil.getToken(context),
                PrefsUtil.getHost(context),
                PrefsUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, context),
                PrefsUtil.getInt("efast", AppConfig.DEFAULT_EFAST_PORT, context));
        this.transportClient = new TransportClient(context,
                PrefsUtil.getUserId(context),
                PrefsUtil.getToken(context),
                PrefsUtil.getHost(context),
                PrefsUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, context),
                PrefsUtil.getInt("efast", AppConfig.DEFAULT_EFAST_PORT, context));
        // The move and copy helpers take documentClient, so they have to be created after it.
        moveHelper = new FileMoveHelper(context, documentClient, listView);
        copyHelper = new FileCopyHelper(context, documentClient, listView);

        // Before these two assignments navStack and currentItems are null, so currentItem(),
        // popPath() and the list methods depend on init() having run.
        navStack = new ArrayList<>();
        currentItems = new ArrayList<>();

        entryDao = new EntryDao(context);
        documentDao = new DocumentDao(context);

        listView.setBackVisible(false);
        listView.setMoreVisible(false);

        // A launch intent with tag 1 carries an item to open right away. The same tag later
        // changes how refresh, goBack, buildPathTree, the list handler and buildLinkPath behave.
        Intent intent = MainActivity.instance.getIntent();
        if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
            ANObjectItem fileItem = (ANObjectItem) intent.getExtras().getSerializable("anObjectItem");
            String docId = fileItem.docid;
            if (docId != null && docId.length() > 0) {
                openItem(fileItem, null, authId, serverCode);
            }
        }
    }

    /**
     * Returns the top of the navigation stack, or null at root level. Many methods treat null as
     * "at root" and refuse operations such as delete, rename or create there.
     */
    public ANObjectItem currentItem() {
        if (!CollectionUtils.isEmpty(navStack)) {
            return navStack.get(navStack.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Removes the top of the stack; on an empty stack it does nothing.
     */
    public void popPath() {
        if (navStack.size() > 0) {
            navStack.remove(navStack.size() - 1);
        }
    }

    /**
     * At root the fallback is the localized "personal" string; inside a folder it is the typeName
     * of the open item.
     */
    public String currentTypeName() {
        String name_personal = ResourceUtil.getString(R.string.file_personal, context);
        String typeName = currentItem() != null ? currentItem().typeName : name_personal;
        return typeName;
    }

    /**
     * Returns the doctype of the open item, or null at root level.
     */
    public String currentDoctype() {
        String doctype = null;
        doctype = currentItem() != null ? currentItem().doctype : doctype;
        return doctype;
    }

    /**
     * Reloads the root entry documents and rebuilds the virtual tree. referId is the docid that
     * should be the open folder afterwards, or null for the root. With no network or an invalid
     * server the callback either falls back to the cached entries or, when a folder is open and no
     * retry is pending, sets retryingLoad and runs refresh() once more. For example, offline
     * inside a virtual folder: the first pass sets the flag and refresh reloads; the second pass
     * finds the flag set, clears it and shows the cached tree.
     */
    public void loadList(String docId, final String referId, final String authId, final String serverCode) {
        listView.showLoading(ResourceUtil.getString(R.string.loading, context));
        if (NetworkUtils.checkConnection(context, new NetworkUtils.NetworkCallback() {
            @Override
            public void onNoNetwork() {
                if (currentItem() == null || retryingLoad) {
                    retryingLoad = false;
                    loadCached(context.getResources().getString(R.string.login_config_nonetwork), referId);
                } else {
                    retryingLoad = true;
                    refresh(authId, serverCode);
                }
            }

            @Override
            public void onServerInvalid() {
                if (currentItem() == null || retryingLoad) {
                    retryingLoad = false;
                    loadCached(context.getResources().getString(R.string.login_config_server_notvalid), referId);
                } else {
                    retryingLoad = true;
                    refresh(authId, serverCode);
                }
            }
        })) {
            // The raw entry JSON is stored per user in EntryDao so that loadCached can rebuild the
            // same tree offline.
            documentClient.getEntryDocs(new DocumentClient.EntryDocCallback() {
                @Override
                public void onSuccess(ArrayList<ANObjectItem> anObjectItems, String docInfosJson) {
                    EntryFileCacheInfo entryFileCacheInfo = new EntryFileCacheInfo(PrefsUtil.getUserId(context), docInfosJson);
                    entryDao.save(entryFileCacheInfo);

                    rootCache = anObjectItems;

                    // The tree is rebuilt from scratch, so the old children map is dropped before
                    // any entry is added.
                    if (childrenCache != null) {
                        childrenCache.clear();
                        childrenCache = null;
                    }
                    childrenCache = new HashMap<String, ArrayList<ANObjectItem>>();

                    ArrayList<ANObjectItem> items = new ArrayList<>();
                    for (ANObjectItem item : anObjectItems) {
                        // Backslashes become "/" because buildPathTree splits names on "/";
                        // display starts as the full name and is later cut to its last segment.
                        item.docname = item.docname.replace("\\", "/");
                        item.display = item.docname;
                        items.add(item);
                    }
                    // With no entries the list is emptied and the root view is shown with the
                    // empty list.
                    if (CollectionUtils.isEmpty(items)) {
                        currentItems.clear();
                        listView.setItems(currentItems);
                        listView.stopRefreshing();
                        listView.showRootItems(items);
                    } else {
                        // After the tree is built, an open folder that has no pending retry
                        // triggers one more refresh so that the folder's own content is reloaded.
                        // For example, inside a real folder: the flag is set, refresh calls
                        // loadDirectory for that folder and clears the flag.
                        buildPathTree(items, referId);
                        if (currentItem() == null || retryingLoad) {
                            retryingLoad = false;
                        } else {
                            retryingLoad = true;
                            refresh(authId, serverCode);
                        }
                    }
                }

                @Override
                public void onFailure(Exception e, final AuthErrorInfo errorInfo) {
                    // At root, error codes of 500000 and above show the root view with no list
                    // instead of falling back to the cache.
                    if (errorInfo.code >= 500000 && currentItem() == null) {
                        listView.showRootItems((ArrayList<ANObjectItem>) null);
                    } else {
                        // The cache is shown with a message chosen from the failure: the
                        // no-network or invalid-server string from the connection check, the
                        // timeout string for code -10000 while connected, and the server's own
                        // message otherwise.
                        if (NetworkUtils.checkConnection(context, new NetworkUtils.NetworkCallback() {
                            @Override
                            public void onNoNetwork() {
                                loadCached(context.getResources().getString(R.string.login_config_nonetwork), referId);
                            }

                            @Override
                            public void onServerInvalid() {
                                loadCached(context.getResources().getString(R.string.login_config_server_notvalid), referId);
                            }
                        }) && errorInfo != null && errorInfo.code == -10000) {
                            loadCached(context.getResources().getString(R.string.login_config_server_timeout), referId);
                        } else {
                            loadCached(errorInfo.message, referId);
                        }

                        // Same second-pass rule as on success, so a failed reload while inside a
                        // folder is retried once through refresh().
                        if (currentItem() == null || retryingLoad) {
                            retryingLoad = false;
                        } else {
                            retryingLoad = true;
                            refresh(authId, serverCode);
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the root tree from the entry JSON saved for the current user. The JSON is parsed
     * with Gson, and fields that the list code reads under other names (mModified, typeName) are
     * copied from the parsed ones. The items then go through the same path-tree building as server
     * results. When there is no usable cache, or it holds no entries, error is shown inline in the
     * empty view.
     */
    public void loadCached(final String error, final String referId) {
        EntryFileCacheInfo entryFileCacheInfo = entryDao.getByUser(PrefsUtil.getUserId(context));
        ArrayList<ANObjectItem> items = new ArrayList<ANObjectItem>();
        if (entryDao.getByUser(PrefsUtil.getUserId(context)) != null && !entryFileCacheInfo.docinfos.equals("")
                && entryFileCacheInfo.docinfos != null) {
            String json = entryFileCacheInfo.docinfos;
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ANObjectItem instances instead of maps.
            Type typeOfList = new TypeToken<LinkedList<ANObjectItem>>() {
            }.getType();
            Gson gson = new Gson();
            LinkedList<ANObjectItem> anObjectItems = gson.fromJson(json, typeOfList);
            for (ANObjectItem item : anObjectItems) {
                item.setAttrState();
                item.mModified = item.modified;
                item.typeName = item.typename;
                // A view_doctype of 11 is stored as 11 + 18 = 29; other values are kept as parsed.
                if (item.view_doctype == 11) {
                    item.view_doctype = item.view_doctype + 18;
                }
                items.add(item);
            }

            rootCache = items;

            if (childrenCache != null) {
                childrenCache.clear();
                childrenCache = null;
            }
            childrenCache = new HashMap<>();

            // Names are normalized to "/" exactly as on the server path, because buildPathTree
            // splits both docid and docname on that separator.
            ArrayList<ANObjectItem> rootCacheTemp = new ArrayList<>();
            for (ANObjectItem entryfileCache : items) {
                entryfileCache.docname = entryfileCache.docname.replace("\\", "/");
                rootCacheTemp.add(entryfileCache);
            }

            if (rootCacheTemp != null && rootCacheTemp.size() > 0) {
                buildPathTree(rootCacheTemp, referId);
            } else {
                showError(error, true);
            }
        } else {
            showError(error, true);
        }
    }

    /**
     * When the device reports no network connection, the network-failure string replaces error and
     * no toast is shown. Otherwise error is toasted and shown as well. inline chooses the
     * empty-state view; false shows the error over the list.
     */
    public void showError(String error, boolean inline) {
        if (!SystemUtil.isNetworkConnected(context)) {
            if (inline) {
                listView.showEmptyError(context.getResources().getString(R.string.network_connect_failure));
            } else {
                listView.showListError(null, context.getResources().getString(R.string.network_connect_failure));
            }
        } else {
            ToastUtil.show(context, error);
            if (inline) {
                listView.showEmptyError(error);
            } else {
                listView.showListError(null, error);
            }
        }
    }

    /**
     * Lists the children of a real folder from the server, or falls back to the local DocumentDao
     * copy when offline. Results are not pushed to the view directly: saveCacheAsync writes them
     * to the database and then posts message 9999, and listHandler shows them. docId is kept so
     * that responses for a folder the user has already left are dropped.
     */
    public void loadDirectory(final String docId, final String authId, final String serverCode) {
        if (NetworkUtils.checkConnection(context, new NetworkUtils.NetworkCallback() {
            @Override
            public void onNoNetwork() {
                loadOffline(docId, context.getResources().getString(R.string.login_config_nonetwork));
            }

            @Override
            public void onServerInvalid() {
                loadOffline(docId, context.getResources().getString(R.string.login_config_server_notvalid));
            }
        })) {
            // Set before the request, so an addItem arriving in between is ignored rather than
            // merged into a list that is about to be replaced.
            loadingFolder = true;
            listView.showLoading(ResourceUtil.getString(R.string.loading, context));
            documentClient.listDir(docId, new DocumentClient.ListDirCallback() {
                @Override
                public void onSuccess(ArrayList<EntryDocInfo> entryDocInfoList) {
                    loadingFolder = false;
                    // Accepts the result only at root or when the open folder is still docId, so a
                    // slow response cannot overwrite the list of a folder opened since.
                    if (currentItem() == null || currentItem().docid.equals(docId)) {
                        // An empty listing also deletes the cached rows for this parent, so a
                        // later offline load does not bring back children that no longer exist.
                        if (CollectionUtils.isEmpty(entryDocInfoList)) {
                            documentDao.deleteByParent(docId);
                            currentItems.clear();
                            listView.setItems(currentItems);
                            listView.stopRefreshing();
                        } else {
                            ArrayList<ANObjectItem> anObjectItems = new ArrayList<>();
                            for (EntryDocInfo docInfo : entryDocInfoList) {
                                ANObjectItem anObjectItem = new ANObjectItem();
                                anObjectItem.docid = docInfo.docId;
                                anObjectItem.display = docInfo.name;
                                anObjectItem.otag = docInfo.otag;
                                anObjectItem.size = docInfo.size;
                                anObjectItem.mModified = docInfo.modified;
                                anObjectItem.client_mtime = docInfo.clientMtime;
                                anObjectItem.doctype = currentDoctype;
                                anObjectItem.attr = docInfo.attr;
                                anObjectItem.mParentPath = docId;
                                anObjectItem.modified = docInfo.modified;
                                // A size of -1 marks a folder. Other code relies on the same rule:
                                // deleteOne sends "dir", addItem puts new items before the first
                                // non-folder, and onItemClick opens instead of showing details.
                                if (docInfo.size == -1) {
                                    anObjectItem.mIsDirectory = true;
                                } else {
                                    anObjectItem.mIsDirectory = false;
                                }
                                anObjectItem.docname = docInfo.name;
                                anObjectItems.add(anObjectItem);
                            }
                            // currentItems can be null here after loadOffline or loadDbChildren
                            // replaced it with a query result, so it is recreated instead of
                            // cleared.
                            if (currentItems != null) {
                                currentItems.clear();
                            } else {
                                currentItems = new ArrayList<>();
                            }
                            currentItems.addAll(anObjectItems);
                            if (!CollectionUtils.isEmpty(currentItems)) {
                                for (int i = 0; i < currentItems.size(); i++) {
                                    ANObjectItem fileItem = currentItems.get(i);
                                    // isCache reflects whether TransportManager already holds a
                                    // downloaded copy of the item.
                                    fileItem.isCache = TransportManager.getInstance().isDownloaded(fileItem);
                                }
                            }
                            saveCacheAsync(docId, anObjectItems);
                        }
                    }
                }

                // Failures are ignored when the user has moved to another folder, when errorInfo
                // is null, or for code -1001. Otherwise the error decides what is toasted and
                // which message goes to loadOffline.
                @Override
                public void onFailure(AuthErrorInfo errorInfo) {
                    loadingFolder = false;
                    listView.hideLoading();
                    listView.stopRefreshing();
                    if ((currentItem() == null || currentItem().docid.equals(docId))
                            && errorInfo != null && errorInfo.code != -1001) {
                        // For a missing folder or a permission error, the cached rows are deleted
                        // first. loadOffline then finds nothing and shows the message over the
                        // list. For example, a not-exists error gives a toast, the rows for docId
                        // are removed, and the list shows the not-exists text (or the network
                        // string if the device is disconnected).
                        if (errorInfo.code == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                            String text = ResourceUtil.getString(R.string.get_file_list_not_exists, context);
                            ToastUtil.show(context, text);
                            documentDao.deleteByParent(docId);
                            loadOffline(docId, text);
                        } else if (errorInfo.code == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
                            String text = ResourceUtil.getString(R.string.no_permission_do_operation, context);
                            ToastUtil.show(context, text);
                            documentDao.deleteByParent(docId);
                            loadOffline(docId, text);
                        } else if (NetworkUtils.checkConnection(context, new NetworkUtils.NetworkCallback() {
                            @Override
                            public void onNoNetwork() {
                                loadOffline(docId, context.getResources().getString(R.string.login_config_nonetwork));
                            }

                            @Override
                            public void onServerInvalid() {
                                loadOffline(docId, context.getResources().getString(R.string.login_config_server_notvalid));
                            }
                        }) && errorInfo != null && errorInfo.code == -10000) {
                            loadOffline(docId, context.getResources().getString(R.string.login_config_server_timeout));
                        } else {
                            loadOffline(docId, errorInfo.message);
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces currentItems with the rows stored under docId and refreshes each item's cache flag.
     * restoreScroll is consumed here: when it is set, the saved position for docId is applied and
     * the flag is cleared. With no stored rows, errorInfo is shown over the list.
     */
    private void loadOffline(String docId, String errorInfo) {
        currentItems = (ArrayList<ANObjectItem>) documentDao.queryByParent(docId);
        listView.stopRefreshing();
        if (currentItems != null && currentItems.size() > 0) {
            for (ANObjectItem fileItem : currentItems) {
                fileItem.isCache = TransportManager.getInstance().isDownloaded(fileItem);
            }
            if (restoreScroll) {
                if (scrollStates.containsKey(docId)) {
                    listView.setItemsWithState(currentItems, scrollStates.get(docId));
                } else {
                    listView.setItems(currentItems);
                }
                restoreScroll = false;
            } else {
                listView.setItems(currentItems);
            }
        } else {
            showError(errorInfo, false);
        }
    }

    /**
     * Last cache-writer thread started by saveCacheAsync, kept so that cancelThreads can interrupt
     * it.
     */
    private Thread cacheThread = null;

    /**
     * Replaces the stored children of docId on a background thread and then hands the items to
     * listHandler. Deleting before inserting removes rows for children that are gone. Posting
     * after the insert means the list is only shown once the database matches it.
     */
    public void saveCacheAsync(final String docId, final ArrayList<ANObjectItem> items) {
        cacheThread = new Thread() {
            @Override
            public void run() {
                documentDao.deleteByParent(docId);
                documentDao.insertAll(items);
                sendListMessage(9999, docId, items);
            }
        };
        cacheThread.start();
    }

    /**
     * Inserts one item on a background thread; used by addItem so the offline copy also contains
     * items added to the open folder.
     */
    public void saveItemAsync(final ANObjectItem item) {
        new Thread() {
            @Override
            public void run() {
                documentDao.insert(item);
            }
        }.start();
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the presenter. This is how results from the cache thread reach the view on that
     * thread. Message 9999 carries the folder docid in its Bundle and the item list in obj.
     */
    Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9997:
                    listView.showLoading(ResourceUtil.getString(R.string.loading, context));
                    break;
                case 9998:
                    listView.hideLoading();
                    break;
                // Shows the items only when the open folder is still the docid in the message. For
                // example, after a tag-1 launch, refresh lists the given folder with an empty
                // stack; currentItem() is null here, so the tag-1 branch below shows the items. In
                // any other case the message only stops the refresh indicator.
                case 9999: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        if (currentItem() != null && currentItem().docid.equals(bundle.getString("docId"))) {
                            ArrayList<ANObjectItem> items = (ArrayList<ANObjectItem>) msg.obj;
                            if (restoreScroll) {
                                // The scroll key is chosen the same way saveScroll stores it:
                                // mParentDocId when present, otherwise the folder's own docid.
                                if (TextUtils.isEmpty(currentItem().mParentDocId)) {
                                    if (scrollStates.containsKey(currentItem().docid)) {
                                        listView.setItemsWithState(items, scrollStates.get(currentItem().docid));
                                    } else {
                                        listView.setItems(items);
                                    }
                                } else if (scrollStates.containsKey(currentItem().mParentDocId)) {
                                    listView.setItemsWithState(items, scrollStates.get(currentItem().mParentDocId));
                                } else {
                                    listView.setItems(items);
                                }
                                restoreScroll = false;
                                break;
                            }
                            listView.setItems(items);
                            break;
                        }
                        Intent intent = MainActivity.instance.getIntent();
                        if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
                            listView.hideLoading();
                            ArrayList<ANObjectItem> items = (ArrayList<ANObjectItem>) msg.obj;
                            listView.setItems(items);
                            break;
                        }
                        listView.stopRefreshing();
                        break;
                    }
                    listView.stopRefreshing();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Any pending message with the same code is removed first, so only the newest list for that
     * code is delivered. For example, two folder loads finishing before the handler runs lead to
     * one update, with the later list.
     */
    private void sendListMessage(int what, String docId, Object obj) {
        listHandler.removeMessages(what);
        Message msg = listHandler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString("docId", docId);
        msg.obj = obj;
        msg.setData(data);
        listHandler.sendMessage(msg);
    }

    public void buildPathTree(ArrayList<ANObjectItem> entryDocInfoList, final String referId) {
        ANObjectItem item;
        int i;
        String currentParentPath = null;
        Intent intent = MainActivity.instance.getIntent();
        if (currentItem() != null) {
            currentParentPath = currentItem().mParentPath;
        }
        for (final ANObjectItem childrenItem : entryDocInfoList) {
            // Throws when a docid has no "//", and everything after the second "//" is ignored.
            String docid = childrenItem.docid.split("//")[1];
            String[] path = docid.split("/");

            for (i = 0; i < path.length; i++) {
                if (i == path.length - 1) {
                    // The entry keeps only its own name segment from docname; the full path before
                    // it is spread over the synthetic parents.
                    childrenItem.docname = childrenItem.docname.split("/")[i];
                    childrenItem.display = childrenItem.docname;
                    if (i == 0) {
                        childrenItem.mParentPath = "root";
                        // When the rebuilt node has the docid being reopened (referId), it
                        // replaces the stack's top. That way the stack holds the new object
                        // instead of one from the discarded tree. A tag-1 launch with an open item
                        // that has no parent path is excluded.
                        if (childrenItem.docid.equals(referId)
                                && (currentParentPath != null || intent == null || 1 != intent.getIntExtra("tag", 0))) {
                            popPath();
                            navStack.add(childrenItem);
                        }
                    } else if (i > 0) {
                        // The parent key is the docid cut after the previous segment. String.split
                        // treats that segment as a regular expression and cuts at its first match.
                        childrenItem.mParentPath = childrenItem.docid.split(path[i - 1])[0] + path[i - 1];
                    }
                    if (childrenItem.size == -1) {
                        childrenItem.mIsDirectory = true;
                        if (childrenItem.docid.equals(referId)
                                && (currentParentPath != null || intent == null || 1 != intent.getIntExtra("tag", 0))) {
                            popPath();
                            navStack.add(childrenItem);
                        }
                        addChild(childrenItem);
                    } else {
                        addChild(childrenItem);
                        // Entry documents that are files are shown at once and completed later.
                        // The metadata callback fills in the name, size, otag and cache flag and
                        // redraws that row by its index in currentItems. Metadata failures leave
                        // the entry as built.
                        documentClient.getMetadata(childrenItem.docid, null, new DocumentClient.MetadataCallback() {
                            @Override
                            public void onSuccess(FileMetadata fileInfo) {
                                childrenItem.mModified = fileInfo.modified;
                                childrenItem.size = fileInfo.size;
                                childrenItem.mIsDirectory = false;
                                childrenItem.docname = fileInfo.name;
                                childrenItem.display = fileInfo.name;
                                childrenItem.otag = fileInfo.otag;
                                childrenItem.isCache = TransportManager.getInstance().isDownloaded(childrenItem);
                                removeChild(childrenItem);
                                listView.notifyItemChanged(currentItems.indexOf(childrenItem));
                            }

                            @Override
                            public void onFailure(AuthErrorInfo errorInfo) {
                            }
                        });
                    }
                } else {
                    item = new ANObjectItem();
                    item.isTrueFolder = false;
                    item.attr = 0;
                    item.size = -1;
                    item.mIsDirectory = true;
                    item.doctype = childrenItem.doctype;
                    item.docid = childrenItem.docid.split(path[i])[0] + path[i];
                    item.docname = childrenItem.docname.split("/")[i];
                    item.display = item.docname;
                    item.typeName = childrenItem.typeName;
                    item.view_doctype = childrenItem.view_doctype;
                    item.view_doctypename = childrenItem.view_doctypename;
                    item.view_type = childrenItem.view_type;
                    item.view_name = childrenItem.view_name;
                    if (i == 0) {
                        item.mParentPath = "root";
                    } else if (i > 0) {
                        item.mParentPath = childrenItem.docid.split(path[i - 1])[0] + path[i - 1];
                    }
                    if (item.docid.equals(referId)
                            && (currentParentPath != null || intent == null || 1 != intent.getIntExtra("tag", 0))) {
                        popPath();
                        navStack.add(item);
                    }
                    addChild(item);
                }
            }
        }
        // With no referId the top level is shown; otherwise the reopened folder's children are
        // shown from the new tree.
        if (TextUtils.isEmpty(referId)) {
            showChildren("root");
        } else {
            showChildren(referId);
            listView.stopRefreshing();
        }
    }

    public void addChild(ANObjectItem pathNode) {
        if (childrenCache.containsKey(pathNode.mParentPath)) {
            ArrayList<ANObjectItem> currentChildren = childrenCache.get(pathNode.mParentPath);
            boolean isAdd = false;
            for (ANObjectItem child : currentChildren) {
                if (child.docid.equals(pathNode.docid)) {
                    isAdd = true;
                }
            }
            if (!isAdd) {
                childrenCache.get(pathNode.mParentPath).add(pathNode);
            }
        } else {
            ArrayList<ANObjectItem> items = new ArrayList<>();
            items.add(pathNode);
            childrenCache.put(pathNode.mParentPath, items);
        }
    }

    public void removeChild(ANObjectItem pathNode) {
        if (childrenCache.containsKey(pathNode.mParentPath)) {
            ArrayList<ANObjectItem> children = childrenCache.get(pathNode.mParentPath);
            for (ANObjectItem child : children) {
                if (pathNode.docid.equals(child.docid)) {
                    return;
                }
            }
        }
    }

    /**
     * The scroll position is saved before the push, so it is stored under the key of the list
     * being left. Real folders are listed from the server; virtual folders are shown from
     * childrenCache, with no request.
     */
    public void openItem(ANObjectItem target, Parcelable scrollState, String authId, String serverCode) {
        if (scrollState != null) {
            saveScroll(scrollState);
        }
        navStack.add(target);
        listView.setTitle(target.docname);
        listView.setBackVisible(false);
        listView.setMoreVisible(false);
        if (target.isTrueFolder) {
            loadDirectory(target.docid, authId, serverCode);
        } else {
            showChildren(target.docid);
        }
    }

    /**
     * The root list goes through showItems, which also fetches favorite flags; any other key fills
     * currentItems with a copy of its children. A key that is missing from the tree leaves the
     * view unchanged.
     */
    public void showChildren(String parentPath) {
        if (childrenCache != null && childrenCache.containsKey(parentPath)) {
            ArrayList<ANObjectItem> items = childrenCache.get(parentPath);
            if ("root".equals(parentPath)) {
                showItems(items, true, null);
            } else {
                if (currentItems != null && !currentItems.isEmpty()) {
                    currentItems.clear();
                } else {
                    currentItems = new ArrayList<>();
                }
                currentItems.addAll(items);
                listView.setItems(currentItems);
            }
        }
    }

    /**
     * Like showChildren but restores the given scroll position, and it never routes "root" through
     * showItems.
     */
    public void showChildrenWithState(String parentPath, Parcelable parcelable) {
        if (childrenCache != null && childrenCache.containsKey(parentPath)) {
            ArrayList<ANObjectItem> items = childrenCache.get(parentPath);
            if (currentItems != null && !currentItems.isEmpty()) {
                currentItems.clear();
            } else {
                currentItems = new ArrayList<>();
            }
            currentItems.addAll(items);
            listView.setItemsWithState(currentItems, parcelable);
        }
    }

    /**
     * Shows the stored children of parentPath with their saved scroll position if one exists. With
     * no stored rows, currentItems is still replaced and only the refresh indicator stops.
     */
    public void loadDbChildren(String parentPath) {
        currentItems = (ArrayList<ANObjectItem>) documentDao.queryByParent(parentPath);
        listView.stopRefreshing();
        if (currentItems != null && currentItems.size() > 0) {
            for (ANObjectItem fileItem : currentItems) {
                fileItem.isCache = TransportManager.getInstance().isDownloaded(fileItem);
            }
            if (scrollStates.containsKey(parentPath)) {
                listView.setItemsWithState(currentItems, scrollStates.get(parentPath));
            } else {
                listView.setItems(currentItems);
            }
        }
    }

    /**
     * Returns the top-level tree children, or null when the tree is empty or has not been built.
     */
    public ArrayList<ANObjectItem> getRootItems() {
        ArrayList<ANObjectItem> items = null;
        if (!CollectionUtils.isEmpty(childrenCache)) {
            items = childrenCache.get("root");
        }
        return items;
    }

    /**
     * Reloads whatever is being shown. At root, a tag-1 launch with an "inner_docid" extra lists
     * that folder titled with "first_title"; otherwise the root entries are reloaded. Inside a
     * folder the root entries are reloaded with the open docid as referId, so the tree is rebuilt
     * and the folder reselected. On a retry pass, a real folder is listed directly instead.
     */
    public void refresh(String authId, String serverCode) {
        listView.setChooseMode(false);
        updateTitle();
        listView.setBackVisible(false);
        listView.setMoreVisible(false);
        // Offline only stops the refresh indicator; loading still goes ahead, since loadList and
        // loadDirectory fall back to local data themselves.
        if (!NetworkUtils.isConnected(context)) {
            listView.stopRefreshing();
        }
        if (currentItem() == null) {
            Intent mainPageIntent = MainActivity.instance.getIntent();
            if (mainPageIntent != null && 1 == mainPageIntent.getIntExtra("tag", 0)) {
                String innerDocid = mainPageIntent.getStringExtra("inner_docid");
                if (innerDocid != null && innerDocid.length() > 0) {
                    String firstTitle = mainPageIntent.getStringExtra("first_title");
                    listView.setTitle(firstTitle);
                    loadDirectory(innerDocid, authId, serverCode);
                }
            } else {
                loadList((String) null, (String) null, authId, serverCode);
            }
        } else {
            if (!retryingLoad) {
                loadListFor(currentItem().docid, authId, serverCode);
            } else {
                if (currentItem().isTrueFolder) {
                    loadDirectory(currentItem().docid, authId, serverCode);
                    retryingLoad = false;
                } else {
                    loadListFor(currentItem().docid, authId, serverCode);
                }
            }
        }
    }

    private void loadListFor(String docId, String authId, String serverCode) {
        loadList(null, docId, authId, serverCode);
    }

    /**
     * Static, so one markCancelled() stops the download queues of every presenter instance. Each
     * new batch in downloadItems or downloadSingle sets it back to false.
     */
    static boolean operationCancelled = false;

    public void markCancelled() {
        operationCancelled = true;
    }

    public void refreshList() {
        refreshCacheFlags();
    }

    /**
     * Recomputes isCache for every item with a docid and redraws the list. The list is rebuilt
     * from a copy holding the same objects, so the order is unchanged.
     */
    public void refreshCacheFlags() {
        if (CollectionUtils.isEmpty(currentItems)) {
            return;
        }
        ArrayList<ANObjectItem> copy = new ArrayList<>();
        copy.addAll(currentItems);
        for (ANObjectItem item : copy) {
            if (!TextUtils.isEmpty(item.docid)) {
                item.isCache = TransportManager.getInstance().isDownloaded(item);
            }
        }
        currentItems.clear();
        currentItems.addAll(copy);
        listView.refreshItems(currentItems);
        listView.stopRefreshing();
    }

    /**
     * Merges one new item into the open folder. It is ignored at root, while a listing is loading,
     * or when the item names another parent. An entry with the same docid is replaced. The item
     * goes before the first file so that folders stay on top. For example, [dirA, dirB, f1]
     * becomes [dirA, dirB, new, f1]; a list with no files gets it at the end. The item is also
     * stored for offline use.
     */
    public void addItem(ANObjectItem item) {
        if (currentItem() == null || item == null
                || !(TextUtils.isEmpty(item.mParentPath) || item.mParentPath.equals(currentItem().docid))
                || loadingFolder) {
            return;
        }

        ArrayList<ANObjectItem> newItems = new ArrayList<>();
        if (!CollectionUtils.isEmpty(currentItems)) {
            for (ANObjectItem anItem : currentItems) {
                if (!anItem.docid.equals(item.docid)) {
                    newItems.add(anItem);
                }
            }
            if (newItems.contains(item)) {
                return;
            }

            // insertPosition stays -1 when every remaining item is a folder (size -1), and the
            // item is then appended.
            int insertPosition = -1;
            for (int i = 0; i < newItems.size(); i++) {
                ANObjectItem anItem = newItems.get(i);
                if (anItem.size > -1) {
                    insertPosition = i;
                    break;
                }
            }
            if (insertPosition == -1 || insertPosition >= newItems.size()) {
                newItems.add(item);
            } else {
                newItems.add(insertPosition, item);
            }
            currentItems.clear();
            currentItems.addAll(newItems);

            listView.refreshItems(currentItems);
            listView.setAllChosen(false);
        } else {
            newItems.add(item);
            if (currentItems == null) {
                currentItems = new ArrayList<>();
            }
            currentItems.addAll(newItems);
            listView.setItems(currentItems);
            listView.stopRefreshing();
        }
        saveItemAsync(item);
    }

    /**
     * Copies the otag of the matching docid onto the shown item, refreshes its cache flag and
     * redraws only that row. Items without a docid are skipped, and nothing is redrawn when no
     * docid matches.
     */
    public void updateItem(ANObjectItem item) {
        if (CollectionUtils.isEmpty(currentItems)) {
            return;
        }
        ArrayList<ANObjectItem> copy = new ArrayList<>();
        copy.addAll(currentItems);
        int position = -1;
        for (int i = 0; i < copy.size(); i++) {
            ANObjectItem anItem = copy.get(i);
            if (!TextUtils.isEmpty(anItem.docid) && anItem.docid.equals(item.docid)) {
                anItem.otag = item.otag;
                anItem.isCache = TransportManager.getInstance().isDownloaded(anItem);
                position = i;
                break;
            }
        }
        currentItems.clear();
        currentItems.addAll(copy);
        if (position != -1) {
            listView.notifyItemChanged(position);
        }
    }

    /**
     * Set once goBack has finished MainActivity, so repeated back presses during the finish do
     * nothing.
     */
    private boolean exitingToMain = false;

    /**
     * Moves one level up. A top-level item (parent "root") clears the whole stack and returns,
     * leaving the root view to the caller. A real folder whose parent path is null on a tag-1
     * launch is the launch folder itself, so MainActivity is finished and the back-to-caller
     * preference is set. Otherwise the parent list comes from the tree when both its children and
     * scroll state are known, and from DocumentDao when not.
     */
    public void goBack(String authId, String serverCode) {
        if (exitingToMain) {
            return;
        }
        restoreScroll = false;
        listView.setBackVisible(false);
        listView.setMoreVisible(false);

        pauseClient();
        resumeClient();

        listView.stopRefreshing();

        Intent intent = MainActivity.instance.getIntent();
        // Already at root: only the shown list is emptied.
        if (currentItem() == null) {
            currentItems.clear();
            listView.notifyDataChanged();
            listView.setInFolder(false);
            popPath();
        } else {
            String parentPath = currentItem().mParentPath;
            if ("root".equals(parentPath)) {
                currentItems.clear();
                navStack.clear();
                listView.setInFolder(false);
                return;
            }
            if (currentItem().isTrueFolder) {
                if (parentPath == null && (intent != null && 1 == intent.getIntExtra("tag", 0))) {
                    MainActivity.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    exitingToMain = true;
                    MainActivity.instance.getIntent().putExtra("tag", 0);
                    PrefsUtil.setBackToCaller(context, true);
                    MainActivity.instance.finish();
                    return;
                } else {
                    popPath();
                    if (childrenCache.containsKey(parentPath) && scrollStates.containsKey(parentPath)) {
                        showChildrenWithState(parentPath, scrollStates.get(parentPath));
                    } else {
                        loadDbChildren(parentPath);
                    }
                }
            } else {
                // A virtual folder's parent is shown from the tree with its saved scroll state,
                // and the stack is popped afterwards.
                if (parentPath == null && (intent != null && 1 == intent.getIntExtra("tag", 0))) {
                    MainActivity.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    exitingToMain = true;
                    MainActivity.instance.getIntent().putExtra("tag", 0);
                    PrefsUtil.setBackToCaller(context, true);
                    MainActivity.instance.finish();
                    return;
                } else {
                    showChildrenWithState(parentPath, scrollStates.get(parentPath));
                    popPath();
                }
            }
        }
        // At root, a tag-1 launch restores the "first_title" heading; inside a folder the heading
        // is the parent's name.
        if (currentItem() == null) {
            if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
                String first_title = intent.getStringExtra("first_title");
                listView.setTitle(first_title);
            }
            listView.setBackVisible(false);
        } else {
            listView.setTitle(currentItem().docname);
        }
    }

    /**
     * One-shot request to reapply a saved scroll position when the next list arrives; each list
     * path that reads it clears it.
     */
    private boolean restoreScroll = false;

    /**
     * Stores the position under "root" at root level, otherwise under mParentDocId when it is set,
     * and under the open folder's docid when not. listHandler picks the key with the same rule.
     */
    public void saveScroll(Parcelable scrollState) {
        if (currentItem() == null) {
            scrollStates.put("root", scrollState);
        } else {
            if (TextUtils.isEmpty(currentItem().mParentDocId)) {
                scrollStates.put(currentItem().docid, scrollState);
            } else {
                scrollStates.put(currentItem().mParentDocId, scrollState);
            }
        }
    }

    /**
     * Flips the selection of one row and keeps selectedCount in step. For example, with two rows
     * chosen, choosing a third makes the count 3 and the title shows the "N chosen" format with 3.
     * At zero the plain "choose file" title returns.
     */
    public void toggleChoose(int index) {
        ANObjectItem fileItem = currentItems.get(index);
        fileItem.isChooseState = !fileItem.isChooseState;
        if (fileItem.isChooseState) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        if (selectedCount > 0) {
            String format = ResourceUtil.getString(R.string.choose_some_file, context);
            listView.setTitle(String.format(format, selectedCount));
        } else {
            listView.setTitle(ResourceUtil.getString(R.string.choose_file, context));
        }
        updateButtons(index);
    }

    /**
     * Sets every row to the same selection state, sets the count to the list size or zero, and
     * refreshes all buttons and the title.
     */
    public void chooseAll(boolean isChooseAll) {
        for (ANObjectItem copy : currentItems) {
            copy.isChooseState = isChooseAll;
        }
        if (currentItems == null) {
            selectedCount = 0;
        } else {
            if (isChooseAll) {
                selectedCount = currentItems.size();
            } else {
                selectedCount = 0;
            }
            updateButtons(-1);
            if (selectedCount > 0) {
                String format = ResourceUtil.getString(R.string.choose_some_file, context);
                listView.setTitle(String.format(format, selectedCount));
            } else {
                listView.setTitle(ResourceUtil.getString(R.string.choose_file, context));
            }
        }
    }

    public void pauseClient() {
        if (documentClient != null) {
            documentClient.cancelRequests();
        }
    }

    public void resumeClient() {
        if (documentClient != null) {
            documentClient.resumeRequests();
        }
    }

    /**
     * Download is enabled only when something is chosen and no chosen row is a folder. Rename
     * needs exactly one row, and delete, move and copy need at least one. For example, two files
     * and one folder chosen: download and rename off, delete, move and copy on. index >= 0 redraws
     * one row; -1 redraws the whole list.
     */
    public void updateButtons(int index) {
        boolean rete = false;
        for (int i = 0; i < currentItems.size(); i++) {
            ANObjectItem fileItem = currentItems.get(i);
            if (fileItem.isChooseState && fileItem.mIsDirectory) {
                rete = true;
                break;
            }
        }

        listView.setDownloadEnabled((rete != true && selectedCount > 0) ? true : false);
        listView.setDeleteEnabled(selectedCount > 0 ? true : false);
        listView.setRenameEnabled(selectedCount == 1 ? true : false);
        listView.setMoveEnabled(selectedCount > 0 ? true : false);
        listView.setAllChosen(selectedCount == currentItems.size() ? true : false);
        listView.setCopyEnabled(selectedCount > 0 ? true : false);
        if (index >= 0) {
            listView.notifyItemChanged(index);
        } else {
            listView.notifyDataChanged();
        }
    }

    /**
     * Per-batch counters shared by the download and delete flows; finishDownload and
     * finishDeleteIfEmpty reset them when their list empties.
     */
    private int doneCount = 0;
    private int failCount = 0;
    private boolean isSingle = false;
    /**
     * Stays true until some item really needs a transfer or a metadata request fails.
     * finishDownload uses it to show the "already exists" toast.
     */
    private boolean noNewDownload = true;
    /**
     * True while a delete batch runs; it is part of isBusy().
     */
    private boolean operating = false;
    /**
     * A one-item download batch reports failures with a toast instead of a dialog and does not
     * wait for a click.
     */
    boolean isSingleItem = false;
    /**
     * Makes sure the FileEvent(5) download notice is posted once per batch.
     */
    boolean downloadNotified = false;

    /**
     * Items waiting for download. The head is processed and removed before the next one starts,
     * and a new batch is only accepted while the queue is empty.
     */
    public ArrayList<ANObjectItem> downloadQueue = new ArrayList<>();
    ArrayList<ANObjectItem> pendingItems = new ArrayList<>();
    private boolean downloadInProgress = false;

    /**
     * Queues either target or every chosen row for download. It checks for storage, then checks
     * that the sizes fit in the free space, summing until the total passes it. For example, 100
     * free and sizes 60 and 50: the total reaches 110 > 100 and the batch is refused. Each queued
     * item is stamped with the open folder's docid, doctype and typeName, so a folder must be
     * open.
     */
    public void downloadItems(final boolean isLogin, final ANObjectItem target) {

        if (NetworkUtils.isConnected(context)) {
            if (!SdcardFileUtil.isAvailable()) {
                ToastUtil.show(context, ResourceUtil.getString(R.string.toast_download_sdcard_is_not_available, context));
                listView.setChooseMode(false);
                updateTitle();
            } else {
                ArrayList<ANObjectItem> chosenItems = new ArrayList<>();
                if (target != null) {
                    chosenItems.add(target);
                } else {
                    if (!CollectionUtils.isEmpty(currentItems)) {
                        for (int i = 0; i < currentItems.size(); i++) {
                            ANObjectItem item = currentItems.get(i);
                            if (item.isChooseState) {
                                chosenItems.add(item);
                            }
                        }
                    }
                }

                if (CollectionUtils.isEmpty(chosenItems)) {
                    return;
                }

                long remainSpace = SdcardFileUtil.getAvailableSize();
                long totalSize = 0;
                boolean sizeExceeded = false;

                for (ANObjectItem item : chosenItems) {
                    totalSize += item.size;
                    if (totalSize > remainSpace) {
                        sizeExceeded = true;
                        break;
                    }
                }

                if (sizeExceeded) {
                    ToastUtil.show(context, ResourceUtil.getString(R.string.toast_download_sdcard_not_enough, context));
                    listView.setChooseMode(false);
                    updateTitle();
                    return;
                }
                if (downloadQueue.size() == 0) {
                    for (ANObjectItem file : chosenItems) {
                        file.mParentDocId = currentItem().docid;
                        file.doctype = currentItem().doctype;
                        file.typeName = currentItem().typeName;
                        downloadQueue.add(file);
                    }
                    if (downloadQueue.isEmpty() && !isLogin) {
                        ToastUtil.show(context, ResourceUtil.getString(R.string.transport_file_is_exist, context));
                        listView.setChooseMode(false);
                        updateTitle();
                        return;
                    }
                    listView.setChooseMode(false);
                    updateTitle();

                    // Batch state is reset before the queue starts, so flags from an earlier batch
                    // do not leak into this one.
                    isSingleItem = false;
                    downloadNotified = false;
                    operationCancelled = false;

                    if (downloadQueue.size() == 1) {
                        isSingleItem = true;
                    }

                    // When confirmNetwork returns true the queue starts at once. Otherwise its
                    // callback decides: confirm starts the queue and cancel drops it.
                    if (NetworkUtils.confirmNetwork(context, new NetworkUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            processDownloadQueue(isLogin);
                        }

                        @Override
                        public void onCancel() {
                            downloadQueue.clear();
                        }
                    }, isLogin)) {
                        processDownloadQueue(isLogin);
                    }
                } else {
                    // A batch already in the queue causes the new choice to be ignored; only
                    // choose mode is left.
                    listView.setChooseMode(false);
                    updateTitle();
                }
            }
        }
    }

    /**
     * Queues a single item without touching choose mode or the title, and keeps the item's own
     * parent fields instead of copying the open folder's. This is the path the lighter
     * constructors can use, since it needs no list view.
     */
    public void downloadSingle(final boolean isLogin, ANObjectItem target) {
        if (NetworkUtils.isConnected(context)) {
            if (!SdcardFileUtil.isAvailable()) {
                ToastUtil.show(context, ResourceUtil.getString(R.string.toast_download_sdcard_is_not_available, context));
            } else {
                if (!CollectionUtils.isEmpty(target)) {
                    long remainSpace = SdcardFileUtil.getAvailableSize();
                    boolean sizeExceeded = target.size > remainSpace;
                    if (sizeExceeded) {
                        ToastUtil.show(context, ResourceUtil.getString(R.string.toast_download_sdcard_not_enough, context));
                    } else {
                        if (downloadQueue.size() == 0) {
                            downloadQueue.add(target);

                            if (downloadQueue.isEmpty() && !isLogin) {
                                ToastUtil.show(context, ResourceUtil.getString(R.string.transport_file_is_exist, context));
                                return;
                            }

                            isSingleItem = false;
                            downloadNotified = false;
                            operationCancelled = false;

                            if (downloadQueue.size() == 1) {
                                isSingleItem = true;
                            }

                            if (NetworkUtils.confirmNetwork(context, new NetworkUtils.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    processDownloadQueue(isLogin);
                                }

                                @Override
                                public void onCancel() {
                                    downloadQueue.clear();
                                }
                            }, isLogin)) {
                                processDownloadQueue(isLogin);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Processes the head of the queue. Its metadata is fetched to refresh the otag and watermark
     * type, and only then is it decided whether a new transfer is needed. Every branch removes the
     * head and calls this method again, except the multi-item failure dialogs, which wait for a
     * click. A cancellation or lost network drops the whole queue.
     */
    private void processDownloadQueue(final boolean isLogin) {
        if (operationCancelled) {
            if (!CollectionUtils.isEmpty(downloadQueue)) {
                CollectionUtils.clear(downloadQueue);
            }
            return;
        }
        if (CollectionUtils.isEmpty(downloadQueue)) {
            return;
        }

        final ANObjectItem currentDownloadItem = downloadQueue.get(0);
        if (!NetworkUtils.isConnected(context)) {
            downloadQueue.clear();
            downloadInProgress = false;
        } else {
            downloadInProgress = true;
            documentClient.getMetadata(currentDownloadItem.docid, null, new DocumentClient.MetadataCallback() {

                @Override
                public void onSuccess(FileMetadata fileInfo) {

                    currentDownloadItem.otag = fileInfo.otag;
                    // The watermark type is stored as "2" when the file has one and "0" otherwise;
                    // it is compared with stored records below.
                    if (fileInfo.hasWatermark) {
                        currentDownloadItem.waterMarkType = "2";
                    } else {
                        currentDownloadItem.waterMarkType = "0";
                    }
                    boolean needDownload = false;
                    ArrayList<String> docs = TransportManager.getInstance().getDownloadedDocIds(currentDownloadItem.mParentDocId);
                    ArrayList<DownloadTaskData> datas = downloadTaskDBHelper.getTasksByParent(currentDownloadItem.mParentDocId);

                    // Item already recorded as downloaded under its parent and with task rows: a
                    // changed otag replaces the old task, and a transfer is needed unless the new
                    // version is already present. An unchanged otag with a different watermark
                    // type also replaces the task and forces a transfer.
                    if (!TextUtils.isEmpty(currentDownloadItem.docid) && !TextUtils.isEmpty(currentDownloadItem.otag) &&
                            !TextUtils.isEmpty(currentDownloadItem.docname) && docs.contains(currentDownloadItem.docid) && !CollectionUtils.isEmpty(datas)) {
                        for (DownloadTaskData down : datas) {
                            if (currentDownloadItem.docid.equals(down.objectItem.docid)) {
                                if (!currentDownloadItem.otag.equals(down.objectItem.otag)) {
                                    TransportManager.getInstance().removeTask(down);
                                    if (!TransportManager.getInstance().isDownloaded(currentDownloadItem)) {
                                        needDownload = true;
                                    }
                                } else if (!currentDownloadItem.waterMarkType.equals(down.objectItem.waterMarkType)) {
                                    TransportManager.getInstance().removeTask(down);
                                    needDownload = true;
                                }
                            }
                        }
                    }

                    // Item not among the parent's downloaded ids: a transfer is needed unless
                    // TransportManager already has it. With the same watermark type, only a
                    // downloaded record pointing at the local cache path is added and no transfer
                    // starts.
                    if (!TextUtils.isEmpty(currentDownloadItem.docid) && !TextUtils.isEmpty(currentDownloadItem.otag) &&
                            !TextUtils.isEmpty(currentDownloadItem.docname) && !docs.contains(currentDownloadItem.docid)) {
                        if (!TransportManager.getInstance().isDownloaded(currentDownloadItem)) {
                            needDownload = true;
                        } else {
                            ANObjectItem downloadItem = TransportManager.getInstance().getDownloadedItem(currentDownloadItem);
                            if (!currentDownloadItem.waterMarkType.equals(downloadItem.waterMarkType)) {
                                needDownload = true;
                            } else {
                                CacheUtil cacheUtil = new CacheUtil(context);
                                String localPath = cacheUtil.getCachePath(currentDownloadItem);
                                TransportManager.getInstance().addDownloadedRecord(currentDownloadItem, localPath, currentDownloadItem.docname);
                            }
                        }
                    }

                    if (needDownload) {
                        noNewDownload = false;
                        documentClient.checkPermission(currentDownloadItem.docid, AppConstants.CHECK_PERM_FOR_DOWNLOAD, new DocumentClient.PermissionCallback() {

                            @Override
                            public void onAllowed() {
                                // Cancellation is checked again inside the callback, because
                                // markCancelled may have run while the request was in flight.
                                if (operationCancelled) {
                                    if (!CollectionUtils.isEmpty(downloadQueue)) {
                                        CollectionUtils.clear(downloadQueue);
                                    }
                                } else {
                                    // Allowed: the head is removed, counted and handed to
                                    // TransportManager, and then the next item starts.
                                    downloadQueue.remove(currentDownloadItem);
                                    doneCount++;
                                    TransportManager.getInstance().addDownload(currentDownloadItem, isLogin);
                                    if (!downloadNotified) {
                                        downloadNotified = true;
                                        EventBus.getDefault().post(new AppEvent.FileEvent(5));
                                    }
                                    finishDownload(downloadQueue.size(), isLogin);
                                    processDownloadQueue(isLogin);
                                }
                            }

                            @Override
                            public void onDenied() {
                                if (operationCancelled) {
                                    if (!CollectionUtils.isEmpty(downloadQueue)) {
                                        CollectionUtils.clear(downloadQueue);
                                    }
                                } else {
                                    doneCount++;
                                    failCount++;
                                    final String title = ResourceUtil.getString(R.string.dialog_title_prompt, context);
                                    final String message = String.format(ResourceUtil.getString(R.string.dialog_download_no_permission_do_operation, context), currentDownloadItem.docname);

                                    // In a one-item batch the queue is empty after the removal, so
                                    // finishDownload closes the batch and no further call is
                                    // needed.
                                    if (isSingleItem) {
                                        ToastUtil.show(context, message);
                                        downloadQueue.remove(currentDownloadItem);
                                        finishDownload(downloadQueue.size(), isLogin);
                                    } else {
                                        noPermDialog.show(title, message);
                                        noPermDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                                            @Override
                                            public void onClick() {
                                                downloadQueue.remove(currentDownloadItem);
                                                finishDownload(downloadQueue.size(), isLogin);
                                                processDownloadQueue(isLogin);
                                            }
                                        });
                                    }
                                }
                            }

                            // A failed permission request is toasted and skipped without touching
                            // doneCount or failCount.
                            @Override
                            public void onFailure(AuthErrorInfo errorInfo) {
                                if (errorInfo.code == -1001) {
                                    ToastUtil.show(context, R.string.network_connect_failure);
                                } else if (errorInfo.code == -10000) {
                                    ToastUtil.show(context, R.string.login_config_server_timeout);
                                } else {
                                    ToastUtil.show(context, errorInfo.message);
                                }
                                downloadQueue.remove(currentDownloadItem);
                                finishDownload(downloadQueue.size(), isLogin);
                                processDownloadQueue(isLogin);
                            }
                        });
                    } else {
                        downloadQueue.remove(currentDownloadItem);
                        finishDownload(downloadQueue.size(), isLogin);
                        processDownloadQueue(isLogin);
                    }
                }

                // Metadata failures: not-exists, classified-level and no-permission count as done
                // and failed, and are toasted or shown in their dialog. Other codes are toasted
                // and skipped while connected; offline, the timeout toast is shown and the whole
                // queue is dropped. For the listed device and account codes this callback does
                // nothing further and the queue is left as it is.
                @Override
                public void onFailure(AuthErrorInfo errorInfo) {
                    noNewDownload = false;
                    if (errorInfo != null && errorInfo.code == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        if (operationCancelled) {
                            if (!CollectionUtils.isEmpty(downloadQueue)) {
                                CollectionUtils.clear(downloadQueue);
                            }
                        } else {
                            doneCount++;
                            failCount++;
                            String title = ResourceUtil.getString(R.string.dialog_title_prompt, context);
                            String message = String.format(ResourceUtil.getString(R.string.dialog_download_object_requested_not_exists, context), currentDownloadItem.display);

                            if (isSingleItem) {
                                ToastUtil.show(context, message);
                                downloadQueue.remove(currentDownloadItem);
                                finishDownload(downloadQueue.size(), isLogin);
                            } else {
                                notExistDialog.show(title, message);
                                notExistDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                                    @Override
                                    public void onClick() {
                                        downloadQueue.remove(currentDownloadItem);
                                        finishDownload(downloadQueue.size(), isLogin);
                                        processDownloadQueue(isLogin);
                                    }
                                });
                            }
                        }

                    } else if (errorInfo != null && errorInfo.code == ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL) {
                        if (operationCancelled) {
                            if (!CollectionUtils.isEmpty(downloadQueue)) {
                                CollectionUtils.clear(downloadQueue);
                            }
                        } else {
                            doneCount++;
                            failCount++;
                            String title = ResourceUtil.getString(R.string.dialog_title_prompt, context);
                            String message = String.format(ResourceUtil.getString(R.string.
                                    dialog_download_file_level_is_lower_than_doc_classified_evel, context), currentDownloadItem.display);

                            if (isSingleItem) {
                                ToastUtil.show(context, message);
                                downloadQueue.remove(currentDownloadItem);
                                finishDownload(downloadQueue.size(), isLogin);
                            } else {
                                levelDialog.show(title, message);
                                levelDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                                    @Override
                                    public void onClick() {
                                        downloadQueue.remove(currentDownloadItem);
                                        finishDownload(downloadQueue.size(), isLogin);
                                        processDownloadQueue(isLogin);
                                    }
                                });
                            }
                        }
                    } else if (errorInfo != null && errorInfo.code == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
                        if (operationCancelled) {
                            if (!CollectionUtils.isEmpty(downloadQueue)) {
                                CollectionUtils.clear(downloadQueue);
                            }
                        } else {
                            doneCount++;
                            failCount++;
                            String title = ResourceUtil.getString(R.string.dialog_title_prompt, context);
                            String message = String.format(ResourceUtil.getString(R.string.dialog_download_no_permission_do_operation, context), currentDownloadItem.docname);

                            if (isSingleItem) {
                                ToastUtil.show(context, message);
                                downloadQueue.remove(currentDownloadItem);
                                finishDownload(downloadQueue.size(), isLogin);
                            } else {
                                noPermDialog.show(title, message);
                                noPermDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                                    @Override
                                    public void onClick() {
                                        downloadQueue.remove(currentDownloadItem);
                                        finishDownload(downloadQueue.size(), isLogin);
                                        processDownloadQueue(isLogin);
                                    }
                                });
                            }
                        }
                    } else if (errorInfo == null || errorInfo.code != ErrorCodeConstants.DEVICE_IS_ERASED
                            && errorInfo.code != ErrorCodeConstants.DEVICE_IS_DISABLED && errorInfo.code != ErrorCodeConstants.DISABLED_OR_PAST_USER && errorInfo.code != ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE
                            && errorInfo.code != ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED && errorInfo.code != ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN && errorInfo.code != ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS
                            && errorInfo.code != ErrorCodeConstants.ACCOUNT_IP_LIMITED && errorInfo.code != ErrorCodeConstants.USER_IS_DISABLED) {
                        if (NetworkUtils.isConnected(context)) {
                            if (operationCancelled) {
                                if (!CollectionUtils.isEmpty(downloadQueue)) {
                                    CollectionUtils.clear(downloadQueue);
                                }
                            } else {
                                if (errorInfo == null || errorInfo.code == -1001) {
                                    ToastUtil.show(context, R.string.network_connect_failure);
                                } else if (errorInfo.code == -10000) {
                                    ToastUtil.show(context, R.string.login_config_server_timeout);
                                } else {
                                    ToastUtil.show(context, errorInfo.message);
                                }
                                doneCount++;
                                failCount++;
                                downloadQueue.remove(currentDownloadItem);
                                finishDownload(downloadQueue.size(), isLogin);
                                processDownloadQueue(isLogin);
                            }
                        } else {
                            ToastUtil.show(context, R.string.login_config_server_timeout);
                            downloadQueue.clear();
                            downloadInProgress = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the copy-target chooser for one item or a set, and only when connected.
     */
    public void openTarget(final ANObjectItem target, final ArrayList<ANObjectItem> copySet) {
        if (NetworkUtils.isConnected(context)) {
            if (target != null) {
                listView.showCopyTarget(target, null);
            } else {
                if (copySet != null) {
                    listView.showCopyTarget(null, copySet);
                }
            }
        }
    }

    /**
     * Starts a delete batch for one item or a list. isSingle makes failures appear as toasts
     * instead of dialogs, and operating marks the batch for isBusy().
     */
    public void onSelectionResult(ANObjectItem item, ArrayList<ANObjectItem> items) {
        isSingle = false;
        ArrayList<ANObjectItem> pendingDelete = new ArrayList<>();
        if (item != null) {
            pendingDelete.add(item);
            isSingle = true;
            operating = true;
            deleteItems(pendingDelete);
        } else if (items != null && items.size() > 0) {
            pendingDelete.addAll(items);
            if (pendingDelete.size() == 1) {
                isSingle = true;
            }
            operating = true;
            deleteItems(pendingDelete);
        }
    }

    /**
     * Deletes the list one head at a time: each callback removes the head, and then calls
     * finishDeleteIfEmpty followed by this method again. Items at root or on the top level are
     * refused, and so is the whole batch while the share-upload preference flag is set. Files are
     * deleted straight away. Folders are first checked for a lock. A locked folder asks the user,
     * and the answer either deletes it or counts it as failed and moves on.
     */
    public void deleteItems(final ArrayList<ANObjectItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        final ANObjectItem item = items.get(0);
        if (currentItem() == null || "root".equals(item.mParentPath)) {
            ToastUtil.show(context, R.string.delete_file_fail_root_no_permission);
            operating = false;
        } else {
            boolean isShareUploadShowing = PrefsUtil.getBoolean("share_upload_is_show", false, context);
            if (isShareUploadShowing) {
                items.clear();
                operating = false;
            } else {
                listView.setProgressMessage(ResourceUtil.getString(R.string.loading_to_delete, context));
                listView.showProgress();
                listView.setChooseMode(false);
                updateTitle();

                if (item.size > -1) {
                    deleteOne(items, item);
                } else {
                    documentClient.checkLocked(item.docid, new DocumentClient.LockCheckCallback() {
                        @Override
                        public void onSuccess(boolean isLocked) {
                            if (isLocked) {
                                String locked_confirm = ResourceUtil.getString(R.string.message_delete_folder_locked_dialog, context);
                                String message = String.format(locked_confirm, item.docname);
                                ignoreMenuManager.showMenu(message, ResourceUtil.getString(R.string.pop_title_delete_folder, context));
                                ignoreMenuManager.setOnClickByRecord(new IgnoreSureCancleMenuManager.OnClickByRecord() {

                                    @Override
                                    public void onClickByRecord(boolean isCheckBoxChecked) {
                                        if (isCheckBoxChecked) {
                                            deleteOne(items, item);
                                        } else {
                                            doneCount++;
                                            failCount++;
                                            items.remove(item);
                                            finishDeleteIfEmpty(items.size());
                                            deleteItems(items);
                                        }
                                    }
                                });

                                // The confirmation checkbox is shown only for single-item deletes.
                                ignoreMenuManager.setCheckboxIsVisibility(isSingle);
                            } else {
                                deleteOne(items, item);
                            }
                        }

                        @Override
                        public void onFailure(AuthErrorInfo info) {
                            if (info != null) {
                                // A lock-check failure with the unsupported-URI code is treated as
                                // unlocked; any other failure abandons the rest of the batch.
                                if (info.code == ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT) {
                                    deleteOne(items, item);
                                } else {
                                    listView.dismissProgress();
                                    items.clear();
                                    finishDeleteIfEmpty(items.size());
                                    ToastUtil.show(context, info.message);
                                }
                            } else {
                                listView.dismissProgress();
                                items.clear();
                                finishDeleteIfEmpty(items.size());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends "dir" for size -1 and "file" otherwise. When the success callback reports false, the
     * item is also removed from the shown list, from DocumentDao and from the download cache.
     * Either way the head leaves the batch and the next item starts.
     */
    public void deleteOne(final ArrayList<ANObjectItem> items, final ANObjectItem item) {
        final String type;
        if (item.size == -1) {
            type = "dir";
        } else {
            type = "file";
        }
        documentClient.delete(type, item.docid, new DocumentClient.DeleteCallback() {
            @Override
            public void onSuccess(boolean isDelete) {
                doneCount++;
                items.remove(item);
                if (!isDelete) {
                    currentItems.remove(item);
                    documentDao.delete(item);
                    if (cacheUtil.isCached(item)) {
                        cacheUtil.deleteCache(item);
                    }
                }
                finishDeleteIfEmpty(items.size());
                deleteItems(items);
            }

            // Errors are split by code. Permission, level, network-exchange and lock errors are
            // toasted for a single delete or shown in a dialog whose click resumes the batch. A
            // not-exists error removes the item from the list as if it had been deleted. A timeout
            // or any other code clears the rest of the batch.
            @Override
            public void onFailure(AuthErrorInfo errorInfo) {
                doneCount++;
                failCount++;
                String title = ResourceUtil.getString(R.string.delete_file, context);
                if (errorInfo.code == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
                    String member = ResourceUtil.getString(R.string.dialog_delete_file_no_permission_do_operation, context);
                    String delete_no_pemission_confirm = item.size == -1
                            ? ResourceUtil.getString(R.string.dialog_delete_folder_no_permission_do_operation, context)
                            : member;
                    String message = String.format(delete_no_pemission_confirm, item.docname);
                    if (isSingle) {
                        ToastUtil.show(context, message);
                        items.remove(item);
                        finishDeleteIfEmpty(items.size());
                    } else {
                        deleteNoPermDialog.show(title, message);
                        deleteNoPermDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                            @Override
                            public void onClick() {
                                items.remove(item);
                                finishDeleteIfEmpty(items.size());
                                deleteItems(items);
                            }
                        });
                    }
                } else if (errorInfo.code == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                    doneCount++;
                    items.remove(item);
                    currentItems.remove(item);
                    finishDeleteIfEmpty(items.size());
                    deleteItems(items);
                } else if (errorInfo.code == ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL) {
                    String delete_file_level_too_low_confirm = item.ismIsDirectory()
                            ? ResourceUtil.getString(R.string.dialog_delete_folder_level_is_lower_than_doc_classified_evel, context)
                            : ResourceUtil.getString(R.string.dialog_delete_file_level_is_lower_than_doc_classified_evel, context);
                    String message = String.format(delete_file_level_too_low_confirm, item.docname);
                    if (isSingle) {
                        ToastUtil.show(context, message);
                        items.remove(item);
                        finishDeleteIfEmpty(items.size());
                    } else {
                        deleteLevelDialog.show(title, message);
                        deleteLevelDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                            @Override
                            public void onClick() {
                                items.remove(item);
                                finishDeleteIfEmpty(items.size());
                                deleteItems(items);
                            }
                        });
                    }
                } else if (errorInfo.code == ErrorCodeConstants.OPEN_IN_OUT_NETWORK_EXCHANGE) {
                    String message = ResourceUtil.getString(R.string.open_in_out_network_exchange_delete, context);
                    if (isSingle) {
                        ToastUtil.show(context, message);
                        items.remove(item);
                        finishDeleteIfEmpty(items.size());
                    } else {
                        deleteLockedDialog.show(title, message);
                        deleteLockedDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                            @Override
                            public void onClick() {
                                items.remove(item);
                                finishDeleteIfEmpty(items.size());
                                deleteItems(items);
                            }
                        });
                    }
                } else if (errorInfo.code == ErrorCodeConstants.FILE_IS_LOCKED) {
                    // The lock detail text is cut from 10 characters after "locked" to just before
                    // a fixed marker phrase. For example, "locked" at index 5 gives a start of 15.
                    // A missing marker makes substring throw, and the lock owner part then stays
                    // empty.
                    String errorStr = "";
                    if (errorInfo.detail != null && errorInfo.detail.length() > 0) {
                        try {
                            int start = errorInfo.detail.indexOf("locked") + 10;
                            int end = errorInfo.detail.indexOf("错误提供者") - 1;
                            errorStr = errorInfo.detail.substring(start, end);
                        } catch (Exception e) {

                        }
                    }
                    String file_locked = ResourceUtil.getString(R.string.toast_file_locked, context);
                    String tmp_message = String.format(file_locked, item.docname, errorStr);
                    String message = ResourceUtil.getString(R.string.no_delete_operation, context) + tmp_message;

                    if (isSingle) {
                        ToastUtil.show(context, message);
                        items.remove(item);
                        finishDeleteIfEmpty(items.size());
                    } else {
                        deleteLockedDialog.show(title, message);
                        deleteLockedDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                            @Override
                            public void onClick() {
                                items.remove(item);
                                finishDeleteIfEmpty(items.size());
                                deleteItems(items);
                            }
                        });
                    }
                } else if (NetworkUtils.isConnected(context) && errorInfo != null && errorInfo.code == -10000) {
                    ResourceUtil.getString(R.string.dialog_delete_file_fail, context);
                    ToastUtil.show(context, R.string.login_config_server_timeout);
                    items.clear();
                    finishDeleteIfEmpty(items.size());
                } else {
                    items.clear();
                    finishDeleteIfEmpty(items.size());
                }
            }
        });

    }

    /**
     * Runs only when the batch is empty. It resets the delete dialogs, lock menu and counters,
     * leaves choose mode, redraws the list and clears operating. An empty list is rebound so the
     * view can show its empty state.
     */
    private void finishDeleteIfEmpty(int size) {
        if (size <= 0) {
            deleteNoPermDialog.reset(true);
            deleteLevelDialog.reset(true);
            deleteLockedDialog.reset(true);
            ignoreMenuManager.reset();
            doneCount = 0;
            failCount = 0;
            listView.setChooseMode(false);
            updateTitle();
            listView.refreshItems(currentItems);
            listView.dismissProgress();
            listView.onDeleteFinished();
            operating = false;
            if (currentItems.size() <= 0) {
                listView.setItems(currentItems);
                listView.stopRefreshing();
            }
        }
    }

    /**
     * Keeps only items with a non-empty docid that differs from item's, so rows without a docid
     * are dropped as well.
     */
    public void removeItem(ANObjectItem item) {
        if (!CollectionUtils.isEmpty(currentItems)) {
            ArrayList<ANObjectItem> copy = new ArrayList<>();
            for (ANObjectItem one : currentItems) {
                if (!TextUtils.isEmpty(one.docid) && !one.docid.equals(item.docid)) {
                    copy.add(one);
                }
            }
            currentItems.clear();
            currentItems.addAll(copy);

            listView.refreshItems(currentItems);
            listView.stopRefreshing();
        }
    }

    /**
     * Confirmation menu for deleting locked folders; only the view-backed constructor creates it.
     */
    private IgnoreSureCancleMenuManager ignoreMenuManager;

    /**
     * Wires the screen's view, upload callback and sort manager and builds the dialogs. The
     * network clients are created by init(), which must run next.
     */
    public CloudFileOperatePresenter(Context context, FileListView fileView, FileListPage.UploadCallback callback, FileSortOperateManager sortManager) {
        listView = fileView;
        this.context = context;
        notExistDialog = new FileDeleteNoAttrDialogManager(this.context);
        noPermDialog = new FileDeleteNoAttrDialogManager(this.context);
        levelDialog = new FileDeleteNoAttrDialogManager(this.context);
        deleteNoPermDialog = new FileDeleteNoAttrDialogManager(this.context, fileView);
        deleteLevelDialog = new FileDeleteNoAttrDialogManager(this.context, fileView);
        deleteLockedDialog = new FileDeleteNoAttrDialogManager(this.context);
        ignoreMenuManager = new IgnoreSureCancleMenuManager(this.context, fileView);
        fileListCallback = callback;
        this.sortManager = sortManager;
        partMinSize = PrefsUtil.getInt("part_min_size", 4194304, this.context);
    }

    /**
     * Runs only once the queue is empty. A success toast appears when not every processed item
     * failed; otherwise "already exists" appears when nothing needed a transfer. isLogin
     * suppresses both. For example, three items with one denied: done 3, fail 1, success toast.
     * All items already present: done 0 equals fail 0, noNewDownload true, "already exists".
     */
    private void finishDownload(int queueSize, boolean isLogin) {
        if (queueSize <= 0) {
            if (failCount != doneCount && !isLogin) {
                ToastUtil.show(context, R.string.download_add_success);
            } else if (noNewDownload && !isLogin) {
                ToastUtil.show(context, R.string.transport_file_is_exist);
            }
            noNewDownload = true;
            downloadInProgress = false;
            notExistDialog.reset(true);
            noPermDialog.reset(true);
            levelDialog.reset(true);
            doneCount = 0;
            failCount = 0;
        }
    }

    /**
     * Shows the action menu for one item, at position 0, and only when connected.
     */
    public void showItem(ANObjectItem item) {
        if (NetworkUtils.isConnected(context)) {
            listView.showItemMenu(item, 0);
        }
    }

    /**
     * Opens the action menu for each chosen row, passing the row's index; nothing happens offline
     * or with an empty list.
     */
    public void refreshSelected() {
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        if (currentItems == null || currentItems.size() <= 0) {
            return;
        }
        ANObjectItem fileItem;
        for (int i = 0; i < currentItems.size(); i++) {
            fileItem = currentItems.get(i);
            if (fileItem.isChooseState) {
                listView.showItemMenu(fileItem, i);
            }
        }
    }

    /**
     * Created by init() or by the two lighter constructors; every server call in this class goes
     * through it or the clients below.
     */
    private DocumentClient documentClient;
    private TransportClient transportClient;

    /**
     * Renames on the server; at root or for top-level items a toast refuses it. On success the
     * shown item takes the server's returned name, or newName when none is returned. Downloads,
     * history and transport records are then synced and the database row updated; update errors
     * are ignored. An item no longer in the list is not touched.
     */
    public void rename(final ANObjectItem item, final String newName, int position) {
        if (currentItem() == null || "root".equals(item.mParentPath)) {
            ToastUtil.show(context, R.string.rename_file_fail_root_no_permission);
        } else {
            if (!NetworkUtils.isConnected(context)) {
                return;
            }
            documentClient.rename(item.docid, newName, 1, new DocumentClient.RenameCallback() {
                @Override
                public void onSuccess(String rename) {
                    if (currentItems.contains(item)) {
                        int index = currentItems.indexOf(item);
                        String temp = item.docname;
                        item.docname = rename == null ? newName : rename;
                        item.display = item.docname;
                        currentItems.set(index, item);
                        listView.refreshItems(currentItems);
                        listView.stopRefreshing();
                        listView.setChooseMode(false);
                        updateTitle();

                        updateLocalRecords(item);
                        updateItem(item);

                        try {
                            documentDao.update(item);
                        } catch (Exception e) {

                        }
                    }
                }

                // Each server code maps to a toast. For the different-type name clash the message
                // names the other kind: a folder rename reports that a file name exists, and a
                // file rename that a folder name exists.
                @Override
                public void onFailure(AuthErrorInfo errorInfo) {
                    if (errorInfo.code == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
                        String member = ResourceUtil.getString(R.string.rename_file_fail_no_permission_do_operation, context);
                        String rename_no_permission = item.size == -1
                                ? ResourceUtil.getString(R.string.rename_folder_fail_no_permission_do_operation, context)
                                : member;
                        String message = String.format(rename_no_permission, item.docname);
                        ToastUtil.show(context, message);
                    } else if (errorInfo.code == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE || errorInfo.code == ErrorCodeConstants.EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION) {
                        if (item.size == -1) {
                            ToastUtil.show(context, R.string.rename_file_fail_folder_name_exists);
                        } else {
                            ToastUtil.show(context, R.string.rename_file_fail_file_name_exists);
                        }
                    } else if (errorInfo.code == ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE) {
                        if (item.size == -1) {
                            ToastUtil.show(context, R.string.rename_file_fail_file_name_exists);
                        } else {
                            ToastUtil.show(context, R.string.rename_file_fail_folder_name_exists);
                        }
                    } else if (errorInfo.code == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        if (item.size == -1) {
                            ToastUtil.show(context, R.string.rename_folder_fail_file_is_not_exists);
                        } else {
                            ToastUtil.show(context, R.string.rename_file_fail_file_is_not_exists);
                        }
                    } else if (errorInfo.code == ErrorCodeConstants.NAME_CANNOT_CONTAIN_ANY_OF_THE_FOLLOWING_CHARACTERS) {
                        ToastUtil.show(context, R.string.illegal_filename);
                    } else if (errorInfo.code == ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL) {
                        if (item.size == -1) {
                            String failmessage = ResourceUtil.getString(R.string.rename_folder_fail_file_user_permission_low_than_folder, context);
                            String message = String.format(failmessage, item.docname);
                            ToastUtil.show(context, message);
                        } else {
                            String failmessage = ResourceUtil.getString(R.string.rename_file_fail_file_user_permission_low_than_file, context);
                            String message = String.format(failmessage, item.docname);
                            ToastUtil.show(context, message);
                        }
                    } else if (errorInfo.code == ErrorCodeConstants.OPEN_IN_OUT_NETWORK_EXCHANGE) {
                        ToastUtil.show(context, R.string.open_in_out_network_exchange_rename);
                    } else if (errorInfo.code == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
                        String failmessage = ResourceUtil.getString(R.string.no_rename_operation, context) + ResourceUtil.getString(R.string.the_user_has_been_frozen, context);
                        ToastUtil.show(context, failmessage);
                    } else if (errorInfo.code == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
                        String failmessage = ResourceUtil.getString(R.string.no_rename_operation, context) + ResourceUtil.getString(R.string.the_folder_create_has_been_frozen, context);
                        ToastUtil.show(context, failmessage);
                    } else if (errorInfo.code == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
                        String failmessage = ResourceUtil.getString(R.string.asc_user_not_auth_rename, context);
                        ToastUtil.show(context, failmessage);
                    } else if (errorInfo.code == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
                        String failmessage = ResourceUtil.getString(R.string.asc_doc_author_not_auth_rename, context);
                        ToastUtil.show(context, failmessage);
                    } else if (errorInfo.code == ErrorCodeConstants.FILE_IS_LOCKED) {
                        // Same lock-detail cutting as in deleteOne, with the rename prefix before
                        // the message.
                        String errorStr = "";
                        if (errorInfo.detail != null && errorInfo.detail.length() > 0) {
                            try {
                                int start = errorInfo.detail.indexOf("locked") + 10;
                                int end = errorInfo.detail.indexOf("错误提供者") - 1;
                                errorStr = errorInfo.detail.substring(start, end);
                            } catch (Exception e) {

                            }
                        }
                        String file_locked = ResourceUtil.getString(R.string.toast_file_locked, context);
                        String tmp_message = String.format(file_locked, item.docname, errorStr);
                        String message = ResourceUtil.getString(R.string.no_rename_operation, context) + tmp_message;
                        ToastUtil.show(context, message);
                    } else if (NetworkUtils.isConnected(context) && errorInfo != null && errorInfo.code == -10000) {
                        ToastUtil.show(context, R.string.login_config_server_timeout);
                    } else if (errorInfo.code == ErrorCodeConstants.URI_ILLEGAL_PARAMS) {
                        ToastUtil.show(context, R.string.rename_failure_long_name);
                    } else if (errorInfo.code == ErrorCodeConstants.FILE_RENAME_TYPE_FORBIDDEN_BY_ADMIN) {
                        String illegalmessage = ResourceUtil.getString(R.string.toast_rename_fail_filetype_forbidden_by_admin, context);
                        String message = String.format(illegalmessage, item.docname);
                        ToastUtil.show(context, message);
                    } else {
                        ToastUtil.show(context, errorInfo.message);
                    }
                }
            });
        }
    }

    /**
     * Creates a folder inside the open one; at root a toast refuses it. On success the open folder
     * is listed again from the server, so the new folder appears with the server's data.
     */
    public void createFile(final String newCreateFolderName, final String authId, final String serverCode) {
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        if (currentItem() == null) {
            ToastUtil.show(context, R.string.create_file_fail_root_no_permission);
        } else {
            listView.setProgressMessage(ResourceUtil.getString(R.string.loading, context));
            listView.showProgress();
            documentClient.createDir(currentItem().docid, newCreateFolderName, 2, new DocumentClient.CreateDirCallback() {
                @Override
                public void onSuccess(String docRev) {
                    listView.setBackVisible(false);
                    listView.setMoreVisible(false);
                    listView.dismissProgress();
                    loadDirectory(currentItem().docid, authId, serverCode);
                }

                @Override
                public void onFailure(AuthErrorInfo errorInfo) {
                    listView.dismissProgress();
                    if (errorInfo.code == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
                        String create_no_pemission_confirm = ResourceUtil.getString(R.string.create_file_fail_o_permission_do_operation, context);
                        String message = String.format(create_no_pemission_confirm, currentItem().docname);
                        ToastUtil.show(context, message);
                    } else if (errorInfo.code == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        ToastUtil.show(context, R.string.create_file_fail_parent_folder_is_not_exist);
                    } else if (errorInfo.code == ErrorCodeConstants.NAME_CANNOT_CONTAIN_ANY_OF_THE_FOLLOWING_CHARACTERS) {
                        ToastUtil.show(context, R.string.illegal_filename);
                    } else if (errorInfo.code == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
                        String failmessage = ResourceUtil.getString(R.string.no_create_operation, context) + ResourceUtil.getString(R.string.the_user_has_been_frozen, context);
                        ToastUtil.show(context, failmessage);
                    } else if (errorInfo.code == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
                        String failmessage = ResourceUtil.getString(R.string.no_create_operation, context) + ResourceUtil.getString(R.string.the_folder_create_has_been_frozen, context);
                        ToastUtil.show(context, failmessage);
                    } else if (errorInfo.code == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
                        String failmessage = ResourceUtil.getString(R.string.asc_user_not_auth_create, context);
                        ToastUtil.show(context, failmessage);
                    } else if (errorInfo.code == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
                        String failmessage = ResourceUtil.getString(R.string.asc_doc_author_not_auth_create, context);
                        ToastUtil.show(context, failmessage);
                    } else if (NetworkUtils.isConnected(context) && errorInfo != null && errorInfo.code == -10000) {
                        ToastUtil.show(context, R.string.login_config_server_timeout);
                    } else {
                        ToastUtil.show(context, errorInfo.message);
                    }
                }
            });
        }
    }

    private AuthClient authClient;
    private ExternalLinkClient externalLinkClient;
    private InnerClient innerClient;

    /**
     * Starts external sharing. For "userdoc" and "groupdoc" items the auth config is fetched
     * first, and the matching PrefsUtil flag then decides whether sharing is allowed. An
     * unsupported-URI failure of that request proceeds anyway. Other doctypes go straight to the
     * link template. The context is cast to BaseActivity for the loading dialog, which each ending
     * path hides.
     */
    public void shareItem(final ANObjectItem item) {
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        if (listView != null) {
            listView.setChooseMode(false);
            updateTitle();
            listView.setBackVisible(currentItem() == null ? false : true);
        }
        if (item == null) {
            return;
        }
        ((BaseActivity) context).showLoadingDialog();
        if ("userdoc".equals(item.doctype) || "groupdoc".equals(item.doctype)) {
            if (NetworkUtils.isConnected(context)) {
                authClient.getConfig(PrefsUtil.getUserId(context), PrefsUtil.getToken(context),
                        context, new AuthClient.ConfigCallback() {
                            @Override
                            public void onSuccess() {
                                if ("userdoc".equals(item.doctype)) {
                                    if (PrefsUtil.canShareUserDoc(context)) {
                                        createExternalLink(item);
                                    } else {
                                        ((BaseActivity) context).hideLoadingDialog();
                                        ToastUtil.show(context, R.string.share_no_open_user_doc_permission);
                                    }
                                }
                                if ("groupdoc".equals(item.doctype)) {
                                    if (PrefsUtil.canShareGroupDoc(context)) {
                                        createExternalLink(item);
                                    } else {
                                        ((BaseActivity) context).hideLoadingDialog();
                                        ToastUtil.show(context, R.string.share_no_open_group_doc_permission);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(AuthErrorInfo errorInfo) {
                                if (errorInfo != null) {
                                    if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == errorInfo.code) {
                                        createExternalLink(item);
                                    } else {
                                        if (NetworkUtils.isConnected(context)) {
                                            ((BaseActivity) context).hideLoadingDialog();
                                            ToastUtil.show(context, errorInfo.message);
                                        } else {
                                            ((BaseActivity) context).hideLoadingDialog();
                                        }
                                    }
                                }
                            }
                        });
            }
        } else {
            createExternalLink(item);
        }
    }

    /**
     * Fetches the external link template. When the call fails with the unsupported-URI code, a
     * template with fixed values is built locally and used instead, so sharing still proceeds.
     */
    public void createExternalLink(final ANObjectItem item) {
        externalLinkClient.getLinkTemplate(new ExternalLinkClient.LinkTemplateCallback() {
            @Override
            public void onSuccess(ExternalLinkInfo info) {
                openShare(item, info);
            }

            @Override
            public void onFailure(AuthErrorInfo errorInfo) {
                if (errorInfo != null && ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == errorInfo.code) {
                    ExternalLinkInfo info = new ExternalLinkInfo();
                    info.setAccesspassword(false);
                    info.setLimitaccesstimes(false);
                    info.setAllowaccesstimes(10);
                    info.setLimitexpiredays(false);
                    info.setAllowexpiredays(30);
                    info.setAllowperm(7);
                    info.setDefaultperm(3);
                    openShare(item, info);
                } else if (errorInfo != null && errorInfo.code == -1001) {
                    ((BaseActivity) context).hideLoadingDialog();
                    ToastUtil.show(context, R.string.network_connect_failure);
                } else if (errorInfo != null && errorInfo.code == -10000) {
                    ((BaseActivity) context).hideLoadingDialog();
                    ToastUtil.show(context, R.string.login_config_server_timeout);
                } else if (errorInfo != null) {
                    ((BaseActivity) context).hideLoadingDialog();
                    ToastUtil.show(context, errorInfo.message);
                } else {
                    ((BaseActivity) context).hideLoadingDialog();
                    ToastUtil.show(context, R.string.login_config_server_timeout);
                }
            }
        });
    }

    /**
     * Reads the item's current link and opens ShareActivity with the item, the template and that
     * link. Each failure code maps to its own toast.
     */
    public void openShare(final ANObjectItem item, final ExternalLinkInfo linkInfo) {
        externalLinkClient.getLink(item.docid, PrefsUtil.getUserName(context), new ExternalLinkClient.GetLinkCallback() {
            @Override
            public void getLinkSuccess(LinkInfo info) {
                ((BaseActivity) context).hideLoadingDialog();
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("file", item);
                intent.putExtra("externalLinkInfo", linkInfo);
                intent.putExtra("linkInfo", info);
                context.startActivity(intent);
            }

            @Override
            public void getLinkFilure(AuthErrorInfo errorInfo) {
                ((BaseActivity) context).hideLoadingDialog();
                if (errorInfo != null && errorInfo.code == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
                    String share_no_owner_permission_confirm = ResourceUtil.getString(R.string.share_no_file_owner_permission, context);
                    share_no_owner_permission_confirm = item.size == -1
                            ? ResourceUtil.getString(R.string.share_no_folder_owner_permission, context)
                            : share_no_owner_permission_confirm;
                    ToastUtil.show(context, share_no_owner_permission_confirm);
                } else if (errorInfo != null && errorInfo.code == ErrorCodeConstants.SHSRE_LINK_NOT_SHARE_PERMISSION_ERROR) {
                    ToastUtil.show(context, R.string.share_no_share_permission);
                } else if (errorInfo != null && errorInfo.code == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                    ToastUtil.show(context, R.string.share_file_or_folder_not_exists);
                } else if (errorInfo != null && errorInfo.code == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
                    ToastUtil.show(context, R.string.the_user_has_been_frozen);
                } else if (errorInfo != null && errorInfo.code == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
                    ToastUtil.show(context, R.string.the_folder_create_has_been_frozen);
                } else if (errorInfo != null && errorInfo.code == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
                    ToastUtil.show(context, R.string.asc_user_not_auth_share);
                } else if (errorInfo != null && errorInfo.code == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
                    ToastUtil.show(context, R.string.asc_doc_author_not_auth_share);
                } else if (errorInfo != null && errorInfo.code == -10000) {
                    ToastUtil.show(context, R.string.login_config_server_timeout);
                } else if (errorInfo != null) {
                    ((BaseActivity) context).hideLoadingDialog();
                    ToastUtil.show(context, errorInfo.message);
                } else {
                    ((BaseActivity) context).hideLoadingDialog();
                    ToastUtil.show(context, R.string.login_config_server_timeout);
                }
            }
        });
    }

    /**
     * Starts an internal share. The chain is: config check for "userdoc"/"groupdoc", then
     * checkInnerUser, then checkInnerLink. When a link exists, openInnerTemplate, fetchOwners and
     * openInnerLink follow, and the screen opens with all gathered data. Unlike shareItem, the
     * network is not checked before the loading dialog shows.
     */
    public void shareInner(ANObjectItem inner) {
        if (listView != null) {
            listView.setChooseMode(false);
            updateTitle();
            listView.setBackVisible(currentItem() == null ? false : true);
        }
        final ANObjectItem item = inner;
        if (item == null) {
            return;
        }
        ((BaseActivity) context).showLoadingDialog();
        if ("userdoc".equals(item.doctype) || "groupdoc".equals(item.doctype)) {
            if (NetworkUtils.isConnected(context)) {
                authClient.getConfig(PrefsUtil.getUserId(context), PrefsUtil.getToken(context),
                        context, new AuthClient.ConfigCallback() {
                            @Override
                            public void onSuccess() {
                                if ("userdoc".equals(item.doctype)) {
                                    if (PrefsUtil.canInnerShareUserDoc(context)) {
                                        checkInnerUser(item);
                                    } else {
                                        ((BaseActivity) context).hideLoadingDialog();
                                        ToastUtil.show(context, R.string.inner_no_user_doc_set_permission);
                                    }
                                }
                                if ("groupdoc".equals(item.doctype)) {
                                    if (PrefsUtil.canInnerShareGroupDoc(context)) {
                                        checkInnerUser(item);
                                    } else {
                                        ((BaseActivity) context).hideLoadingDialog();
                                        ToastUtil.show(context, R.string.inner_no_group_doc_set_permission);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(AuthErrorInfo errorInfo) {
                                if (errorInfo != null) {
                                    if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == errorInfo.code) {
                                        checkInnerUser(item);
                                    } else {
                                        if (NetworkUtils.isConnected(context)) {
                                            ((BaseActivity) context).hideLoadingDialog();
                                            ToastUtil.show(context, errorInfo.message);
                                        } else {
                                            ((BaseActivity) context).hideLoadingDialog();
                                        }
                                    }
                                }
                            }
                        });
            } else {
                ((BaseActivity) context).hideLoadingDialog();
            }
        } else {
            checkInnerUser(item);
        }
    }

    /**
     * A frozen user stops the chain with a toast. A failed user-info request still goes on to the
     * link check.
     */
    public void checkInnerUser(final ANObjectItem item) {
        if (NetworkUtils.isConnected(context)) {
            authClient.getUserInfo(PrefsUtil.getUserId(context),
                    PrefsUtil.getToken(context), new AuthClient.UserInfoCallback() {
                        @Override
                        public void onSuccess(UserInfo userInfo) {
                            if (userInfo != null && userInfo.freezestatus) {
                                ((BaseActivity) context).hideLoadingDialog();
                                String text = ResourceUtil.getString(R.string.no_inner_operation, context) + ResourceUtil.getString(R.string.the_user_has_been_frozen, context);
                                ToastUtil.show(context, text);
                            } else {
                                checkInnerLink(item);
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String s) {
                            checkInnerLink(item);
                        }
                    });
        } else {
            ((BaseActivity) context).hideLoadingDialog();
        }
    }

    /**
     * An existing link goes on to load the template, owners and permissions. Without one,
     * InnerLinkActivity opens with only the display path and the item.
     */
    public void checkInnerLink(final ANObjectItem item) {
        if (NetworkUtils.isConnected(context)) {
            innerClient.checkLinkExists(item.docid, new InnerClient.LinkExistsCallback() {
                @Override
                public void onSuccess(Boolean isExist) {
                    if (isExist != null) {
                        if (isExist) {
                            openInnerTemplate(item);
                        } else {
                            ((BaseActivity) context).hideLoadingDialog();
                            Intent intent = new Intent(context, InnerLinkActivity.class);
                            intent.putExtra("innerLink", buildLinkPath(item));
                            intent.putExtra("chooseShare", item);
                            context.startActivity(intent);
                        }
                    }
                }

                @Override
                public void onFailure(AuthErrorInfo errorInfo) {
                    ((BaseActivity) context).hideLoadingDialog();
                    if (errorInfo != null) {
                        if (errorInfo.code == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                            ToastUtil.show(context, R.string.share_file_or_folder_not_exists);
                        } else if (NetworkUtils.isConnected(context)) {
                            ToastUtil.show(context, errorInfo.message);
                        }
                    }
                }
            });
        } else {
            ((BaseActivity) context).hideLoadingDialog();
        }
    }

    /**
     * The template's doctype is set from the item. On an unsupported-URI failure a locally built
     * template with fixed values is used instead.
     */
    public void openInnerTemplate(final ANObjectItem item) {
        innerClient.getTemplate(new InnerClient.TemplateCallback() {
            @Override
            public void onSuccess(InnerTemplateInfo info) {
                if (info != null) {
                    info.doctype = item.doctype;
                    fetchOwners(item, info);
                }
            }

            @Override
            public void onFailure(AuthErrorInfo errorInfo) {
                if (errorInfo != null && ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == errorInfo.code) {
                    InnerTemplateInfo info = new InnerTemplateInfo();
                    info.setAllowperm(127);
                    info.setDefaultperm(71);
                    info.setLimitexpiredays(false);
                    info.setAllowexpiredays(-1);
                    info.setAllowowner(true);
                    info.setDefaultowner(false);
                    info.doctype = item.doctype;
                    fetchOwners(item, info);
                } else if (NetworkUtils.isConnected(context)) {
                    ((BaseActivity) context).hideLoadingDialog();
                    ToastUtil.show(context, errorInfo.message);
                } else {
                    ((BaseActivity) context).hideLoadingDialog();
                }
            }
        });
    }

    /**
     * Owners are passed on to openInnerLink; a failure ends the chain with a toast.
     */
    public void fetchOwners(final ANObjectItem item, final InnerTemplateInfo info) {
        innerClient.getOwners(item.docid, new InnerClient.OwnersCallback() {
            @Override
            public void onSuccess(ArrayList<Ownerinfo> cloudInfos) {
                openInnerLink(item, info, cloudInfos);
            }

            @Override
            public void onFailure(AuthErrorInfo errorInfo) {
                ((BaseActivity) context).hideLoadingDialog();
                if (errorInfo != null) {
                    if (errorInfo.code == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        ToastUtil.show(context, R.string.share_file_or_folder_not_exists);
                    } else if (NetworkUtils.isConnected(context)) {
                        ToastUtil.show(context, errorInfo.message);
                    }
                }
            }
        });
    }

    /**
     * Bundles the path, item, template, owners and permissions under "bundle" for
     * InnerLinkActivity, after which the loading dialog is hidden.
     */
    public void openInnerLink(final ANObjectItem item, final InnerTemplateInfo info, final ArrayList<Ownerinfo> cloudInfos) {
        innerClient.getPermissions(item.docid, new InnerClient.PermissionsCallback() {
            @Override
            public void onSuccess(ArrayList<Perminfo> perminfos) {
                ((BaseActivity) context).hideLoadingDialog();
                Intent intent = new Intent(context, InnerLinkActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("innerLink", buildLinkPath(item));
                bundle.putSerializable("chooseShare", item);
                bundle.putSerializable("innerTemplateInfo", info);
                bundle.putParcelableArrayList("ownerInfoList", cloudInfos);
                bundle.putParcelableArrayList("permInfoList", perminfos);
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(AuthErrorInfo errorInfo) {
                ((BaseActivity) context).hideLoadingDialog();
                if (errorInfo != null) {
                    if (errorInfo.code == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        ToastUtil.show(context, R.string.share_file_or_folder_not_exists);
                    } else if (NetworkUtils.isConnected(context)) {
                        ToastUtil.show(context, errorInfo.message);
                    }
                }
            }
        });
    }

    private String buildLinkPath(ANObjectItem item) {
        String path;
        boolean isCloud = "com.lanmeto.anysharecloud".equals(context.getPackageName());
        Intent intent = MainActivity.instance.getIntent();
        if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
            StringBuffer buffer = new StringBuffer(isCloud ? "AnyShare Cloud://" : "AnyShare://");
            String path2 = intent.getStringExtra("parentPath");
            if (path2 != null && path2.length() > 0) {
                int index = path2.lastIndexOf("/");
                if (index != -1) {
                    path = path2.substring(0, index);
                    buffer.append(path + "/");
                }
            }
            if (!CollectionUtils.isEmpty(navStack)) {
                for (ANObjectItem anObjectItem : navStack) {
                    buffer.append(anObjectItem.docname + "/");
                }
            }
            buffer.append(item.docname);
            path = buffer.toString();
        } else {
            StringBuffer buffer = new StringBuffer(isCloud ? "AnyShare Cloud://" : "AnyShare://");
            if ("root".equals(item.mParentPath)) {
                buffer.append(item.docname);
                path = buffer.toString();
            } else {
                if (!CollectionUtils.isEmpty(navStack)) {
                    for (ANObjectItem anObjectItem : navStack) {
                        buffer.append(anObjectItem.docname + "/");
                    }
                } else if (!TextUtils.isEmpty(item.path)) {
                    path = buffer.append(item.path.split("gns://")[1]).toString();
                    return path;
                }
                buffer.append(item.docname);
                path = buffer.toString();
            }
        }
        return path;
    }

    public void uploadImage() {
        startUploadActivity(UploadImageActivity.class);
    }

    public void uploadVideo() {
        startUploadActivity(UploadVideoActivity.class);
    }

    public void uploadFile() {
        startUploadActivity(UploadFileActivity.class);
    }

    /**
     * The upload menu is closed first. When the camera cannot be opened, a dialog offers a jump to
     * this app's system settings page.
     */
    public void uploadCamera() {
        listView.closeUploadMenu();
        if (hasCameraPermission()) {
            startUploadActivity(UploadCameraActivity.class);
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(context, -1, -1, -1, -1, null);
            builder.setMessage(context.getResources().getString(R.string.dialog_permission_message));
            builder.setTitle(context.getResources().getString(R.string.dialog_camera_permission_title));
            builder.setNegativeButton(context.getResources().getString(R.string.dialog_button_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(context.getResources().getString(R.string.dialog_peimission_setting),
                    new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // From API 9 on, the app-details settings action with a package URI is
                            // used; older releases use the legacy settings component and extra.
                            if (Build.VERSION.SDK_INT >= 9) {
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package",
                                        context.getPackageName(), null));
                            } else if (Build.VERSION.SDK_INT <= 8) {
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setClassName("com.android.settings",
                                        "com.android.settings.InstalledAppDetails");
                                intent.putExtra("com.android.settings.ApplicationPkgName",
                                        MMApplicationContext.getPackageName());
                            }
                            context.startActivity(intent);
                        }
                    }
            );
            builder.create().show();
        }
    }

    /**
     * Opening and at once releasing the camera is used as the test. Camera.open throws when the
     * camera is in use or access is refused, and returns null when there is no back camera, which
     * makes release() throw. Every such case ends as false.
     */
    public boolean hasCameraPermission() {
        boolean result = false;
        try {
            Camera.open().release();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    public void uploadMusic() {
        startUploadActivity(UploadMusicActivity.class);
    }

    /**
     * Builds a fresh AuthClient for this request, then opens the returned URL with an ACTION_VIEW
     * intent.
     */
    public void openDocLink() {
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        listView.showProgress();
        new AuthClient(context,
                PrefsUtil.getHost(context),
                PrefsUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, context)).getDocLinkUrl(context, PrefsUtil.getUserId(context),
                PrefsUtil.getToken(context), new AuthClient.UrlCallback() {
            @Override
            public void onSuccess(String url) {
                listView.dismissProgress();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }

            @Override
            public void onFailure(Exception e, AuthErrorInfo errorInfo) {
                listView.dismissProgress();
                if (NetworkUtils.isConnected(context)) {
                    if (errorInfo != null && ErrorCodeConstants.GET_EXT_APP_FAILED == errorInfo.code) {
                        ToastUtil.show(context, R.string.jump_fail);
                    } else if (errorInfo != null && errorInfo.code == -10000) {
                        ToastUtil.show(context, R.string.login_config_server_timeout);
                    } else {
                        ToastUtil.show(context, errorInfo.message);
                    }
                }
            }
        });
    }

    /**
     * Checks the open folder's permission before starting an upload screen, so a folder must be
     * open. The intent is handed to fileListCallback rather than started here, and a missing
     * callback starts nothing.
     */
    public void startUploadActivity(final Class<?> cls) {
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        listView.setProgressMessage(ResourceUtil.getString(R.string.loading, context));
        listView.showProgress();
        documentClient.checkPermission(currentItem().docid, 8,
                new DocumentClient.PermissionCallback() {
                    @Override
                    public void onAllowed() {
                        listView.dismissProgress();
                        Intent intent = new Intent(context, cls);
                        if (fileListCallback != null) {
                            fileListCallback.startUpload(intent);
                        }
                    }

                    @Override
                    public void onDenied() {
                        listView.dismissProgress();
                        ToastUtil.show(context, R.string.toast_upload_fail_no_permission_do_operation);
                    }

                    @Override
                    public void onFailure(AuthErrorInfo errorInfo) {
                        listView.dismissProgress();
                        if (errorInfo.code == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                            ToastUtil.show(context, R.string.toast_upload_fail_folder_is_not_exist);
                        } else if (errorInfo.code == -1001) {
                            ToastUtil.show(context, R.string.network_connect_failure);
                        } else {
                            ToastUtil.show(context, R.string.login_config_server_timeout);
                        }
                    }
                });
    }

    /**
     * Fills in missing file names from their paths, then checks create permission on the target;
     * position 0 means the open folder. More than 50 files are queued on a background thread so
     * the caller's thread is not held up. uploadEach reports through toastHandler, so its toasts
     * work from either thread, and its exceptions are swallowed.
     */
    public void uploadFiles(int position, final ArrayList<UploadFileInfo> fileInfos, ANObjectItem target) {
        for (UploadFileInfo fi : fileInfos) {
            if (fi.fileName == null) {
                File file = new File(fi.filePath);
                fi.fileName = file.getName();
            }
        }
        if (position == 0) {
            target = currentItem();
        }
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        final ANObjectItem uploadTarget = target;
        documentClient.checkPermission(target.docid, AppConstants.CHECK_PERM_FOR_NEW_CREATE,
                new DocumentClient.PermissionCallback() {
                    @Override
                    public void onAllowed() {
                        // 文件数量超过50个时在子线程中处理
                        if (fileInfos != null && fileInfos.size() > 50) {
                            uploadSplitThread = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        uploadEach(fileInfos, uploadTarget);
                                    } catch (Exception e) {

                                    }
                                }
                            };
                            uploadSplitThread.start();
                        } else {
                            try {
                                uploadEach(fileInfos, uploadTarget);
                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onDenied() {
                        ToastUtil.show(context, R.string.toast_upload_fail_no_permission_do_operation);
                    }

                    @Override
                    public void onFailure(AuthErrorInfo errorInfo) {
                        if (errorInfo != null && (errorInfo.code == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS || errorInfo.code == ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NOT_EXISTS)) {
                            ToastUtil.show(context, R.string.toast_upload_fail_folder_is_not_exist);
                        } else {
                            if (NetworkUtils.isConnected(context) && errorInfo != null && errorInfo.code == -10000) {
                                ToastUtil.show(context, R.string.login_config_server_timeout);
                            }
                        }
                    }
                });
    }

    private Thread uploadSplitThread = null;

    /**
     * Queues files in order and stops the whole batch at the first missing or illegally named
     * file; files already queued stay queued. For example, [a, b missing, c]: a is queued, the
     * "not exist" toast shows, c is not queued, and no "added" toast follows.
     */
    private void uploadEach(ArrayList<UploadFileInfo> infos, ANObjectItem target) {
        if (CollectionUtils.isEmpty(infos)) {
            return;
        }
        for (UploadFileInfo info : infos) {
            if (!fileExists(info.filePath)) {
                try {
                    toastHandler.sendEmptyMessage(1);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            if (!FingerprintUtil.isLegalName(info.fileName)) {
                try {
                    toastHandler.sendEmptyMessage(3);
                    return;
                } catch (Exception e) {
                    return;
                }
            }

            enqueueUpload(info, target);
        }
        try {
            toastHandler.sendEmptyMessage(2);
        } catch (Exception e) {

        }
        EventBus.getDefault().post(new AppEvent.FileEvent(5));
    }

    /**
     * new File never returns null, so the result is simply whether the path exists.
     */
    private boolean fileExists(String path) {
        File file = new File(path);
        return file != null && file.exists();
    }

    /**
     * Like listHandler, it is bound to the constructing thread's looper, so the background upload
     * thread can post toasts here.
     */
    Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtil.show(context, R.string.toast_upload_fail_file_is_not_exist);
                    break;
                case 2:
                    ToastUtil.show(context, R.string.toast_upload_add);
                    break;
                case 3:
                    ToastUtil.show(context, R.string.toast_upload_fail_file_filename_illeagal);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Files strictly larger than partMinSize are marked multipart. For example, a file of exactly
     * 4194304 with the default threshold is uploaded as a single part. Each task gets a new id
     * from IdGenerator and its creation time, and is handed to UploadAPI.
     */
    public void enqueueUpload(UploadFileInfo fileInfo, ANObjectItem target) {
        UploadTaskData task = new UploadTaskData();
        if (fileInfo.fileSize > partMinSize) {
            task.setMultipart(true);
        } else {
            task.setMultipart(false);
        }
        task.setParentItem(target);
        task.setProgress(0);
        task.setStatus(0);
        task.setTaskId("" + IdGenerator.nextId());
        task.setFileInfo(fileInfo);
        task.createTime = new Date().getTime();
        task.taskType = 2;

        UploadAPI.getInstance().addTask(task);
    }

    /**
     * Stamps the open folder's docid, doctype and typeName on the item before opening it together
     * with its sibling list; a folder must be open.
     */
    public void openFileItem(final ANObjectItem item) {
        item.mParentDocId = currentItem().docid;
        item.doctype = currentItem().doctype;
        item.typeName = currentItem().typeName;
        FileOpener.open(context, item, currentItems);
    }

    /**
     * Leaves choose mode first. A size of -1 opens the folder and saves the scroll position; any
     * other item gets the open folder's fields and opens in the detail viewer with its siblings.
     */
    public void onItemClick(Parcelable parcelable, String authId, String serverCode, ANObjectItem item) {
        listView.setChooseMode(false);
        updateTitle();
        listView.setBackVisible(currentItem() != null);
        if (item != null) {
            if (item.size == -1) {
                openItem(item, parcelable, authId, serverCode);
            } else {
                item.mParentDocId = currentItem().docid;
                item.doctype = currentItem().doctype;
                item.typeName = currentItem().typeName;
                ItemDetailHelper.open(context, item, currentItems);
            }
        }
    }

    /**
     * An empty list is replaced by the given reference; otherwise the given items are copied into
     * the existing list.
     */
    public void setCurrentItems(ArrayList<ANObjectItem> items) {
        if (CollectionUtils.isEmpty(this.currentItems)) {
            this.currentItems = items;
        } else {
            this.currentItems.clear();
            this.currentItems.addAll(items);
        }
    }

    /**
     * 重命名后同步本地记录
     */
    public void updateLocalRecords(ANObjectItem item) {
        //若下载队列里有此文件则刷新下载队列中的数据
        if (downloadTaskDBHelper.getTask(item.docid) != null) {
            // The clone takes the name from the task record, and renameCache receives it together
            // with the new name, so the cached file follows the rename.
            ANObjectItem listitem = downloadTaskDBHelper.getTask(item.docid).objectItem;
            if (listitem != null && listitem.docname != null) {
                ANObjectItem newitem = new ANObjectItem();
                newitem = item.clone();
                newitem.docname = listitem.docname;
                newitem.display = listitem.docname;
                cacheUtil.renameCache(newitem, item.docname);
            }
        }
        //若下载历史里有此文件则刷新下载历史里的数据
        ANObjectItem historyItem = downloadedHistoryDBHelper.getItem(item.docid);
        // The history record also supplies the otag, so the clone matches the cached version that
        // record describes.
        if (historyItem != null && historyItem.docname != null) {
            ANObjectItem newitem = new ANObjectItem();
            newitem = item.clone();
            newitem.docname = historyItem.docname;
            newitem.display = historyItem.docname;
            newitem.otag = historyItem.otag;
            cacheUtil.renameCache(newitem, item.docname);
        }
        // Upload, transport, offline and recent-history records are synced last, with the new
        // name.
        UploadAPI.getInstance().syncUploadItem(item);
        TransportManager.getInstance().syncTransportItem(item);
        TransportManager.getInstance().syncOfflineItem(item);
        historyDBHelper.updateName(item.docid, item.display, item.docname);
    }

    /**
     * Opens comments in three steps: the comment feature must be on, the item must pass a
     * show-permission check, and then CommentActivity opens with its docid and name. Offline
     * nothing happens. Failure codes map to toasts only while connected.
     */
    public void openComment(final ANObjectItem item) {
        if (listView != null) {
            listView.setChooseMode(false);
            updateTitle();
            listView.setBackVisible(currentItem() == null ? false : true);
        }
        if (item == null) {
            return;
        }
        ((BaseActivity) context).showLoadingDialog();
        if (!NetworkUtils.isConnected(context)) {
            ((BaseActivity) context).hideLoadingDialog();
            return;
        }
        ((BaseActivity) context).hideLoadingDialog();
        updateTitle();
        documentClient.getCommentConfig(new DocumentClient.CommentConfigCallback() {
            @Override
            public void onSuccess(boolean status) {
                if (status) {
                    documentClient.checkPermission(item.docid, AppConstants.CHECK_PERM_FOR_SHOW,
                            new DocumentClient.PermissionCallback() {
                                @Override
                                public void onAllowed() {
                                    ((BaseActivity) context).hideLoadingDialog();
                                    Intent intent = new Intent(context, CommentActivity.class);
                                    intent.putExtra("docid_comment", item.docid);
                                    intent.putExtra("filename_comment", item.docname);
                                    context.startActivity(intent);
                                }

                                @Override
                                public void onDenied() {
                                    ((BaseActivity) context).hideLoadingDialog();
                                    String message = ResourceUtil.getString(
                                            R.string.comment_unable_comment, context);
                                    String failName = ResourceUtil.getString(R.string.comment_no_peimission, context);
                                    message = String.format(message, item.docname, failName);
                                    ToastUtil.show(context, message);
                                }

                                @Override
                                public void onFailure(AuthErrorInfo errorInfo) {
                                    ((BaseActivity) context).hideLoadingDialog();
                                    if (NetworkUtils.isConnected(context)) {
                                        switch (errorInfo.code) {
                                            case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION: {
                                                String message = ResourceUtil.getString(
                                                        R.string.comment_unable_comment, context);
                                                String failName = ResourceUtil.getString(R.string.comment_no_peimission, context);
                                                message = String.format(message, item.docname, failName);
                                                ToastUtil.show(context, message);
                                                break;
                                            }
                                            case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS: {
                                                String message = ResourceUtil.getString(
                                                        R.string.comment_unable_comment, context);
                                                String failName = ResourceUtil.getString(R.string.comment_file_not_exist, context);
                                                message = String.format(message, item.docname, failName);
                                                ToastUtil.show(context, message);
                                                break;
                                            }
                                            default:
                                                ToastUtil.show(context, R.string.login_config_server_timeout);
                                                break;
                                        }
                                    }
                                }
                            });
                } else {
                    ((BaseActivity) context).hideLoadingDialog();
                    ToastUtil.show(context, R.string.comment_function_close);
                }
            }

            @Override
            public void onFailure(AuthErrorInfo errorInfo) {
                ((BaseActivity) context).hideLoadingDialog();
                if (NetworkUtils.isConnected(context)) {
                    ToastUtil.show(context, R.string.login_config_server_timeout);
                }
            }
        });
    }

    private DownloadTaskDBHelper downloadTaskDBHelper;
    private DownloadedHistoryDBHelper downloadedHistoryDBHelper;
    private UploadHistoryDBHelper uploadHistoryDBHelper;

    /**
     * Lighter constructor without a list view. It creates only what the download queue path uses:
     * the task helper, the document and transport clients and the three download dialogs. It suits
     * downloadSingle but not navigation or delete.
     */
    public CloudFileOperatePresenter(Context context) {
        this.context = context;
        downloadTaskDBHelper = new DownloadTaskDBHelper(this.context);
        documentClient = new DocumentClient(this.context,
                PrefsUtil.getUserId(this.context),
                PrefsUtil.getToken(this.context),
                PrefsUtil.getHost(this.context),
                PrefsUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, this.context),
                PrefsUtil.getInt("efast", AppConfig.DEFAULT_EFAST_PORT, this.context));
        transportClient = new TransportClient(this.context,
                PrefsUtil.getUserId(this.context),
                PrefsUtil.getToken(this.context),
                PrefsUtil.getHost(this.context),
                PrefsUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, this.context),
                PrefsUtil.getInt("efast", AppConfig.DEFAULT_EFAST_PORT, this.context));
        notExistDialog = new FileDeleteNoAttrDialogManager(this.context);
        noPermDialog = new FileDeleteNoAttrDialogManager(this.context);
        levelDialog = new FileDeleteNoAttrDialogManager(this.context);
    }

    private RecentFileCallback recentCallback;

    /**
     * Constructor for a favorites or recent-files caller. It adds the auth, external-link and
     * inner clients used by sharing, and recentCallback, which receives favorites and errors. The
     * copy helper is built without a view.
     */
    public CloudFileOperatePresenter(Context context, RecentFileCallback recentCallback) {
        this.context = context;
        this.recentCallback = recentCallback;
        downloadTaskDBHelper = new DownloadTaskDBHelper(this.context);
        authClient = new AuthClient(this.context, PrefsUtil.getHost(this.context),
                PrefsUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, this.context));
        documentClient = new DocumentClient(this.context,
                PrefsUtil.getUserId(this.context),
                PrefsUtil.getToken(this.context),
                PrefsUtil.getHost(this.context),
                PrefsUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, this.context),
                PrefsUtil.getInt("efast", AppConfig.DEFAULT_EFAST_PORT, this.context));
        externalLinkClient = new ExternalLinkClient(this.context,
                PrefsUtil.getUserId(this.context),
                PrefsUtil.getToken(this.context),
                PrefsUtil.getHost(this.context),
                PrefsUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, this.context),
                PrefsUtil.getInt("efast", AppConfig.DEFAULT_EFAST_PORT, this.context));
        innerClient = new InnerClient(this.context,
                PrefsUtil.getUserId(this.context),
                PrefsUtil.getToken(this.context),
                PrefsUtil.getHost(this.context),
                PrefsUtil.getInt("eacp", AppConfig.DEFAULT_EACP_PORT, this.context),
                PrefsUtil.getInt("efast", AppConfig.DEFAULT_EFAST_PORT, this.context));
        notExistDialog = new FileDeleteNoAttrDialogManager(this.context);
        noPermDialog = new FileDeleteNoAttrDialogManager(this.context);
        levelDialog = new FileDeleteNoAttrDialogManager(this.context);
        copyHelper = new FileCopyHelper(this.context, documentClient, null);
    }

    /**
     * Static handoff lists filled just before DestParentActivity starts: copyItems holds the
     * chosen folders and copyChosenItems every chosen row. Being static, they outlive this
     * instance and are replaced by the next choice.
     */
    public static ArrayList<ANObjectItem> copyItems;
    public static ArrayList<ANObjectItem> copyChosenItems;

    /**
     * copyItems gets the item only when it is a folder by both flags. The parent passed on is the
     * open folder, or at root the item's own parent with "root" turned into an empty string.
     */
    public void startDestChoose(int type, ANObjectItem item) {
        ArrayList<ANObjectItem> arrayList = new ArrayList<ANObjectItem>();
        if (item.mIsDirectory && item.ismIsDirectory()) {
            arrayList.add(item);
        }

        Intent intent = new Intent(context, DestParentActivity.class);
        intent.putExtra("copyOrCut", type);
        copyItems = new ArrayList<ANObjectItem>();
        copyItems = arrayList;

        if (item != null) {
            intent.putExtra("singleChooseItem", item);
        }

        if (currentItem() != null && !TextUtils.isEmpty(currentItem().docid)) {
            intent.putExtra("parentItemDocid", currentItem().docid);
        } else {
            String parentdocid = item.mParentPath;
            parentdocid = "root".equals(parentdocid) ? "" : parentdocid;
            intent.putExtra("parentItemDocid", parentdocid);
        }
        context.startActivity(intent);

    }

    /**
     * Collects the chosen rows of the open list, with folders also in copyItems, and opens the
     * destination picker with the open folder as parent.
     */
    public void startDestChooseSelected(int type) {
        ArrayList<ANObjectItem> arrayList = new ArrayList<ANObjectItem>();
        ArrayList<ANObjectItem> mChoosedItems = new ArrayList<ANObjectItem>();
        for (ANObjectItem item : currentItems) {
            if (item.isChooseState) {
                mChoosedItems.add(item);
                if (item.ismIsDirectory()) {
                    arrayList.add(item);
                }
            }
        }
        Intent intent = new Intent(context, DestParentActivity.class);
        intent.putExtra("copyOrCut", type);
        copyItems = new ArrayList<ANObjectItem>();
        copyItems = arrayList;
        copyChosenItems = new ArrayList<ANObjectItem>();
        copyChosenItems = mChoosedItems;
        if (currentItem() != null && !TextUtils.isEmpty(currentItem().docid)) {
            intent.putExtra("parentItemDocid", currentItem().docid);
        }
        context.startActivity(intent);
    }

    /**
     * Same as startDestChooseSelected but reads selection flags from the given list, so it works
     * without currentItems.
     */
    public void startDestChooseList(int type, ArrayList<ANObjectItem> items) {
        ArrayList<ANObjectItem> arrayList = new ArrayList<ANObjectItem>();
        ArrayList<ANObjectItem> mChoosedItems = new ArrayList<ANObjectItem>();
        for (ANObjectItem item : items) {
            if (item.isChooseState) {
                mChoosedItems.add(item);
                if (item.ismIsDirectory()) {
                    arrayList.add(item);
                }
            }
        }
        Intent intent = new Intent(context, DestParentActivity.class);
        intent.putExtra("copyOrCut", type);
        copyItems = new ArrayList<ANObjectItem>();
        copyItems = arrayList;
        copyChosenItems = new ArrayList<ANObjectItem>();
        copyChosenItems = mChoosedItems;
        if (currentItem() != null && !TextUtils.isEmpty(currentItem().docid)) {
            intent.putExtra("parentItemDocid", currentItem().docid);
        }
        context.startActivity(intent);
    }

    /**
     * Appends the moved items and, while connected, starts moveHelper on a copy of the list. When
     * the target is the open folder, choose mode is left first. Offline the list is just redrawn.
     */
    public void onItemsAdded(ANObjectItem target, ArrayList<ANObjectItem> finalMoveItems, ANObjectItem failItem) {
        currentItems.addAll(finalMoveItems);
        if (currentItem() != null && target != null && !TextUtils.isEmpty(currentItem().docid)
                && !TextUtils.isEmpty(target.docid) && currentItem().docid.equals(target.docid)) {
            listView.setChooseMode(false);
            updateTitle();
        }
        if (NetworkUtils.isConnected(context)) {
            ArrayList<ANObjectItem> copy = new ArrayList<ANObjectItem>();
            copy.addAll(currentItems);
            moveHelper.start(this, copy, target, failItem);
        } else {
            listView.setChooseMode(false);
            updateTitle();
            listView.refreshItems(currentItems);
        }
    }

    /**
     * Hands the copy to copyHelper; nothing happens offline.
     */
    public void copyTo(final ANObjectItem destParent, final ArrayList<ANObjectItem> copyItems,
                       final ANObjectItem duplicateCopyItem, final boolean needFullRefresh) {
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        copyHelper.start(this, copyItems, destParent, needFullRefresh, duplicateCopyItem);
    }

    /**
     * Appends the copy results and restarts copyHelper on a copy of the list. sameDir is true only
     * when the open folder and destParent have the same non-empty docid.
     */
    public void afterCopy(ANObjectItem destParent, ArrayList<ANObjectItem> copyResultCopyItems,
                          ANObjectItem duplicateCopyItem) {
        boolean sameDir = false;

        if (!CollectionUtils.isEmpty(copyResultCopyItems)) {
            currentItems.addAll(copyResultCopyItems);
        }
        if (NetworkUtils.isConnected(context)) {
            ArrayList<ANObjectItem> copy = new ArrayList<ANObjectItem>();
            copy.addAll(currentItems);
            String targetDocId = "";
            if (currentItem() != null) {
                targetDocId = currentItem().docid;
            }
            if (TextUtils.isEmpty(targetDocId) ||
                    TextUtils.isEmpty(destParent.docid) || !(targetDocId.equals(destParent.docid))) {
                sameDir = false;
            } else {
                sameDir = true;
            }
            copyHelper.start(this, copy, destParent, sameDir, duplicateCopyItem);
        } else {
            listView.setChooseMode(false);
            updateTitle();
            listView.refreshItems(currentItems);
        }
    }

    public void addItems(ArrayList<ANObjectItem> partOfCopy) {
        if (partOfCopy != null) {
            currentItems.addAll(partOfCopy);
            listView.refreshItems(currentItems);
        }
    }

    /**
     * At root the title is left unchanged.
     */
    public void updateTitle() {
        if (currentItem() != null) {
            listView.setTitle(currentItem().docname);
        }
    }

    /**
     * Busy while a move, copy, delete batch or download queue is running.
     */
    public boolean isBusy() {
        return moveHelper.isRunning() || copyHelper.isRunning() || operating || downloadInProgress;
    }

    /**
     * Reloads from local storage with the no-network message, and only when a list is shown: the
     * cached root tree at root, the stored rows for a real folder, and the cached tree reopened at
     * a virtual folder.
     */
    public void retryLoad() {
        if (currentItems != null && currentItems.size() > 0) {
            listView.setChooseMode(false);
            updateTitle();
            listView.setBackVisible(false);
            listView.setMoreVisible(false);
            if (currentItem() == null) {
                loadCached(context.getResources().getString(R.string.login_config_nonetwork), null);
            } else {
                if (currentItem().isTrueFolder) {
                    loadOffline(currentItem().docid, context.getResources().getString(R.string.login_config_nonetwork));
                } else {
                    loadCached(context.getResources().getString(R.string.login_config_nonetwork), currentItem().docid);
                }
            }
        }
    }

    public ArrayList<ANObjectItem> getSelectedItems() {
        ArrayList<ANObjectItem> actives
                = new ArrayList<ANObjectItem>();
        for (ANObjectItem item : currentItems) {
            if (item.isChooseState) {
                actives.add(item);
            }
        }
        return actives;
    }

    public void loadCollected() {
        final ArrayList<ANObjectItem> collected = new ArrayList<>();
        if (NetworkUtils.checkConnection(context, new NetworkUtils.NetworkCallback() {
            @Override
            public void onServerInvalid() {
                AuthErrorInfo errorInfo = new AuthErrorInfo();
                errorInfo.message = ResourceUtil.getString(R.string.login_config_server_notvalid, context);
                errorInfo.code = -1001;
                recentCallback.onError(errorInfo);
            }

            @Override
            public void onNoNetwork() {
                AuthErrorInfo errorInfo = new AuthErrorInfo();
                errorInfo.message = ResourceUtil.getString(R.string.login_config_nonetwork, context);
                errorInfo.code = 500001;
                recentCallback.onError(errorInfo);
            }
        })) {
            documentClient.getFavorites(new DocumentClient.FavoritesCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        JSONArray array = new JSONArray(json);

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            ANObjectItem item = new ANObjectItem();
                            String docid = object.getString("docid");
                            item.docid = docid;
                            item.docname = item.display = object.getString("name");
                            String path = object.getString("path");
                            item.path = path;
                            item.modified = item.mModified = object.getLong("modified");
                            item.size = object.getLong("size");
                            item.mIsDirectory = item.size == -1;
                            item.collected = true;
                            String docPath = docid.split("gns://")[1];
                            if (docPath.contains("/")) {
                                String parentDocId = docPath.substring(0, docPath.lastIndexOf("/"));
                                item.mParentPath = parentDocId;
                            } else {
                                item.mParentPath = "root";
                            }
                            item.mParentDocId = item.mParentPath;
                            collected.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    recentCallback.onCollectedLoaded(collected);
                }

                @Override
                public void onFailure(AuthErrorInfo errorInfo) {
                    recentCallback.onError(errorInfo);
                }
            });
        }
    }

    /**
     * Adds a favorite; on success updateCollected flips the shown flag. Permission and not-exists
     * failures name the item, and other codes show the timeout toast.
     */
    public void collect(final ANObjectItem item) {
        if (listView != null) {
            listView.setChooseMode(false);
            updateTitle();
            listView.setBackVisible(currentItem() == null ? false : true);
        }
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        documentClient.addFavorite(item.docid, new DocumentClient.AddFavoriteCallback() {
            @Override
            public void onSuccess() {
                ToastUtil.show(context, R.string.collect_success);
                updateCollected(item.docid);
            }

            @Override
            public void onFailure(AuthErrorInfo errorInfo) {
                switch (errorInfo.code) {
                    case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                        String nopermission = ResourceUtil.getString(item.mIsDirectory ?
                                R.string.collect_collect_no_permission_folder :
                                R.string.collect_collect_no_permission_file, context);
                        ToastUtil.show(context, String.format(nopermission, item.docname));
                        break;
                    case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                        String notexist = ResourceUtil.getString(item.mIsDirectory ?
                                R.string.collect_collect_not_exist_folder :
                                R.string.collect_collect_not_exist_file, context);
                        ToastUtil.show(context, String.format(notexist, item.docname));
                        break;
                    default:
                        ToastUtil.show(context, R.string.login_config_server_timeout);
                }
            }
        });
    }

    /**
     * Removes a favorite and tells the list and recentCallback, whichever exist. Permission and
     * not-exists failures stay silent.
     */
    public void cancelCollect(final ANObjectItem item) {
        if (listView != null) {
            listView.setChooseMode(false);
            updateTitle();
            listView.setBackVisible(currentItem() == null ? false : true);
        }
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        documentClient.removeFavorite(item.docid, new DocumentClient.RemoveFavoriteCallback() {
            @Override
            public void onSuccess() {
                ToastUtil.show(context, R.string.collect_cancel);
                if (listView != null) {
                    updateCollected(item.docid);
                }
                if (recentCallback != null) {
                    recentCallback.onCollectCanceled(item);
                }
            }

            @Override
            public void onFailure(AuthErrorInfo errorInfo) {
                switch (errorInfo.code) {
                    case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                        break;
                    case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                        break;
                    default:
                        ToastUtil.show(context, R.string.login_config_server_timeout);
                }
            }
        });
    }

    /**
     * Shows the root list after fetching each item's favorite flag. An empty list, no connection
     * or a failed request shows the items without fresh flags. Each entry of the response is
     * matched against every item by docid. justrefresh chooses between plain display and display
     * with scrollState.
     */
    public void showItems(final ArrayList<ANObjectItem> allitems, final boolean justrefresh, final Parcelable scrollState) {
        if (CollectionUtils.isEmpty(allitems)) {
            if (justrefresh) {
                listView.showRootItems(allitems);
            } else {
                listView.showRootItemsWithState(allitems, scrollState);
            }
            return;
        }
        if (!NetworkUtils.checkConnection(context, new NetworkUtils.NetworkCallback() {
            @Override
            public void onServerInvalid() {

            }

            @Override
            public void onNoNetwork() {

            }
        })) {
            if (justrefresh) {
                listView.showRootItems(allitems);
            } else {
                listView.showRootItemsWithState(allitems, scrollState);
            }
        } else {
            ArrayList<String> docIds = new ArrayList<>();
            for (ANObjectItem item : allitems) {
                docIds.add(item.docid);
            }
            documentClient.getFavoriteStatus(docIds, new DocumentClient.FavoriteStatusCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        JSONArray array = new JSONArray(json);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            for (ANObjectItem item : allitems) {
                                if (item.docid.equals(object.getString("docid"))) {
                                    item.collected = object.getBoolean("favorited");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (justrefresh) {
                        listView.showRootItems(allitems);
                    } else {
                        listView.showRootItemsWithState(allitems, scrollState);
                    }
                }

                @Override
                public void onFailure(AuthErrorInfo errorInfo) {
                    if (justrefresh) {
                        listView.showRootItems(allitems);
                    } else {
                        listView.showRootItemsWithState(allitems, scrollState);
                    }
                }
            });
        }
    }

    /**
     * A docid with no "/" after its scheme is a root entry and is updated by the view. Otherwise
     * the matching row's flag is toggled, not set, so this must run once per successful change.
     */
    public void updateCollected(String docid) {
        String url = docid.split("gns://")[1];
        if (!url.contains("/")) {
            listView.updateRootCollected(docid);
        } else {
            if (!CollectionUtils.isEmpty(currentItems)) {
                for (ANObjectItem item : currentItems) {
                    if (item.docid.equals(docid)) {
                        item.collected = !item.collected;
                        listView.notifyItemChanged(currentItems.indexOf(item));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Interrupts the cache-writer and upload threads, if any, and forgets them.
     */
    public void cancelThreads() {
        if (cacheThread != null) {
            cacheThread.interrupt();
            cacheThread = null;
        }
        if (uploadSplitThread != null) {
            uploadSplitThread.interrupt();
            uploadSplitThread = null;
        }
    }

    private void openAttribute(ArrayList<ANObjectItem> items) {
        final ArrayList<String> docIds = new ArrayList<>();
        if (currentItem() == null) {
            ArrayList<ANObjectItem> rootitems = getRootItems();
            if (!CollectionUtils.isEmpty(rootitems)) {
                for (ANObjectItem anObjectItem : rootitems) {
                    if (!TextUtils.isEmpty(anObjectItem.docid)) {
                        docIds.add(anObjectItem.docid.replace(":", "?") + "*");
                    }
                }
            }
        } else {
            docIds.add(currentItem().docid.replace(":", "?") + "/*");
        }
        Intent intent = new Intent(context, AttributeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("docids", docIds);
        bundle.putString("doctype", currentDoctype());
        bundle.putString("typeName", currentTypeName());
        intent.putExtras(bundle);
        intent.putExtra("selected", items);
        intent.putExtra("location", items.size() > 1 ? "" : buildLinkPath(items.get(0)).split("//")[1]);
        context.startActivity(intent);
        ((BaseActivity) context).playEnterAnimation();
    }

    /**
     * Several items, or a single top-level folder, open the attribute screen at once. Any other
     * single item is checked with getAttribute first, so a removed item shows a not-exists toast
     * instead. Offline or with no items nothing opens.
     */
    public void showAttribute(final ArrayList<ANObjectItem> items) {
        if (listView != null) {
            listView.setChooseMode(false);
            updateTitle();
            listView.setBackVisible(currentItem() != null);
        }
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        if (items.size() > 1) {
            openAttribute(items);
        } else {
            final ANObjectItem first = items.get(0);
            if (first.size < 0 && "root".equals(first.mParentPath)) {
                openAttribute(items);
            } else {
                documentClient.getAttribute(first.docid, new DocumentClient.AttributeCallback() {
                    @Override
                    public void onSuccess(ANObjectItem item) {
                        openAttribute(items);
                    }

                    @Override
                    public void onFailure(AuthErrorInfo errorInfo) {
                        if (errorInfo != null) {
                            switch (errorInfo.code) {
                                case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                                    String notexist = ResourceUtil.getString(first.size > -1
                                            ? R.string.recyclebin_delete_file_not_exist
                                            : R.string.recyclebin_delete_folder_not_exist, context);

                                    ToastUtil.show(context, String.format(notexist, first.docname));
                                    break;
                                default:
                                    ToastUtil.show(context, errorInfo.message);
                                    break;
                            }
                        }
                    }
                });
            }
        }
    }
}
