/*
 * Shows the contents of a cloud folder as a list or a grid and handles multi-select, sorting,
 * search and per-file operations. The actual file work is delegated to a
 * CloudFileOperatePresenter; this page implements FileListView so the presenter can push results
 * back, and it reports mode, path and selection changes to a FileListCallback host. initView must
 * run before initData, because initData uses listView, gridView and searchView. initData creates
 * the presenter, applies the stored sort and list/grid preferences, starts the first load and
 * installs every listener. The presenter then calls bindFileList, which builds fresh adapters and
 * the file-operate popup listener; updateFileList only swaps data into adapters that already
 * exist. EventBus ActionEvents and popup callbacks are turned into presenter calls.
 */
package com.lanmeto.anyshare.file.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanmeto.anyshare.appwidght.LoadingPage;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.FileMoreOperateManager;
import com.lanmeto.anyshare.customview.FileOperate;
import com.lanmeto.anyshare.customview.FileOperateDialogManager;
import com.lanmeto.anyshare.customview.FileSortOperateManager;
import com.lanmeto.anyshare.customview.listview.SearchSwipeRefreshListView;
import com.lanmeto.anyshare.file.presenter.CloudFileOperatePresenter;
import com.lanmeto.anyshare.file.ui.FileGridAdapter;
import com.lanmeto.anyshare.file.ui.FileListAdapter;
import com.lanmeto.anyshare.global.AppEvent;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.search.ui.SearchActivity;
import com.lanmeto.anyshare.util.CollectionUtils;
import com.lanmeto.anyshare.util.FileSortUtil;
import com.lanmeto.anyshare.util.NetworkUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.customview.GuideView;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FileListPage extends com.lanmeto.libcommon.base.BasePage implements View.OnClickListener,FileListView {
    /**
     * Static, so all FileListPage instances share it. Every assignment in this class pairs "name"
     * with "asc" and "time" with "desc". Both values are passed to the presenter on navigation and
     * refresh, and sortField is also passed to FileSortUtil.
     */
    public static String sortField = "name";
    public static String sortOrder = "asc";
    private LoadingPage loadingPage;
    private View titleBar;
    /**
     * Written only by setMultiSelectMode and showErrorView; switchMultiSelect does not change it,
     * because its parameter shares this name. It is read by the guide check in onLoadFinished and
     * by ActionEvent types 9 and 12.
     */
    private boolean multiSelectMode;
    public CloudFileOperatePresenter presenter;
    GuideView guideView;
    //控件定义
    private LinearLayout backLayout;//返回按钮
    private ASTextView selectAllView;//全选
    private TextView titleView;  //标题
    private RelativeLayout sortLayout;  //排序按钮
    private RelativeLayout uploadPlusLayout;  //上传按钮
    private RelativeLayout multiSelectLayout;  //多选按钮
    private ASTextView cancelView; //取消
    private FrameLayout contentLayout;
    /**
     * Mirrors the select-all label set in setAllSelected; the tv_allselect click asks the
     * presenter for the opposite state.
     */
    private boolean allSelected = false;
    private SearchSwipeRefreshListView listView;
    private GridView gridView;
    private SwipeRefreshLayout swipeRefresh;
    private View searchView;
    private FileOperate fileOperate;
    private int pageIndex = 0;
    private FileOperateDialogManager operateDialogManager;
    private FileListCallback callback;
    private FileSortOperateManager sortOperateManager;
    private FileMoreOperateManager moreOperateManager;
    private RelativeLayout emptyLayout;
    private RelativeLayout networkErrorLayout;
    private TextView errorText;
    private FileListAdapter listAdapter;
    private FileGridAdapter gridAdapter;
    private String docType;
    /**
     * Shared by the list and grid click handlers, so a file opened from either view starts the
     * same 1000 ms window. It is updated only when a file actually opens.
     */
    private long lastClickTime = 0L;
    /**
     * Starts true and becomes false once the presenter reports a selection or an opened folder;
     * restoreViewState reapplies the stored preferences only when it is false.
     */
    private boolean needsReload = true;
    /**
     * While true, unregisterIfIdle leaves the EventBus registration in place.
     */
    private boolean keepEventBus = true;

    /**
     * The presenter receives whatever value this field holds when initData runs, so set it before
     * that. setMultiSelectMode and several listeners also call it without a null check.
     */
    public void setCallback(FileListCallback callback) {
        this.callback = callback;
    }

    public FileListPage(Activity activity,BaseFragment fragment) {
        super(activity,fragment);
    }



    @Override
    public void onClick(View v) {
        // Every view given this listener in initView is routed here by its id.
        switch (v.getId()) {
            case R.id.tv_cancel:    //取消全选
                exitMultiSelect();
                break;

            case R.id.ll_back: //返回上一级
                // Passes the current sort so the parent folder is listed in the same order.
                presenter.goBack(sortOrder, sortField);
                break;

            case R.id.tv_title: //显示标题时也可对文件夹进行排序
            case R.id.re_layout_sort: //排序按钮
                sortOperateManager.showPopWindow(contentLayout);
                // Gives the sort manager the title-bar views so it can update them while its popup
                // is open.
                sortOperateManager.setTitleStatus(backLayout, selectAllView, titleView, uploadPlusLayout, multiSelectLayout, cancelView);
                break;

            case R.id.tv_allselect:
                // Equivalent to !allSelected: when everything is selected it asks for
                // deselect-all, otherwise for select-all.
                presenter.selectAll(allSelected ? false : true);
                break;

            case R.id.rl_multiple_select:  //多选
                // Closes the upload popup before switching the title bar into selection mode.
                operateDialogManager.closePopupWindow();
                switchMultiSelect(true);
                break;

            case R.id.rl_upload_plus://上传按钮
                operateDialogManager.showPopupWindow(uploadPlusLayout);
                break;
            default:
                break;
        }
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.page_filelist, null);
        backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
        selectAllView = (ASTextView) view.findViewById(R.id.tv_allselect);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        sortLayout = (RelativeLayout) view.findViewById(R.id.re_layout_sort);
        uploadPlusLayout = (RelativeLayout) view.findViewById(R.id.rl_upload_plus);
        multiSelectLayout = (RelativeLayout) view.findViewById(R.id.rl_multiple_select);
        cancelView = (ASTextView) view.findViewById(R.id.tv_cancel);
        contentLayout = (FrameLayout) view.findViewById(R.id.fl_content);
        listView = (SearchSwipeRefreshListView) view.findViewById(R.id.lv_anyshare_file);
        gridView = (GridView) view.findViewById(R.id.gv_anyshare_file);
        // Load-more is switched off; onLoadMore in setupListListeners is empty as well.
        listView.setFooterViewEnable(false);//先禁用上下拉
        emptyLayout = (RelativeLayout) view.findViewById(R.id.ll_derectlist_nocontent);
        networkErrorLayout = (RelativeLayout) view.findViewById(R.id.ll_network_exception);
        errorText = (TextView) view.findViewById(R.id.tv_error_text);
        titleBar = view.findViewById(R.id.rl_filelist_titlebar);
        // Search can be opened from three places: this list header, searchView below, and the
        // loading page's search click in initLoadingPage. All of them go through openSearch.
        listView.setOnSearchViewClickListener(new SearchSwipeRefreshListView.OnSearchViewClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        //设置刷新的下拉view
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.gv_refresh);
        searchView = view.findViewById(R.id.ll_searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        // Must come after contentLayout is found, because initLoadingPage adds the loading view
        // into it.
        initLoadingPage();
        //设置列表的点击事件
        selectAllView.setOnClickListener(this);
        uploadPlusLayout.setOnClickListener(this);
        multiSelectLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // Guarded because restoreViewState also registers; greenrobot EventBus throws if the same
        // subscriber is registered twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private void initLoadingPage() {
        // Casts the context, so this page only works when its context is a MainActivity.
        loadingPage = new LoadingPage((MainActivity) context);
        contentLayout.addView(loadingPage.contentView);
        loadingPage.initEvents();
        loadingPage.setPageBackground(context.getResources().getColor(R.color.white));
        // Hidden at start so the list inside contentLayout is visible until showLoadingWithText is
        // called.
        loadingPage.hideLoading();  //一开始隐藏loadingPage，显示contentLayout
        loadingPage.setLoadingPageListener(new LoadingPage.LoadingPageListener(){
        });
        loadingPage.setSearchClickListener(new LoadingPage.ISearchClickListner() {
            @Override
            public void onClick() {
                openSearch();
            }
        });
    }

    public void openSearch() {
        if ((listAdapter != null && listAdapter.isSelectMode()) ||
                (gridAdapter != null && gridAdapter.isSelectMode()))
            return;
        // Stops this page handling ActionEvents while the search screen is open; restoreViewState
        // registers it again.
        EventBus.getDefault().unregister(this);
        Intent searchIntent = new Intent(context, SearchActivity.class);
        ANObjectItem item = presenter.getCurrentItem();
        ArrayList<String> docids = new ArrayList<String>();
        if (item == null) {
            ArrayList<ANObjectItem> fileInfos = presenter.getRootItems();
            if (!CollectionUtils.isEmpty(fileInfos)) {
                for (ANObjectItem fileInfo : fileInfos) {
                    if (!TextUtils.isEmpty(fileInfo.docid))
                        docids.add(fileInfo.docid.replace(":", "?") + "*");
                }
            }
        } else {
            docids.add(item.docid.replace(":", "?") + "/*");
        }

        // The doc type and type name go along so the search screen can scope its results.
        String doctype = presenter.getDocType();
        String typeName = presenter.getTypeName();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("docids", docids);
        bundle.putString("doctype", doctype);
        bundle.putString("typeName", typeName);
        searchIntent.putExtras(bundle);
        context.startActivity(searchIntent);
    }

    @Override
    public void setUploadPlusVisible(boolean visible) {
        // Uses INVISIBLE rather than GONE, so the button keeps its space in the title bar.
        uploadPlusLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setMultiSelectVisible(boolean visible) {
        // Disables the button as well as hiding it; GONE removes it from the layout.
        multiSelectLayout.setEnabled(visible);
        multiSelectLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMultiSelectMode(boolean visible) {
        // Besides storing the flag, this shows or hides the whole page root (hidden means
        // INVISIBLE, so it still takes layout space). It then reports the inverse to the callback
        // as edit mode, so the callback must already be set.
        multiSelectMode = visible;
        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.INVISIBLE);
        }
        callback.setEditMode(!visible);

    }

    /**
     * 显示引导页
     * @param anchor
     */
    public void showGuide(RelativeLayout anchor){
        guideView = new GuideView(context);
        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.new_guide_plus);
        image.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView buttonImage = new ImageView(context);
        buttonImage.setImageResource(R.drawable.coorperation_btn_bg);
        buttonImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A fully transparent centre view fills the highlighted circle without drawing anything
        // over the anchor.
        buttonImage.setAlpha(0f);
        guideView = GuideView.Builder.newInstance(context)
                .setTargetView(anchor)
                .setCustomGuideView(image)
                .setCenterView(buttonImage)
                .setOffset(270,-30)
                .setDirection(GuideView.Direction.LEFT_BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setRadius(50)
                .setShowOnce(false)
                .setBgColor(context.getResources().getColor(R.color.bg_shadow))
                .setOnClickCallback(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // Tapping the guide hides it and stores the guide as disabled.
                        guideView.hide();
                        PrefsUtil.setGuideEnabled(context,false);
                    }
                })
                .build();
        // The guide appears only while the stored count is 0; after showing it, the count is
        // written as 1, so a later call finds 1 and skips show().
        int count = PrefsUtil.getGuideCount(context);
        if(count == 0){
            guideView.show();
            PrefsUtil.setGuideCount(context, ++count);
        }
    }

    @Override
    public void showLoadingWithText(String text) {
        String loadText = text;
        // A null text falls back to R.string.loading.
        if (loadText == null)
            loadText = ResourceUtil.getString(R.string.loading, context);
        loadingPage.setLoadingText(loadText);
        loadingPage.showLoading();
    }

    @Override
    public void onLoadFinished() {
        loadingPage.hideLoading();
        if (presenter != null) {
            // The upload button appears only inside a folder; at the root (current item null) it
            // is hidden.
            setUploadPlusVisible((presenter.getCurrentItem() != null));//上方批量上传按钮
        }
        // The guide needs a stored count of 0, not pick mode, multiSelectMode true and the guide
        // not yet finished. Only then is it anchored on the upload button.
        if (PrefsUtil.getGuideCount(context) == 0 && !PrefsUtil.isPickMode(context)) {//若是第一次进入当前页,多选模式下,无新手引导,则显示新手引导
            if (multiSelectMode && !PrefsUtil.isGuideFinished(context)) {//显示批量上传的新手引导

                showGuide(uploadPlusLayout);
            }

        }
    }

    @Override
    public void dismissOperateDialog() {
        // closeOperateDialog ignores its argument.
        closeOperateDialog(false);
    }


    @Override
    public void initData() {
        fileOperate = new FileOperate(context);
        sortOperateManager = new FileSortOperateManager(context);
        // sortOperateManager is created first because the presenter takes it in its constructor.
        presenter = new CloudFileOperatePresenter(context, this, callback, sortOperateManager);
        // The sort preference is read before loadFileList below, so the first load already uses
        // the stored order.
        if (PrefsUtil.isSortByName(context)) {//本地缓存是否为按文件名排序来的设置其对应数值
            sortField = "name";
            sortOrder = "asc";
        } else {
            sortField = "time";
            sortOrder = "desc";
        }
        // The stored list/grid preference picks the visible view: list shown and grid GONE, or the
        // reverse.
        sortOperateManager.setShowState(PrefsUtil.isListMode(context, true));
        listView.setVisibility(PrefsUtil.isListMode(context, true) ? View.VISIBLE : View.GONE);
        gridView.setVisibility(PrefsUtil.isListMode(context, true) ? View.GONE : View.VISIBLE);
        presenter.loadFileList(sortOrder, sortField);
        //添加文件操作对话框管理类
        operateDialogManager = new FileOperateDialogManager(context);
        moreOperateManager = new FileMoreOperateManager(context);
        setupListListeners();//列表中某个item监听
        setupDialogListeners();//底部弹出对话框各个item的监听
        setupMoreOperateListener();//打开文件详情时底部各个item监听
        setupSortListener();//顶部排序按钮监听
        //根据本地缓存判断应设filebar为何种状态
        sortOperateManager.setEnableState(PrefsUtil.isSortByName(context));
        // Opening with tag 1 means the page was started for a specific item. The search header is
        // then hidden and the doc type is taken from the "anObjectItem" extra, both into the
        // docType field (used for mergeShare) and into the presenter.
        Intent intent = ((Activity) MainActivity.instance).getIntent();
        if (intent != null && 1 == intent.getIntExtra("tag", 0)) {
            listView.setSearchHeadIsShow(false);
            searchView.setVisibility(View.GONE);
            presenter.setDocType((docType = ((ANObjectItem) intent.getExtras().getSerializable("anObjectItem")).doctype));
        } else {
            listView.setSearchHeadIsShow(true);
            searchView.setVisibility(View.VISIBLE);
        }
        // These callbacks use listAdapter, which bindFileList creates.
        listView.setOnScrollStateChangedListener(new SearchSwipeRefreshListView.OnScrollStateChanged() {
            @Override
            public void stopScroll() {
                listAdapter.setScrolling(false);
                // Rebinds the visible rows once the scrolling flag is cleared.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void fling() {
                listAdapter.setScrolling(true);
            }

            @Override
            public void Scrolling() {
                listAdapter.setScrolling(true);
            }
        });

    }

    /**
     * true selects the list and false the grid. The view null checks let it run before initView,
     * but sortOperateManager must already exist. Unlike listShowClick, it writes no preference and
     * does not notify the callback.
     */
    public void applyShowState(boolean showState) {
        if (listView != null && gridView != null) {
            listView.setVisibility(showState ? View.VISIBLE : View.GONE);
            gridView.setVisibility(showState ? View.GONE : View.VISIBLE);
        }
        sortOperateManager.setShowState(showState);
    }

    /**
     * Same name/time mapping as the sort listener, but it writes no preference and makes no
     * callback call before the presenter re-sorts.
     */
    public void applySortOrder(boolean byNameSort) {
        sortField = byNameSort ? "name" : "time";
        sortOrder = byNameSort ? "asc" : "desc";
        sortOperateManager.setEnableState(byNameSort);
        presenter.resort();
    }

    /**
     * 方法描述：打开文件详情时底部各个item监听
     */
    private void setupMoreOperateListener() {
        moreOperateManager.setFileMoreOperateClickListner(new FileMoreOperateManager.IFileMoreOperateClickListner() {

            @Override
            public void copyClick() {
                // Argument 0 is copy and 1 is move, matching copyClick and moveClick here.
                presenter.copyOrMoveSelected(0);
            }

            @Override
            public void moveClick() {
                // Moving is refused at the root (no current item) with a toast.
                if (presenter.getCurrentItem() == null) {
                    ToastUtil.show(context, R.string.file_move_root_unable);
                } else {
                    presenter.copyOrMoveSelected(1);
                }
            }

            @Override
            public void deleteClick() {
            }

            @Override
            public void renameClick() {
                presenter.renameCurrent();
            }
        });
    }

    /**
     * 方法描述：顶部排序按钮监听
     */
    private void setupSortListener() {

        sortOperateManager.setFileSortOperateClickListner(new FileSortOperateManager.IFileSortOperateClickListner() {

            @Override
            public void timeSortClick() {
                // Persists the choice, updates the sort buttons, re-sorts through the presenter
                // and tells the callback that the change came from the sort button.
                sortField = "time";
                sortOrder = "desc";
                sortOperateManager.setEnableState(false);
                PrefsUtil.setSortByName(context, false);
                presenter.resort();
                callback.sortFiles(false, true);
            }

            @Override
            public void nameSortClick() {
                sortField = "name";
                sortOrder = "asc";
                sortOperateManager.setEnableState(true);
                PrefsUtil.setSortByName(context, true);
                presenter.resort();
                callback.sortFiles(true, true);
            }

            @Override
            public void listShowClick() {
                // switchMultiSelect(false) runs before the list-mode preference is written. It
                // therefore clears select mode on the adapter of the previous display, which is
                // the one that can be in select mode. The selection is then cleared and the views
                // are swapped.
                sortOperateManager.setShowState(true);
                switchMultiSelect(false);
                PrefsUtil.setListMode(context, true);
                presenter.clearSelection();
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                callback.setListMode(true);
            }

            @Override
            public void gridShowClick() {
                sortOperateManager.setShowState(false);
                switchMultiSelect(false);
                PrefsUtil.setListMode(context, false);
                presenter.clearSelection();
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                callback.setListMode(false);
            }
        });

        //通过程序控制顶部排序对话框的状态，用于设置顶部排序对话框背景灰色处理
        sortOperateManager.setFileSortOperate(new FileSortOperateManager.IFileSortOperate() {

            //显示灰色背景
            public void onShow() {
                // Dims the window while the sort popup is showing; onDismiss restores full
                // opacity.
                setWindowAlpha(0.5f);
            }

            //隐藏灰色背景
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * The flag is not used; only the upload/operation popup is closed when its manager exists.
     */
    public void closeOperateDialog(boolean code) {
        if (operateDialogManager != null) {
            operateDialogManager.closePopupWindow();
        }
    }

    /**
     * Nulls the presenter so methods that check presenter != null (events, reloadList,
     * handleBackPressed) do nothing afterwards. It then leaves EventBus.
     */
    public void release() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        EventBus.getDefault().unregister(this);
    }

    //外部tab切换时是否更新eventbus中的orLoad变量
    public void setKeepEventBus(boolean keepEventBus) {
        this.keepEventBus = keepEventBus;
    }

    /**
     * 页面空闲时将FileListPage从eventbus中注销
     */
    public void unregisterIfIdle() {
        // Unregisters only when the page is not loading, is hidden, MainActivity is not mid page
        // switch, and keepEventBus is false.
        if ((!isLoading() && isHidden() && !((MainActivity) context).getPageState().isSwitching &&!keepEventBus )) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Registers again if openSearch or unregisterIfIdle removed the registration. When needsReload
     * is false, it reapplies the stored sort and display mode to the callback (passed as not
     * coming from the sort button), the sort manager and both views.
     */
    public void restoreViewState() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!needsReload) {
            callback.sortFiles(PrefsUtil.isSortByName(context), false);
            callback.setListMode(PrefsUtil.isListMode(context, true));
            sortOperateManager.setEnableState(PrefsUtil.isSortByName(context));
            sortOperateManager.setShowState(PrefsUtil.isListMode(context, true));
            listView.setVisibility(PrefsUtil.isListMode(context, true) ? View.VISIBLE : View.GONE);
            gridView.setVisibility(PrefsUtil.isListMode(context, true) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * With no thread mode given, greenrobot EventBus delivers on the posting thread, whatever the
     * method name says. Every event is ignored once release has cleared the presenter.
     */
    @Subscribe
    public void onEventMainThread(AppEvent.ActionEvent e) {
        if (presenter != null) {
            switch (e.type) {
                case 0:
                    // Type 0 downloads the current selection.
                    presenter.download(false, null);
                    break;
                case 2:
                    // Type 2 is a move (1) of the selection, refused at the root; type 3 is a copy
                    // (0).
                    if (presenter.getCurrentItem() == null) {
                        ToastUtil.show(context, R.string.file_move_root_unable);
                    } else {
                        presenter.copyOrMoveSelected(1);
                    }
                    break;
                case 3:
                    presenter.copyOrMoveSelected(0);
                    break;
                case 4:
                    if (presenter != null && e.item != null) {
                        presenter.refreshItem(e.item);
                    }
                    break;
                case 5:
                    // Type 5 updates the given item, or the current folder when the event carries
                    // no item.
                    if (e.item != null) {
                        presenter.updateItem(e.item);
                    } else
                        presenter.updateCurrent();
                    break;
                case 6:
                    presenter.deleteSelected();
                    break;
                case 7:
                    presenter.openItem(e.item, e.index, e.info);
                    break;
                case 8:
                    presenter.locateItem(e.index);
                    break;
                case 9:
                    // Type 9 is ignored when its info has a non-empty path. Otherwise it shows the
                    // item and asks the callback to reload outside multi-select, or selects it
                    // inside multi-select.
                    if (e.info != null && !TextUtils.isEmpty(e.info.path)) {
                        break;
                    }
                    if (!multiSelectMode) {
                        presenter.showItem(e.item, e.extra, e.info, false);
                        callback.reloadFileList();
                    } else {
                        presenter.selectItem(e.item, e.index, e.info);
                    }
                    break;
                case 10:
                    presenter.cancelSelect(e.item);
                    break;
                case 11:
                    presenter.toggleHeaderSelect();
                    break;
                case 12:
                    // Type 12 asks the host to show select mode when not in multi-select. In
                    // multi-select it opens the multi-file popup, but only if something is
                    // selected.
                    if (!multiSelectMode)
                        callback.showSelectMode();
                    else if (presenter.getSelectedItems().size() > 0) {
                        fileOperate.showFileOperatePopWindowForMultiOperate(contentLayout, presenter.getSelectedItems());
                    }
                    break;
                case 13:
                    presenter.updateDownload(e.data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles results from the copy/move destination pickers. The bundle "selectbundle" carries
     * the chosen items and the destination folder. copyOrMoveTo runs immediately when checkNetwork
     * returns true, or later through onContinue; onCancel does nothing.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2201:
            case 2202:
            case 2203:
            case 2204:
            case 2205:
            case ActivityCode.CODE_CLOUDDIASK_TO_SHAREUPLOADACTIVITY:
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("selectbundle");
                    final ArrayList<ANObjectItem> selectedData = (ArrayList<ANObjectItem>) bundle.getSerializable("selectdata");
                    final ANObjectItem destParentItem = (ANObjectItem) bundle.getSerializable("destParentItem");
                    // Only the share-upload request code gives 1; for example, 2203 gives 0.
                    final int targetType = (requestCode == ActivityCode.CODE_CLOUDDIASK_TO_SHAREUPLOADACTIVITY ? 1 : 0);
                    if (NetworkUtils.checkNetwork(context, new NetworkUtils.NetworkCallback() {
                        @Override
                        public void onContinue() {
                            //被操作文件数量应该从这里传入presenter方法中
                            presenter.copyOrMoveTo(targetType, selectedData, destParentItem);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, false)) {
                        presenter.copyOrMoveTo(targetType, selectedData, destParentItem);
                    }
                }
                break;
        }
    }

    @Override
    public void setTitleText(String pageTitle) {
        String title = pageTitle;
        // A null title falls back to R.string.main_file.
        if (title == null)
            title = ResourceUtil.getString(R.string.main_file, context);
        titleView.setText(title);
    }

    @Override
    public void loadFiles(ArrayList<ANObjectItem> files) {
        // Loads without restoring a scroll state.
        presenter.loadFiles(files, false, null);
    }

    @Override
    public void showErrorView(ArrayList<ANObjectItem> files, String errorMsg) {
        emptyLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
        setLoadingState(false);  //初始化页面的显示问题
        ArrayList<ANObjectItem> fileInfos = files;
        String error = errorMsg; //这个是没网络时的提示信息
        errorText.setText(error);
        if (fileInfos == null)
            fileInfos = new ArrayList<ANObjectItem>();
        if (listAdapter != null)
            listAdapter = null;
        if (gridAdapter != null)
            gridAdapter = null;
        listView.setAdapter(listAdapter);

        gridView.setAdapter(gridAdapter);//无网络时设置item点击和长按无效
        multiSelectMode = true;
        // Stops the pull-to-refresh indicator and hides the loading page through onLoadFinished.
        onRefreshComplete();//让刷新完成
    }

    /**
     * Only exactly 0.5f adds FLAG_DIM_BEHIND; any other value clears it. Callers here pass only
     * 0.5f or 1f.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
        if (alpha == 0.5f)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Called from bindFileList each time a new list adapter is built, so the fileOperate listener
     * is replaced on every bind.
     */
    public void setupFileOperate(FileListAdapter listAdapter) {
        fileOperate.setFileOpreate(new FileOperate.IFileOpreate() {

            @Override
            public void show() {
                setWindowAlpha(0.5f);
            }

            @Override
            public void dismiss() {
                setWindowAlpha(1f);
            }

            @Override
            public void click(int code) {
                // With no single item on fileOperate, the codes act on the presenter's selection:
                // 1 download, 6 copy, 7 move, 9 delete, 10 share. Any other code leaves the popup
                // open.
                if (fileOperate.anObjectItem == null) {
                    switch (code) {
                        case 1:
                            presenter.download(false, null);
                            fileOperate.closeFileOperatePopWindow();
                            break;
                        case 6:
                            presenter.copyOrMoveSelected(0);
                            fileOperate.closeFileOperatePopWindow();
                            break;
                        case 7:
                            // Moving at the root shows a toast and leaves the popup open.
                            if (presenter.getCurrentItem() == null) {
                                ToastUtil.show(context, R.string.file_move_root_unable);
                            } else {
                                presenter.copyOrMoveSelected(1);
                                fileOperate.closeFileOperatePopWindow();
                            }
                            break;
                        case 9:
                            presenter.delete((ANObjectItem) null, presenter.getSelectedItems());
                            fileOperate.closeFileOperatePopWindow();
                            break;
                        case 10:
                            presenter.shareItems(presenter.getSelectedItems());
                            fileOperate.closeFileOperatePopWindow();
                            break;
                    }
                } else {
                    switch (code) {
                        case 0:
                            // Saves the list scroll position so the presenter can restore it.
                            Parcelable state = listView.getOnSaveInstanceState();
                            presenter.openWithState(state, sortOrder, sortField, fileOperate.anObjectItem);
                            break;
                        case 1:
                            presenter.download(false, fileOperate.anObjectItem);
                            break;
                        case 2:
                            presenter.shareLink(fileOperate.anObjectItem);
                            break;
                        case 3:
                            presenter.showDetail(fileOperate.anObjectItem);
                            break;
                        case 4:
                            presenter.openWith(fileOperate.anObjectItem);
                            break;
                        case 5:
                            // Code 5 toggles the collected state.
                            if (fileOperate.anObjectItem.collected)
                                presenter.uncollect(fileOperate.anObjectItem);
                            else
                                presenter.collect(fileOperate.anObjectItem);
                            break;
                        case 6:
                            presenter.copyOrMoveItem(0, fileOperate.anObjectItem);
                            break;
                        case 7:
                            // The return skips the popup close below, so the popup stays open
                            // after the toast.
                            if (presenter.getCurrentItem() == null) {
                                ToastUtil.show(context, R.string.file_move_root_unable);
                                return;
                            }
                            presenter.copyOrMoveItem(1, fileOperate.anObjectItem);
                            break;
                        case 8:
                            presenter.showHistory(fileOperate.anObjectItem);
                            break;
                        case 9:
                            presenter.delete(fileOperate.anObjectItem, null);
                            break;
                        case 10:
                            ArrayList<ANObjectItem> files = new ArrayList<>();
                            files.add(fileOperate.anObjectItem);
                            presenter.shareItems(files);
                            break;
                    }
                    // Closes the popup after every single-item code, including unlisted ones.
                    fileOperate.closeFileOperatePopWindow();
                }
            }
        });

        // Only the list adapter gets a row "more" button listener. It opens the popup for that row
        // and dims the window.
        listAdapter.setOnMoreClickListener(new FileListAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position, ANObjectItem anObjectItem) {
                fileOperate.showFileOperatePopWindow(contentLayout, position, anObjectItem, false);
                setWindowAlpha(0.5f);
            }
        });
    }

    @Override
    public void onRefreshComplete() {
        // onLoadFinished also hides the loading page and recomputes the upload button.
        listView.onRefreshAndLoadComplete();
        onLoadFinished();//隐藏
    }

    @Override
    public void notifyDataChanged() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateFileList(ArrayList<ANObjectItem> fileItems) {
        // Does nothing until bindFileList has created both adapters.
        if (listAdapter != null && gridAdapter != null) {
            ArrayList<ANObjectItem> anObjectItems = fileItems;
            if (CollectionUtils.isEmpty(anObjectItems)) {
                anObjectItems = new ArrayList<ANObjectItem>();
                setLoadingState(false);  //初始化页面的显示问题
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                // For a non-empty list, the multi-select button is shown only if cancel is not
                // visible, meaning the page is not already in select mode.
                if (cancelView.getVisibility() != View.VISIBLE)
                    setLoadingState(true);
            }
            // True only inside a folder whose docType is "userdoc" and whose current docid splits
            // on "/" into exactly 3 parts. For example, "x/y/z" gives 3 and "x/y" gives 2;
            // String.split drops trailing empties, so "x/y/" also gives 2.
            boolean mergeShare = (presenter != null && presenter.getCurrentItem() != null && "userdoc".equals(docType) && presenter.getCurrentItem().docid.split("/").length == 3);
            ArrayList<ANObjectItem> fileInfos = FileSortUtil.sort(anObjectItems, sortField, mergeShare);
            listAdapter.setData(fileInfos);
            listAdapter.notifyDataSetChanged();
            gridAdapter.setData(fileInfos);
            gridAdapter.notifyDataSetChanged();
            if (presenter != null) {
                // Hands the sorted list back so the presenter's positions match the adapters'.
                presenter.setFileList(fileInfos);
            }
        }
    }

    @Override
    public void loadFilesWithState(ArrayList<ANObjectItem> files, Parcelable state) {
        // Loads and passes a saved scroll state for restoration.
        presenter.loadFiles(files, false, state);
    }

    @Override
    public void refreshItem(int position) {
        if (listAdapter != null && PrefsUtil.isListMode(context, true))
            listAdapter.updateItem(position, listView.getListView());
        if (gridAdapter != null && !PrefsUtil.isListMode(context, true)) {
            gridAdapter.updateItem(position, gridView);
        }

    }

    /**
     * The parameter shadows the field, which stays unchanged here. Select mode is set only on the
     * adapter matching the stored display mode. On exit the upload button becomes VISIBLE even at
     * the root; exitMultiSelect corrects that afterwards.
     */
    @Override
    public void switchMultiSelect(boolean multiSelectMode) {
        ((MainActivity) activity).setSelectMode(multiSelectMode);
        if (presenter != null) {
            // Clears any selection whenever the mode changes in either direction.
            presenter.selectAll(false);
        }
        if (listAdapter != null && PrefsUtil.isListMode(context, true))
            listAdapter.setSelectMode(multiSelectMode);
        if (gridAdapter != null && !PrefsUtil.isListMode(context, true)) {
            gridAdapter.setSelectMode(multiSelectMode);
        }
        notifyDataChanged();
        // In select mode, select-all and cancel appear, back is removed, and upload and
        // multi-select become INVISIBLE; leaving select mode reverses this.
        selectAllView.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
        cancelView.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
        backLayout.setVisibility(multiSelectMode ? View.GONE : View.VISIBLE);
        uploadPlusLayout.setVisibility(multiSelectMode ? View.INVISIBLE : View.VISIBLE);
        multiSelectLayout.setVisibility(multiSelectMode ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setAllSelected(boolean enable) {
        // The label shows the next action: "deselect all" when everything is selected.
        allSelected = enable;
        if (allSelected)
            selectAllView.setText(R.string.file_all_deselect);
        else
            selectAllView.setText(R.string.file_all_select);
    }

    @Override
    public void showRenameDialog(ANObjectItem file, int position) {
        operateDialogManager.alertRenameFileDialog(file, position);
    }

    @Override
    public void showDeleteDialog(ANObjectItem file, ArrayList<ANObjectItem> files) {
        // The dialog gets either the single file or the list, never both.
        if (file == null)
            operateDialogManager.alertdeleteDialog(null, files);
        else
            operateDialogManager.alertdeleteDialog(file, null);
    }

    @Override
    public void postMultiSelectEvents(boolean visible) {
        // Posts StateEvent 12 and 13 with the same flag.
        EventBus.getDefault().post(new AppEvent.StateEvent(12, visible));
        EventBus.getDefault().post(new AppEvent.StateEvent(13, visible));
    }

    @Override
    public void postEditModeEvent(boolean visible) {
        EventBus.getDefault().post(new AppEvent.StateEvent(10, visible));
    }

    private void setupListListeners() {
        //list监听
        listView.setOnItemClickListener(new SearchSwipeRefreshListView.XItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Time source for the double-open guard below.
                Calendar calendar = Calendar.getInstance();
                long currentTime = calendar.getTimeInMillis();
                ANObjectItem anObjectItem = (ANObjectItem) listAdapter.getFileItem(position);
                if (anObjectItem != null) {
                    // In select mode a tap toggles the row. A size of -1 opens a folder, with the
                    // scroll state saved. A file opens only if more than 1000 ms have passed since
                    // the last open; taps at 5000 and 5600 ms open only once.
                    if (listAdapter.isSelectMode()) {
                        presenter.toggleSelect(position);
                    } else if (anObjectItem.size == -1){
                        Parcelable state = listView.getOnSaveInstanceState();
                        presenter.openFolder(anObjectItem, state, sortOrder, sortField);
                    } else if (Math.abs(currentTime - lastClickTime) > 1000) {
                        lastClickTime = currentTime;
                        presenter.openFile(anObjectItem);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips position -1, which is the header.
                if (position != -1) { //防止headview
                    if (listAdapter.isSelectMode()) {
                        presenter.toggleSelect(position);
                    } else {
                        //此处需要吧multiSelectMode改变
                        switchMultiSelect(true);
                        presenter.toggleSelect(position);
                    }
                }
                // Returning true consumes the long press, so no click fires after it.
                return true;
            }
        });

        //刷新
        listView.setOnRefreshAndLoadListener(new SearchSwipeRefreshListView.OnRefreshAndLoadmoreListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads with the current sort.
                presenter.refresh(sortOrder, sortField);
            }
            @Override
            public void onLoadMore() {

            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Calendar calendar = Calendar.getInstance();
                long currentTime = calendar.getTimeInMillis();
                ANObjectItem anObjectItem = (ANObjectItem) gridAdapter.getItem(position);
                if (anObjectItem != null) {
                    if (gridAdapter.isSelectMode()) {
                        presenter.toggleSelect(position);
                    } else if (anObjectItem.size == -1){
                        // Saves the grid scroll state for the folder open.
                        Parcelable state = gridView.onSaveInstanceState();
                        presenter.openFolder(anObjectItem, state, sortOrder, sortField);
                    } else if (Math.abs(currentTime - lastClickTime) > 1000) {
                        lastClickTime = currentTime;
                        presenter.openFile(anObjectItem);
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (position != -1) {
                    if (gridAdapter.isSelectMode()) {
                        presenter.toggleSelect(position);
                    } else {
                        //此处需要吧multiSelectMode改变
                        switchMultiSelect(true);
                        presenter.toggleSelect(position);
                    }
                }
                return true;
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // The grid mirrors the list's scroll handling: rows are rebound when scrolling
                    // stops.
                    case SCROLL_STATE_IDLE:
                        //停止滚动
                        gridAdapter.setScrolling(false);
                        gridAdapter.notifyDataSetChanged();
                        break;
                    case SCROLL_STATE_FLING:
                        //开始抛动
                    case SCROLL_STATE_TOUCH_SCROLL:
                        //正在滚动
                        gridAdapter.setScrolling(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        //刷新
        swipeRefresh.setColorSchemeResources(R.color.main_red);  //修改pulltoRefresh的颜色
        //gridView刷新数据
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The grid's spinner is stopped at once, before the refresh request is sent.
                swipeRefresh.setRefreshing(false);
                presenter.refresh(sortOrder, sortField);
            }
        });
    }

    /**
     * 方法描述：底部弹出对话框各个item监听
     */
    private void setupDialogListeners() {

        //底部各个对话框事件监听
        operateDialogManager.setFileOperateClickListner(new FileOperateDialogManager.IFileOperateClickListner() {
            //重命名
            @Override
            public void renameClick(String newName, ANObjectItem file, int position) {
                presenter.rename(file, newName, position);
            }
            //新建文件夹
            @Override
            public void createDirClick(String dirName) {
                presenter.createDir(dirName, sortOrder, sortField);
            }

            @Override
            public void deleteFileClick(ANObjectItem anObjectItem) {
                presenter.deleteFiles(anObjectItem, null);
            }

            @Override
            public void chooseAllClick() {
                // Enters select mode and resets the label to "select all".
                switchMultiSelect(true);
                setAllSelected(false);
            }

            @Override
            public void uploadImage() {
                presenter.uploadImage();
            }

            @Override
            public void uploadVideo() {
                presenter.uploadVideo();
            }

            @Override
            public void uploadFile() {
                presenter.uploadFile();
            }

            @Override
            public void uoloadCameraPic() {
                presenter.uploadCameraPic();
            }

            @Override
            public void uoloadAudio() {
                presenter.uploadAudio();
            }

            @Override
            public void chaojibiaoge() {
                presenter.createSheet();
            }

            @Override
            public void deleteFileListClick(ArrayList<ANObjectItem> anObjectItems) {
                presenter.deleteFiles(null, anObjectItems);
            }
        });

        //通过程序控制底部对话框的状态，用于设置列表灰色处理
        operateDialogManager.setOnFileOperateDialog(new FileOperateDialogManager.IFileOperateDialog() {

            //显示灰色背景
            @Override
            public void onShow() {
                // Dims the window while the bottom dialog is open.
                setWindowAlpha(0.5f);
            }

            //隐藏灰色背景
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    @Override
    public void setRenameEnabled(boolean enabled) {
        // Enables or disables rename in the details popup.
        moreOperateManager.setRenameButtonEnable(enabled);
    }

    @Override
    public void postNotifyEvent(boolean refreshTask) {
        // StateEvent 11 carries the refresh-task flag; postUpdateEvent below uses 14.
        EventBus.getDefault().post(new AppEvent.StateEvent(11, refreshTask));
    }

    @Override
    public void postUpdateEvent(boolean isUpdate) {
        EventBus.getDefault().post(new AppEvent.StateEvent(14, isUpdate));
    }

    /**
     * Only toggles the multi-select button's visibility and enabled state.
     */
    private void setLoadingState(boolean state) {
        setMultiSelectVisible(state);
    }
    @Override
    public void setActivityLoadingText(String text) {
        // These loading helpers do nothing unless the context is a BaseActivity.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).setLoadingText(text);
        }
    }
    @Override
    public void showDefaultLoading() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).setLoadingText(ResourceUtil.getString(R.string.loading_text, context));
        }
    }
    @Override
    public void showActivityLoadingDialog() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoadingDialog();
        }
    }
    @Override
    public void cancelActivityLoadingDialog() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).dismissLoadingDialog();
        }
    }

    @Override
    public void reloadList() {
        // Does nothing after release.
        if (presenter != null) {
            presenter.refresh(sortOrder, sortField);
        }
    }

    @Override
    public void onFilesSelected(ArrayList<ANObjectItem> files) {
        // Both methods forward to the host and mark that restoreViewState should reapply
        // preferences.
        callback.setSelectedFiles(files);
        needsReload = false;
    }
    @Override
    public void onFolderOpen(String path) {
        callback.openFolder(path);
        needsReload = false;
    }
    @Override
    public void bindFileList(ArrayList<ANObjectItem> files, Parcelable state) {
        onRefreshComplete();//刷新已经完成
        networkErrorLayout.setVisibility(View.INVISIBLE);

        ArrayList<ANObjectItem> fileItems = files;
        if (CollectionUtils.isEmpty(fileItems)) {
            fileItems = new ArrayList<ANObjectItem>();
            setLoadingState(false);  //初始化页面的显示问题
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            // Unlike updateFileList, a non-empty list always shows the multi-select button here.
            setLoadingState(true);  //初始化页面的显示问题
        }

        if (listAdapter != null) {
            listAdapter = null;
        }

        boolean mergeShare = presenter != null && presenter.getCurrentItem() != null && "userdoc".equals(docType) && presenter.getCurrentItem().docid.split("/").length == 3;
        ArrayList<ANObjectItem> fileInfos = FileSortUtil.sort(fileItems, sortField, mergeShare);
        listAdapter = new FileListAdapter(activity, fileInfos);
        listView.setAdapter(listAdapter);

        // The grid adapter receives the same list instance as the list adapter.
        gridAdapter = new FileGridAdapter(activity, fileInfos);
        gridView.setAdapter(gridAdapter);

        setupFileOperate(listAdapter);

        Intent intent = ((Activity) MainActivity.instance).getIntent();
        if (intent != null) {
            String file_docid = intent.getStringExtra("file_docid");
            // With tag 1 and a non-empty file_docid, each matching row is selected in both views.
            // The loop does not stop early, so the last duplicate wins.
            if (1 == intent.getIntExtra("tag", 0) && file_docid != null && file_docid.length() > 0) {
                for (int i = 0; i < fileInfos.size(); i++) {
                    if (file_docid.equals(fileInfos.get(i).docid)) {
                        listView.setSelection(i);
                        gridView.setSelection(i);
                    }
                }
            }
        }

        // The state is applied only in list mode; a grid state passed from openFolder is not used
        // here.
        if (state != null && PrefsUtil.isListMode(context, true)) {
            listView.restoreInstanceState(state);
        }
        if (presenter != null) {
            presenter.setFileList(fileInfos);
        }

    }
    @Override
    public void onPathChanged(String path) {
        // Forwards the presenter's path to the host.
        callback.setCurrentPath(path);
    }

    /**
     * 显示某项详情操作框，便于底部类操作
     *
     * @param anObjectItem
     * @param id
     */
    public void showFileOperate(ANObjectItem anObjectItem, int id) {

        docType = anObjectItem.doctype;
        presenter.setDocType(docType);
        switch (id) {
            case 0:
                if (!PrefsUtil.isPickMode(context)) {
                    presenter.openFolder(anObjectItem, null, sortOrder, sortField);
                    setMultiSelectMode(true);
                }
                break;
            case 2:
                presenter.shareLink(anObjectItem);
                break;
            case 3:
                presenter.showDetail(anObjectItem);
                break;
            case 4:
                presenter.openWith(anObjectItem);
                break;
            case 5:
                if (anObjectItem.collected)
                    presenter.uncollect(anObjectItem);
                else
                    presenter.collect(anObjectItem);
                break;
            case 6:
                presenter.copyOrMoveItem(0, anObjectItem);
                break;
            case 7:
                if (presenter.getCurrentItem() == null || "root".equals(anObjectItem.mParentPath)) {
                    ToastUtil.show(context, R.string.file_move_root_unable);
                    return;
                }
                presenter.copyOrMoveItem(1, anObjectItem);
                break;
            case 8:
                presenter.showHistory(anObjectItem);
                break;
            case 9:
                presenter.delete(anObjectItem, null);
                break;
            case 10:
                ArrayList<ANObjectItem> anObjectItemArrayList=new ArrayList<>();
                anObjectItemArrayList.add(anObjectItem);
                presenter.shareItems(anObjectItemArrayList);
                break;
            default:
                break;
        }
        fileOperate.closeFileOperatePopWindow();
    }
    /**
     * Applies 6 copy, 7 move (refused at the root), 9 delete or 10 share to the given files; other
     * ids are ignored. No popup is closed here.
     */
    public void operateSelectedFiles(ArrayList<ANObjectItem> selectedFiles, int id) {
        switch (id) {
            case 6:
                presenter.copyOrMoveItems(0, selectedFiles);
                break;
            case 7:
                if (presenter.getCurrentItem() == null) {
                    ToastUtil.show(context, R.string.file_move_root_unable);
                    return;
                }
                presenter.copyOrMoveItems(1, selectedFiles);
                break;
            case 9:
                presenter.delete(null, selectedFiles);
                break;
            case 10:
                presenter.shareItems(selectedFiles);
                break;
        }
    }
    public void reloadRoot() {
        // Opens the root with the current sort.
        presenter.openRoot(null, null, sortOrder, sortField);
    }
    public void refreshFiles() {
        presenter.reload(null, null);
    }
    /**
     * Returns true when the back press is handled. Nothing happens unless the presenter exists and
     * the page is visible. While the presenter is processing, the press is left to the host.
     * Select mode is exited first; pick mode hands the press back; otherwise the page goes up one
     * folder.
     */
    public boolean handleBackPressed() {
        if (presenter != null && rootView.getVisibility() == View.VISIBLE) {
            if (presenter.isProcessing())
                return false;
            if ((listAdapter != null && listAdapter.isSelectMode()) ||
                    (gridAdapter != null && gridAdapter.isSelectMode())) {
                exitMultiSelect();
            } else if (PrefsUtil.isPickMode(context)) {
                return false;
            } else {
                presenter.goBack(sortOrder, sortField);
            }
            return true;
        }
        return false;
    }
    /**
     * switchMultiSelect shows the upload button unconditionally, so setUploadPlusVisible runs last
     * to hide it again at the root.
     */
    private void exitMultiSelect() {
        switchMultiSelect(false);
        presenter.selectAll(false);
        presenter.clearSelection();
        setUploadPlusVisible(presenter.getCurrentItem() != null);
    }

    /**
     * Implemented by the host to mirror this page's state. setEditMode receives the inverse of
     * setMultiSelectMode's flag. sortFiles gets true for name order, and isSortButtonClicked is
     * true only from the sort popup.
     */
    public interface FileListCallback {
        void showSelectMode();
        void setListMode(boolean listMode);
        void setEditMode(boolean editMode);
        void startActivityFromIntent(Intent intent);
        void openFolder(String docId);
        void setCurrentPath(String path);
        void reloadFileList();
        void sortFiles(boolean orderMode, boolean isSortButtonClicked);
        void setSelectedFiles(ArrayList<ANObjectItem> files);
    }

}
