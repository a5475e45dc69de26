/*
 * Shows the user's collected documents as either a list or a grid. It fetches them as a JSON array
 * and rebuilds each entry into an ANObjectItem, and both adapters are given the same list on every
 * successful load. A stored list-style preference decides which view is visible and which
 * adapter's items go with a file operation. Loads run on lazy load, on resume while visible, and
 * on either swipe gesture. Opening a folder and sharing an outside link both first ask a second
 * endpoint for the document type.
 */
package com.lanmeto.anyshare.recently.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.FileOperate;
import com.lanmeto.anyshare.customview.ShareLinkPopupWindow;
import com.lanmeto.anyshare.file.ui.FileListPageActivity;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.requestbean.EntrydocGetDoctypeBean;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.ListUtils;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.XSwipeRefreshListView;
import com.lanmeto.modulebase.download.DeleteHelper;
import com.lanmeto.modulebase.listener.StatusListener;
import com.lanmeto.modulebase.message.Messages;
import com.lanmeto.modulebase.module.bean.request.FileCollectListBean;
import com.lanmeto.modulebase.module.function.CopyManager;
import com.lanmeto.modulebase.module.function.OperateManager;
import com.lanmeto.modulebase.provider.MainProvider;
import com.lanmeto.recently.adapter.CollectListAdapter;
import com.lanmeto.recently.adapter.GridCollectListAdapter;

import com.alibaba.android.arouter.launcher.ARouter;


import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles item clicks for both the list and the grid, and takes scroll-state callbacks from the
 * list view.
 */
public class CollectFragment extends BaseFragment implements AdapterView.OnItemClickListener, XSwipeRefreshListView.OnScrollStateChangedListener {
    @BindView(R.id.lv_collect)
    public XSwipeRefreshListView lv_collect;

    @BindView(R.id.gv_collect)
    public GridView gv_collect;

    @BindView(R.id.gv_refresh)
    public SwipeRefreshLayout gv_refresh;

    @BindView(R.id.fl_collect)
    public View fl_collect;

    @BindView(R.id.ll_network_exception)
    public View ll_network_exception;
    @BindView(R.id.ll_derectlist_nocontent)
    public View ll_derectlist_nocontent;

    @BindView(R.id.tv_error_text)
    public TextView tv_error_text;

    private long lastClickTime;
    private MainProvider mainProvider;
    /**
     * Only the first LOADING status of the fragment's lifetime opens the loading dialog. Later
     * background refreshes stay silent unless refresh is called with showLoading.
     */
    private boolean firstLoad = true;
    private CollectListAdapter listAdapter;
    private GridCollectListAdapter gridAdapter;
    /**
     * The debounce window for onItemClick is 2000 ms. It is static, so every instance of the
     * fragment shares it.
     */
    private static long clickIntervalMillis = 2000;
    private FileOperate fileOperate;
    private OperateManager operateManager;

    @Override
    protected View createView() {
        return View.inflate(fragmentContext, R.layout.fragment_collect, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in initViews, so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The first lazy load refreshes without the explicit dialog. The firstLoad flag in
        // loadCollectList opens one instead.
        refresh(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on resume only when this page is the one marked visible to the user, so hidden
        // pages in a pager do not all send requests.
        if (getUserVisibleHint()) {
            refresh(false);
        }
    }

    /**
     * With showLoading set, the content container is hidden until updateEmptyView shows it again
     * once the request succeeds or fails.
     */
    private void refresh(boolean showLoading) {
        if (showLoading) {
            ((BaseActivity) hostActivity).openLoadingDialog();
            fl_collect.setVisibility(View.GONE);
        }
        loadCollectList();
    }

    @Override
    protected void initViews() {
        // Guards against registering twice if initViews runs again, since EventBus throws when a
        // subscriber is registered a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mainProvider = (MainProvider) ARouter.getInstance().build("/main/MainProvider").navigation();
        // The preference read with default true means list style. The list is shown when it is
        // true and the grid when it is false.
        lv_collect.setVisibility(SharedPreference.getCommonListShowStyle(true) ? View.VISIBLE : View.GONE);
        gv_collect.setVisibility(SharedPreference.getCommonListShowStyle(true) ? View.GONE : View.VISIBLE);
        fileOperate = new FileOperate(fragmentContext);
        operateManager = new OperateManager(fragmentContext, operateCallback);
        listAdapter = new CollectListAdapter(fragmentContext);
        // Paging is disabled: the footer is off and onLoadMore does nothing, so each request
        // replaces the whole collection.
        lv_collect.setFooterViewEnable(false);
        lv_collect.setAdapter(listAdapter);
        listAdapter.setOnArrowClickListener(new CollectListAdapter.OnArrowClickListener() {
            @Override
            public void onArrowClick(int position, ANObjectItem fileItem) {
                fileOperate.showFileOperatePopWindow(fl_collect, -2, fileItem, false);
            }
        });
        lv_collect.setOnRefreshAndLoadListener(new XSwipeRefreshListView.OnRefreshAndLoadListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }

            @Override
            public void onLoadMore() {

            }
        });
        gridAdapter = new GridCollectListAdapter(fragmentContext);
        gv_collect.setAdapter(gridAdapter);
        gridAdapter.setOnArrowClickListener(new GridCollectListAdapter.OnArrowClickListener() {
            @Override
            public void onArrowClick(int position, ANObjectItem fileItem) {
                fileOperate.showFileOperatePopWindow(fl_collect, -2, fileItem, false);
            }
        });
        gv_refresh.setColorSchemeResources(R.color.icon_color);
        gv_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { // 设置进度条监听事件
            @Override
            public void onRefresh() {
                // The grid's own spinner is dismissed at once, because refresh(true) shows the
                // loading dialog in its place.
                gv_refresh.setRefreshing(false);
                refresh(true);
            }
        });

