/*
 * A two-level recycle-bin screen. At the root level, one presenter call loads the top-level
 * entries without paging, always in list style. After a tap opens an entry, its contents load 20
 * at a time, sorted by the stored preference. The list and grid adapters receive the same results,
 * and only the style currently chosen is displayed. The presenter reports back through the
 * RecycleBinView callbacks (showList, appendList, showError and others). Popups and
 * RecycleBinDialogs send restore, delete and attribute actions to the presenter, each after a
 * network check. Multi-select counters are kept in fields: setMultiSelectMode resets them and
 * toggleSelect updates them.
 */
package com.lanmeto.personal.recyclebin.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.RefreshAndLoadMoreView;
import com.lanmeto.personal.R;
import com.lanmeto.personal.R2;
import com.lanmeto.personal.recyclebin.dialog.RecycleBinDialogs;
import com.lanmeto.personal.recyclebin.dialog.RecycleOperatePopup;
import com.lanmeto.personal.recyclebin.dialog.RecycleSortPopup;
import com.lanmeto.personal.recyclebin.presenter.RecycleBinPresenter;
import com.lanmeto.personal.recyclebin.presenter.RecycleBinView;
import com.lanmeto.personal.recyclebin.adapter.RecycleBinAdapter;
import com.lanmeto.personal.recyclebin.adapter.RecycleBinGridAdapter;
import com.lanmeto.personal.recyclebin.bean.RecycleDoc;

import java.util.ArrayList;

public class RecycleBinActivity extends BaseActivity implements RecycleBinView {

    @BindView(R2.id.refresh_and_loadmore_view)
    public RefreshAndLoadMoreView refresh_and_loadmore_view;
    @BindView(R2.id.ll_root)
    public View ll_root;
    @BindView(R2.id.tv_title)
    public ASTextView tv_title;
    @BindView(R2.id.ll_searchView)
    public View ll_searchView;
    @BindView(R2.id.rl_sort)
    public View rl_sort;
    @BindView(R2.id.ll_back)
    public View ll_back;
    @BindView(R2.id.tv_cancel)
    public ASTextView tv_cancel;
    @BindView(R2.id.tv_allselect)
    public ASTextView tv_allselect;
    @BindView(R2.id.tv_more_operate)
    public ASTextView tv_more_operate;
    @BindView(R2.id.fl_content)
    public View fl_content;
    @BindView(R2.id.rl_multiple_select)
    public View rl_multiple_select;
    @BindView(R2.id.ib_clear_top)
    public ImageButton ib_clear_top;
    @BindView(R2.id.ll_network_exception)
    public View ll_network_exception;
    @BindView(R2.id.iv_error_icon)
    public ImageView iv_error_icon;
    @BindView(R2.id.tv_error_text)
    public ASTextView tv_error_text;

    /**
     * Both adapters are filled with every result, so switching between list and grid needs no
     * reload.
     */
    private RecycleBinAdapter listAdapter;
    private RecycleBinGridAdapter gridAdapter;
    private RecycleOperatePopup moreOperatePopup;
    private RecycleSortPopup sortPopup;

    private RecycleBinPresenter presenter;
    private RecycleBinDialogs docOperator;

    /**
     * These counters only mean something in multi-select mode. Leaving or entering that mode sets
     * them back to zero.
     */
    private int selectedCount;      //多选模式中被选中的文档个数
    private int selectedFileCount;  //多选模式中被选中的文件个数
    private int selectedFolderCount;//多选模式中被选中的文件夹个数
    private boolean allSelected;    //多选模式中是否已全选

