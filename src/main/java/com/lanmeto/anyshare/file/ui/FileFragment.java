/*
 * Shows the root document entries as collapsible sections in either a list view (cloudRootList
 * with GroupedFileAdapter) or a grid view (lvCloudRoot with FileGroupAdapter), and hosts a
 * FileListFragment whose view is placed in fl_clouddisk_content. That presenter loads data and
 * reports back through a FileListCallback; addFiles feeds groupAndShowItems, which buckets items
 * by document type, sorts them and hands the same group and child lists to both adapters. The
 * stored show-style preference decides which view is visible and which adapter the selection code
 * reads. Multi-select state is shared across the isChooseState flag on each item, selectedCount,
 * allSelected and each adapter's select mode, and toggleItemSelect is the single place that
 * changes it. createView must run before initViews, and initViews builds fileOperate before
 * initPresenter because the presenter is constructed with it.
 */
package com.lanmeto.anyshare.file.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.FileOperate;
import com.lanmeto.anyshare.customview.FileSortOperateManager;
import com.lanmeto.anyshare.customview.listview.PinnedHeaderExpandableListView;
import com.lanmeto.anyshare.filelist.FileListFragment;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.shareupload.ShareUploadActivity;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SortUtils;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.modulebase.message.Messages;
import com.lanmeto.modulebase.upload.UploadTaskHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the header, child, group and scroll listener for both expandable views, and as the click
 * handler for the toolbar controls wired in bindListeners.
 */
public class FileFragment extends BaseFragment implements PinnedHeaderExpandableListView.OnHeaderUpdateListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener , AbsListView.OnScrollListener, View.OnClickListener{
    private ImageView iv_sort_show_guide;
    /**
     * List-style view; it is the only one that gets a child click listener, so grid item clicks
     * arrive through grvAdapter's item listener instead.
     */
    private PinnedHeaderExpandableListView cloudRootList;
    private FileGroupAdapter grvAdapter;
    /**
     * Grid-style view, backed by grvAdapter; it is shown when the show-style preference is false.
     */
    private PinnedHeaderExpandableListView lvCloudRoot;
    private View errorView;
    private TextView tvError;
    private GroupedFileAdapter adapter;
    private SwipeRefreshLayout lv_refresh;
    private View re_layout_sort;
    private TextView tv_title;
    private View ivDirectlistNpcontent;
    private View lvFLlv;
    private View rlSearchView;
    private View rlMultipleSelectHome;
    private ASTextView tvCancel;
    private ASTextView tvAllselect;
    private FileOperate fileOperate;
    private FileSortOperateManager fileSortOperateManager;
    private ANObjectItem currentParentItem;
    private FrameLayout fl_clouddisk_content;
    /**
     * Upload part size passed to UploadTaskHelper in onResume; initViews overwrites it from the
     * "part_min_size" preference, whose default 4*1024*1024 equals this initial value.
     */
    private int partMinSize = 4194304;
    private FileListFragment presenter;
    private UploadTaskHelper mHelper;
    /**
     * Last-modified time of the upload path, captured in onResume and compared with the helper's
     * lastUploadTime to decide whether to start a new upload.
     */
    private long uploadFileModified;

    @Override
    public void onDestroy() {
        // Pairs with the guarded register in initViews.
        EventBus.getDefault().unregister(this);

        if (presenter != null) {
            presenter.release();

            // Nulling the field lets a later initPresenter build a fresh presenter instead of
            // returning early.
            presenter = null;
        }

        // Replaces the host activity's content with the empty view_null layout before the base
        // class finishes destruction.
        hostActivity.setContentView(R.layout.view_null);
        System.gc();

        super.onDestroy();
    }

    @Override
    protected View createView() {
        View view = View.inflate(hostActivity, R.layout.fragment_file, null);
        fl_clouddisk_content = (FrameLayout) view.findViewById(R.id.fl_clouddisk_content);
        cloudRootList = (PinnedHeaderExpandableListView) view.findViewById(R.id.lv_cloud_root);
        lv_refresh = (SwipeRefreshLayout) view.findViewById(R.id.lv_refresh);
        re_layout_sort = view.findViewById(R.id.re_layout_sort);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_sort_show_guide = (ImageView) view.findViewById(R.id.iv_sort_show_guide_view);
        rlSearchView = view.findViewById(R.id.ll_searchView);
        lvFLlv = view.findViewById(R.id.fl_lv);
        ivDirectlistNpcontent = view.findViewById(R.id.ll_derectlist_nocontent);
        errorView = view.findViewById(R.id.ll_network_exception);
        tvError = (TextView) view.findViewById(R.id.tv_error_text);
        lvCloudRoot = (PinnedHeaderExpandableListView) view.findViewById(R.id.gv_cloud_root);
        rlMultipleSelectHome = view.findViewById(R.id.rl_multiple_select_home);
        tvAllselect = (ASTextView) view.findViewById(R.id.tv_allselect);
        tvCancel = (ASTextView) view.findViewById(R.id.tv_cancel);
        // Adapters are only built when null, so a second createView call reuses the existing
        // instances and the data already set on them.
        if (adapter == null) {
            adapter = new GroupedFileAdapter(fragmentContext);
        }
        if (grvAdapter == null) {
            grvAdapter = new FileGroupAdapter(fragmentContext);
        }
        cloudRootList.setAdapter(adapter);
        lvCloudRoot.setAdapter(grvAdapter);
        return view;
    }