        fileOperate.setFileOperate(new FileOperate.IFileOperate() {
            @Override
            public void show() {
                // Dims the host window to half opacity while the operation popup is open.
                setWindowAlpha(0.5f);
            }

            @Override
            public void dismiss(boolean isOpenAnotherView) {
                // The window stays dimmed when the popup closes in order to open another view. The
                // copy-link popup restores full opacity through its own dismiss callback.
                if (!isOpenAnotherView) {
                    setWindowAlpha(1.0f);
                }
            }

            @Override
            public void onClick(int operationIconId, ArrayList<ANObjectItem> fileItems) {
                // Actions on a single item use the first element, so fileItems must not be empty.
                ANObjectItem anObjectItem = fileItems.get(0);
                switch (operationIconId) {
                    case R.drawable.img_file_collected:
                    case R.drawable.img_file_uncollected:
                        operateManager.toggleCollect(anObjectItem);
                        break;
                    case R.drawable.img_file_comment:
                        operateManager.commentItem(anObjectItem);
                        break;
                    case R.drawable.img_file_delete:
                        operateManager.deleteItems(fileItems);
                        break;
                    case R.drawable.img_file_open:
                        if (anObjectItem.mIsDirectory) {
                            openItem(anObjectItem);
                        } else {
                            // The viewer receives the items of the adapter that matches the
                            // current style preference, together with the opened file.
                            if (SharedPreference.getCommonListShowStyle(true)) {
                                mainProvider.openItemWithResult(fragmentContext, anObjectItem, listAdapter.getItems(), null);
                            } else {
                                mainProvider.openItemWithResult(fragmentContext, anObjectItem, gridAdapter.getItems(), null);
                            }
                        }
                        break;
                    case R.drawable.icon_recyclebin_attribute:
                        operateManager.showAttributes(fileItems);
                        break;
                    case R.drawable.img_file_rename:
                        operateManager.renameItem(anObjectItem);
                        break;
                    case R.drawable.img_file_label:
                        operateManager.labelItems(fileItems);
                        break;
                    case R.drawable.img_file_move:
                        operateManager.moveItems(fileItems);
                        break;
                    case R.drawable.img_file_copylink:
                        String link = anObjectItem.path.replaceFirst("gns://", SharedPreference.getInternalLinkPrefix());
                        ShareLinkPopupWindow popup = new ShareLinkPopupWindow(fragmentContext, link, () -> setWindowAlpha(1.0f));
                        popup.showAtLocation(fl_collect, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        // Marks that another view is taking over, so the popup's dismiss keeps the
                        // window dimmed until the share popup restores it.
                        fileOperate.setOpenAnotherView(true);
                        break;
                    case R.drawable.img_file_copy:
                        operateManager.copyItems(fileItems);
                        break;
                    case R.drawable.img_file_lock:
                    case R.drawable.img_file_unlock:
                    case R.drawable.img_file_qs:
                        operateManager.toggleLock(anObjectItem);
                        break;
                    case R.drawable.img_file_share:
                        operateManager.openInnerLink(anObjectItem);
                        break;
                    case R.drawable.img_file_download:
                        // Download applies to files only. A directory chosen here does nothing.
                        if (!anObjectItem.mIsDirectory) {
                            operateManager.download(fileItems, null);
                        }
                        break;
                    case R.drawable.img_file_link:
                        showLinkDialog(anObjectItem);
                        break;
                }

            }
        });
        lv_collect.setOnItemClickListener(this);
        lv_collect.setOnScrollStateChangedListener(this);
        gv_collect.setOnItemClickListener(this);
    }

