/*
 * Presenter for a destination-folder picker that lists only folders. On construction it fetches
 * the user's entry-document list, caches the raw JSON, and builds an in-memory tree in
 * childrenByParent that adds a synthetic folder for each intermediate path segment. Entering a
 * folder pushes it onto pathStack. A real folder (isTrueFolder) is listed from the server through
 * onTextEntered and saved to docCacheStore by saveAndShow, while a synthetic folder is listed only
 * from the tree. goBack cancels tagged requests, shows the parent and pops the stack. When the
 * network or server fails, entry lists come from the cached entry JSON (loadLocalCache) and folder
 * lists from per-parent cache rows (loadCachedList).
 */
package com.lanmeto.anyshare.folderpick.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.destparent.logic.DestParentFileListView;
import com.lanmeto.anyshare.filelist.FileListFragment;
import com.lanmeto.anyshare.filelist2.TextEntryListener;
import com.lanmeto.anyshare.global.requestbean.DirListBean;
import com.lanmeto.anyshare.global.requestbean.EntrydocGetBean;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.DocSummary;
import com.lanmeto.libcommon.global.AppConstants;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.global.interf.Convert2CallBack;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.rx.RxSchedulers;
import com.lanmeto.libcommon.thread.WorkThread;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.modulebase.cache3.DocumentDao;
import com.lanmeto.modulebase.cache3.EntryFileDao;
import com.lanmeto.modulebase.database.entity.EntryFileCacheInfo;
import com.lanmeto.modulebase.module.bean.request.DirCreateBean;
import com.lanmeto.modulebase.transport.TransportProviderHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both TextEntryListener callbacks drive loading: onTextEnteredWithExtra loads the whole entry
 * list and tree, and onTextEntered loads one real folder's children.
 */
public class DestParentPresenter implements TextEntryListener {


    /**
     * Attached only to requests made by requestDirList, so HttpHelper.cancel(CLASS_TAG) in goBack
     * drops pending folder listings but not entry-list or folder-creation requests.
     */
    public static final String CLASS_TAG = "com.lanmeto.anyshare.j.a.d";

    /**
     * 存放当前目录下的子目录，map的key是目录的父路径
     * */
    private HashMap<String, ArrayList<ANObjectItem>> childrenByParent = new HashMap<>();
    private DestParentFileListView view;
    //缓存list
    private ArrayList<ANObjectItem> serverItems = null;
    /**
     * The list last given to the view; showChildren, onTextEntered and goBack clear and refill it
     * in place, while loadCachedList replaces it with the cached rows.
     */
    private ArrayList<ANObjectItem> currentItems = null;
    /**
     * Holds the latest raw entry-list JSON per user id, written on each successful entry fetch and
     * read back by loadLocalCache.
     */
    private EntryFileDao entryCacheStore = null;
    /**
     * Per-parent cache of folder rows, written by saveAndShow and cacheItem and read by
     * loadCachedList.
     */
    private DocumentDao docCacheStore = null;

    /**
     * Appended to in onTextEnteredWithExtra's sibling onTextEntered when a listed folder matches
     * createdName; nothing in this class ever clears it.
     */
    public ArrayList<ANObjectItem> highlightItems = null;//高亮显示的
    /**
     * Name returned by the server after createFolder succeeds; the next listing of
     * createdParentDocId highlights a folder with exactly this name.
     */
    private String createdName = null;
    private String rootDocId;
    /**
     * Highlighting happens only while the current folder's docid equals this value.
     */
    private String createdParentDocId;

    /**
     * 目录导航
     */
    private ArrayList<ANObjectItem> pathStack;//点击的目录保存
    /**
     * Used for resource strings and, in getDisplayPath, for the package name that picks the path
     * prefix.
     */
    private Context context;

    /**
     * initialize runs at once and starts the first network load, so the view must already accept
     * calls such as setOperationEnabled and showLoading.
     */
    public DestParentPresenter(Context context, DestParentFileListView view, String rootDocId, String createdParentDocId) {
        this.view = view;
        this.context = context;
        this.rootDocId = rootDocId;
        this.createdParentDocId = createdParentDocId;
        initialize();
    }

