/*
 * Drives a search screen by sending HTTP requests and reporting results to a SearchResultCallback
 * view. search posts the query and parses a SearchResult. It moves the range tag to the front of
 * each doc's tags and appends the page to docList, which persists across pages. It then starts a
 * chain of two requests (checkCollectStatus then applyCollectStatus) that marks collected docs and
 * finally calls showSearchResults. The open methods show a loading dialog and either run a
 * permission or doctype request first or hand the item straight to an OperateManager.
 */
package com.lanmeto.anyshare.search.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.global.requestbean.FileCollectCheckBean;
import com.lanmeto.anyshare.global.requestbean.SearchBean;
import com.lanmeto.anyshare.global.requestbean.SearchTagSuggestBean;
import com.lanmeto.anyshare.label.bean.FileTagBody;
import com.lanmeto.anyshare.search.ui.SearchResultCallback;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.search.SearchResult;
import com.lanmeto.libcommon.bean.share.LinkInfo;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.global.interf.EmptyCallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.requestbean.EntrydocGetDoctypeBean;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.modulebase.cache2.CommonHistoryStore;
import com.lanmeto.modulebase.cache3.DocumentDao;
import com.lanmeto.modulebase.message.Messages;
import com.lanmeto.modulebase.module.bean.request.FileCollectListBean;
import com.lanmeto.modulebase.module.function.OperateManager;
import com.lanmeto.modulebase.provider.LoginProvider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPresenter {
    /**
     * Only the search request is sent with this client tag, so cancelRequests affects that request
     * and not the doctype, suggestion or collection requests.
     */
    private static final String TAG = "tag_search:" + SearchPresenter.class.getSimpleName();

    private Context context;
    private SearchResultCallback view;
    /**
     * Holds every page of the current search in order. It stays null until clearResults or the
     * first successful response creates it, and getDocInfo reads it by position.
     */
    private List<SearchResult.SearchDocInfo> docList;
    /**
     * A response of exactly pageSize docs is read as meaning more may follow; a shorter page ends
     * paging.
     */
    private final int pageSize = 20;
    /**
     * Cursor sent with the next request: reset to 0 for a new search and replaced by the server's
     * nextCursor after each parsed response.
     */
    private int pageIndex = 0;
    private boolean needRefresh = false;
    private DocumentDao documentDao;
    private CommonHistoryStore historyStore;
    private boolean pendingLoad;
    private LoginProvider loginProvider;

    public SearchPresenter(Context context, SearchResultCallback view) {
        this.context = context;
        this.view = view;
    }

    /**
     * The constructor leaves documentDao and historyStore null; this must be called to create
     * them.
     */
    public void initModels() {
        documentDao = new DocumentDao();
        historyStore = new CommonHistoryStore();
    }

    /**
     * Only payloads of type 6 set needRefresh; every other type is ignored. Events arrive only
     * while this object is registered with EventBus.
     */
    @Subscribe
    public void onEventMainThread(Messages.ActionPayload actionPayload) {
        if (actionPayload.type == 6) {
            needRefresh = true;
        }
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Empties the existing list in place rather than replacing it, so holders of the same list
     * reference also see it empty; the view is told no more pages follow.
     */
    public void clearResults() {
        if (docList != null) {
            docList.clear();
        } else {
            docList = new ArrayList<SearchResult.SearchDocInfo>();
        }
        view.showSearchResults(docList, false);
    }

    public void openItem(final ANObjectItem item, final OperateManager manager) {
        // Returns before the loading dialog opens when the network check fails or item is null.
        if (!NetWorkCheckUtils.checkBeforeSendReq()) {
            return;
        }
        if (item == null) {
            return;
        }
        LinkInfo linkInfo = new LinkInfo();
        view.openLoadingDialog();
        // Only userdoc and groupdoc go through the permission request; any other doctype,
        // including null, is opened at once.
        if (!"userdoc".equals(item.doctype) && !"groupdoc".equals(item.doctype)) {
            openItemDirectly(item, manager);
            return;
        }

        // user and group documents need their permission checked first
        if (loginProvider == null){
            // The provider is looked up once by its ARouter path and reused on later calls.
            loginProvider = (LoginProvider) ARouter.getInstance()
                    .build("/login/LoginProvider").navigation();
        }
        // Sends the stored user ID and token; success leads to the per-type permission flags, and
        // errors are handled in onError.
        loginProvider.changePassword( SharedPreference.getUserId(),SharedPreference.getTokenId(),new EmptyCallBack(){
            @Override
            public void onError(@NonNull ApiException exception) {
                // Error code 400003 opens the item without the per-type check. Other errors call
                // cancelLoadingDialog; the timeout toast appears only when the network check
                // passes.
                if(ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == exception.errorCode){
                    openItemDirectly(item,manager);
                }else {
                    if (NetWorkCheckUtils.checkBeforeSendReq()) {
                        view.cancelLoadingDialog();
                        ToastUtils.showMessage(R.string.login_config_server_timeout);
                    }else {
                        view.cancelLoadingDialog();
                    }
                }
            }
            @Override
            public void onSuccess() {
                // A userdoc opens only when getUserOut is true, and a groupdoc only when
                // getGroupOut is true; otherwise the dialog is closed and a permission toast
                // shown. A doctype can match at most one of the two ifs.
                if("userdoc".equals(item.doctype)){
                    if(SharedPreference.getUserOut()){
                        openItemDirectly(item, manager);
                    } else{
                        view.cancelLoadingDialog();
                        ToastUtils.showMessage(R.string.share_no_open_user_doc_permission_6);
                    }
                }
                if("groupdoc".equals(item.doctype)){
                    if(SharedPreference.getGroupOut()){
                        openItemDirectly(item, manager);
                    } else{
                        view.cancelLoadingDialog();
                        ToastUtils.showMessage(R.string.share_no_open_group_doc_permission_6);
                    }
                }

            }
        });

    }

    /**
     * loadMore false starts a new search: it clears the list and resets pageIndex to 0. loadMore
     * true fetches the next page and keeps both. A non-null empty scopes list shows the empty
     * state without sending a request, while null scopes is sent as is.
     */
    public void search(ArrayList<String> scopes, String keyword, String range, final boolean loadMore) {
        // Asks HttpHelper to cancel earlier requests tagged TAG before this one starts.
        cancelRequests();
        view.showNoData(false);
        view.showFooter(loadMore);
        if (!loadMore) {
            clearResults();
        }
        pageIndex = loadMore ? pageIndex : 0;
        if (scopes != null && scopes.isEmpty()) {
            view.showNoData(true);
            return;
        }
        SearchBean bean = new SearchBean(scopes, pageIndex, pageSize, range, keyword);
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).clientTag(TAG).build().postObject(bean, new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> resource) {
                if (resource.status == Resource.Status.SUCCESS) {
                    SearchResult result;
                    try {
                        result = new SearchResult(resource.data);
                        // Moves the tag equal to range to the front, for example tags [a, range,
                        // b] become [range, a, b]; docs without that tag keep their order.
                        for (SearchResult.SearchDocInfo docInfo : result.docs) {
                            if (docInfo.mTags.contains(range)) {
                                docInfo.mTags.remove(range);
                                docInfo.mTags.add(0, range);
                            }
                        }
                        view.showNoData(false);
                        // The server's nextCursor becomes the index sent with the next loadMore
                        // call.
                        pageIndex = Integer.valueOf(result.nextCursor);//下次的分页索引
                        List<SearchResult.SearchDocInfo> docList_a = result.docs;
                        if (docList == null) {
                            docList = new ArrayList<SearchResult.SearchDocInfo>();
                        }
                        // For a new search the list is emptied before appending, and an empty
                        // first page shows the empty state.
                        if (!loadMore) {
                            docList.clear();
                            if (docList_a.isEmpty()) {
                                view.showNoData(true);
                            }
                        }
                        if (!docList_a.isEmpty()) {
                            // hasMore is true only for a full page, so 20 docs give true and 7
                            // give false. Results are shown at the end of the collection-status
                            // chain rather than here.
                            boolean hasMore = (docList_a.size() == pageSize);
                            docList.addAll(docList_a);
                            checkCollectStatus(hasMore);
                        } else {
                            // An empty page shows the current list with hasMore false, which stops
                            // further paging.
                            view.showSearchResults(docList, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A failed page keeps the current list and reports more data; a failed
                        // new search calls showNoData(true).
                        if (loadMore) {
                            view.onLoadMoreComplete(true);
                        } else {
                            view.showNoData(true);
                        }
                    }
                } else if (resource.status == Resource.Status.ERROR) {
                    // The timeout toast appears only when the network check passes; the view then
                    // leaves its loading state as it does after a parse failure.
                    if (NetWorkCheckUtils.checkBeforeSendReq()) {
                        ToastUtils.showMessage(R.string.login_config_server_timeout);
                    }
                    if (loadMore) {
                        view.onLoadMoreComplete(true);
                    } else {
                        view.showNoData(true);
                    }
                }
            }
        });
    }

    public void openItemDirectly(ANObjectItem item, final OperateManager manager) {
        // Hands the item to manager.openInnerLink without any network or permission check of its
        // own.
        manager.openInnerLink(item);

    }

    public void cancelRequests() {
        HttpHelper.cancel(TAG);
    }

    public SearchResult.SearchDocInfo getDocInfo(int position) {
        // Returns null when the list is null or empty or when position is at or beyond its size.
        if (CommonUtils.isNullOrEmpty(docList) || position >= docList.size()) {
            return null;
        }
        return docList.get(position);
    }

    /**
     * Fetches the item's doctype, stores it on the item and opens it through openOutLink. A
     * not-exists error shows only a toast, and the unsupported-URI error opens the item with its
     * existing doctype. Other errors show the server message only when the network check passes.
     */
    public void openItemWithDoctype(final ANObjectItem item, final OperateManager manager) {
        if (item == null) {
            return;
        }
        view.openLoadingDialog();
        requestDoctype(item.docid, new ConvertCallBack<String>() {
            @Override
            public void onSuccess(@NonNull String doctype) {
                item.doctype = doctype;
                manager.openOutLink(item);
            }

            @Override
            public void onError(@NonNull ApiException exception) {
                view.cancelLoadingDialog();
                if (exception.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                    ToastUtils.showMessage(R.string.share_file_or_folder_not_exists);
                } else if (exception.errorCode == ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT) {
                    manager.openOutLink(item);
                } else {
                    if (NetWorkCheckUtils.checkBeforeSendReq()) {
                        ToastUtils.showMessage(exception.errorMsg);
                    }
                }


            }
        });
    }

    /**
     * Posts the docid to the Eacp port and reports the doctype field, falling back to userdoc when
     * the field is absent. Malformed JSON is converted to an ApiException and reported through
     * onError.
     */
    private void requestDoctype(String gns, @NonNull final ConvertCallBack<String> callBack) {
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build().postObject(new EntrydocGetDoctypeBean(gns), new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> resource) {
                if (resource.status == Resource.Status.SUCCESS) {
                    try {
                        callBack.onSuccess(new JSONObject(resource.data).optString("doctype", "userdoc"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onError(ApiException.handleException(e));
                    }
                } else if (resource.status == Resource.Status.ERROR) {
                    callBack.onError(resource.exception);
                }
            }
        });
    }

    public void loadTagSuggestions(String content) {
        // Parses the response into FileTagBody with Gson and passes its suggestions to the view;
        // errors show the server's message. No client tag is set, so cancelRequests does not stop
        // it.
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build().postObject(new SearchTagSuggestBean(content), new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> resource) {
                if (resource.status == Resource.Status.SUCCESS) {
                    FileTagBody body = new Gson().fromJson(resource.data, FileTagBody.class);
                    view.showSuggestions(body.suggestions);
                } else if (resource.status == Resource.Status.ERROR) {
                    ToastUtils.showMessage(resource.exception.errorMsg);
                }
            }
        });
    }

    /**
     * hasMore comes from search and becomes showSearchResults' second argument.
     * Every docid in docList is sent, earlier pages included. Offline, results are shown without
     * collection flags.
     */
    private void checkCollectStatus(final boolean hasMore) {
        if (NetWorkCheckUtils.checkBeforeSendReq()) {
            ArrayList<String> list = new ArrayList<>();
            for (SearchResult.SearchDocInfo docInfo : docList) {
                list.add(docInfo.mDocid);
            }
            HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build().
                    postObject(new FileCollectCheckBean(list), new HttpHelper.ResultCallback<String>() {
                        @Override
                        public void onResult(@NonNull Resource<String> resource) {
                            if (resource.status == Resource.Status.SUCCESS) {

                                // Entries parsed before a JSON error stay in the map and are still
                                // applied, so a malformed entry leaves only the later docs
                                // unmarked.
                                HashMap<String, Boolean> favoriteMap = new HashMap<>(16);
                                try {
                                    JSONArray resultArray = new JSONArray(resource.data);
                                    for (int i = 0; i < resultArray.length(); i++) {
                                        JSONObject object = resultArray.getJSONObject(i);
                                        favoriteMap.put(object.getString("docid"), object.getBoolean("favorited"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                applyCollectStatus(favoriteMap, hasMore);
                            } else if (resource.status == Resource.Status.ERROR) {
                                view.showSearchResults(docList, false);
                            }

                        }
                    });
        } else {
            view.showSearchResults(docList, false);
        }
    }

    private void applyCollectStatus(final HashMap<String, Boolean> map, final boolean hasMore) {
        // Fetches the collection list and keeps the paths of entries whose size is -1. A doc is
        // then marked parentPathCollected when its mParentPath appears among those paths.
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build().postObject(new FileCollectListBean(), new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> resource) {
                if (resource.status == Resource.Status.SUCCESS) {

                    List<String> list = new ArrayList<>();
                    try {
                        JSONArray originArray = new JSONArray(resource.data);
                        for (int i = 0; i < originArray.length(); i++) {
                            JSONObject object = originArray.getJSONObject(i);
                            if (object.getInt("size") == -1) {
                                String path = object.getString("path");
                                // Removes every backslash so the paths can match mParentPath, for
                                // example x\/y becomes x/y.
                                list.add(path.replace("\\", ""));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    for (SearchResult.SearchDocInfo docInfo : docList) {
                        // Docs absent from the map default to not collected, which also avoids
                        // unboxing a null Boolean.
                        docInfo.collected = map.get(docInfo.mDocid) == null ? false : map.get(docInfo.mDocid);
                        docInfo.parentPathCollected = list.contains(docInfo.mParentPath);
                    }
                    view.showSearchResults(docList, hasMore);
                } else if (resource.status == Resource.Status.ERROR) {
                    // On error only the collected flag is set; parentPathCollected keeps its
                    // previous value, and hasMore is still passed through.
                    for (SearchResult.SearchDocInfo docInfo : docList) {
                        docInfo.collected = map.get(docInfo.mDocid) == null ? false : map.get(docInfo.mDocid);
                    }
                    view.showSearchResults(docList, hasMore);
                }
            }

        });
    }
}
