/*
 * Lets the user pick a destination folder for a copy or cut. initView reads the chosen directories
 * and pending items from static fields on DocListPresenter, and the mode, parent docid and single
 * item from the intent. initFileList then embeds a Five_DestParentFileListPage in fl_content,
 * starts it hidden with a loading message, and calls onReady. When the page reports its entry
 * items, addItems marks already chosen folders, groups the items into named sections and feeds
 * them to DestParentAdapter for the pinned-header expandable list. Tapping a child opens it in the
 * embedded page; back and cancel either step back inside that page or post TARGET_PICK_CANCELED
 * and close.
 */
package com.lanmeto.anyshare.zfive.destparent.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.download.batch.DocListPresenter;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.libcommon.widget.OperationButton;
import com.lanmeto.anyshare.zfive.customview.listview.Five_PinnedHeaderExpandableListView;
import com.lanmeto.anyshare.zfive.destparent.logic.Five_DestParentFileListPage;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.FileSortUtils;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class Five_DestParentActivity extends BaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, Five_PinnedHeaderExpandableListView.HeaderUpdateListener,
        ExpandableListView.OnGroupClickListener {

    @BindView(R.id.ll_back)
    public LinearLayout ll_back;

    @BindView(R.id.tv_title)
    public Five_ASTextView tv_title;

    @BindView(R.id.fl_cancel)
    public FrameLayout fl_cancel;

    @BindView(R.id.lv_cloud_root)
    public Five_PinnedHeaderExpandableListView lv_cloud_root;

    @BindView(R.id.ll_operation)
    public OperationButton ll_operation;

    @BindView(R.id.fl_content)
    public FrameLayout fl_content;

    @BindView(R.id.ll_derectlist_nocontent)
    public View ll_derectlist_nocontent;

    @BindView(R.id.ll_network_exception)
    public View ll_network_exception;

    @BindView(R.id.fl_lv)
    public View fl_lv;

    @BindView(R.id.tv_error_text)
    public TextView tv_error_text;

    /**
     * Copy or cut mode from the "copyOrCut" extra, 0 when absent; it is passed to both the
     * operation button and the file list page.
     */
    private int copyOrCutMode;
    private String parentDocid;

    /**
     * Directories already picked for the transfer: entries with the same docid are shown faded,
     * and the list goes to the page as part of the transfer state.
     */
    private ArrayList<Five_ANObjectItem> chosenItems = null;
    private ArrayList<Five_ANObjectItem> selectedItems;

    private Five_DestParentFileListPage fileListPage;

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.zfive_activity_destparent, null);
    }

    private DestParentAdapter adapter;

    @Override
    public void initView() {
        // These lists come from static fields, not the intent, so they reflect whatever
        // DocListPresenter holds when this screen starts.
        chosenItems = DocListPresenter.selectedDirs;
        selectedItems = DocListPresenter.selectedItems;
        copyOrCutMode = getIntent().getIntExtra("copyOrCut", 0);
        parentDocid = getIntent().getStringExtra("parentItemDocid");
        // Read before initFileList because setCurrentItem receives this field there; reading it
        // after that call would hand the page null.
        singleChooseItem = (Five_ANObjectItem) getIntent().getSerializableExtra("singleChooseItem");
        ll_operation.setCopyOrCut(copyOrCutMode);
        // If the page already exists, only the extras and button mode above are refreshed. The
        // adapter, page and listeners are not created again, so a repeated initView adds no second
        // page to fl_content.
        if (fileListPage != null) {
            return;
        }
        adapter = new DestParentAdapter(activityContext);
        // Initialize file list
        initFileList();

        // Bind events
        ll_back.setOnClickListener(this);
        fl_cancel.setOnClickListener(this);
        lv_cloud_root.setOnChildClickListener(this);
        lv_cloud_root.setOnGroupClickListener(this);
        lv_cloud_root.setOnHeaderUpdateListener(this);

        // Disable the operation buttons
        ll_operation.setButtonsEnabled(false, false);
    }

    private Five_ANObjectItem singleChooseItem;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Initialize embedded Five_DestParentFileListPage
     */
    private void initFileList() {
        // Lets initFileList create the adapter itself if initView has not done so.
        if (adapter == null) {
            adapter = new DestParentAdapter(activityContext);
        }
        lv_cloud_root.setAdapter(adapter);

        // Create and initialize Five_DestParentFileListPage
        fileListPage = new Five_DestParentFileListPage(this);

        // Set selection state
        fileListPage.setCurrentItem(singleChooseItem);
        fileListPage.setPendingItems(selectedItems);

        // Set selection listener
        fileListPage.setSelectionListener(new Five_DestParentFileListPage.SelectionListener() {
            @Override
            public void onEntryItemsLoaded(ArrayList<Five_ANObjectItem> items) {
                // Non-empty entries hide the empty and error views and are grouped by addItems; an
                // empty result shows the no-content view instead.
                if (!ListUtils2.isEmpty(items)) {
                    // Show list when there is content
                    setViewState(false, false);
                    addItems(items);
                } else {
                    // Show empty view if no items
                    setViewState(true, false);
                }
            }

            @Override
            public void onEntryError(String message) {
                // On error, show error message
                setViewState(false, true);
                tv_error_text.setText(message);
            }
        });

        // Add Five_DestParentFileListPage root view to fl_content
        fl_content.addView(fileListPage.rootView);

        // Hide the page
        fileListPage.setPanelVisible(false);

        // Show loading
        fileListPage.showLoading(ResourceUtil.getString(R.string.loading, activityContext));

        // Set transfer state (chosen directories, copy/cut mode and parent docid)
        fileListPage.setTransferState(null, chosenItems, copyOrCutMode, parentDocid);

        // Runs after the listener, root view and transfer state are in place; the page's
        // onEntryItemsLoaded or onEntryError then drive setViewState.
        fileListPage.onReady();
    }

    /**
     * Local codes for the doctype fallback in addItems; they only select a group name and are not
     * stored on items.
     */
    private static final int GROUP_TYPE_PERSONAL = 0;
    private static final int GROUP_TYPE_SHARE = 1;
    private static final int GROUP_TYPE_GROUP = 2;
    private static final int GROUP_TYPE_CUSTOM = 3;


    private void addItems(ArrayList<Five_ANObjectItem> items) {
        // Flags every item whose docid matches a chosen directory. The flag is only set here,
        // never cleared, and DestParentAdapter uses it to fade the row and gray the icon.
        if (chosenItems != null && chosenItems.size() > 0) {
            for (Five_ANObjectItem item : items) {
                for (Five_ANObjectItem chosenItem : chosenItems) {
                    if (item.docid.equals(chosenItem.docid)) {
                        item.ischooseDirectoryState = true; // 标记颜色
                    }
                }
            }
        }
        // 分组数据：将 items 按类型分组
        LinkedHashMap<String, ArrayList<Five_ANObjectItem>> mapItem = new LinkedHashMap<>();
        ArrayList<ArrayList<Five_ANObjectItem>> childItems = new ArrayList<>();
        ArrayList<String> groupList = new ArrayList<>();

        // Groups are keyed by resolved display name in a LinkedHashMap, so section order follows
        // first appearance in the doctype sort. Two codes that resolve to the same name share one
        // section: view_doctype 10 and doctype userdoc both resolve to file_personal.
        ArrayList<Five_ANObjectItem> docNames = FileSortUtils.sortByDoctype(items);
        for (Five_ANObjectItem item : docNames) {
            int groupType = -1;
            String groupName = null;

            // view_doctype is used only when it is non-zero and view_doctypename is non-empty, and
            // a code outside 10, 20, 21, 29 and 30 leaves groupName null; otherwise the doctype
            // string decides the group.
            if (!TextUtils.isEmpty(item.view_doctypename) && item.view_doctype != 0) {
                switch (item.view_doctype) {
                    case 10:
                        groupName = ResourceUtil.getString(R.string.file_personal, activityContext);
                        break;
                    case 20:
                        groupName = ResourceUtil.getString(R.string.file_personalgroup, activityContext);
                        break;
                    case 21:
                        groupName = ResourceUtil.getString(R.string.file_sharegroup, activityContext);
                        break;
                    case 29:
                        groupName = ResourceUtil.getString(R.string.file_share, activityContext);
                        break;
                    case 30:
                        groupName= ResourceUtil.getString(R.string.file_custom, activityContext);
                        break;
                }
            } else {
                String docType = item.doctype;
                switch (docType) {
                    case "userdoc":
                        groupType = GROUP_TYPE_PERSONAL;
                        break;
                    case "sharedoc":
                        groupType = GROUP_TYPE_SHARE;
                        break;
                    case "groupdoc":
                        groupType = GROUP_TYPE_GROUP;
                        break;
                    case "customdoc":
                        groupType = GROUP_TYPE_CUSTOM;
                        break;
                }

                if (groupType == GROUP_TYPE_PERSONAL) {
                    groupName = ResourceUtil.getString(R.string.file_personal, activityContext);
                } else if (groupType == GROUP_TYPE_SHARE) {
                    groupName = ResourceUtil.getString(R.string.file_share, activityContext);
                } else if (groupType == GROUP_TYPE_GROUP) {
                    groupName = ResourceUtil.getString(R.string.file_group, activityContext);
                } else if (groupType == GROUP_TYPE_CUSTOM) {
                    groupName = ResourceUtil.getString(R.string.file_custom, activityContext);
                }
            }

            // Items with no resolved name are dropped, e.g. view_doctype 15 with a name, or an
            // unlisted doctype; neither reaches the list.
            if (TextUtils.isEmpty(groupName)) {
                continue;
            }

            if (!mapItem.containsKey(groupName)) {
                ArrayList<Five_ANObjectItem> groupedList = new ArrayList<>();
                groupedList.add(item);
                mapItem.put(groupName, groupedList);
            } else {
                mapItem.get(groupName).add(item);
            }
        }

        // Builds the two parallel lists for the adapter. For example, userdoc A, userdoc C and
        // customdoc B give two groups, personal holding A and C and custom holding B. Group order
        // is set by sortByDoctype, and each child list is sorted by name or time according to
        // AppPreferences.
        for (Map.Entry<String, ArrayList<Five_ANObjectItem>> groupnames : mapItem.entrySet()) {
            String groupName = groupnames.getKey();
            groupList.add(groupName);

            ArrayList<Five_ANObjectItem> sortedItems = FileSortUtils.sortItems(groupnames.getValue(),
                    AppPreferences.isBySort(activityContext) ? "name" : "time", false);

            childItems.add(sortedItems);
        }

        adapter.setData(groupList, childItems);
        // Required because setData only swaps the lists.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getPinnedHeader() {
        // Uses the same layout as group rows so the pinned header looks like a group header;
        // updatePinnedHeader fills in its text and icon.
        View headerView = View.inflate(activityContext, R.layout.zfive_item_clouddisk_root_listview, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    @Override
    public void onBackPressed() {
        // Back first navigates inside the embedded page while its panel is shown. Only when the
        // panel is hidden does back cancel the pick, sending the page's cachedItems with the
        // event.
        if (fileListPage != null) {
            if (fileListPage.isPanelVisible()) {
                fileListPage.fileListPresenter.goBack();
            } else {
                EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.TARGET_PICK_CANCELED, fileListPage.cachedItems));
                finish();
                overridePreviousTransition();
            }
        } else {
            // Without a page there are no cached items, so the cancel event is posted without
            // them.
            EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.TARGET_PICK_CANCELED));
            finish();
            overridePreviousTransition();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Enter subdirectory
        Five_ANObjectItem item = (Five_ANObjectItem) adapter.getChild(groupPosition, childPosition);
        // Opens the folder in the embedded page; returning true marks the click as handled.
        fileListPage.openItem(item);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel matches the back path when the panel is hidden: it posts
            // TARGET_PICK_CANCELED, with cachedItems if a page exists, then closes.
            case R.id.fl_cancel:
                if (fileListPage != null) {
                    EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.TARGET_PICK_CANCELED, fileListPage.cachedItems));
                } else {
                    EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.TARGET_PICK_CANCELED));
                }
                finish();
                overridePreviousTransition();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Group clicks only expand/collapse
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition);
        }
        // Returning true consumes the click so the list does not run its own expand or collapse on
        // top of this toggle.
        return true;
    }

    @Override
    public void updatePinnedHeader(View header, int firstVisibleGroupPos) {
        TextView tv_item_name = header.findViewById(R.id.tv_item_name);
        ImageView iv_item_icon = header.findViewById(R.id.iv_item_icon);

        // With no groups the header stays blank: the icon is hidden, the background is white and
        // the name is left unset.
        if (lv_cloud_root.getExpandableListAdapter().getGroupCount() == 0) {
            iv_item_icon.setVisibility(View.INVISIBLE);
            header.setBackgroundColor(ResourceUtil.getColor(R.color.white, activityContext));
            return;
        }
        iv_item_icon.setVisibility(View.VISIBLE);
        header.setBackgroundColor(ResourceUtil.getColor(R.color.gray_F5F5F5, activityContext));

        // firstVisibleGroupPos indexes the adapter's groups, so the header text and arrow follow
        // the group currently at the top.
        tv_item_name.setText((String) lv_cloud_root.getExpandableListAdapter().getGroup(firstVisibleGroupPos));
        iv_item_icon.setImageResource(lv_cloud_root.isGroupExpanded(firstVisibleGroupPos) ? R.drawable.icon_entry_expand : R.drawable.icon_entry_default);
    }

    private void setViewState(boolean isEmptyPage, boolean isError) {
        // Any result ends loading and shows fl_lv. The flags then pick what is visible, and each
        // of the three calls here shows exactly one view: (false, false) the list, (true, false)
        // the no-content view, (false, true) the error view.
        fileListPage.hideLoading();
        fl_lv.setVisibility(View.VISIBLE);
        // Display "No content in this directory"
        ll_derectlist_nocontent.setVisibility(isEmptyPage ? View.VISIBLE : View.GONE);

        // Show error page
        ll_network_exception.setVisibility(isError ? View.VISIBLE : View.GONE);

        // Hide list view when empty page or error page
        lv_cloud_root.setVisibility(isEmptyPage || isError ? View.GONE : View.VISIBLE);
    }
}
