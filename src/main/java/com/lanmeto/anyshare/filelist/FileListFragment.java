/*
 * Drives a file directory page: it builds the title bar, list and grid, hands loading and sorting
 * to a FileListPresenter, and renders the item lists that presenter sends back through the
 * FileActionView methods. User taps flow from onClick, the list and grid listeners and the
 * operation popups into presenter calls or OperateManager actions. The progress and results of
 * those actions return through operateListener. EventBus messages of type Messages.ActionPayload
 * change the same presenter from elsewhere. The static sortKey and sortOrder are shared by every
 * instance and passed on each load. onReady must run after createView, because it wires listeners
 * onto views that createView looks up; release sets the presenter to null, and several later paths
 * check for that.
 */
package com.lanmeto.anyshare.filelist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.appwidght.LoadingPageView;
import com.lanmeto.anyshare.customview.FileOperate;
import com.lanmeto.anyshare.customview.FileOperateDialogManager;
import com.lanmeto.anyshare.customview.FileSortOperateManager;
import com.lanmeto.anyshare.customview.ShareLinkPopupWindow;
import com.lanmeto.anyshare.customview.listview.SearchSwipeRefreshListView;
import com.lanmeto.anyshare.file.ui.FileGridAdapter;
import com.lanmeto.anyshare.file.ui.FileListAdapter;
import com.lanmeto.anyshare.file.ui.FileListPageActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadCameraActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadFileActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadImageActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadMusicActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadVideoActivity;
import com.lanmeto.anyshare.filelist2.FileListPresenter;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.search.ui.SearchActivity;
import com.lanmeto.libcommon.base.ActivityPresenter;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.AppConstants;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.thread.MainThread;
import com.lanmeto.libcommon.thread.WorkThread;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.GuideView;
import com.lanmeto.libcommon.widget.NormalDialog;
import com.lanmeto.modulebase.cache2.ViewShowStyleDb;
import com.lanmeto.modulebase.constant.FileComponentEvent;
import com.lanmeto.modulebase.listener.ContinueListener;
import com.lanmeto.modulebase.listener.StatusListener;
import com.lanmeto.modulebase.download.DeleteComponent;
import com.lanmeto.modulebase.message.Messages;
import com.lanmeto.modulebase.module.bean.request.CheckPermissionBean;
import com.lanmeto.anyshare.global.requestbean.AuthGetTextAppInfoBean;
import com.lanmeto.modulebase.module.function.CopyManager;
import com.lanmeto.modulebase.module.function.MoveManager;
import com.lanmeto.modulebase.module.function.OperateManager;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FileListFragment
        extends ActivityPresenter
        implements FileActionView, View.OnClickListener {
    /**
     * Created in onReady and set to null by release. Methods that can run after release check it
     * for null first; the others assume it exists.
     */
    public FileListPresenter presenter;

    public static final int PAGE_SIZE = 1000;
    /**
     * 目录列表中的所有文件
     */
    private List<ANObjectItem> fileItems;

    /**
     * Per-directory store of the list or grid choice, keyed by the directory docid. A directory
     * with no entry, or no current directory at all, is shown as a list.
     */
    private ViewShowStyleDb viewStyleCache;

    /**
     * 列表排序
     */
    public static String sortKey = "name";
    /**
     * Static, so every instance shares one sort. Within this class the pair always changes
     * together, as name with asc or time with desc, and both values are passed on every presenter
     * load.
     */
    public static String sortOrder = "asc";

    /**
     * Only read and written through getParentPath and setParentPath.
     */
    private String parentPath;

    /**
     * Passed to the presenter when onReady constructs it, so a callback set after onReady does not
     * reach the presenter. No call here checks it for null.
     */
    private FileListCallback callback; // 回调接口

    /**
     * LoadingPageView placed inside contentLayout. It shows the loading state, and its retry
     * reloads the directory.
     */
    private LoadingPageView titleBarHelper;

    /**
     * Set by showLoading and by the sort entries, and cleared in onLoadFinished. While it is true,
     * onClick ignores every title bar tap and onBackPressed does not navigate.
     */
    private boolean isLoading;

    // 文件排序对象
    private FileSortOperateManager sortOperateManager;

    // 文件操作对象
    private FileOperate fileOperate;

    // 返回按钮
    private LinearLayout backLayout;

    // 标题
    private TextView titleView;

    // 全选按钮
    private ASTextView allSelectView;
    /**
     * Mirrors the select-all button label through setAllSelected. A tap on that button asks the
     * presenter for the opposite value.
     */
    private boolean allSelected = false;

    // 完成按钮
    private ASTextView cancelView;

    // 多选按钮
    private RelativeLayout multiSelectLayout;

    // 上传加号布局
    private RelativeLayout uploadPlusLayout;

    // 排序布局
    private RelativeLayout sortLayout;

    private View titleBarView;
    private FrameLayout contentLayout; //布局内容
    /**
     * The list and grid hold the same items, and switchViewMode keeps exactly one of them visible.
     */
    private SearchSwipeRefreshListView listView;
    private GridView gridView;
    private RelativeLayout noContentLayout; //无内容
    private RelativeLayout networkErrorLayout; //网络异常
    private TextView errorText;
    /**
     * Both adapters are created by the first renderItems and set to null by showErrorPage, so most
     * methods check them for null before use.
     */
    private FileListAdapter fileListAdapter;
    private FileGridAdapter gridAdapter;
    /**
     * Rebuilt by every showGuide call; the click handler dismisses whichever guide was built last.
     */
    private GuideView guideView;
    private int currentPosition = 0;
    /**
     * Time of the last file opened from either the list or the grid, so the one-second tap guard
     * spans both views.
     */
    private long lastClickTime = 0;

    /**
     * Upload popup manager, created in onReady and used by onClick and closeOperateDialog.
     */
    private FileOperateDialogManager operateDialogManager;

    /**
     * True only when the docId constructor is used. onReady then hides the search row and sets the
     * global inner-location flag.
     */
    private Boolean isInnerLocation = false;

    // 首次加载标志
    private boolean isFirstLoad = true;
    /**
     * When false, the next sortAndShowItems also opens the item whose docid matches selectedDocId,
     * then sets this back to true, so that happens once per setRestoreSelection(false).
     */
    private boolean restoreSelection = true;
    private SwipeRefreshLayout refreshLayout;
    private View searchView;
    /**
     * Passed to presenter.buildPath when the copy-link entry builds its link; it stays 0 until
     * setShareType is called.
     */
    private int shareType=0;

    /**
     * Page hosted by a BaseFragment. isInnerLocation stays false, so onReady shows the search row.
     */
    public FileListFragment(Activity activity, BaseFragment fragment){
        super(activity, fragment);
    }

    /**
     * Delegates to the two-argument constructor. fileOperate is still null afterwards, so onReady
     * creates one.
     */
    public FileListFragment(Activity activity, BaseFragment fragment, FileOperate fileOperate1){
        this(activity, fragment);
    }

    /**
     * Opens a given location. selectedDocId marks the item to scroll to and is handed to both
     * adapters, docType goes to the presenter, and isInnerLocation makes onReady hide the search
     * row.
     */
    public FileListFragment(Activity activity, String docId, String doctype) {
        super(activity);
        selectedDocId = docId;
        this.docType = doctype;
        this.isInnerLocation = true;
    }

    /**
     * Receives progress and results of operations started through operateManager, MoveManager,
     * CopyManager and DeleteComponent, and applies each result to the presenter's items.
     */
    private StatusListener operateListener = new StatusListener() {
        @Override
        public void onSucceed(@NonNull FileComponentEvent event) {
            // Event codes handled here: 1 updates one item, 2 and 4 remove the listed items, 3
            // reloads only when the event item is the current directory, 5 toggles the collected
            // mark, and 6 reloads the current directory through onTextEntered. Any other code is
            // ignored.
            switch (event.event) {
                case 1: {
                    presenter.updateItem(event.anObjectItem);
                    break;
                }
                case 2: {
                    presenter.removeItems(event.list);
                    break;
                }
                case 3: {
                    ANObjectItem item = presenter.getCurrentDir();
                    ANObjectItem info = event.anObjectItem;
                    // Matching by docid means a change to some other directory leaves the shown
                    // list as it is. With no current directory, or an event without an item,
                    // nothing reloads.
                    if (info != null && item != null && item.docid.equals(info.docid)) {
                        reload();
                    }
                    break;
                }
                case 4: {
                    presenter.removeItems(event.list);
                    break;
                }
                case 5: {
                    presenter.toggleCollected(event.anObjectItem);
                    break;
                }
                case 6: {
                    // Requires a current directory, because its docid is read directly.
                    presenter.onTextEntered(presenter.getCurrentDir().docid, sortOrder, sortKey);
                    break;
                }
            }
        }

        @Override
        public void onLoadingStart() {
            // The loading text depends on the manager's current operation type. The loading dialog
            // is shown in every case, including when no manager exists.
            if (operateManager != null) {
                switch (operateManager.getOperateType()) {
                    case LOADING:
                        setLoadingText(ValuesUtil.getString(R.string.loading_text));
                        break;
                    case DELETE:
                        setLoadingText(ValuesUtil.getString(R.string.loading_to_delete));
                        break;
                    case MOVE:
                        setLoadingText(ValuesUtil.getString(R.string.moving));
                        break;
                    case COPY:
                        setLoadingText(ValuesUtil.getString(R.string.coping));
                        break;
                }
            }
            showLoadingDialog();
        }

        @Override
        public void onLoadingEnd() {
            // Restoring the default text keeps an operation-specific label such as the delete text
            // off the next dialog.
            hideProgress();
            resetLoadingText();
        }
    };
    /**
     * Field initializers run in declaration order after the super constructor. operateListener is
     * declared above and is therefore already set here, and context is whatever the super
     * constructor stored.
     */
    private OperateManager operateManager = new OperateManager(context, operateListener);
    /**
     * Holds the last value given to setListShown, and showErrorPage sets it to true. Event 12 and
     * registerAndLoad branch on it, and onLoadFinished shows the guide only while it is true.
     */
    private boolean isMultiSelect;

    // 处理操作菜单中点击的操作
    public void handleFileOperate(int position, ArrayList<ANObjectItem> selected, @Nullable Parcelable parcelable) {
        // selected must be non-empty. Its first item is the target of every single-item operation,
        // while delete, move, label, attributes, download and copy take the whole list.
        ANObjectItem item = selected.get(0);
        // The switch is keyed by the drawable resource id of the tapped menu entry. Most branches
        // call refreshAfterOperation as soon as the action has been started, which leaves
        // selection mode and resets the loading text before the action finishes.
        switch (position) {
            case R.drawable.img_file_open: {
                // With a saved list state, the presenter opens the item as a child, and selection
                // mode is left only once that completes. Without one, the item opens directly,
                // unless the guide flag is set, and selection mode is left at once.
                if (parcelable != null) {
                    presenter.openChild(parcelable, sortOrder, sortKey, item, new ContinueListener() {
                        @Override
                        public void onComplete() {
                            refreshAfterOperation();
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else {
                    if(!SharedPreference.getGuideUiIsShow()){
                    presenter.openItem(item, null, sortOrder, sortKey);
                    setListShown(true);
                }
                    refreshAfterOperation();
            }
            }break;
            case R.drawable.img_file_uncollected:
            case R.drawable.img_file_collected:
                operateManager.toggleCollect(item);
                refreshAfterOperation();
                break;
            case R.drawable.img_file_delete:
                operateManager.deleteItems(selected);
                refreshAfterOperation();
            break;
            case R.drawable.img_file_rename:operateManager.renameItem(item);
                refreshAfterOperation();
                break;
            case R.drawable.img_file_move:
                operateManager.moveItems(selected);
                refreshAfterOperation();
                break;
            case R.drawable.img_file_lock:
            case R.drawable.img_file_unlock:
            case R.drawable.img_file_qs:operateManager.toggleLock(item);
                refreshAfterOperation();
                break;
            case R.drawable.img_file_link:operateManager.openOutLink(item);
                refreshAfterOperation();
                break;
            case R.drawable.img_file_label:operateManager.labelItems(selected);
                refreshAfterOperation();
            break;
            case R.drawable.icon_recyclebin_attribute:operateManager.showAttributes(selected);
                refreshAfterOperation();
                break;
            case R.drawable.img_file_download:
                // Download leaves selection mode only from onComplete, so the selection stays
                // while the download is running.
                operateManager.download(selected, new ContinueListener() {
                    @Override
                    public void onComplete() {
                        refreshAfterOperation();
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError() {

                    }
                });
                break;
            case R.drawable.img_file_share:
                operateManager.openInnerLink(item);
                refreshAfterOperation();
                break;
            case R.drawable.img_file_comment:operateManager.commentItem(item);
                refreshAfterOperation();
                break;
            case R.drawable.img_file_copy:
                operateManager.copyItems(selected);
                refreshAfterOperation();
                break;
            case R.drawable.img_file_copylink:
                // Builds the item's link from shareType and shows it in a popup at the bottom. The
                // popup's dismiss lambda restores full window alpha.
                ShareLinkPopupWindow linkWindow = new ShareLinkPopupWindow(context, presenter.buildPath(item, shareType),
                        () -> setWindowAlpha(1.0f));
                linkWindow.showAtLocation(contentLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Flags the operation menu that another view is open. The dismiss handler in
                // bindOperateListeners restores alpha only when that flag is not reported.
                fileOperate.setOpenAnotherView(true);
                refreshAfterOperation();
                break;
        }
    }

    /**
     * Leaves selection mode and clears the selection. setSelectMode(false) makes the upload button
     * visible, so the last step hides it again at the root, where there is no current directory.
     */
    private void cancelMultiSelect() {
        setSelectMode(false);
        presenter.selectAll(false);
        presenter.updateTitle();
        setUploadVisible(presenter.getCurrentDir() == null ? false : true);
    }

    /**
     * 设置窗口的透明度
     */
    private void setWindowAlpha(float f) {

        // Writes the alpha into the activity window's attributes, so the whole page fades behind a
        // popup.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = f;
        activity.getWindow().setAttributes(lp);
        // Only the exact value 0.5f, which every popup passes on show, adds the dim-behind flag.
        // Any other value, such as 1.0f on dismiss, clears it.
        if (f == 0.5f) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 设置背景透明度
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every title bar tap is dropped while a load runs, so the bar cannot start a second
        // navigation or sort during one.
        if (isLoading) {
            return;
        }
        switch (id) {
            case R.id.ll_back:
                //父目录为根目录时直接关闭页面
                if(activity instanceof FileListPageActivity && presenter.getCurrentDir() !=null && "root".equals(presenter.getCurrentDir().mParentPath)){
                    activity.finish();
                }else{
                presenter.navigateBack(sortOrder, sortKey);
                if(SharedPreference.getIsInnerRoot() && activity instanceof FileListPageActivity){
                    SharedPreference.setIsInnerRoot(false);
                    activity.finish();
                }
                }
            break;

            case R.id.tv_title:
            case R.id.re_layout_sort:
                // The title and the sort area both open the sort popup anchored to the content.
                // The title bar views are handed over so the manager can set their state.
                sortOperateManager.showPopWindow(contentLayout);
                sortOperateManager.setTitleStatus(backLayout, allSelectView, titleView, uploadPlusLayout,
                        multiSelectLayout, cancelView);
                break;
            case R.id.rl_upload_plus:
                operateDialogManager.showPopupWindow(uploadPlusLayout);
                break;
            case R.id.rl_multiple_select:
                // Closes the upload popup first, so it does not stay open over the list in
                // selection mode.
                operateDialogManager.closePopupWindow();
                setSelectMode(true);
                break;
            case R.id.tv_allselect:
                // Asks the presenter for the opposite of the current label state. allSelected
                // itself changes only through setAllSelected.
                presenter.selectAll(!allSelected);
                break;
            case R.id.tv_cancel:
                cancelMultiSelect();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Messages.ActionPayload event) {
        if (presenter == null) {
            return;
        }
        switch (event.type) {
            case 4:
                // An insert or toggle-collect event without an item does no insert; type 5 then
                // refreshes the cache marks instead.
                if (event.item != null) {
                    presenter.insertItem(event.item);
                }
                break;
            case 5:
                if (event.item != null) {
                    presenter.toggleCollect(event.item);
                } else {
                    presenter.updateCacheMarks();
                }
                break;
            case 6:
                presenter.refreshCacheStatus();
                break;
            case 7:
                // The move result returns through operateListener, the same way menu operations
                // report theirs.
                MoveManager.INSTANCE.move(context, event.item, event.parentItems, operateListener);
                break;
            case 9:
                // event.parentItems must be non-empty. Only an event whose first item has an empty path
                // is forwarded.
                if (TextUtils.isEmpty(event.parentItems.get(0).path)) {
                    CopyManager.INSTANCE.copy(context, event.item, event.parentItems, operateListener);
                }
                break;
            case 10:
                presenter.removeItem(event.item);
                break;
            case 11:
                break;
            case 12:
                // When isMultiSelect is false, the host shows its own menu. Otherwise the
                // multi-item popup opens only if at least one item is selected.
                if (!isMultiSelect) {
                    callback.showOperateMenu();
                    break;
                }
                if (presenter.getSelectedItems().size() > 0) {
                    fileOperate.showFileOperatePopWindowForMultiOperate(contentLayout, presenter.getSelectedItems());
                }
                break;
            case 13:
                presenter.toggleCollected(event.item);
                break;
        }
    }

    /**
     * Wires list and grid taps, long presses, scrolling and both refresh gestures to the
     * presenter. The list and grid handlers follow the same rules, so either view behaves alike.
     */
    private void initListListeners() {
        listView.setOnItemClickListener(new SearchSwipeRefreshListView.XItemClickListener() {
            @Override
            public void onItemClick(int position) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                final ANObjectItem item = (ANObjectItem) fileListAdapter.getItem(position);
                // A null item from the adapter is ignored.
                if (item == null) return;
                // 多选
                if (fileListAdapter.getSelectMode()) {
                    // In selection mode a tap only toggles that row and never opens anything.
                    presenter.toggleSelect(position);
                } else {
                    // 文件夹
                    if (item.size == -1) {
                        // Items with size -1 are opened as directories. The list's scroll state is
                        // saved first and passed along, so the presenter can hand it back to
                        // renderItems for the way back.
                        Parcelable state = listView.getOnSaveInstanceState();
                        presenter.openItem(item, state, sortOrder, sortKey);
                    } else {
                        // Files open at most once per second. For example, taps at 10000 ms and
                        // 10600 ms open only the first, since 600 is not above 1000, while a tap
                        // at 11200 ms opens again. Math.abs also lets a tap through after the
                        // clock moves back by more than a second.
                        if (Math.abs(currentTime - lastClickTime) > 1000) {
                            lastClickTime = currentTime;
                            presenter.jumpToFile(item);
                        }
                    }
                }

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Position -1 is consumed without doing anything. Returning true marks every long
                // press as handled.
                if (position == -1) {
                    return true;
                }
                if (!fileListAdapter.getSelectMode()) {
                    // setSelectMode clears the selection first, so the pressed row, toggled
                    // afterwards, becomes the only selected item.
                    setSelectMode(true);
                    presenter.toggleSelect(position);
                } else {
                    presenter.toggleSelect(position);
                }
                return true;
            }
        });
        listView.setOnRefreshAndLoadListener(new SearchSwipeRefreshListView.OnRefreshAndLoadmoreListener() {
            @Override
            public void onRefresh() {
                //获取新数据
                presenter.reloadDirectory(sortOrder, sortKey);

            }

            @Override
            public void onLoadMore() {

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                final ANObjectItem anObjectItem = (ANObjectItem) gridAdapter.getItem(position);
                if (anObjectItem == null) {
                    return;
                }
                // 多选
                if (gridAdapter.getEditMode()) {
                    // The return ends the handler in edit mode, so a tap never opens an item while
                    // selecting.
                    presenter.toggleSelect(position);
                    return;
                } else {
                    //文件夹
                    if (anObjectItem.size == -1) {
                        // Folders open with the grid's own saved state, which renderItems restores
                        // only when the list is the shown view.
                        Parcelable state = gridView.onSaveInstanceState();
                        presenter.openItem(anObjectItem, state, sortOrder, sortKey);
                    } else {
                        //防止快速重复点击条目
                        if (Math.abs(currentTime - lastClickTime) > 1000) {
                            lastClickTime = currentTime;
                            presenter.jumpToFile(anObjectItem);
                        }
                    }
                }

            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == -1) {
                    return true;
                }
                if (!gridAdapter.getEditMode()) {
                    setSelectMode(true);
                    presenter.toggleSelect(position);
                } else {
                    presenter.toggleSelect(position);
                }
                return true;
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 停止滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 显示文档缩略图
                        gridAdapter.setThumbnailDisabled(false);
                        gridAdapter.notifyDataSetChanged();
                        break;
                    // 用户触屏滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        // 隐藏文档缩略图
                        gridAdapter.setThumbnailDisabled(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        refreshLayout.setColorSchemeResources(R.color.icon_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped immediately, before the reload is requested, so it
                // does not wait for the load to end.
                refreshLayout.setRefreshing(false);
                presenter.reloadDirectory(sortOrder, sortKey);
            }
        });
    }

    private void initTitleBar() {
        // context is cast to Activity, so this page needs an Activity context. contentLayout must
        // already be found, which createView does before calling this.
        Activity activity = (Activity) context;
        titleBarHelper = new LoadingPageView(activity);
        contentLayout.addView(titleBarHelper.view);
        titleBarHelper.onReady();
        titleBarHelper.setContentBackground(context.getResources().getColor(R.color.white));
                // Loading starts hidden. showLoading and onLoadFinished toggle it later.
                titleBarHelper.hideLoading();
        titleBarHelper.setOnRetryListener(
                new LoadingPageView.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        presenter.reloadDirectory(sortOrder, sortKey);
                    }
                });
        titleBarHelper.setOnItemClickListener(
                new LoadingPageView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view) {
                        // A tap on the loading page's item opens search, the same entry as the
                        // search row.
                        openSearch();
                    }
                });
    }

    @Override
    public void refreshItem(int position) {
        ANObjectItem item = null;
        // The shown view follows viewStyleCache for the current directory, so only that view's
        // adapter rebinds the row and the hidden one is left alone.
        item = presenter.getCurrentDir() == null ? null : viewStyleCache.getItem(presenter.getCurrentDir().getDocid());
        boolean showList = item == null || item.viewShowStyle;
        if (fileListAdapter != null && showList) {
            fileListAdapter.bindVisibleItem(position, listView.getListView());
        }
        if (gridAdapter != null && !showList) {
            gridAdapter.bindVisibleItem(position, gridView);
        }
    }

    //检查相机  --->打开相机
    private void openCamera() {
        // The camera is probed by opening it. On success the camera upload starts after the server
        // permission check; otherwise a dialog offers the app's system settings page.
        if (isCameraAvailable()) {
            startUploadWithPermission(UploadCameraActivity.class);

        }else{
            NormalDialog.Builder  builder = new NormalDialog.Builder(context,-1,-1,-1,-1,null);
            builder.setMessage(context.getResources().getString(R.string.dialog_permission_message));
            builder.setTitle(context.getResources().getString(R.string.dialog_camera_permission_title));
            builder.setNegativeButton(context.getResources().getString(R.string.dialog_button_cancel), new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(context.getResources().getString(R.string.dialog_peimission_setting), new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(
                        DialogInterface dialog,
                        int which) {
                    dialog.dismiss();
                    //跳转到权限设置
                    Intent intent = new Intent();
                    // Opens the system details page of this package, where the camera permission
                    // can be granted; the intent is started through context with NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);

                }
            });
            NormalDialog normaldialog = builder.create();
            normaldialog.show();
        }
    }

    public boolean isCameraAvailable() {
        // Returns true only if Camera.open() succeeds, and releases the camera at once so the
        // upload screen can open it. Any exception yields false, including the one from release
        // when Camera.open() returns null because there is no back-facing camera.
        try {
            Camera camera  = Camera.open();
            camera.release();
            return true;
        } catch (Exception e) {
        }
      return false;
    }

    public void registerAndLoad() {
        // Registration is guarded because EventBus rejects a second register of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // isFirstLoad turns false after showItems or showError. From then on each call re-sorts
        // through the host with the stored preference, or refreshes cache status when
        // isMultiSelect is true, and updates the sort menu.
        if (!isFirstLoad) {
            if (!isMultiSelect) {
                callback.sortFiles(SharedPreference.getSort(), false);
            } else {
                presenter.refreshCacheStatus();
            }
            sortOperateManager.setEnableState(SharedPreference.getSort());
        }
    }

    public void registerEventBusIfVisible() {
        // Registers only while the app is in the foreground, the screen is on and resume is not
        // blocked; otherwise it waits for a later call.
        if (!SystemUtil.isAppBackground() &&
                SystemUtil.isScreenOn() &&
                !isResumeBlocked &&
                !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void refreshFileList() {
        // Reloads with no folder and no extra value, only the shared sort pair.
        presenter.onTextEnteredWithExtra(null, null, sortOrder, sortKey);
    }

    public void reloadRootList() {
        // Loads the root list from the local database, with both arguments null.
        presenter.loadFromDb(null, null);
    }

    public void setResumeBlocked(boolean pause) {
        // Setting false allows registerEventBusIfVisible to register again.
        this.isResumeBlocked = pause;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    /**
     * 打开搜索
     */
    public void openSearch() {
        // Returns at once in selection mode of either view. Otherwise it unregisters from the
        // EventBus before leaving, and registerAndLoad or registerEventBusIfVisible registers
        // again later.
        if (fileListAdapter != null && fileListAdapter.getSelectMode()) {
            return;
        }
        if (gridAdapter != null && gridAdapter.getEditMode()) {
            return;
        }
        EventBus.getDefault().unregister(this);

        Intent intent = new Intent(context, SearchActivity.class);
        ANObjectItem currentDir = presenter.getCurrentDir();
        ArrayList<String> docids = new ArrayList<>();
        if(currentDir == null){ //没有目录的情况下,表示在首页
            ArrayList<ANObjectItem> list = presenter.getRootList();
            if(!CommonUtils.isNullOrEmpty(list)){
                for(ANObjectItem item:list){
                    if(!TextUtils.isEmpty(item.docid)){
                        docids.add(item.docid.replace(":","?")+"*");
                    }
                }
            }
        }else{
            docids.add(currentDir.docid.replace(":", "?") + "/*");
        }
        // The search activity receives the patterns together with the presenter's doc type and
        // type name in one bundle.
        String doctype = presenter.getDocType();
        String typeName = presenter.getTypeName();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("docids", docids);
        bundle.putString("doctype", doctype);
        bundle.putString("typeName", typeName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void release() {
        if (presenter != null) {
            // Later calls guard against the null presenter: the bus handler, sortAndShowItems,
            // onBackPressed and reload.
            presenter.disposeSubscriptions();
            presenter = null;
        }
        EventBus.getDefault().unregister(this);
    }

    public void closeOperateDialog(boolean close) {
        // Only acts after onReady has created the popup manager.
        if (operateDialogManager != null) {
            operateDialogManager.closePopupWindow();
        }
    }

    // 处理返回键,返回 true 表示已在页面内返回上一级
    public boolean onBackPressed() {
        // Acts only while the presenter exists, the root view is visible and no load is pending or
        // running; otherwise false leaves back to the host. Selection mode in either view is
        // cancelled first.
        if (presenter != null && view.getVisibility() == View.VISIBLE && !presenter.hasPendingLoad() && !isLoading) {
            if (fileListAdapter == null || !fileListAdapter.getSelectMode()) {
                if (gridAdapter != null && gridAdapter.getEditMode()) {
                    cancelMultiSelect();
                }
            } else {
                cancelMultiSelect();
            }
            // At a directory whose parent path is root, or while the guide flag is set, false
            // hands back to the host without navigating.
            if (activity instanceof FileListPageActivity && presenter.getCurrentDir() != null
                    && "root".equals(presenter.getCurrentDir().mParentPath)) {
                return false;
            }
            if (SharedPreference.getGuideUiIsShow()) {
                return false;
            }
            presenter.navigateBack(sortOrder, sortKey);
            // After navigating up from a location opened as an inner root, the flag is cleared
            // once and false lets the host close the page. In every other case true means the page
            // handled back itself.
            if (SharedPreference.getIsInnerRoot()) {
                SharedPreference.setIsInnerRoot(false);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Inflates the page layout, looks up each title bar and content view used later, sends both
     * search entry points to openSearch, and registers this object on the EventBus. onReady and
     * the listeners rely on these fields, so createView has to run first.
     */
    @Override
    public View createView() {
        // 加载页面布局
        View view = View.inflate(context, R.layout.page_filelist, null);
        // 初始化标题栏
        backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
        allSelectView = (ASTextView) view.findViewById(R.id.tv_allselect);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        sortLayout = (RelativeLayout) view.findViewById(R.id.re_layout_sort);
        uploadPlusLayout = (RelativeLayout) view.findViewById(R.id.rl_upload_plus);
        multiSelectLayout = (RelativeLayout) view.findViewById(R.id.rl_multiple_select);
        cancelView = (ASTextView) view.findViewById(R.id.tv_cancel);
        contentLayout = (FrameLayout) view.findViewById(R.id.fl_content);
        listView = (SearchSwipeRefreshListView) view.findViewById(R.id.lv_anyshare_file);
        gridView = (GridView) view.findViewById(R.id.gv_anyshare_file);
        // The footer of the list is disabled.
        listView.setFooterViewEnable(false);
        noContentLayout = (RelativeLayout) view.findViewById(R.id.ll_derectlist_nocontent);
        networkErrorLayout = (RelativeLayout) view.findViewById(R.id.ll_network_exception);
        errorText = (TextView) view.findViewById(R.id.tv_error_text);
        titleBarView = view.findViewById(R.id.rl_filelist_titlebar);
        listView.setOnSearchViewClickListener(new SearchSwipeRefreshListView.OnSearchViewClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.gv_refresh);
        searchView = view.findViewById(R.id.ll_searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        // initTitleBar needs contentLayout, which is found a few lines above.
        initTitleBar();
        allSelectView.setOnClickListener(this);
        uploadPlusLayout.setOnClickListener(this);
        multiSelectLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Starts true, so registerEventBusIfVisible registers nothing until setResumeBlocked(false) is
     * called.
     */
    private boolean isResumeBlocked = true;

    /**
     * 初始化并加载数据
     */
    @Override
    public void onReady() {
        if (this.fileOperate == null) {
            this.fileOperate = new FileOperate(context);
        }

        sortOperateManager = new FileSortOperateManager(context);
        presenter = new FileListPresenter(context, this, callback, sortOperateManager, docType);

        // A stored true means name ascending; false means time descending.
        if (SharedPreference.getSort()) { //默认为名称排序
            sortKey = "name";
            sortOrder = "asc";
        } else {
            sortKey = "time";
            sortOrder = "desc";
        }

        viewStyleCache = new ViewShowStyleDb();

        presenter.init(sortOrder, sortKey);
        operateDialogManager = new FileOperateDialogManager(context);
        initListListeners();
        initFileOperateListeners();
        initSortListeners();
        sortOperateManager.setEnableState(SharedPreference.getSort());
        // One search row: the page's, above the list and the grid alike; the list's own search
        // header is dropped. An inner location hides the row. It also sets a global flag that
        // suppresses the upload guide. This class only ever sets that flag to true.
        listView.setSearchHeadIsShow(false);
        if(this.isInnerLocation == true){
            searchView.setVisibility(View.GONE);
            SharedPreference.setIsInnerLocation(true);
        }else{
            searchView.setVisibility(View.VISIBLE);
        }
        // The list's scroll callbacks switch thumbnails the same way the grid listener does. They
        // need fileListAdapter, which renderItems creates with the first results.
        listView.setOnScrollStateChangedListener(new SearchSwipeRefreshListView.OnScrollStateChanged() {
            @Override
            public void Scrolling() {
                fileListAdapter.setThumbnailsDisabled(true);
            }

            @Override
            public void fling() {
                fileListAdapter.setThumbnailsDisabled(true);
            }

            @Override
            public void stopScroll() {
                fileListAdapter.setThumbnailsDisabled(false);
                fileListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Docid given to the location constructor; null with the other constructors. renderItems
     * scrolls both views to the matching item and hands it to new adapters, and sortAndShowItems
     * can open it.
     */
    private String selectedDocId;
    private String docType;

    public void setRestoreSelection(Boolean b) {
        // Read once by the next sortAndShowItems, which sets it back to true.
        restoreSelection = b;
    }

    public void setCallback(FileListCallback callback) {
        // Must be called before onReady, since the presenter receives the callback at
        // construction.
        this.callback = callback;
    }

    /**
     * Called right after an operation starts, not when it ends. It leaves selection mode and puts
     * back the default loading text.
     */
    private void refreshAfterOperation() {
        cancelMultiSelect();
        resetLoadingText();
    }
    private void initFileOperateListeners() {
        // Each upload type opens its activity after the server permission check. The camera entry
        // first probes the device, create-folder goes to operateManager, and chaojibiaoge requests
        // a URL and opens it.
        operateDialogManager.setFileOperateClickListener(new FileOperateDialogManager.IFileOperateClickListener() {
            @Override
            public void uploadCameraPic() {
               openCamera();
            }

            @Override
            public void uploadImage() {startUploadWithPermission(UploadImageActivity.class);
            }
            @Override
            public void chaojibiaoge() {
                   //超级表格接口
                HttpHelper.defaultBuilder()
                        .port(SharedPreference.getEacp())
                        .build()
                        .postObject(new AuthGetTextAppInfoBean(), new HttpHelper.ResultCallback<String>() {
                            @Override
                            public void onResult(@NonNull Resource<String> resource) {
                                // LOADING shows the loading dialog. On SUCCESS, value.url from the
                                // response is opened with ACTION_VIEW. A malformed body is only
                                // logged and nothing opens.
                                switch (resource.status) {
                                    case LOADING:
                                        showLoadingDialog();
                                        break;
                                    case SUCCESS:
                                        hideProgress();
                                        //打开返回的 URL
                                        try {
                                            JSONObject jsonObject = new JSONObject(resource.data);
                                            String url= jsonObject.getJSONObject("value").getString("url");
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri con = Uri.parse(url);
                                            intent.setData(con);
                                            context.startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case ERROR:
                                        hideProgress();
                                        ToastUtils.showMessage(resource.exception.errorMsg);
                                        break;
                                }
                            }
                        });

                }

            @Override
            public void uploadFile() {
                    startUploadWithPermission(UploadFileActivity.class);

            }

            @Override
            public void uploadAudio() {
                    startUploadWithPermission(UploadMusicActivity.class);

            }

            @Override
            public void uploadVideo() {
                    startUploadWithPermission(UploadVideoActivity.class);

            }

            @Override
            public void chooseAllClick() {
                // Enters selection mode, then setAllSelected(false) clears allSelected and shows
                // the file_all_select text, matching the empty selection setSelectMode left.
                setSelectMode(true);
                setAllSelected(false); //点击全选, 文字变为取消全选
             }

            @Override
            public void deleteFileClick(ANObjectItem item) {
             }

            @Override
            public void renameClick(String name, ANObjectItem item, int position) {

            }

            @Override
            public void deleteFileListClick(ArrayList<ANObjectItem> list) {
                // Delete results come back through operateListener, where codes 2 and 4 remove the
                // items.
                DeleteComponent.delete(context, list, operateListener);

            }

            @Override
            public void createDirClick() {
                // Passes the current directory, which is null at the root.
                operateManager.createDir(presenter.getCurrentDir());

            }
        });
        operateDialogManager.setOnFileOperateDialog(new FileOperateDialogManager.IFileOperateDialog() {
            @Override
            public void onDismiss() {
                // Dismissing the upload popup restores full window alpha; showing it dims the
                // window to 0.5.
                setWindowAlpha(1.0f);
            }

            @Override
            public void onShow() {
                setWindowAlpha(0.5f);
            }
        });
    }

    private void initSortListeners() {
        // View style entries save the choice per directory and switch views. Sort entries store
        // the preference, reload from the network and tell the host.
        sortOperateManager.setFileSortOperateClickListener(new FileSortOperateManager.IFileSortOperateClickListener() {
            @Override
            public void gridShowClick() {
                // Requires a current directory. The choice is saved under its docid, inserted the
                // first time and updated afterwards.
                ANObjectItem item =presenter.getCurrentDir();
                item.setViewShowStyle(false);
                if (viewStyleCache.getItem(item.docid) == null) {
                    viewStyleCache.save(item);
                } else {
                    viewStyleCache.updateViewShowStyle(item.docid, item.viewShowStyle);
                }
                // The cache is written first, so setSelectMode and later refreshItem calls already
                // treat the grid as the shown view.
                setSelectMode(false);
                presenter.updateTitle();
                switchViewMode(false);
            }

            @Override
            public void listShowClick() {
                // Same steps as the grid entry with the list choice, so afterwards the list counts
                // as the shown view.
                ANObjectItem item = presenter.getCurrentDir();
                item.setViewShowStyle(true);
                if (viewStyleCache.getItem(item.docid) == null) {
                    viewStyleCache.save(item);
                } else {
                    viewStyleCache.updateViewShowStyle(item.docid, item.viewShowStyle);
                }
                setSelectMode(false);
                presenter.updateTitle();
                switchViewMode(true);
            }

            @Override
            public void nameSortClick() {
            sortKey = "name";
            sortOrder = "asc";
                // isLoading blocks title bar taps until the reload reaches onLoadFinished.
                isLoading = true;
                sortOperateManager.setEnableState(true);
                SharedPreference.setSort(true);
                presenter.reloadOnNetwork();
                // true, true tells the host to sort by name and that a reload is under way.
                callback.sortFiles(true, true);
             }

            @Override
            public void timeSortClick() {
                sortKey = "time";
                sortOrder = "desc";
                isLoading = true;
                sortOperateManager.setEnableState(false);
                SharedPreference.setSort(false);
                presenter.reloadOnNetwork();
                // The time entry mirrors the name entry: stored false, time descending, and the
                // host is told false, true.
                callback.sortFiles(false, true);
             }
        });
        sortOperateManager.setFileSortOperate(new FileSortOperateManager.IFileSortOperate() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }

            @Override
            public void onShow() {
                setWindowAlpha(0.5f);

            }
        });
    }
   /**
    * true shows the list and hides the grid, false the reverse. The sort manager is told the same
    * mode so its menu matches.
    */
   public void switchViewMode(Boolean showmode){
       if(showmode){
           sortOperateManager.setShowState(true);
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }else{
           sortOperateManager.setShowState(false);
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    private void setEmptyState(boolean enable) {
        // An empty directory hides the multi-select button; a non-empty one shows it.
        setMultiSelectVisible(enable);
    }

    public void setShareType(int sharetype){
        this.shareType = sharetype;
    }

    /**
     * Same sort switch as the sort popup, but it does not store the preference, set isLoading or
     * call the host.
     */
    public void setSortByName(boolean enableSortByName) {
        sortKey = enableSortByName ? "name" : "time";
        sortOrder = enableSortByName ? "asc" : "desc";
        sortOperateManager.setEnableState(enableSortByName);
        presenter.reloadOnNetwork();
    }

    @Override
    public void showTitle(String title) {
        // An empty or null title falls back to the default file title.
        titleView.setText(TextUtils.isEmpty(title) ? ValuesUtil.getString(R.string.main_file) : title);
    }

    @Override
    public void setMoreOperateEnabled(boolean enable) {
        // Posts ToggleState code 14 with the flag, for whichever subscriber enables more
        // operations.
        EventBus.getDefault().post(new Messages.ToggleState(14, enable));
    }

    @Override
    public void setUploadVisible(boolean enable) {
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        uploadPlusLayout.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setAllSelected(boolean enable) {
        allSelected = enable;
        if (enable) {
            // true shows the deselect-all text and false the select-all text.
            allSelectView.setText(R.string.file_all_deselect);
        } else {
            allSelectView.setText(R.string.file_all_select);
        }
    }

    @Override
    public void setMultiSelectVisible(boolean enable) {
        multiSelectLayout.setEnabled(enable);
        // GONE here removes the button's space, unlike the INVISIBLE used by setSelectMode.
        multiSelectLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finishRefresh() {
        // Ends the list's refresh state, then runs the shared end-of-load steps.
        listView.onRefreshAndLoadComplete();
        onLoadFinished();
    }

    @Override
    public void onLoadFinished() {
        titleBarHelper.hideLoading();
        // The upload button is left alone while selection mode is on, where setSelectMode has hidden
        // it.
        if (presenter != null && cancelView.getVisibility() != View.VISIBLE) {
            setUploadVisible(presenter.getCurrentDir() != null);
        }
        // The upload guide needs a shown count of 0, the guide flag off, isMultiSelect true and no
        // inner location; showGuide raises the count, so it appears once.
        if (SharedPreference.getGuideUiPlus() == 0 && !SharedPreference.getGuideUiIsShow() && isMultiSelect
                && !SharedPreference.getIsInnerLocation()) {
            showGuide(uploadPlusLayout);
        }
        isLoading = false;
    }

    @Override
    public void showLoading(String text) {
        // A null text falls back to the default loading string. isLoading stays true until
        // onLoadFinished.
        isLoading = true;
        String message = text == null ? ValuesUtil.getString(R.string.loading) : text;
        titleBarHelper.setLoadingText(message);
        titleBarHelper.showLoading();
    }

    @Override
    public void setListShown(boolean shown) {
        // The root view is shown only when shown is true. The host callback receives the
        // inverse value.
        isMultiSelect = shown;
        if (shown) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        // The host is told the opposite of shown.
        callback.setMultiSelect(!shown);
    }

    @Override
    public void setSelectMode(boolean enable) {
        ANObjectItem item = null;
        item = presenter.getCurrentDir() == null ? null : viewStyleCache.getItem(presenter.getCurrentDir().getDocid());
        boolean showList = item == null || item.viewShowStyle;
        // 底部栏
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setBottomVisible(enable);
        }else if(activity instanceof FileListPageActivity){
            ((FileListPageActivity)activity).setOperationVisible(enable);
        }
        // Entering or leaving selection mode always starts from an empty selection.
        if (presenter != null) presenter.selectAll(false);
        // 适配器
        if (fileListAdapter != null && showList) {
            fileListAdapter.setSelectMode(enable);
        }
        if (gridAdapter != null && !showList) {
            gridAdapter.setEditMode(enable);
        }
        notifyItemsChanged();
        // 控件
        allSelectView.setVisibility(enable ? View.VISIBLE : View.GONE);
        // Select-all and cancel replace back, upload and multi-select. Other methods test
        // cancelView's visibility to tell whether selection mode is on.
        cancelView.setVisibility(enable ? View.VISIBLE : View.GONE);
        backLayout.setVisibility(!enable ? View.VISIBLE : View.GONE);
        // Upload and multi-select turn INVISIBLE, keeping their space. cancelMultiSelect and
        // onLoadFinished then adjust upload by directory.
        uploadPlusLayout.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
        multiSelectLayout.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
    }

    public void showGuide(RelativeLayout adddRoot) {
        // Builds a guide pointing at the given layout. Its image depends on the language: zh-cn,
        // zh-tw, or the English one for anything else.
        guideView = new GuideView(context);
        ImageView textView = new ImageView(context);
        String language = SystemUtil.getLanguage(context);
        if (language.equals("zh-cn")) {
            textView.setImageResource(R.drawable.new_guide_plus);
        }else if(language.equals("zh-tw")){
            textView.setImageResource(R.drawable.new_guide_plus_ft);
        } else {
            textView.setImageResource(R.drawable.new_guide_plus_en);
            }
        textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ImageView buttonView = new ImageView(context);
        buttonView.setImageResource(R.drawable.coorperation_btn_bg);
        buttonView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The custom button is fully transparent, so only the circle around the target and the
        // image are seen.
        buttonView.setAlpha(0);

        guideView = new GuideView.Builder(context)
                .targetView(adddRoot)
                .textGuideView(textView)
                .customGuideView(buttonView)
                .offset(270, -30)
                .direction(GuideView.Direction.LEFT_BOTTOM)
                .shape(GuideView.MyShape.CIRCULAR)
                .radius(50)
                .contain(false)
                .backgroundColor(ValuesUtil.getColor(R.color.bg_shadow))
                .clickListener(new GuideView.OnGuideViewClickListener() {
                    @Override
                    public void onClickedGuideView() {
                        // Tapping the guide dismisses it and clears the guide flag that
                        // onBackPressed and handleFileOperate check.
                        guideView.dismiss();
                        SharedPreference.setGuideUiIsShow(false);
                    }
                })
                .build();
        // Shown only while the stored count is 0, and the count then becomes 1, so later calls
        // build a guide without showing it.
        int  count = SharedPreference.getGuideUiPlus();
        if(count ==0) {
            guideView.show();
            count = count+1;
            SharedPreference.setGuideUiPlus(count);
        }
    }

    @Override
    public void toggleCollected(String docId) {
        // Forwards the docid to the host, which owns the collected state shown outside this page.
        callback.toggleCollected(docId);
    }

    @Override
    public void setLoadingText(String text) {
        // Does nothing when context is not a BaseActivity; the dialog methods below follow the
        // same rule.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).setLoadingText(text);
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        ((MainActivity) activity).setBottomVisible(enable);
        setSelectMode(enable);
        setAllSelected(enable);
    }

    @Override
    public void notifyItemsChanged() {
        // Both adapters are notified, shown or hidden, so switching views shows current data.
        if (fileListAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
        }
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hideProgress() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).cancelLoadingDialog();
        }
    }

    @Override
    public void resetLoadingText() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).setLoadingText(ValuesUtil.getString(R.string.loading_text));
        }
    }

    /**
     * Runs on the main thread. It shows the error layout with the title, hides the empty layout
     * and multi-select, detaches both adapters and finishes the refresh.
     */
    @Override
    public void showErrorPage(final ArrayList<ANObjectItem> items, final String title) {
        MainThread.runOnMainThread(() -> {
            noContentLayout.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
            setEmptyState(false);
            errorText.setText(title);

            // With the adapters null, the next renderItems builds new ones and attaches them
            // again.
            if (fileListAdapter != null) {
                fileListAdapter = null;
            }
            if (gridAdapter != null) {
                gridAdapter = null;
            }
            listView.setAdapter(fileListAdapter);
            gridView.setAdapter(gridAdapter);
            isMultiSelect = true;
            finishRefresh();
        });
    }

    @Override
    public void updateItems(ArrayList<ANObjectItem> items) {
        // Does nothing before renderItems has created both adapters. Null or empty items become an
        // empty list with the empty layout shown and multi-select hidden; otherwise multi-select
        // reappears unless selection mode is on.
        if (fileListAdapter != null && gridAdapter != null) {
            ArrayList<ANObjectItem> model = null;
            if (CommonUtils.isNullOrEmpty(items)) {
                model = new ArrayList<>();
                setEmptyState(false);
                noContentLayout.setVisibility(View.VISIBLE);
            } else {
                model = items;
                noContentLayout.setVisibility(View.GONE);
                if (cancelView.getVisibility() != View.VISIBLE) {
                    setEmptyState(true);
                }
            }

            fileListAdapter.setItems(model);
            fileListAdapter.notifyDataSetChanged();
            gridAdapter.setItems(model);
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showItemsWithExtra(ArrayList<ANObjectItem> items, Parcelable list) {
        // Sorting runs on the worker thread, and rendering with the saved list state goes back to
        // the main thread.
        WorkThread.getInstance().post(() -> {
            ArrayList<ANObjectItem> sortedItems = presenter.sortItems(items);
            MainThread.runOnMainThread(() -> renderItems(sortedItems, list));
        });
    }

    @Override
    public void renderItems(ArrayList<ANObjectItem> items, Parcelable list) {
        // finishRefresh() runs first. It ends the pull-to-refresh, hides the loading view and clears
        // isLoading.
        finishRefresh();
        // A successful render always hides the network error layout that showErrorPage may have
        // shown.
        networkErrorLayout.setVisibility(View.INVISIBLE);
        if (CommonUtils.isNullOrEmpty(items)) {
            setEmptyState(false);
            noContentLayout.setVisibility(View.VISIBLE);
        } else {
            noContentLayout.setVisibility(View.GONE);
            // Multi-select reappears only outside selection mode, which shows the cancel button.
            if (cancelView.getVisibility() != View.VISIBLE) {
                setEmptyState(true);
            }
        }
        // Adapters are created on the first render, or after showErrorPage cleared them, and
        // refilled otherwise. The operation listeners are bound again on every render.
        if (fileListAdapter == null) {
            fileListAdapter = new FileListAdapter(activity, items, selectedDocId);
            listView.setAdapter(fileListAdapter);
        } else {
            fileListAdapter.setItems(items);
            fileListAdapter.notifyDataSetChanged();
        }
        if (gridAdapter == null) {
            gridAdapter = new FileGridAdapter(activity, items, selectedDocId);
            gridView.setAdapter(gridAdapter);
        } else {
        gridAdapter.setItems(items);
        gridAdapter.notifyDataSetChanged();
       }
        bindOperateListeners(fileListAdapter, gridAdapter);
        //返回时定位
        if (selectedDocId != null && selectedDocId.length() > 0) {
            for(int i=0;i<items.size();i++){
                if(selectedDocId.equals(items.get(i).docid)){
                    listView.setSelection(i);
                    gridView.setSelection(i);

                }
            }
        }
        ANObjectItem item = null;
        // The view mode is chosen after the data is set: list unless the current directory has a
        // grid entry in viewStyleCache. Saved scroll state is restored only for the list.
        item = presenter ==null ? null : presenter.getCurrentDir() == null ? null : viewStyleCache.getItem(presenter.getCurrentDir().getDocid());
        boolean showList = item == null || item.viewShowStyle;
        switchViewMode(showList);
        if(list !=null &&showList){
            listView.restoreInstanceState(list);
        }
        // The rendered list goes back to the presenter last. The guard covers a release that ran
        // while the sorting work was posted.
        if (presenter != null) {
            presenter.setItems(items);
        }
    }

    public void bindOperateListeners(FileListAdapter fileListAdapter, FileGridAdapter gridAdapter) {
        // Routes menu taps to handleFileOperate, and opens the menu from a list row's item click
        // or a grid cell's arrow. Opening dims the window to 0.5, and closing restores it unless
        // another view is open.
        fileOperate.setFileOperate(new FileOperate.IFileOperate() {
                 @Override
                 public void dismiss(boolean openAnotherView) {
                     if (!openAnotherView) {
                         setWindowAlpha(1.0f);
                     }
                 }

                 @Override
                 public void onClick(int resId, ArrayList<ANObjectItem> selected) {
                     // The list's state is passed for every operation, even when the grid is
                     // shown; only the open entry reads it.
                     Parcelable state = listView.getOnSaveInstanceState();
                     handleFileOperate(resId, selected,state);
                 }

                 @Override
                 public void show() {
                     setWindowAlpha(0.5f);

                 }
             }
        );
                 fileListAdapter.setListener(new FileListAdapter.FileActionListener() {
                     @Override
                     public void onItemClick(int position, ANObjectItem item) {
                         // The menu opens for the tapped item with false as its last argument, the
                         // same way as from the grid arrow below.
                         fileOperate.showFileOperatePopWindow(contentLayout, position, item, false);
                         setWindowAlpha(0.5f);
                     }

                     @Override
                     public void onArrowClick(int position, ANObjectItem item) {

                     }
                 });

                 gridAdapter.setItemListener(new FileGridAdapter.GridItemListener() {
                     @Override
                     public void onArrowClick(int position, ANObjectItem item) {
                         fileOperate.showFileOperatePopWindow(contentLayout, position, item, false);
                         setWindowAlpha(0.5f);
            }

            @Override
            public void onDetailClick(int position, ANObjectItem item) {

        }

    });
    }

    @Override
    public void showItems(ArrayList<ANObjectItem> items) {
        callback.addFiles(items);
        isFirstLoad = false;
    }

    @Override
    public void sortAndShowItems(final ArrayList<ANObjectItem> items) {
        if (presenter == null) { return; }

        WorkThread.getInstance().post(() -> {
            ArrayList<ANObjectItem> sortedItems = presenter.sortItems(items);

            MainThread.runOnMainThread(() -> {
                renderItems(sortedItems, null);

                if (!restoreSelection) {
                    for (ANObjectItem item : items) {
                        // Each item's docid must be non-null, since equals is called on it.
                        if (item.docid.equals(selectedDocId)) {
                            presenter.jumpToFile(item);
                            break;
                        }
                    }
                    restoreSelection = true;
                }
            });
        });
    }

    @Override
    public void reload() {
        if (presenter != null) {
            presenter.reloadDirectory(sortOrder, sortKey);
        }
    }

    @Override
    public void showError(String errorText) {
        callback.showErrorView(errorText);
        isFirstLoad = false;
    }

    @Override
    public void showLoadingDialog() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoadingDialog();
        }
    }

    public void onPageShown() {
    }

    /**
     * Host side of the page. This class itself calls setMultiSelect, addFiles, toggleCollected,
     * sortFiles, showErrorView, showOperateMenu and startActivityFor, none with a null check; the
     * presenter also receives this callback.
     */
    public interface FileListCallback {
        /**
         * Receives the opposite of the value passed to setListShown.
         */
        void setMultiSelect(boolean state);

        void addFiles(ArrayList<ANObjectItem> items);

        void toggleCollected(String docId);

        /**
         * sortByName is true for name order. isReLoading is true from the sort popup and false
         * from registerAndLoad.
         */
        void sortFiles(boolean sortByName, boolean isReLoading);

        void showErrorView(String errorText);

        void showLoading();

        void exitSelectMode();

        void showOperateMenu();

        void setSearchVisible(boolean visible);

        void setSortVisible(boolean visble);

        void hideLoading();

        void startActivityFor(Intent intent);

        void startActivityForResult(Intent intent, int requestCode);
    }

    //检查上传权限后跳转
    private void startUploadWithPermission(final Class<?> clazz){
        // Asks the server whether the user may create items in the current directory. A result of
        // 0 starts the given upload activity through the host with that directory as
        // destParentItem; any other result shows the no-permission toast. Requires a current
        // directory, since its docid is read.
        final ANObjectItem item = presenter.getCurrentDir();
        CheckPermissionBean checkPermissionBean = new CheckPermissionBean(item.docid, SharedPreference.getUserId(), AppConstants.CHECK_PERM_FOR_NEW_CREATE);

        HttpHelper.defaultBuilder()
                .port(SharedPreference.getEacp())
                .build()
                .postObject(checkPermissionBean, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        switch (resource.status) {
                            case LOADING:
                                break;
                            case SUCCESS:
                                Intent intent = new Intent(context, clazz);
                                try {
                                    JSONObject jsonObject = new JSONObject(resource.data);
                                    // For example, {"result":0} starts the upload and {"result":1}
                                    // shows the toast. A body without an integer result throws
                                    // JSONException, which is only printed, so nothing opens.
                                    int result = jsonObject.getInt("result");
                                    if (result == 0) {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("destParentItem", item);
                                        intent.putExtras(bundle);
                                        callback.startActivityFor(intent);

                                    }else{
                                        ToastUtils.showMessage(R.string.toast_upload_fail_no_permission_do_operation);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case ERROR:
                                ApiException exception = resource.exception;
                                if (exception != null) {
                                    // Missing-object codes for the source or the destination share
                                    // one message, and other errors show the server's text. An
                                    // error without an exception shows nothing.
                                    switch (exception.errorCode) {
                                        //文件或文件夹不存在
                                        case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                                        case ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NOT_EXISTS:
                                            ToastUtils.showMessage(R.string.toast_upload_fail_folder_is_not_exist);
                                            break;
                                        default:
                                            ToastUtils.showMessage(exception.errorMsg);
                                    }
                                }
                                break;
                            }
                        }
                });
    }
}