    @Override
    public void Scrolling() {
        // Edit mode is switched on for both adapters while the list scrolls, even though only the
        // list reports scroll state.
        listAdapter.setEditMode(true);
        gridAdapter.setEditMode(true);
    }

    @Override
    public void fling() {
        listAdapter.setEditMode(true);
        gridAdapter.setEditMode(true);
    }

    @Override
    public void stopScroll() {
        // When scrolling stops, edit mode is turned off and both adapters redraw so their rows
        // pick up the change.
        listAdapter.setEditMode(false);
        listAdapter.notifyDataSetChanged();
        gridAdapter.setEditMode(false);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Receives progress and results from OperateManager and from the copy started in
     * onEventMainThread. It sets the dialog text by operation type before opening the dialog.
     */
    private StatusListener operateCallback = new StatusListener() {

        @Override
        public void onLoadingStart() {
            if (operateManager != null) {
                // Operation types not listed keep whatever text the dialog already has.
                switch (operateManager.getOperateType()) {
                    case COPY:
                        ((BaseActivity) fragmentContext).updateLoadingText(ValuesUtil.getString(R.string.coping));
                        break;
                    case MOVE:
                        ((BaseActivity) fragmentContext).updateLoadingText(ValuesUtil.getString(R.string.moving));
                        break;
                    case DELETE:
                        ((BaseActivity) fragmentContext).updateLoadingText(ValuesUtil.getString(R.string.loading_to_delete));
                        break;
                    case LOADING:
                        ((BaseActivity) fragmentContext).updateLoadingText(ValuesUtil.getString(R.string.loading_text));
                        break;
                }
            }
            ((BaseActivity) fragmentContext).openLoadingDialog();
        }

        @Override
        public void onLoadingEnd() {
            ((BaseActivity) fragmentContext).cancelLoadingDialog();
            ((BaseActivity) fragmentContext).updateLoadingText(ValuesUtil.getString(R.string.loading_text));
        }

        @Override
        public void onSucceed(@NonNull com.lanmeto.modulebase.constant.FileComponentEvent fileEvent) {
            // For event code 5, the item is removed from both adapters and then redrawn. A payload
            // of type 13 carrying the item's docid is posted, and the empty state is recomputed
            // from the list adapter's items.
            if (fileEvent.event == 5) {
                ArrayList listItems = listAdapter.getItems();
                ArrayList gridItems = gridAdapter.getItems();
                listItems.remove(ListUtils.listFind(listItems, fileEvent.anObjectItem));
                gridItems.remove(ListUtils.listFind(gridItems, fileEvent.anObjectItem));
                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new Messages.ActionPayload(13, fileEvent.anObjectItem.docid));
                updateEmptyView(CommonUtils.isNullOrEmpty(listItems), false);
            }
        }

    };

    @Subscribe
    public void onEventMainThread(Messages.ActionPayload event) {
        // Type 9 starts a copy of event.item into event.parentItems. It goes ahead only when the
        // first parent has a non-empty path, so parentItems must hold at least one element.
        if (event.type == 9) {
            if (!TextUtils.isEmpty(event.parentItems.get(0).path)) {
                CopyManager.copy(fragmentContext, event.item, event.parentItems, operateCallback);
            }
        }
    }

