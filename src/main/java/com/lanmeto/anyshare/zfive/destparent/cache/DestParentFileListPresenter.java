/*
 * Lets the user browse and pick a destination folder, and create new folders in it. The top levels
 * come from the user's entry document list: buildFolderTree splits each entry's docid into path
 * levels and files every folder under its parent path in childCache. Real server folders are
 * fetched with listDirectory, written to fileDb on a worker thread, and shown through uiHandler.
 * When the server can't be reached, loadEntryDocs falls back to the entry JSON in cacheDb, and
 * loadFolder falls back to the rows in fileDb. folderStack holds the navigation path; enterItem
 * pushes onto it and goBack pops it. The constructor starts loading right away, so the view must
 * be ready when the presenter is built.
 */
package com.lanmeto.anyshare.zfive.destparent.cache;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.download.batch.ErrorDialogListener;
import com.lanmeto.anyshare.zfive.destparent.logic.DestParentFileListView;
import com.lanmeto.anyshare.zfive.file.db.DocumentCacheDao;
import com.lanmeto.anyshare.zfive.file.db.EntryFileCacheDao;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.modulebase.database.entity.EntryFileCacheInfo;
import com.lanmeto.anyshare.zfive.file.logic.Five_FileListPage;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.util.CustomToast;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.zfive.bean.DocInfo;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class DestParentFileListPresenter implements ErrorDialogListener{

    /**
     * Message codes handled by uiHandler. sendUiMessage removes any pending message with the same
     * code before posting, so only the newest one of each kind is still queued.
     */
    private static final int MSG_REFRESH_LIST = 9999;
    private static final int MSG_HIDE_LOADING = 9998;
    private static final int MSG_LOADING = 9997;

    private DestParentFileListView view;
    private FileApiClient2 netApi;

    // 目录栈（栈顶为当前目录）
    private ArrayList<Five_ANObjectItem> folderStack;

    // 子项缓存（mParentPath -> [子项]）
    private HashMap<String, ArrayList<Five_ANObjectItem>> childCache = new HashMap<>();

    ArrayList<Five_ANObjectItem> pendingItems =  new ArrayList<>();

    @Override
    public void loadEntryDocs(String docId, String targetId,String order,String sortType) {
        view.showLoading(ResourceUtil.getString(R.string.loading,context));

        if(NetworkUtils2.checkNetwork(context, new NetworkUtils2.NetworkStateListener() {
            @Override
            public void onConServiceDisconnect() {
                String warningString = context.getResources().getString(R.string.login_config_server_notvalid);
				 //离线文档跳转, 若根据网络连接/Token失效（无法连接服务器）去展示本地缓存目录
                loadCachedInfo(warningString,targetId);
            }

            @Override
            public void onNetDisconnect() {
                String warningString = context.getResources().getString(R.string.login_config_nonetwork);
                  //离线文档跳转, 若根据网络连接/Token失效（无法连接服务器）去展示本地缓存目录
                loadCachedInfo(warningString,targetId);
            }
        })){

            netApi.getDocInfo(new FileApiClient2.DocInfoCallback() {
                @Override
                public void onSuccess(ArrayList<Five_ANObjectItem> dataList, String strData) {
                    EntryFileCacheInfo temp;
                    // The raw response string is stored under the current user id, and
                    // loadCachedInfo reads it back with findLatestByUserId to rebuild the same
                    // tree offline.
                    temp=new EntryFileCacheInfo(AppPreferences.getUserId(context), strData);
                    cacheDb.replace(temp);
                    serverItems = dataList;
                    // A fresh map is used for each build, so folders from an earlier build never
                    // stay listed as children.
                    if(childCache!=null){
                        childCache.clear();
                        childCache=null;
                    }
                    childCache = new HashMap<>();
                    ArrayList<Five_ANObjectItem> fileList = new ArrayList<>();
                    for (Five_ANObjectItem item : dataList) {
                        // buildFolderTree splits docname on '/' to name each level, so backslashes
                        // are turned into slashes first; a name a\b becomes a/b.
                        item.docname = item.docname.replace("\\", "/");
                        item.display = item.docname;
                        fileList.add(item);
                    }
                    // An empty entry list goes straight to showEntryItems and buildFolderTree is
                    // skipped, so childCache stays empty.
                    if(ListUtils2.isEmpty(fileList)){
                        currentItems.clear();
                        view.showEntryItems(fileList);
                    }else {
                        buildFolderTree(fileList,targetId);
                    }

                }

                @Override
                public void onFailure(Exception ex, FileInfo dInfo) {
                    // A kind of 500001 or above ends with a null entry list and no cache fallback.
                    // Lower kinds are checked against the network again, only to choose which
                    // message goes with the cached view.
                    if(dInfo.kind>=500001 ){
                        view.showEntryItems((ArrayList<Five_ANObjectItem>)null);
                        return ;
                    }
                    if(NetworkUtils2.checkNetwork(context, new NetworkUtils2.NetworkStateListener() {
                        @Override
                        public void onConServiceDisconnect() {
                            String warningString = context.getResources().getString(R.string.login_config_server_notvalid);
                            loadCachedInfo(warningString,targetId);
                        }

                        @Override
                        public void onNetDisconnect() {
                            String warningString = context.getResources().getString(R.string.toast_check_net_first);
                            loadCachedInfo(warningString,targetId);
                        }
                    })){
                        // checkNetwork returned true, so the network looks usable and the failure
                        // is reported as a server timeout while the cached list is shown.
                        String warningString = context.getResources().getString(R.string.login_config_server_timeout);
                        loadCachedInfo(warningString,targetId);
                    }



                }
            });
        }
    }

    @Override
    public void loadFolder(final String docId, String order,String sortType) {
        if(NetworkUtils2.checkNetwork(context, new NetworkUtils2.NetworkStateListener() {
            @Override
            public void onConServiceDisconnect() {
                String warningString = context.getResources().getString(R.string.login_config_server_notvalid);
                loadCachedFiles(docId,warningString);
            }

            @Override
            public void onNetDisconnect() {
                String warningString = context.getResources().getString(R.string.login_config_nonetwork);
                loadCachedFiles(docId,warningString);
            }
        })){
            // The loading text is shown only when the device reports a network; the request is
            // still sent either way.
            if(DeviceUtils.isNetworkAvailable(context)){
                this.view.showLoading(ResourceUtil.getString(R.string.loading,context));
            }
        }else {
            loadCachedFiles(docId,context.getResources().getString(R.string.login_config_server_notvalid));
            return;
        }

        netApi.listDirectory(docId, new  FileApiClient2.ListCallback() {
            @Override
            public void onSuccess(ArrayList<DocInfo> docInfos) {
                // A reply is dropped when its folder is no longer on top of the stack, so a slow
                // response can't overwrite the list the user has moved to. With an empty stack the
                // reply is still used.
                if (getCurrentItem()!=null && !getCurrentItem().docid.equals(docId)){
                    return;
                }
                // An empty listing clears the screen and ends loading, but nothing is written to
                // the database.
                if(ListUtils2.isEmpty(docInfos)){
                    currentItems.clear();
                    view.showItems(currentItems);
                    view.finishLoading();
                    return;
                }
                ArrayList<Five_ANObjectItem> newItems = new ArrayList<>();
                DocInfo tmpInfo;
                // Only entries with size -1 are kept and marked as directories, so the listing and
                // fileDb hold folders only.
                for (int i = 0; i < docInfos.size(); i++) {
                    tmpInfo = docInfos.get(i);
                    Five_ANObjectItem obj = new Five_ANObjectItem();

                    obj.docid = tmpInfo.docId;
                    obj.display = tmpInfo.name;
                    obj.otag = tmpInfo.rev;
                    obj.size = tmpInfo.size;
                    obj.mModified = tmpInfo.modified;
                    // Each item records rootDocId in doctype and the listed folder as mParentPath.
                    // loadCachedFiles and removeStaleDownloads later query fileDb by that parent
                    // path.
                    obj.doctype = rootDocId;
                    obj.attr = tmpInfo.attr;
                    obj.mParentPath = docId;
                    if (tmpInfo.size == -1) {
                        obj.mIsDirectory = true;
                        obj.docname = tmpInfo.name;
                        newItems.add(obj);
                        // This match runs only while the listed folder is the target folder and
                        // createFolder has set createdName. A child folder with exactly that name
                        // is then added to searchResults.
                        if(getCurrentItem()!=null&&!TextUtils.isEmpty(targetDocId)&& targetDocId.equals(getCurrentItem().docid)){
                            // 从目标文件夹开始查找新建文件夹
                            if(createdName!=null){
                                if(createdName.equals(obj.docname)){
                                    searchResults.add(obj);
                                }
                            }
                        }
                    }
                }
                // Nothing is shown here. The MSG_REFRESH_LIST handler shows newItems after
                // saveFileList has written them to fileDb.
                if(currentItems != null) {
                    currentItems.clear();
                }else {
                    currentItems = new ArrayList<>();
                }
                currentItems.addAll(newItems);

                saveFileList(docId,newItems);
            }

            @Override
            public void onFailure(FileInfo fileInfo) {
                // Loading is hidden before the stale check, so even a reply for a folder the user
                // has left clears the indicator.
                view.hideLoading();
                if (getCurrentItem()!=null && !getCurrentItem().docid.equals(docId)){
                    return;
                }
                if(fileInfo  == null){
                    return;
                }
                switch (fileInfo.kind) {
                    // A kind of -1001 ends with no message and no fallback.
                    case -1001:
                        break;
                    case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                        String warningString = ResourceUtil.getString(R.string.get_file_list_not_exists, context);
                        CustomToast.showToast(context,warningString, Toast.LENGTH_SHORT);//已删除
                        // The folder's cached rows are deleted before the fallback read, so the
                        // folder's old contents are not shown again.
                        fileDb.deleteByParentPath(docId); //从本地数据库中删除
                        loadCachedFiles(docId,warningString);
                        break;
                    default://其他错误：服务器可连接时加载本地缓存
                        // Other kinds fall back to the cache only while NetworkUtils2 reports a
                        // network; otherwise the list is left as it was.
                        if (NetworkUtils2.isNetworkAvailable(context)) {
                            String cancelString = context.getResources().getString(R.string.login_config_server_timeout);
                            loadCachedFiles(docId,cancelString);
                        }
                        break;
                }
            }
        });
    }



    private Context context;
    /**
     * Folders named createdName that were found inside the target folder. loadFolder fills it, and
     * initState creates it empty.
     */
    public ArrayList<Five_ANObjectItem> searchResults = null;
    // 入口文档列表
    private ArrayList<Five_ANObjectItem> serverItems = null;

    // 当前展示给用户的 flat 列表（可由 folderStack + cache 构建）
    private ArrayList<Five_ANObjectItem> currentItems = null;


    private String rootDocId;  //根文档ID
    private String targetDocId;//目标文件夹ID
    /**
     * Holds the raw entry-list JSON per user, for offline rebuilds.
     */
    private EntryFileCacheDao cacheDb = null;
    /**
     * Holds listDirectory results keyed by parent path, read when the server can't be reached.
     */
    private DocumentCacheDao fileDb = null;
    /**
     * Name from the last successful createFolder reply, matched by loadFolder.
     */
    private String createdName = null;

    /**
     * 获取当前位置数据
     *
     * */
    public Five_ANObjectItem getCurrentItem() {
        // Null when no folder has been entered. Callers treat that as the root level, which
        // showFolder sends to showEntryItems.
        if (folderStack.size() > 0) {
            return folderStack.get(folderStack.size() - 1);
        }
        return null;
    }

    /**
     * 子目录是否缓存
     *
     * @param item 目录信息
     */
    public void checkChildCache(Five_ANObjectItem item) {
        if (childCache.containsKey(item.mParentPath)) {
            ArrayList<Five_ANObjectItem> items = childCache.get(item.mParentPath);
            for (Five_ANObjectItem tmp : items) {
                if (item.docid.equals(tmp.docid)) {
                    break;
                }
            }
        }
    }

    /**
     * 退出当前目录（出栈）
     */
    public void popFolder() {
        if (folderStack.size() > 0) {
            folderStack.remove(folderStack.size() - 1);
        }
    }

    /**
     * 缓存子目录项
     *
     * @param item 目录信息
     */
    public void addToChildCache(Five_ANObjectItem item) {
        // Items are grouped under mParentPath, and a docid already in the group is not added
        // again. For entries whose paths both begin with folder A, buildFolderTree creates A
        // twice, but only the first copy is cached.
        if (childCache.containsKey(item.mParentPath)) {
            ArrayList<Five_ANObjectItem> lst = childCache.get(item.mParentPath);
            boolean isExist = false;
            for (Five_ANObjectItem obj : lst) {
                if (obj.docid.equals(item.docid)) {
                    isExist = true;
                }
            }
            if (!isExist) {
                childCache.get(item.mParentPath).add(item);
            }
        } else {
            ArrayList<Five_ANObjectItem> lst = new ArrayList<>();
            lst.add(item);
            childCache.put(item.mParentPath, lst);
        }
    }

    /**
     * 获取根目录
     */

    private void initState(){
        // view and context must be set before this runs. Every field is created before
        // loadEntryDocs, whose callbacks use cacheDb, currentItems and childCache. netApi is built
        // from the stored user id, token and domain, with TransportConfig ports as defaults.
        searchResults = new ArrayList<>();
        netApi = new FileApiClient2(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context), AppPreferences.getDomain(context),AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT,context),AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT,context));
        folderStack = new ArrayList<>();
        currentItems = new ArrayList<>();
        cacheDb = new EntryFileCacheDao(this.context);
        fileDb = new DocumentCacheDao(this.context);
        view.setButtonsEnabled(false);
        // targetId is null, so the first build shows the root level.
        this.loadEntryDocs(rootDocId,null, Five_FileListPage.sortOrder, Five_FileListPage.sortField);
    }

    /**
     * docId becomes rootDocId. targetDocId names the folder in which loadFolder looks for a newly
     * created folder. initState then starts loading at once.
     */
    public DestParentFileListPresenter(Context context, DestParentFileListView view, String docId,String targetDocId) {
        this.view = view;
        this.context = context;
        this.rootDocId = docId;
        this.targetDocId = targetDocId;
        initState();
    }

    /**
     * 切换目录
     *
     * @param item 目录的信息
     */
    public void enterItem(Five_ANObjectItem item) {
        // The item is pushed before loading, so loadFolder's stale check compares each reply
        // against this item. Items with isTrueFolder false, such as the intermediate folders
        // buildFolderTree creates, are shown from childCache instead.
        folderStack.add(item);
        view.setTitle(item.docname);
        if (item.isTrueFolder) {
            loadFolder(item.docid, Five_FileListPage.sortOrder, Five_FileListPage.sortField);
        } else {
            showFolder(item.docid);
        }
    }

    /**
     * 重新加载目录
     */
    public void refresh() {
        // Loading ends when offline, but the reload below is still attempted.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            view.finishLoading();
        }
        // With an empty stack the root level is shown again from childCache. A true folder is
        // listed again. Any other folder makes reloadDirectory fetch the whole entry list, with
        // that folder as the target.
        if (getCurrentItem() == null) {
            showFolder("root");
            view.finishLoading();
        } else if (getCurrentItem().isTrueFolder) {
            loadFolder(getCurrentItem().docid, Five_FileListPage.sortOrder, Five_FileListPage.sortField);
        } else {
            reloadDirectory(getCurrentItem().docid);
        }
    }

    //判断文件是否存在
    private boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }
    // 各种界面的消息提示，重要啊
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            switch (msg.what) {
                case MSG_LOADING:
                    view.showLoading(ResourceUtil.getString(R.string.loading,context));
                    break;
                case MSG_REFRESH_LIST:
                    //未避免数据错乱  数据返回后先判断当前位置
                    if (bd != null
                            && getCurrentItem() != null
                            && getCurrentItem().docid.equals(bd.getString("docId")) ) {
                        view.hideLoading();//隐藏标题loading
                        // msg.obj is the list given to sendUiMessage; from saveFileList it is the
                        // same list written to fileDb.
                        ArrayList<Five_ANObjectItem> results = (ArrayList<Five_ANObjectItem>) msg.obj;
                        view.showItems(results);
                        view.finishLoading();
                    }
                    break;
                case MSG_HIDE_LOADING:
                    view.hideLoading();
                    break;
                default:
                    break;
            }
        }
    };

    //从本地缓存加载入口文档信息
    private void loadCachedInfo(String warningString,String targetId){
        // Restores the entry list saved by loadEntryDocs and rebuilds the tree from it. If
        // the user has no cached entry, the user gets only a message: a toast when targetId is
        // null, otherwise an empty grouped list with the message.
        EntryFileCacheInfo fTempEntryFileInfo = cacheDb.findLatestByUserId(AppPreferences.getUserId(context));
        ArrayList<Five_ANObjectItem> fileList = new ArrayList<>();
        if (cacheDb.findLatestByUserId(AppPreferences.getUserId(context)) == null){
            if (!DeviceUtils.isNetworkAvailable(context)){
                if (targetId == null){
                    view.showEntryError(context.getResources().getString(R.string.network_connect_failure));
                }else {
                    view.showError(null,context.getResources().getString(R.string.network_connect_failure));
                }

            }else {
                if (targetId == null){
                    view.showEntryError(warningString);
                }else {
                    CustomToast.showToast(context, warningString, Toast.LENGTH_SHORT);
                    view.showError(null,warningString);
                }
            }
            return;
        }
        // An empty stored string gets the same messages as having no cached entry at all.
        if (fTempEntryFileInfo == null || fTempEntryFileInfo.docinfos.equals("") || fTempEntryFileInfo.docinfos == null){
            if (!DeviceUtils.isNetworkAvailable(context)){
                if (targetId == null){
                    view.showEntryError(context.getResources().getString(R.string.network_connect_failure));
                }else {
                    view.showError(null,context.getResources().getString(R.string.network_connect_failure));
                }

            }else {
                if (targetId == null){
                    view.showEntryError(warningString);
                }else {
                    CustomToast.showToast(context, warningString, Toast.LENGTH_SHORT);
                    view.showError(null,warningString);
                }
            }
            return;
        }
        if (fTempEntryFileInfo != null){
            String strContent = fTempEntryFileInfo.docinfos;
            if (strContent != null){
                Type type = new TypeToken<LinkedList<Five_ANObjectItem>>() {}.getType(); //将包含泛型Java类型的子类进行实例化
                Gson gson = new Gson();
                LinkedList<Five_ANObjectItem> anObjectLinkedList = gson.fromJson(strContent, type); //将json转换为指定的类型

                // Fields restored from JSON are copied to the names the list code reads: modified
                // goes to mModified and typename to typeName. setAttrState runs on each item.
                for (Five_ANObjectItem tmpItem : anObjectLinkedList){
                    tmpItem.setAttrState();
                    tmpItem.mModified = tmpItem.modified;
                    tmpItem.typeName = tmpItem.typename;
                    if(tmpItem.view_doctype==11){
                        tmpItem.view_doctype+=18;
                    }
                    fileList.add(tmpItem);
                }
                serverItems = fileList;
                // childCache is rebuilt exactly as in loadEntryDocs, so the cached tree replaces
                // any earlier one.
                if(childCache!=null){
                    childCache.clear();
                    childCache=null;
                }
                childCache = new HashMap<>();
                ArrayList<Five_ANObjectItem> fileList2 = new ArrayList<>();
                for (Five_ANObjectItem item : fileList) {
                    item.docname = item.docname.replace("\\", "/");
                    fileList2.add(item);
                }
                buildFolderTree(fileList2,targetId);
            }
        }
    }


    //从服务器是更新整个目录信息
    private void reloadDirectory(final String targetId) {
        // The cache is cleared here, and loadEntryDocs replaces it again when the entry
        // list arrives.
        if (!ListUtils2.isEmpty(childCache)) {
            childCache.clear();
            childCache = new HashMap<>();
        }
        // 直接告诉用户进入更新模式（loading框），慢慢更新整个目录树
        loadEntryDocs(rootDocId,targetId,Five_FileListPage.sortOrder, Five_FileListPage.sortField);
    }

    // 移除不在当前列表中的已下载项
    private void removeStaleDownloads(ArrayList<Five_ANObjectItem> items, String parentPath) {
        // Compares the cached children of parentPath with items; contains relies on
        // Five_ANObjectItem's equals. Cached entries missing from items that DownloadManager
        // reports as downloaded are removed from DownloadManager.
        ArrayList<Five_ANObjectItem> dbItemInfos = (ArrayList<Five_ANObjectItem>) fileDb.listByParentPath(parentPath);
        for (Five_ANObjectItem itemInfo: dbItemInfos) {
            if (!items.contains(itemInfo) && DownloadManager.getInstance().isDownloadedItem(itemInfo)) {
                DownloadManager.getInstance().removeItem(itemInfo);
            }
        }
    }

    // 显示目录内容
    public void showFolder(String filePath) {
        // 从 childCache 中获取子项
        if (childCache != null && childCache.containsKey(filePath)) {
            // The key root holds the top-level entries; they go to showEntryItems and currentItems
            // ends empty. Other keys go to showItems. A key missing from childCache shows an empty
            // list.
            ArrayList<Five_ANObjectItem> items = childCache.get(filePath);
            if (currentItems != null && !currentItems.isEmpty()) {
                currentItems.clear();
            } else {
                currentItems = new ArrayList<>();
            }
            currentItems.addAll(items);
            if ("root".equals(filePath)) {
                view.showEntryItems(currentItems);
                currentItems.clear();
            } else {
                view.showItems(currentItems);
            }
        } else {
            currentItems.clear();
            view.showItems(currentItems);
        }
    }


    //缓存文件列表并处理接下来的事
    public void saveFileList(final String docId, final ArrayList<Five_ANObjectItem> items){
        // On a new thread, the folder's cached directory rows are replaced with items, and the
        // list is then posted to uiHandler tagged with docId. The handler shows it only if that
        // folder is still on top of the stack.
        new Thread(){
            @Override
            public void run() {
                fileDb.deleteFoldersByParentPath(docId);
                fileDb.insertBatch(items);
                sendUiMessage(MSG_REFRESH_LIST, docId, items);
            }
        }.start();
    }

    // 从本地数据库加载目录下的文件夹
    private void loadCachedFiles(String filePath,String warningString){
        // currentItems becomes every cached row of the folder, but only rows with size -1 are
        // shown. Those DownloadManager reports as downloading get isCache set. With no cached
        // folders the error view shows a generic network failure when the device is offline,
        // otherwise warningString together with a toast.
        currentItems = (ArrayList<Five_ANObjectItem>) fileDb.listByParentPath(filePath);
        ArrayList<Five_ANObjectItem> folderItems = new ArrayList<>();
        for (Five_ANObjectItem item : currentItems){
            if (item.size==-1 ){
                folderItems.add(item);
            }
        }
        view.finishLoading();
        if (folderItems.size()>0){
            for (Five_ANObjectItem fileInfo : folderItems){
                if (DownloadManager.getInstance().isDownloading(fileInfo)){
                    fileInfo.isCache = true;
                }
            }
            view.showItems(folderItems);
            view.finishLoading();
        }else{
            if (!DeviceUtils.isNetworkAvailable(context)){
                view.showError(null,context.getResources().getString(R.string.network_connect_failure));
            }else {
                CustomToast.showToast(context, warningString, Toast.LENGTH_SHORT);
                view.showError(null,warningString);
            }

        }
    }

    public void cancelRequest() {
        if (netApi!=null){
            // cancelListRequest is the only cancel call here; entry-list and create requests are
            // not touched.
            this.netApi.cancelListRequest();
        }
    }

    /**
     * 数据库保存或更新单个目录项
     *
     * @param item anobject
     */
    public void saveItemToDb(final Five_ANObjectItem item) {
        // The write runs on a new thread with no callback, so a caller can't tell when the row has
        // been stored.
        new Thread(){
            @Override
            public void run() {
                fileDb.saveOrUpdate(item);
            }
        }.start();
    }

    /**
     * 更新UI的Message
     *
     * @param msgId 消息类型
     * @param path 目录ID
     * @param data 消息数据
     */
    private void sendUiMessage(int msgId, String path, Object data) {
        // Removing pending messages with the same code first means that, in a burst of refreshes,
        // only the newest unhandled one arrives. docId goes into the Bundle so the handler can
        // drop lists for folders the user has left.
        uiHandler.removeMessages(msgId);
        Message msg = uiHandler.obtainMessage(msgId);
        Bundle bd = new Bundle();
        bd.putString("docId", path);
        msg.obj = data;
        msg.setData(bd);
        uiHandler.sendMessage(msg);
    }

    public void buildFolderTree(ArrayList<Five_ANObjectItem> dataList,String targetId) {
        for (Five_ANObjectItem item : dataList) {
            // 按 "//" 分割 docid，从后面取路径段
            String midPath = item.docid.split("//")[1];
            String[] paths = midPath.split("/");
            for (int i = 0; i < paths.length; i++) {
                if (i == paths.length - 1) {
                    String[] name = item.docname.split("/");
                    item.docname = name[i];
                    item.display = item.docname;
                    if (i == 0) {
                        item.mParentPath = "root";
                    } else if (i > 0) {
                        String docId = item.docid;
                        String docName = paths[i - 1];
                        String[] tempParent = docId.split(docName);
                        item.mParentPath = tempParent[0] + docName;
                    }
                    if (item.size == -1) {
                        item.mIsDirectory = true;
                        addToChildCache(item);
                    }
                } else {
                    Five_ANObjectItem folder = new Five_ANObjectItem();
                    folder.isTrueFolder = false;
                    folder.attr = 0;
                    folder.size = -1;
                    folder.mIsDirectory = true;
                    folder.doctype = item.doctype;
                    folder.docid = item.docid.split(paths[i])[0] + paths[i];
                    folder.docname = item.docname.split("/")[i];
                    folder.display = folder.docname;
                    folder.typeName = item.typeName;
                    folder.view_doctype = item.view_doctype;
                    folder.view_doctypename = item.view_doctypename;
                    folder.view_type = item.view_type;
                    folder.view_name = item.view_name;
                    if (i == 0) {
                        folder.mParentPath = "root";
                    } else if (i > 0) {
                        String docId = item.docid;
                        String docName = paths[i - 1];
                        String[] tempParent = docId.split(docName);
                        folder.mParentPath = tempParent[0] + docName;
                    }
                    addToChildCache(folder);
                }
            }
        }
        // Without a target the root level is shown. With a target, that folder's cached children
        // are shown and loading ends.
        if (TextUtils.isEmpty(targetId)){
            showFolder("root");
        }else {
            showFolder(targetId);
            view.finishLoading();
        }

    }


    /**
     * 点击返回逻辑
     *
     *
     */
    public void goBack() {
        // At root level or with no entered folder, the list is cleared and the panel hidden. A top
        // item whose parent is root returns before popFolder, so it stays on the stack. Otherwise
        // the parent is shown: true folders come from childCache when it holds them, else from the
        // server, and virtual folders always come from childCache.
        view.setButtonsEnabled(false);
        //先取消之前的网络请求
        cancelRequest();
        view.hideLoading();
        if (getCurrentItem() == null) {
            currentItems.clear();
            view.refreshList();
            view.setPanelVisible(false);
        } else if ("root".equals(getCurrentItem().mParentPath)) {
            currentItems.clear();
            view.refreshList();
            view.setPanelVisible(false);
            return;
        } else if (getCurrentItem().isTrueFolder) {
            if (childCache.containsKey(getCurrentItem().mParentPath)) {
                showFolder(getCurrentItem().mParentPath);
            } else {
                loadFolder(getCurrentItem().mParentPath, Five_FileListPage.sortOrder, Five_FileListPage.sortField);
            }

        } else {
            showFolder(getCurrentItem().mParentPath);
        }

        // After the pop, the title follows the new top of the stack, or the operation buttons are
        // disabled when the user is back at the top level.
        popFolder();
        if(getCurrentItem() == null) {
            view.setButtonsEnabled(false);
        } else {
            view.setTitle(getCurrentItem().docname);
        }
    }

    /**
     * 创建文件夹
     *
     * @param path 文件夹名
     */
    public void createFolder(final String path) {

        // NetworkUtils2 failing while DeviceUtils reports a network is shown as an invalid server
        // configuration rather than as having no network.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            if (!DeviceUtils.isNetworkAvailable(context)){
                ToastUtils2.showToast(context, ResourceUtil.getString(R.string.login_network_disable,context));
            }else {
                CustomToast.showToast(context, ResourceUtil.getString(R.string.login_config_server_notvalid,context), Toast.LENGTH_SHORT);
            }
            return;
        }
        if (getCurrentItem() == null) {
            ToastUtils2.showResourceToast(context, R.string.create_file_fail_root_no_permission);
            return;
        }
        view.showLoading(ResourceUtil.getString(R.string.loading,context));

        netApi.createDir(getCurrentItem().docid, path, 2,new  FileApiClient2.CreateDirCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    createdName = jsonObject.getString("name");
                } catch (JSONException e){
                    e.printStackTrace();
                }
                loadFolder(getCurrentItem().docid, Five_FileListPage.sortOrder, Five_FileListPage.sortField);
            }

            @Override
            public void onFailure(FileInfo fileInfo) {
                view.hideLoading();
                String message = "";
                // Known kinds each get their own toast. A kind of -10000 while a network is
                // available is shown as a server timeout, and any other kind shows fileInfo.name
                // as the message.
                if(fileInfo.kind == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
                    message =  String.format(ResourceUtil.getString(R.string.create_file_fail_o_permission_do_operation, context), getCurrentItem().docname);
                    ToastUtils2.showToast(context, message);
                } else if(fileInfo.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                    ToastUtils2.showResourceToast(context, R.string.create_file_fail_parent_folder_is_not_exist);
                } else if(fileInfo.kind == ErrorCodeConstants.NAME_CANNOT_CONTAIN_ANY_OF_THE_FOLLOWING_CHARACTERS) {
                    ToastUtils2.showResourceToast(context, R.string.illegal_filename);
                } else if(fileInfo.kind == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
                    message = ResourceUtil.getString(R.string.no_create_operation, context) + ResourceUtil.getString(R.string.the_user_has_been_frozen, context);
                    ToastUtils2.showToast(context, message);
                } else if(fileInfo.kind == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
                    message = ResourceUtil.getString(R.string.no_create_operation, context) + ResourceUtil.getString(R.string.the_folder_create_has_been_frozen, context);
                    ToastUtils2.showToast(context, message);
                } else if(fileInfo.kind == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
                    message = ResourceUtil.getString(R.string.asc_user_not_auth_create, context);
                    ToastUtils2.showToast(context, message);
                } else if(fileInfo.kind == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
                    message = ResourceUtil.getString(R.string.asc_doc_author_not_auth_create, context);
                    ToastUtils2.showToast(context, message);
                }  else if (NetworkUtils2.isNetworkAvailable(context) && fileInfo != null && fileInfo.kind == -10000) { //服务器连接失败

                    ToastUtils2.showResourceToast(context, R.string.login_config_server_timeout);
                } else {
                    ToastUtils2.showToast(context, fileInfo.name);
                }
            }
        });


    }




}
