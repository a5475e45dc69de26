/*
 * Drives a file-list screen. It fetches entry documents from the server, folds their
 * slash-separated ids into a parent-to-children tree in dirCache, and tracks the open folder as
 * the top of dirStack. Real folders (isTrueFolder) are listed through requestDirList with
 * DirRequestCallback, and observeDirItems writes the result to fileStore before showing it.
 * Virtual folders are served from dirCache. When the network check or a request fails, lists come
 * from fileStore or from the entry JSON saved in entryCacheStore. init must run first, because it
 * creates dirStack, items and both stores.
 */
package com.lanmeto.anyshare.filelist2;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.FileSortOperateManager;
import com.lanmeto.anyshare.filelist.FileActionView;
import com.lanmeto.anyshare.filelist.FileListFragment;
import com.lanmeto.anyshare.global.requestbean.DirListBean;
import com.lanmeto.anyshare.global.requestbean.EntrydocGetBean;
import com.lanmeto.anyshare.global.requestbean.FileCollectCheckBean;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.DocSummary;
import com.lanmeto.libcommon.global.interf.Convert2CallBack;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.rx.RxSchedulers;
import com.lanmeto.libcommon.thread.MainThread;
import com.lanmeto.libcommon.thread.WorkThread;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.ListUtils;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SortUtils;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.modulebase.cache3.DocumentDao;
import com.lanmeto.modulebase.cache3.EntryFileDao;
import com.lanmeto.modulebase.listener.ContinueListener;
import com.lanmeto.modulebase.database.entity.EntryFileCacheInfo;
import com.lanmeto.modulebase.provider.MainProvider;
import com.lanmeto.modulebase.transport.TransportProviderHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileListPresenter implements TextEntryListener {
    /**
     * Tags the entry and directory-list requests so that navigateBack can cancel pending ones with
     * HttpHelper.cancel; the favorites check in showItems is sent without this tag.
     */
    public static final String TAG = "com.lanmeto.anyshare.k.c.n";
    private String currentPath;
    FileActionView view;
    /**
     * Children of every folder known from the entry list, keyed by their mParentPath ("root" for
     * top-level entries). buildTree fills it through addToParent, and loadFromDb and each
     * successful entry fetch rebuild it from an empty map.
     */
    private HashMap<String, ArrayList<ANObjectItem>> dirCache = new HashMap<>();
    /**
     * Saved list scroll positions, keyed as saveScrollState chooses: "root", the current folder's
     * mParentDocId, or its docid.
     */
    private HashMap<String, Parcelable> scrollStates = new HashMap<>();
    /**
     * When non-empty, navigateBack stops at the first stacked folder, buildPath builds paths from
     * this id, and stale directory replies blank the list.
     */
    private String innerRootId;
    /**
     * Opened folders with the current one last; getCurrentDir returns null while the stack is
     * empty. buildTree replaces the top entry with the selected folder.
     */
    private ArrayList<ANObjectItem> dirStack;
    private ArrayList<ANObjectItem> cachedList = null;
    Context context;
    /**
     * The list on screen; selection, insert and removal act on it. loadLocalDir and loadCachedList
     * replace the reference with rows read from fileStore, while most other methods clear and
     * refill it in place.
     */
    ArrayList<ANObjectItem> items = null;
    private EntryFileDao entryCacheStore = null;
    DocumentDao fileStore = null;
    private Disposable saveDisposable;
    private Disposable loadDisposable;
    /**
     * Allows one follow-up reloadDirectory after an entry fetch or a failed network check. It is
     * set before the follow-up and cleared when the follow-up ends, so the calls do not repeat.
     */
    private boolean retried = false;
    /**
     * Counts of selected folders (size -1) and files, kept in step with isChooseState by
     * toggleSelect and selectAll; updateSelectionUi compares their sum with items.size().
     */
    private int selectedDirCount;
    private int selectedFileCount;
    private MainProvider mainProvider;
    /**
     * True while a directory-list request from onTextEntered is outstanding. DirRequestCallback
     * clears it, and insertItem ignores new items in the meantime so that the reply does not
     * overwrite them.
     */
    boolean loadingDir = false;
    private boolean destroyed = false;

    public FileListPresenter(Context context, FileActionView view, FileListFragment.FileListCallback callback,
                             FileSortOperateManager fileSortManager, String innerRootId) {
        this.view = view;
        this.context = context;
        this.innerRootId = innerRootId;
        // Looks up MainProvider through the ARouter path; jumpToFile and openChild use it to open
        // files.
        mainProvider = (MainProvider) ARouter.getInstance().build("/main/MainProvider").navigation();
    }

    public boolean hasPendingLoad() {
        // Always reports false.
        return false;
    }

    private void persistItem(ANObjectItem item) {
        // Without a scheduler, the fileStore write runs on the calling thread when subscribed. The
        // disposable is kept so that disposeSubscriptions can cancel it.
        saveDisposable = Observable.create(emitter -> fileStore.saveOrUpdate(item)).subscribe();
    }

    private void popDir() {
        // An empty stack is left as it is, so callers can pop without checking first.
        if (dirStack.size() > 0) {
            dirStack.remove(dirStack.size() - 1);
        }
    }

    /**
     * The copy is taken here, on the main thread that clears and refills items; the flags are read
     * into its entries on the worker thread, then the whole list is pushed to the view.
     */
    public void refreshCacheStatus() {
        // For a null or empty items the copy is null, which skips the flag pass but still hands
        // items to the view.
        final ArrayList<ANObjectItem> cachedItems = CommonUtils.isNullOrEmpty(items) ? null : new ArrayList<>(items);
        WorkThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (cachedItems != null) {
                    for (int i = 0; i < cachedItems.size(); i++) {
                        cachedItems.get(i).isCache = TransportProviderHolder.getInstance().getTransportProvider().isItemQueued(cachedItems.get(i));
                    }
                }
                view.sortAndShowItems(items);
            }
        });
    }

    /**
     * Recomputes the queued-transfer flag on a copy for every entry that has a docid, then refills
     * items and refreshes the view. Entries without a docid keep their old flag. An empty list
     * leaves the view untouched.
     */
    public void updateCacheMarks() {
        if (!CommonUtils.isNullOrEmpty(items)) {
            ArrayList<ANObjectItem> refreshedItems = new ArrayList<>();
            refreshedItems.addAll(items);
            for (ANObjectItem file : refreshedItems) {
                if (!TextUtils.isEmpty(file.docid)) {
                    file.isCache = TransportProviderHolder.getInstance().getTransportProvider().isItemQueued(file);
                }
            }
            items.clear();
            items.addAll(refreshedItems);
            view.updateItems(items);
            view.finishRefresh();
        }
    }

    public void updateTitle() {
        if (getCurrentDir() != null) {
            view.showTitle(getCurrentDir().docname);
        }
    }

    /**
     * Reloads the current location from local data with the no-network message, and does nothing
     * when no list is shown. With no folder open, the tree is rebuilt from entryCacheStore. A real
     * folder reads its fileStore rows, and a virtual folder is rebuilt from the entry cache with
     * itself selected.
     */
    public void reloadOnNetwork() {
        if (items == null || items.size() <= 0) {
            return;
        }
        view.setSelectMode(false);
        updateTitle();
        view.setUploadVisible(false);
        view.setMultiSelectVisible(false);
        if (getCurrentDir() == null) {
            String errorMsg = context.getResources().getString(R.string.login_config_nonetwork);
            loadFromDb(errorMsg, (String) null);
            return;
        }
        if (getCurrentDir().isTrueFolder) {
            String errorMsg = context.getResources().getString(R.string.login_config_nonetwork);
            loadLocalDir(getCurrentDir().docid, errorMsg);
        } else {
            String errorMsg = context.getResources().getString(R.string.login_config_nonetwork);
            loadFromDb(errorMsg, getCurrentDir().docid);
        }
    }

    /**
     * Reads the fileStore rows stored under parentPath on the worker thread. If restoreScroll is
     * set, the saved scroll state for parentPath is applied and the flag is cleared so it is used
     * only once. With no rows, showError shows errorMsg as a non-root error page.
     */
    final void loadLocalDir(String parentPath, String errorMsg) {
        WorkThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<ANObjectItem> storedItems = (ArrayList<ANObjectItem>) fileStore.listByParent(parentPath);
                    // The rows are read here; items and the view are changed on the main thread.
                    MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                items = storedItems;
                                if (items != null && items.size() > 0) {
                                    if (restoreScroll) {
                                        if (scrollStates.containsKey(parentPath)) {
                                            view.showItemsWithExtra(items, scrollStates.get(parentPath));
                                        } else {
                                            view.sortAndShowItems(items);
                                        }
                                        restoreScroll = false;
                                    } else {
                                        view.sortAndShowItems(items);
                                    }
                                } else {
                                    showError(errorMsg, false);
                                }
                            }
                        });
                }
            });
    }
    /**
     * Without an internet connection, the network-failure text replaces errorMsg and no toast
     * appears; otherwise errorMsg is both toasted and shown. isRoot picks the root-level error
     * view over an error page with an empty list.
     */
    public void showError(String errorMsg, boolean isRoot){
        if(!SystemUtil.hasInternetConnected()){
            if(isRoot){
                view.showError(context.getResources().getString(R.string.network_connect_failure));
            }else{
                view.showErrorPage(new ArrayList<ANObjectItem>(),
                    context.getResources().getString(R.string.network_connect_failure));
            }
        }else{
            ToastUtils.showMessage(errorMsg);
            if(isRoot){
                view.showError(errorMsg);
            }else{
                view.showErrorPage(new ArrayList<ANObjectItem>(),errorMsg);
            }
        }
    }
    public void init(String rootDir, String rootTitle) {
        // Must run before navigation and list methods, which read dirStack and the two stores.
        // Calling it again drops the stack and the shown list.
        dirStack = new ArrayList<>();
        items = new ArrayList<>();
        entryCacheStore = new EntryFileDao();
        fileStore = new DocumentDao();
        view.setUploadVisible(false);
        view.setMultiSelectVisible(false);
    }

    public void setPath(String path) {
        currentPath = path;
    }

    public void showCachedDir(String docid) {
        // Shows a folder's children from dirCache; an unknown docid leaves the view as it was. The
        // "root" list goes through showItems, which checks favorites and does not change items.
        // Other folders are copied into items and sorted.
        if (dirCache != null && dirCache.containsKey(docid)) {
            ArrayList<ANObjectItem> cachedItems = dirCache.get(docid);
            if ("root".equals(docid)) {
                showItems(cachedItems, true, null);
            } else {
                if (items == null || items.isEmpty()) {
                    items = new ArrayList<>();
                } else {
                    items.clear();
                }
                items.addAll(cachedItems);
                view.sortAndShowItems(items);
            }
        }
    }

    public void disposeSubscriptions() {
        // Cancels the latest observeDirItems and persistItem subscriptions if they are still
        // active.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        if (saveDisposable != null && !saveDisposable.isDisposed()) {
            saveDisposable.dispose();
        }
    }

    public String getTypeName() {
        // Outside any folder, the file_personal string is returned.
        if (getCurrentDir() != null) {
            return getCurrentDir().typeName;
        } else {
            return ValuesUtil.getString(R.string.file_personal);
        }
    }

    public void removeItem(ANObjectItem removedFile) {
        // Rebuilds items without the entry whose docid matches removedFile; entries with an empty
        // docid are dropped as well. The same list object is kept, so other references to items
        // stay current.
        if (!CommonUtils.isNullOrEmpty(items)) {
            ArrayList<ANObjectItem> refreshedItems = new ArrayList<>();
            for (ANObjectItem file : items) {
                if (!TextUtils.isEmpty(file.docid) && !file.docid.equals(removedFile.docid)) {
                    refreshedItems.add(file);
                }
            }
            items.clear();
            items.addAll(refreshedItems);
            view.updateItems(items);
            view.finishRefresh();
        }
    }

    public ANObjectItem getCurrentDir() {
        // Returns the top of dirStack, or null before init and after the stack empties.
        if (!CommonUtils.isNullOrEmpty(dirStack)) {
            return dirStack.get(dirStack.size() - 1);
        }
        return null;
    }

    public void loadFromDb(final String noNetInfo, final String rootDir) {
        // Rebuilds the entry tree offline from the docinfos JSON last saved for this user by
        // onTextEnteredWithExtra, then shows rootDir or the root list through buildTree. A missing
        // row, an empty docinfos string or an empty decoded list shows the message as a root
        // error.
        String userId = SharedPreference.getUserId();
        EntryFileCacheInfo cache = entryCacheStore.findLatestByUserid(userId);
        String docinfos = cache != null ? cache.docinfos : null;
        final ArrayList<ANObjectItem> docInfos = new ArrayList<>();

        if (entryCacheStore.findLatestByUserid(SharedPreference.getUserId()) == null || cache.docinfos.equals("")) {
            showError(noNetInfo, true);
            return;
        }
        if (docinfos != null) {
            Gson gson = new Gson();
            LinkedList<ANObjectItem> tem = gson.fromJson(docinfos, new TypeToken<LinkedList<ANObjectItem>>() {
            }.getType());
            // Applies the same field fixes as fetchDocInfos, because the stored text is the raw
            // server array; for example, view_doctype 11 becomes 29 (12 + 17).
            for (ANObjectItem item : tem) {
                item.setAttrState();
                item.mModified = item.modified;
                item.typeName = item.typename;
                if (item.view_doctype == 11) {
                    item.view_doctype = 12 + 17;
                }
                docInfos.add(item);
            }
            cachedList = docInfos;
            // The old tree is discarded so that buildTree starts from an empty map.
            if (dirCache != null) {
                dirCache.clear();
                dirCache = null;
            }
            dirCache = new HashMap<>();
            ArrayList<ANObjectItem> fileModels = new ArrayList<>();
            for (ANObjectItem item : docInfos) {
                // Backslash separators become "/" so that buildTree can split names on "/" level
                // by level alongside the docid segments.
                item.docname = item.docname.replace("\\", "/");
                fileModels.add(item);
            }
            if (fileModels.size() > 0) {
                buildTree(fileModels, rootDir);
                return;
            } else {
                showError(noNetInfo, true);
                return;
            }
        } else {
            showError(noNetInfo, true);
        }
    }

    private void fetchDocInfos(@NonNull final Convert2CallBack<ArrayList<ANObjectItem>, String> callBack) {
        // Posts the entry-document request to the port from SharedPreference.getEacp and decodes
        // the "docinfos" array into items. It passes both the items and the undecoded array text,
        // which the caller stores for offline use. A JSON error becomes an ApiException through
        // handleException. Statuses other than SUCCESS and ERROR call neither callback method.
        EntrydocGetBean request = new EntrydocGetBean();
        HttpHelper
            .defaultBuilder()
            .port(SharedPreference.getEacp())
            .clientTag(TAG)
            .build()
            .postObject(request, new HttpHelper.ResultCallback<String>() {
                @Override
                public void onResult(@NonNull Resource<String> resp) {
                    if (resp.status == Resource.Status.SUCCESS) {
                        try {
                            JSONObject json = new JSONObject(resp.data);
                            String docInfos = json.getString("docinfos");
                            Gson gson = new Gson();
                            ArrayList<ANObjectItem> fileList = gson.fromJson(docInfos, new TypeToken<ArrayList<ANObjectItem>>() {
                            }.getType());
                            if (fileList == null) {
                                fileList = new ArrayList<ANObjectItem>();
                            }
                            // The custom-order flag is reset, then set again if any entry has a
                            // displayorder above 0; for example, orders 0, 0, 3 leave it true.
                            SharedPreference.setIsCustomdocOrder(false);
                            for (ANObjectItem item : fileList) {
                                item.setAttrState();
                                item.mModified = item.modified;
                                item.typeName = item.typename;
                                //文档类型的特别处理
                                if (item.view_doctype == 11) {
                                    item.view_doctype = 12 + 17;
                                }
                                if (item.displayorder > 0) {
                                    SharedPreference.setIsCustomdocOrder(true);
                                }
                            }
                            callBack.onSuccess(fileList, docInfos);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ApiException apiException = ApiException.handleException(e);
                            callBack.onError(apiException);
                        }
                    } else if (resp.status == Resource.Status.ERROR) {
                        callBack.onError(resp.exception);
                    }
                }
            });
    }

    public void updateItem(ANObjectItem item) {
        // Copies the new name and display text into the entry that ListUtils.listFind returns for
        // item, recomputes its queued flag, and refreshes only that row.
        ANObjectItem oldItem = ListUtils.listFind(items, item);
        oldItem.docname = item.docname;
        oldItem.display = item.display;
        oldItem.isCache = TransportProviderHolder.getInstance().getTransportProvider().isItemQueued(oldItem);
        view.refreshItem(items.indexOf(oldItem));
    }

    public String getDocType() {
        if (getCurrentDir() != null) {
            return getCurrentDir().doctype;
        } else {
            return null;
        }
    }

    /**
     * 获取入口文档信息后，将其构造成层级关系的文件列表数据，
     * 然后展示选中的docId对应的目录
     */
    @Override
    public void onTextEnteredWithExtra(String docname, final String selectDocId, final String username, final String password) {
        // The network check runs first. On a bad connection, with a folder open and no retry yet,
        // reloadDirectory gets one more attempt; otherwise the tree is rebuilt from
        // entryCacheStore with selectDocId selected. onNetDisconnect clears retried in that
        // fallback, and onConServiceDisconnect leaves it as it is.
        view.showLoading(ValuesUtil.getString(R.string.loading));
        if (NetWorkCheckUtils.checkBeforeSendReq(new NetWorkCheckUtils.OnCheckBad() {
            @Override
            public void onConServiceDisconnect() {
                if (getCurrentDir() != null && !retried) {
                    retried = true;
                    reloadDirectory(username, password);
                } else {
                    String errorMsg = context.getResources().getString(R.string.login_config_server_notvalid);
                    loadFromDb(errorMsg, selectDocId);
                }
            }

            @Override
            public void onNetDisconnect() {
                if (getCurrentDir() != null && !retried) {
                    retried = true;
                    reloadDirectory(username, password);
                } else {
                    retried = false;
                    String errorMsg = context.getResources().getString(R.string.login_config_nonetwork);
                    loadFromDb(errorMsg, selectDocId);
                }
            }
        })) {
            fetchDocInfos(new Convert2CallBack<ArrayList<ANObjectItem>, String>() {
                @Override
                public void onSuccess(@NonNull ArrayList<ANObjectItem> fileList, @NonNull String docInfos) {
                    // The raw docinfos text is saved per user so that loadFromDb can rebuild the
                    // same tree offline.
                    entryCacheStore.save(new EntryFileCacheInfo(SharedPreference.getUserId(), docInfos));
                    cachedList = fileList;
                    if (dirCache != null) {
                        dirCache.clear();
                        dirCache = null;
                    }
                    dirCache = new HashMap<>();
                    ArrayList<ANObjectItem> fileModels = new ArrayList<>();
                    for (ANObjectItem item : fileList) {
                        item.docname = item.docname.replace("\\", "/");
                        item.display = item.docname;
                        fileModels.add(item);
                    }
                    // An empty entry list clears items and shows it empty, and the follow-up
                    // reload is skipped.
                    if (CommonUtils.isNullOrEmpty(fileModels)) {
                        items.clear();
                        view.sortAndShowItems(items);
                        view.finishRefresh();
                        view.showItems(fileModels);
                        return;
                    }
                    // buildTree may make selectDocId the current folder, and the follow-up
                    // reloadDirectory then refreshes it. For a real folder the follow-up lists it
                    // with onTextEntered. A virtual folder refetches entries once more, and on
                    // that pass this branch clears retried.
                    buildTree(fileModels, selectDocId);
                    if (getCurrentDir() != null && !retried) {
                        retried = true;
                        reloadDirectory(username, password);
                    } else {
                        retried = false;
                    }
                }

                @Override
                public void onError(@NonNull ApiException throwable) {
                    // Codes of 500000 and above, with no folder open, show a null list and skip
                    // the offline fallback.
                    if (throwable.errorCode >= 500000 && getCurrentDir() == null) {
                        view.showItems((ArrayList<ANObjectItem>) null);
                        return;
                    }
                    // The network check is evaluated before the code test, so on a bad network its
                    // callback loads the offline tree. When the check passes, code -10000 gets the
                    // timeout message and any other failure gets the server's errorMsg.
                    if (NetWorkCheckUtils.checkBeforeSendReq(new NetWorkCheckUtils.OnCheckBad() {
                        @Override
                        public void onConServiceDisconnect() {
                            String errorMsg = context.getResources().getString(R.string.login_config_server_notvalid);
                            loadFromDb(errorMsg, selectDocId);
                        }

                        @Override
                        public void onNetDisconnect() {
                            String errorMsg = context.getResources().getString(R.string.login_config_nonetwork);
                            loadFromDb(errorMsg, selectDocId);
                        }
                    }) && throwable.errorCode == -10000) {
                        String errorMsg = context.getResources().getString(R.string.login_config_server_timeout);
                        loadFromDb(errorMsg, selectDocId);
                    } else {
                        loadFromDb(throwable.errorMsg, selectDocId);
                    }
                    // As on success, one follow-up reload is allowed when a folder is open.
                    if (getCurrentDir() != null && !retried) {
                        retried = true;
                        reloadDirectory(username, password);
                    } else {
                        retried = false;
                    }
                }
            });
        }
    }

    public void toggleCollect(ANObjectItem collectedItem) {
        // Copies the new otag of collectedItem into the first entry with the same docid and
        // refreshes only that row; with no match, no row is refreshed.
        if (!CommonUtils.isNullOrEmpty(items)) {
            ArrayList<ANObjectItem> revertedItems = new ArrayList<>(items);
            int updatedIndex = -1;
            for (int i = 0; i < revertedItems.size(); i++) {
                ANObjectItem file = revertedItems.get(i);
                if (!TextUtils.isEmpty(file.docid) && file.docid.equals(collectedItem.docid)) {
                    file.otag = collectedItem.otag;
                    file.isCache = TransportProviderHolder.getInstance().getTransportProvider().isItemQueued(file);
                    updatedIndex = i;
                    break;
                }
            }
            items.clear();
            items.addAll(revertedItems);
            if (updatedIndex != -1) {
                view.refreshItem(updatedIndex);
            }
        }
    }

    public ArrayList<ANObjectItem> getRootList() {
        // Returns the top-level entries from dirCache, or null when the tree is empty or has no
        // "root" key.
        if (!CommonUtils.isNullOrEmpty(
            dirCache.values())) {
            return dirCache.get("root");
        }
        return null;
    }
    public ArrayList<ANObjectItem> getSelectedItems() {
        // Returns the entries whose isChooseState is set, in list order.
        return ListUtils.listFilter(items, item -> item.isChooseState);
    }

    public void insertItem(ANObjectItem newItem) {
        // Adds an item created in the current folder, then saves it to fileStore. A null item, no
        // open folder, an item that belongs to another parent, or a directory load in progress
        // causes the call to be ignored. An existing entry with the same docid is replaced.
        if (getCurrentDir() == null || newItem == null) {
            return;
        }
        if (!TextUtils.isEmpty(newItem.mParentPath) && !newItem.mParentPath.equals(
            getCurrentDir().docid)) {
            return;
        }
        if (loadingDir) {
            return;
        }
        ArrayList<ANObjectItem> newItems = new ArrayList<>();
        int insertPos = -1;
        if (!CommonUtils.isNullOrEmpty(items)) {
            for (ANObjectItem file : items) {
                if (file.docid.equals(newItem.docid)) {
                    continue;
                }
                newItems.add(file);
            }
            if (newItems.contains(newItem)) {
                return;
            }
            //寻找到第一个文件的位置,并在文件夹末尾插入,没有文件则在最后插入
            for (int i = 0; i < newItems.size(); i++) {
                ANObjectItem tmp = newItems.get(i);
                if (tmp.size > -1) {
                    insertPos = i;
                    break;
                }
            }
            // Folders have size -1, so the first non-negative size marks the first file. For
            // example, with [dir, dir, file] the item goes to index 2; with only folders it is
            // appended.
            if (insertPos != -1 && insertPos < newItems.size()) {
                newItems.add(insertPos, newItem);
            } else {
                newItems.add(newItem);
            }
            items.clear();
            items.addAll(newItems);
            view.updateItems(items);
            view.setAllSelected(false);
        } else {
            // With nothing shown, the list holds only the new item and is sorted for display.
            newItems.add(newItem);
            if (null == items) {
                items = new ArrayList<ANObjectItem>();
            }
            items.addAll(newItems);
            view.sortAndShowItems(items);
            view.finishRefresh();
        }
        persistItem(newItem);
    }

    /**
     * Resets the action bar and reloads the current location. With no folder open, the entry tree
     * is refetched. Otherwise the first pass refetches entries with the current docid selected,
     * and onTextEnteredWithExtra calls back here with retried set. On that second pass a real
     * folder is listed with onTextEntered and retried is cleared, while a virtual folder refetches
     * entries again. A failed network check only stops the refresh spinner, and the load still
     * goes ahead.
     */
    public void reloadDirectory(final String username, final String password) {
        view.setSelectMode(false);
        updateTitle();
        view.setUploadVisible(false);
        view.setMultiSelectVisible(false);
        if (!NetWorkCheckUtils.checkBeforeSendReq()) {
            view.finishRefresh();
        }
        if (getCurrentDir() == null) {
            onTextEnteredWithExtra((String) null, (String) null, username, password);
        } else {
            if (!retried) {
                openDocPath(getCurrentDir().docid, username, password);
            } else {
                if (getCurrentDir().isTrueFolder) {
                    onTextEntered(getCurrentDir().docid, username, password);
                    retried = false;
                } else {
                    openDocPath(getCurrentDir().docid, username, password);
                }
            }
        }
    }

    private void requestDirList(final String dirExpand, final ConvertCallBack<ArrayList<DocSummary>> callBack) {
        // Posts the directory-list request to the port from SharedPreference.getEfast and parses
        // the reply on the worker thread, so callBack runs there. Subfolders from "dirs" come
        // first, then files from "files". A missing array or bad JSON reaches callBack.onError.
        DirListBean request = new DirListBean(dirExpand);
        HttpHelper
            .defaultBuilder()
            .port(SharedPreference.getEfast())
            .clientTag(TAG)
            .build()
            .postObject(request, new HttpHelper.ResultCallback<String>() {
                @Override
                public void onResult(@NonNull final Resource<String> resp) {
                    WorkThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (resp.status == Resource.Status.SUCCESS) {
                                    try {
                                        ArrayList<DocSummary> fileList = new ArrayList<>();
                                        JSONObject json = new JSONObject(resp.data);
                                        JSONArray jsonarray = json.getJSONArray("dirs");
                                        JSONArray jsonfilearray = json.getJSONArray("files");
                                        for (int i = 0, length = jsonarray.length(); i < length; i++) {
                                            fileList.add(new DocSummary(jsonarray.getJSONObject(i)));
                                        }
                                        for (int i = 0, length = jsonfilearray.length(); i < length; i++) {
                                            fileList.add(new DocSummary(jsonfilearray.getJSONObject(i)));
                                        }
                                        callBack.onSuccess(fileList);
                                    } catch (JSONException e) {
                                        ApiException apiException = ApiException.handleException(e);
                                        callBack.onError(apiException);
                                    }
                                } else if (resp.status == Resource.Status.ERROR) {
                                    callBack.onError(resp.exception);
                                }
                            }
                        });
                }
            });
    }

    @Override
    public void onTextEntered(final String title, final String path, final String username) {
        // title is used as the directory id here: it keys both the list request and the fileStore
        // fallback used when the network check fails.
        if (!NetWorkCheckUtils.checkBeforeSendReq(new NetWorkCheckUtils.OnCheckBad() {
            @Override
            public void onConServiceDisconnect() {
                String errorMsg = context.getResources().getString(R.string.login_config_server_notvalid);
                loadLocalDir(title, errorMsg);
            }

            @Override
            public void onNetDisconnect() {
                String errorMsg = context.getResources().getString(R.string.login_config_nonetwork);
                loadLocalDir(title, errorMsg);
            }
        })) {
            return;
        }
        // Set before the request so that insertItem sees the load in progress until
        // DirRequestCallback clears the flag.
        loadingDir = true;
        view.showLoading(ValuesUtil.getString(R.string.loading));
        requestDirList(title, new DirRequestCallback(this, title));
    }

    public ArrayList<ANObjectItem> sortItems(ArrayList<ANObjectItem> items) {
        ArrayList<ANObjectItem> sorted;
        boolean sortName = SharedPreference.getSort();
        sorted = SortUtils.sortByName(items, sortName ? "name" : "time",
                getCurrentDir() != null && "userdoc".equals(getCurrentDir().doctype) && getCurrentDir().docid.split("/").length == 3);
        for (ANObjectItem item : sorted) {
            item.isCache = TransportProviderHolder.getInstance().getTransportProvider().isItemQueued(item);
        }
        this.items.clear();
        this.items.addAll(sorted);
        return sorted;
    }

    void observeDirItems(final String dirId, final ArrayList<ANObjectItem> items) {
        // Replaces the fileStore rows of dirId with the new items, then shows them on the main
        // thread. PathItems carries dirId so that a reply for a folder that is no longer current
        // is not shown. In that case, with innerRootId set the list is blanked; otherwise only the
        // refresh spinner stops.
        loadDisposable = Observable.<PathItems>create(emitter -> {
                fileStore.deleteByParentPath(dirId);
                fileStore.insertAll(items);
                emitter.onNext(new PathItems(dirId, items));
            }).compose(RxSchedulers.ioToMain()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(pathItems -> {
                    if (getCurrentDir() == null || !getCurrentDir().docid.equals(pathItems.docid)) {
                        if (innerRootId != null && innerRootId.length() > 0) {
                            view.onLoadFinished();
                            ArrayList<ANObjectItem> hideItems = new ArrayList<ANObjectItem>();
                            view.sortAndShowItems(hideItems);
                        } else {
                            view.finishRefresh();
                        }
                        return;
                    }
                    ArrayList<ANObjectItem> dirFileItems = pathItems.items;
                    // The scroll state is looked up by the current folder's mParentDocId when set,
                    // else by its docid, the same choice saveScrollState makes. restoreScroll is
                    // cleared after one use.
                    if (restoreScroll) {
                        if (TextUtils.isEmpty(getCurrentDir().mParentDocId)) {
                            if (scrollStates.containsKey(getCurrentDir().docid)) {
                                view.showItemsWithExtra(dirFileItems, scrollStates.get(getCurrentDir().docid));
                            } else {
                                view.sortAndShowItems(dirFileItems);
                            }
                        } else {
                            if (scrollStates.containsKey(getCurrentDir().mParentDocId)) {
                                view.showItemsWithExtra(dirFileItems, scrollStates.get(getCurrentDir().mParentDocId));
                            } else {
                                view.sortAndShowItems(dirFileItems);
                            }
                        }
                        restoreScroll = false;
                    } else {
                        view.sortAndShowItems(dirFileItems);
                    }
            });
    }

    public void toggleCollected(ANObjectItem tem) {
        String mountpoint = tem.docid.split("gns://")[1];
        if (!mountpoint.contains("/")) {
            view.toggleCollected(tem.docid);
            return;
        }
        if (!CommonUtils.isNullOrEmpty(items)) {
            ANObjectItem collectedItem = ListUtils.listFind(items, tem);
            collectedItem.collected = !collectedItem.collected;
            view.refreshItem(items.indexOf(collectedItem));
        }
    }

    private void openDocPath(String targetDocId, String username, String password) {
        // Refetches the entry list with targetDocId selected, so buildTree makes that folder
        // current if it is found.
        onTextEnteredWithExtra((String) null, targetDocId, username, password);
    }

    /**
     * setAllSelected receives true exactly when every item is selected. For example, with 3 items, 2
     * files plus 1 dir selected gives true.
     */
    private void updateSelectionUi(int clickedItemPos) {
        //更新编辑状态
        view.setAllSelected(items.size() == selectedFileCount + selectedDirCount);
        // More actions are enabled while at least one entry is selected.
        view.setMoreOperateEnabled(selectedFileCount + selectedDirCount > 0);
        // A clicked position refreshes one row; -1, as passed by selectAll, refreshes all rows.
        if (clickedItemPos >= 0) {
            view.refreshItem(clickedItemPos);
        } else {
            view.notifyItemsChanged();
        }
    }

    public void jumpToFile(ANObjectItem file) {
        // Stamps the file with the current folder's id, doctype and typeName before handing it,
        // with the whole list, to MainProvider; a folder must be open.
        file.mParentDocId = getCurrentDir().docid;
        file.doctype = getCurrentDir().doctype;
        file.typeName = getCurrentDir().typeName;
        mainProvider.openItem(context, file, items);
    }

    public void setItems(ArrayList<ANObjectItem> fileList) {
        // A null or empty items is replaced by fileList itself, so later changes to items also
        // change the caller's list. Otherwise items keeps its own object and takes the references.
        if (CommonUtils.isNullOrEmpty(items)) {
            items = fileList;
        } else {
            items.clear();
            items.addAll(fileList);
        }
    }

    public void buildTree(ArrayList<ANObjectItem> docInfos, String selectDocId) {
        ANObjectItem root = getCurrentDir();
        if (root != null) {
            String rootDocid = root.mParentPath;
        }
        for (ANObjectItem item : docInfos) {
            // docname is split on "/" with the same index as the docid segments, so it needs one
            // part per level.
            String docIdreplace = item.docid.split("//")[1];
            String[] docSplit = docIdreplace.split("/");
            for (int i = 0; i < docSplit.length; i++) {
                if (i == docSplit.length - 1) {
                    item.docname = item.docname.split("/")[i];
                    item.display = item.docname;
                    if (i == 0) {
                        item.mParentPath = "root";
                        if (item.docid.equals(selectDocId)) {
                            popDir();
                            dirStack.add(item);
                        }
                    } else if (i > 0) {
                        item.mParentPath = item.docid.split(docSplit[i - 1])[0] + docSplit[i - 1];
                    }
                    if (item.size == -1) {
                        item.mIsDirectory = true;
                        if (item.docid.equals(selectDocId)) {
                            popDir();
                            dirStack.add(item);
                        }
                        addToParent(item);
                    } else {
                        // Only files get their queued flag here.
                        item.isCache = TransportProviderHolder.getInstance().getTransportProvider().isItemQueued(item);
                        addToParent(item);
                    }
                } else {
                    ANObjectItem document = new ANObjectItem();
                    document.isTrueFolder = false;
                    document.attr = 0;
                    document.size = -1;
                    document.mIsDirectory = true;
                    document.doctype = item.doctype;
                    document.docid = item.docid.split(docSplit[i])[0] + docSplit[i];
                    document.docname = item.docname.split("/")[i];
                    document.display = document.docname;
                    document.typeName = item.typeName;//资源类型
                    document.view_doctype = item.view_doctype;
                    document.view_doctypename = item.view_doctypename;
                    document.view_type = item.view_type;
                    document.view_name = item.view_name;
                    document.displayorder = item.displayorder;
                    document.mModified = item.mModified;
                    if (i == 0) {
                        document.mParentPath = "root";
                    } else if (i > 0) {
                        document.mParentPath = item.docid.split(docSplit[i - 1])[0] + docSplit[i - 1];
                    }
                    if (document.docid.equals(selectDocId)) {
                        popDir();
                        dirStack.add(document);
                    }
                    addToParent(document);
                }

            }
        }
        if (TextUtils.isEmpty(selectDocId)) {
            showCachedDir("root");
        } else {
            showCachedDir(selectDocId);
            view.finishRefresh();
        }
    }

    public void addToParent(ANObjectItem item) {
        // Appends item to its parent's list in dirCache, creating the list on first use. An entry
        // with the same docid wins over the new one, so a folder shared by many descendants
        // appears only once.
        if (dirCache.containsKey(item.mParentPath)) {
            ArrayList<ANObjectItem> tmps = dirCache.get(item.mParentPath);
            boolean isExist = false;
            for (ANObjectItem tmp : tmps) {
                if (tmp.docid.equals(item.docid)) {
                    isExist = true;
                }
            }
            if (!isExist) {
                dirCache.get(item.mParentPath).add(item);
            }
        } else {
            ArrayList<ANObjectItem> docList = new ArrayList<>();
            docList.add(item);
            dirCache.put(item.mParentPath, docList);
        }
    }

    public void openItem(ANObjectItem doc, Parcelable state, String username, String password) {
        // Saves the scroll position of the folder being left and pushes doc as the current folder.
        // Real folders are then loaded from the server, and virtual folders from dirCache.
        if (state != null) {
            saveScrollState(state);
        }
        dirStack.add(doc);
        view.showTitle(doc.docname);
        view.setUploadVisible(false);
        view.setMultiSelectVisible(false);
        if (doc.isTrueFolder) {
            onTextEntered(doc.docid, username, password);
        } else {
            showCachedDir(doc.docid);
        }
    }

    public void restoreDir(String path, Parcelable state) {
        // Refills items with a folder's children from dirCache and restores the given scroll
        // state; an unknown path changes nothing.
        if (dirCache != null && dirCache.containsKey(path)) {
            ArrayList<ANObjectItem> cachedItems = dirCache.get(path);
            if (items == null || items.isEmpty()) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            items.addAll(cachedItems);
            view.showItemsWithExtra(items, state);
        }
    }

    public void loadCachedList(final String cachedPath) {
        // Works like loadLocalDir but without the error path. An empty result leaves items null or
        // empty and the view as it was. A saved scroll state is applied whenever one exists.
        WorkThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ANObjectItem> storedItems = (ArrayList<ANObjectItem>) fileStore.listByParent(cachedPath);
                // As in loadLocalDir, items and the view are changed on the main thread.
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        items = storedItems;
                        if (items != null && items.size() > 0) {
                            if (scrollStates.containsKey(cachedPath)) {
                                view.showItemsWithExtra(items, scrollStates.get(cachedPath));
                            } else {
                                view.sortAndShowItems(items);
                            }
                        }
                    }
                });
            }
        });
    }

    public void navigateBack(String dStartTimestamp, String username) {
        // Cancels tagged requests and moves up one level. With no current folder, or with a "root"
        // parent, the list is cleared and hidden. A real folder's parent is restored from dirCache
        // with its scroll state, or else read from fileStore. A virtual folder's parent always
        // comes from dirCache.
        if (destroyed) {
            return;
        }
        restoreScroll = false;
        view.setUploadVisible(false);
        view.setMultiSelectVisible(false);
        HttpHelper.cancel(TAG);
        if (getCurrentDir() == null) {
            items.clear();
            view.notifyItemsChanged();
            view.setListShown(false);
            popDir();
        } else {
            String rootDocid = getCurrentDir().mParentPath;
            // Leaving a top-level folder empties the whole stack instead of popping one entry.
            if ("root".equals(rootDocid)) {
                items.clear();
                dirStack.clear();
                view.setListShown(false);
                return;
            } else {
                if (getCurrentDir().isTrueFolder) {
                    // With innerRootId set, the single stacked folder is the confined root, so
                    // back only sets the inner-root preference and leaves the stack as it is.
                    if (innerRootId != null && innerRootId.length() > 0 && !CommonUtils.isNullOrEmpty(dirStack) && dirStack.size() == 1) {
                        SharedPreference.setIsInnerRoot(true);
                        return;
                    }
                    popDir();
                    view.showLoading(ValuesUtil.getString(R.string.loading));
                    // Restoring from memory needs both a cached child list and a saved scroll
                    // state; otherwise the rows are read from fileStore.
                    if (dirCache.containsKey(rootDocid) && scrollStates.containsKey(rootDocid)) {
                        restoreDir(rootDocid, scrollStates.get(rootDocid));
                    } else {
                        loadCachedList(rootDocid);
                    }
                } else {
                    if (innerRootId != null && innerRootId.length() > 0 && !CommonUtils.isNullOrEmpty(dirStack) && dirStack.size() == 1) {
                        SharedPreference.setIsInnerRoot(true);
                        return;
                    }
                    // The parent is shown before popping; restoreDir does not read dirStack.
                    restoreDir(rootDocid, scrollStates.get(rootDocid));
                    popDir();
                }
            }
        }
        // Restores the title to the name of the new current folder.
        if (getCurrentDir() == null) {
            view.setUploadVisible(false);
        } else {
            view.showTitle(getCurrentDir().docname);
        }
    }

    public void toggleSelect(int position) {
        // Flips one entry and moves the matching counter: size -1 counts as a folder, any other
        // size as a file.
        ANObjectItem file = items.get(position);
        file.isChooseState = !file.isChooseState;
        if (file.isChooseState) {
            if (file.size == -1) {
                selectedDirCount++;
            } else {
                selectedFileCount++;
            }
        } else {
            if (file.size == -1) {
                selectedDirCount--;
            } else {
                selectedFileCount--;
            }
        }
        showSelectionText(selectedFileCount, selectedDirCount);
        updateSelectionUi(position);
    }

    public void selectAll(boolean newState) {
        // Recounts from zero rather than adjusting, so the counts are exact after earlier toggles.
        // A null items leaves them at zero without updating the view.
        selectedDirCount = 0;
        selectedFileCount = 0;
        if (items == null) {
            return;
        }
        for (ANObjectItem item : items) {
            item.isChooseState = newState;
            if (newState) {
                if (item.size == -1) {
                    selectedDirCount++;
                } else {
                    selectedFileCount++;
                }
            }
        }

        showSelectionText(selectedFileCount, selectedDirCount);
        updateSelectionUi(-1);
    }

    private void showSelectionText(int selectedFileCount, int selectedDirCount) {
        // Picks the title: the plain prompt at zero, a file or folder count when only one kind is
        // selected, and otherwise the combined total; for example, 2 files and 1 folder give 3.
        if (selectedFileCount == 0 && selectedDirCount == 0) {
            view.showTitle(ValuesUtil.getString(R.string.select_file));
        } else if (selectedDirCount == 0) {
            view.showTitle(String.format(ValuesUtil.getString(R.string.select_some_files), selectedFileCount));
        } else if (selectedFileCount == 0) {
            view.showTitle(String.format(ValuesUtil.getString(R.string.select_some_folders), selectedDirCount));
        } else {
            view.showTitle(String.format(ValuesUtil.getString(R.string.select_some_documents), selectedFileCount + selectedDirCount));
        }
    }

    public void removeItems(ArrayList<ANObjectItem> fileModels) {
        // Removes every entry equal to one in fileModels, as decided by equals, and updates the
        // view with the same list object.
        items.removeAll(fileModels);
        view.updateItems(items);
    }

    public void openChild(final Parcelable state, final String username, final String password, ANObjectItem child, final ContinueListener listener) {
        // Folders (size -1) complete the listener at once and open in place. Files get the current
        // folder's context and complete the listener only when MainProvider reports a result, so a
        // folder must be open for files.
        if (child == null) {
            return;
        }
        if (child.size == -1) {
            listener.onComplete();
            openItem(child, state, username, password);
        } else {
            child.mParentDocId = getCurrentDir().docid;
            child.doctype = getCurrentDir().doctype;
            child.typeName = getCurrentDir().typeName;
            mainProvider.openItemWithResult(context, child, items, result -> listener.onComplete());
        }
    }

    public void saveScrollState(Parcelable state) {
        // The state is keyed by "root" outside any folder; otherwise by the current folder's
        // mParentDocId when set, else by its docid.
        if (getCurrentDir() == null) {
            scrollStates.put("root", state);
        } else {
            if (TextUtils.isEmpty(getCurrentDir().mParentDocId)) {
                scrollStates.put(getCurrentDir().docid, state);
            } else {
                scrollStates.put(getCurrentDir().mParentDocId, state);
            }
        }
    }

    /**
     * Non-empty lists first have favorites checked when the network check passes. The list is
     * shown either way; groupData picks showItems over renderItems with state.
     */
    public void showItems(final ArrayList<ANObjectItem> fileItemList, final boolean groupData, final Parcelable state) {
        if (CommonUtils.isNullOrEmpty(fileItemList)) {
            if (groupData) {
                view.showItems(fileItemList);
            } else {
                view.renderItems(fileItemList, state);
            }
        } else {
            if (NetWorkCheckUtils.checkBeforeSendReq()) {
                ArrayList<String> docids = new ArrayList<>();
                for (ANObjectItem tem : fileItemList) {
                    docids.add(tem.docid);
                }
                FileCollectCheckBean request = new FileCollectCheckBean(docids);
                HttpHelper
                    .defaultBuilder()
                    .port(SharedPreference.getEfast())
                    .build()
                    .postObject(request, new HttpHelper.ResultCallback<String>() {
                        @Override
                        public void onResult(@NonNull Resource<String> resp) {
                            if (resp.status == Resource.Status.SUCCESS) {
                                try {
                                    // The reply is an array of docid and favorited pairs, and each
                                    // flag is copied to every entry with that docid. A parse error
                                    // keeps the flags read so far, and the list is shown anyway.
                                    JSONArray array = new JSONArray(resp.data);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        for (ANObjectItem tem : fileItemList) {
                                            if (tem.docid.equals(jsonObject.getString("docid"))) {
                                                tem.collected = jsonObject.getBoolean("favorited");
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (groupData) {
                                    view.showItems(fileItemList);
                                } else {
                                    view.renderItems(fileItemList, state);
                                }
                            } else if (resp.status == Resource.Status.ERROR) {
                                if (groupData) {
                                    view.showItems(fileItemList);
                                } else {
                                    view.renderItems(fileItemList, state);
                                }
                            }
                        }
                    });
            } else {
                if (groupData) {
                    view.showItems(fileItemList);
                } else {
                    view.renderItems(fileItemList, state);
                }
            }
        }
    }

    public String buildPath(ANObjectItem docItemInfo, int from) {
        boolean isCloud = "com.lanmeto.anysharecloud".equals(context.getPackageName());
        if (innerRootId != null && innerRootId.length() > 0) {
            StringBuffer fullpathObj = new StringBuffer(isCloud ? "AnyShare Cloud://" : SharedPreference.getInternalLinkPrefix());
            if (from == 1) {
                fullpathObj.append(innerRootId);
                fullpathObj.append("/");
                if (!CommonUtils.isNullOrEmpty(dirStack)) {
                    for (ANObjectItem tem : dirStack) {
                        if (tem.docname != null) {
                            fullpathObj.append(tem.docname + "/");
                        }
                    }
                }
                fullpathObj.append(docItemInfo.docname);
            } else if (from == 2) {
                fullpathObj.append(innerRootId.replace("gns://", ""));
                fullpathObj.append("/");
                if (!CommonUtils.isNullOrEmpty(dirStack)) {
                    for (ANObjectItem tem : dirStack) {
                        fullpathObj.append(tem.docname + "/");
                    }
                }
                fullpathObj.append(docItemInfo.docname);
            } else {
                int difirstLasf = innerRootId.replace("gns://", "").lastIndexOf("/");
                if (difirstLasf != -1) {
                    fullpathObj.append(innerRootId.replace("gns://", "").substring(0, difirstLasf) + "/");
                }
                if (!CommonUtils.isNullOrEmpty(dirStack)) {
                    for (ANObjectItem tem : dirStack) {
                        fullpathObj.append(tem.docname + "/");
                    }
                }
                fullpathObj.append(docItemInfo.docname);
            }
            return fullpathObj.toString();
        }

        StringBuffer fullpathObj = new StringBuffer(isCloud ? "AnyShare Cloud://" : SharedPreference.getInternalLinkPrefix());
        if ("root".equals(docItemInfo.mParentPath)) {
            return fullpathObj.append(docItemInfo.docname).toString();
        }

        if (!CommonUtils.isNullOrEmpty(dirStack)) {
            for (ANObjectItem tem : dirStack) {
                fullpathObj.append(tem.docname + "/");
            }
        } else {
            if (!TextUtils.isEmpty(docItemInfo.path)) {
                return fullpathObj.append(docItemInfo.path.split("gns://")[1]).toString();
            }
        }
        return fullpathObj.append(docItemInfo.docname).toString();
    }

    /**
     * When set, the next folder list shown applies its saved scroll state; loadLocalDir and
     * observeDirItems clear it after one use.
     */
    private boolean restoreScroll = false;

    /**
     * Pairs the loaded folder id with its items so that the subscriber in observeDirItems can
     * check the folder is still current.
     */
    static class PathItems {
        String docid;
        ArrayList<ANObjectItem> items;

        private PathItems(String docid, ArrayList<ANObjectItem> items) {
            this.docid = docid;
            this.items = items;
        }
    }
}
