/*
 * Shows the root of the cloud disk as two pinned-header expandable lists, one laid out as a list
 * and one as a grid, and handles selection, sorting, refresh and resumed uploads around them.
 * initData relies on the views and adapters built in createView; it makes the popups, then
 * initFileListPage creates Five_FileListPage, whose callback pushes root items, errors and mode
 * changes back here, and then bindListeners wires clicks, scrolls and popup actions. Root items
 * arrive in showItems, which groups them by document type and gives the same group and child lists
 * to both adapters. Selection lives in the items' isChooseState flags and in selectedCount, which
 * only selectItemAt changes. The list/grid choice is read from AppPreferences on each use and
 * decides which adapter a selection acts on.
 */
package com.lanmeto.anyshare.zfive.file.ui;

import android.content.Intent;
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

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.shareupload.ShareUploadActivity;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.FileOperatePopup;
import com.lanmeto.anyshare.zfive.customview.SortPopup;
import com.lanmeto.anyshare.zfive.customview.listview.Five_PinnedHeaderExpandableListView;
import com.lanmeto.anyshare.zfive.file.logic.Five_FileListPage;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.global.UploadHelper;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.FileSortUtils;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.zfive.base.Five_BaseFragment;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fragment that acts as listener for both expandable lists: child and group clicks, pinned-header
 * updates, scrolling, and clicks on the header controls.
 */
