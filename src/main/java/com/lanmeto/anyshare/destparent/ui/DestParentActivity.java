/*
 * Shows a folder list for a copy or cut operation. It reads the chosen items and the mode from the
 * launching intent and hosts a DestParentFileListPage inside fl_content. The page's entries are
 * shown grouped by document type in a pinned-header expandable list. The page reports back through
 * a FileListListener: non-empty lists are grouped by showGroupedItems and handed to
 * DestParentExpandableAdapter, while empty lists or errors switch the visible panel through
 * updateViewVisibility. Child taps go back to the page through onItemSelected. Leaving through
 * back or cancel posts an EventBus ActionPayload before the activity finishes.
 */
package com.lanmeto.anyshare.destparent.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.listview.PinnedHeaderExpandableListView;
import com.lanmeto.anyshare.destparent.logic.DestParentFileListPage;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SortUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.OperationButton;
import com.lanmeto.modulebase.constant.IntentConstant;
import com.lanmeto.modulebase.message.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Registered under this ARouter path so it can be opened by path. initView also asks ARouter to
 * inject into this instance.
 */
@Route(path = "/destparent/DestParentActivity")
public class DestParentActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener, ExpandableListView.OnGroupClickListener {
    @BindView(R.id.ll_back)
    public LinearLayout ll_back;
    @BindView(R.id.tv_title)
    public ASTextView tv_title;
    @BindView(R.id.fl_cancel)
    public FrameLayout fl_cancel;
    @BindView(R.id.lv_cloud_root)
    public PinnedHeaderExpandableListView lv_cloud_root;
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
     * Owns the list and loading state shown inside fl_content. It stays null until initFileList
     * runs, and once it is set a repeated initView returns early.
     */
    private DestParentFileListPage fileListPage;
    /**
     * Read from the intent extra copyOrCut, and 0 when that extra is absent. The value goes to
     * both the operation button and the page.
     */
    private int copyOrCut;
    private String parentItemDocid;
    /**
     * Taken from IntentConstant's secondary items and handed to the page as its selected items.
     */
    private ArrayList<ANObjectItem> chosenItems;
    /**
     * Taken from IntentConstant's primary items. Their docids mark matching rows as chosen in
     * showGroupedItems, and the list also goes to the page through setChosenItems.
     */
    private ArrayList<ANObjectItem> chosenDirs = null;
    /**
     * Read from the Serializable extra singleChooseItem and made the page's current item. It is
     * null when the extra is absent.
     */
    private ANObjectItem singleChooseItem;
    //分组 item 适配器
    private DestParentExpandableAdapter adapter;

    @Override
    public void initView() {
        ARouter.getInstance().inject(this);
        chosenDirs = IntentConstant.Companion.getPrimaryItems();
        chosenItems = IntentConstant.Companion.getSecondaryItems();
        copyOrCut = getIntent().getIntExtra("copyOrCut", 0);
        parentItemDocid = getIntent().getStringExtra("parentItemDocid");
        singleChooseItem = (ANObjectItem) getIntent().getSerializableExtra("singleChooseItem");
        // The mode is applied before the early return, so the button reflects the current intent
        // even when the page already exists.
        ll_operation.setCopyOrCut(copyOrCut);
        // When the page was already built, the adapter and listeners are kept as they are and none
        // of the setup below runs again.
        if (fileListPage != null) {
            return;
        }
        // Created here first, so initFileList only builds its own adapter if this one is still
        // null.
        adapter = new DestParentExpandableAdapter(activityContext);
        initFileList();
        ll_back.setOnClickListener(this);
        fl_cancel.setOnClickListener(this);
        lv_cloud_root.setOnChildClickListener(this);
        lv_cloud_root.setOnGroupClickListener(this);
        lv_cloud_root.setOnHeaderUpdateListener(this);
        // Both operation buttons start disabled.
        ll_operation.setButtonsEnabled(false, false);
    }


    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_destparent, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With a page present, back first checks for the page's no-content state. In that state it
        // asks the page's presenter to go back, and the activity stays open.
        if (fileListPage != null) {
            if (fileListPage.isNoContentShowing()) {
                fileListPage.presenter.goBack();
            } else {

                // Otherwise the page's currentList travels with the ActionPayload (code 8) so
                // subscribers receive it. The activity then closes with the base class's
                // transition.
                EventBus.getDefault().post(new Messages.ActionPayload(8, fileListPage.currentList));
                finish();
                overridePreviousTransition();
            }
        } else {

            // Without a page there is no list to report, so the payload carries only the code.
            EventBus.getDefault().post(new Messages.ActionPayload(8));
            finish();
            overridePreviousTransition();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The child is looked up through this activity's adapter using the positions the list
        // reports. Returning true marks the click as handled.
        ANObjectItem item = (ANObjectItem) adapter.getChild(groupPosition, childPosition);
        fileListPage.onItemSelected(item);
        return true;
    }

