/*
 * Runs a document-browser list screen. It keeps a stack of opened folders, fetches the entry
 * documents and folder contents from the document service, and falls back to local stores when the
 * network or server is unreachable. Every result is pushed into a FileView. Entry documents carry
 * slash-separated ids, which buildItemTree turns into a parent-keyed map that showDirectory,
 * restoreListState and goBack read. Real folders (isTrueFolder) are listed from the server and
 * cached per parent, and background cache writes hand their results back through messageHandler.
 * Selection lives on each item's isChooseState, with selectedCount beside it, and delete,
 * download, share, inner-link, rename, copy, move and upload start from the chosen items. The
 * four-argument constructor and then initServices must run before browsing, because they build the
 * view link, clients, DAOs, pathStack and currentItems.
 */
package com.lanmeto.anyshare.download.batch;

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

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.history.db.HistoryDbHelper;
import com.lanmeto.anyshare.database.DownloadHistoryDBHelper;
import com.lanmeto.anyshare.database.DownloadTaskDBHelper;
import com.lanmeto.anyshare.database.UploadedFileDao;
import com.lanmeto.anyshare.zfive.customview.SortPopup;
import com.lanmeto.anyshare.zfive.customview.popup.RecordConfirmController;
import com.lanmeto.anyshare.zfive.destparent.ui.Five_DestParentActivity;
import com.lanmeto.anyshare.zfive.file.db.DocumentCacheDao;
import com.lanmeto.anyshare.zfive.file.db.EntryFileCacheDao;
import com.lanmeto.libcommon.global.AppConstants;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.modulebase.database.entity.EntryFileCacheInfo;
import com.lanmeto.anyshare.zfive.file.logic.FileCopyLogic;
import com.lanmeto.anyshare.zfive.file.logic.FileMoveController;
import com.lanmeto.anyshare.zfive.file.logic.FileView;
import com.lanmeto.anyshare.zfive.file.logic.Five_FileListPage;
import com.lanmeto.anyshare.zfive.file.ui.upload.Five_UploadCameraActivity;
import com.lanmeto.anyshare.zfive.file.ui.upload.Five_UploadFileActivity;
import com.lanmeto.anyshare.zfive.file.ui.upload.Five_UploadImageActivity;
import com.lanmeto.anyshare.zfive.file.ui.upload.Five_UploadMusicActivity;
import com.lanmeto.anyshare.zfive.file.ui.upload.Five_UploadVideoActivity;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.inner.ui.Five_InnerLinkActivity;
import com.lanmeto.anyshare.zfive.share.ui.Five_ShareActivity;
import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.DocumentNavigator;
import com.lanmeto.anyshare.zfive.util.FileUtils2;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.docapi.FileShareClient;
import com.lanmeto.libcommon.docapi.FileTransferClient;
import com.lanmeto.libcommon.docapi.LoginClient;
import com.lanmeto.libcommon.docapi.OwnerPermApiClient;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.bean.inner.Five_InnerTemplateInfo;
import com.lanmeto.libcommon.zfive.bean.inner.Five_Ownerinfo;
import com.lanmeto.libcommon.zfive.bean.inner.Five_Perminfo;
import com.lanmeto.libcommon.zfive.bean.login.Five_UserInfo;
import com.lanmeto.libcommon.zfive.bean.share.Five_ExternalLinkInfo;
import com.lanmeto.libcommon.zfive.bean.share.Five_LinkInfo;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;
import com.lanmeto.libcommon.zfive.util.RandomUtil;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.platformtools.MMApplicationContext;

import org.greenrobot.eventbus.EventBus;