   @Override
    public void initViews() {
        // EventBus rejects registering the same subscriber twice, so the check keeps repeated
        // initViews calls from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // fileOperate must exist before initPresenter, which passes it to the FileListFragment
        // constructor; bindListeners then installs its callbacks.
        fileOperate = new FileOperate(fragmentContext);
        fileSortOperateManager = new FileSortOperateManager(fragmentContext);
        fileSortOperateManager.setEnableState(SharedPreference.getSort());
        fileSortOperateManager.setShowState(SharedPreference.getEntryDocShowStyle(true));
        initPresenter();

        bindListeners();

        // Read after initPresenter; the value is only used later, when onResume creates the
        // UploadTaskHelper.
        partMinSize = SharedPreference.getInt("part_min_size", 4*1024*1024);

        // 设置列表显示样式
        cloudRootList.setVisibility(SharedPreference.getEntryDocShowStyle(true) ? View.VISIBLE : View.GONE);
        // The two views are mutually exclusive: a true preference shows the list and hides the
        // grid, false does the reverse.
        lvCloudRoot.setVisibility(SharedPreference.getEntryDocShowStyle(true) ? View.GONE : View.VISIBLE);
        // Hands the sort guide image and the multi-select control to whichever subscriber handles
        // action code 104.
        EventBus.getDefault().post(new Messages.ActionParams(104, iv_sort_show_guide, rlMultipleSelectHome));

        // Both calls read extras from the host activity's launch intent, so they act on how the
        // activity was opened, not on fragment arguments.
        handleUploadIntent();

        showShareMessage();
    }

