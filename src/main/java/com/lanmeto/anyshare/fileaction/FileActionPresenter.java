/*
 * Drives the actions offered on document search results: paged keyword search, delete, download,
 * external link sharing and internal link sharing. It reports outcomes to a SearchView and through
 * toasts. Each action is a chain of asynchronous server calls in which one callback starts the
 * next step, and the last step either opens a share activity or updates the result list. The API
 * clients and local stores are created in initApis, which the other methods rely on. The result
 * list searchResults is shared by search, delete and getSearchDoc, and a stopped flag set from an
 * EventBus task event cuts off pending download callbacks.
 */
package com.lanmeto.anyshare.fileaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.history.db.HistoryDbHelper;
import com.lanmeto.anyshare.zfive.file.db.DocumentCacheDao;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.inner.ui.Five_InnerLinkActivity;
import com.lanmeto.anyshare.zfive.search.ui.SearchView;
import com.lanmeto.anyshare.zfive.share.ui.Five_ShareActivity;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.util.CustomToast;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.FileUtils2;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.docapi.FileShareClient;
import com.lanmeto.libcommon.docapi.FileTransferClient;
import com.lanmeto.libcommon.docapi.LoginClient;
import com.lanmeto.libcommon.docapi.OwnerPermApiClient;
import com.lanmeto.libcommon.docapi.SearchClient;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.libcommon.global.AppConstants;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.DocRevisionInfo;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.bean.inner.Five_InnerTemplateInfo;
import com.lanmeto.libcommon.zfive.bean.inner.Five_Ownerinfo;
import com.lanmeto.libcommon.zfive.bean.inner.Five_Perminfo;
import com.lanmeto.libcommon.zfive.bean.login.Five_UserInfo;
import com.lanmeto.libcommon.zfive.bean.search.Five_SearchResult;
import com.lanmeto.libcommon.zfive.bean.share.Five_ExternalLinkInfo;
import com.lanmeto.libcommon.zfive.bean.share.Five_LinkInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FileActionPresenter {
    /**
     * Page size sent with every search request. A page holding exactly this many documents means
     * more may follow, so 20 results turn load-more on and 19 turn it off.
     */
    private static final int pageSize = 20;
    /**
     * Receives every UI update made here: the loading dialog, the result list, the empty state and
     * load-more completion.
     */
    private SearchView searchView;
    Context context;
    /**
     * Cursor for the next search page. It is reset to 0 for a fresh search, kept for an append,
     * and overwritten with the server's nextCursor after each successful page.
     */
    private int pageIndex = 0;
    /**
     * Client for external link templates and link details; it and the clients and stores below
     * stay null until initApis runs.
     */
    private FileShareClient linkApi;

    /**
     * Client for owner checks, internal link templates, owner lists and permission lists, all used
     * by the internal link chain.
     */
    private OwnerPermApiClient shareApi;
    /**
     * Client for file metadata, download permission checks and deletes; it is package-private,
     * like context.
     */
    FileApiClient2 docApi;
    /**
     * Client for searches, search cancellation and doctype lookups.
     */
    private SearchClient searchApi;
    /**
     * Client for share configuration and user info, used by both sharing chains.
     */
    private LoginClient userApi;
    private FileTransferClient accessApi;
    /**
     * Local document cache whose entry is removed when a delete succeeds or the server reports the
     * object no longer exists.
     */
    private DocumentCacheDao fileDb;
    /**
     * Queried for a cached preview of an item that has just been removed.
     */
    private FileCacheManager offlineStore;
    private HistoryDbHelper localCache;

    /**
     * Rows shown in the search view. The list is created lazily, cleared on a fresh search, grown
     * on append, shrunk by deletes and read by getSearchDoc.
     */
    private List<Five_SearchResult.SearchDocInfo> searchResults;
    /**
     * Makes sure SHOW_TRANSPORT_DOT is posted only for the first item this presenter queues. Later
     * items only get the toast.
     */
    private boolean downloadEventSent;


    /**
     * Set once a task event of type 6 arrives. The download callbacks return early while it is
     * true, and nothing in this class clears it.
     */
    boolean stopped = false;

    /**
     * Keeps the context for resources, toasts, preferences and activity launches; API clients are
     * not created here but in initApis.
     */
    public FileActionPresenter(Context context, SearchView searchView) {
        this.context = context;
        this.searchView = searchView;
    }

    /**
     * Final step of the download chain: hands the item to the DownloadManager singleton with false
     * as its second argument, then confirms with a toast.
     */
    final void addToDownload(Five_ANObjectItem item) {
        DownloadManager.getInstance().downloadItem(item, false);
        ToastUtils2.showToastSafely(context,R.string.download_add_success);
        if (!downloadEventSent) {
            downloadEventSent = true;
            EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.SHOW_TRANSPORT_DOT));
        }
    }

    /**
     * Refreshes the item from server metadata, then checks download permission, and queues it
     * through addToDownload only if that check succeeds. Returns at once when stopped is set, and
     * does nothing for a null item.
     */
    final void downloadItem(Five_ANObjectItem item) {
        if (stopped) return;
        if (item != null){
            docApi.getFileMetadata(item.docid, null, new FileApiClient2.MetadataCallback() {
                @Override
                public void onSuccess(DocRevisionInfo revisionInfo) {
                    // Overwrites the item's modification time, size, name and revision tag with
                    // the server copy and marks it a file, so the queued task carries current
                    // values rather than the ones the item arrived with.
                    item.mModified = revisionInfo.modified;
                    item.size = revisionInfo.size;
                    item.mIsDirectory = false;
                    // Both display and docname get the server name; later toasts format one or the
                    // other.
                    item.display = item.docname = revisionInfo.name;
                    item.otag = revisionInfo.rev;
                    // Uses the download-specific check code from AppConstants. Each branch
                    // re-checks stopped because the answer can arrive after the stop event.
                    docApi.checkPermission(item.docid, AppConstants.CHECK_PERM_FOR_DOWNLOAD, new FileApiClient2.PermissionCallback() {
                        @Override
                        public void onDenied() {
                            if (stopped) return;
                            String toast = String.format(ResourceUtil.getString(R.string.dialog_download_no_permission_do_operation, context), item.docname);
                            ToastUtils2.showToast(context,toast);
                        }

                        @Override
                        public void onSuccess() {
                            if (stopped) return;
                            addToDownload(item);
                        }

                        @Override
                        public void onError(FileInfo message) {
                        }
                    });
                }

                @Override
                public void onFailure(FileInfo message) {
                    // Stopped is checked before any toast, so a failure that arrives after the
                    // stop event stays silent.
                    if (stopped) return;
                    // Three known error kinds get their own messages with the item's name. Any
                    // other failure shows a generic download-failed toast only while the network
                    // is up, so offline failures pass silently.
                    if (message != null && message.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        String toast = String.format(ResourceUtil.getString(R.string.dialog_download_object_requested_not_exists, context), item.display);
                        ToastUtils2.showToast(context,toast);
                    }else if (message != null && message.kind == ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL) {
                        String toast = String.format(ResourceUtil.getString(R.string.dialog_download_file_level_is_lower_than_doc_classified_evel, context), item.display);
                        ToastUtils2.showToast(context,toast);
                    } else if (message != null && message.kind == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
                        String toast = String.format(ResourceUtil.getString(R.string.dialog_download_no_permission_do_operation, context), item.docname);
                        ToastUtils2.showToast(context,toast);
                    } else if (NetworkUtils2.isNetworkAvailable(context)) {
                        String toast = String.format(ResourceUtil.getString(R.string.dialog_download_file_fail, context), item.display);
                        ToastUtils2.showToast(context, toast);
                    }
                }
            });
        }
    }

    /**
     * Builds the location string shown on the internal link screen from mParentPath and docname.
     * mParentPath must contain a colon, or element 1 does not exist.
     */
    private  String buildDisplayPath(Five_ANObjectItem item){
        String []shortPath = item.mParentPath.split(":");
        String  string = AppPreferences.getInternalLinkPrefix(context);
        // When the app's package name equals this fixed value, a fixed label replaces the
        // preference prefix and element 1 is kept whole. For the case above, the result is the
        // label, a colon, //Docs/Sub, a slash and the name.
        if ("com.lanmeto.anysharecloud".equals(context.getPackageName())){//anysharecloud的逻辑
            return "AnyShare Cloud" + ":"+shortPath[1]+ "/" +item.docname;
        }else{
            // Otherwise the two leading characters are cut, turning //Docs/Sub into Docs/Sub. The
            // preference prefix goes in front, giving prefix + Docs/Sub/ + docname.
            return string + shortPath[1].substring(2)+ "/"  +item.docname;
        }
    }

    //判断网络情况，获取外链模版信息，并进入创建分享外链的界面
    public void checkLinkPermission(Five_ANObjectItem item) {
        // Entry to the external link chain, which runs checkLinkPermission, then
        // createExternalLink, then shareExternalLink. Does nothing offline or for a null item;
        // otherwise it shows the loading dialog, which later steps close.
        if (NetworkUtils2.isNetworkAvailable(context)) {
            if (item == null) return;
            Five_LinkInfo five_LinkInfo = new Five_LinkInfo();
            searchView.showLoadingDialog();
            // Only personal and group documents need the share config check; any other doctype
            // goes straight to creating the link.
            if ("userdoc".equals(item.doctype) || "groupdoc".equals(item.doctype)) {
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    // After the config call succeeds, the outgoing link flags for user or group
                    // documents are read from AppPreferences to decide whether to continue.
                    userApi.getShareDocConfig(AppPreferences.getUserId(context), AppPreferences.getTokenId(context), context, new LoginClient.ShareDocCallback() {
                        @Override
                        public void onFailure(FileInfo message) {
                            if (message != null) {
                                // A server that does not support this call is treated as allowing
                                // the share, so the chain continues. A null message ends the chain
                                // with no toast.
                                if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == message.kind) {
                                    createExternalLink(item);
                                } else {
                                    // Other failures close the dialog and add the timeout toast
                                    // only while the network is up.
                                    if (NetworkUtils2.isNetworkAvailable(context)) {
                                        searchView.cancelLoadingDialog();
                                        ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                                    } else {
                                        searchView.cancelLoadingDialog();
                                    }

                                }
                            }
                        }

                        @Override
                        public void onSuccess() {
                            // The two doctype checks are separate ifs, but an item carries one
                            // doctype, so at most one of them acts.
                            if ("userdoc".equals(item.doctype)) {
                                if (AppPreferences.isUserOutLink(context)) {
                                    createExternalLink(item);
                                } else {
                                    searchView.cancelLoadingDialog();
                                    ToastUtils2.showToastSafely(context, R.string.share_no_open_user_doc_permission);
                                }
                            }
                            if ("groupdoc".equals(item.doctype)) {
                                if (AppPreferences.isGroupOutLink(context)) {
                                    createExternalLink(item);
                                } else {
                                    searchView.cancelLoadingDialog();
                                    ToastUtils2.showToastSafely(context, R.string.share_no_open_group_doc_permission);
                                }
                            }
                        }
                    });
                }
            } else {
                createExternalLink(item);
            }
        }
    }

    /**
     * EventBus handler. Only type 6 has an effect: it sets stopped, so pending download callbacks
     * return without acting.
     */
    @Subscribe
    public void onEventMainThread(TaskEvents.TaskEvent ev) {
        if (ev.type == 6) {
            stopped = true;
        }
    }

    /**
     * Step of the internal link chain for owners: loads the internal link template, tags it with
     * the item's doctype and passes it to fetchOwnerList. A null template on success ends the
     * chain with no further calls.
     */
    public void fetchInnerTemplate(Five_ANObjectItem item) {
        shareApi.getInternalLinkTemplate(new OwnerPermApiClient.InnerTemplateCallback() {
            @Override
            public void onSuccess(Five_InnerTemplateInfo five_InnerTemplateInfo) {
                if (five_InnerTemplateInfo != null) {
                    five_InnerTemplateInfo.doctype = item.doctype;
                    fetchOwnerList(five_InnerTemplateInfo, item);
                }
            }

            @Override
            public void onFailure(FileInfo message) {
                // If the server does not support templates, a template of fixed default values is
                // built locally, so the chain still reaches the owner list step.
                if (message != null && ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == message.kind) {
                    Five_InnerTemplateInfo templateInfo = new Five_InnerTemplateInfo();
                    templateInfo.setAllowperm(127);
                    templateInfo.setDefaultperm(71);
                    templateInfo.setLimitexpiredays(false);
                    templateInfo.setAllowexpiredays(-1);
                    templateInfo.setAllowowner(true);
                    templateInfo.setDefaultowner(false);
                    templateInfo.doctype = item.doctype;
                    fetchOwnerList(templateInfo, item);

                } else if (NetworkUtils2.isNetworkAvailable(context)) {
                    searchView.cancelLoadingDialog();
                    if (message != null) {
                        ToastUtils2.showToast(context, message.name);
                    }
                } else {
                    searchView.cancelLoadingDialog();
                }
            }
        });
    }


    /**
     * Chooses between two ways into Five_InnerLinkActivity. An owner goes through the template,
     * owner and permission chain. A non-owner opens the activity at once with only the display
     * path and the item as direct extras, not inside the bundle that openInnerLink uses. Does
     * nothing offline.
     */
    public void checkInnerLink(Five_ANObjectItem item) {

        if (NetworkUtils2.isNetworkAvailable(context)){
            shareApi.checkOwner(item.docid, new OwnerPermApiClient.OwnerCheckCallback() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    // A null answer ends the chain silently.
                    if (aBoolean != null) {
                        if (aBoolean) {
                            fetchInnerTemplate(item);
                        } else {
                            searchView.cancelLoadingDialog();
                            Intent intent = new Intent(context, Five_InnerLinkActivity.class);
                            intent.putExtra("innerLink", buildDisplayPath(item));
                            intent.putExtra("chooseShare", item);
                            context.startActivity(intent);
                        }
                    }
                }

                @Override
                public void onFailure(FileInfo message) {
                    searchView.cancelLoadingDialog();
                    if (message != null) {
                        // A missing object gets a fixed message; other errors show the server
                        // text, and only when online.
                        if (message.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                            ToastUtils2.showToastSafely(context, R.string.share_file_or_folder_not_exists);
                        } else {
                            if (NetworkUtils2.isNetworkAvailable(context)) {
                                ToastUtils2.showToast(context,message.name);
                            }
                        }
                    }
                }
            });
        }
    }


    //用户是否被冻结
    public void checkUserFrozen(final Five_ANObjectItem item) {
        // Ends the internal link chain with a toast if the user's account is frozen; otherwise it
        // continues to checkInnerLink. A failed user info request also continues, so only a
        // positive frozen answer blocks. Offline, the dialog is closed.
        if (NetworkUtils2.isNetworkAvailable(context)) {
            userApi.getUserInfo(AppPreferences.getUserId(context), AppPreferences.getTokenId(context), new LoginClient.UserInfoCallback() {
                @Override
                public void onSuccess(Five_UserInfo five_UserInfo) {
                    if (five_UserInfo != null && five_UserInfo.freezestatus) {
                        searchView.cancelLoadingDialog();
                        // The toast joins two strings: the no-internal-operation text followed by
                        // the frozen reason.
                        ToastUtils2.showToast(context, ResourceUtil.getString(R.string.no_inner_operation, context) + ResourceUtil.getString(R.string.the_user_has_been_frozen, context));

                    } else {
                        checkInnerLink(item);
                    }
                }

                @Override
                public void onFailure(Exception e, String msg) {
                    checkInnerLink(item);
                }
            });

        } else {
            searchView.cancelLoadingDialog();
        }
    }

    //创建外链,没有外链模板信息，获取默认的外链模板信息，并进入外链分享界面
    public void createExternalLink(final Five_ANObjectItem item) {
        // Loads the external link template and passes it, with the item, to shareExternalLink.
        linkApi.getExternalLinkTemplate(new FileShareClient.ExternalLinkTemplateCallback() {
            @Override
            public void onSuccess(Five_ExternalLinkInfo five_ExternalLinkInfo) {
                shareExternalLink(five_ExternalLinkInfo, item);
            }

            @Override
            public void onFailure(FileInfo message) {
                // A server without template support gets a locally built template of fixed
                // defaults. Kind -1001 shows the network connect failure text and -10000 shows the
                // timeout text, both closing the dialog. Other kinds, and a null message, produce
                // no toast.
                if (message != null && ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == message.kind) {
                    Five_ExternalLinkInfo externalLinkInfo = new Five_ExternalLinkInfo();
                    externalLinkInfo.setAccesspassword(false);
                    externalLinkInfo.setLimitaccesstimes(false);
                    externalLinkInfo.setAllowaccesstimes(10);
                    externalLinkInfo.setLimitexpiredays(false);
                    externalLinkInfo.setAllowexpiredays(30);
                    externalLinkInfo.setAllowperm(7);
                    externalLinkInfo.setDefaultperm(3);
                    shareExternalLink(externalLinkInfo, item);
                } else if (message != null && message.kind == -1001) {
                    searchView.cancelLoadingDialog();
                    ToastUtils2.showToastSafely(context, R.string.network_connect_failure);
                } else if (message != null && message.kind == -10000) {
                    searchView.cancelLoadingDialog();
                    ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                }
            }
        });
    }


    /**
     * Empties the shared result list in place, or creates it, then redraws the view with load-more
     * off. Clearing in place keeps the list object the same, so any earlier reference to it also
     * sees it empty.
     */
    public void clearSearchResults() {
        if (searchResults != null) {
            searchResults.clear();
        } else {
            searchResults = new ArrayList<>();
        }
        searchView.showResults(searchResults, false);
    }

    /**
     * Creates each API client only if it is still null, so repeated calls keep existing clients.
     * Each client is built from the stored domain, user id, token id, and the eacp and efast
     * ports, which fall back to the TransportConfig defaults. The three local stores, by contrast,
     * are recreated on every call.
     */
    public void initApis() {
        // The login client takes only the domain and the eacp port, with no user id or token.
        userApi = (userApi == null ? new LoginClient(context, AppPreferences.getDomain(context),
                AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context)) : userApi);
        searchApi = (searchApi == null ? new SearchClient(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context),
                AppPreferences.getDomain(context),
                AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context),
                AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context)) : searchApi);

        linkApi = (linkApi == null ? new FileShareClient(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context),
                AppPreferences.getDomain(context),
                AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context),
                AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context)) : linkApi);
        shareApi = (shareApi == null ? new OwnerPermApiClient(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context),
                AppPreferences.getDomain(context),
                AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context),
                AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context)) : shareApi);
        docApi = (docApi == null ? new FileApiClient2(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context),
                AppPreferences.getDomain(context),
                AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context),
                AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context)) : docApi);
        accessApi = (accessApi == null ? new FileTransferClient(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context),
                AppPreferences.getDomain(context),
                AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context),
                AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context)) : accessApi);
        fileDb = new DocumentCacheDao(context);
        offlineStore = new FileCacheManager(context);
        localCache = new HistoryDbHelper(context);
    }

    /**
     * Runs one page of a keyword search over the chosen spaces. With append false it starts over
     * at cursor 0 and clears the list; with append true it fetches the page at pageIndex and adds
     * it to the list.
     */
    public void search(final ArrayList<String> selectedSpaceCodes, String keyword, final boolean append) {
        // Asks the search client to cancel its current search before a new request is built.
        cancelSearch();
        searchView.setNoDataVisible(false);
        if (!append) {
            clearSearchResults();
        }
        pageIndex = append ? pageIndex : 0;
        // An empty space list shows the no-data state and sends nothing; a null list is passed
        // through to the client unchanged.
        if (selectedSpaceCodes != null && selectedSpaceCodes.isEmpty()) {
            searchView.setNoDataVisible(true);
            return;
        }
        SearchClient.SearchCallback callback = new SearchClient.SearchCallback() {
            @Override
            public void onError(FileInfo message) {
                // Errors show the timeout toast only while online. An append then finishes
                // load-more through onLoadMoreComplete(true); a fresh search shows the empty
                // state.
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                }
                if (append) {
                    searchView.onLoadMoreComplete(true);
                } else {
                    searchView.setNoDataVisible(true);
                }
            }

            @Override
            public void onSuccess(Five_SearchResult result) {
                searchView.setNoDataVisible(false);
                // The next page's cursor arrives as text; a non-numeric cursor makes
                // Integer.valueOf throw here.
                pageIndex = Integer.valueOf(result.nextCursor);
                List<Five_SearchResult.SearchDocInfo> docs = result.docInfos;
                if (searchResults == null) {
                    searchResults = new ArrayList<>();
                }
                // A fresh search clears the list again and shows the empty state when the page is
                // empty. An empty appended page changes nothing, and the view is not redrawn.
                if (!append) {
                    searchResults.clear();
                    if (docs.isEmpty()) {
                        searchView.setNoDataVisible(true);
                    }
                }
                if (!docs.isEmpty()) {
                    // Example: a page of 20 docs sets moreData to true, and a page of 7 sets it to
                    // false. An empty page skips showResults entirely.
                    boolean moreData = docs.size() == pageSize;
                    for (Five_SearchResult.SearchDocInfo docInfo : docs) {
                        searchResults.add(docInfo);
                    }
                    searchView.showResults(searchResults, moreData);
                }
            }
        };
        // Offline, no request is sent, and the view gets the same end states as on an error,
        // without a toast.
        if (NetworkUtils2.isNetworkAvailable(context)) {
            searchApi.searchDocuments(selectedSpaceCodes, pageIndex, keyword, pageSize, callback);
        } else {
            if (append) {
                searchView.onLoadMoreComplete(true);
            } else {
                searchView.setNoDataVisible(true);
            }
        }
    }

    /**
     * Deletes a search result on the server and, on success, from the local cache, the result list
     * and the view. Does nothing when either argument is null. item drives the server call, while
     * info is the row removed from the list, so both must describe the same entry.
     */
    public void deleteDocument(final Five_ANObjectItem item, final Five_SearchResult.SearchDocInfo info) {
        if (item == null || info == null) return;
        searchView.setLoadingText(ResourceUtil.getString(R.string.loading_to_delete, context));
        searchView.showLoadingDialog();
        // A size of -1 marks a folder here, so the delete call gets dir; any other size is sent as
        // file.
        String objectType = item.size == -1 ? "dir" : "file";
        FileApiClient2.DeleteCallback deleteCallback = new FileApiClient2.DeleteCallback() {

            @Override
            public void onSuccess(boolean deleted) {
                // On success the dialog closes, the cached entry is dropped, the row is removed
                // and the view redraws. ITEM_REMOVED is then broadcast with the item so other
                // subscribers can react.
                searchView.resetLoadingText();
                searchView.cancelLoadingDialog();
                fileDb.delete(item);
                if (offlineStore.hasPreviewFile(item) ) {
                    offlineStore.isPreviewCached(item);
                }
                searchResults.remove(info);
                // Example: 21 rows minus one leaves 20, which equals pageSize, so load-more is
                // shown; 20 minus one leaves 19 and hides it.
                searchView.showResults(searchResults, searchResults.size() == pageSize);
                EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.ITEM_REMOVED, item));
            }

            @Override
            public void onFailure(FileInfo message) {
                searchView.resetLoadingText();
                searchView.cancelLoadingDialog();
                // Folder or file wording here is chosen by size -1, the same test used for
                // objectType above.
                if (message.kind == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
                    String filePerm = ResourceUtil.getString(R.string.dialog_delete_file_no_permission_do_operation, context);
                    String perm = item.size == -1 ? ResourceUtil.getString(R.string.dialog_delete_folder_no_permission_do_operation, context) : filePerm;
                    String toast = String.format(perm, item.docname);
                    ToastUtils2.showToast(context,toast);
                } else if (message.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                    fileDb.delete(item);
                    if (offlineStore.hasPreviewFile(item) ) {
                        offlineStore.isPreviewCached(item);
                    }
                    searchResults.remove(info);
                    searchView.showResults(searchResults, searchResults.size() == pageSize);
                    EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.ITEM_REMOVED, item));
                } else if (message.kind == ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL) {
                    // In the classification level case, the wording is chosen by ismIsDirectory
                    // rather than by size.
                    String perm = item.ismIsDirectory()
                            ? ResourceUtil.getString(R.string.dialog_delete_folder_level_is_lower_than_doc_classified_evel, context)
                            : ResourceUtil.getString(R.string.dialog_delete_file_level_is_lower_than_doc_classified_evel, context);
                    String toast = String.format(perm, item.docname);
                    ToastUtils2.showToast(context,toast);
                } else if (message.kind == ErrorCodeConstants.FILE_IS_LOCKED) {
                    // sharer stays empty when the error carries no path text, and the locked toast
                    // is then formatted with an empty name.
                    String sharer = "";
                    if(message.path != null && message.path.length()>0){
                        // The lock holder sits between "locked" and "错误提供者" in the error detail
                        try {
                            // Example: if locked is at index 5 and the second marker at index 30,
                            // the name is characters 15 through 28. When a marker is missing,
                            // indexOf gives -1; if the resulting range is invalid, the catch falls
                            // back to an empty name.
                            sharer = message.path.substring(message.path.indexOf("locked")+10,message.path.indexOf("错误提供者")-1);
                        }catch (Exception e){
                            sharer = "";
                        }

                    }
                    String filePerm = String.format(ResourceUtil.getString(R.string.toast_file_locked, context),item.docname,sharer );
                    String toast = ResourceUtil.getString(R.string.no_delete_operation, context);
                    toast = toast + filePerm;
                    ToastUtils2.showToast(context, toast);
                } else if (NetworkUtils2.isNetworkAvailable(context)) {
                    ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                }
            }
        };
        docApi.deleteDoc(objectType, item.docid, deleteCallback);
    }

    /**
     * Runs pre-checks before a download, in order: network, mounted external storage, and free
     * space of at least item.size. Each failing check returns, the last two with a toast. Write
     * storage permission is then requested through XXPermissions, and only a grant leads on.
     */
    public void requestDownload(Five_ANObjectItem item) {
        if (!NetworkUtils2.isNetworkAvailable(context)) return;
        if (!com.lanmeto.libcommon.zfive.util.FileCacheManager.isExternalStorageMounted()) {
            CustomToast.showToast(context, ResourceUtil.getString(R.string.toast_download_sdcard_is_not_available,context), 0);
            return;
        }
        long availableSpace = com.lanmeto.libcommon.zfive.util.FileCacheManager.getAvailableSpaceBytes();
        // Example: with 500 bytes free, an item of 600 stops here. A row with size -1 passes
        // whenever free space is not negative.
        if (availableSpace < item.size) {
            CustomToast.showToast(context, ResourceUtil.getString(R.string.toast_download_sdcard_not_enough,context), 0);
            return;
        }
        OnPermissionCallback permissionAction = new OnPermissionCallback() {
            @Override
            public void onDenied(List<String> obj, boolean isAlwaysDenied) {
                // Denial shows the app's permission dialog, passing 4 as its code.
                ImageUtils.showPermissionDialog(context, null, 4);
            }

            @Override
            public void onGranted(List<String> obj, boolean isAlwaysDenied) {
                // An item already queued or already downloading gets the already-exists toast and
                // is not queued again.
                if (DownloadManager.getInstance().hasTask(item)) {
                    CustomToast.showToast(context,
                            ResourceUtil.getString(R.string.transport_file_is_exist, context),
                            0);
                } else if (DownloadManager.getInstance().isDownloading(item)) {
                    CustomToast.showToast(context,
                            ResourceUtil.getString(R.string.transport_file_is_exist, context),
                            0);
                } else {
                    // If NetworkUtils2.checkPermission returns true, downloadItem starts at once;
                    // otherwise the download waits for the callback's onGranted, and onDenied does
                    // nothing.
                    if (NetworkUtils2.checkPermission(context, new NetworkUtils2.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            downloadItem(item);
                        }

                        @Override
                        public void onDenied() {
                        }
                    }, false)) {
                        downloadItem(item);
                    }
                }
            }
        };
        String[] permissionList = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        XXPermissions.with(context).permission(permissionList).request(permissionAction);
    }


    /**
     * Does nothing before initApis has created the search client.
     */
    public void cancelSearch() {
        if (searchApi != null) {
            searchApi.cancelSearch();
        }
    }

    /**
     * Returns null when the list is null or empty, or when selectedIndex is at or past its end; a
     * negative index is not checked.
     */
    public Five_SearchResult.SearchDocInfo getSearchDoc(int selectedIndex) {
        return ListUtils2.isEmpty(searchResults) || selectedIndex >= searchResults.size() ? null : searchResults.get(selectedIndex);
    }

    /**
     * Final step of the external link chain: fetches the item's current link detail, using https
     * or not per preferences. It then closes the dialog and opens Five_ShareActivity with the
     * item, template and link info as extras.
     */
    public void shareExternalLink(final Five_ExternalLinkInfo externalLinkInfo, final Five_ANObjectItem item) {
        linkApi.getLinkDetail(item.docid, AppPreferences.isHttps(context), new FileShareClient.LinkCallback() {
            @Override
            public void onSuccess(Five_LinkInfo five_LinkInfo) {
                searchView.cancelLoadingDialog();
                Intent intent = new Intent(context, Five_ShareActivity.class);
                intent.putExtra("file", item);
                intent.putExtra("externalLinkInfo", externalLinkInfo);
                intent.putExtra("linkInfo", five_LinkInfo);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(FileInfo message) {
                searchView.cancelLoadingDialog();
                // Error kinds with fixed messages are matched first, and the no-permission message
                // says folder when size is -1. Otherwise, kind -10000 shows the timeout toast
                // while online and any other message shows the server's own text; a null message
                // shows nothing.
                if (message != null && message.kind == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
                    String filePerm = ResourceUtil.getString(R.string.share_no_file_owner_permission, context);
                    String perm = item.size == -1 ? ResourceUtil.getString(R.string.share_no_folder_owner_permission, context) : filePerm;
                    ToastUtils2.showToast(context, perm);
                } else if (message != null && message.kind == ErrorCodeConstants.SHSRE_LINK_NOT_SHARE_PERMISSION_ERROR) {
                    ToastUtils2.showToastSafely(context, R.string.share_no_share_permission);
                } else if (message != null && message.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                    ToastUtils2.showToastSafely(context, R.string.share_file_or_folder_not_exists);
                } else if (message != null && message.kind == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
                    ToastUtils2.showToastSafely(context, R.string.the_user_has_been_frozen);
                } else if (message != null && message.kind == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
                    ToastUtils2.showToastSafely(context, R.string.the_folder_create_has_been_frozen);
                } else if (message != null && message.kind == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
                    ToastUtils2.showToastSafely(context, R.string.asc_user_not_auth_share);
                } else if (message != null && message.kind == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
                    ToastUtils2.showToastSafely(context, R.string.asc_doc_author_not_auth_share);
                } else {
                    if (NetworkUtils2.isNetworkAvailable(context) && message != null && message.kind == -10000) {
                        ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                    } else if (message != null)
                        ToastUtils2.showToast(context, message.name);
                }
            }

        });
    }

    /**
     * Opens the delete dialog for a row, but only while online.
     */
    public void openItemMenu(Five_ANObjectItem item, Five_SearchResult.SearchDocInfo info) {
        // 网络环境正常，可以操作
        if (!NetworkUtils2.isNetworkAvailable(context)) return;
        searchView.showDeleteDialog(item, info);
    }

    /**
     * Passes the item and the current selection to FileUtils2.openFile.
     */
    public void showItemChooser(Five_ANObjectItem item, final ArrayList<Five_ANObjectItem> selectedItemList) {
        FileUtils2.openFile(context, item, selectedItemList);
    }

    /**
     * Step of the internal link chain after resolveDocType. Personal and group documents need
     * their inner link flag enabled in AppPreferences after the share config call; other doctypes
     * go straight to checkUserFrozen. Offline, the dialog is closed.
     */
    public void checkOpenPermission(Five_ANObjectItem item) {
        if ("userdoc".equals(item.doctype) || "groupdoc".equals(item.doctype)) {
            if (NetworkUtils2.isNetworkAvailable(context)) {
                userApi.getShareDocConfig(AppPreferences.getUserId(context), AppPreferences.getTokenId(context), context, new LoginClient.ShareDocCallback() {
                    @Override
                    public void onFailure(FileInfo message) {
                        if (message != null) {
                            // An unsupported config call is treated as allowed, as in
                            // checkLinkPermission. Other failures close the dialog and show the
                            // server text only while online.
                            if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == message.kind) {
                                checkUserFrozen(item);
                            } else {
                                if (NetworkUtils2.isNetworkAvailable(context)) {
                                    searchView.cancelLoadingDialog();
                                    ToastUtils2.showToast(context, message.name);
                                } else {
                                    searchView.cancelLoadingDialog();
                                }

                            }
                        }
                    }

                    @Override
                    public void onSuccess() {

                        if ("userdoc".equals(item.doctype)) {
                            if (AppPreferences.isUserInnerLink(context)) {
                                checkUserFrozen(item);
                            } else {
                                searchView.cancelLoadingDialog();
                                ToastUtils2.showToastSafely(context, R.string.inner_no_user_doc_set_permission);
                            }
                        }
                        if ("groupdoc".equals(item.doctype)) {
                            if (AppPreferences.isGroupInnerLink(context)) {
                                checkUserFrozen(item);
                            } else {
                                searchView.cancelLoadingDialog();
                                ToastUtils2.showToastSafely(context, R.string.inner_no_group_doc_set_permission);
                            }
                        }
                    }
                });

            } else {
                searchView.cancelLoadingDialog();
            }
        } else {
            checkUserFrozen(item);
        }
    }

    /**
     * Lists the item's owners and hands them, with the template, to openInnerLink. Failures close
     * the dialog and follow the same missing-object and online-only toast rules as the other
     * steps.
     */
    public void fetchOwnerList(final Five_InnerTemplateInfo five_ipValue, final Five_ANObjectItem item) {
        shareApi.listOwners(item.docid, new OwnerPermApiClient.OwnerListCallback() {
            @Override
            public void onSuccess(ArrayList<Five_Ownerinfo> ownerInfosList) {
                openInnerLink(five_ipValue, ownerInfosList, item);

            }

            @Override
            public void onFailure(FileInfo message) {
                searchView.cancelLoadingDialog();
                if (message != null) {
                    if (message.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        ToastUtils2.showToastSafely(context, R.string.share_file_or_folder_not_exists);
                    } else {
                        if (NetworkUtils2.isNetworkAvailable(context)) {
                            ToastUtils2.showToast(context, message.name);
                        }
                    }
                }
            }
        });

    }


    /**
     * Last step of the owner path: lists the item's permissions, then opens
     * Five_InnerLinkActivity. The display path, item, template, owners and permissions are packed
     * into one Bundle stored under the extra key bundle.
     */
    public void openInnerLink(final Five_InnerTemplateInfo templateInfo, final ArrayList<Five_Ownerinfo> ownerInfoList, final Five_ANObjectItem item) {
        shareApi.listPermissions(item.docid, new OwnerPermApiClient.PermissionListCallback() {
            @Override
            public void onSuccess(ArrayList<Five_Perminfo> perminfoList) {
                searchView.cancelLoadingDialog();
                Intent intent = new Intent(context, Five_InnerLinkActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("innerLink", buildDisplayPath(item));
                bundle.putSerializable("chooseShare", item);
                bundle.putSerializable("innerTemplateInfo", templateInfo);
                // The owner and permission lists go in as parcelable lists, while the item and
                // template go in as serializable values.
                bundle.putParcelableArrayList("ownerInfoList", ownerInfoList);
                bundle.putParcelableArrayList("permInfoList", perminfoList);
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(FileInfo message) {
                searchView.cancelLoadingDialog();
                if (message != null) {
                    if (message.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        ToastUtils2.showToastSafely(context, R.string.share_file_or_folder_not_exists);
                    } else {
                        if (NetworkUtils2.isNetworkAvailable(context)) {
                            ToastUtils2.showToast(context, message.name);
                        }
                    }
                }
            }
        });
    }


    /**
     * Entry to the internal link chain. Shows the loading dialog, asks the server for the item's
     * doctype and stores it on the item, because checkOpenPermission reads it next. Does nothing
     * for a null item or offline.
     */
    public void resolveDocType(final Five_ANObjectItem item) {
        if (item == null) return;
        if (NetworkUtils2.isNetworkAvailable(context)) {
            searchView.showLoadingDialog();
            searchApi.getDocType(item.docid, new SearchClient.DocTypeCallback() {
                @Override
                public void onSuccess(String doctype) {
                    item.doctype = doctype;
                    checkOpenPermission(item);

                }

                @Override
                public void onError(FileInfo fileInfo) {

                    // The dialog is closed on every error, including the unsupported-call case,
                    // which still continues to checkUserFrozen with the doctype unchanged.
                    searchView.cancelLoadingDialog();
                    if (fileInfo != null) {
                        if (fileInfo.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                            ToastUtils2.showToastSafely(context, R.string.share_file_or_folder_not_exists);
                        } else {
                            if (fileInfo.kind == ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT) {
                                checkUserFrozen(item);
                            } else {
                                if (NetworkUtils2.isNetworkAvailable(context)) {
                                    ToastUtils2.showToast(context, fileInfo.name);
                                }
                            }
                        }
                    }
                }
            });

        }
    }
}