import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class DocListPresenter implements ErrorDialogListener {

    /**
     * Builds only the download-side helpers. The document and transfer clients copy the user id,
     * token, domain and both ports from preferences at this moment. fileView, pathStack, the DAOs
     * and the delete helpers stay unset here. Any method that touches them needs an instance from
     * the four-argument constructor that has then been through initServices.
     */
    public DocListPresenter(Context context) {
        this.context = context;
        this.downloadTaskDb = new DownloadTaskDBHelper(this.context);
        this.docService = new FileApiClient2(this.context, AppPreferences.getUserId(this.context), AppPreferences.getTokenId(this.context), AppPreferences.getDomain(this.context), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, this.context), AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, this.context));
        this.transferService = new FileTransferClient(this.context, AppPreferences.getUserId(this.context), AppPreferences.getTokenId(this.context), AppPreferences.getDomain(this.context), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, this.context), AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, this.context));
        this.downloadMissingTip = new TipDialogHelper(this.context);
        this.downloadDeniedTip = new TipDialogHelper(this.context);
        this.downloadLevelTip = new TipDialogHelper(this.context);
    }
    private DownloadHistoryDBHelper downloadRecord;
    private HistoryDbHelper recordDb;
    /**
     * Codes for messageHandler. MSG_LOAD_LIST carries the listed items in obj and the folder id
     * under "docId" in the message's data Bundle (see postDocMessage). The other two only show or
     * hide the loading page.
     */
    private static final int MSG_HIDE_LOADING = 9998;
    private static final int MSG_LOAD_LIST = 9999;
    private static final int MSG_SHOW_LOADING = 9997;
    /**
     * Last full entry-document list, assigned by loadEntryDocs on success and by loadFromLocalDb
     * after parsing the cached JSON.
     */
    private ArrayList<Five_ANObjectItem> rootItems = null;
    /**
     * Count of chosen items in currentItems, kept by toggleChoose and selectAll. updateToolbar
     * enables buttons from this number alone, so it has to move in step with the isChooseState
     * flags.
     */
    private int selectedCount = 0;
    FileCacheManager fileCache;
    /**
     * When true, the next list shown by loadCachedItems or by MSG_LOAD_LIST reapplies a saved
     * scroll state from listStates, then resets to false. goBack clears it before stepping up.
     */
    private boolean restoreScroll = false;
    /**
     * Items of the folder on screen. Most methods clear and refill this same list object in place,
     * so every holder of the reference sees the new contents. loadCachedItems, loadFromCache and
     * setCurrentItems can swap in a different object instead.
     */
    ArrayList<Five_ANObjectItem> currentItems = null;
    FileApiClient2 docService;
    private FileTransferClient transferService;
    /**
     * Saved list scroll states keyed by a folder docid, or "root" at top level. saveListState
     * writes them, and goBack, loadCachedItems, loadFromCache and MSG_LOAD_LIST read them back.
     */
    private HashMap<String, Parcelable> listStates = new HashMap<>();
    private LoginClient docPermissionService;
    private FileShareClient linkService;
    private OwnerPermApiClient innerLinkService;
    private FileCopyLogic copyOperation;
    private FileMoveController moveOperation;
    /**
     * Opened folders from outermost to innermost. The last entry is the current folder
     * (getCurrentItem), and an empty stack means the entry-document root.
     */
    private ArrayList<Five_ANObjectItem> pathStack;
    ArrayList<Five_ANObjectItem> cachedItems = new ArrayList<>();
    /**
     * Flags for one download run. downloadFile resets all three. cancelRequested is set by
     * markCancel and makes processDownloadQueue drop the queue on its next call.
     */
    boolean isSingleDownload = false;
    boolean isBatchDownloadStarted = false;
    boolean cancelRequested = false;
    private SortPopup sortPopup;
    private boolean isFinishing = false;
    private UploadedFileDao uploadedFileDb;
    /**
     * 目录树形结构
     */
    private HashMap<String, ArrayList<Five_ANObjectItem>> dirChildren = new HashMap<String, ArrayList<Five_ANObjectItem>>();
    /**
     * Per-user store of the raw entry-document JSON. It is replaced on each successful getDocInfo
     * and read back by loadFromLocalDb when offline.
     */
    private EntryFileCacheDao entryCacheDb = null;
    /**
     * Cache of real-folder listings keyed by parent path. saveListAsync fills it, and
     * loadCachedItems, loadFromCache and removeStaleCache read it.
     */
    DocumentCacheDao docCache = null;
    String pageDocType;
    public Five_FileListPage.FileListCallback navigator;
    /**
     * Guards the one-time second load. loadEntryDocs sets it before calling reloadList again, so
     * the nested load takes a different branch and cannot recurse more than once. It is cleared
     * when the retry completes or fails.
     */
    private boolean isRetrying = false;
    /**
     * When still true at onTaskFinished and every file counted as a success, the already-exists
     * toast is shown. It is set back to true after each run.
     */
    boolean showToast = true;
    /**
     * Set when loadFolder sends its listDirectory request. insertItem does nothing while it is
     * true.
     */
    boolean isLoadingDir = false;
    /**
     * Size threshold that addUploadTask compares against each upload's fileSize. The four-argument
     * constructor replaces the default with the "part_min_size" preference.
     */
    private int partMinSize = 4194304;

    /**
     * Upload is allowed anywhere inside personal documents ("userdoc"). In other folders the
     * current folder's getAutorite(8) decides. At root, with an empty stack, the answer is false.
     */
    private boolean hasUploadPermission() {
        boolean allowed;
        if (getCurrentItem() != null) {
            Five_ANObjectItem item = getCurrentItem();
            allowed = item.doctype.equals("userdoc") ? true : item.getAutorite(8);
        } else {
            allowed = false;
        }
        return allowed;
    }

    /**
     * Returns the current folder's doc type, or null at root.
     */
    public String getCurrentDocType() {
        if (getCurrentItem() != null) {
            return getCurrentItem().doctype;
        }
        return null;
    }

    /**
     * At root, falls back to the localized personal-documents label.
     */
    public String getCurrentTypeName() {
        String defaultName = ResourceUtil.getString(R.string.file_personal, context);
        return getCurrentItem() != null ? getCurrentItem().typeName : defaultName;
    }

    /**
     * Returns the top-level entries that buildItemTree filed under the "root" key, or null when
     * the tree is empty. The list returned is the map's own, so changing it changes the tree.
     */
    public ArrayList<Five_ANObjectItem> getRootDirItems() {
        if (!ListUtils2.isEmpty(dirChildren)) {
            return dirChildren.get("root");
        }
        return null;
    }

    /**
     * Stamps the file with the current folder's docid, doc type and type name before opening it,
     * so the viewer and any download get the parent context. This needs a non-null current folder.
     * The download for non-media files is queued before the viewer starts.
     */
    public void openFileItem(Five_ANObjectItem item) {
        item.mParentDocId = getCurrentItem().docid;
        item.doctype = getCurrentItem().doctype;
        item.typeName = getCurrentItem().typeName;
        downloadToOpen(item);
        DocumentNavigator.open(context, item, this.currentItems);
    }

    /**
     * A file that is no picture, audio or video opens on Five_OtherFileDownOpenActivity, which follows
     * the file's download and opens it when done: the download starts here, as the Recent tab does.
     */
    public void downloadToOpen(Five_ANObjectItem item) {
        // Picture, audio and video are recognized only by the icon resource the item picks. Any
        // other icon sends the item to downloadFile with forceOpen true.
        int icon = item.getDrawable();
        if (icon != R.drawable.icon_img && icon != R.drawable.icon_audio && icon != R.drawable.icon_video) {
            downloadFile(true, item);
        }
    }

    /**
     * Finds the first row with the same non-empty docid, copies over the new otag and recomputes
     * its isCache flag. Only that row is redrawn. The scan runs on a copy that is then written
     * back into the same currentItems object. When no row matches, nothing is redrawn.
     */
    public void refreshItem(Five_ANObjectItem item) {
        if (!ListUtils2.isEmpty(this.currentItems)) {
            ArrayList<Five_ANObjectItem> items = new ArrayList<>();
            items.addAll(this.currentItems);
            int index = -1;

            for (int i = 0; i < items.size(); ++i) {
                Five_ANObjectItem newItem = items.get(i);
                if (!TextUtils.isEmpty(newItem.docid) && newItem.docid.equals(item.docid)) {
                    newItem.otag = item.otag;
                    // isCache is filled from DownloadManager.isDownloading, the same source used
                    // by refreshCacheFlags, loadCachedItems and buildItemTree.
                    newItem.isCache = DownloadManager.getInstance().isDownloading(newItem);
                    index = i;
                    break;
                }
            }

            this.currentItems.clear();
            this.currentItems.addAll(items);
            if (index != -1) {
                this.fileView.refreshItem(index);
            }

        }
    }

    /**
     * Delegates to refreshCacheFlags.
     */
    public void reloadCurrentList() {
        this.refreshCacheFlags();
    }

    /**
     * Recomputes isCache for every item that has a docid, then hands the whole list to the view
     * and ends the loading indicator. A null or empty list leaves the view untouched, so a spinner
     * shown earlier keeps running.
     */
    public void refreshCacheFlags() {
        if (!ListUtils2.isEmpty(this.currentItems)) {
            ArrayList<Five_ANObjectItem> items = new ArrayList<>();
            items.addAll(this.currentItems);
            for (Five_ANObjectItem item : items) {
                if (!TextUtils.isEmpty(item.docid)) {
                    item.isCache = DownloadManager.getInstance().isDownloading(item);
                }
            }
            this.currentItems.clear();
            this.currentItems.addAll(items);
            this.fileView.replaceItems(this.currentItems);
            this.fileView.finishLoading();
        }
    }

    /**
     * Drops the current folder. On an empty stack it does nothing, so callers may pop at root.
     */
    public void popPath() {
        if (this.pathStack.size() > 0) {
            this.pathStack.remove(this.pathStack.size() - 1);
        }
    }

    /**
     * Opens a rename dialog for each chosen item with its list index, so several chosen items open
     * several dialogs. Does nothing offline.
     */
    public void showRenameDialogForChosen() {
        if (!NetworkUtils2.isNetworkAvailable(this.context)) {
            return;
        }
        ArrayList<Five_ANObjectItem> items = this.currentItems;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < this.currentItems.size(); ++i) {
                Five_ANObjectItem item = this.currentItems.get(i);
                if (item.isChooseState) {
                    this.fileView.showRenameDialog(item, i);
                }
            }
        }
    }

    public void findChildInCache(Five_ANObjectItem aNObjectItem) {
        if (this.dirChildren.containsKey(aNObjectItem.mParentPath)) {
            Iterator<Five_ANObjectItem> iterator = this.dirChildren.get(aNObjectItem.mParentPath).iterator();
            while (iterator.hasNext()) {
                Five_ANObjectItem newItem = iterator.next();
                if (aNObjectItem.docid.equals(newItem.docid)) {
                    return;
                }
            }
        }
    }

    /**
     * Download queue. downloadFile adds one item only when the queue is empty,
     * processDownloadQueue reads its head, and a denied permission, a cancel or going offline
     * clears it.
     */
    public ArrayList<Five_ANObjectItem> pendingDownloads = new ArrayList<>();

    /**
     * Each upload entry point goes through startActivityInDir, which checks the current folder's
     * permission with the server before starting the picker activity.
     */
    public void uploadMusic() {
        this.startActivityInDir(Five_UploadMusicActivity.class);
    }

    /**
     * Probes the camera by actually opening it. When that fails, a dialog offers a jump to this
     * app's details in system settings instead of starting the camera upload.
     */
    public void startCameraUpload() {
        this.fileView.hideBottomMenu();
        if (this.isCameraAvailable()) {
            this.startActivityInDir(Five_UploadCameraActivity.class);
        } else {
            CommonDialog.Builder builder = new CommonDialog.Builder(this.context, -1, -1, this.context.getResources().getColor(R.color.icon_color), -1, null);
            builder.setMessage(this.context.getResources().getString(R.string.dialog_permission_message));
            builder.setTitle(this.context.getResources().getString(R.string.dialog_camera_permission_title));
            builder.setNegativeButton(this.context.getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(this.context.getResources().getString(R.string.dialog_peimission_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.addFlags(268435456);
                    // Devices below API 9 have no app-details settings action. The older branch
                    // instead targets the settings app's InstalledAppDetails screen by class name
                    // and passes the package name as an extra.
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= 9) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // The package: URI tells the details screen which app to show.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                    } else {
                        if (sdkInt <= 8) {
                            intent.setAction("android.intent.action.VIEW");
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", MMApplicationContext.getPackageName());
                        }
                    }
                    context.startActivity(intent);
                }
            });
            builder.create().show();
        }
    }

    public void uploadFile() {
        this.startActivityInDir(Five_UploadFileActivity.class);
    }

    public void uploadImage() {
        this.startActivityInDir(Five_UploadImageActivity.class);
    }

    public void uploadVideo() {
        this.startActivityInDir(Five_UploadVideoActivity.class);
    }

    /**
     * Offline path for real folders. It loads the docCache rows filed under docId, recomputes
     * their download flags and shows them. Scroll state is restored only when restoreScroll was
     * set and a state exists for docId. An empty or null cache turns into an inline error with
     * message.
     */
    final void loadCachedItems(String docId, String message) {
        // Swaps in the DAO's list instead of refilling currentItems, so earlier holders of the old
        // list no longer see updates.
        this.currentItems = (ArrayList<Five_ANObjectItem>) docCache.listByParentPath(docId);
        this.fileView.finishLoading();
        if (this.currentItems != null && this.currentItems.size() > 0) {
            for (Five_ANObjectItem item : this.currentItems) {
                item.isCache = DownloadManager.getInstance().isDownloading(item);
            }
            if (this.restoreScroll) {
                if (this.listStates.containsKey(docId)) {
                    this.fileView.showItemsWithState(this.currentItems, this.listStates.get(docId));
                } else {
                    this.fileView.showList(this.currentItems);
                }
                this.restoreScroll = false;
            } else {
                this.fileView.showList(this.currentItems);
            }
        } else {
            this.showLoadError(message, false);
        }
    }

    /**
     * Second stage of setup after the four-argument constructor. It builds every DB helper and
     * service client from the stored login, replacing the clients the one-argument constructor may
     * have made. It also creates the empty pathStack and currentItems and hides upload and
     * multi-select. When the main activity was started with tag 1 and an item with a docid, that
     * item is opened at once.
     */
    public void initServices(String sortOrder, String sortField) {
        recordDb = new HistoryDbHelper(context);
        downloadTaskDb = new DownloadTaskDBHelper(context);
        downloadRecord = new DownloadHistoryDBHelper(context);
        uploadedFileDb = new UploadedFileDao(context);
        fileCache = new FileCacheManager(context);
        docPermissionService = new LoginClient(context, AppPreferences.getDomain(context), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context));
        docService = new FileApiClient2(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context), AppPreferences.getDomain(context), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context), AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
        linkService = new FileShareClient(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context), AppPreferences.getDomain(context), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context), AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
        innerLinkService = new OwnerPermApiClient(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context), AppPreferences.getDomain(context), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context), AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
        transferService = new FileTransferClient(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context), AppPreferences.getDomain(context), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context), AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
        // The move and copy controllers share this docService and the view, so they are built
        // after both exist.
        moveOperation = new FileMoveController(context, docService, fileView);
        copyOperation = new FileCopyLogic(context, docService, fileView);
        pathStack = new ArrayList<>();
        currentItems = new ArrayList<>();
        entryCacheDb = new EntryFileCacheDao(context);
        docCache = new DocumentCacheDao(context);
        fileView.setUploadVisible(false);
        fileView.setMultiSelectVisible(false);
        // A "tag" extra of 1 marks a start that opens a given document directly. The same test is
        // used by reloadList, buildItemTree, goBack, messageHandler and buildDocPath.
        Intent intent = Five_MainActivity.instance.getIntent();
        if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
            Five_ANObjectItem item = (Five_ANObjectItem) intent.getExtras().getSerializable("anObjectItem");
            String itemDocId = item.docid;
            if (itemDocId != null && itemDocId.length() > 0) {
                openItem(item, null, sortOrder, sortField);
            }
        }
    }

    /**
     * Refreshes whatever is on screen. At root it loads the entry documents, or, on a tag-1 start
     * with an inner_docid, lists that folder under the first_title text. Inside a folder it
     * rebuilds the entry tree positioned at the current docid. The exception is a retry on a real
     * folder, which is listed with loadFolder and ends the retry.
     */
    public void reloadList(String sortOrder, String sortField) {
        fileView.setMultiSelectMode(false);
        updateTitle();
        fileView.setUploadVisible(false);
        fileView.setMultiSelectVisible(false);
        // Going offline only stops the spinner here. The loads below still run and each takes its
        // own offline fallback.
        if (!NetworkUtils2.isNetworkAvailable(this.context)) {
            fileView.finishLoading();
        }
        if (getCurrentItem() == null) {
            Intent intent = Five_MainActivity.instance.getIntent();

            if (intent == null || 1 != intent.getIntExtra("tag", 0)) {
                loadEntryDocs(null, null, sortOrder, sortField);
            } else {
                String innerDocId = intent.getStringExtra("inner_docid");
                if (innerDocId != null && innerDocId.length() > 0) {
                    String firstTitle = intent.getStringExtra("first_title");
                    fileView.setTitleText(firstTitle);
                    loadFolder(innerDocId, sortOrder, sortField);
                }
            }
        } else if (!this.isRetrying) {
            // First pass inside a folder. If the entry load fails it re-enters here with
            // isRetrying set and takes one of the two branches below.
            loadEntryDocsAt(getCurrentItem().docid, sortOrder, sortField);
        } else if (getCurrentItem().isTrueFolder) {
            loadFolder(getCurrentItem().docid, sortOrder, sortField);
            this.isRetrying = false;
        } else {
            loadEntryDocsAt(getCurrentItem().docid, sortOrder, sortField);
        }
    }

    public Five_ANObjectItem getCurrentItem() {
        if (this.pathStack.size() > 0) {
            return this.pathStack.get(this.pathStack.size() - 1);
        }
        return null;
    }

    /**
     * Adds a newly created or uploaded item to the shown list when its parent path is empty or
     * equals the current docid, then writes it to docCache in the background. Nothing happens at
     * root, for a null item, or while loadFolder's request is marked as running.
     */
    public void insertItem(Five_ANObjectItem item) {
        if (getCurrentItem() != null && item != null && (TextUtils.isEmpty(item.mParentPath) || item.mParentPath.equals(getCurrentItem().docid))) {
            if (this.isLoadingDir) {
                return;
            }
            // The copy leaves out any row with the item's docid, so adding an item again replaces
            // its old row instead of showing it twice.
            ArrayList<Five_ANObjectItem> items = new ArrayList<>();
            if (!ListUtils2.isEmpty(this.currentItems)) {
                for (Five_ANObjectItem newItem : this.currentItems) {
                    if (!newItem.docid.equals(item.docid)) {
                        items.add(newItem);
                    }
                }
                if (items.contains(item)) {
                    return;
                }

                // 新项插在第一个文件之前，排在文件夹之后
                int index = -1;
                // Folders have size -1, so the first index with size > -1 is the first file. For
                // [dirA, dirB, file1] the index is 2 and the item lands before file1. With no
                // files the index stays -1 and the item is appended.
                for (int i = 0; i < items.size(); ++i) {
                    if (items.get(i).size > -1) {
                        index = i;
                        break;
                    }
                }
                if ((index != -1) && (index < items.size())) {
                    items.add(index, item);
                } else {
                    items.add(item);
                }
                this.currentItems.clear();
                this.currentItems.addAll(items);
                this.fileView.replaceItems(this.currentItems);
                this.fileView.setAllSelected(false);
            } else {
                // Empty list: the single item becomes the whole list, shown fresh with loading
                // ended.
                ArrayList<Five_ANObjectItem> items1 = new ArrayList<>();
                items1.add(item);
                if (this.currentItems == null) {
                    this.currentItems = new ArrayList<>();
                }
                this.currentItems.addAll(items1);
                this.fileView.showList(this.currentItems);
                this.fileView.finishLoading();
            }
            saveItemAsync(item);
        }
    }

    public void setPageDocType(String docType) {
        pageDocType = docType;
    }

    /**
     * Fetches the server's external-link template and hands it to openShareLink. When the server
     * rejects the URI or method, a built-in template is used: no password, no access or expiry
     * limits, 10 allowed accesses, 30 expiry days, allowed perm 7 and default perm 3. Other errors
     * reset the loading text and show a toast.
     */
    public void createExternalLink(final Five_ANObjectItem parentItem) {
        linkService.getExternalLinkTemplate(new FileShareClient.ExternalLinkTemplateCallback() {
            @Override
            public void onSuccess(final Five_ExternalLinkInfo exLinkInfo) {
                openShareLink(parentItem, exLinkInfo);
            }

            @Override
            public void onFailure(FileInfo error) {

                if (error != null && ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == error.kind) {
                    Five_ExternalLinkInfo linkInfo = new Five_ExternalLinkInfo();
                    linkInfo.setAccesspassword(false);
                    linkInfo.setLimitaccesstimes(false);
                    linkInfo.setAllowaccesstimes(10);
                    linkInfo.setLimitexpiredays(false);
                    linkInfo.setAllowexpiredays(30);
                    linkInfo.setAllowperm(7);
                    linkInfo.setDefaultperm(3);
                    openShareLink(parentItem, linkInfo);
                } else if (error != null && error.kind == -1001) {// 网络未连接
                    fileView.resetLoadingText();
                    ToastUtils2.showToastSafely(context, R.string.network_connect_failure);

                } else if (error != null && error.kind == -10000) {
                    fileView.resetLoadingText();
                    ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                } else if (error != null) {
                    fileView.resetLoadingText();
                    ToastUtils2.showToast(context, error.name);
                } else {
                    fileView.resetLoadingText();
                    ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                }
            }
        });
    }

    /**
     * Leaves multi-select, then asks the server whether document comments are enabled.
     * CommentCallback gets this presenter and the item to act on the answer. Offline, it only
     * resets the loading text.
     */
    public void openComment(Five_ANObjectItem item) {
        fileView.dismissLoadingDialog();
        if (NetworkUtils2.isNetworkAvailable(this.context)) {
            fileView.setMultiSelectMode(false);
            updateTitle();
            docService.isDocCommentEnabled(new CommentCallback(this, item));
        } else {
            fileView.resetLoadingText();
        }
    }

    /**
     * Rebuilds currentItems without the item's docid and redraws. Rows with an empty docid are
     * dropped too, because the filter keeps only non-empty ids that differ from the item's.
     */
    public void removeItem(Five_ANObjectItem item) {
        if (!ListUtils2.isEmpty(this.currentItems)) {
            ArrayList<Five_ANObjectItem> items = new ArrayList<>();
            for (Five_ANObjectItem newItem : this.currentItems) {
                if (!TextUtils.isEmpty(newItem.docid) && !newItem.docid.equals(item.docid)) {
                    items.add(newItem);
                }
            }
            this.currentItems.clear();
            this.currentItems.addAll(items);
            this.fileView.replaceItems(this.currentItems);
            this.fileView.finishLoading();
        }
    }

    /**
     * Called with the count of deletes still pending, and acts only once that count is zero or
     * below. It re-enables the three delete tips, resets the confirmation controller and both
     * counters, leaves multi-select, redraws, and clears isDeleting so isBusy can report idle.
     */
    void finishDeleteIfDone(int remaining) {
        if (remaining <= 0) {
            deleteDeniedTip.setShowEnabled(true);
            deleteLevelTip.setShowEnabled(true);
            deleteBlockedTip.setShowEnabled(true);
            deleteConfirm.reset();
            successCount = 0;
            totalCount = 0;
            fileView.setMultiSelectMode(false);
            updateTitle();
            fileView.replaceItems(this.currentItems);
            fileView.resetLoadingText();
            fileView.setMultiSelectModeAndAllSelected(false);
            isDeleting = false;
            // An empty list after deletion also goes through showList and finishLoading, so the
            // view can switch to its empty state.
            if (currentItems.size() <= 0) {
                fileView.showList(currentItems);
                fileView.finishLoading();
            }
        }
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    /**
     * External-link sharing. For personal and group documents it first fetches the server's share
     * config, and the matching preference (user or group out-link) must allow sharing. Other doc
     * types go straight to createExternalLink. When the config call reports an unsupported URI or
     * method, sharing goes on as if allowed. Offline nothing happens.
     */
    public void shareItem(final Five_ANObjectItem parentItem) {
        if (NetworkUtils2.isNetworkAvailable(this.context)) {
            fileView.setMultiSelectMode(false);
            updateTitle();
            fileView.setUploadVisible(getCurrentItem() != null);
            if (parentItem == null) {
                return;
            }
            fileView.dismissLoadingDialog();
            if ("userdoc".equals(parentItem.doctype) || "groupdoc".equals(parentItem.doctype)) {
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    docPermissionService.getShareDocConfig(AppPreferences.getUserId(context), AppPreferences.getTokenId(context), context, new LoginClient.ShareDocCallback() {
                        @Override
                        public void onFailure(FileInfo error) {
                            if (error != null) {
                                if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == error.kind) {
                                    createExternalLink(parentItem);
                                } else if (NetworkUtils2.isNetworkAvailable(context)) {
                                    fileView.resetLoadingText();
                                    ToastUtils2.showToast(context, error.name);
                                } else {
                                    fileView.resetLoadingText();
                                }
                            }
                        }
                        @Override
                        public void onSuccess() {
                            // Both checks run in turn, but doctype can match at most one of them.
                            if ("userdoc".equals(parentItem.doctype)) {
                                if (AppPreferences.isUserOutLink(context)) {
                                    createExternalLink(parentItem);
                                } else {
                                    fileView.resetLoadingText();
                                    ToastUtils2.showToastSafely(context, R.string.share_no_open_user_doc_permission);
                                }
                            }
                            if ("groupdoc".equals(parentItem.doctype)) {
                                if (AppPreferences.isGroupOutLink(context)) {
                                    createExternalLink(parentItem);
                                } else {
                                    fileView.resetLoadingText();
                                    ToastUtils2.showToastSafely(context, R.string.share_no_open_group_doc_permission);
                                }
                            }
                        }
                    });
                }
            } else {
                createExternalLink(parentItem);
            }
        }
    }

    /**
     * Offline counterpart of loadEntryDocs. It parses this user's latest saved entry JSON with
     * Gson, normalizes each item and rebuilds the tree positioned at folderId. A missing record,
     * an empty string or an empty parsed list ends in a full-page error with message.
     */
    public void loadFromLocalDb(String message, String folderId) {
        EntryFileCacheInfo entryInfo = entryCacheDb.findLatestByUserId(AppPreferences.getUserId(context));
        ArrayList<Five_ANObjectItem> items = new ArrayList<>();
        if (entryCacheDb.findLatestByUserId(AppPreferences.getUserId(context)) != null && !"".equals(entryInfo.docinfos)) {
            String docinfos = entryInfo.docinfos;
            if (docinfos != null) {
                Type listType = new TypeToken<LinkedList<Five_ANObjectItem>>() {
                }.getType();
                Gson gson = new Gson();
                LinkedList<Five_ANObjectItem> parsedItems = (LinkedList<Five_ANObjectItem>) gson.fromJson(docinfos, listType);
                for (Five_ANObjectItem item : parsedItems) {
                    // Copies fields that the saved JSON carries under other names: modified into
                    // mModified, and typename into typeName.
                    item.setAttrState();
                    item.mModified = item.modified;
                    item.typeName = item.typename;
                    // Items read back from the saved JSON with view_doctype 11 become 29 (11 +
                    // 18). Results from getDocInfo in loadEntryDocs are not shifted.
                    if (item.view_doctype == 11) {
                        item.view_doctype += 18;
                    }
                    items.add(item);
                }
                this.rootItems = items;
                // Starts a fresh tree, so folders from an earlier load cannot linger.
                if (this.dirChildren != null) {
                    this.dirChildren.clear();
                    this.dirChildren = null;
                }
                this.dirChildren = new HashMap<>();
                ArrayList<Five_ANObjectItem> anObjectItems = new ArrayList<>();
                Iterator<Five_ANObjectItem> itor = items.iterator();
                while (itor.hasNext()) {
                    Five_ANObjectItem item = itor.next();
                    // Backslashes become slashes because buildItemTree splits docname on "/" in
                    // step with the docid levels. For example, A\B becomes A/B and yields two name
                    // segments.
                    if (item.docname.contains("\\")) {
                        item.docname = item.docname.replace("\\", "/");
                    }
                    anObjectItems.add(item);
                }
                if (anObjectItems.size() > 0) {
                    buildItemTree(anObjectItems, folderId);
                } else {
                    showLoadError(message, true);
                }
                return;
            }
        }
        showLoadError(message, true);
    }

    /**
     * Collects the chosen items in list order. Needs currentItems to be non-null.
     */
    public ArrayList<Five_ANObjectItem> getChosenItems() {
        ArrayList<Five_ANObjectItem> items = new ArrayList<>();
        Iterator<Five_ANObjectItem> itor = currentItems.iterator();
        while (itor.hasNext()) {
            Five_ANObjectItem item = itor.next();
            if (item.isChooseState) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * At root the title is left as it was.
     */
    public void updateTitle() {
        if (this.getCurrentItem() != null) {
            fileView.setTitleText(this.getCurrentItem().docname);
        }
    }

    /**
     * Brings local records in line with a rename. If a download task or a history entry exists for
     * the docid, a clone carrying the old name is passed with the new name to saveThumbnail; the
     * history clone also keeps the old otag. The item then goes to the upload manager, any
     * download is cancelled and restarted, and the history DB stores the new display and name.
     */
    public void saveRename(Five_ANObjectItem item) {
        if (downloadTaskDb.getTask(item.docid) != null) {
            Five_ANObjectItem cachedItem = downloadTaskDb.getTask(item.docid).objectItem;
            if (cachedItem != null && cachedItem.docname != null) {
                Five_ANObjectItem anObjectItem = new Five_ANObjectItem();
                anObjectItem = item.clone();
                anObjectItem.docname = cachedItem.docname;
                anObjectItem.display = cachedItem.docname;
                fileCache.saveThumbnail(anObjectItem, item.docname);
            }
        }
        Five_ANObjectItem localDoc = downloadRecord.getItemByDocId(item.docid);
        if (localDoc != null && localDoc.docname != null) {
            Five_ANObjectItem anObjectItem = new Five_ANObjectItem();
            anObjectItem = item.clone();
            anObjectItem.docname = localDoc.docname;
            anObjectItem.display = localDoc.docname;
            anObjectItem.otag = localDoc.otag;
            fileCache.saveThumbnail(anObjectItem, item.docname);
        }
        UploadManager.getInstance().uploadItem(item);
        DownloadManager.getInstance().cancelDownload(item);
        DownloadManager.getInstance().startDownload(item);
        recordDb.updateItem(item.docid, item.display, item.docname);
    }

    /**
     * Loads the entry documents and shows the tree at folderId, or at root when folderId is null.
     * checkNetwork reports an offline or unreachable server through the listener. Inside a folder
     * the first such report triggers one reloadList retry, and otherwise the saved JSON is used
     * through loadFromLocalDb. The request is sent only when checkNetwork returns true.
     */
    @Override
    public void loadEntryDocs(final String docId, final String folderId, final String sortOrder, final String sortField) {
        fileView.showLoadingPage(ResourceUtil.getString(R.string.loading, context));
        boolean isOk = NetworkUtils2.checkNetwork(context, new NetworkUtils2.NetworkStateListener() {
            @Override
            public void onConServiceDisconnect() {
                if (getCurrentItem() != null && !isRetrying) {
                    isRetrying = true;
                    reloadList(sortOrder, sortField);
                } else {
                    loadFromLocalDb(context.getResources().getString(R.string.login_config_server_notvalid), folderId);
                }
            }

            @Override
            public void onNetDisconnect() {
                if (getCurrentItem() != null && !isRetrying) {
                    isRetrying = true;
                    reloadList(sortOrder, sortField);
                } else {
                    isRetrying = false;
                    loadFromLocalDb(context.getResources().getString(R.string.login_config_nonetwork), folderId);
                }
            }
        });
        if (isOk) {
            docService.getDocInfo(new FileApiClient2.DocInfoCallback() {
                @Override
                public void onSuccess(ArrayList<Five_ANObjectItem> objectItems, String docInfos) {
                    // Saves the raw JSON for this user before parsing, so loadFromLocalDb has the
                    // newest copy for offline use.
                    entryCacheDb.replace(new EntryFileCacheInfo(AppPreferences.getUserId(context), docInfos));
                    rootItems = objectItems;
                    if (dirChildren != null) {
                        dirChildren.clear();
                        dirChildren = null;
                    }
                    dirChildren = new HashMap<>();

                    ArrayList<Five_ANObjectItem> items = new ArrayList<>();
                    Iterator<Five_ANObjectItem> itor = objectItems.iterator();
                    while (itor.hasNext()) {
                        Five_ANObjectItem item = itor.next();
                        if (item.docname.contains("\\")) {
                            item.docname = item.docname.replace("\\", "/");
                        }
                        // display mirrors the normalized full name; buildItemTree later cuts both
                        // docname and display down to one path segment.
                        item.display = item.docname;
                        items.add(item);
                    }
                    // No entry documents: shows an empty list and an empty root, and skips the
                    // retry logic below.
                    if (ListUtils2.isEmpty(items)) {
                        currentItems.clear();
                        fileView.showList(currentItems);
                        fileView.finishLoading();
                        fileView.showRootItems(items);
                        return;
                    }
                    buildItemTree(items, folderId);
                    // 首次加载出错时再加载一次
                    if (getCurrentItem() != null && !isRetrying) {
                        // isRetrying is set before reloadList so the nested load sees it and takes
                        // the else branch, and the retry happens once.
                        isRetrying = true;
                        reloadList(sortOrder, sortField);
                    } else {
                        isRetrying = false;
                    }
                }

                @Override
                public void onFailure(Exception e, FileInfo error) {
                    if (error != null && error.kind >= 500000 && getCurrentItem() == null) {//服务器错误返回值为500000以上
                        fileView.showRootItems((ArrayList<Five_ANObjectItem>) null);
                        return;
                    }
                    // A true network result with error kind -10000 loads the saved JSON with the
                    // timeout text. Every other case loads it with the server's error name, or
                    // with the timeout text when no error object was given.
                    if (NetworkUtils2.checkNetwork(context, new NetworkUtils2.NetworkStateListener() {
                        @Override
                        public void onConServiceDisconnect() {
                            loadFromLocalDb(context.getResources().getString(R.string.login_config_server_notvalid), folderId);
                        }

                        @Override
                        public void onNetDisconnect() {
                            loadFromLocalDb(context.getResources().getString(R.string.login_config_nonetwork), folderId);
                        }
                    }) && error != null && error.kind == -10000) {
                        loadFromLocalDb(context.getResources().getString(R.string.login_config_server_timeout), folderId);
                    } else {
                        loadFromLocalDb(error != null ? error.name : context.getResources().getString(R.string.login_config_server_timeout), folderId);
                    }
                    // Same one-shot retry as on success, so a failing folder load gets one more
                    // attempt before staying on the cached view.
                    if (getCurrentItem() != null && !isRetrying) {
                        isRetrying = true;
                        reloadList(sortOrder, sortField);
                    } else {
                        isRetrying = false;
                    }
                }
            });
        }
    }

    /**
     * Opens the rename dialog for one item with list position 0, and only when online.
     */
    public void showRenameDialog(Five_ANObjectItem item) {
        if (NetworkUtils2.isNetworkAvailable(context)) {
            fileView.showRenameDialog(item, 0);
        }
    }

    /**
     * Tests access by opening and releasing the default camera. Any exception, including one from
     * a denied permission or a camera held by another app, counts as unavailable.
     */
    public boolean isCameraAvailable() {
        try {
            Camera camera = Camera.open();
            camera.release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Offline, the message argument is replaced by a network-failure text. Online, the message is
     * shown as a toast and also in the error view. asPage picks a full error page over an inline
     * error view.
     */
    public void showLoadError(String message, boolean asPage) {
        if (!DeviceUtils.isNetworkAvailable(context)) {
            if (asPage) {
                fileView.showErrorPage(context.getResources().getString(R.string.network_connect_failure));
            } else {
                fileView.showErrorView(null, context.getResources().getString(R.string.network_connect_failure));
            }
        } else {
            ToastUtils2.showToast(context, message);
            if (asPage) {
                fileView.showErrorPage(message);
            } else {
                fileView.showErrorView(null, message);
            }
        }
    }

    /**
     * Marks only the item at index as chosen and clears every other row. An out-of-range index
     * clears all of them. selectedCount is left unchanged, so callers have to set it separately.
     */
    public void selectSingle(int index) {
        ArrayList<Five_ANObjectItem> items = new ArrayList<>();
        for (int i = 0; i < currentItems.size(); i++) {
            Five_ANObjectItem item = currentItems.get(i);
            if (index != i) {
                item.isChooseState = false;
            } else {
                item.isChooseState = true;
            }
            items.add(item);
        }
        currentItems.clear();
        currentItems.addAll(items);
    }

    /**
     * Lists a real folder from the server. When offline or the server is unreachable, it shows the
     * docCache contents with a matching message instead. FileListCallback gets this presenter and
     * docId to handle the server's answer.
     */
    @Override
    public void loadFolder(final String docId, final String sortOrder, final String sortField) {
        if (NetworkUtils2.checkNetwork(this.context, new NetworkUtils2.NetworkStateListener() {
            @Override
            public void onConServiceDisconnect() {
                loadCachedItems(docId, context.getResources().getString(R.string.login_config_server_notvalid));
            }

            @Override
            public void onNetDisconnect() {
                loadCachedItems(docId, context.getResources().getString(R.string.login_config_nonetwork));
            }
        })) {
            isLoadingDir = true;
            this.fileView.showLoadingPage(ResourceUtil.getString(R.string.loading, this.context));
            docService.listDirectory(docId, new FileListCallback(this, docId));
        }
    }

    /**
     * 检查用户是否被冻结，未冻结时继续打开内链
     *
     * @param item 要设置内链的文档
     */
    public void checkFrozenUser(final Five_ANObjectItem item) {

        // A failed user-info call still goes on to the inner-link step. Only a confirmed freeze
        // status stops it, with a toast.
        if (NetworkUtils2.isNetworkAvailable(this.context)) {
            docPermissionService.getUserInfo(AppPreferences.getUserId(context), AppPreferences.getTokenId(context), new LoginClient.UserInfoCallback() {
                @Override
                public void onSuccess(final Five_UserInfo userInfo) {
                    if (userInfo != null && userInfo.freezestatus) {
                        fileView.resetLoadingText();
                        String message = ResourceUtil.getString(R.string.no_inner_operation, context) + ResourceUtil.getString(R.string.the_user_has_been_frozen, context);
                        ToastUtils2.showToast(context, message);
                    } else {
                        showInnerLink(item);
                    }
                }
                @Override
                public void onFailure(Exception e, String obj) {
                    showInnerLink(item);
                }
            });


        } else {
            fileView.resetLoadingText();
        }
    }

    /**
     * 根据查询结果获取内链模板，或直接打开内链界面
     *
     * @param gnObjectItem 要设置内链的文档
     */
    public void showInnerLink(final Five_ANObjectItem gnObjectItem) {
        if (NetworkUtils2.isNetworkAvailable(this.context)) {
            innerLinkService.checkOwner(gnObjectItem.docid, new OwnerPermApiClient.OwnerCheckCallback() {
                @Override
                public void onSuccess(Boolean isOwner) {
                    // Owners go on through the template, owner and permission lookups. Non-owners
                    // open the inner-link screen straight away with just the path and the item. A
                    // null answer does nothing, and the loading text stays as it was.
                    if (isOwner != null) {
                        if (isOwner) {
                            showInnerTemplate(gnObjectItem);
                        } else {
                            fileView.resetLoadingText();
                            Intent intent = new Intent(context, Five_InnerLinkActivity.class);
                            intent.putExtra("innerLink", buildDocPath(gnObjectItem));
                            intent.putExtra("chooseShare", gnObjectItem);
                            context.startActivity(intent);
                        }
                    }
                }

                @Override
                public void onFailure(FileInfo error) {
                    fileView.resetLoadingText();
                    if (error != null) {
                        if (error.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                            ToastUtils2.showToastSafely(context, R.string.share_file_or_folder_not_exists);
                        } else if (NetworkUtils2.isNetworkAvailable(context)) {
                            ToastUtils2.showToast(context, error.name);
                        }
                    }
                }
            });
        } else {
            fileView.resetLoadingText();
        }
    }

    /**
     * Redraws from local stores only when something is already shown. At root and in synthetic
     * folders it uses the saved entry JSON, and in real folders docCache, each time with the
     * no-network message.
     */
    public void reloadFromLocalCache() {
        if (this.currentItems != null && this.currentItems.size() > 0) {
            fileView.setMultiSelectMode(false);
            updateTitle();
            fileView.setUploadVisible(false);
            fileView.setMultiSelectVisible(false);
            if (getCurrentItem() == null) {
                loadFromLocalDb(context.getResources().getString(R.string.login_config_nonetwork), null);
            } else if (getCurrentItem().isTrueFolder) {
                loadCachedItems(getCurrentItem().docid, context.getResources().getString(R.string.login_config_nonetwork));
            } else {
                loadFromLocalDb(context.getResources().getString(R.string.login_config_nonetwork), getCurrentItem().docid);
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter.
     * Background cache writes post here so the view is updated on that thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    fileView.showLoadingPage(ResourceUtil.getString(R.string.loading, context));
                    break;
                case MSG_HIDE_LOADING:
                    fileView.hideLoadingPage();
                    break;
                // MSG_LOAD_LIST ignores stale results. When the posted docId is not the current
                // folder, the list is shown only on a tag-1 start, and otherwise loading just
                // ends.
                case MSG_LOAD_LIST:
                    Bundle data = msg.getData();
                    if (data != null) {
                        if (getCurrentItem() == null || !getCurrentItem().docid.equals(data.getString("docId"))) {
                            Intent intent = Five_MainActivity.instance.getIntent();
                            if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
                                fileView.hideLoadingPage();
                                ArrayList<Five_ANObjectItem> items = (ArrayList<Five_ANObjectItem>) msg.obj;
                                fileView.showList(items);
                            } else {
                                fileView.finishLoading();
                            }
                        } else {
                            fileView.hideLoadingPage();
                            ArrayList<Five_ANObjectItem> items = (ArrayList<Five_ANObjectItem>) msg.obj;
                            // The scroll state is keyed by mParentDocId when the current folder
                            // has one, else by its own docid. This is the same choice
                            // saveListState makes when it writes.
                            if (restoreScroll) {
                                if (TextUtils.isEmpty(getCurrentItem().mParentDocId)) {
                                    if (listStates.containsKey(getCurrentItem().docid)) {
                                        fileView.showItemsWithState(items, listStates.get(getCurrentItem().docid));
                                    } else {
                                        fileView.showList(items);
                                    }
                                } else {
                                    if (listStates.containsKey(getCurrentItem().mParentDocId)) {
                                        fileView.showItemsWithState(items, listStates.get(getCurrentItem().mParentDocId));
                                    } else {
                                        fileView.showList(items);
                                    }
                                }
                                restoreScroll = false;
                            } else {
                                fileView.showList(items);
                            }
                        }
                    } else {
                        fileView.finishLoading();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaces the cached rows under parentPath with items on a new thread, then posts
     * MSG_LOAD_LIST so the list is shown on the handler's thread. The delete runs before the
     * insert so the cache ends up holding exactly this listing. The list is shared with the
     * thread, so callers should not change it afterwards.
     */
    public void saveListAsync(String parentPath, ArrayList<Five_ANObjectItem> aNObjectItem) {
        final ArrayList<Five_ANObjectItem> items = aNObjectItem;
        final String path = parentPath;
        Thread t1 = new Thread() {
            @Override
            public void run() {
                docCache.deleteByParentPath(path);
                docCache.insertBatch(items);
                postDocMessage(MSG_LOAD_LIST, path, items);
            }
        };
        t1.start();
    }

    /**
     * Sets the toolbar from selectedCount. More needs at least one chosen item and no chosen
     * directory, and Rename needs exactly one. Move/Copy, Delete and Download need at least one.
     * For example, with 2 of 5 chosen and one of them a folder, More and Rename are off and the
     * rest are on. position only picks a single-row redraw (>= 0) or a full-list redraw.
     */
    public void updateToolbar(int position) {
        boolean multiSelect = false;

        Iterator<Five_ANObjectItem> itor = currentItems.iterator();
        int isFolder = 0;
        while (itor.hasNext()) {
            Five_ANObjectItem item = itor.next();
            if (item.isChooseState && item.mIsDirectory) {
                isFolder = 1;
                break;
            }
        }

        // isFolder becomes 1 at the first chosen directory; the loop stops there, since one is
        // enough to disable More.
        fileView.setMoreEnabled(isFolder == 0 && this.selectedCount > 0);
        fileView.setMoveCopyEnabled(this.selectedCount > 0);
        fileView.setRenameEnabled(this.selectedCount == 1);
        fileView.setDeleteEnabled(this.selectedCount > 0);
        fileView.setAllSelected((this.selectedCount == this.currentItems.size()));
        fileView.setDownloadEnabled(this.selectedCount > 0 ? true : multiSelect);

        if (position >= 0) {
            fileView.refreshItem(position);
        } else {
            fileView.refreshList();
        }
    }

    /**
     * Writes one item to docCache on a background thread. Nothing waits for it, so a reload right
     * after may not see it yet.
     */
    public void saveItemAsync(final Five_ANObjectItem item) {
        Thread saveThread = new Thread() {
            @Override
            public void run() {
                docCache.saveOrUpdate(item);
            }
        };
        saveThread.start();
    }

    Context context;
    DownloadTaskDBHelper downloadTaskDb;

    /**
     * True while any move, copy, delete or download run is in progress.
     */
    public boolean isBusy() {
        return this.moveOperation.isMoveInProgress() || this.copyOperation.isCopying() || isDeleting || this.isTransporting;
    }

    /**
     * Pending messages with the same code are removed first, so when results pile up only the
     * newest list is delivered.
     */
    private void postDocMessage(int what, String docId, Object item) {
        messageHandler.removeMessages(what);
        Message message = messageHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString("docId", docId);
        message.obj = item;
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    /**
     * Compares the cached rows under parentPath with the fresh list. Any downloaded item the
     * server no longer lists is removed from DownloadManager. contains relies on
     * Five_ANObjectItem.equals.
     */
    private void removeStaleCache(ArrayList<Five_ANObjectItem> items, String parentPath) {
        ArrayList<Five_ANObjectItem> cached = (ArrayList<Five_ANObjectItem>) docCache.listByParentPath(parentPath);
        for (Five_ANObjectItem item : cached) {
            if (!items.contains(item) && DownloadManager.getInstance().isDownloadedItem(item)) {
                DownloadManager.getInstance().removeItem(item);
            }
        }
    }

    public void buildItemTree(ArrayList<Five_ANObjectItem> objectItems, String folderId) {
        Intent intent = Five_MainActivity.instance.getIntent();
        String currentParentPath = null;
        if (this.getCurrentItem() != null) {
            currentParentPath = this.getCurrentItem().mParentPath;
        }
        Iterator<Five_ANObjectItem> itor = objectItems.iterator();
        while (itor.hasNext()) {
            Five_ANObjectItem item = itor.next();
            // 按docid逐级拆分，为每一级补出目录项
            String[] docIdList = item.docid.split("//");
            String[] docIdList2 = docIdList[1].split("/");
            for (int level = 0; level < docIdList2.length; level++) {
                if (level == docIdList2.length - 1) {
                    // docname is expected to have as many "/" segments as the docid has levels.
                    // For example, "Top/Mid/Leaf" at level 2 becomes "Leaf".
                    item.docname = item.docname.split("/")[level];
                    item.display = item.docname;
                    if (0 == level) {
                        item.mParentPath = "root";
                        if (item.docid.equals(folderId)) {//当前目录
                            // The matching node goes on the stack unless this is a tag-1 start
                            // whose current folder has no parent path. popPath followed by add
                            // keeps the stack depth the same and swaps the top for the rebuilt
                            // object.
                            if (currentParentPath != null || intent == null || 1 != intent.getIntExtra("tag", 0)) {
                                popPath();
                                pathStack.add(item);
                            }
                        }
                    } else if (level > 0) {
                        item.mParentPath = item.docid.split(docIdList2[level - 1])[0] + docIdList2[level - 1];
                    }
                    // size -1 is treated as a directory and marked as one before filing. Files get
                    // their download flag set before they are filed.
                    if (item.size == -1) {
                        item.mIsDirectory = true;
                        if (item.docid.equals(folderId)) {//当前目录
                            if (currentParentPath != null || intent == null || 1 != intent.getIntExtra("tag", 0)) {
                                popPath();
                                pathStack.add(item);
                            }
                        }
                        cacheInDir(item);
                    } else {
                        item.isCache = DownloadManager.getInstance().isDownloading(item);
                        cacheInDir(item);
                    }
                } else {
                    // Synthetic folder for an intermediate level. It copies type and view fields
                    // from the document so it displays like a folder. isTrueFolder false makes
                    // openItem navigate through dirChildren instead of listing it from the server.
                    Five_ANObjectItem folderItem = new Five_ANObjectItem();
                    folderItem.isTrueFolder = false;
                    folderItem.attr = 0;
                    folderItem.size = -1;
                    folderItem.mIsDirectory = true;
                    folderItem.doctype = item.doctype;
                    folderItem.docid = item.docid.split(docIdList2[level])[0] + docIdList2[level];
                    folderItem.docname = item.docname.split("/")[level];
                    folderItem.display = folderItem.docname;
                    folderItem.typeName = item.typeName;
                    folderItem.view_doctype = item.view_doctype;
                    folderItem.view_doctypename = item.view_doctypename;
                    folderItem.view_type = item.view_type;
                    folderItem.view_name = item.view_name;
                    if (level == 0) {
                        folderItem.mParentPath = "root";
                    } else if (level > 0) {
                        folderItem.mParentPath = item.docid.split(docIdList2[level - 1])[0] + docIdList2[level - 1];
                    }

                    if (folderItem.docid.equals(folderId)) {//当前目录
                        if (currentParentPath != null || intent == null || 1 != intent.getIntExtra("tag", 0)) {
                            popPath();
                            pathStack.add(folderItem);
                        }
                    }
                    // cacheInDir skips a docid already filed under the same parent, so documents
                    // that share a prefix create each synthetic folder only once.
                    cacheInDir(folderItem);
                }
            }
        }
        // An empty folderId shows the root entries; any other value shows that node's children and
        // ends loading.
        if (TextUtils.isEmpty(folderId)) {
            showDirectory("root");
        } else {
            showDirectory(folderId);
            fileView.finishLoading();
        }
    }

    /**
     * Fetches the inner-link template, tags it with the item's doctype and continues to
     * openInnerTemplate. On an unsupported URI or method a local template is used instead: allowed
     * perm 0x07f, default perm 0x047, no expiry limit with -1 days, and owner allowed but off by
     * default. A null template on success stops the chain silently.
     */
    public void showInnerTemplate(final Five_ANObjectItem anObjectItem) {

        innerLinkService.getInternalLinkTemplate(new OwnerPermApiClient.InnerTemplateCallback() {
            @Override
            public void onSuccess(Five_InnerTemplateInfo innerTemplateInfo) {
                if (innerTemplateInfo != null) {
                    innerTemplateInfo.doctype = anObjectItem.doctype;
                    openInnerTemplate(anObjectItem, innerTemplateInfo);
                }
            }

            @Override
            public void onFailure(FileInfo error) {
                if (error != null && ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == error.kind) {
                    Five_InnerTemplateInfo templateInfo = new Five_InnerTemplateInfo();
                    templateInfo.setAllowperm(0x07f);
                    templateInfo.setDefaultperm(0x047);
                    templateInfo.setLimitexpiredays(false);
                    templateInfo.setAllowexpiredays(-1);
                    templateInfo.setAllowowner(true);
                    templateInfo.setDefaultowner(false);
                    templateInfo.doctype = anObjectItem.doctype;
                    openInnerTemplate(anObjectItem, templateInfo);
                } else if (error != null && NetworkUtils2.isNetworkAvailable(context)) {
                    fileView.resetLoadingText();
                    ToastUtils2.showToast(context, error.name);
                } else {
                    fileView.resetLoadingText();
                }
            }
        });

    }

    /**
     * Asks the server for an external app URL and opens it with ACTION_VIEW. A separate
     * LoginClient is built for this one call from the stored domain and port. Known error kinds
     * map to jump-failed or timeout toasts, and other errors show the server's text.
     */
    public void openExtApp() {
        if (NetworkUtils2.isNetworkAvailable(context)) {
            fileView.dismissLoadingDialog();
            LoginClient mLoginService = new LoginClient(context, AppPreferences.getDomain(context), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context));
            mLoginService.getExtAppUrl(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context), new LoginClient.ExtAppCallback() {
                @Override
                public void onSuccess(String uri) {
                    fileView.resetLoadingText();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);
                }

                @Override
                public void onFailure(Exception e, FileInfo error) {
                    fileView.resetLoadingText();
                    if (NetworkUtils2.isNetworkAvailable(context)) {
                        if (error != null && ErrorCodeConstants.GET_EXT_APP_FAILED == error.kind) {
                            ToastUtils2.showToastSafely(context, R.string.jump_fail);
                        } else if (error != null && error.kind == -10000) {
                            ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                        } else if (error != null) {
                            ToastUtils2.showToast(context, error.name);
                        }
                    }
                }
            });
        }
    }

    /**
     * Files an item under its mParentPath, creating the child list on first use and skipping any
     * docid already present. The first object stored for a docid is the one that stays in the
     * tree.
     */
    public void cacheInDir(Five_ANObjectItem item) {
        if (dirChildren.containsKey(item.mParentPath)) {
            boolean flag = false;
            ArrayList<Five_ANObjectItem> items = dirChildren.get(item.mParentPath);
            Iterator<Five_ANObjectItem> itor = items.iterator();
            while (itor.hasNext()) {
                Five_ANObjectItem anObjectItem = itor.next();
                if (anObjectItem.docid.equals(item.docid)) {
                    flag = true;
                }
            }
            if (!flag) {
                dirChildren.get(item.mParentPath).add(item);
            }
        } else {
            ArrayList<Five_ANObjectItem> items1 = new ArrayList<>();
            items1.add(item);
            dirChildren.put(item.mParentPath, items1);
        }
    }

    /**
     * Lets uploadFiles, which may run on a worker thread, show toasts on this handler's thread.
     * Code 1 means a missing file, 2 means tasks were added, and 3 means an illegal file name.
     */
    Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils2.showToastSafely(context, R.string.toast_upload_fail_file_is_not_exist);
                    break;
                case 2:
                    ToastUtils2.showToastSafely(context, R.string.toast_upload_add);
                    break;
                case 3:
                    ToastUtils2.showToastSafely(context, R.string.toast_upload_fail_file_filename_illeagal);
                    break;
            }
        }
    };

    /**
     * Main constructor. It stores the view, the navigation callback and the sort popup, builds the
     * download and delete tip dialogs and the delete confirmation, and reads the part-size
     * preference. The service clients, DAOs, pathStack and currentItems come later from
     * initServices.
     */
    public DocListPresenter(Context context, FileView fileView, Five_FileListPage.FileListCallback navigator, SortPopup sortPopup) {
        this.fileView = fileView;
        this.context = context;
        downloadMissingTip = new TipDialogHelper(this.context);
        downloadDeniedTip = new TipDialogHelper(this.context);
        downloadLevelTip = new TipDialogHelper(this.context);
        deleteDeniedTip = new TipDialogHelper(this.context, this.fileView);
        deleteLevelTip = new TipDialogHelper(this.context, this.fileView);
        deleteBlockedTip = new TipDialogHelper(this.context);
        deleteConfirm = new RecordConfirmController(this.context, this.fileView);
        this.navigator = navigator;
        this.sortPopup = sortPopup;
        this.partMinSize = AppPreferences.getIntValue("part_min_size", 4194304, this.context);
    }

    FileView fileView;
    /**
     * Counters for one download run. onTaskFinished compares them to pick its toast and resets
     * both to 0, and finishDeleteIfDone resets them as well.
     */
    int successCount = 0;
    int totalCount = 0;
    TipDialogHelper downloadMissingTip;
    TipDialogHelper downloadDeniedTip;
    TipDialogHelper downloadLevelTip;
    TipDialogHelper deleteDeniedTip;
    /**
     * Set by startDelete when the run deletes exactly one item.
     */
    boolean isSingleTask = false;
    private boolean isDeleting = false;

    TipDialogHelper deleteLevelTip;
    TipDialogHelper deleteBlockedTip;
    RecordConfirmController deleteConfirm;
    /**
     * True from the first metadata request of a download run until onTaskFinished or an offline
     * stop. isBusy reads it.
     */
    boolean isTransporting = false;

    /**
     * Shows one node of dirChildren. "root" goes to showRootItems, and any other id refills
     * currentItems and calls showList. An id not in the tree shows an empty list or an empty root.
     * For non-root ids the tree's list is copied into currentItems rather than handed over.
     */
    public void showDirectory(String docId) {
        if (dirChildren != null && dirChildren.containsKey(docId)) {
            ArrayList<Five_ANObjectItem> items = dirChildren.get(docId);
            if ("root".equals(docId)) {
                this.fileView.showRootItems(items);
            } else {
                if (currentItems == null || currentItems.isEmpty()) {
                    currentItems = new ArrayList<>();
                } else {
                    currentItems.clear();
                }
                currentItems.addAll(items);
                this.fileView.showList(currentItems);
            }
        } else {
            if (currentItems == null || currentItems.isEmpty()) {
                currentItems = new ArrayList<>();
            } else {
                currentItems.clear();
            }
            if ("root".equals(docId)) {
                this.fileView.showRootItems(currentItems);
            } else {
                this.fileView.showList(currentItems);
            }
        }
    }

    private boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Cancels the running folder-list request; does nothing before docService exists.
     */
    public void cancelListRequest() {
        if (docService != null) {
            this.docService.cancelListRequest();
        }
    }

    /**
     * Starts a one-item download run. It returns early offline, when external storage is not
     * mounted, or when the item's size exceeds the free space. The item is queued only when no run
     * is pending, then the run flags are reset and permission is checked. processDownloadQueue
     * starts either from the grant callback or at once when checkPermission returns true.
     */
    public void downloadFile(final boolean forceOpen, Five_ANObjectItem item) {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }
        if (!com.lanmeto.libcommon.zfive.util.FileCacheManager.isExternalStorageMounted()) {
            ToastUtils2.showToast(context, ResourceUtil.getString(R.string.toast_download_sdcard_is_not_available, context));
            return;
        }
        if (item != null) {
            if (item.size > com.lanmeto.libcommon.zfive.util.FileCacheManager.getAvailableSpaceBytes()) {
                ToastUtils2.showToast(context, ResourceUtil.getString(R.string.toast_download_sdcard_not_enough, context));
                return;
            }
            // A non-empty queue means a run is already under way, so this request is dropped
            // without any message.
            if (pendingDownloads.size() == 0) {
                pendingDownloads.add(item);
                if (pendingDownloads.isEmpty() && !forceOpen) {
                    ToastUtils2.showToast(context, ResourceUtil.getString(R.string.transport_file_is_exist, context));
                    return;
                }
                isSingleDownload = false;
                isBatchDownloadStarted = false;
                cancelRequested = false;
                // A queue of one marks the run as a single download.
                if (pendingDownloads.size() == 1) {
                    isSingleDownload = true;
                }

                boolean silent = NetworkUtils2.checkPermission(context, new NetworkUtils2.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        processDownloadQueue(forceOpen);
                    }

                    @Override
                    public void onDenied() {
                        pendingDownloads.clear();
                    }
                }, forceOpen);

                if (silent) {
                    processDownloadQueue(forceOpen);
                }
            }
        }
    }

    /**
     * Rebuilds the entry tree positioned at folderId, always with a null docId.
     */
    private void loadEntryDocsAt(String folderId, String sortOrder, String sortField) {
        loadEntryDocs(null, folderId, sortOrder, sortField);
    }

    /**
     * Flips one row's chosen state and moves selectedCount by one. The title shows the count, or
     * the pick prompt at zero, and that row and the toolbar are refreshed. For example, with 2
     * chosen, tapping an unchosen row makes the count 3 and the title reads 3 selected.
     */
    public void toggleChoose(int listIndex) {
        Five_ANObjectItem item = this.currentItems.get(listIndex);
        item.isChooseState = !item.isChooseState;
        if (item.isChooseState) {
            selectedCount += 1;
        } else {
            selectedCount -= 1;
        }
        if (selectedCount > 0) {
            fileView.setTitleText(String.format(ResourceUtil.getString(R.string.select_some_files, context), selectedCount));
        } else {
            fileView.setTitleText(ResourceUtil.getString(R.string.select_file, context));
        }
        updateToolbar(listIndex);
    }

    /**
     * Cancels the running entry-document request; does nothing before docService exists.
     */
    public void cancelDocInfoRequest() {
        if (docService != null) {
            this.docService.cancelDocInfoRequest();
        }
    }

    /**
     * Checks the head of pendingDownloads against the server's metadata. DownloadCheckCallback
     * gets the file and forceOpen to continue the run. A pending cancel empties the queue first.
     * Going offline empties it and clears isTransporting. The head is only read here, not removed.
     */
    void processDownloadQueue(boolean forceOpen) {
        if (cancelRequested) {
            if (!ListUtils2.isEmpty(pendingDownloads)) {
                ListUtils2.clear(pendingDownloads);
            }
            return;
        }
        if (!ListUtils2.isEmpty(pendingDownloads)) {
            Five_ANObjectItem file = pendingDownloads.get(0);
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                pendingDownloads.clear();
                isTransporting = false;
                return;
            }
            isTransporting = true;
            docService.getFileMetadata(file.docid, null, new DownloadCheckCallback(this, file, forceOpen));
        }
    }

    /**
     * Entry point for inner links. For personal and group documents it checks the server's share
     * config and the matching inner-link preference before going on to checkFrozenUser. Other doc
     * types skip the config step. An unsupported URI or method also counts as allowed.
     */
    public void startInnerLink(final Five_ANObjectItem item) {
        fileView.setMultiSelectMode(false);
        updateTitle();
        fileView.setUploadVisible(getCurrentItem() != null);
        if (item == null) {
            return;
        }
        fileView.dismissLoadingDialog();
        if ("userdoc".equals(item.doctype) || "groupdoc".equals(item.doctype)) {
            if (NetworkUtils2.isNetworkAvailable(context)) {
                docPermissionService.getShareDocConfig(AppPreferences.getUserId(context), AppPreferences.getTokenId(context), context, new LoginClient.ShareDocCallback() {
                    @Override
                    public void onFailure(FileInfo error) {
                        if (error != null) {
                            if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == error.kind) {
                                checkFrozenUser(item);
                            } else if (NetworkUtils2.isNetworkAvailable(context)) {
                                fileView.resetLoadingText();
                                ToastUtils2.showToast(context, error.name);
                            } else {
                                fileView.resetLoadingText();
                            }
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if ("userdoc".equals(item.doctype)) {
                            if (AppPreferences.isUserInnerLink(context)) {
                                checkFrozenUser(item);
                            } else {
                                fileView.resetLoadingText();
                                ToastUtils2.showToastSafely(context, R.string.inner_no_user_doc_set_permission);
                            }
                        }
                        if ("groupdoc".equals(item.doctype)) {
                            if (AppPreferences.isGroupInnerLink(context)) {
                                checkFrozenUser(item);
                            } else {
                                fileView.resetLoadingText();
                                ToastUtils2.showToastSafely(context, R.string.inner_no_group_doc_set_permission);
                            }
                        }
                    }
                });
            } else {
                fileView.resetLoadingText();
            }
        } else {//其他文档无需获取分享配置
            checkFrozenUser(item);
        }
    }

    /**
     * When currentItems is null or empty it takes the caller's list object itself. Otherwise it
     * copies the items into the existing list, which needs items to be non-null.
     */
    public void setCurrentItems(ArrayList<Five_ANObjectItem> items) {
        if (ListUtils2.isEmpty(currentItems)) {
            currentItems = items;
        } else {
            currentItems.clear();
            currentItems.addAll(items);
        }
    }

    /**
     * Deletes either one item or a copied list, so deleteItems can clear the copy without touching
     * the caller's list. isSingleTask marks a one-item run. isDeleting stays true until
     * finishDeleteIfDone or a refusal in deleteItems. With no item and an empty list nothing
     * happens.
     */
    public void startDelete(Five_ANObjectItem item, ArrayList<Five_ANObjectItem> objectItems) {
        isSingleTask = false;
        ArrayList<Five_ANObjectItem> items = new ArrayList<>();
        if (item != null) {
            items.add(item);
            isSingleTask = true;
            isDeleting = true;
            deleteItems(items);
        } else if (objectItems != null && objectItems.size() > 0) {
            items.addAll(objectItems);
            if (items.size() == 1) {
                isSingleTask = true;
            }
            isDeleting = true;
            deleteItems(items);
        }
    }

    /**
     * Appends the items to currentItems, then gives the move controller a copy of the whole list
     * with the target and the chosen item. Multi-select ends when the target is the folder on
     * screen. Offline it also ends and the list is simply redrawn.
     */
    public void moveItems(Five_ANObjectItem targetFolder, ArrayList<Five_ANObjectItem> objectItems, Five_ANObjectItem chosenItem) {
        currentItems.addAll(objectItems);
        if (getCurrentItem() != null && targetFolder != null && !TextUtils.isEmpty(getCurrentItem().docid) && !TextUtils.isEmpty(targetFolder.docid) && getCurrentItem().docid.equals(targetFolder.docid)) {
            fileView.setMultiSelectMode(false);
            updateTitle();
        }
        if (NetworkUtils2.isNetworkAvailable(this.context)) {
            ArrayList<Five_ANObjectItem> items = new ArrayList<>();
            items.addAll(this.currentItems);
            this.moveOperation.startMoveOperation(this, items, targetFolder, chosenItem);
        } else {
            fileView.setMultiSelectMode(false);
            updateTitle();
            fileView.replaceItems(this.currentItems);
        }
    }

    /**
     * Saves the scroll state of the list being left, pushes the item and shows its name. The state
     * is saved before the push, so it is keyed by the folder being left. Real folders are listed
     * from the server with loadFolder, and synthetic ones come from dirChildren through
     * showDirectory.
     */
    public void openItem(Five_ANObjectItem item, Parcelable listState, String sortOrder, String sortField) {
        if (listState != null) {
            this.saveListState(listState);
        }
        this.pathStack.add(item);
        fileView.setTitleText(item.docname);
        fileView.setUploadVisible(false);
        fileView.setMultiSelectVisible(false);
        if (item.isTrueFolder) {
            loadFolder(item.docid, sortOrder, sortField);
            return;
        }
        showDirectory(item.docid);
    }

    /**
     * Refills currentItems from the tree node and reapplies the saved scroll state. Does nothing
     * when docId is not in dirChildren.
     */
    public void restoreListState(String docId, Parcelable listState) {
        if (dirChildren != null && dirChildren.containsKey(docId)) {
            ArrayList<Five_ANObjectItem> items = dirChildren.get(docId);
            if (currentItems == null || currentItems.isEmpty()) {
                currentItems = new ArrayList<>();
            } else {
                currentItems.clear();
            }
            currentItems.addAll(items);
            this.fileView.showItemsWithState(currentItems, listState);
        }
    }

    /**
     * Creates a folder in the current one and relists that folder from the server on success. At
     * root a toast refuses it. Error kinds map to specific toasts, and unknown kinds show the
     * server's error text.
     */
    public void createFolder(String folderName, final String sortOrder, final String sortField) {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }
        if (getCurrentItem() == null) {
            ToastUtils2.showToastSafely(context, R.string.create_file_fail_root_no_permission);
            return;
        }
        fileView.showLoadingPage(ResourceUtil.getString(R.string.loading, context));
        fileView.dismissLoadingDialog();
        docService.createDir(getCurrentItem().docid, folderName, 2, new FileApiClient2.CreateDirCallback() {
            @Override
            public void onSuccess(String result) {
                fileView.setUploadVisible(false);
                fileView.setMultiSelectVisible(false);
                fileView.resetLoadingText();
                // Relists from the server so the new folder appears with server data rather than a
                // local guess.
                loadFolder(getCurrentItem().docid, sortOrder, sortField);
            }

            @Override
            public void onFailure(FileInfo error) {
                fileView.resetLoadingText();
                if (error.kind == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
                    String message = ResourceUtil.getString(R.string.create_file_fail_o_permission_do_operation, context);
                    message = String.format(message, getCurrentItem().docname);
                    ToastUtils2.showToast(context, message);
                } else if (error.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                    ToastUtils2.showToastSafely(context, R.string.create_file_fail_parent_folder_is_not_exist);
                } else if (error.kind == ErrorCodeConstants.NAME_CANNOT_CONTAIN_ANY_OF_THE_FOLLOWING_CHARACTERS) {
                    ToastUtils2.showToastSafely(context, R.string.illegal_filename);
                } else if (error.kind == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
                    String message = (ResourceUtil.getString(R.string.no_create_operation, context) + ResourceUtil.getString(R.string.the_user_has_been_frozen, context));
                    ToastUtils2.showToast(context, message);
                } else if (error.kind == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
                    String message = (ResourceUtil.getString(R.string.no_create_operation, context) + ResourceUtil.getString(R.string.the_folder_create_has_been_frozen, context));
                    ToastUtils2.showToast(context, message);
                } else if(error.kind == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH){
                    String message = (ResourceUtil.getString(R.string.asc_user_not_auth_create,context));
                    ToastUtils2.showToast(context, message);
                }else if(error.kind == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH){
                    String message = (ResourceUtil.getString(R.string.asc_doc_author_not_auth_create,context));
                    ToastUtils2.showToast(context, message);
                }else if (NetworkUtils2.isNetworkAvailable(context) && error != null && error.kind == -10000) {
                    ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                } else {
                    ToastUtils2.showToast(context, error.name);
                }
            }
        });
    }

    /**
     * Checks each file exists and has a legal name before queueing it. The first bad file stops
     * the loop, so files before it stay queued and later ones are skipped. Toasts go through
     * toastHandler because this can run on a worker thread. After a full pass it shows the added
     * toast and posts a TaskStateEvent for the transport dot.
     */
    private void uploadFiles(ArrayList<Five_UploadFileInfo> objectItems, Five_ANObjectItem anObjectItem) {
        if (!ListUtils2.isEmpty(objectItems)) {
            for (Five_UploadFileInfo info : objectItems) {
                if (!fileExists(info.fileName)) {
                    try {
                        toastHandler.sendEmptyMessage(1);
                    } catch (Exception e) {

                    }
                    return;
                }
                if (!ImageUtils.isValidFileName(info.filePath)) {
                    try {
                        toastHandler.sendEmptyMessage(3);
                    } catch (Exception e) {

                    }
                    return;
                }
                addUploadTask(info, anObjectItem);
            }
            try {
                toastHandler.sendEmptyMessage(2);
            } catch (Exception e) {

            }
            EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.SHOW_TRANSPORT_DOT));
        }

    }

    /**
     * Like loadCachedItems, but the saved scroll state is reapplied whenever one exists for docId.
     * An empty cache shows no error.
     */
    public void loadFromCache(String docId) {
        this.currentItems = (ArrayList<Five_ANObjectItem>) docCache.listByParentPath(docId);

        this.fileView.finishLoading();

        if (this.currentItems != null && this.currentItems.size() > 0) {
            for (Five_ANObjectItem item : this.currentItems) {
                item.isCache = DownloadManager.getInstance().isDownloading(item);
            }
            if (this.listStates.containsKey(docId)) {
                this.fileView.showItemsWithState(this.currentItems, this.listStates.get(docId));
            } else {
                this.fileView.showList(this.currentItems);
            }
        }

    }

    /**
     * Only sets the flag; the queue is dropped the next time processDownloadQueue runs.
     */
    public void markCancel() {
        this.cancelRequested = true;
    }

    /**
     * Steps up one level. It first cancels pending list and entry requests and stops loading. A
     * top-level entry clears the stack and hides the page. A parentless folder on a tag-1 start
     * finishes the main activity, resetting the tag and turning on the finger lock. Otherwise the
     * parent comes back from dirChildren with its saved state, or from docCache.
     */
    public void goBack(String sortOrder, String sortField) {
        // Blocks further steps once the main activity has been told to finish.
        if (this.isFinishing) return;
        this.restoreScroll = false;
        fileView.setUploadVisible(false);
        fileView.setMultiSelectVisible(false);
        cancelListRequest();
        cancelDocInfoRequest();
        this.fileView.finishLoading();

        Intent intent = Five_MainActivity.instance.getIntent();
        if (getCurrentItem() == null) {
            this.currentItems.clear();
            this.fileView.refreshList();
            fileView.setPageVisible(false);
            popPath();
        } else {
            String parentDocument = getCurrentItem().mParentPath;
            // A top-level entry's parent is "root". Leaving it clears the whole stack and hides
            // the list page instead of showing the root items.
            if ("root".equals(parentDocument)) {
                this.currentItems.clear();
                this.pathStack.clear();
                fileView.setPageVisible(false);
                return;
            }

            if (getCurrentItem().isTrueFolder) {

                if (parentDocument == null) {
                    if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
                        Five_MainActivity.instance.getWindow().clearFlags(2);
                        this.isFinishing = true;
                        Five_MainActivity.instance.getIntent().putExtra("tag", 0);
                        AppPreferences.setFingerLock(context, true);
                        Five_MainActivity.instance.finish();
                        return;
                    }
                }
                popPath();
                // A real folder's parent comes from the tree only when both the node and a saved
                // state exist. Otherwise docCache supplies it, which is where real-folder listings
                // are cached.
                if (dirChildren.containsKey(parentDocument) && listStates.containsKey(parentDocument)) {
                    restoreListState(parentDocument, listStates.get(parentDocument));
                } else {
                    loadFromCache(parentDocument);
                }
            } else {
                if (parentDocument == null) {
                    if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
                        Five_MainActivity.instance.getWindow().clearFlags(2);
                        this.isFinishing = true;
                        Five_MainActivity.instance.getIntent().putExtra("tag", 0);
                        AppPreferences.setFingerLock(context, true);
                        Five_MainActivity.instance.finish();
                        return;
                    }
                }
                // Synthetic folders restore their parent from the tree before popping.
                // restoreListState does nothing when the parent is not in dirChildren.
                restoreListState(parentDocument, listStates.get(parentDocument));
                popPath();
            }
        }

        // At the root of a tag-1 start the title comes from the first_title extra, otherwise from
        // the new current folder's name.
        if (getCurrentItem() == null) {
            if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
                fileView.setTitleText(intent.getStringExtra("first_title"));
            }
            fileView.setUploadVisible(false);
        } else {
            fileView.setTitleText(getCurrentItem().docname);
        }

    }

    /**
     * Copies the given items into targetFolder with isCurrentDir false, unlike copyItemsChecked.
     * Offline nothing happens.
     */
    public void copyItems(Five_ANObjectItem targetFolder, ArrayList<Five_ANObjectItem> objectItems, Five_ANObjectItem chosenItem) {
        if (NetworkUtils2.isNetworkAvailable(context)) {
            copyOperation.startCopy(this, objectItems, targetFolder, false, chosenItem);
        }
    }

    /**
     * Adds items at the end and redraws; null is ignored.
     */
    public void appendItems(ArrayList<Five_ANObjectItem> items) {
        if (items != null) {
            currentItems.addAll(items);
            fileView.replaceItems(currentItems);
        }
    }

    /**
     * Sets every row's chosen flag and sets selectedCount to the list size or 0, then refreshes
     * the toolbar, list and title. For example, 7 items with selectAll true give a count of 7 and
     * a title reading 7 selected. Needs currentItems to be non-null, since it is iterated first.
     */
    public void selectAll(boolean selectAll) {
        Iterator<Five_ANObjectItem> itor = currentItems.iterator();
        while (itor.hasNext()) {
            itor.next().isChooseState = selectAll;
        }
        if (currentItems == null) {
            selectedCount = 0;
            return;
        }
        if (selectAll) {
            selectedCount = currentItems.size();
        } else {
            selectedCount = 0;
        }
        updateToolbar(-1);
        if (selectedCount > 0) {
            fileView.setTitleText(String.format(ResourceUtil.getString(R.string.select_some_files, context), selectedCount));
        } else {
            fileView.setTitleText(ResourceUtil.getString(R.string.select_file, context));
        }
    }

    /**
     * Asks for write-storage permission through XXPermissions. PermissionResultListener gets this
     * presenter, the item and isTransferring to carry on. Without mounted storage it shows a toast
     * and leaves multi-select.
     */
    public void downloadWithPermission(final boolean isTransferring, final Five_ANObjectItem parentItem) {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }
        if (!com.lanmeto.libcommon.zfive.util.FileCacheManager.isExternalStorageMounted()) {
            ToastUtils2.showToast(context, ResourceUtil.getString(R.string.toast_download_sdcard_is_not_available, context));
            fileView.setMultiSelectMode(false);
            updateTitle();
            return;
        }

        XXPermissions.with(context)
                .permission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .request(new PermissionResultListener(this, parentItem, isTransferring));
    }

    /**
     * A single item takes priority over the list. Offline nothing happens.
     */
    public void showDeleteDialog(Five_ANObjectItem selectedItem, ArrayList<Five_ANObjectItem> objectItems) {
        if (!NetworkUtils2.isNetworkAvailable(this.context)) {
            return;
        }
        if (selectedItem != null) {
            this.fileView.showDeleteDialog(selectedItem, null);
        } else if (objectItems != null) {
            this.fileView.showDeleteDialog(null, objectItems);
        }
    }

    /**
     * Deletes starting from the first item of the list. Root and top-level entries cannot be
     * deleted. When the "share_upload_is_show" preference is set, the list is cleared and the run
     * ends silently. Files go straight to deleteItemOnServer, and folders first go through
     * isDirLocked with FolderDeleteCallback.
     */
    public void deleteItems(ArrayList<Five_ANObjectItem> objectItems) {
        if (!ListUtils2.isEmpty(objectItems)) {
            final Five_ANObjectItem parentItem = objectItems.get(0);
            if (this.getCurrentItem() != null && !"root".equals(parentItem.mParentPath)) { // 当前有文件项，根目录无权限

                boolean flag = SharedPreference.getBoolean("share_upload_is_show", false);
                if (flag) {
                    // Clearing the list ends the batch here, and isDeleting is reset so isBusy
                    // reports idle.
                    objectItems.clear();
                    isDeleting = false;
                    return;
                }

                fileView.showLoadingPage(ResourceUtil.getString(R.string.loading_to_delete, context));
                fileView.dismissLoadingDialog();
                fileView.setMultiSelectMode(false);
                updateTitle();
                if (parentItem.size > -1) { // 文件，直接删除
                    deleteItemOnServer(objectItems, parentItem);
                } else { // 文件夹，先检测权限
                    docService.isDirLocked(parentItem.docid, new FolderDeleteCallback(this, parentItem, objectItems));
                }

            } else {
                ToastUtils2.showToastSafely(context, R.string.delete_file_fail_root_no_permission);
                isDeleting = false;
            }
        }
    }

    /**
     * Size -1 picks the "dir" type for the delete call, and anything else "file". DeleteCallback
     * gets the whole list and this item to carry the batch on.
     */
    public void deleteItemOnServer(ArrayList<Five_ANObjectItem> items, Five_ANObjectItem item) {
        String docType = (item.size == -1) ? "dir" : "file";
        docService.deleteDoc(docType, item.docid, new DeleteCallback(this, items, item));
    }

    /**
     * Ends a download run once remaining reaches zero or below. Unless silent, it shows
     * download-added when totalCount differs from successCount, or already-exists when they match
     * and showToast is still true. For example, total 3 and success 1 give download-added. It then
     * resets showToast, isTransporting, the three download tips and both counters.
     */
    void onTaskFinished(int remaining, boolean silent) {
        if (remaining <= 0) {
            if (totalCount != successCount && !silent) {
                ToastUtils2.showToastSafely(context, R.string.download_add_success);
            } else if (showToast && !silent) {
                ToastUtils2.showToastSafely(context, R.string.transport_file_is_exist);
            }
            showToast = true;
            isTransporting = false;

            downloadMissingTip.setShowEnabled(true);
            downloadDeniedTip.setShowEnabled(true);
            downloadLevelTip.setShowEnabled(true);
            successCount = 0;
            totalCount = 0;
        }
    }

    /**
     * Renames on the server, then updates the item in place, redraws, leaves multi-select and
     * syncs local records through saveRename, refreshItem and docCache. A name returned by the
     * server takes precedence over newName. Root and top-level entries cannot be renamed. Each
     * error kind maps to a toast, with folder or file wording chosen by size -1.
     */
    public void renameItem(final Five_ANObjectItem item, final String newName, final int posInList) {
        if (getCurrentItem() != null && !"root".equals(item.mParentPath)) { // 当前有文件项，根目录无权限
            if (NetworkUtils2.isNetworkAvailable(context)) {
                docService.renameFile(item.docid, newName, 1, new FileApiClient2.RenameCallback() {
                    @Override
                    public void onSuccess(String serverName) {
                        // Only updates when the item object is still in currentItems, as matched
                        // by equals.
                        if (currentItems.contains(item)) {
                            int index = currentItems.indexOf(item);
                            String oldName = item.docname;
                            item.docname = serverName == null ? newName : serverName;
                            item.display = item.docname;
                            currentItems.set(index, item);
                            fileView.replaceItems(currentItems);
                            fileView.finishLoading();
                            fileView.setMultiSelectMode(false);
                            updateTitle();
                            saveRename(item);
                            refreshItem(item);
                            try {
                                docCache.update(item);
                            } catch (Exception ex) {

                            }
                        }
                    }
                    @Override
                    public void onFailure(FileInfo error) {
                        if (error.kind == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
                            String message = ResourceUtil.getString(R.string.rename_file_fail_no_permission_do_operation, context);
                            if (item.size == -1) {
                                message = ResourceUtil.getString(R.string.rename_folder_fail_no_permission_do_operation, context);
                            }
                            message = String.format(message, item.docname);
                            ToastUtils2.showToast(context, message);
                        } else if (error.kind == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE || error.kind == ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE || error.kind == ErrorCodeConstants.EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION) {
                            ToastUtils2.showToastSafely(context, R.string.rename_file_fail_file_name_exists);
                        } else if (error.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                            if (item.size == -1) {
                                ToastUtils2.showToastSafely(context, R.string.rename_folder_fail_file_is_not_exists);
                            } else {
                                ToastUtils2.showToastSafely(context, R.string.rename_file_fail_file_is_not_exists);
                            }
                        }
                        else if (error.kind == ErrorCodeConstants.NAME_CANNOT_CONTAIN_ANY_OF_THE_FOLLOWING_CHARACTERS) {
                            ToastUtils2.showToastSafely(context, R.string.illegal_filename);
                        }

                        else if (error.kind == ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL) {
                            if (item.size == -1) {
                                String message = ResourceUtil.getString(R.string.rename_folder_fail_file_user_permission_low_than_folder, context);
                                message = String.format(message, item.docname);
                                ToastUtils2.showToast(context, message);
                            } else {
                                String message = ResourceUtil.getString(R.string.rename_file_fail_file_user_permission_low_than_file, context);
                                message = String.format(message, item.docname);
                                ToastUtils2.showToast(context, message);
                            }
                        } else if (error.kind == ErrorCodeConstants.OPEN_IN_OUT_NETWORK_EXCHANGE) {
                            ToastUtils2.showToastSafely(context, R.string.open_in_out_network_exchange_rename);
                        } else if (error.kind == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
                            String message = (ResourceUtil.getString(R.string.no_rename_operation, context) + ResourceUtil.getString(R.string.the_user_has_been_frozen, context));
                            ToastUtils2.showToast(context, message);
                        } else if (error.kind == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
                            String message = (ResourceUtil.getString(R.string.no_rename_operation, context) + ResourceUtil.getString(R.string.the_folder_create_has_been_frozen, context));
                            ToastUtils2.showToast(context, message);
                        } else if(error.kind == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
                            String message = (ResourceUtil.getString(R.string.asc_user_not_auth_rename,context));
                            ToastUtils2.showToast(context, message);
                        }else if (error.kind == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
                            String message = (ResourceUtil.getString(R.string.asc_doc_author_not_auth_rename,context));
                            ToastUtils2.showToast(context, message);
                        } else if (error.kind == ErrorCodeConstants.FILE_IS_LOCKED) {
                            // 从错误详情中截取锁定者
                            String locker = "";
                            if (error.path != null && error.path.length() > 0) {
                                try {
                                    // The locker's name is cut from error.path, starting ten
                                    // characters after the start of "locked" and ending one
                                    // character before a fixed marker text. Any index problem
                                    // falls back to an empty name, and the toast still shows.
                                    int start = error.path.indexOf("locked") + 10;
                                    int end = error.path.indexOf("\u9519\u8bef\u63d0\u4f9b\u8005") - 1;
                                    locker = error.path.substring(start, end);
                                } catch (Exception ex) {
                                    locker = "";
                                }
                            }
                            String message = String.format(ResourceUtil.getString(R.string.toast_file_locked, context), item.docname, locker);
                            message = ResourceUtil.getString(R.string.no_rename_operation, context) + message;
                            ToastUtils2.showToast(context, message);
                        } else if (NetworkUtils2.isNetworkAvailable(context) && error != null && error.kind == -10000) {
                            ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                        } else if(error.kind == ErrorCodeConstants.URI_ILLEGAL_PARAMS) {
                            ToastUtils2.showToastSafely(context, R.string.rename_failure_long_name);
                        } else if(error.kind == ErrorCodeConstants.FILE_RENAME_TYPE_FORBIDDEN_BY_ADMIN) {
                            String message = String.format(ResourceUtil.getString(R.string.toast_rename_fail_filetype_forbidden_by_admin, context), item.docname);
                            ToastUtils2.showToast(context, message);
                        }else {//未知错误
                            ToastUtils2.showToast(context, error.name);
                        }
                    }
                });
            }
        } else {
            ToastUtils2.showToastSafely(context, R.string.rename_file_fail_root_no_permission);
        }
    }

    /**
     * Fetches the item's current link details and opens the share screen with the item, the link
     * template and the link info. Failures map error kinds to toasts, with owner wording chosen by
     * size -1. A null error is reported as a server timeout.
     */
    public void openShareLink(final Five_ANObjectItem item, final Five_ExternalLinkInfo exLinkInfo) {
        linkService.getLinkDetail(item.docid, AppPreferences.isHttps(context), new FileShareClient.LinkCallback() {
            @Override
            public void onSuccess(Five_LinkInfo linkInfo) {
                fileView.resetLoadingText();
                Intent intent = new Intent(context, Five_ShareActivity.class);
                intent.putExtra("file", item);
                intent.putExtra("externalLinkInfo", exLinkInfo);
                intent.putExtra("linkInfo", linkInfo);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(FileInfo error) {
                fileView.resetLoadingText();
                if (error != null && error.kind == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
                    String message = ResourceUtil.getString(R.string.share_no_file_owner_permission, context);
                    if (item.size == -1) {
                        message = ResourceUtil.getString(R.string.share_no_folder_owner_permission, context);
                    }
                    ToastUtils2.showToast(context, message);
                } else if (error != null && error.kind == ErrorCodeConstants.SHSRE_LINK_NOT_SHARE_PERMISSION_ERROR) {
                    ToastUtils2.showToastSafely(context, R.string.share_no_share_permission);
                } else if (error != null && error.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                    ToastUtils2.showToastSafely(context, R.string.share_file_or_folder_not_exists);
                } else if (error != null && error.kind == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
                    ToastUtils2.showToastSafely(context, R.string.the_user_has_been_frozen);
                } else if (error != null && error.kind == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
                    ToastUtils2.showToastSafely(context, R.string.the_folder_create_has_been_frozen);
                } else if(error != null && error.kind == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
                    ToastUtils2.showToastSafely(context, R.string.asc_user_not_auth_share);
                }else if (error != null && error.kind == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
                    ToastUtils2.showToastSafely(context, R.string.asc_doc_author_not_auth_share);
                } else if (error != null && error.kind == -10000) {
                    ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                } else if (error != null) {
                    fileView.resetLoadingText();
                    ToastUtils2.showToast(context, error.name);
                } else {
                    fileView.resetLoadingText();
                    ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                }
            }
        });
    }

    /**
     * Owner path of inner links: fetches the owner list for the docid, then continues to
     * openInnerLink. Failures reset the loading text and show a not-found or server message.
     */
    public void openInnerTemplate(final Five_ANObjectItem parentItem, final Five_InnerTemplateInfo templateInfo)  {

        innerLinkService.listOwners(parentItem.docid, new OwnerPermApiClient.OwnerListCallback() {

            @Override
            public void onSuccess(ArrayList<Five_Ownerinfo> ownerInfoList) {
                openInnerLink(parentItem, templateInfo, ownerInfoList);
            }

            @Override
            public void onFailure(FileInfo e) {
                fileView.resetLoadingText();
                if (e != null) {
                    if (e.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        ToastUtils2.showToastSafely(context, R.string.share_file_or_folder_not_exists);
                    } else if (NetworkUtils2.isNetworkAvailable(context)) {
                        ToastUtils2.showToast(context, e.name);
                    }
                }
            }
        });
    }

    /**
     * Last step of the owner path. It fetches the permission list and opens the inner-link screen
     * with the path, item, template, owners and permissions packed into one Bundle under "bundle".
     * The non-owner path in showInnerLink passes extras directly instead.
     */
    public void openInnerLink(final Five_ANObjectItem anObjectItem, final Five_InnerTemplateInfo templateInfo, final ArrayList<Five_Ownerinfo> ownerInfoList) {

        innerLinkService.listPermissions(anObjectItem.docid, new OwnerPermApiClient.PermissionListCallback() {
            @Override
            public void onSuccess(ArrayList<Five_Perminfo> perminfoList) {
                fileView.resetLoadingText();
                Intent intent = new Intent(context, Five_InnerLinkActivity.class);
                Bundle b = new Bundle();
                b.putString("innerLink", buildDocPath(anObjectItem));
                b.putSerializable("chooseShare", anObjectItem);
                b.putSerializable("innerTemplateInfo", templateInfo);
                b.putParcelableArrayList("ownerInfoList", ownerInfoList);
                b.putParcelableArrayList("permInfoList", perminfoList);

                intent.putExtra("bundle", b);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(FileInfo e) {
                fileView.resetLoadingText();
                if (e != null) {
                    if (e.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        ToastUtils2.showToastSafely(context, R.string.share_file_or_folder_not_exists);
                    } else if (NetworkUtils2.isNetworkAvailable(context)) {
                        ToastUtils2.showToast(context, e.name);
                    }

                }
            }
        });

    }

    /**
     * Builds the readable path shown for an inner link: a prefix, then folder names, then the
     * item's name. The prefix is the stored inner-link prefix, or a fixed one when the package
     * name matches one value. For example, stack [Docs, Plans] and item Q1 give prefix +
     * "Docs/Plans/Q1".
     */
    private String buildDocPath(Five_ANObjectItem item) {
        boolean isAnyShareCloud = "com.lanmeto.anysharecloud".equals(context.getPackageName());
        Intent intent = Five_MainActivity.instance.getIntent();
        if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
            StringBuffer path = new StringBuffer(!isAnyShareCloud ? AppPreferences.getInternalLinkPrefix(context) : "AnyShare Cloud://");
            String parentPath = intent.getStringExtra("parentPath");
            // On a tag-1 start, the parentPath extra up to its last slash goes first. For example,
            // "Team/Shared/Docs" contributes "Team/Shared/".
            if (parentPath != null && parentPath.length() > 0) {
                int lastSlash = parentPath.lastIndexOf("/");
                if (lastSlash != -1) {
                    path.append(parentPath.substring(0, lastSlash) + "/");
                }
            }

            if (!ListUtils2.isEmpty(pathStack)) {
                Iterator<Five_ANObjectItem> itor = pathStack.iterator();
                while (itor.hasNext()) {
                    Five_ANObjectItem anObjectItem2 = itor.next();
                    path.append(anObjectItem2.docname + "/");
                }
            }
            path.append(item.docname);
            return path.toString();
        } else {
            StringBuffer path = new StringBuffer(!isAnyShareCloud ? AppPreferences.getInternalLinkPrefix(context) : "AnyShare Cloud://");
            // Outside a tag-1 start, a top-level entry gets only prefix plus name, since the stack
            // holds nothing above it.
            if ("root".equals(item.mParentPath)) {
                path.append(item.docname);
                return path.toString();
            } else {
                if (!ListUtils2.isEmpty(pathStack)) {
                    Iterator<Five_ANObjectItem> itor = pathStack.iterator();
                    while (itor.hasNext()) {
                        Five_ANObjectItem anObjectItem2 = itor.next();
                        path.append(anObjectItem2.docname + "/");
                    }
                }
                path.append(item.docname);
                return path.toString();
            }
        }
    }

    /**
     * Checks permission 8 on the current folder with the server and starts the activity through
     * navigator only when granted. When navigator is null nothing starts. Needs a current folder.
     * A denial or an error resets the loading text and shows a toast.
     */
    public void startActivityInDir(final Class<?> class1) {
        if (NetworkUtils2.isNetworkAvailable(context)) {
            fileView.showLoadingPage(ResourceUtil.getString(R.string.loading, context));
            fileView.dismissLoadingDialog();
            docService.checkPermission(getCurrentItem().docid, 8, new FileApiClient2.PermissionCallback() {
                @Override
                public void onDenied() { // 没有(保存)权限
                    fileView.resetLoadingText();
                    ToastUtils2.showToastSafely(context, R.string.toast_upload_fail_no_permission_do_operation);
                }
                @Override
                public void onSuccess() {
                    fileView.resetLoadingText();
                    Intent intent = new Intent(context, class1);
                    if(navigator!=null) navigator.startActivity(intent);
                }

                @Override
                public void onError(FileInfo error) {
                    fileView.resetLoadingText();
                    if (error.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        ToastUtils2.showToastSafely(context, R.string.toast_upload_fail_folder_is_not_exist);
                    } else if (error.kind == -1001) {// 网络未连接
                        ToastUtils2.showToastSafely(context, R.string.network_connect_failure);
                    } else {
                        ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                    }
                }
            });
        }
    }

    /**
     * Fills a missing filePath with the name part of fileName, picks the current folder (mode 0)
     * or parentItem as the target, checks create permission there, then queues the files.
     * Exceptions from uploadFiles are swallowed on both paths.
     */
    public void uploadFileInfos(int mode, ArrayList<Five_UploadFileInfo> objectItems, final Five_ANObjectItem parentItem) {
        for (Five_UploadFileInfo info : objectItems) {
            // For fileName "/sdcard/a/b.jpg", filePath becomes "b.jpg", which uploadFiles then
            // checks for a legal name.
            if (info.filePath == null) {
                File file = new File(info.fileName);
                info.filePath = file.getName();
            }
        }
        final ArrayList<Five_UploadFileInfo> objectItems1 = objectItems;
        final Five_ANObjectItem item = mode == 0 ? getCurrentItem() : parentItem;

        if (NetworkUtils2.isNetworkAvailable(context)) {
            docService.checkPermission(item.docid, AppConstants.CHECK_PERM_FOR_NEW_CREATE, new FileApiClient2.PermissionCallback() {
                @Override
                public void onDenied() { // 没有(保存)权限
                    ToastUtils2.showToastSafely(context, R.string.toast_upload_fail_no_permission_do_operation);
                }

                @Override
                public void onSuccess() {
                    // 数据过长就开启一个线程进行上传
                    if (objectItems1 != null && objectItems1.size() > 50) {
                        Thread uploadThread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    uploadFiles(objectItems1, item);
                                } catch (Exception ex) {
                                }
                            }
                        };
                        uploadThread.start();
                    } else {
                        try {
                            uploadFiles(objectItems1, item);
                        } catch (Exception ex) {
                        }
                    }
                }

                @Override
                public void onError(FileInfo error) {
                    if (error != null && (error.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS || error.kind == ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NOT_EXISTS)) {
                        ToastUtils2.showToastSafely(context, R.string.toast_upload_fail_folder_is_not_exist);
                        return;
                    }
                    if (NetworkUtils2.isNetworkAvailable(context) && error != null && error.kind == -10000) {
                        ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                    }
                }
            });
        }
    }

    /**
     * 传输服务添加任务
     */
    public void addUploadTask(Five_UploadFileInfo info, Five_ANObjectItem parentItem) {
        Five_UploadTaskData taskData = new Five_UploadTaskData();
        // 设置分段信息
        if (info.fileSize > partMinSize) {
                    } else {
                    }
        // Builds a fresh task with status and progress 0, a time-based id, the current time, onDup
        // 2 and the target folder. UploadManager holds it after addTask.
        taskData.setObjectItem(parentItem);
        taskData.setStatus(0);
        taskData.setProgress(0);
        taskData.setTaskId("" + RandomUtil.timeBasedId());
        taskData.setFileInfo(info);
        taskData.timestamp = new Date().getTime();
        taskData.onDup = 2;
        UploadManager.getInstance().addTask(taskData);
    }

    /**
     * Row-tap handler. Size -1 opens the row as a folder through openItem. Otherwise the file is
     * stamped with the current folder's context, queued for download when it is not media, and
     * opened with FileUtils2 together with the current list.
     */
    public void openDirectoryItem(Parcelable listState, String sortOrder, String sortField, final Five_ANObjectItem anObjectItem) {
        fileView.setMultiSelectMode(false);
        updateTitle();
        fileView.setUploadVisible(getCurrentItem() != null);
        if(anObjectItem == null){
            return;
        }
        if (anObjectItem.size == -1) {
            openItem(anObjectItem, listState, sortOrder, sortField);
        } else {
            anObjectItem.mParentDocId = getCurrentItem().docid;
            anObjectItem.doctype = getCurrentItem().doctype;
            anObjectItem.typeName = getCurrentItem().typeName;
            downloadToOpen(anObjectItem);
            FileUtils2.openFile(context, anObjectItem, currentItems);
        }
    }

    /**
     * Static hand-off to the destination picker. The startCopyOrCut methods fill these before
     * starting Five_DestParentActivity, so each new pick overwrites the previous one.
     */
    public static ArrayList<Five_ANObjectItem> selectedDirs;
    public static ArrayList<Five_ANObjectItem> selectedItems;

    /**
     * Single-item copy or move. A directory goes into selectedDirs, the item travels as
     * "singleChooseItem", and the current docid goes as "parentItemDocid" when not at root.
     * selectedItems keeps whatever an earlier pick left there.
     */
    public void startCopyOrCut(int copyOrCut, Five_ANObjectItem item) {
        ArrayList<Five_ANObjectItem> dirs = new ArrayList<>();
        if (item.mIsDirectory && item.ismIsDirectory()) {//目录
            dirs.add(item);
        }
        Intent intent = new Intent(context, Five_DestParentActivity.class);
        intent.putExtra("copyOrCut", copyOrCut);//判断是复制还是移动
        selectedDirs = new ArrayList<>();
        selectedDirs = dirs;
        if (item != null) {
            intent.putExtra("singleChooseItem", item);
        }
        if (getCurrentItem() == null || TextUtils.isEmpty(getCurrentItem().docid)) {
        } else {//不在根目录时传入当前文件夹
            intent.putExtra("parentItemDocid", getCurrentItem().docid);
        }
        context.startActivity(intent);
    }

    /**
     * Same hand-off for every chosen row in currentItems. It fills both selectedItems and
     * selectedDirs, and copyOrCut tells the picker which operation it is.
     */
    public void startCopyOrCutSelected(int copyOrCut) {
        ArrayList<Five_ANObjectItem> dirs = new ArrayList<>();
        ArrayList<Five_ANObjectItem> chosen = new ArrayList<>();
        for (Five_ANObjectItem item1 : currentItems) {
            if (item1.isChooseState) {
                chosen.add(item1);
                if (item1.ismIsDirectory()) {//目录
                    dirs.add(item1);
                }
            }
        }
        Intent intent = new Intent(context, Five_DestParentActivity.class);
        intent.putExtra("copyOrCut", copyOrCut);//判断是复制还是移动
        selectedDirs = new ArrayList<>();
        selectedDirs = dirs;
        selectedItems = new ArrayList<>();
        selectedItems = chosen;

        if (getCurrentItem() == null || TextUtils.isEmpty(getCurrentItem().docid)) {
        } else {//不在根目录时传入当前文件夹
            intent.putExtra("parentItemDocid", getCurrentItem().docid);
        }

        context.startActivity(intent);
    }

    /**
     * Same as startCopyOrCutSelected, but reads the chosen flags from the given list instead of
     * currentItems.
     */
    public void startCopyOrCutList(int copyOrCut, ArrayList<Five_ANObjectItem> itemList) {
        ArrayList<Five_ANObjectItem> dirs = new ArrayList<>();
        ArrayList<Five_ANObjectItem> chosen = new ArrayList<>();
        for (Five_ANObjectItem item : itemList) {
            if (item.isChooseState) {
                chosen.add(item);
                if (item.ismIsDirectory()) {//目录
                    dirs.add(item);
                }
            }
        }
        Intent intent = new Intent(context, Five_DestParentActivity.class);
        intent.putExtra("copyOrCut", copyOrCut);//判断是复制还是移动
        selectedDirs = new ArrayList<>();
        selectedDirs = dirs;
        selectedItems = new ArrayList<>();
        selectedItems = chosen;

        if (getCurrentItem() == null || TextUtils.isEmpty(getCurrentItem().docid)) {
        } else {//不在根目录时传入当前文件夹
            intent.putExtra("parentItemDocid", getCurrentItem().docid);
        }

        context.startActivity(intent);
    }

    /**
     * Appends the items to currentItems, then copies the whole list into targetFolder.
     * isCurrentDir tells the copy controller when the target is the folder on screen. Offline it
     * only leaves multi-select and redraws.
     */
    public void copyItemsChecked(Five_ANObjectItem targetFolder, ArrayList<Five_ANObjectItem> aNObjectItems, Five_ANObjectItem chosenItem) {
        if (!ListUtils2.isEmpty(aNObjectItems)) {
            currentItems.addAll(aNObjectItems);
        }
        if (NetworkUtils2.isNetworkAvailable(context)) {
            ArrayList<Five_ANObjectItem> items = new ArrayList<>();
            items.addAll(this.currentItems);
            String currentDocId = "";
            if (getCurrentItem() != null) { currentDocId = getCurrentItem().docid; }
            boolean isCurrentDir = false;
            if (!TextUtils.isEmpty(currentDocId) && !TextUtils.isEmpty(targetFolder.docid) && currentDocId.equals(targetFolder.docid)) {
                isCurrentDir = true;
            }
            this.copyOperation.startCopy(this, items, targetFolder, isCurrentDir, chosenItem);
        } else {
            fileView.setMultiSelectMode(false);
            updateTitle();
            fileView.replaceItems(currentItems);
        }
    }

    /**
     * Keys the scroll state the way MSG_LOAD_LIST and goBack read it: "root" at top, otherwise
     * mParentDocId when set, else the folder's own docid.
     */
    public void saveListState(Parcelable state) {
        if (this.getCurrentItem() == null) {
            this.listStates.put("root", state);
        } else if (TextUtils.isEmpty(this.getCurrentItem().mParentDocId)) {
            this.listStates.put(this.getCurrentItem().docid, state);
        } else {
            this.listStates.put(this.getCurrentItem().mParentDocId, state);
        }
    }

}