    private void loadCollectList() {
        // A new list is built on every call, so a refresh replaces the adapters' contents rather
        // than appending to them.
        ArrayList<ANObjectItem> items = new ArrayList<>();
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast())
                .build()
                .postObject(new FileCollectListBean(), new HttpHelper.ResultCallback<String>() {

                    @Override
                    public void onResult(@NonNull Resource<String> result) {
                        switch (result.status) {
                            case LOADING:
                                if (firstLoad) {
                                    ((BaseActivity) fragmentContext).openLoadingDialog();
                                    firstLoad = false;
                                }
                                break;
                            case SUCCESS:
                                ((BaseActivity) fragmentContext).cancelLoadingDialog();
                                try {
                                    // Each element must carry docid, name, path, modified and
                                    // size. A missing key throws, which stops parsing, but the
                                    // items already added are still shown below.
                                    JSONArray jsonArray = new JSONArray(result.data);
                                    ANObjectItem item;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        item = new ANObjectItem();
                                        item.docid = jsonObject.getString("docid");
                                        item.docname = jsonObject.getString("name");
                                        item.display = item.docname;
                                        item.path = jsonObject.getString("path");
                                        item.modified = jsonObject.getLong("modified");
                                        item.mModified = item.modified;
                                        item.size = jsonObject.getLong("size");
                                        // A size of -1 marks a directory, and every entry here is
                                        // flagged as collected.
                                        item.mIsDirectory = item.size == -1;
                                        item.collected = true;
                                        String realPath = item.docid.split("gns://")[1];
                                        String parentPath = "";
                                        if (realPath.contains("/")) {
                                            parentPath = realPath.substring(0, realPath.lastIndexOf("/"));
                                        } else {
                                            parentPath = "root";
                                        }
                                        item.mParentPath = parentPath;
                                        item.mParentDocId = item.mParentPath;
                                        items.add(item);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (!CommonUtils.isNullOrEmpty(items)) {
                                    // Reverses the server's order, so [a, b, c] is shown as [c, b,
                                    // a].
                                    Collections.reverse(items);
                                }
                                listAdapter.setItems(items);
                                listAdapter.notifyDataSetChanged();
                                gridAdapter.setItems(items);
                                gridAdapter.notifyDataSetChanged();
                                updateEmptyView(CommonUtils.isNullOrEmpty(items), false);
                                break;
                            case ERROR:
                                ((BaseActivity) fragmentContext).cancelLoadingDialog();
                                ApiException apiException = result.exception;
                                tv_error_text.setText(apiException.errorMsg);
                                // The error placeholder appears only when the adapter for the
                                // current style is empty. Because && binds tighter than ||, each
                                // style is checked against its own adapter. When items are already
                                // on screen they stay visible and the message is shown as a toast
                                // instead.
                                if (CommonUtils.isNullOrEmpty(listAdapter.getItems()) && SharedPreference.getCommonListShowStyle(true)
                                        || CommonUtils.isNullOrEmpty(gridAdapter.getItems()) && !SharedPreference.getCommonListShowStyle(true)) {
                                    updateEmptyView(false, true);
                                } else {
                                    updateEmptyView(false, false);
                                    ToastUtils.showMessage(apiException.errorMsg);
                                }
                                break;
                        }
                    }
                });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // clicks within clickIntervalMillis of the previous one are ignored
        switch (parent.getId()) {
            default:
                long nowTimeMillis = System.currentTimeMillis();
                // For example, taps at 10 000 ms and 11 500 ms differ by 1500, which is not more
                // than 2000, so the second tap is dropped. Math.abs also lets a tap through after
                // the clock moves back by more than the window.
                if (Math.abs(nowTimeMillis - lastClickTime) > clickIntervalMillis) {
                    lastClickTime = nowTimeMillis;
                    ANObjectItem clickItem = (ANObjectItem) listAdapter.getItem(position);
                    if (clickItem.mIsDirectory) {
                        openItem(clickItem);
                    } else {
                        mainProvider.openItem(fragmentContext, clickItem, listAdapter.getItems());
                    }
                }
                break;
            case R.id.gv_collect:
                nowTimeMillis = System.currentTimeMillis();
                if (Math.abs(nowTimeMillis - lastClickTime) > clickIntervalMillis) {
                    lastClickTime = nowTimeMillis;
                    ANObjectItem clickItem = (ANObjectItem) gridAdapter.getItem(position);
                    if (clickItem.mIsDirectory) {
                        openItem(clickItem);
                    } else {
                        mainProvider.openItem(fragmentContext, clickItem, gridAdapter.getItems());
                    }
                }
                break;
        }
    }

