/*
 * Android screen for a two-level recycle bin: first a root list of entries, then the contents of a
 * chosen entry, loaded a page of 20 at a time. The activity hands every load, restore, delete and
 * attribute request to the presenter. The presenter answers through the view-interface callbacks,
 * which refresh the adapter, the empty/error panel and the loading dialog. The fields isRoot,
 * currentDoc, loadOffset, checkedCount and allSelected are shared by navigation, paging and
 * multi-select, and each mode switch resets them. initViews must run first, because it builds the
 * presenter and adapter and then triggers the first load.
 */
package com.lanmeto.anyshare.recyclebin.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.listview.XSwipeRefreshListView;
import com.lanmeto.anyshare.recyclebin.presenter.RecycleBinPresenter;
import com.lanmeto.anyshare.recyclebin.presenter.RecycleBinView2;
import com.lanmeto.anyshare.recyclebin.adapter.RecycleBinAdapter;
import com.lanmeto.anyshare.recyclebin.bean.RecycleDoc;
import com.lanmeto.anyshare.recyclebin.view.RecycleBinSortManager;
import com.lanmeto.anyshare.recyclebin.view.RecycleBinWindow;
import com.lanmeto.anyshare.recyclebin.view.RecycleOperateDialog;
import com.lanmeto.anyshare.util.CollectionUtils;
import com.lanmeto.anyshare.util.NetworkUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.error.AuthErrorInfo;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class RecycleBinActivity extends BaseActivity implements RecycleBinView2 {

    @ViewInject(R.id.lv_recycle)
    private XSwipeRefreshListView listView;

    @ViewInject(R.id.ll_back)
    private View backView;

    @ViewInject(R.id.tv_allselect)
    private ASTextView allSelectText;

    @ViewInject(R.id.rl_sort)
    private View sortView;

    @ViewInject(R.id.tv_title)
    private ASTextView titleText;

    @ViewInject(R.id.tv_cancel)
    private ASTextView cancelText;

    @ViewInject(R.id.rl_multiple_select)
    private View multipleSelectView;

    @ViewInject(R.id.ll_searchView)
    private View searchView;

    @ViewInject(R.id.tv_more_operate)
    private ASTextView moreOperateText;

    @ViewInject(R.id.ib_clear_top)
    private ImageButton clearTopButton;

    @ViewInject(R.id.ll_root)
    private View rootView;

    @ViewInject(R.id.ll_network_exception)
    private View networkExceptionView;

    @ViewInject(R.id.iv_error_icon)
    private ImageView errorIcon;

    @ViewInject(R.id.tv_error_text)
    private ASTextView errorText;

    @ViewInject(R.id.fl_content)
    private View contentView2;

    private RecycleBinAdapter adapter;

    private RecycleOperateDialog operateDialog;

    private RecycleBinWindow operateWindow;

    private RecycleBinSortManager sortManager;

    private RecycleBinPresenter presenter;

    /**
     * Entry opened from the root list. It is null at the root, both initially and after going
     * back, so the search, sort and clear-top actions that read it belong to folder mode.
     */
    private RecycleDoc currentDoc;

    /**
     * True while the root list is shown. Only setFolderMode changes it.
     */
    private boolean isRoot = true;

    /**
     * Number of checked items in edit mode. setSelectMode resets it to 0, and it drives the title
     * and whether the more-operations button is enabled.
     */
    private int checkedCount;

    private boolean allSelected;

    /**
     * Offset sent for the next folder page. loadData resets it to 0, and each page that loads adds
     * 20.
     */
    private int loadOffset;

    @Override
    public View createContentView() {
        return View.inflate(context, R.layout.activity_recyclebin, null);
    }

    @Override
    public void initViews() {
        // Injected views stay null until this call, so it must come before anything else in
        // initViews.
        ViewUtils.inject(this);
        operateDialog = new RecycleOperateDialog(context);
        // Presenter and adapter are created before setListeners, because the listeners and the
        // first loadData at the end of setListeners use both.
        presenter = new RecycleBinPresenter(context, this);
        adapter = new RecycleBinAdapter(context);
        listView.setAdapter(adapter);
        setListeners();
    }

    private void setListeners() {
        // Starts at root level: sets isRoot to true, hides the folder-only controls and clears the
        // adapter, which already exists here.
        setFolderMode(false);
        operateWindow = new RecycleBinWindow(context);
        sortManager = new RecycleBinSortManager(context);
        // Reads the stored sort choice, defaulting to time when none is saved, so the popup shows
        // the current order.
        sortManager.updateSortState(PrefsUtil.isSortByTime(context, true));
        sortManager.setListener(new RecycleBinSortManager.SortListener() {
            @Override
            public void onSortByName() {
                // The preference is saved, then read back for the popup state. Sorting happens on
                // the server through the loadDocs parameters, so a reload follows.
                PrefsUtil.setSortByTime(false, context);
                sortManager.updateSortState(PrefsUtil.isSortByTime(context, true));
                loadData();
            }

            @Override
            public void onSortByTime() {
                PrefsUtil.setSortByTime(true, context);
                sortManager.updateSortState(PrefsUtil.isSortByTime(context, true));
                loadData();
            }

            @Override
            public void onShow() {
                setWindowAlpha(0.5f);
            }

            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
        operateWindow.setCallback(new RecycleBinWindow.WindowCallback() {
            @Override
            public void onPopupShow() {
                setWindowAlpha(0.5f);
            }

            @Override
            public void onPopupDismiss() {
                setWindowAlpha(1);
            }

            @Override
            public void onRestore(ArrayList<RecycleDoc> docs) {
                // Leaving edit mode clears every checked flag, but the docs list handed in has
                // already been built, so the restore still receives it.
                if (adapter.isEditMode()) {
                    setSelectMode(false);
                }
                // Without network nothing happens and no message is shown.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    showLoading(true, ResourceUtil.getString(R.string.recyclebin_restoring, context));
                    presenter.restoreDocs(docs, 1);
                }
            }

            @Override
            public void onDelete(ArrayList<RecycleDoc> docs) {
                operateDialog.showDeleteDialog(docs, false);
            }

            @Override
            public void onAttribute(ArrayList<RecycleDoc> docs) {
                if (adapter.isEditMode()) {
                    setSelectMode(false);
                }
                // A single doc inside a folder can use its cached size. For example, size 0 or
                // more opens the dialog at once, while -1 means not yet known and the presenter
                // must fetch it. Several docs, or any call at root, always go to the presenter,
                // with null as the second argument.
                if (docs.size() < 2 && !isRoot) {
                    RecycleDoc doc = docs.get(0);
                    if (doc.size > -1) {
                        operateDialog.showAttribute(doc, doc.size, doc.savetime);
                    } else if (NetworkUtils.isNetworkAvailable(context)) {
                        showLoading(true, null);
                        presenter.loadAttribute(docs, doc);
                    }
                } else if (NetworkUtils.isNetworkAvailable(context)) {
                    showLoading(true, null);
                    presenter.loadAttribute(docs, null);
                }
            }

            @Override
            public void onClearAll(ArrayList<RecycleDoc> docs) {
                operateDialog.showDeleteDialog(docs, true);
            }
        });
        operateDialog.setOperateListener(new RecycleOperateDialog.OperateListener() {
            @Override
            public void restoreDocs(ArrayList<RecycleDoc> docs) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    showLoading(true, ResourceUtil.getString(R.string.recyclebin_restoring, context));
                    presenter.restoreDocs(docs, 1);
                }
            }

            @Override
            public void deleteDocs(ArrayList<RecycleDoc> dels) {
                if (adapter.isEditMode()) {
                    setSelectMode(false);
                }
                if (NetworkUtils.isNetworkAvailable(context)) {
                    showLoading(true, ResourceUtil.getString(R.string.recyclebin_deleting, context));
                    presenter.deleteDocs(dels);
                }
            }

            @Override
            public void deleteDoc(RecycleDoc doc) {
                if (adapter.isEditMode()) {
                    setSelectMode(false);
                }
                if (NetworkUtils.isNetworkAvailable(context)) {
                    showLoading(true, ResourceUtil.getString(R.string.recyclebin_deleting, context));
                    presenter.deleteDoc(doc.docid);
                }
            }
        });
        listView.setOnRefreshAndLoadListener(new XSwipeRefreshListView.OnRefreshAndLoadmoreListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh leaves edit mode first, so no stale checked flags survive the
                // reload.
                setSelectMode(false);
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Only folder contents are paged. The root list loads in one request, so here an
                // empty result is reported straight away, which marks the end of data.
                if (!isRoot) {
                    // Time sorts descending and name sorts ascending. For example, after the first
                    // page loadOffset is 20, so this asks for items 20 to 39.
                    presenter.loadDocs(currentDoc.docid, null, PrefsUtil.isSortByTime(context, true) ? "desc" : "asc",
                            PrefsUtil.isSortByTime(context, true) ? "time" : "name", loadOffset, 20);
                } else {
                    onMoreLoaded((ArrayList<RecycleDoc>) null);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // In edit mode a click toggles the item. At root it opens the item as a folder.
                // Inside a folder it asks whether to restore that one item.
                RecycleDoc item = (RecycleDoc) adapter.getItem(position);
                if (adapter.isEditMode()) {
                    toggleDocChecked(item);
                } else {
                    if (isRoot) {
                        // currentDoc must be set before setFolderMode, which reads
                        // currentDoc.docname for the title.
                        currentDoc = item;
                        setFolderMode(true);
                        loadData();
                    } else {
                        ArrayList<RecycleDoc> dls = new ArrayList<>();
                        dls.add(item);
                        operateDialog.showRestoreDialog(dls);
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new RecycleBinAdapter.RecycleDocClickListener() {
            @Override
            public void onRightArrowClick(RecycleDoc doc) {
                ArrayList<RecycleDoc> list = new ArrayList<>();
                list.add(doc);
                // The row arrow opens the operations popup for just that row, anchored on the root
                // layout.
                operateWindow.show(rootView, isRoot, list);
            }
        });
        ((ASTextView) searchView.findViewById(R.id.tv_search_hint)).setText(R.string.search_search);
        loadData();
    }

    @OnClick(value = {R.id.tv_cancel, R.id.ll_back, R.id.tv_allselect, R.id.tv_more_operate, R.id.rl_multiple_select,
            R.id.rl_sort, R.id.ib_clear_top, R.id.ll_searchView})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.tv_more_operate:
                // Acts on the checked items. The button is enabled only while checkedCount is
                // above 0.
                operateWindow.show(contentView2, isRoot, getCheckedDocs());
                break;
            case R.id.ll_searchView:
                Intent search = new Intent(this, RecycleBinSearchActivity.class);
                // Passes the open folder so search stays inside it. The search bar is hidden at
                // root, where currentDoc is null.
                search.putExtra("current", currentDoc);
                startActivity(search);
                playOpenAnimation();
                break;
            case R.id.ib_clear_top:
                ArrayList<RecycleDoc> dls = new ArrayList<>();
                // Clear-top targets the whole open folder entry, with the clear-all flag set on
                // the dialog.
                dls.add(currentDoc);
                operateDialog.showDeleteDialog(dls, true);
                break;
            case R.id.rl_multiple_select:
                setSelectMode(true);
                break;
            case R.id.rl_sort:
                sortManager.show(contentView2, currentDoc.docname);
                break;
            case R.id.tv_allselect:
                // A null argument makes toggleDocChecked select or deselect every item at once.
                toggleDocChecked((RecycleDoc) null);
                break;
            case R.id.tv_cancel:
                setSelectMode(false);
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDocsLoaded(ArrayList<RecycleDoc> docs, String path) {
        // Replaces the list instead of appending, so this is always the first page or the root
        // list.
        adapter.setItems(docs);
        adapter.notifyDataSetChanged();
        // Paging is kept only for folders. After loadData reset it to 0, it becomes 20 here.
        if (!isRoot) {
            loadOffset += 20;
        }
        setLoading(false);
        // An empty or null result shows the no-content text with the error icon hidden.
        if (CollectionUtils.isEmpty(docs)) {
            networkExceptionView.setVisibility(View.VISIBLE);
            errorIcon.setVisibility(View.GONE);
            errorText.setText(R.string.recyclebin_no_content);
        } else {
            networkExceptionView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoadFailed(AuthErrorInfo msg) {
        setLoading(false);
        // Rows already on screen are kept and the error appears only as a toast. An empty list
        // shows the full error panel with its icon.
        if (adapter.getCount() > 0) {
            networkExceptionView.setVisibility(View.INVISIBLE);
            ToastUtil.showToast(context, msg.errorMsg);
        } else {
            networkExceptionView.setVisibility(View.VISIBLE);
            errorIcon.setVisibility(View.VISIBLE);
            errorText.setText(msg.errorMsg);
        }
    }

    @Override
    public void clearUserDataAndRestart() {
        // Hides the dialog and reloads whichever level is currently shown.
        showLoading(false, null);
        loadData();
    }

    @Override
    public void onRestoreFailed(AuthErrorInfo msg) {
        showLoading(false, null);
        ToastUtil.showToast(context, msg.errorMsg);
    }

    @Override
    public void onDocSizeLoaded(RecycleDoc doc, long size, long time) {
        showLoading(false, null);
        operateDialog.showAttribute(doc, size, time);
    }

    @Override
    public void onDeleteFailed(AuthErrorInfo msg) {
        showLoading(false, null);
        ToastUtil.showToast(context, msg.errorMsg);
    }

    @Override
    public void onDocEmpty(RecycleDoc doc) {

    }

    @Override
    public void onMoreLoaded(ArrayList<RecycleDoc> docs) {
        // Appends the page and always advances the offset by 20, whatever the page size. For
        // example, 7 items on the second page still move it from 20 to 40.
        if (!CollectionUtils.isEmpty(docs)) {
            adapter.getItems().addAll(docs);
            adapter.notifyDataSetChanged();
            loadOffset += 20;
            // New rows arrive unchecked, so "all selected" no longer holds. checkedCount stays
            // valid because the old checks are kept.
            if (adapter.isEditMode() && allSelected) {
                allSelected = false;
                allSelectText.setText(R.string.file_all_select);
            }
        } else {
            // A null or empty page means the end has been reached, and the list stops asking for
            // more.
            listView.setNoMoreData(true);
        }
        listView.onRefreshAndLoadComplete();
    }

    @Override
    public void onLoadMoreFailed(AuthErrorInfo msg) {
        ToastUtil.showToast(context, msg.errorMsg);
        listView.onRefreshAndLoadComplete();
    }

    @Override
    public void showRestoreProgress(boolean visible) {
        showLoading(visible, ResourceUtil.getString(R.string.recyclebin_restoring, context));
    }

    @Override
    public void onDocsCleared() {
        showLoading(false, null);
        // Clearing only changes the screen in folder mode when rows are shown: the list empties
        // and the no-content panel appears.
        if (!isRoot && !CollectionUtils.isEmpty(adapter.getItems())) {
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
            networkExceptionView.setVisibility(View.VISIBLE);
            errorIcon.setVisibility(View.GONE);
            errorText.setText(R.string.recyclebin_no_content);
        }
    }

    @Override
    public void onActionFailed(AuthErrorInfo msg) {
        showLoading(false, null);
        ToastUtil.showToast(context, msg.errorMsg);
    }

    private void loadData() {
        setLoading(true);
        // The load-more footer exists only in folder mode. At root it is disabled and "no more
        // data" is set from the start.
        listView.setFooterViewEnable(!isRoot);
        listView.setNoMoreData(isRoot);
        if (isRoot) {
            presenter.loadRootDocs();
        } else {
            // A fresh folder load always starts from the first page.
            loadOffset = 0;
            presenter.loadDocs(currentDoc.docid, null, PrefsUtil.isSortByTime(context, true) ? "desc" : "asc", PrefsUtil
                    .isSortByTime(context, true) ? "time" : "name", loadOffset, 20);
        }
    }

    /**
     * Called both when entering and leaving edit mode. Either way it unchecks every item and
     * zeroes checkedCount and allSelected, and it disables more-operations until something is
     * checked.
     */
    private void setSelectMode(boolean show) {
        cancelText.setVisibility(show ? View.VISIBLE : View.GONE);
        multipleSelectView.setVisibility(!show ? View.VISIBLE : View.GONE);
        backView.setVisibility(show ? View.GONE : View.VISIBLE);
        allSelectText.setVisibility(show ? View.VISIBLE : View.GONE);
        allSelectText.setText(R.string.file_all_select);
        moreOperateText.setVisibility(show ? View.VISIBLE : View.GONE);
        moreOperateText.setEnabled(false);
        adapter.setEditMode(show);
        // getCheckedDocs reads these flags, so stale checks would otherwise leak into the next
        // operation.
        for (RecycleDoc item : adapter.getItems()) {
            item.checked = false;
        }
        adapter.notifyDataSetChanged();
        checkedCount = 0;
        allSelected = false;
        // Edit mode shows the choose-file prompt. Otherwise the title is the recycle-bin name at
        // root or the open folder's name.
        titleText.setText(show ? ResourceUtil.getString(R.string.choose_file, context) : isRoot ? ResourceUtil.getString(R.string
                .recyclebin_recyclebin, context) : currentDoc.docname);
        // Clear-top and sort are available only in folder mode outside edit mode.
        clearTopButton.setVisibility(!show && !isRoot ? View.VISIBLE : View.GONE);
        sortView.setEnabled(!show && !isRoot);
        searchView.setEnabled(!show);
        setSortIconVisible(!show && !isRoot);
        searchView.setEnabled(!show);
    }

    /**
     * A non-null doc flips that item and adjusts the count, and allSelected is true when the count
     * equals every adapter row. For example, with 3 rows and 2 checked, checking the third gives 3
     * == 3, so the label switches to deselect. Null sets every row to the opposite of allSelected
     * and sets the count to all or 0.
     */
    private void toggleDocChecked(RecycleDoc doc) {
        if (doc != null) {
            checkedCount = doc.checked ? checkedCount - 1 : checkedCount + 1;
            doc.checked = !doc.checked;
            allSelected = checkedCount == adapter.getCount();
        } else {
            for (RecycleDoc item : adapter.getItems()) {
                item.checked = !allSelected;
            }
            allSelected = !allSelected;
            checkedCount = allSelected ? adapter.getCount() : 0;
        }
        adapter.notifyDataSetChanged();
        allSelectText.setText(allSelected ? R.string.file_all_deselect : R.string.file_all_select);
        moreOperateText.setEnabled(checkedCount > 0);
        // The title shows the number checked, or the plain choose-file prompt when none are.
        titleText.setText(checkedCount > 0 ? String.format(ResourceUtil.getString(R.string.choose_some_file, context),
                checkedCount) : String.format(ResourceUtil.getString(R.string.choose_file, context)));
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode, then goes from a folder up to root, and only closes the
        // screen at root.
        if (adapter.isEditMode()) {
            setSelectMode(false);
        } else if (isRoot) {
            finish();
            playCloseAnimation();
        } else {
            currentDoc = null;
            setFolderMode(false);
            loadData();
        }
    }

    /**
     * Switches levels: flips isRoot, shows or hides the folder-only controls and empties the list.
     * Callers follow it with loadData. With show true, currentDoc must already be set.
     */
    private void setFolderMode(boolean show) {
        setSortIconVisible(show);
        sortView.setEnabled(show);
        searchView.setVisibility(show ? View.VISIBLE : View.GONE);
        clearTopButton.setVisibility(show ? View.VISIBLE : View.GONE);
        isRoot = !show;
        titleText.setText(show ? currentDoc.docname : ResourceUtil.getString(R.string.recyclebin_recyclebin, context));
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
    }

    private void setSortIconVisible(boolean show) {
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size. The icon goes on the right of the title.
        Drawable resource = getResources().getDrawable(R.drawable.icon_sort_off);
        resource.setBounds(0, 0, resource.getMinimumWidth(), resource.getMinimumHeight());
        titleText.setCompoundDrawables(null, null, !show ? null : resource, null);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = alpha;
        this.getWindow().setAttributes(lp);
        // The dim-behind flag is tied exactly to 0.5, the value the popups pass on show. Any other
        // alpha clears it.
        if (alpha == 0.5f) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Full-screen load: hides the content and the list's own refresh indicator while the dialog
     * shows. Hiding it completes the list's refresh and load-more state.
     */
    private void setLoading(boolean visible) {
        if (visible) {
            showLoadingDialog();
            listView.setRefreshing(false);
        } else {
            cancelLoadingDialog();
            listView.onRefreshAndLoadComplete();
        }
        contentView2.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Dialog-only progress for operations: the content stays visible, and null text falls back to
     * the generic loading text.
     */
    private void showLoading(boolean visible, String text) {
        setLoadingText(text == null ? ResourceUtil.getString(R.string.loading_text, context) : text);
        if (visible) {
            showLoadingDialog();
        } else {
            cancelLoadingDialog();
        }
    }

    /**
     * Collects checked rows in adapter order. The result is an empty list when none are checked.
     */
    private ArrayList<RecycleDoc> getCheckedDocs() {
        ArrayList<RecycleDoc> docs = new ArrayList<>();
        for (RecycleDoc item : adapter.getItems()) {
            if (item.checked) {
                docs.add(item);
            }
        }
        return docs;
    }

}
