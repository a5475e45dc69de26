/*
 * Lets the user pick a destination folder for a copy or move. A DestParentFileListPresenter loads
 * folder contents and calls back into this page, which lists the items, flags those being
 * transferred so they can't be entered, and enables the operation buttons once a current folder
 * exists. From the buttons the user can create a folder, or confirm, which posts a
 * COPY_TARGET_CHOSEN or MOVE_TARGET_CHOSEN event on EventBus and finishes the activity. The
 * required order is createRootView, which binds the views, then setTransferState, then onReady,
 * which builds the presenter.
 */
package com.lanmeto.anyshare.zfive.destparent.logic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.destparent.cache.DestParentFileListPresenter;
import com.lanmeto.anyshare.zfive.appwidght.LoadingPageView;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.libcommon.widget.OperationButton;
import com.lanmeto.anyshare.zfive.destparent.ui.ListDataAdapter;
import com.lanmeto.anyshare.zfive.file.logic.Five_FileListPage;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.util.FileSortUtils;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.zfive.base.BasePage;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Five_DestParentFileListPage extends BasePage implements DestParentFileListView, View.OnClickListener {
    /**
     * Taps on the same row closer together than this many milliseconds are ignored.
     */
    public static final int CLICK_INTERVAL_MS = 500;
    /**
     * Static, so currentPosition and lastPosition are shared by all instances and outlive a single
     * page.
     */
    public static int currentPosition = -1;
    public static int lastPosition = -1;

    private LoadingPageView loadingPage;
    /**
     * 用于记录需要更新的list
     */
    private ArrayList<Five_ANObjectItem> selectedItems = null;
    /**
     * 0 means copy, and any other value means move when the confirm button posts its event.
     */
    private int copyOrCutMode;
    /**
     * Passed unchanged into the copy or move event.
     */
    private ArrayList<Five_ANObjectItem> pendingItems;
    private Five_ANObjectItem currentItem;

    public Five_DestParentFileListPage(Activity activity) {
        super(activity);

    }
    /**
     * Must run after ButterKnife binding, because it adds the loading view to fl_content. Tapping
     * the loading page asks the presenter to refresh, once the presenter exists.
     */
    private void setupLoadingPage(){
        loadingPage = new LoadingPageView(activity);
        fl_content.addView(loadingPage.rootView);
        loadingPage.init();
        loadingPage.setLoadingBackgroundColor(context.getResources().getColor(R.color.white));
        loadingPage.hideLoading();
        loadingPage.setPageClickListener(new LoadingPageView.OnPageClickListener() {
            @Override
            public void onPageClick(View rootView) {
                if(fileListPresenter != null)
                    fileListPresenter.refresh();
            }
        });
    }
    /**
     * Null until onReady, which is why every use below checks it first.
     */
    public DestParentFileListPresenter fileListPresenter;
    @BindView(R.id.ll_back)
    public LinearLayout ll_back;
    @BindView(R.id.lv_cloud_root)
    public ListView lv_cloud_root;
    @BindView(R.id.ll_derectlist_nocontent)
    public RelativeLayout ll_derectlist_nocontent;
    @BindView(R.id.tv_title)
    public Five_ASTextView tv_title;

    @BindView(R.id.ll_operation)
    public OperationButton ll_operation;

    @BindView(R.id.fl_content)
    public FrameLayout fl_content;

    @BindView(R.id.fl_cancel)
    public FrameLayout fl_cancel ;

    @BindView(R.id.tv_error_text)
    public TextView tv_error_text;
    @BindView(R.id.ll_network_exception)
    public RelativeLayout ll_network_exception;

    private ListDataAdapter adapter;

    @Override
    public void finishLoading() {
        hideLoading();
    }

    private void setupListView(){
        lv_cloud_root.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position,
                                    long id) {
                // Example: tap row 3 at 1000 ms, then row 3 again at 1300 ms. The position is the
                // same and 300 is not over 500, so the second tap is ignored. lastClickTime stays
                // 1000, so a third tap at 1600 goes through. Tapping a different row goes through
                // at once. && binds tighter than ||. Both positions are updated even when a tap is
                // ignored.
                lastPosition = currentPosition;
                currentPosition = position;
                long now = Calendar.getInstance().getTimeInMillis();
                // 防止对同一项的快速重复点击
                if (currentPosition == lastPosition
                        && now - lastClickTime > CLICK_INTERVAL_MS
                        || currentPosition != lastPosition) {
                    lastClickTime = now;
                    Five_ANObjectItem item = (Five_ANObjectItem) adapter.getItem(position);
                    // showItems sets this flag on items whose docid matches a selected item, and
                    // such items are never entered.
                    if (item.ischooseDirectoryState) {
                        return;
                    }
                    if(fileListPresenter != null)
                        fileListPresenter.enterItem(item);
                }
            }
        });
    }

    /**
     * Updated only by taps that go through, so the interval is measured from the last tap that
     * went through.
     */
    private long lastClickTime = 0;

    @Override
    public void onReady() {
        ArrayList<Five_ANObjectItem> cacheData = new ArrayList<Five_ANObjectItem>();
        //初始化lv
        fileListPresenter = new DestParentFileListPresenter(context, this, docType,parentPath);
        setupListView();
    }

    private String parentPath;

    @Override
    public View createRootView() {
        //创建root
        View rootView = View.inflate(context, R.layout.zfive_destparentfilepage_destparent, null);
        //绑定
        ButterKnife.bind(this, rootView);
        //创建加载页
        setupLoadingPage();
        //初始化listener
        ll_back.setOnClickListener(this);

        // Both operation buttons start disabled. hideLoading enables them once the presenter has
        // a current item.
        ll_operation.setButtonsEnabled(false, false);

        ll_operation.setOperationNavigationClickListener(new OperationButton.OnNavigationClickListener() {
            @Override
            public void onClick(int position) {
                // Button 0 opens the new folder dialog and button 1 confirms the destination.
                if (position == 0) {
                    showCreateFolderDialog();
                } else if (position == 1) {
                    if(fileListPresenter != null){
                        // copyOrCutMode 0 posts COPY_TARGET_CHOSEN, and any other mode posts
                        // MOVE_TARGET_CHOSEN. activity.finish() runs whether or not an event was
                        // posted.
                        if (copyOrCutMode == 0) {
                            EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.COPY_TARGET_CHOSEN,
                                    fileListPresenter.getCurrentItem(), fileListPresenter.searchResults, currentItem, pendingItems));
                        } else {
                            EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.MOVE_TARGET_CHOSEN,
                                    fileListPresenter.getCurrentItem(), fileListPresenter.searchResults,
                                    currentItem, pendingItems));
                        }
                    }
                    activity.finish();
                }
            }
        });
        return rootView;
    }

    public String getDocType() {
        return docType;
    }

    /**
     * Reads the root view visibility that setPanelVisible sets.
     */
    public boolean isPanelVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void showCreateFolderDialog(){
        View createFileView = View.inflate(context, R.layout.zfive_create_file_view, null);
        final EditText nameEdit = (EditText) createFileView.findViewById(R.id.et_create_file_name);
        // Puts the cursor after any text the layout pre-fills.
        nameEdit.setSelection(("" + nameEdit.getText()).length());
        CommonDialog.Builder mInputDialog = new CommonDialog.Builder(context, -1, -1, context.getResources().getColor(R.color.blue_047AFF), -1,createFileView);
        mInputDialog.setMessage("");
        mInputDialog.setTitle(ResourceUtil.getString(R.string.new_folder,context));
        mInputDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                nameEdit.requestFocus();
                //调用系统输入法
                InputMethodManager inputManager = (InputMethodManager) nameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nameEdit, 0);
            }
        });
        mInputDialog.setNegativeButton(ResourceUtil.getString(R.string.dialog_button_cancel, context), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeviceUtils.hideSoftInput(nameEdit,context);
                dialog.dismiss();
            }
        });
        mInputDialog.setPositiveButton(ResourceUtil.getString(R.string.dialog_button_sure, context), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String fileName = ("" + nameEdit.getText()).trim();
                // An empty or all-whitespace name shows a toast and returns before the keyboard is
                // hidden or the dialog dismissed.
                if (fileName.isEmpty()) {
                    ToastUtils2.showResourceToast(context, R.string.file_name_can_not_empty);
                    return;
                } else {
                    if (null != fileListPresenter) {
                        // Folder creation is left to the presenter. The dialog closes whether or
                        // not a presenter exists.
                        fileListPresenter.createFolder(fileName);
                    }
                }
                DeviceUtils.hideSoftInput(nameEdit, context);
                dialog.dismiss();
            }
        });
        mInputDialog.create().show();
    }
    @Override
    public void onClick(View v) {
        // Of the views handled here, only ll_back gets this listener in createRootView. Back
        // navigation goes through the presenter.
        switch (v.getId()) {
            case R.id.fl_cancel:
                break;
            case R.id.ll_back: {
                if(fileListPresenter != null)
                    fileListPresenter.goBack();
            }
            break;
            default:
                break;
        }
    }

    public void setCurrentItem(Five_ANObjectItem item) {
        this.currentItem = item;
    }

    @Override
    public void showLoading(String title) {
        // A null title falls back to the generic loading string.
        if(title == null){
            title = ResourceUtil.getString(R.string.loading,context);
        }
        loadingPage.setLoadingText(title);
        loadingPage.showLoading();
    }

    public void setPendingItems(ArrayList<Five_ANObjectItem> items) {

        pendingItems = items;
    }

    @Override
    public void hideLoading() {
        loadingPage.hideLoading();
        // The buttons turn on only when the presenter has a current item to use as the target.
        if(fileListPresenter != null)
            setButtonsEnabled(fileListPresenter.getCurrentItem() != null);
    }

    /**
     * Must run before onReady, because parentPath is read when the presenter is built.
     * selectedItems is later used by showItems to flag items.
     */
    public void setTransferState(String docId, ArrayList<Five_ANObjectItem> items, int copyOrCutMode, String parentPath) {
        // ll_operation must already be bound by createRootView. selectedItems keeps the caller's
        // list, which showItems reads later.
        selectedItems = items;
        this.parentPath = parentPath;
        this.copyOrCutMode = copyOrCutMode;
        ll_operation.setCopyOrCut(copyOrCutMode);
    }

    @Override
    public void showItems(ArrayList<Five_ANObjectItem> items) {
        // cachedItems takes the presenter's searchResults, not the items argument.
        if(fileListPresenter != null)
            this.cachedItems = fileListPresenter.searchResults;
        ll_network_exception.setVisibility(View.INVISIBLE);
        // An item is flagged when its docid equals the docid of any selected item. Flags are only
        // ever set here, never cleared.
        if (((items == null) ? new ArrayList<Five_ANObjectItem>() : items).size() > 0) {
            if (selectedItems != null && selectedItems.size() > 0) {
                for (Five_ANObjectItem item : items) {
                    for (Five_ANObjectItem selectedItem : selectedItems) {
                        if (item.docid.equals(selectedItem.docid)) {
                            item.ischooseDirectoryState = true;
                        }
                    }
                }
            }
        }
        if (items == null) items = new ArrayList<Five_ANObjectItem>();
        if (items.size() == 0) {
            ll_derectlist_nocontent.setVisibility(View.VISIBLE);
        } else {
            ll_derectlist_nocontent.setVisibility(View.GONE);
        }
        if(adapter != null) adapter = null;
        // Reordering is allowed only for docType "userdoc" when the current item's docid splits on
        // "/" into exactly 3 parts. Example: "a/b/c" gives 3 parts and allows it, while "a/b/c/d"
        // gives 4 and turns it off. With no presenter or no current item, it is off.
        boolean canReorder = true;
        if(fileListPresenter == null || fileListPresenter.getCurrentItem() == null){
            canReorder = false;
        }else{
            if("userdoc".equals(docType)){
                if(fileListPresenter.getCurrentItem().docid.split("/").length == 3){
                }else{
                    canReorder = false;
                }
            }else{
                canReorder = false;
            }
        }

        // The sort field comes from Five_FileListPage's static sortField, so this list follows the
        // order chosen there.
        ArrayList<Five_ANObjectItem> displayItems =  FileSortUtils.sortItems(items, Five_FileListPage.sortField, canReorder);

        // Each call builds a new adapter over the sorted copy, so refreshList afterwards affects
        // only this latest list.
        adapter = new ListDataAdapter(activity,displayItems);
        lv_cloud_root.setAdapter(adapter);
        // finishLoading runs hideLoading, which hides the loading page and updates the
        // buttons.
        finishLoading();
    }

    @Override
    public void setTitle(String title) {
        tv_title.setText(title == null ? "" : title);
    }

    @Override
    public void showError(ArrayList<Five_ANObjectItem> items, String message) {
        ll_derectlist_nocontent.setVisibility(View.GONE);
        ll_network_exception.setVisibility(View.VISIBLE);
        tv_error_text.setText(message);

        items = items == null ? new ArrayList<Five_ANObjectItem>() : items;
        if(adapter != null) adapter = null;
        adapter = new ListDataAdapter(activity, items);
        lv_cloud_root.setAdapter(adapter);
        finishLoading();
    }

    @Override
    public void refreshList() {
        //更新UI
        if (adapter != null) {
            // Does nothing until showItems or showError has created an adapter.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {
        //设置ui
        ll_operation.setButtonsEnabled(enabled, enabled);
    }

    @Override
    public void setCopyOrCut(int copy) {

    }

    @Override
    public void showEntryItems(ArrayList<Five_ANObjectItem> items) {
        // showEntryItems and showEntryError only forward to the selection listener, and only when
        // one is set.
        if(selectionListener!= null)
            selectionListener.onEntryItemsLoaded(items);
    }

    // 用于存储从 presenter 获取的数据
    public ArrayList<Five_ANObjectItem> cachedItems = null;

    @Override
    public void showItemList(List<Five_ANObjectItem> items) {

    }

    @Override
    public void showNetworkError(String message) {

    }

    @Override
    public void showEntryError(String message) {
        if (selectionListener != null) {
            selectionListener.onEntryError(message);
        }
    }


    /**
     * 选择事件
     */
    public interface SelectionListener {
        void onEntryItemsLoaded(ArrayList<Five_ANObjectItem> items);
        void onEntryError(String message);
    }

    private SelectionListener selectionListener;
    private String docType;

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void openItem(Five_ANObjectItem item) {
        // docType is stored even when the item isn't entered. Flagged items and calls made before
        // onReady open nothing, and the panel becomes visible before the presenter enters the
        // item.
        this.docType = item.doctype; // 保存文档类型
        if (!item.ischooseDirectoryState) {
            if (fileListPresenter != null) {
                setPanelVisible(true);
                fileListPresenter.enterItem(item);
            }
        }
    }


    /**
     * Toggles the root view's visibility, which isPanelVisible reads back. INVISIBLE keeps the
     * layout space.
     */
    @Override
    public void setPanelVisible(boolean visible) {
        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        }else{
            rootView.setVisibility(View.INVISIBLE);
        }
    }
}