    /**
     * 初始化文件列表类
     */
    private void initFileList() {

        // Covers the case where this method is reached without initView having created the
        // adapter.
        if (adapter == null) {
            adapter = new DestParentExpandableAdapter(activityContext);
        }
        // The adapter is attached before the page exists, so the list can render as soon as the
        // listener delivers data.
        lv_cloud_root.setAdapter(adapter);
        fileListPage = new DestParentFileListPage(this);
        fileListPage.setCurrentItem(singleChooseItem);
        fileListPage.setSelectedItems(chosenItems);
        // The listener is set before onReady below, so callbacks the page makes from that point on
        // reach this activity.
        fileListPage.setFileListListener(new DestParentFileListPage.FileListListener() {
            @Override
            public void onListChanged(ArrayList<ANObjectItem> items) {
                // A non-empty list hides both status panels and regroups the items. A null or
                // empty list shows the no-content panel instead.
                if (!CommonUtils.isNullOrEmpty(items)) {
                    updateViewVisibility(false, false);
                    showGroupedItems(items);
                } else {
                    updateViewVisibility(true, false);
                }
            }

            @Override
            public void onTitleChanged(String errMsg) {
                // Shows the error panel with errMsg as its text and hides the list.
                updateViewVisibility(false, true);
                tv_error_text.setText(errMsg);
            }
        });
        // The page's own view goes into fl_content and is put into a loading state. Only then are
        // the chosen items set and onReady called.
        fl_content.addView(fileListPage.view);
        fileListPage.setListShown(false);
        fileListPage.showLoading(ValuesUtil.getString(R.string.loading));
        fileListPage.setChosenItems(null, chosenDirs, copyOrCut, parentItemDocid);
        fileListPage.onReady();
    }