public class Five_FileFragment extends Five_BaseFragment
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,Five_PinnedHeaderExpandableListView.HeaderUpdateListener, AbsListView.OnScrollListener
,View.OnClickListener{

    private FrameLayout contentLayout;
    //列表样式控件
    private Five_PinnedHeaderExpandableListView listView;
    //网格样式控件
    private Five_PinnedHeaderExpandableListView gridListView;
    //多选
    private View multiSelectHome;
    /**
     * Shown only in select mode; exitSelectMode hides both again.
     */
    private Five_ASTextView allSelectText,cancelText;

    /**
     * Grid-style adapter; it reports item clicks through OnEntryActionListener instead of
     * child-click callbacks.
     */
    private EntryExpandableAdapter gridAdapter;
    /**
     * List-style adapter; showItems gives it the same group and child lists as gridAdapter.
     */
    private FileExpandableAdapter listAdapter;

    /**
     * Shared popup for single-item and multi-item operations; its currentItem being null marks a
     * multi-item operation.
     */
    private FileOperatePopup operationMenu;
    private TextView titleText;//标题文字
    private View searchLayout;
    private View sortLayout;
    private View listContainer;//列表项
    private View emptyView;//没有内容的时候显示
    private View networkErrorView;
    private TextView errorText;

    //选择模式下已经选择的文件数量
    private int selectedCount;

    //文件列表页面
    private Five_FileListPage fileListPage;

    /**
     * Rebuilt on every onResume with the current fileManager and minPartSize.
     */
    private UploadHelper pendingUploadManager;
    //上传请求
    private FileApiClient2 fileManager;
    private FileCacheManager sessionHolder;
    /**
     * Pull-to-refresh wrapper; onScroll enables it only while the visible list sits at its very
     * top.
     */
    private SwipeRefreshLayout refreshLayout;
    //当前选择的条目
    private Five_ANObjectItem lastItem;

    /**
     * Last-modified time of the file at UploadHelper.currentPath, read in onResume to decide
     * whether to upload it again.
     */
    private long lastModified;
    /**
     * Minimum part size in bytes for uploads, 4*1024*1024 = 4194304 by default; initData replaces
     * it with the "part_min_size" preference.
     */
    private int minPartSize = 4*1024*1024;
    /**
     * Popup for sort order and list/grid style; its checks are kept in step with AppPreferences.
     */
    private SortPopup sortPanel;
    /**
     * Whether the all-select text last selected everything; it flips on each tap and
     * exitSelectMode resets it to false.
     */
    private boolean allSelected;
    /**
     * True until the first showItems call, which expands the default groups only while this is
     * set.
     */
    private boolean firstLoad = true;

    /**
     * Creates the file list page once and connects its callback; later calls return at once
     * because fileListPage is no longer null.
     */
    private void initFileListPage() {

        //如果文件列表页已经初始化完成，则直接返回即可
        if (null != fileListPage) {
            return;
        }
        // Assumes the fragment's context is a Five_MainActivity; any other host fails on this
        // cast.
        Five_MainActivity mainA=(Five_MainActivity)context;

        //创建文件列表
        fileListPage = new Five_FileListPage(mainA, this);
        // The page's own views are placed inside contentLayout, which is also where the popups are
        // anchored.
        contentLayout.addView(fileListPage.rootView);


        // Every root result and mode change from the page comes back through this callback, so
        // this is the only path by which data reaches the adapters.
        fileListPage.setMenuCallback(new Five_FileListPage.FileListCallback() {
            @Override
            public void onRootCopyStarted() {}

            @Override
            public void showRootError(String error) {
                // Shows the network error view, hides both lists, and leaves select mode before
                // the message is filled in.
                updateViewState(false, true);
                errorText.setText(error);
            }

            @Override
            public void showRootItems(ArrayList<Five_ANObjectItem> files) {
                // A list with items is shown grouped; otherwise only the empty view is made
                // visible.
                if (!ListUtils2.isEmpty(files)) {
                    updateViewState(false, false);
                    showItems(files);
                } else {
                    updateViewState(true, false);
                }
            }

            @Override
            public void setSortMode(boolean sort, boolean currentRootPage) {
                // Keeps the popup's sort check in step with the page, and reloads root files only
                // when the page reports that the root is showing.
                sortPanel.updateSortChecks(sort);
                if(currentRootPage){
                    fileListPage.loadRootFiles();
                }
            }

            @Override
            public void setRootMultiSelectEnabled(boolean enabled) {
                multiSelectHome.setEnabled(enabled);
            }

            @Override
            public void onDataChanged() {
                exitSelectMode();
            }


            @Override
            public void showTransportTab(boolean visible) {
                if(visible)((Five_MainActivity)activity).selectTab(2);
            }

            @Override
            public void setListVisible(boolean listVisible) {
                //切换列表或网格显示
                if (listView != null && gridListView != null) {
                    listView.setVisibility(listVisible ? View.VISIBLE : View.GONE);
                    gridListView.setVisibility(listVisible ? View.GONE : View.VISIBLE);
                }
                sortPanel.updateModeChecks(listVisible);
            }


            @Override
            public void showSelectedItemsMenu() {
                //文件多选按钮
                operationMenu.showMultipleItems(contentLayout, getSelectedItems());
            }

            @Override
            public void showSettingTab() {
                ((Five_MainActivity)context).selectTab(3);
            }

            @Override
            public void startActivity(Intent navIntent) {
                // Request code 2202 is among those that onActivityResult hands back to
                // fileListPage, so the page receives the result of the screen it opened.
                startActivityForResult(navIntent, 2202);
                fileListPage.hideBottomMenu();
            }

            // The type argument is not used; the intent is started without asking for a result.
            @Override
            public void launchActivity(Intent jumpToIntent, int type) {
                startActivity(jumpToIntent);
            }
        });

        //初始化为false
        fileListPage.setPageVisible(false);
        // The page starts hidden and is told it is ready before the first load begins.
        fileListPage.onReady();

        // Reads the intent of the main activity through its static instance rather than from this
        // fragment's own activity.
        Intent intent = Five_MainActivity.instance.getIntent();

        //第一次获取数据
        reloadFiles();
        //判定为选择模式
        if (intent!=null&&1 == intent.getIntExtra("tag", 0)) {
            fileListPage.setPageVisible(true);
            fileListPage.dismissLoadingDialog();
        }
    }

    /**
     * Starts a load with the loading dialog up and the list container hidden; updateViewState
     * makes the container visible again when the callback reports items, an empty result or an
     * error.
     */
    private void reloadFiles() {
        fileListPage.showLoadingDialog();
        listContainer.setVisibility(View.GONE);
        fileListPage.loadFiles();
    }

    /**
     * Needs operationMenu, sortPanel and both adapters to exist already, which is why initData
     * creates the popups and createView the adapters first.
     */
    private void bindListeners() {
        listView.setOnHeaderUpdateListener(this);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        listView.setOnScrollListener(this);

        gridListView.setOnHeaderUpdateListener(this);
        // The grid gets no child-click listener because its adapter reports taps and long taps
        // itself.
        gridListView.setOnGroupClickListener(this);
        gridListView.setOnScrollListener(this);

        multiSelectHome.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        allSelectText.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);

        listAdapter.setActionListener(new FileExpandableAdapter.ItemActionListener() {

            @Override
            public void onArrowClicked(int groupPos, Five_ANObjectItem item) {
                // The arrow on a list row opens the menu for that single item and dims the window
                // behind it.
                operationMenu.showSingleItem(contentLayout, groupPos, item,false);
                setWindowAlpha(0.5f);
            }

            @Override
            public void onItemSelected(int groupPosition, Five_ANObjectItem item) {

            }
        });

        operationMenu.setListener(new FileOperatePopup.OperateListener() {
            @Override
            public void onItemSelected(int id) {
                // With no current item the menu was opened for several items, so the operation
                // applies to everything getSelectedItems collects.
                if (operationMenu.currentItem==null) {
                    fileListPage.operateItems(getSelectedItems(), id);
                }else {
                    fileListPage.operateItem(operationMenu.currentItem, id);
                }
                operationMenu.dismiss();
                // After any operation other than ids 4 and 5, select mode ends and all choices are
                // cleared; those two ids keep the selection.
                if (id != 4 && id != 5 ) {
                    exitSelectMode();
                }
            }

            @Override
            public void dismiss() {
                setWindowAlpha(1f);
            }

            @Override
            public void show() {
                setWindowAlpha(0.5f);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.icon_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops right away and the loading dialog shows progress instead; with
                // no network nothing is reloaded.
                refreshLayout.setRefreshing(false);
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    //列表刷新就是重新调用加载目录接口
                    reloadFiles();
                }
            }
        });

        //排序
        sortPanel.setCallback(new SortPopup.SortCallback() {

            @Override
            public void onShow() {
                setWindowAlpha(0.5f);
            }

            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        // Each choice is saved to AppPreferences first, so later reads of the sort order and style
        // in showItems, selectItemAt and enterSelectMode see the new value.
        sortPanel.setActionListener(new SortPopup.SortActionListener() {

            @Override
            public void timeSortClick() {
                // Time sort: the check, the stored preference, a root reload and the page's sort
                // order are all updated.
                sortPanel.updateSortChecks(false);
                AppPreferences.setBySort(context,false);
                refreshPage();
                fileListPage.setSortOrder(false);
            }

            @Override
            public void nameSortClick() {
                sortPanel.updateSortChecks(true);
                AppPreferences.setBySort(context,true);
                refreshPage();
                fileListPage.setSortOrder(true);
            }

            // Switching style leaves select mode, because selection is tracked in whichever
            // adapter the current style uses.
            @Override
            public void listShowClick() {
                sortPanel.updateModeChecks(true);
                AppPreferences.setFileListShowStyle(context,true);
                //列表、网格切换
                listView.setVisibility(View.VISIBLE);
                gridListView.setVisibility(View.GONE);
                fileListPage.setListVisible(true);
                exitSelectMode();
            }

            @Override
            public void gridShowClick() {
                sortPanel.updateModeChecks(false);
                AppPreferences.setFileListShowStyle(context,false);
                listView.setVisibility(View.GONE);
                gridListView.setVisibility(View.VISIBLE);
                fileListPage.setListVisible(false);
                exitSelectMode();
            }
        });

        // The list shows or hides the search bar as it is scrolled.
        listView.setOnSearchShowListener(new Five_PinnedHeaderExpandableListView.SearchShowListener() {
            @Override
            public void onShow() {
                searchLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDismiss() {
                searchLayout.setVisibility(View.GONE);
            }
        });


        gridAdapter.setListener(new EntryExpandableAdapter.OnEntryActionListener() {
            @Override
            public void onEntryLongClick(Five_ANObjectItem entry, int groupPosition, int childPosition) {
                // A long press in edit mode only toggles the item; otherwise it enters select mode
                // first and then selects the item.
                if (gridAdapter.isEditMode()) {
                    selectItemAt(groupPosition, childPosition);
                } else {
                    enterSelectMode();
                    selectItemAt(groupPosition, childPosition);
                }
            }

            @Override
            public void onEntryClick(Five_ANObjectItem entry, int groupPosition, int childPosition) {
                if (gridAdapter.isEditMode()) {
                    selectItemAt(groupPosition, childPosition);
                } else {
                    // Operation id 0 is what a plain tap sends, the same as onChildClick does for
                    // list rows.
                    fileListPage.operateItem(entry, 0);
                    fileListPage.setPageVisible(true);
                }
            }
        });
        //长按弹出多选模式
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //文件列表中的item存放当前位置position
                int groupPosition = (int) view.getTag(R.id.tv_name);
                int childPosition = (int) view.getTag(R.id.iv_icon);
                if (childPosition != -1) {
                    enterSelectMode();
                    selectItemAt(groupPosition, childPosition);
                }
                return true;
            }
        });
    }


    /**
     * Re-requests the root listing; results come back through showRootItems or showRootError.
     */
    private void refreshPage(){
        fileListPage. loadRootFiles();
    }
    //顶部悬浮层
    @Override
    public View getPinnedHeader() {
        // A new header view is inflated from the root item layout on each call, full width and
        // content height; updatePinnedHeader fills it.
        View headView = View.inflate(context, R.layout.zfive_item_clouddisk_root_listview, null);
        headView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return headView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for codes 2201 to 2205 and for the share-upload screen go to the page; any other
        // code is ignored here.
        switch (requestCode) {
            case 2201:
            case 2202:
            case 2203:
            case 2204:
            case 2205:
            //分享上传弹窗
            case ActivityCode.CODE_CLOUDDIASK_TO_SHAREUPLOADACTIVITY:
                fileListPage.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // In select mode a tap toggles the row; otherwise it opens the item through the page and
        // makes the page visible.
        if (listAdapter.isSelectMode()) {
            selectItemAt(groupPosition, childPosition);
        } else {
            fileListPage.operateItem((Five_ANObjectItem) listAdapter.getChild(groupPosition, childPosition), 0);
            fileListPage.setPageVisible(true);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //多选
            case R.id.rl_multiple_select_home:
                enterSelectMode();
                break;
            //全选
            case R.id.tv_allselect:
                // First tap: allSelected becomes true, selectItemAt(-1, -2) marks every item and
                // the text switches to deselect; next tap passes -2 and clears all.
                allSelected=!allSelected;
                selectItemAt(allSelected?-1:-2, -2);
                allSelectText.setText(allSelected?R.string.file_all_deselect:R.string.file_all_select);
                break;
            //取消
            case R.id.tv_cancel:
                exitSelectMode();
                break;
            //搜索
            case R.id.ll_searchView:
                // Search does nothing in either select mode; the early return leaves the switch
                // without reaching its break.
                if (null != listAdapter && listAdapter.isSelectMode()) {
                    //多选模式下不触发任何操作
                    return;

                } else if (null != gridAdapter&& gridAdapter.isEditMode()) {
                    return;
                }else{
                    fileListPage.openSearch();
                    break;
                }
            //排序
            case R.id.re_layout_sort:
                // The sort popup takes its title from the current title text before it is shown.
                sortPanel.setTitle(titleText.getText().toString());
                sortPanel.showAtTop(contentLayout);
                break;
        }
    }
    @Override
    public void onDestroy() {
        //资源释放
        if (null != fileListPage) {
            // Lets the page free its resources before the fragment is destroyed.
            fileListPage.release();
        }
        super.onDestroy();
    }
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Toggles the group itself and returns true so the list does not toggle it a second time.
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The page resumes before super.onResume, and the current item is then read from its
        // presenter.
        if(fileListPage!=null)fileListPage.onResume();
        super.onResume();
        if (null!=fileListPage&&null != fileListPage.presenter) {
            lastItem = fileListPage.presenter.getCurrentItem();
        }
        //上传相关
        pendingUploadManager = new UploadHelper(context, fileManager,minPartSize);
        // UploadHelper.sIsUploading is a static flag; clearing it here means the pending upload is
        // checked on one resume only.
        if (UploadHelper.sIsUploading) {
            UploadHelper.sIsUploading=false;
            File file =new File(UploadHelper.currentPath);
            lastModified = file.lastModified();
            // An anonymous subclass with no-op parcel methods, used only to carry the fields set
            // below.
            Five_UploadFileInfo uploadFileInfos=new Five_UploadFileInfo() {
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel arg0, int arg1) {
                }
            };
            uploadFileInfos.filePath=UploadHelper.currentParentItem.docname;
            uploadFileInfos.fileSize = file.length();
            uploadFileInfos.fileName=UploadHelper.currentPath;
            // File.lastModified returns 0 when the file is missing or unreadable, so no upload
            // happens then, nor when the time equals UploadHelper.uploadStartTime.
            if (0!=lastModified&&lastModified!=UploadHelper.uploadStartTime ) {
                pendingUploadManager.checkPermissionAndUpload(uploadFileInfos);
            }
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list keeps pull-to-refresh enabled; otherwise both checks must pass. Example:
        // scrolled 10 px into row 0, the first row's top is -10, so refresh is disabled.
        boolean enabled = true;
        if (view != null && view.getChildCount() > 0) {
            // check this first visible row is the top row
            boolean firstVisibleRowIsTop = view
                    .getFirstVisiblePosition() == 0;

            // check this top row is fully display at top
            boolean firstVisibleRowOnTop = view
                    .getChildAt(0).getTop() == 0;

            // enabled Pull Down to Refresh
            enabled = firstVisibleRowIsTop && firstVisibleRowOnTop;

        }
        refreshLayout.setEnabled(enabled);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    @Override
    public void onStop() {
        // The page is paused on onStop, not in onPause, which only calls super.
        if (fileListPage != null) {
            fileListPage.onPause();
        }
        super.onStop();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Refresh on the page follows whether the fragment is visible to the user; before the page
        // exists only super is called.
        if (null != fileListPage) {
            fileListPage.setRefreshEnabled(isVisibleToUser);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void updatePinnedHeader(View headView, int firstVisibleGroupPos) {
        TextView groupName=(TextView) headView.findViewById(R.id.tv_item_name);
        ImageView imageView=(ImageView) headView.findViewById(R.id.iv_item_icon);
        // When there are no groups, the header shows no icon on a white background and the group
        // name is left untouched.
        if (listView.getExpandableListAdapter().getGroupCount() ==0 ||gridListView.getExpandableListAdapter().getGroupCount()==0) {
            imageView.setVisibility(View.INVISIBLE);
            headView.setBackgroundColor(ValuesUtil.getColor(R.color.white));
            return;
        }else {
            imageView.setVisibility(View.VISIBLE);
            headView.setBackgroundColor(ValuesUtil.getColor(R.color.gray_F5F5F5));
        }
        String name = (String) listView.getExpandableListAdapter().getGroup(firstVisibleGroupPos);
        String gridName = (String) listView.getExpandableListAdapter().getGroup(firstVisibleGroupPos);
        // The style preference picks which list's expanded state sets the arrow icon for the top
        // visible group.
        if (AppPreferences.isFileListShowStyle(context, true)) {
            groupName.setText(name);
            imageView.setImageResource(listView.isGroupExpanded(firstVisibleGroupPos) ? R.drawable.icon_entry_expand : R.drawable.icon_entry_default);
        } else {
            groupName.setText(gridName);
            imageView.setImageResource(gridListView.isGroupExpanded(firstVisibleGroupPos) ? R.drawable.icon_entry_expand : R.drawable.icon_entry_default);
        }
    }
    /**
     *
     * 获取所有选择的item数据
     */
    private ArrayList<Five_ANObjectItem> getSelectedItems() {
        // Collects the chosen items from the grid adapter's child lists, group by group in display
        // order.
        ArrayList<Five_ANObjectItem> items=new ArrayList<Five_ANObjectItem>();
        for (ArrayList<Five_ANObjectItem> os:gridAdapter.getChildLists()) {
            for (Five_ANObjectItem o : os ) {
                if (o.isChooseState) {
                    items.add(o);
                }
            }
        }
        return items;
    }
    @Override
    protected void onFragmentInvisible() {
        // Disables the page's more button while the fragment is not visible.
        if (fileListPage != null) {
            fileListPage.setMoreEnabled(false);
        }
        super.onFragmentInvisible();
    }
    @Override
    public void initData() {
        // The popups must exist before bindListeners and before any page callback touches
        // sortPanel or operationMenu.
        operationMenu=new FileOperatePopup(context);
        sortPanel=new SortPopup(context);

        sortPanel.updateSortChecks(AppPreferences.isBySort(context));
        sortPanel.updateModeChecks(AppPreferences.isFileListShowStyle(context, true));

        //初始化页面并装载数据
        initFileListPage();
        //绑定监听（点击、滑动切换等）
        bindListeners();

        // Falls back to 4194304 bytes when no "part_min_size" is stored.
        minPartSize = AppPreferences.getIntValue("part_min_size",4*1024*1024,context);
        // Upload client built from the stored user id, token and domain, with stored ports or the
        // TransportConfig defaults.
        fileManager=new FileApiClient2(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context),AppPreferences.getDomain(context),
                AppPreferences.getStringValue("eacp",TransportConfig.DEFAULT_PORT,context),
                AppPreferences.getStringValue("efast",TransportConfig.DEFAULT_SECURE_PORT,context));
        listView.setVisibility(AppPreferences.isFileListShowStyle(context, true)?View.VISIBLE:View.GONE);
        gridListView.setVisibility(AppPreferences.isFileListShowStyle(context, true)?View.GONE:View.VISIBLE);
        // Runs last so an incoming share upload opens after the page and listeners are ready.
        checkShareUpload();
    }
    @Override
    protected View createView() {
        // Adapters are made only when missing, so a recreated view reuses the existing adapters
        // and their data.
        View fileView = View.inflate(activity, R.layout.zfive_fragment_file, null);
        contentLayout = (FrameLayout) fileView.findViewById(R.id.fl_clouddisk_content);

        listView = (Five_PinnedHeaderExpandableListView) fileView.findViewById(R.id.lv_cloud_root);
        refreshLayout = (SwipeRefreshLayout) fileView.findViewById(R.id.lv_refresh);
        sortLayout = fileView.findViewById(R.id.re_layout_sort);
        titleText = (TextView) fileView.findViewById(R.id.tv_title);
        searchLayout = fileView.findViewById(R.id.ll_searchView);
        listContainer = fileView.findViewById(R.id.fl_lv);

        emptyView = fileView.findViewById(R.id.ll_derectlist_nocontent);
        networkErrorView = fileView
                .findViewById(R.id.ll_network_exception);
        errorText = (TextView) fileView.findViewById(R.id.tv_error_text);

        gridListView = (Five_PinnedHeaderExpandableListView) fileView.findViewById(R.id.gv_cloud_root);
        multiSelectHome = fileView.findViewById(R.id.rl_multiple_select_home);
        allSelectText = (Five_ASTextView) fileView.findViewById(R.id.tv_allselect);
        cancelText = (Five_ASTextView) fileView.findViewById(R.id.tv_cancel);


        if (null == listAdapter) {
            listAdapter = new FileExpandableAdapter(context);
        }

        if (null == gridAdapter) {
            gridAdapter = new EntryExpandableAdapter(context);
        }
        listView.setAdapter(listAdapter);
        gridListView.setAdapter(gridAdapter);
        return fileView;
    }
    /**
     * Returns true when back was used here; before the page exists it returns false, and outside
     * select mode the page decides.
     */
    public boolean handleBackPressed() {
        //如果fileListPage未加载成功则不处理
        if (null == fileListPage) {
            return false;
        //记录为选择模式，点击返回键的作用为退出选择模式
        } else if (null != listAdapter && listAdapter.isSelectMode()) {
            exitSelectMode();
            return true;
        }else if( null != gridAdapter && gridAdapter.isEditMode()){
            exitSelectMode();
            return true;
        }
        //当前未选择模式，文件页面自己去判断
        return fileListPage.handleBack();
    }
    /**
     * Clears every choice through selectItemAt(-2, -2) while the modes are still on; the title
     * that call sets is replaced at the end by the plain file title.
     */
    public void exitSelectMode() {
        ((Five_MainActivity) activity).setOperationVisible(false);
        selectItemAt(-2, -2);
        allSelectText.setVisibility(View.GONE);
        allSelected = false;
        allSelectText.setText(R.string.file_all_select);
        cancelText.setVisibility(View.GONE);
        multiSelectHome.setVisibility(View.VISIBLE);
        listAdapter.setSelectMode(false);
        gridAdapter.setEditMode(false);
        titleText.setText(R.string.main_file);
    }
    public void checkShareUpload() {
        // The extra is set to null after reading, so a later call does not open the share screen
        // again; the result returns through onActivityResult.
        ArrayList<Five_UploadFileInfo> uploadFileInfos = getActivity().getIntent().getParcelableArrayListExtra("uploadFileInfos");
        if(uploadFileInfos!=null&&uploadFileInfos.size()>0){
            SharedPreference.putBoolean("share_upload_is_show",true);
            getActivity().getIntent().putParcelableArrayListExtra("uploadFileInfos", null);
            Intent intent = new Intent(context, ShareUploadActivity.class);
            intent.putParcelableArrayListExtra("uploadFileInfos", uploadFileInfos);
            startActivityForResult(intent, ActivityCode.CODE_CLOUDDIASK_TO_SHAREUPLOADACTIVITY);
        }
    }


    //进入多选模式
    public void enterSelectMode() {
        // Only the adapter of the current style enters select mode; the other stays in normal
        // mode.
        if (AppPreferences.isFileListShowStyle(context, true)) {
            listAdapter.setSelectMode(true);
            listAdapter.notifyDataSetChanged();
        } else {
            gridAdapter.setEditMode(true);
            gridAdapter.notifyDataSetChanged();
        }

        allSelectText.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.VISIBLE);
        multiSelectHome.setVisibility(View.GONE);
        ((Five_MainActivity) activity).setOperationVisible(true);
        titleText.setText(R.string.select_file);

    }
    /**
     * 设置当前activity窗体的透明度
     * @param alpha 从0f到1f
     */
    private void setWindowAlpha(float alpha){
        // Changes the alpha of the whole activity window; 0.5f dims it while a popup is open and
        // 1f restores it.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
    /**
     * 对数据进行分组后填充
     * @param files 列表对象
     */
    private void showItems(ArrayList<Five_ANObjectItem> files) {
        // LinkedHashMap keeps groups in the order their first item appears after sortByDoctype, so
        // that order is what both adapters show.
        final Map<String, ArrayList<Five_ANObjectItem>> itemsGroupMap = new LinkedHashMap<String, ArrayList<Five_ANObjectItem>>();
        String groupName = null;
        Iterator<Five_ANObjectItem> iterator = FileSortUtils.sortByDoctype(files).iterator();
        while (iterator.hasNext()) {
            Five_ANObjectItem item = iterator.next();
            // The numeric view_doctype is used when a view type name is present and the number is
            // not 0; otherwise the string doctype picks the group.
            if(!TextUtils.isEmpty(item.view_doctypename)&&0!=item.view_doctype){
                switch (item.view_doctype) {
                    case 10:
                        groupName = ResourceUtil.getString(R.string.file_personal,context);
                        break;
                    case 20:
                        groupName =ResourceUtil.getString(R.string.file_personalgroup,context);
                        break;
                    case 21:
                        groupName = ResourceUtil.getString(R.string.file_sharegroup,context);
                        break;
                    case 29:
                        groupName = ResourceUtil.getString(R.string.file_share,context);
                        break;
                    case 30:
                        groupName = ResourceUtil.getString(R.string.file_custom,context);
                        break;
                    default:
                        groupName = null;
                        break;
                }
            }else {
                // Example: doctype "groupdoc" maps to file_group, while view_doctype 20 maps to
                // file_personalgroup, so the two sources can give different group names.
                switch (item.doctype) {
                    case "userdoc":
                        groupName = ResourceUtil.getString(R.string.file_personal,context);
                        break;
                    case "customdoc":
                        groupName =ResourceUtil.getString(R.string.file_custom,context);
                        break;
                    case "groupdoc":
                        groupName = ResourceUtil.getString(R.string.file_group,context);
                        break;
                    case "sharedoc":
                        groupName = ResourceUtil.getString(R.string.file_share,context);
                        break;
                    default:
                        groupName = null;
                        break;
                }
            }

            // Items whose type maps to no group are dropped from both lists.
            if (TextUtils.isEmpty(groupName)) {
                continue;
            }

            if (itemsGroupMap.containsKey(groupName)) {
                ArrayList<Five_ANObjectItem> arrayList = itemsGroupMap
                        .get(groupName);
                arrayList.add(item);
            } else {
                ArrayList<Five_ANObjectItem> arrayList = new ArrayList<Five_ANObjectItem>();
                arrayList.add(item);
                itemsGroupMap.put(groupName, arrayList);
            }
        }

        ArrayList<ArrayList<Five_ANObjectItem>> itemChildList = new ArrayList<ArrayList<Five_ANObjectItem>>();
        ArrayList<String> itemGroupList = new ArrayList<String>();
        for (Map.Entry<String, ArrayList<Five_ANObjectItem>> entry : itemsGroupMap
                .entrySet()) {

            itemGroupList.add(entry.getKey());
            // Each group is sorted by name or by time, depending on the stored sort preference.
            itemChildList.add(FileSortUtils.sortItems(entry.getValue(),
                    AppPreferences.isBySort(context) ? "name" : "time", false));
        }

        listAdapter.setData(itemGroupList, itemChildList);
        listAdapter.notifyDataSetChanged();

        gridAdapter.setData(itemGroupList, itemChildList);
        gridAdapter.notifyDataSetChanged();

        // 首次加载时展开个人、个人群组和自定义分组
        if (firstLoad) {
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                String name = (String) listAdapter.getGroup(i);
                if (ResourceUtil.getString(R.string.file_personal,context).equals(name)
                        ||ResourceUtil.getString(R.string.file_personalgroup,context).equals(name)
                        ||ResourceUtil.getString(R.string.file_custom,context).equals(name)) {
                    listView.expandGroup(i);
                    gridListView.expandGroup(i);
                }
            }
        }
        firstLoad = false;
    }

    /**
     * Ends every loading state, shows the container, and picks among the empty view, the error
     * view and the list of the current style; select mode ends afterwards.
     */
    private void updateViewState(boolean empty, boolean networkError){
        refreshLayout.setRefreshing(false);
        fileListPage.dismissLoadingDialog();
        listContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        networkErrorView.setVisibility(networkError ? View.VISIBLE
                : View.GONE);
        if (AppPreferences.isFileListShowStyle(context, true) ) {
            listView.setVisibility(View.VISIBLE);
            gridListView.setVisibility(View.GONE);
            listView.setVisibility(empty||networkError ? View.GONE : View.VISIBLE);
        }else {
            listView.setVisibility(View.GONE);
            gridListView.setVisibility(View.VISIBLE);
            gridListView.setVisibility(empty||networkError ? View.GONE : View.VISIBLE);
        }
        exitSelectMode();
    }
    /**
     * groupPosition -1 selects all, -2 clears all, any other value toggles the one item at
     * groupPosition and childPosition.
     */
    private void selectItemAt(int groupPosition, int childPosition) {
        ArrayList<ArrayList<Five_ANObjectItem>> childItems = null;
        if (AppPreferences.isFileListShowStyle(context, true) ) {
            childItems = listAdapter.getChildItems();
        } else {
            childItems = gridAdapter.getChildLists();
        }

        if (-1 == groupPosition) {
            int size = 0;
            // Example: groups of 3 and 2 items give selectedCount = 5, with every flag set to
            // true.
            for (ArrayList<Five_ANObjectItem> arrayList : childItems) {
                for (Five_ANObjectItem item : arrayList) {
                    item.isChooseState = true;
                }
                size += arrayList.size();
            }
            if (AppPreferences.isFileListShowStyle(context, true) ) {
                listAdapter.notifyDataSetChanged();
            } else {
                gridAdapter.notifyDataSetChanged();
            }
            selectedCount = size;
        } else if (-2 == groupPosition) {
            // Flags are cleared in the lists of the current style, but both adapters are
            // refreshed.
            for (ArrayList<Five_ANObjectItem> arrayList : childItems) {
                for (Five_ANObjectItem item : arrayList) {
                    item.isChooseState = false;
                }
            }
            listAdapter.notifyDataSetChanged();
            gridAdapter.notifyDataSetChanged();
            selectedCount = 0;
        } else {
            // Toggling changes selectedCount by one; the group is collapsed and re-expanded to
            // redraw its rows.
            ArrayList<Five_ANObjectItem> arrayList = childItems.get(groupPosition);
            Five_ANObjectItem item = arrayList.get(childPosition);
            item.isChooseState = !item.isChooseState;
            if (item.isChooseState) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            if (AppPreferences.isFileListShowStyle(context, true) ) {
                listView.collapseGroup(groupPosition);
                listView.expandGroup(groupPosition);
            } else {
                gridListView.collapseGroup(groupPosition);
                gridListView.expandGroup(groupPosition);
            }
        }
        ((Five_MainActivity) activity).setMoreOperateEnabled(selectedCount > 0);
        // Outside select mode the title is the plain file title; in select mode it shows the
        // count, or the select prompt when the count is 0.
        titleText.setText(!listAdapter.isSelectMode() && !gridAdapter.isEditMode() ? ResourceUtil.getString(R.string.main_file,context)
                : selectedCount > 0 ? String.format(ResourceUtil.getString(R.string.select_some_files,context), selectedCount) : ResourceUtil.getString(R.string.select_file,context));
    }
}