    private void initPresenter() {
        // Early return keeps the presenter's view from being added to fl_clouddisk_content a
        // second time.
        if (presenter != null) {
            return;
        }

        MainActivity activity = (MainActivity)fragmentContext;
        presenter = new FileListFragment(activity, this, fileOperate);
        fl_clouddisk_content.addView(presenter.view);
        presenter.setCallback(new FileListFragment.FileListCallback() {
            @Override
            public void setSearchVisible(boolean visible) {
                if (visible) {
                    ((MainActivity)hostActivity).selectTab(2);
                }
            }

            @Override
            public void setSortVisible(boolean visible) {
                // The null check covers the callback arriving before createView has bound the two
                // views.
                if (cloudRootList!=null && lvCloudRoot!=null) {
                    cloudRootList.setVisibility(visible ? View.VISIBLE : View.GONE);
                    lvCloudRoot.setVisibility(visible ? View.GONE : View.VISIBLE);
                }
                fileSortOperateManager.setShowState(visible);

            }

            @Override
            public void sortFiles(boolean sort, boolean refresh) {
                fileSortOperateManager.setEnableState(sort);
                if (refresh) {
                    presenter.reloadRootList();
                }
            }

            @Override
            public void addFiles(ArrayList<ANObjectItem> fileItems) {
                if (!CommonUtils.isNullOrEmpty(fileItems)) {
                    showStateViews(false, false);
                    groupAndShowItems(fileItems);
                } else {
                    showStateViews(true, false);
                }
            }

            @Override
            public void startActivityFor(Intent intent) {
                startActivity(intent);
                ((MainActivity)hostActivity).setBottomVisible(false);
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                startActivity(intent);
            }

            @Override
            public void showLoading() {
                ((MainActivity)fragmentContext).selectTab(3);
            }

            @Override
            public void showErrorView(String msg) {
                // Hides the lists and shows the network error view, then puts the presenter's
                // message in it.
                showStateViews(false, true);
                tvError.setText(msg);
            }

            @Override
            public void toggleCollected(String docId) {
                for (ArrayList<ANObjectItem> children : adapter.getChildItems()) {
                    for (ANObjectItem child : children) {
                        if (child.docid.equals(docId)) {
                            child.collected = !(child.collected);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

            }

            @Override
            public void showOperateMenu() {
                // Reads selection from grvAdapter's children through getCheckedItems; with no
                // checked item no menu is shown.
                if (getCheckedItems().size() > 0) {
                    fileOperate.showFileOperatePopWindowForMultiOperate(fl_clouddisk_content, getCheckedItems());
                }
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void setMultiSelect(boolean focus) {
                rlMultipleSelectHome.setEnabled(focus);
            }

            @Override
            public void exitSelectMode() {
                resetSelectMode();
            }

        });

        // The list is hidden before onReady, and refreshData then starts the first load, so the
        // presenter must already be ready.
        presenter.setListShown(false);
        presenter.onReady();
        refreshData();
    }

    /**
     * 刷新当前目录
     */
    public void refreshData() {
        // Hides the container lvFLlv until showStateViews makes it visible again after the load
        // answers through addFiles or showErrorView.
        presenter.registerAndLoad();
        lvFLlv.setVisibility(View.GONE);
        presenter.refreshFileList();
    }

    private void bindListeners() {

        // Both views share this fragment as header, group and scroll listener; only the list view
        // also takes child clicks.
        cloudRootList.setOnHeaderUpdateListener(this);
        cloudRootList.setOnChildClickListener(this);
        cloudRootList.setOnGroupClickListener(this);
        cloudRootList.setOnScrollListener(this);

        lvCloudRoot.setOnHeaderUpdateListener(this);
        lvCloudRoot.setOnGroupClickListener(this);
        lvCloudRoot.setOnScrollListener(this);

        //多选
        rlMultipleSelectHome.setOnClickListener(this);
        //取消
        tvCancel.setOnClickListener(this);
        //全选
        tvAllselect.setOnClickListener(this);
        //搜索
        rlSearchView.setOnClickListener(this);
        //排序
        re_layout_sort.setOnClickListener(this);

        adapter.setListener(new GroupedFileAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int pos, ANObjectItem item) {
                // A tap on a list row opens the single-item operation popup anchored on the
                // content frame and dims the window.
                fileOperate.showFileOperatePopWindow(fl_clouddisk_content, pos, item, false);
                setWindowAlpha(0.5f);
            }

            @Override
            public void onSelectionChanged() {
                    // Any selection change reported by the list adapter opens
                    // FresherHelperActivity.
                    Intent intent = new Intent(fragmentContext, FresherHelperActivity.class);
                    startActivity(intent);
            }
        });


        grvAdapter.setArrowListener(new FileGroupAdapter.GroupArrowListener() {

            @Override
            public void onArrowClick(int groupPosition, ANObjectItem item) {
                // The grid's arrow opens the same single-item popup as the list row tap.
                fileOperate.showFileOperatePopWindow(fl_clouddisk_content, groupPosition, item, false);
                setWindowAlpha(0.5f);
            }

            @Override
            public void onDetailClick(int groupPosition, ANObjectItem item) {

            }
        });

        fileOperate.setFileOperate(new FileOperate.IFileOperate() {
            @Override
            public void show() {
                // Dims the host window while the operation popup is open.
                setWindowAlpha(0.5f);
            }

            @Override
            public void onClick(int id, ArrayList<ANObjectItem> items) {
                // Forwards the chosen operation id and items to the presenter, which performs the
                // operation.
                presenter.handleFileOperate(id, items, null);
            }

            @Override
            public void dismiss(boolean isModifyNameOperate) {
                // After a rename operation the window is left dimmed; any other dismissal restores
                // full opacity.
                if (!isModifyNameOperate) {
                    setWindowAlpha(1);
                }
            }
        });

        lv_refresh.setColorSchemeResources(R.color.icon_color);
        lv_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            //刷新
            @Override
            public void onRefresh() {
                // Stops the spinner at once, so the pull gesture never shows a lasting refresh;
                // data reloads only when the network check passes.
                lv_refresh.setRefreshing(false);
                if (NetWorkCheckUtils.checkBeforeSendReq()){
                    refreshData();
                }
            }
        });

        fileSortOperateManager.setFileSortOperate(new FileSortOperateManager.IFileSortOperate() {
            @Override
            public void onShow() {
                setWindowAlpha(0.5f);
            }

            @Override
            public void onDismiss() {
                setWindowAlpha(1);

            }
        });

        fileSortOperateManager.setFileSortOperateClickListener(new FileSortOperateManager.IFileSortOperateClickListener() {
            @Override
            public void listShowClick() {
                // Persisting the style matters because showStateViews, enterSelectMode and
                // toggleItemSelect all read it later to choose a view and adapter.
                fileSortOperateManager.setShowState(true);
                SharedPreference.setEntryDocShowStyle(true);
                cloudRootList.setVisibility(View.VISIBLE);
                lvCloudRoot.setVisibility(View.GONE);
                // Selection is reset on each style switch because select mode is set only on the
                // adapter of the view that was visible.
                resetSelectMode();
            }

            @Override
            public void gridShowClick() {
                fileSortOperateManager.setShowState(false);
                SharedPreference.setEntryDocShowStyle(false);
                cloudRootList.setVisibility(View.GONE);
                lvCloudRoot.setVisibility(View.VISIBLE);
                resetSelectMode();
            }

            @Override
            public void nameSortClick() {
                // The toast only informs that a custom document order is set; the name sort is
                // still applied.
                if (SharedPreference.getIsCustomdocOrder()) {
                    ToastUtils.showMessage(ValuesUtil.getString(R.string.customdoc_order_setted));
                }
                fileSortOperateManager.setEnableState(true);
                // setSort must be saved before applySortOrder, because groupAndShowItems reads the
                // preference to sort each group by name or time.
                SharedPreference.setSort(true);
                applySortOrder();
                presenter.setSortByName(true);
            }

            @Override
            public void timeSortClick() {
                if (SharedPreference.getIsCustomdocOrder()) {
                    ToastUtils.showMessage(ValuesUtil.getString(R.string.customdoc_order_setted));
                }
                fileSortOperateManager.setEnableState(false);
                SharedPreference.setSort(false);
                applySortOrder();
                presenter.setSortByName(false);
            }
        });

        cloudRootList.setOnSearchShowListener(new PinnedHeaderExpandableListView.OnSearchShowListener() {
            @Override
            public void onDismiss() {
                rlSearchView.setVisibility(View.GONE);
            }

            @Override
            public void onShow() {
                rlSearchView.setVisibility(View.VISIBLE);
            }
        });

        grvAdapter.setItemListener(new FileGroupAdapter.GroupItemListener() {
            @Override
            public void onItemLongClick(ANObjectItem item,int groupPosition, int childPosition) {
                // A long press enters select mode first when needed, so the pressed item becomes
                // the first one selected.
                if (grvAdapter.getSelectMode()) {
                    toggleItemSelect(groupPosition,childPosition);
                } else {
                    enterSelectMode();
                    toggleItemSelect(groupPosition,childPosition);
                }
            }

            @Override
            public void onItemClick( ANObjectItem item,int groupPosition, int childPosition) {
                if (grvAdapter.getSelectMode()) {
                    toggleItemSelect(groupPosition,childPosition);
                } else {
                    ArrayList<ANObjectItem> type = new ArrayList<ANObjectItem>();
                    type.add(item);
                    // Outside select mode a tap opens the item, passing the img_file_open drawable
                    // id as the operation id, the same id onChildClick uses.
                    presenter.handleFileOperate(R.drawable.img_file_open, type, null);
                    presenter.setListShown(true);
                }
            }
        });
        cloudRootList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Group and child positions come from tags stored on the row under the ids
                // R.id.tv_name and R.id.iv_icon.
                int groupPosition = (int) view.getTag(R.id.tv_name);
                int childPosition = (int) view.getTag(R.id.iv_icon);
                // A child tag of -1 skips selection; the long press is consumed in either case by
                // returning true.
                if (childPosition != -1) {
                    enterSelectMode();
                    toggleItemSelect(groupPosition,childPosition);
                }
                return true;
            }
        });
    }

    private void applySortOrder() {
        // Reloads the root list; the new order is applied when the reloaded items pass through
        // groupAndShowItems.
        presenter.reloadRootList();
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = hostActivity.getWindow()
                .getAttributes();
        lp.alpha = alpha;
        hostActivity.getWindow().setAttributes(lp);
        // Only exactly 0.5f adds the dim-behind flag; any other value, including the 1 callers
        // pass, clears it.
        if (alpha == 0.5f) {
            hostActivity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            hostActivity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    private ArrayList<ANObjectItem> getCheckedItems() {
        ArrayList<ANObjectItem> checkedItems = new ArrayList<ANObjectItem>();
        // Reads only grvAdapter's child lists and collects flagged items in group order, then
        // child order; the result is empty when nothing is checked.
        ArrayList<ArrayList<ANObjectItem>> items = grvAdapter.getChildItems();
        for (ArrayList<ANObjectItem> subList : items) {
            for (ANObjectItem item : subList) {
                if (item.isChooseState) {
                    checkedItems.add(item);
                }
            }
        }
        return checkedItems;
    }

    /**
     * Turns a flat item list into labelled sections, choosing each label from view_doctype when
     * view_doctypename is set and that number is nonzero, otherwise from the doctype string. Items
     * matching no case get no label and are dropped. Example: userdoc A, sharedoc B, userdoc C
     * give two sections, file_personal [A, C] then file_share [B].
     */
    private void groupAndShowItems(ArrayList<ANObjectItem> childItems) {
        // LinkedHashMap keeps sections in the order their first item appears after sortByNumber.
        LinkedHashMap<String, ArrayList<ANObjectItem>> groups2 = new LinkedHashMap<String, ArrayList<ANObjectItem>>();
        ArrayList<String> groups3 = new ArrayList<String>();
        ArrayList<ArrayList<ANObjectItem>> childrens2 = new ArrayList<ArrayList<ANObjectItem>>();

        // The number sort fixes section order only; the items inside each section are sorted again
        // by name or time further down.
        childItems = SortUtils.sortByNumber(childItems);
        for (ANObjectItem child : childItems) {
            // 设置类型和名称
            String group = null;
            if (!TextUtils.isEmpty(child.view_doctypename) && child.view_doctype!=0) {
                switch (child.view_doctype) {
                    case 10:
                        group = ValuesUtil.getString(R.string.file_personal);
                        break;
                    case 29:
                        group = ValuesUtil.getString(R.string.file_share);
                        break;
                    case 20:
                        // Numeric type 20 maps to file_personalgroup and 21 to file_sharegroup,
                        // while the string path below maps "groupdoc" to file_group.
                        group = ValuesUtil.getString(R.string.file_personalgroup);
                        break;
                    case 21:
                        group = ValuesUtil.getString(R.string.file_sharegroup);
                        break;
                    case 30:
                        group = ValuesUtil.getString(R.string.file_custom);
                        break;
                    case 40:
                        group = ValuesUtil.getString(R.string.file_archivedoc);
                        break;
                    default:
                        break;
                }

            } else {
                int index = -1;
                switch (child.doctype) {
                    case "userdoc":
                        index = 0;
                        break;
                    case "sharedoc":
                        index = 1;
                        break;
                    case "groupdoc":
                        index = 2;
                        break;
                    case "customdoc":
                        index = 3;
                        break;
                    case "archivedoc":
                        index = 4;
                        break;
                    default:
                        break;
                }
                if (index == 0) {
                    group = ValuesUtil.getString(R.string.file_personal);
                } else if (index == 1) {
                    group = ValuesUtil.getString(R.string.file_share);
                } else if (index == 2) {
                    group = ValuesUtil.getString(R.string.file_group);
                } else if (index == 3) {
                    group = ValuesUtil.getString(R.string.file_custom);
                }
                else if (index == 4) {
                    group = ValuesUtil.getString(R.string.file_archivedoc);
                }
            }
            // 按设置的类型，加入对组列表
            if (!TextUtils.isEmpty(group) && !groups2.containsKey(group) ) {
                ArrayList<ANObjectItem> newChildItems = new ArrayList<ANObjectItem>();
                newChildItems.add(child);
                groups2.put(group, newChildItems);
            } else if(!TextUtils.isEmpty(group)) {
                groups2.get(group).add(child);
            }
        }

        // groups3 and childrens2 are parallel lists: index i holds a section's label and its
        // sorted children.
        for (Map.Entry<String, ArrayList<ANObjectItem>> entry : groups2.entrySet()) {
            groups3.add(entry.getKey());
            // The sort key follows the saved preference: true sorts by "name", false by "time".
            childrens2.add(SortUtils.sortByName(entry.getValue(), SharedPreference.getSort() ? "name" : "time", false));
        }

        // Both adapters receive the same group and child lists, so either view can be shown
        // without regrouping.
        adapter.setData(groups3, childrens2);
        adapter.notifyDataSetChanged();

        grvAdapter.setData(groups3, childrens2);
        grvAdapter.notifyDataSetChanged();

        // Only on the first call are the personal, personal-group and custom sections expanded in
        // both views, and the presence of any of them is recorded.
        if (firstLoad) {
            HashMap<String, Integer> counts = new HashMap<String, Integer>();
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                String group = (String) adapter.getGroup(i);
                if (ValuesUtil.getString(R.string.file_personal).equals(group) ||
                        ValuesUtil.getString(R.string.file_personalgroup).equals(group) ||
                        ValuesUtil.getString(R.string.file_custom).equals(group)) {
                    cloudRootList.expandGroup(i);
                    lvCloudRoot.expandGroup(i);
                }
                int count = adapter.getChildrenCount(i);
                // Empty sections are stored as null, so the get == null checks below treat an
                // absent section and an empty one alike.
                counts.put(group, (count == 0) ? null : adapter.getChildrenCount(i));
            }
            // Writes the flag as the string "true" or "false"; handleUploadIntent compares it to
            // "false". Example: data with only a share section leaves all three lookups null,
            // giving "false".
            if (counts.get(ValuesUtil.getString(R.string.file_personal)) == null &&
                    counts.get(ValuesUtil.getString(R.string.file_personalgroup)) == null &&
                    counts.get(ValuesUtil.getString(R.string.file_custom)) == null) {
                SharedPreference.setIsHasExpandDocs("false");
            } else {
                SharedPreference.setIsHasExpandDocs("true");
            }
        }
        // Cleared after every call, so later loads keep the user's expanded state and leave the
        // stored flag alone.
        firstLoad = false;
    }

    private boolean firstLoad = true;
    /**
     * Stops the refresh spinner, tells the presenter the page is shown, and toggles the no-content
     * and error views.
     */
    private void showStateViews(boolean noContentVisible, boolean netErrorVisible) {
        lv_refresh.setRefreshing(false);
        presenter.onPageShown();
        lvFLlv.setVisibility(View.VISIBLE);
        ivDirectlistNpcontent.setVisibility(noContentVisible ? View.VISIBLE : View.GONE);
        errorView.setVisibility(netErrorVisible ? View.VISIBLE : View.GONE);

        if (SharedPreference.getEntryDocShowStyle(true)) {
            cloudRootList.setVisibility(View.VISIBLE);
            lvCloudRoot.setVisibility(View.GONE);
            // The second call overrides the first: the list stays visible only when neither state
            // view is shown, and likewise for the grid below.
            cloudRootList.setVisibility(noContentVisible || netErrorVisible ? View.GONE : View.VISIBLE);
        } else {
            cloudRootList.setVisibility(View.GONE);
            lvCloudRoot.setVisibility(View.VISIBLE);
            lvCloudRoot.setVisibility(noContentVisible || netErrorVisible ? View.GONE : View.VISIBLE);
        }

        // 重置列表选择模式等
        resetSelectMode();
    }

    @Override
    protected void onUserInvisible() {
        if (presenter != null) {
            // Closes any open operation dialog when the page is no longer visible to the user.
            presenter.closeOperateDialog(false);
        }

        super.onUserInvisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (presenter != null) {
            // Passes the visibility flag to the presenter, which uses it to block its resume
            // handling; skipped before initPresenter has run.
            presenter.setResumeBlocked(isVisibleToUser);
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())  {
            //排序
            case R.id.re_layout_sort:
                // The popup receives the current title text before it is shown.
                fileSortOperateManager.setTitleStatus(tv_title.getText().toString());
                fileSortOperateManager.showPopWindow(fl_clouddisk_content);

                break;
            //多选
            case R.id.rl_multiple_select_home:
                enterSelectMode();
                break;
            //搜索
            case R.id.ll_searchView:
                // 编辑状态不可以搜索
                if ((adapter == null || !adapter.getSelectMode()) && (grvAdapter == null || !grvAdapter.getSelectMode())) {
                    presenter.openSearch();
                    break;
                }
                return;
            //取消
            case R.id.tv_cancel:
                resetSelectMode();
                break;
            //全选
            case R.id.tv_allselect:
                allSelected = !allSelected;
                // allSelected is flipped first, so the first tap passes -1 (select all) and the
                // next passes -2 (clear all), with the label swapped to match.
                toggleItemSelect(allSelected ? -1 : -2, -2);
                tvAllselect.setText(allSelected ? R.string.file_all_deselect : R.string.file_all_select);
                break;

        }
    }
    private boolean allSelected = false;
    /**
     * Clears every flag in the visible view's lists, restores the toolbar to its normal state, and
     * turns off select mode on both adapters.
     */
    public void resetSelectMode() {
        ((MainActivity) hostActivity).setBottomVisible(false);
        toggleItemSelect(-2, -2);
        tvAllselect.setVisibility(View.GONE);
        allSelected = false;
        tvAllselect.setText(R.string.file_all_select);
        tvCancel.setVisibility(View.GONE);
        rlMultipleSelectHome.setVisibility(View.VISIBLE);

        adapter.setSelectMode(false);
        grvAdapter.setSelectMode(false);

        tv_title.setText(R.string.main_file);
    }

    //进入选择模式
    public void enterSelectMode() {
        // 显示选择相关控件
        if (SharedPreference.getEntryDocShowStyle(true)) {
            adapter.setSelectMode(true);
            adapter.notifyDataSetChanged();
        } else {
            grvAdapter.setSelectMode(true);
            grvAdapter.notifyDataSetChanged();
        }
        tvAllselect.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.VISIBLE);
        rlMultipleSelectHome.setVisibility(View.GONE);
        ((MainActivity) hostActivity).setBottomVisible(true);

        tv_title.setText(R.string.select_file);
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            // Hands the stop to the presenter, which may register for events depending on its
            // visibility.
            presenter.registerEventBusIfVisible();
        }

        super.onStop();
    }

    // 根据用户选择的节点，显示或关闭相应项的选择状态
    private void toggleItemSelect(int groupPosition, int childPosition) {
        ArrayList<ArrayList<ANObjectItem>> childItems;
        if (SharedPreference.getEntryDocShowStyle(true)) {
            childItems = adapter.getChildItems();
        } else {
            childItems = grvAdapter.getChildItems();
        }

        // -1 全选，-2 全不选，其他为切换单项
        if (groupPosition == -1) {
            int count = 0;
            for (ArrayList<ANObjectItem> items : childItems) {
                for (ANObjectItem item : items) {
                    item.isChooseState = true;
                }
                count += items.size();
            }
            if (SharedPreference.getEntryDocShowStyle(true)) {
                adapter.notifyDataSetChanged();
            } else {
                grvAdapter.notifyDataSetChanged();
            }
            // The count is recomputed from list sizes rather than increments, so select-all is
            // correct whatever was selected before.
            this.selectedCount = count;
        } else if (groupPosition == -2) {
            for (ArrayList<ANObjectItem> items : childItems) {
                for (ANObjectItem item : items) {
                    item.isChooseState = false;
                }
            }
            // Clearing notifies both adapters, since it can be called when either view is visible.
            adapter.notifyDataSetChanged();
            grvAdapter.notifyDataSetChanged();
            this.selectedCount = 0;
        } else {
            ANObjectItem item = childItems.get(groupPosition).get(childPosition);
            item.isChooseState = !item.isChooseState;
            if (item.isChooseState) {
                // A single flip moves the count by exactly one, so the count stays right only if
                // every flag change goes through this method.
                selectedCount = selectedCount + 1;
            } else {
                selectedCount = selectedCount - 1;
            }
            if (SharedPreference.getEntryDocShowStyle(true)) {
                // Collapsing and re-expanding the group makes its rows redraw with the new flag,
                // instead of notifying the whole adapter.
                cloudRootList.collapseGroup(groupPosition);
                cloudRootList.expandGroup(groupPosition);
            } else {
                lvCloudRoot.collapseGroup(groupPosition);
                lvCloudRoot.expandGroup(groupPosition);
            }
        }

        // 显示已选文档/文件夹个数
        ((MainActivity) hostActivity).setMoreOperateEnabled(selectedCount > 0);

        String title = null;

        if (selectedCount > 0){
            title = String.format(ValuesUtil.getString(R.string.select_some_folders), selectedCount);
        }else {
            title = ValuesUtil.getString(R.string.select_file);
        }

        // When neither adapter is in select mode the title falls back to main_file, whatever the
        // count.
        tv_title.setText(adapter.getSelectMode() || grvAdapter.getSelectMode() ? title:ValuesUtil.getString(R.string.main_file));
    }

    // 被选中的文档/文件夹个数
    private int selectedCount;
    @Override
    public View getPinnedHeader() {
        // Each call inflates a new header from the root row layout with full width and wrapping
        // height.
        View headerView = View.inflate(fragmentContext,
                R.layout.item_clouddisk_root_listview, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    /**
     * Runs on the main thread because showGuide updates adapter views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Messages.EmptyHolder holder) {
        if (adapter != null) {
            adapter.showGuide();
        }
    }

    @Override
    public void updatePinnedHeader(View headerView, int position) {
        TextView firstVisibleGroupTv = (TextView) headerView
                .findViewById(R.id.tv_item_name);

        ImageView firstVisibleGroupIv = (ImageView) headerView
                .findViewById(R.id.iv_item_icon);
        // If either adapter has no groups, the header is blank: white background and hidden icon.
        if(cloudRootList.getExpandableListAdapter().getGroupCount() == 0 ||
                lvCloudRoot.getExpandableListAdapter().getGroupCount() == 0){
            firstVisibleGroupIv.setVisibility(View.INVISIBLE);
            headerView.setBackgroundColor(ValuesUtil.getColor(R.color.white));
        } else {
            firstVisibleGroupIv.setVisibility(View.VISIBLE);
            headerView.setBackgroundColor(ValuesUtil.getColor(R.color.gray_F5F5F5));
            // The label comes from cloudRootList's adapter in both styles; only the expand icon
            // reads the view that is currently shown.
            String groupData = (String) cloudRootList.getExpandableListAdapter()
                    .getGroup(position);
            String groupData2 = (String) cloudRootList.getExpandableListAdapter()
                    .getGroup(position);
            if (SharedPreference.getEntryDocShowStyle(true)) {
                firstVisibleGroupTv.setText(groupData);
                firstVisibleGroupIv.setImageResource(cloudRootList.isGroupExpanded(position) ?
                        R.drawable.icon_entry_expand : R.drawable.icon_entry_default);
            } else {
                firstVisibleGroupTv.setText(groupData2);
                firstVisibleGroupIv.setImageResource(lvCloudRoot.isGroupExpanded(position) ?
                        R.drawable.icon_entry_expand : R.drawable.icon_entry_default);
            }
        }
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {

        // Only the list view reaches here; in select mode a tap toggles the child, otherwise it
        // opens it through the presenter.
        if (adapter.getSelectMode()) {
            toggleItemSelect(groupPosition,childPosition);
        } else {
            ArrayList<ANObjectItem> type = new ArrayList<ANObjectItem>();
            type.add((ANObjectItem) adapter.getChild(groupPosition, childPosition));
            presenter.handleFileOperate(R.drawable.img_file_open, type, null);
            presenter.setListShown(true);
        }
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {

        // Expansion is toggled by hand, and returning true stops the view's own group-click
        // handling from toggling it a second time.
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition);
        }
        return true;
    }

    public boolean handleBackPress() {
        // Returning false before the presenter exists leaves back handling to the host.
        if(presenter == null) {
            return false;
        }
        // Leaving select mode takes priority over navigation, so the first back press only clears
        // the selection.
        if ((adapter != null && adapter.getSelectMode()) || (grvAdapter != null && grvAdapter.getSelectMode())) {
            resetSelectMode();
            return true;
        }
        return presenter.onBackPressed();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        boolean enable = true;
        // Pull-to-refresh is allowed only when row 0 is first and its top is at 0; an empty list
        // keeps it enabled.
        if (view != null && view.getChildCount() > 0) {
            // 检查listview第一个item是否可以见
            boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
            // 检查当前的top
            boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
            // 下拉刷新是否可用的标志
            enable = firstItemVisible && topOfFirstItemVisible;
        }
        lv_refresh.setEnabled(enable);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onResume() {
        // Reload runs before the base onResume, and the current directory is then read from the
        // presenter's inner presenter when it exists.
        if (presenter != null) {
            presenter.registerAndLoad();
        }

        super.onResume();

        if (presenter!=null && presenter.presenter!=null) {
            currentParentItem = presenter.presenter.getCurrentDir();
        }

        // 初始化上传模块
        mHelper = new UploadTaskHelper(partMinSize);

        // A fresh helper is built on every resume; when it reports a running upload, the flag is
        // cleared and the file at currentUploadDir is queued again.
        if (mHelper.uploadRunning) {
            mHelper.uploadRunning = false;

            File uploadFile = new File(mHelper.currentUploadDir);
                    uploadFileModified = uploadFile.lastModified();

                // An anonymous subclass that only fills in the two Parcel methods, with
                // writeToParcel writing nothing; its fields are set directly below.
                UploadFileInfo localFileInfo = new UploadFileInfo() {
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int flags) {
                    }
                };
                // The upload name comes from the helper's parent item, while size and path come
                // from the file at currentUploadDir.
                localFileInfo.name = mHelper.currentParentItem.docname;
                localFileInfo.size = uploadFile.length();
                localFileInfo.path = mHelper.currentUploadDir;

                // File.lastModified returns 0 for a missing file, so a missing path or an
                // unchanged timestamp starts no upload.
                if (uploadFileModified != 0 && uploadFileModified != mHelper.lastUploadTime) { // 上传新文件
                    mHelper.prepareUpload(localFileInfo);
                }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void showShareMessage() {
        // Opens the share message screen only when the launch intent has hasMessage, the guide is
        // not showing, and the guide state equals 5; messageType and messageId are forwarded.
        if (getActivity().getIntent().getBooleanExtra("hasMessage", false) && !SharedPreference.getGuideUiIsShow() && SharedPreference.getGuideUi() == 5) {
            ARouter.getInstance().build("/personal/ShareMessageActivity").withBoolean("hasMessage", true).withString("messageType", getActivity().getIntent().getStringExtra("messageType")).withString("messageId", getActivity().getIntent().getStringExtra("messageId")).navigation();
        }
    }

    public void handleUploadIntent(){
        ArrayList<UploadFileInfo> intentFileList = getActivity().getIntent().getParcelableArrayListExtra("uploadFileInfos");
        Boolean isDisallowable = getActivity().getIntent().getBooleanExtra("isDisallowable",false);
        // When isDisallowable is set, the system app-details settings page for this package opens
        // in a new task and the share upload below is skipped.
        if (isDisallowable){
            Intent intent=new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", fragmentContext.getPackageName(), null));
            fragmentContext.startActivity(intent);
            return;
        }
        // 分享
        if (null != intentFileList && intentFileList.size() > 0 && !SharedPreference.getGuideUiIsShow()
                && (SharedPreference.getGuideUi() == 5 || SharedPreference.getGuideUi() == 4 && SharedPreference.getIsHasExpandDocs().equals("false"))
                ) {

            SharedPreference.putBoolean("share_upload_is_show",true);
            // Clearing the extra on the activity's intent means a later call does not find and
            // offer the same shared files again.
            getActivity().getIntent().putParcelableArrayListExtra("uploadFileInfos", null);
            Intent intent = new Intent(fragmentContext, ShareUploadActivity.class);
            intent.putParcelableArrayListExtra("uploadFileInfos", intentFileList);
            // Opens ShareUploadActivity with the shared file list, using the request code for the
            // cloud-disk-to-share-upload flow.
            startActivityForResult(intent, ActivityCode.CODE_CLOUDDIASK_TO_SHAREUPLOADACTIVITY);
        }
    }
}