    /**
     * 分组显示数据
     */
    private void showGroupedItems(ArrayList<ANObjectItem> items) {
        // Sets ischooseDirectoryState on every incoming item whose docid equals a chosen
        // directory's docid, and the adapter then draws those items grayed. The flag is set on the
        // items themselves and never cleared here, and item.docid must be non-null.
        if (chosenDirs != null && chosenDirs.size() > 0) {
            for (ANObjectItem item : items) {
                for (ANObjectItem selectItem : chosenDirs) {
                    if (item.docid.equals(selectItem.docid)) {
                        item.ischooseDirectoryState = true;
                    }
                }
            }
        }

        // LinkedHashMap keeps groups in the order their first member appears in the number-sorted
        // list. Group order therefore follows sortByNumber rather than the titles.
        Map<String, ArrayList<ANObjectItem>> mapList = new LinkedHashMap<>();
        ArrayList<ArrayList<ANObjectItem>> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();

        for (ANObjectItem item : SortUtils.sortByNumber(items)) {
            String typeKey = null;
            // Items without a usable view type (an empty view_doctypename or a view_doctype of 0)
            // fall back to the doctype string. In that case doctype must be non-null, because a
            // switch on a null String throws NullPointerException.
            if (TextUtils.isEmpty(item.view_doctypename) || item.view_doctype == 0) {
                int nType = -1;
                switch (item.doctype) {
                    case "userdoc":
                        nType = 0;
                        break;
                    case "sharedoc":
                        nType = 1;
                        break;
                    case "groupdoc":
                        nType = 2;
                        break;
                    case "customdoc":
                        nType = 3;
                        break;
                    case "archivedoc":
                        nType = 4;
                        break;
                }
                // Example: doctype "groupdoc" gives nType 2 and the file_group title. An unknown
                // doctype leaves nType at -1 and typeKey null.
                if (nType == 0) {
                    typeKey = ValuesUtil.getString(R.string.file_personal);
                } else if (nType == 1) {
                    typeKey = ValuesUtil.getString(R.string.file_share);
                } else if (nType == 2) {
                    typeKey = ValuesUtil.getString(R.string.file_group);
                } else if (nType == 3) {
                    typeKey = ValuesUtil.getString(R.string.file_custom);
                } else if (nType == 4) {
                    typeKey = ValuesUtil.getString(R.string.file_archivedoc);
                }
            } else {
                // With a view type set, only 10, 29, 20, 21, 30 and 40 get a title. For example,
                // view_doctype 21 lands under file_sharegroup, and 10 shares the file_personal
                // title with doctype userdoc.
                switch (item.view_doctype) {
                    case 10:
                        typeKey = ValuesUtil.getString(R.string.file_personal);
                        break;
                    case 29:
                        typeKey = ValuesUtil.getString(R.string.file_share);
                        break;
                    case 20:
                        typeKey = ValuesUtil.getString(R.string.file_personalgroup);
                        break;
                    case 21:
                        typeKey = ValuesUtil.getString(R.string.file_sharegroup);
                        break;
                    case 30:
                        typeKey = ValuesUtil.getString(R.string.file_custom);
                        break;
                    case 40:
                        typeKey = ValuesUtil.getString(R.string.file_archivedoc);
                        break;
                }
            }
            // Items whose type maps to no title are dropped from the display rather than put in a
            // catch-all group.
            if (TextUtils.isEmpty(typeKey)) {
                continue;
            }
            if (mapList.containsKey(typeKey)) {
                ArrayList<ANObjectItem> childItems = mapList.get(typeKey);
                childItems.add(item);
            } else {
                ArrayList<ANObjectItem> groupItems = new ArrayList<>();
                groupItems.add(item);
                mapList.put(typeKey, groupItems);
            }
        }
        Iterator<Map.Entry<String, ArrayList<ANObjectItem>>> iterator = mapList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<ANObjectItem>> entry = iterator.next();
            keys.add(entry.getKey());
            ArrayList<ANObjectItem> value = entry.getValue();
            // Within each group the number order is replaced by a sort by name when
            // SharedPreference.getSort() is true, and by time otherwise.
            value = SortUtils.sortByName(value, SharedPreference.getSort() ? "name" : "time", false);
            values.add(value);
        }
        // Titles and child lists go in as parallel lists with matching indexes, which the
        // adapter's getGroup and getChild rely on. The notify call that follows is what makes the
        // list redraw.
        adapter.setData(keys, values);
        adapter.notifyDataSetChanged();

    }

    private void updateViewVisibility(boolean networkException, boolean networkError) {
        // Every visibility change also ends the loading indicator, so any result or error replaces
        // the loading state.
        fileListPage.hideLoading();
        // fl_lv is always made visible, and the two flags then choose among the no-content panel,
        // the error panel and the list. With both flags false only the list shows, and either flag
        // hides the list.
        fl_lv.setVisibility(View.VISIBLE);
        ll_derectlist_nocontent.setVisibility(networkException ? View.VISIBLE : View.GONE);
        ll_network_exception.setVisibility(networkError ? View.VISIBLE : View.GONE);
        lv_cloud_root.setVisibility(networkException || networkError ? View.GONE : View.VISIBLE);
    }

    @Override
    public View getPinnedHeader() {
        // Uses the same layout as the group rows, so the pinned header looks like a group row. Its
        // content is filled by updatePinnedHeader.
        View headerView = View.inflate(activityContext, R.layout.item_clouddisk_root_listview, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fl_cancel:
                // Takes the same exit path as the closing branch of onBackPressed, but without the
                // no-content check.
                if (fileListPage != null) {

                    EventBus.getDefault().post(new Messages.ActionPayload(8, fileListPage.currentList));
                } else {

                    EventBus.getDefault().post(new Messages.ActionPayload(8));
                }
                finish();
                overridePreviousTransition();
                break;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // The group is toggled here, and true is returned so the list's default group handling
        // does not run as well.
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition);
        }
        return true;
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        TextView header = (TextView) headerView.findViewById(R.id.tv_item_name);
        ImageView iv_directory_entry = (ImageView) headerView.findViewById(R.id.iv_item_icon);
        ExpandableListAdapter adapter = lv_cloud_root.getExpandableListAdapter();
        // With no groups the header stays in place but is blanked, with the icon hidden and a
        // white background.
        if (adapter.getGroupCount() == 0) {
            iv_directory_entry.setVisibility(View.INVISIBLE);
            headerView.setBackgroundColor(ValuesUtil.getColor(R.color.white));
        } else {
            iv_directory_entry.setVisibility(View.VISIBLE);
            headerView.setBackgroundColor(ValuesUtil.getColor(R.color.gray_F5F5F5));
            // Group objects are the title strings passed to setData, so this cast holds. The arrow
            // follows the pinned group's expanded state, as it does in getGroupView.
            String bean = (String) adapter.getGroup(firstVisibleGroupPos);
            header.setText(bean);
            if (lv_cloud_root.isGroupExpanded(firstVisibleGroupPos)) {
                iv_directory_entry.setImageResource(R.drawable.icon_entry_expand);
            } else {
                iv_directory_entry.setImageResource(R.drawable.icon_entry_default);
            }
        }
    }
}