    /**
     * This flag chooses between loadRecycleBin and paged loadDocs, and decides whether load-more,
     * sort, search and clear are available.
     */
    private boolean atRootLevel = true;
    /**
     * The offset of the next folder page. reloadDocs resets it to 0, and each non-empty page adds
     * PAGE_SIZE. For example, after the first page it is 20, so the next load-more asks for
     * entries 20 to 39.
     */
    private int pageOffset;
    private static final int PAGE_SIZE = 20;
    /**
     * This is null at the root level. The title, search, sort and clear actions read it, and they
     * are only reachable in folder mode.
     */
    private RecycleDoc currentDoc; //当前查看的文件夹

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.module_personal_activity_recyclebin, null);
    }

    @Override
    public void initView() {
        docOperator = new RecycleBinDialogs(activityContext);
        // The presenter and the adapters must exist before initListeners runs, because it calls
        // switchFolderMode and reloadDocs, which use all of them.
        presenter = new RecycleBinPresenter(activityContext, this);
        listAdapter = new RecycleBinAdapter(activityContext);
        gridAdapter = new RecycleBinGridAdapter(activityContext);
        refresh_and_loadmore_view.setAdapter(listAdapter, RefreshAndLoadMoreView.ShowStyle.LISTVIEW);
        // Each adapter is registered under its own ShowStyle, and setShowListView later chooses
        // which one is visible.
        refresh_and_loadmore_view.setAdapter(gridAdapter, RefreshAndLoadMoreView.ShowStyle.GRIDVIEW);

        initListeners();
    }

    /**
     * 初始化回调监听
     */
    private void initListeners() {
        //初始化为根目录模式
        switchFolderMode(false);

        moreOperatePopup = new RecycleOperatePopup(activityContext);

        sortPopup = new RecycleSortPopup(activityContext);
        // When no sort preference is stored, the default is true, meaning time sort in descending
        // order. List style is also the default.
        sortPopup.setTimeSortSelected(SharedPreference.getRecyclebinSortTimeDesc(true));
        sortPopup.setListModeChecked(SharedPreference.getRecyclebinListShowStyle(true));
        sortPopup.setListener(new RecycleSortPopup.SortListener() {
            @Override
            public void nameSortClick() {
                SharedPreference.setRecyclebinSortTimeDesc(false);
                // The popup's check state is re-read from the preference just written, so the
                // popup and the stored value agree. A reload follows because the server applies
                // the sort.
                sortPopup.setTimeSortSelected(SharedPreference.getRecyclebinSortTimeDesc(true));
                reloadDocs();
            }

            @Override
            public void timeSortClick() {
                SharedPreference.setRecyclebinSortTimeDesc(true);
                sortPopup.setTimeSortSelected(SharedPreference.getRecyclebinSortTimeDesc(true));
                reloadDocs();
            }

            @Override
            public void listShowClick() {
                SharedPreference.setRecyclebinListShowStyle(true);
                // Changing the display style only switches views. No request is sent, because both
                // adapters already hold the data.
                setListShowStyle(true);
            }

            @Override
            public void gridShowClick() {
                SharedPreference.setRecyclebinListShowStyle(false);
                setListShowStyle(false);
            }

            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }

            @Override
            public void onShow() {
                // The window is dimmed while a popup is open and restored to full alpha when the
                // popup is dismissed.
                setWindowAlpha(.5f);
            }
        });

        moreOperatePopup.setListener(new RecycleOperatePopup.OperateListener() {
            @Override
            public void onRestore(ArrayList<RecycleDoc> list) {
                // The checked list was already built before this call, so setMultiSelectMode
                // clearing the checked flags does not empty it.
                if (listAdapter.isSelectMode() || gridAdapter.isSelectMode())
                    setMultiSelectMode(false);

                if (NetWorkCheckUtils.checkBeforeSendReq()) {
                    showLoadingDialog(true, ValuesUtil.getString(R.string.recyclebin_restoring));
                    presenter.restoreDocs(list, 1);
                }
            }

            @Override
            public void onDelete(ArrayList<RecycleDoc> list) {
                // Delete and clear only show a confirmation here. The request is sent from the
                // DialogCallback after the user confirms.
                docOperator.showDeleteConfirm(list, false);
            }

            @Override
            public void onClear(ArrayList<RecycleDoc> list) {
                docOperator.showDeleteConfirm(list, true);
            }

            @Override
            public void onAttribute(ArrayList<RecycleDoc> list) {
                if (listAdapter.isSelectMode() || gridAdapter.isSelectMode())
                    setMultiSelectMode(false);

                // Several entries, or any root-level entry, need the presenter to compute the
                // total size. A single file inside a folder (size > -1, e.g. 2048) opens the
                // attribute dialog directly without a request. A single folder (size -1) is sent
                // along as doc so the presenter can report its size.
                if (list.size() >= 2 || atRootLevel) {
                    if (NetWorkCheckUtils.checkBeforeSendReq()) {
                        showLoadingDialog(true, null);
                        presenter.calculateTotalSize(list, null);
                    }
                } else {
                    RecycleDoc doc = list.get(0);
                    if (doc.size > -1) {
                        // The entry's savetime is passed as the third argument of showAttribute.
                        docOperator.showAttribute(doc, doc.size, doc.savetime);
                    } else {
                        if (NetWorkCheckUtils.checkBeforeSendReq()) {
                            showLoadingDialog(true, null);
                            presenter.calculateTotalSize(list, doc);
                        }
                    }
                }
            }

            @Override
            public void onShow() {
                setWindowAlpha(.5f);
            }

            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

        docOperator.setCallback(new RecycleBinDialogs.DialogCallback() {
            @Override
            public void onRestoreDocs(ArrayList<RecycleDoc> checkedDocs) {
                if (NetWorkCheckUtils.checkBeforeSendReq()) {
                    showLoadingDialog(true, ValuesUtil.getString(R.string.recyclebin_restoring));
                    presenter.restoreDocs(checkedDocs, 1);
                }
            }

            @Override
            public void onDeleteDoc(RecycleDoc doc) {
                if (listAdapter.isSelectMode() || gridAdapter.isSelectMode())
                    setMultiSelectMode(false);

                if (NetWorkCheckUtils.checkBeforeSendReq()) {
                    showLoadingDialog(true, ValuesUtil.getString(R.string.recyclebin_deleting));
                    // A single-entry delete sends only that entry's docid to deleteAllDocs.
                    presenter.deleteAllDocs(doc.docid);
                }
            }

            @Override
            public void onDeleteDocs(ArrayList<RecycleDoc> checkedDocs) {
                if (listAdapter.isSelectMode() || gridAdapter.isSelectMode())
                    setMultiSelectMode(false);

                if (NetWorkCheckUtils.checkBeforeSendReq()) {
                    showLoadingDialog(true, ValuesUtil.getString(R.string.recyclebin_deleting));
                    presenter.deleteDocs(checkedDocs, false);
                }
            }
        });

        //刷新与加载更多监听
        refresh_and_loadmore_view.setOnRefreshAndLoadMoreListener(new RefreshAndLoadMoreView.OnRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                // A refresh replaces the lists, so multi-select is left first to avoid keeping
                // checked counts for items that are gone.
                setMultiSelectMode(false);
                reloadDocs();
            }

            @Override
            public void onLoadMore() {
                // Only folders are paged. At the root level, appendList(null) ends the load at
                // once and marks that there is no more data.
                if (!atRootLevel) {
                    // These arguments must match the ones in reloadDocs. Time sort sends "desc"
                    // and "time"; name sort sends "asc" and "name".
                    presenter.loadDocs(currentDoc.docid, null,
                            SharedPreference.getRecyclebinSortTimeDesc(true) ? "desc" : "asc",
                            SharedPreference.getRecyclebinSortTimeDesc(true) ? "time" : "name", pageOffset, PAGE_SIZE);
                } else {
                    appendList(null);
                }
            }
        });

        //列表模式列表项点击监听
        refresh_and_loadmore_view.setOnItemClickListener((parent, view, position_, id) -> {
            // The adapter position is the raw position minus the header rows. A position at or
            // past the item count, such as the footer, is ignored.
            int position = position_ - refresh_and_loadmore_view.getHeaderViewCount(RefreshAndLoadMoreView.ShowStyle.LISTVIEW);
            if (position < listAdapter.getCount()) {
                RecycleDoc doc = (RecycleDoc) listAdapter.getItem(position);
                if (listAdapter.isSelectMode()) {
                    toggleSelect(doc);
                } else {
                    if (atRootLevel) {
                        // currentDoc must be assigned before switchFolderMode, which reads
                        // currentDoc.docname for the title.
                        currentDoc = doc;
                        switchFolderMode(true);
                        reloadDocs();
                    } else {
                        // Inside a folder, a tap asks whether to restore the entry instead of
                        // opening it.
                        docOperator.showRestoreConfirm(doc);
                    }
                }
            }
        }, RefreshAndLoadMoreView.ShowStyle.LISTVIEW);
        //平铺模式列表项点击监听
        refresh_and_loadmore_view.setOnItemClickListener((parent, view, position_, id) -> {
            int position = position_ - refresh_and_loadmore_view.getHeaderViewCount(RefreshAndLoadMoreView.ShowStyle.GRIDVIEW);
            if (position < gridAdapter.getCount()) {
                RecycleDoc doc = (RecycleDoc) gridAdapter.getItem(position);
                if (gridAdapter.isSelectMode()) {
                    toggleSelect(doc);
                } else {
                    if (atRootLevel) {
                        currentDoc = doc;
                        switchFolderMode(true);
                        reloadDocs();
                    } else {
                        docOperator.showRestoreConfirm(doc);
                    }
                }
            }
        }, RefreshAndLoadMoreView.ShowStyle.GRIDVIEW);

        //列表模式列表项更多按钮点击监听
        listAdapter.setArrowListener(doc -> {
            // The single entry is wrapped in a list so the popup handles one entry and a
            // multi-selection the same way.
            ArrayList<RecycleDoc> list = new ArrayList<>();
            list.add(doc);
            moreOperatePopup.show(ll_root, atRootLevel, list);
        });
        //平铺模式列表项更多按钮点击监听
        gridAdapter.setArrowListener(doc -> {
            ArrayList<RecycleDoc> list = new ArrayList<>();
            list.add(doc);
            moreOperatePopup.show(ll_root, atRootLevel, list);
        });

        ((ASTextView) ll_searchView.findViewById(R.id.tv_search_hint)).setText(R.string.search_search);

        //获取并加载列表数据
        reloadDocs();
    }

    /**
     * 重新加载列表数据
     */
    private void reloadDocs() {
        // showLoading(true) hides the content area and opens the loading dialog until showList or
        // showError closes them.
        showLoading(true);
        // Load-more (the footer) is only offered inside a folder.
        refresh_and_loadmore_view.setFooterViewEnable(!atRootLevel);
        if (atRootLevel) {
            presenter.loadRecycleBin();
        } else {
            // The first folder page starts at offset 0. showList then advances the offset to 20.
            pageOffset = 0;
            presenter.loadDocs(currentDoc.docid, null,
                    SharedPreference.getRecyclebinSortTimeDesc(true) ? "desc" : "asc",
                    SharedPreference.getRecyclebinSortTimeDesc(true) ? "time" : "name", pageOffset, PAGE_SIZE);
        }
    }

    /**
     * 切换根目录/文件夹模式
     *
     * @param isFolder 是否进入文件夹
     */
    private void switchFolderMode(boolean isFolder) {
        //根目录时 标题右方排序图标不可见
        updateTitleIcon(isFolder);
        //根目录时, 排序不可用
        rl_sort.setEnabled(isFolder);
        //根目录时, 搜索框不可见
        ll_searchView.setVisibility(isFolder ? View.VISIBLE : View.GONE);
        //根目录时 清空按钮不可见
        ib_clear_top.setVisibility(isFolder ? View.VISIBLE : View.GONE);
        // The flag changes here, before the adapters are cleared and the pending presenter
        // requests are cancelled. This way nothing from the level being left remains shown or
        // requested.
        atRootLevel = !isFolder;
        //设置标题
        tv_title.setText(isFolder ? currentDoc.docname : ValuesUtil.getString(R.string.recyclebin_recyclebin));

        listAdapter.getDocs().clear();
        listAdapter.notifyDataSetChanged();
        gridAdapter.getDocs().clear();
        gridAdapter.notifyDataSetChanged();

        presenter.cancelRequests();

        // Opening a folder clears the no-more-data state so load-more works again. appendList sets
        // it once a page comes back short.
        if (isFolder)
            refresh_and_loadmore_view.setNoMoreData(false);
    }

    /**
     * 更新标题右方排序显示
     *
     * @param show 是否显示排序图标
     */
    private void updateTitleIcon(boolean show) {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_sort_off);
        // setCompoundDrawables requires bounds that are already set, so they are taken from the
        // drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_title.setCompoundDrawables(null, null, show ? drawable : null, null);
    }

    @OnClick({R2.id.tv_cancel, R2.id.ll_searchView, R2.id.rl_multiple_select, R2.id.tv_allselect, R2.id.rl_sort, R2.id.ll_back, R2.id.tv_more_operate, R2.id.ib_clear_top})
    public void onClickView(View view) {
        // One handler serves all eight bound views and dispatches on the view id.
        int id = view.getId();
        if (id == R.id.ll_back) {
            onBackPressed();

        } else if (id == R.id.tv_cancel) {
            setMultiSelectMode(false);

        } else if (id == R.id.rl_multiple_select) {
            setMultiSelectMode(true);

        } else if (id == R.id.tv_allselect) {
            toggleSelect(null);

        } else if (id == R.id.ll_searchView) {
            Intent searchIntent = new Intent(this, RecycleBinSearchActivity.class);
            // The search box is only visible in folder mode, so the current folder is always set
            // when it is passed as a Serializable extra.
            searchIntent.putExtra("current", currentDoc);
            startActivity(searchIntent);
            overrideNextTransition();

        } else if (id == R.id.ib_clear_top) {
            ArrayList<RecycleDoc> list = new ArrayList<>();
            // The clear button only shows in folder mode. It asks to clear the whole current
            // folder (true).
            list.add(currentDoc);
            docOperator.showDeleteConfirm(list, true);

        } else if (id == R.id.tv_more_operate) {
            // The checked entries are collected from listAdapter's documents.
            moreOperatePopup.show(fl_content, atRootLevel, getCheckedDocs());

        } else if (id == R.id.rl_sort) {
            // Sorting is only enabled inside a folder, and the folder name is used as the popup's
            // title.
            sortPopup.show(fl_content, currentDoc.docname);

        }

    }

    /**
     * 获取当前被选中的文档列表*
     */
    private ArrayList<RecycleDoc> getCheckedDocs() {
        ArrayList<RecycleDoc> list = new ArrayList<>();
        for (RecycleDoc doc : listAdapter.getDocs()) {
            if (doc.checked)
                list.add(doc);
        }
        return list;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: leave multi-select first, then leave the folder for the root,
        // and close the screen only from the root.
        if (listAdapter.isSelectMode() || gridAdapter.isSelectMode()) {
            setMultiSelectMode(false);
        } else {
            if (atRootLevel) {
                finish();
                overridePreviousTransition();
            } else {
                // Clearing currentDoc before switchFolderMode(false) is valid, because in root
                // mode the title comes from a string resource, not currentDoc.
                currentDoc = null;
                switchFolderMode(false);
                reloadDocs();
            }
        }
    }

    /**
     * 切换多选模式
     *
     * @param enterMultiMode 是否进入多选模式
     */
    private void setMultiSelectMode(boolean enterMultiMode) {
        tv_cancel.setVisibility(enterMultiMode ? View.VISIBLE : View.GONE);
        rl_multiple_select.setVisibility(enterMultiMode ? View.GONE : View.VISIBLE);
        ll_back.setVisibility(enterMultiMode ? View.GONE : View.VISIBLE);

        tv_allselect.setVisibility(enterMultiMode ? View.VISIBLE : View.GONE);
        tv_allselect.setText(R.string.file_all_select);
        tv_more_operate.setVisibility(enterMultiMode ? View.VISIBLE : View.GONE);
        // More operations stay disabled until toggleSelect records at least one checked entry.
        tv_more_operate.setEnabled(false);

        // The root level always shows the list (see showList), so selection mode goes to
        // listAdapter there whatever the stored style is.
        if (SharedPreference.getRecyclebinListShowStyle(true) || atRootLevel) {
            listAdapter.setSelectMode(enterMultiMode);
            for (RecycleDoc doc : listAdapter.getDocs())
                doc.checked = false;
            listAdapter.notifyDataSetChanged();
        } else {
            gridAdapter.setSelectMode(enterMultiMode);
            for (RecycleDoc doc : gridAdapter.getDocs())
                doc.checked = false;
            gridAdapter.notifyDataSetChanged();
        }

        selectedCount = 0;
        selectedFileCount = 0;
        selectedFolderCount = 0;
        allSelected = false;
        // In multi-select, the title asks the user to pick folders (root) or files (folder).
        // Otherwise it shows the bin name or the current folder name.
        tv_title.setText(enterMultiMode
                ? ValuesUtil.getString(atRootLevel ? R.string.select_folder : R.string.select_file)
                : atRootLevel ? ValuesUtil.getString(R.string.recyclebin_recyclebin) : currentDoc.docname);

        // Clear and sort are only offered in folder mode outside multi-select.
        ib_clear_top.setVisibility((!enterMultiMode && !atRootLevel) ? View.VISIBLE : View.GONE);

        rl_sort.setEnabled(!enterMultiMode && !atRootLevel);
        ll_searchView.setEnabled(!enterMultiMode);
        updateTitleIcon(!enterMultiMode && !atRootLevel);
        ll_searchView.setEnabled(!enterMultiMode);
    }

    /**
     * 切换文档是否被选中*
     *
     * @param doc 为null时反选所有
     */
    private void toggleSelect(RecycleDoc doc) {
        //更新是否全选标志
        if (doc != null) {
            // The counters change before checked flips: a checked entry is being unchecked, so it
            // decrements. For example, a file going from unchecked to checked moves
            // selectedFileCount from 0 to 1. Folders are counted by size -1.
            if (doc.size > -1)
                selectedFileCount = doc.checked ? --selectedFileCount : ++selectedFileCount;
            else
                selectedFolderCount = doc.checked ? --selectedFolderCount : ++selectedFolderCount;
            selectedCount = selectedFileCount + selectedFolderCount;

            doc.checked = !doc.checked;
            // Everything counts as selected when the selection equals the item count of the
            // adapter chosen by the stored style.
            allSelected = selectedCount == (SharedPreference.getRecyclebinListShowStyle(true)
                    ? listAdapter.getCount() : gridAdapter.getCount());
        } else {
            selectedFileCount = 0;
            selectedFolderCount = 0;
            for (RecycleDoc d : (SharedPreference.getRecyclebinListShowStyle(true)
                    ? listAdapter.getDocs() : gridAdapter.getDocs())) {
                // Every entry gets the opposite of the current all-selected state. When selecting,
                // each file or folder increments its counter; when deselecting, the counters stay
                // 0. For example, 3 files and 2 folders become counts of 3 and 2.
                d.checked = !allSelected;
                if (d.size > -1)
                    selectedFileCount = d.checked ? ++selectedFileCount : 0;
                else
                    selectedFolderCount = d.checked ? ++selectedFolderCount : 0;
            }

            allSelected = !allSelected;
            // After a select-all, the total is the adapter's item count (5 in the example above).
            // After a deselect-all, it is 0.
            selectedCount = allSelected
                    ? SharedPreference.getRecyclebinListShowStyle(true)
                    ? listAdapter.getCount() : gridAdapter.getCount() : 0;
        }

        // Both adapters are refreshed even though only one of them is visible.
        listAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();

        //判断当前被选中的列表项是否全部被选中，更新按钮文字
        tv_allselect.setText(allSelected ? R.string.file_all_deselect : R.string.file_all_select);

        //所选文档不为0时可进行更多操作
        tv_more_operate.setEnabled(selectedCount > 0);
        //根据所选不同的文档类型(文件/文件夹/文件+文件夹),显示不同的标题
        if (selectedCount > 0) {
            // The title depends on the mix that is selected. For example, 2 files and 0 folders
            // give the files message with 2, and 1 file plus 1 folder give the documents message
            // with 2.
            if (selectedFileCount > 0 && selectedFolderCount == 0)
                tv_title.setText(String.format(ValuesUtil.getString(R.string.select_some_files), selectedCount));
            else if (selectedFileCount == 0 && selectedFolderCount > 0)
                tv_title.setText(String.format(ValuesUtil.getString(R.string.select_some_folders), selectedCount));
            else
                tv_title.setText(String.format(ValuesUtil.getString(R.string.select_some_documents), selectedCount));
        } else {
            tv_title.setText(ValuesUtil.getString(atRootLevel ? R.string.select_folder : R.string.select_file));
        }
    }

    /**
     * 加载更多完成
     *
     * @param result 新加载的文档，可为null
     */
    @Override
    public void appendList(ArrayList<RecycleDoc> result) {
        if (!CommonUtils.isNullOrEmpty(result)) {
            // A page is added to both adapters, and the offset only advances when at least one
            // entry arrived.
            listAdapter.getDocs().addAll(result);
            listAdapter.notifyDataSetChanged();
            gridAdapter.getDocs().addAll(result);
            gridAdapter.notifyDataSetChanged();

            pageOffset += PAGE_SIZE;

            //处于多选模式， 且已开启全选时， 需要重置全选按钮文字
            if (listAdapter.isSelectMode() && allSelected) {
                // The new entries arrive unchecked, so the all-selected flag can no longer be
                // true.
                allSelected = false;
                tv_allselect.setText(R.string.file_all_select);
            }
        }
        refresh_and_loadmore_view.onRefreshAndLoadComplete();
        // A page shorter than 20 marks the end. For example, 13 entries stop further loads, while
        // exactly 20 allow one more load, which may come back empty.
        if (CommonUtils.isNullOrEmpty(result) || result.size() < PAGE_SIZE)
            refresh_and_loadmore_view.setNoMoreData(true);
    }

    /**
     * 显示文档列表/子档列表*
     */
    @Override
    public void showList(ArrayList<RecycleDoc> list) {
        // The first page replaces the adapters' contents rather than being appended.
        listAdapter.replaceDocs(list);
        listAdapter.notifyDataSetChanged();
        gridAdapter.replaceDocs(list);
        gridAdapter.notifyDataSetChanged();

        // The root level is not paged. In a folder, the first page moves the offset from 0 to 20.
        if (!atRootLevel)
            pageOffset += PAGE_SIZE;
        showLoading(false);

        // An empty result reuses the error panel as an empty state, with its icon hidden.
        if (CommonUtils.isNullOrEmpty(list)) {
            ll_network_exception.setVisibility(View.VISIBLE);
            iv_error_icon.setVisibility(View.GONE);
            tv_error_text.setText(R.string.recyclebin_no_content);
        } else {
            ll_network_exception.setVisibility(View.INVISIBLE);
        }
        // The root level always uses list style, whatever the stored preference says.
        if (atRootLevel)
            setListShowStyle(true);
        else
            setListShowStyle(SharedPreference.getRecyclebinListShowStyle(true));
    }

    /**
     * 更新提示进度框可见性*
     */
    @Override
    public void setProgressVisible(boolean show) {
        // The progress dialog always uses the restoring text, whichever operation is running.
        showLoadingDialog(show, ValuesUtil.getString(R.string.recyclebin_restoring));
    }

    /**
     * 显示文档属性
     */
    @Override
    public void showAttribute(RecycleDoc doc, long docSize, long deleteLeft) {
        // The size-calculation loading dialog is closed before the attribute dialog opens.
        showLoadingDialog(false, null);
        docOperator.showAttribute(doc, docSize, deleteLeft);
    }

    /**
     * 显示/隐藏加载中状态
     *
     * @param show 是否显示加载中
     */
    private void showLoading(boolean show) {
        if (show)
            showLoadingDialog();
        else {
            // Hiding also ends the pull-to-refresh and load-more indicators.
            cancelLoadingDialog();
            refresh_and_loadmore_view.onRefreshAndLoadComplete();
        }
        // Every call scrolls back to the top and hides the content area while loading.
        refresh_and_loadmore_view.setSelection(0);
        fl_content.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示加载错误状态
     */
    @Override
    public void showError(ApiException e) {
        showLoading(false);
        showLoadingDialog(false, null);
        // If entries are already shown, they stay and the error appears as a toast. Otherwise the
        // panel shows the error with its icon.
        if (listAdapter.getCount() > 0) {
            ll_network_exception.setVisibility(View.INVISIBLE);
            ToastUtils.showMessage(e.errorMsg);
        } else {
            ll_network_exception.setVisibility(View.VISIBLE);
            iv_error_icon.setVisibility(View.VISIBLE);
            tv_error_text.setText(e.errorMsg);
        }
    }

    /**
     * 显示全部清空*
     */
    @Override
    public void showAllDeleted() {
        showLoadingDialog(false, null);
        // Only a folder that still shows entries is emptied and switched to the empty state. At
        // the root level, only the dialog closes.
        if ((!atRootLevel && !CommonUtils.isNullOrEmpty(listAdapter.getDocs()))
                || (!atRootLevel && !CommonUtils.isNullOrEmpty(gridAdapter.getDocs()))) {
            listAdapter.getDocs().clear();
            listAdapter.notifyDataSetChanged();
            gridAdapter.getDocs().clear();
            gridAdapter.notifyDataSetChanged();

            ll_network_exception.setVisibility(View.VISIBLE);
            iv_error_icon.setVisibility(View.GONE);
            tv_error_text.setText(R.string.recyclebin_no_content);
        }
    }

    /**
     * 显示删除完成*
     */
    @Override
    public void showDeleteFinished() {
        showLoadingDialog(false, null);
        // After a delete, the current level is reloaded from its first page.
        reloadDocs();
    }

    @Override
    public void removeItem(RecycleDoc doc) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending presenter requests are cancelled when the screen is destroyed.
        presenter.cancelRequests();
    }

    /**
     * 设置当前activity布局透明度*
     */
    private void setWindowAlpha(float fAlpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = fAlpha;
        getWindow().setAttributes(params);
        // For an alpha of 1.0, the difference 0.5 exceeds the tolerance and FLAG_DIM_BEHIND is
        // added. For 0.5, the difference is 0 and the flag is cleared.
        if (fAlpha - 0.5f > 0.000001f)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    private void showLoadingDialog(boolean show, String text) {
        // A null text falls back to the default loading text. The text is set even when the dialog
        // is being hidden.
        setLoadingText(text != null ? text : ValuesUtil.getString(R.string.loading_text));
        if (show) {
            showLoadingDialog();
        }else
        {
            cancelLoadingDialog();

        }
    }

    /**
     * 设置列表显示样式*
     *
     * @param isListStyle 是否列表模式
     */
    public void setListShowStyle(Boolean isListStyle) {
        // The popup's check mark is kept in step with the visible style, and the view scrolls to
        // the top before switching.
        sortPopup.setListModeChecked(isListStyle);
        refresh_and_loadmore_view.setSelection(0);
        refresh_and_loadmore_view.setShowListView(isListStyle);
    }

}