    private void openItem(ANObjectItem anObjectItem) {
        CollectFragment.this.fetchDoctype(anObjectItem.docid, new ConvertCallBack<String>() {
            @Override
            public void onSuccess(@NonNull String docType) {
                anObjectItem.doctype = docType;
                Intent intent = new Intent(fragmentContext, FileListPageActivity.class);
                intent.putExtra("parentPath", anObjectItem.path.split("gns://")[1]);
                Bundle mbundle = new Bundle();
                // Clears mParentPath on the item object itself before it is serialized into the
                // bundle.
                anObjectItem.mParentPath = null;
                mbundle.putSerializable("anObjectItem", anObjectItem);
                intent.putExtras(mbundle);
                fragmentContext.startActivity(intent);
            }

            @Override
            public void onError(@NonNull ApiException ex) {
                int code = ex.errorCode;
                // Errors meaning not found or no permission show a toast naming the folder. URI
                // and parameter errors show a message that the operation is unsupported. Any other
                // error shows the server's message, but only if the network check passes.
                if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == code || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == code || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == code) {
                    ToastUtils.showMessage(R.string.message_open_folder_fail_by_noexit, anObjectItem.docname);
                } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == code || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == code || ErrorCodeConstants.URI_ILLEGAL_PARAMS == code) {
                    ToastUtils.showMessage(R.string.search_inner_service_no_support_6);
                } else {
                    if (NetWorkCheckUtils.checkBeforeSendReq()) {
                        ToastUtils.showMessage(ex.errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Every outcome passes through here, so it always closes the dialog, ends the list's refresh
     * state and shows the container again. The two flags then decide which placeholder is visible.
     */
    private void updateEmptyView(boolean noContent, boolean networkError) {
        ((BaseActivity) hostActivity).cancelLoadingDialog();
        lv_collect.onRefreshAndLoadComplete();
        fl_collect.setVisibility(View.VISIBLE);
        ll_derectlist_nocontent.setVisibility(noContent ? View.VISIBLE : View.GONE);
        ll_network_exception.setVisibility(networkError ? View.VISIBLE : View.GONE);
    }


    private void setWindowAlpha(float f) {
        // Window attributes are read, changed and set back, because changing alpha on the returned
        // object alone is not applied until setAttributes is called.
        WindowManager.LayoutParams layoutParams = hostActivity.getWindow().getAttributes();
        layoutParams.alpha = f;
        hostActivity.getWindow().setAttributes(layoutParams);
    }

    /**
     * Posts the docid to the eacp port and reports only SUCCESS or ERROR. LOADING is ignored, so
     * the callback fires exactly once per response. A missing doctype field falls back to
     * "userdoc", and a parse failure is turned into an ApiException for onError.
     */
    private void fetchDoctype(String docid, @NonNull ConvertCallBack<String> convertCallBack) {
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp())
                .build()
                .postObject(new EntrydocGetDoctypeBean(docid), new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        if (resource.status == Resource.Status.SUCCESS) {
                            try {
                                JSONObject jsonObject = new JSONObject(resource.data);
                                String docType = jsonObject.optString("doctype", "userdoc");
                                convertCallBack.onSuccess(docType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                convertCallBack.onError(ApiException.handleException(e));
                            }
                        } else if (resource.status == Resource.Status.ERROR) {
                            convertCallBack.onError(resource.exception);
                        }
                    }
                });
    }

    /**
     * 外链
     */
    public void showLinkDialog(ANObjectItem item) {
        // Checks the network before sending. If the check fails, nothing happens and no request is
        // made.
        if (NetWorkCheckUtils.checkBeforeSendReq()) {
            fetchDoctype(item.docid, new ConvertCallBack<String>() {
                @Override
                public void onSuccess(@NonNull String docType) {
                    item.doctype = docType;
                    operateManager.openOutLink(item);
                }

                @Override
                public void onError(@NonNull ApiException ex) {
                    int code = ex.errorCode;
                    // A missing object shows a not-exists toast, and an unsupported method is
                    // passed to DeleteHelper. Any other error shows the server's message after a
                    // second network check.
                    if (code == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        ToastUtils.showMessage(R.string.share_file_or_folder_not_exists);
                    } else if (code == ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT) {
                        DeleteHelper.handleUnsupported(fragmentContext, item);
                    } else {
                        if (NetWorkCheckUtils.checkBeforeSendReq()) {
                            ToastUtils.showMessage(ex.errorMsg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only swaps which view is visible and does not store the preference. File operations still
     * choose their adapter by reading that stored preference.
     */
    public void switchListStyle(Boolean file_listStyle) {
        if (file_listStyle) {
            lv_collect.setVisibility(View.VISIBLE);
            gv_collect.setVisibility(View.GONE);
        } else {
            lv_collect.setVisibility(View.GONE);
            gv_collect.setVisibility(View.VISIBLE);
        }
    }
}