    /**
     * The collections and DAOs are created before the load because its callbacks read them; a null
     * parentDocId makes buildTree show the root level.
     */
    private void initialize() {
        highlightItems = new ArrayList<>();
        pathStack = new ArrayList<>();
        currentItems = new ArrayList<>();
        entryCacheStore = new EntryFileDao();
        docCacheStore = new DocumentDao();

        view.setOperationEnabled(false);

        onTextEnteredWithExtra(rootDocId, null, FileListFragment.sortOrder, FileListFragment.sortKey);
    }

    /**
     * At the root the tree is re-shown without a request; a real folder refetches its listing; a
     * synthetic folder forces a full entry-list reload, because it only exists in the tree. A
     * failed pre-check only ends the loading indicator, and the branch below still runs.
     */
    public void refresh() {
        if (!NetWorkCheckUtils.checkBeforeSendReq()){
            view.finishLoading();
        }

        if (currentFolder() == null) {
            showChildren("root");
            view.finishLoading();
        } else {
            if (currentFolder().isTrueFolder) {
                onTextEntered(currentFolder().docid, FileListFragment.sortOrder, FileListFragment.sortKey);
            } else {
                resetAndLoad(currentFolder().docid);
            }

        }
    }

    public void popPath() {
        // Does nothing on an empty stack, so calling it at the root is harmless.
        if (pathStack.size() > 0) pathStack.remove(pathStack.size() - 1);
    }

    /**
     * Removes the first child with the same docid from the bucket of its parent path; a missing
     * bucket is ignored.
     */
    public void removeChild(ANObjectItem item) {
        if (childrenByParent.containsKey(item.mParentPath)) {//判断当前map中是否有含有该item的key
            for (ANObjectItem each : childrenByParent.get(item.mParentPath)) {
                if (item.docid.equals(each.docid)) {
                    childrenByParent.get(item.mParentPath).remove(each);
                    // Stopping right after the removal keeps the for-each iterator from running on
                    // a modified list, which would throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    /** 当前所在folder，null表示在根目录 */
    public ANObjectItem currentFolder() {
        // The top of pathStack is the folder most recently entered and not yet popped.
        return pathStack.size() > 0 ? pathStack.get(pathStack.size() - 1) : null;
    }

    /**
     * Drops the current tree, then reloads the entry list; because parentPath is non-empty,
     * buildTree ends by showing that folder's children rather than the root.
     */
    private void resetAndLoad(String parentPath) {
        if (!CommonUtils.isNullOrEmpty(childrenByParent.values())) {
            childrenByParent.clear();
            childrenByParent = new HashMap<>();
        }

        onTextEnteredWithExtra(rootDocId, parentPath, FileListFragment.sortOrder, FileListFragment.sortKey);
    }

    /**
     * show a list of entries
     */
    public void enterFolder(ANObjectItem folder) {
        // Pushed before any request, so the stale-response checks in onTextEntered see this folder
        // as current when its listing arrives.
        pathStack.add(folder);
        view.showPath(folder.docname);

        if (folder.isTrueFolder) {
            onTextEntered(folder.docid, FileListFragment.sortOrder, FileListFragment.sortKey);
        } else {
            // Synthetic folders have no server listing; their children come only from
            // childrenByParent.
            showChildren(folder.docid);
        }
    }

    private boolean fileExists(String fileLocPath) {
        File file = new File(fileLocPath);
        return file.exists();
    }

    /**
     * Offline fallback for the entry list. It parses the cached JSON, applies the same fixes as
     * fetchDocList, rebuilds the tree, and shows parentDocId's children. With no usable cache it
     * reports an error: a null parentDocId (first load) sets the title, otherwise the list shows
     * the error, using the connection-failure text when there is no internet and noNetTip
     * otherwise.
     */
    private void loadLocalCache(String noNetTip, String parentDocId) {
        EntryFileCacheInfo entryFileCacheInfo = entryCacheStore.findLatestByUserid(SharedPreference.getUserId());
        ArrayList<ANObjectItem> result = new ArrayList<>();
        // content stays null when the user has no cached row or its docinfos text is empty, which
        // sends control to the error branch.
        String content = entryCacheStore.findLatestByUserid(SharedPreference.getUserId()) == null || entryFileCacheInfo.docinfos.equals("") ? null :
                entryFileCacheInfo.docinfos != null ? entryFileCacheInfo.docinfos : null;
        if (content != null) {
            //docinfos是json文本
            Type collectionType = new TypeToken<LinkedList<ANObjectItem>>(){}.getType();
            LinkedList<ANObjectItem>  docinfos = new Gson().fromJson(content, collectionType);
            for (ANObjectItem each : docinfos) {
                each.setAttrState();
                each.mModified = each.modified;
                each.typeName = each.typename;
                // Same rewrite as fetchDocList, so cached items look the same as freshly fetched
                // ones.
                if (each.view_doctype == 11) {
                    each.view_doctype = 29;
                }
                result.add(each);
            }

            serverItems = result;
            if (childrenByParent != null) {
                childrenByParent.clear();
                childrenByParent = null;
            }

            childrenByParent = new HashMap<String, ArrayList<ANObjectItem>>();
            ArrayList<ANObjectItem> arrayList = new ArrayList<>();

            for(ANObjectItem each1 : result) {
                // Backslashes become "/" because buildTree splits docname on "/" in step with the
                // segments of docid.
                each1.docname = each1.docname.replace("\\", "/");
                arrayList.add(each1);
            }

            buildTree(arrayList, parentDocId);
        } else {
            if (!SystemUtil.hasInternetConnected()) {
                if (parentDocId == null) {
                    view.showTitle(context.getResources().getString(R.string.network_connect_failure));
                } else {
                    view.showItemsWithError(null, context.getResources().getString(R.string.network_connect_failure));//显示断开连接
                }
            } else {
                if (parentDocId == null) {
                    view.showTitle(noNetTip);
                } else {
                    ToastUtils.showMessage(noNetTip);
                    view.showItemsWithError(null, noNetTip);
                }
            }
        }
    }

    /** 拼接item的完整显示路径 */
    public String getDisplayPath(ANObjectItem item) {
        String prefix = "com.lanmeto.anysharecloud".equals(context.getPackageName()) ? "AnyShare Cloud://"
                : SharedPreference.getInternalLinkPrefix();
        StringBuffer buffer = new StringBuffer(prefix);
        if ("root".equals(item.mParentPath)) {
            return buffer.append(item.docname).toString();
        }
        // The names of the folders below the top of pathStack (the item itself) are joined with
        // "/" before the item name; pathStack is left as it is.
        if (!CommonUtils.isNullOrEmpty(pathStack)) {
            for (ANObjectItem each : pathStack.subList(0, pathStack.size() - 1)) {
                buffer.append(each.docname + "/");
            }
        } else if (!TextUtils.isEmpty(item.path)) {
            return buffer.append(item.path.split("gns://")[1]).toString();
        }
        return buffer.append(item.docname).toString();
    }

    /** 移除缓存中已不在新列表里的item对应的传输 */
    private void clearRemovedItems(ArrayList<ANObjectItem> data, String parentDocId) {
        for (ANObjectItem item : (ArrayList<ANObjectItem>) (ArrayList) docCacheStore.listByParent(parentDocId)) {
            if (!data.contains(item) && TransportProviderHolder.getInstance().getTransportProvider().isItemQueued(item)) {
                TransportProviderHolder.getInstance().getTransportProvider().removeItemTasks(item);
            }
        }
    }

    /** 根据条件从服务端获取list */
    @Override
    public void onTextEnteredWithExtra(final String rootDocId, final String parentDocId, final String sortOrder, final String sortKey){
        view.showLoading(ValuesUtil.getString(R.string.loading));
        if (NetWorkCheckUtils.checkBeforeSendReq(new NetWorkCheckUtils.OnCheckBad() {
            @Override
            public void onConServiceDisconnect() {
                loadLocalCache(context.getResources().getString(R.string.login_config_server_notvalid), parentDocId);
            }

            @Override
            public void onNetDisconnect() {
                loadLocalCache(context.getResources().getString(R.string.login_config_nonetwork), parentDocId);
            }
        })){
            fetchDocList(new Convert2CallBack<ArrayList<ANObjectItem>, String>() {
                @Override
                public void onSuccess(@NonNull ArrayList<ANObjectItem> data, @NonNull String content) {
                    // The raw docinfos text is cached before the tree is built, so loadLocalCache
                    // can rebuild the same tree when offline.
                    entryCacheStore.save(new EntryFileCacheInfo(SharedPreference.getUserId(), content));//缓存json文本
                    serverItems = data;
                    if (childrenByParent != null){
                        childrenByParent.clear();
                        childrenByParent = null;
                    }

                    // A fresh map is required, because addChild keeps the first item per docid and
                    // would otherwise keep stale entries from the previous load.
                    childrenByParent = new HashMap<String, ArrayList<ANObjectItem>>();

                    ArrayList<ANObjectItem> arrayList = new ArrayList<>();

                    for(ANObjectItem item : data) {
                        item.docname = item.docname.replace("\\", "/");
                        item.display = item.docname;
                        arrayList.add(item);
                    }

                    // An empty entry list shows an empty root list and skips buildTree.
                    if (CommonUtils.isNullOrEmpty(arrayList)){
                        currentItems.clear();
                        view.showItems(arrayList);
                        return;
                    }
                    buildTree(arrayList, parentDocId);
                }

                @Override
                public void onError(@NonNull ApiException ex) {
                    // Error codes of 500001 and above show a null list without touching the cache;
                    // lower codes fall back to the cached entry JSON.
                    if (ex.errorCode >= 500001) {
                        view.showItems((ArrayList<ANObjectItem>) null);
                    } else {
                        if (NetWorkCheckUtils.checkBeforeSendReq(new NetWorkCheckUtils.OnCheckBad() {
                            @Override
                            public void onConServiceDisconnect() {
                                loadLocalCache(context.getResources().getString(R.string.login_config_server_notvalid), parentDocId);
                            }

                            @Override
                            public void onNetDisconnect() {
                                loadLocalCache(context.getResources().getString(R.string.toast_check_net_first), parentDocId);
                            }
                        })) {
                            //网络连接正常无法连接服务器
                            String serTimeout = context.getResources().getString(R.string.login_config_server_timeout);
                            loadLocalCache(serTimeout, parentDocId);
                        }
                    }
                }
            });
        }

    }

    /**
     * 调用后台接口，json数据
     * @param consumer
     */
    private void fetchDocList(@NonNull Convert2CallBack<ArrayList<ANObjectItem>, String> consumer) {
        HttpHelper.defaultBuilder()
            .port(SharedPreference.getEacp())
            .build()
            .postObject(new EntrydocGetBean(),new HttpHelper.ResultCallback<String>() {
                @Override
                public void onResult(@NonNull Resource<String> result) {
                    if (result.status == Resource.Status.SUCCESS) {
                        try {
                            String content = new JSONObject(result.data).getString("docinfos");
                            Type collectionType = new TypeToken<ArrayList<ANObjectItem>>(){}.getType();
                            ArrayList<ANObjectItem> docinfos = new Gson().fromJson(content, collectionType);
                            if (docinfos == null) {
                                docinfos = new ArrayList<>();
                            }
                            // Reset before the loop so the custom-order flag reflects only this
                            // response: it becomes true if any item has displayorder > 0.
                            SharedPreference.setIsCustomdocOrder(false);
                            for (ANObjectItem item : docinfos) {
                                item.setAttrState();
                                item.mModified = item.modified;
                                item.typeName = item.typename;
                                if (item.view_doctype == 11) {
                                    item.view_doctype = 29;
                                }
                                //当有一个item的displayOrder>0的时候则标志为自定义排序
                                if (item.displayorder > 0) SharedPreference.setIsCustomdocOrder(true);
                            }
                            consumer.onSuccess(docinfos, content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            consumer.onError(ApiException.handleException(e));
                        }
                    } else if (result.status == Resource.Status.ERROR) {
                        consumer.onError(result.exception);
                    }
                }
            });
    }

    /**
     * 当服务器连接失败时候，调用本地缓存
     * @param parentDocId
     * @param errormsg
     */
    private void loadCachedList(String parentDocId, String errormsg){
        // currentItems becomes the full cached list, including files, while only the folder subset
        // is shown.
        currentItems = (ArrayList) docCacheStore.listByParent(parentDocId);

        ArrayList<ANObjectItem> array = new ArrayList<>();

        for(ANObjectItem item : currentItems){
            if(item.size == -1){
                array.add(item);
            }
        }

        view.finishLoading();

        if (array.size() > 0) {
            for (ANObjectItem itemCache : array) {
                if (TransportProviderHolder.getInstance().getTransportProvider().isItemQueued(itemCache)) {
                    itemCache.isCache = true;
                }
            }

            view.showList(array);
            view.finishLoading();
        } else {
            if (!SystemUtil.hasInternetConnected()) {
                view.showItemsWithError(null, context.getResources().getString(R.string.network_connect_failure));
            } else {
                ToastUtils.showMessage(errormsg);
                view.showItemsWithError(null, errormsg);
            }
        }
    }

    /**
     * 将目录列表写入本地缓存后显示
     * @param data
     */
    @SuppressLint("CheckResult")
    public void saveAndShow(String parentDocId, final ArrayList<ANObjectItem> data) {
        //处理耗时任务在子线程
        Observable.create(emitter -> {
            docCacheStore.deleteSizeUnknownByParent(parentDocId);
            docCacheStore.insertAll(data);
            emitter.onNext(true);
            emitter.onComplete();
        })
        .compose(RxSchedulers.ioToMain())
        .subscribe(aBoolean -> {
            if (currentFolder() == null || !currentFolder().docid.equals(parentDocId)) {
                return;
            }
            //将耗时任务完成后需要在主线程执行的操作写到onNext
            view.hideLoading();
            view.showList(data);
            view.finishLoading();
        });
    }

    public void cacheItem(ANObjectItem itemCache) {
        // Fire-and-forget save on the work thread; the caller is not told when it finishes.
        WorkThread.getInstance().post(() -> {//子线程执行的操作
            docCacheStore.saveOrUpdate(itemCache);
        });
    }

    /** 构造目录父子关系 */
    public void buildTree(ArrayList<ANObjectItem> data, String parentDocId) {
        for (ANObjectItem each : data) {
            String[] arr = each.docid.split("//")[1].split("/");
            for (int i = 0; i < arr.length; i++) {//卷宗文件，细化文件列表
                if (i == arr.length - 1) {
                    each.docname = each.docname.split("/")[i];
                    each.display = each.docname;

                    if (i == 0) {
                        each.mParentPath = "root";
                    } else if (i > 0) {
                        each.mParentPath = each.docid.split(arr[i - 1])[0] + arr[i - 1];
                    }

                    if (each.size == -1) {//目录
                        each.mIsDirectory = true;
                        addChild(each);//增加一个孩子
                    }
                } else {//路径卷宗细化
                    ANObjectItem subItem = new ANObjectItem();

                    // isTrueFolder false makes enterFolder, refresh and goBack list this folder
                    // from the tree instead of requesting it from the server.
                    subItem.isTrueFolder = false;            //细化卷宗的无效文件
                    subItem.attr = 0;
                    subItem.size = -1;
                    subItem.mIsDirectory = true;
                    subItem.doctype = each.doctype;
                    subItem.docid = each.docid.split(arr[i])[0] + arr[i];
                    subItem.docname = each.docname.split("/")[i];
                    subItem.display = subItem.docname;
                    subItem.typeName = each.typeName;
                    subItem.view_doctype = each.view_doctype;
                    subItem.view_doctypename = each.view_doctypename;
                    subItem.view_type = each.view_type;
                    subItem.view_name = each.view_name;
                    subItem.displayorder = each.displayorder;
                    subItem.mModified = each.mModified;

                    if (i == 0) {
                        subItem.mParentPath = "root";
                    } else if (i > 0) {
                        subItem.mParentPath = each.docid.split(arr[i - 1])[0] + arr[i - 1];
                    }
                    addChild(subItem);
                }
            }
        }


        // An empty parentDocId shows the root through showItems; otherwise the named folder is
        // shown and loading ends.
        if (TextUtils.isEmpty(parentDocId)) {
            showChildren("root");
        } else {
            showChildren(parentDocId);
            view.finishLoading();
        }
    }

    /** 增加一个孩子 */
    public void addChild(ANObjectItem item) {
        if (childrenByParent.containsKey(item.mParentPath)) {
            boolean flag = false;
            for (ANObjectItem each : childrenByParent.get(item.mParentPath)) {
                if (each.docid.equals(item.docid)) {
                    flag = true;
                }
            }
            if (!flag) {
                childrenByParent.get(item.mParentPath).add(item);
            }
        } else {
            ArrayList<ANObjectItem> array = new ArrayList<>();

            array.add(item);
            childrenByParent.put(item.mParentPath, array);
        }
    }

    //改变当前的列表值
    public void showChildren(String parentPath) {
        if (childrenByParent != null) {
            if (childrenByParent.containsKey(parentPath)) {
                //get the children of parent docpath
                ArrayList<ANObjectItem> temp = childrenByParent.get(parentPath);

                //clear上一次的children
                if (currentItems != null && !currentItems.isEmpty()) {
                    currentItems.clear();
                } else {
                    currentItems = new ArrayList<>();
                }

                currentItems.addAll(temp);

                if ("root".equals(parentPath)){
                    view.showItems(currentItems);
                    currentItems.clear();
                }else {
                    view.showList(currentItems);
                }
            } else {
                currentItems.clear();
                view.showList(currentItems);
            }
        } else {
            currentItems.clear();
            view.showList(currentItems);
        }
    }

    /**
     * 调用后台接口，json数据
     * @param parentDocId
     * @param consumer
     */
    private void requestDirList(final String parentDocId, @NonNull ConvertCallBack<ArrayList<DocSummary>> consumer) {
        HttpHelper.defaultBuilder()
            .port(SharedPreference.getEfast())
            .clientTag(CLASS_TAG)
            .build()
            .postObject(new DirListBean(parentDocId), new HttpHelper.ResultCallback<String>() {
                @Override
                public void onResult(@NonNull Resource<String> result) {
                    if (result.status == Resource.Status.SUCCESS) {
                        try {
                            ArrayList<DocSummary> docs = new ArrayList<>();

                            JSONObject sections = new JSONObject(result.data);
                            JSONArray dirs = sections.getJSONArray("dirs");
                            JSONArray files = sections.getJSONArray("files");

                            for(int idxDirs = 0, size1 = dirs.length(); idxDirs < size1; idxDirs++){
                                JSONObject dirInfo = dirs.getJSONObject(idxDirs);
                                docs.add(new DocSummary(dirInfo));
                            }

                            for(int idxFiles = 0, size2 = files.length(); idxFiles < size2; idxFiles++){
                                JSONObject fileInfo = files.getJSONObject(idxFiles);
                                docs.add(new DocSummary(fileInfo));
                            }

                            consumer.onSuccess(docs);
                        } catch (JSONException e) {
                            consumer.onError(ApiException.handleException(e));
                        }
                    } else if (result.status == Resource.Status.ERROR) {
                        consumer.onError(result.exception);
                    }
                }
            });
    }

    @Override
    public void onTextEntered(final String parentDocId, String sortOrder, String sortKey) {
        if (NetWorkCheckUtils.checkBeforeSendReq(new NetWorkCheckUtils.OnCheckBad() {
            @Override
            public void onConServiceDisconnect() {
                loadCachedList(parentDocId, context.getResources().getString(R.string.login_config_server_notvalid));
            }

            @Override
            public void onNetDisconnect() {
                loadCachedList(parentDocId, context.getResources().getString(R.string.login_config_nonetwork));
            }
        })) {
            if (SystemUtil.hasInternetConnected()) {
                // The loading indicator is shown only when the device reports an internet
                // connection.
                view.showLoading(ValuesUtil.getString(R.string.loading));
            }
            requestDirList(parentDocId, new ConvertCallBack<ArrayList<DocSummary>>() {
                @Override
                public void onSuccess(@NonNull ArrayList<DocSummary> data) {

                    // Drops a stale response: after entering A and then B before A answers,
                    // currentFolder is B, so A's result is ignored. At the root (currentFolder
                    // null) every response is accepted.
                    if (currentFolder() != null && !currentFolder().docid.equals(parentDocId)) {
                        return;
                    }

                    if (CommonUtils.isNullOrEmpty(data)) {
                        currentItems.clear();
                        view.showList(currentItems);
                        view.finishLoading();
                        return;
                    }

                    ArrayList<ANObjectItem> arrayList = new ArrayList<>();

                    ANObjectItem aNObjectItem;

                    for (DocSummary item : data) {
                        aNObjectItem = new ANObjectItem();

                        aNObjectItem.docid = item.docId;
                        aNObjectItem.display = item.docName;
                        aNObjectItem.otag = item.revision;
                        aNObjectItem.size = item.size;
                        aNObjectItem.mModified = item.modified;
                        aNObjectItem.doctype = rootDocId;
                        aNObjectItem.attr = item.attr;
                        aNObjectItem.mParentPath = parentDocId;
                        if (item.size == -1) {
                            aNObjectItem.mIsDirectory = true;
                            aNObjectItem.docname = item.docName;

                            arrayList.add(aNObjectItem);

                            // Highlights a folder only inside createdParentDocId and only when its
                            // name equals the name returned by the last createFolder.
                            if (currentFolder() != null && !TextUtils.isEmpty(createdParentDocId) && createdParentDocId.equals(currentFolder().docid) && createdName != null && createdName.equals(aNObjectItem.docname)){
                                highlightItems.add(aNObjectItem);
                            }
                        }
                    }
                    if (currentItems != null){
                        currentItems.clear();
                    }else {
                        currentItems = new ArrayList<>();
                    }
                    currentItems.addAll(arrayList);
                    saveAndShow(parentDocId, arrayList);
                }

                @Override
                public void onError(@NonNull ApiException ex) {
                    view.hideLoading();
                    if (currentFolder() != null && !currentFolder().docid.equals(parentDocId)) {
                        return;
                    }

                    switch (ex.errorCode){
                        // Errors with code -1001 are ignored and leave the list unchanged.
                        case -1001:
                            break;
                        case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                            String errormsg = ValuesUtil.getString(R.string.get_file_list_not_exists);
                            ToastUtils.showMessage(errormsg);
                            // The folder no longer exists, so its cached children are deleted
                            // first; loadCachedList then finds none and shows errormsg.
                            docCacheStore.deleteByParentPath(parentDocId);
                            loadCachedList(parentDocId, errormsg);
                            break;
                        default:
                            // Falls back to cache only when the re-check passes; a failing
                            // re-check is left to its own handling.
                            if (NetWorkCheckUtils.checkBeforeSendReq()){
                                loadCachedList(parentDocId, context.getResources().getString(R.string.login_config_server_timeout));
                            }
                            break;
                    }
                }
            });
        }else {
            loadCachedList(parentDocId, context.getResources().getString(R.string.login_config_server_notvalid));

        }
    }

    /**
     * Pending folder listings are cancelled first so a late answer for the folder being left
     * cannot repaint the list.
     */
    public void goBack() {
        view.setOperationEnabled(false);

        HttpHelper.cancel(CLASS_TAG);

        view.hideLoading();

        if (currentFolder() == null) {//当前在根目录
            currentItems.clear();
            view.notifyItemsChanged();
            view.setListShown(false);
        } else {
            // For a first-level folder the list is cleared and hidden, and the method returns
            // before popPath, so pathStack is left unchanged in this case.
            if ("root".equals(currentFolder().mParentPath)) {//当前为一级子目录
                currentItems.clear();
                view.notifyItemsChanged();
                view.setListShown(false);
                return;
            }

            if (currentFolder().isTrueFolder) {
                if (childrenByParent.containsKey(currentFolder().mParentPath)) {
                    showChildren(currentFolder().mParentPath);
                } else {
                    // The request is asynchronous; by the time it answers, popPath below has made
                    // the parent the current folder, which onTextEntered's stale-response check
                    // requires.
                    onTextEntered(currentFolder().mParentPath, FileListFragment.sortOrder, FileListFragment.sortKey);
                }
            } else {
                showChildren(currentFolder().mParentPath);
            }

        }
        // Popped after the parent is shown, because the branches above read currentFolder as the
        // folder being left.
        popPath();

        if (currentFolder() == null) {//回到了根目录，没有需要pop的path了
            view.setOperationEnabled(false);
        } else {
            view.showPath(currentFolder().docname);
        }
    }

    /**
     *
     * @param folderName 新建文件夹名字
     */
    public void createFolder(String folderName) {

        if (!NetWorkCheckUtils.checkBeforeSendReq()){
            if (!SystemUtil.hasInternetConnected()){
                ToastUtils.showMessage(ValuesUtil.getString(R.string.login_network_disable));
            } else {
                ToastUtils.showMessage(R.string.login_config_server_notvalid);
            }
            return;
        }

        if (currentFolder() == null) {
            ToastUtils.showMessage(R.string.create_file_fail_root_no_permission);
            return;
        }

        view.showLoading(ValuesUtil.getString(R.string.loading));

        // Captured so the callback can tell whether the user has since moved away from this
        // folder.
        final ANObjectItem parentFolder = currentFolder();
        HttpHelper.defaultBuilder()
            .port(SharedPreference.getEfast())
            .build()
            .postObject(new DirCreateBean(currentFolder().docid, folderName, AppConstants.CHECK_NAME_IF_SAME__AUTO_RENAME), new HttpHelper.ResultCallback<String>() {
                @Override
                public void onResult(@NonNull Resource<String> result) {
                    if (result.status == Resource.Status.SUCCESS) {
                        try {
                            JSONObject data = new JSONObject(result.data);
                            String name = data.getString("name");
                            // A JSON error here only leaves createdName unchanged; the reload
                            // below still runs.
                            createdName = name;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Identity check: the parent is reloaded only if the captured folder
                        // object is still the top of pathStack.
                        if (parentFolder == currentFolder()) {
                            onTextEntered(parentFolder.docid, FileListFragment.sortOrder, FileListFragment.sortKey);
                        }

                    } else if (result.status == Resource.Status.ERROR) {
                        view.hideLoading();

                        switch (result.exception.errorCode) {

                            case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                                String message = ValuesUtil.getString(R.string.create_file_fail_o_permission_do_operation);
                                // The permission message is formatted with the parent folder's
                                // name.
                                message = String.format(message, parentFolder.docname);
                                ToastUtils.showMessage(message);
                                break;

                            case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                                ToastUtils.showMessage(R.string.create_file_fail_parent_folder_is_not_exist);
                                break;

                            case ErrorCodeConstants.NAME_CANNOT_CONTAIN_ANY_OF_THE_FOLLOWING_CHARACTERS:
                                ToastUtils.showMessage(R.string.illegal_filename);
                                break;
                            case ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN:
                                ToastUtils.showMessage(ValuesUtil.getString(R.string.no_create_operation) +
                                    ValuesUtil.getString(R.string.the_user_has_been_frozen));
                                break;
                            case ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN:
                                ToastUtils.showMessage(ValuesUtil.getString(R.string.no_create_operation)
                                    + ValuesUtil.getString(R.string.the_folder_create_has_been_frozen));
                                break;
                            case ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH:
                                ToastUtils.showMessage(ValuesUtil.getString(R.string.asc_user_not_auth_create));
                                break;
                            case ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH:
                                ToastUtils.showMessage(ValuesUtil.getString(R.string.asc_doc_author_not_auth_create));
                                break;
                            default:
                                // Code -10000 with a passing network check shows the
                                // server-timeout text; every other unlisted code shows the
                                // server's own errorMsg.
                                if (NetWorkCheckUtils.checkBeforeSendReq() && result.exception.errorCode == -10000){
                                    ToastUtils.showMessage(R.string.login_config_server_timeout);
                                }else {
                                    ToastUtils.showMessage(result.exception.errorMsg);
                                }
                                break;
                        }
                    }
                }
            });

    }


}
