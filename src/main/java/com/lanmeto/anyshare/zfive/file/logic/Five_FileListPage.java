/*
 * Shows one folder's documents as either a list or a grid, and passes every user action to a
 * DocListPresenter. It implements FileView so the presenter can push items, errors and loading
 * states back into it. The host calls setMenuCallback, then createRootView, then onReady.
 * createRootView binds the views and registers with EventBus. onReady builds the presenter and the
 * popups and wires their listeners, and the presenter receives whatever callback is stored at that
 * moment. The static sortField and sortOrder are shared by every instance and are passed on each
 * reload. Task events from elsewhere arrive through onEventMainThread, while status changes go out
 * as EventBus posts.
 */
package com.lanmeto.anyshare.zfive.file.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.download.batch.DocListPresenter;
import com.lanmeto.anyshare.zfive.appwidght.LoadingPageView;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.Five_FileOperateDialogManager;
import com.lanmeto.anyshare.zfive.customview.FileOperatePopup;
import com.lanmeto.anyshare.customview.FileMoreOperateManager;
import com.lanmeto.anyshare.zfive.customview.SortPopup;
import com.lanmeto.anyshare.zfive.customview.listview.Five_SearchSwipeRefreshListView;
import com.lanmeto.anyshare.zfive.file.ui.ExpandableFileAdapter;
import com.lanmeto.anyshare.zfive.file.ui.FileGridAdapter;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.search.ui.Five_SearchActivity;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.FileSortUtils;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.zfive.base.ActivityHelper;
import com.lanmeto.libcommon.zfive.base.Five_BaseFragment;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Five_FileListPage extends ActivityHelper implements FileView, View.OnClickListener {

	private FileOperatePopup popupMenu;                //   文件操作菜单
	private FileMoreOperateManager operationMenu;            //   更多操作菜单
	private SortPopup sortMenu;                            //  排序菜单

	private SwipeRefreshLayout refreshLayout;

	/**
	 * Created in onReady and set to null by release. The event handler, handleBack and reloadList
	 * check for null, so after release they do nothing.
	 */
	public DocListPresenter presenter;

	private Five_SearchSwipeRefreshListView listView;
	private GridView gridView;
	private ExpandableFileAdapter listAdapter;
	private FileGridAdapter gridAdapter;

	private Five_FileOperateDialogManager bottomMenu;

	/**
	 * Implemented by the host and installed with setMenuCallback. The page sends root-level
	 * results, copy starts, sort changes and view-style changes to it instead of handling them
	 * itself.
	 */
	public interface FileListCallback {
		void onDataChanged();

		void showRootItems(ArrayList<Five_ANObjectItem> list);

		void startActivity(Intent intent);

		void launchActivity(Intent intent, int requestCode);

		void showRootError(String error);

		void setRootMultiSelectEnabled(boolean enabled);

		/**
		 * Sort menu clicks pass true for reloadRoot. onResume passes false, so only the stored
		 * mode is re-applied.
		 */
		void setSortMode(boolean sortByName, boolean reloadRoot);

		void onRootCopyStarted();

		void showTransportTab(boolean show);

		void showSelectedItemsMenu();

		void setListVisible(boolean listVisible);

		void showSettingTab();
	}

	/**
	 * Minimum gap in milliseconds between two file opens. With clicks at 5000, 5600 and 6200 ms,
	 * the second click is dropped because 600 ≤ 1000. The third opens because lastClickTime only
	 * moved on the first open, which gives 1200.
	 */
	public static final int CLICK_INTERVAL = 1000;

	/**
	 * Set from the launching intent in onReady, from operateItem, or through setDocType. It is
	 * only compared with "userdoc" when deciding the upward icon during sorting.
	 */
	private String docType;
	/**
	 * Shared by the list and grid click handlers, so the throttle applies across both views.
	 */
	private long lastClickTime = 0;

	private RelativeLayout noContentView;
	private RelativeLayout errorView;
	private TextView errorText;
	private List<Five_ANObjectItem> items;
	private LoadingPageView loadingPage;
	private FrameLayout contentFrame;
	private View titleBarLayout;
	private RelativeLayout sortLayout;
	private TextView titleText;
	private LinearLayout backLayout;
	private RelativeLayout uploadLayout;
	private RelativeLayout multiSelectLayout;
	private Five_ASTextView cancelText;
	private Five_ASTextView selectAllText;

	/**
	 * Read by the COPY_TARGET_CHOSEN and MORE_CLICKED event branches to choose between this page
	 * and the root callback.
	 */
	private boolean pageVisible;                    //  folder page shown over the root list

	private boolean allSelected = false;                    //  全选标识
	private FileListCallback menuCallback;
	private View searchView;

	private boolean firstLoad = true;
	/**
	 * Static, so a change made by any instance is seen by all. Each assignment in this class sets
	 * the pair together, as either name/asc or time/desc.
	 */
	public static String sortField = "name";
	public static String sortOrder = "asc";

	private int pageIndex = 0;
	/**
	 * Only onPause reads it. While true, going to the background keeps the EventBus subscription.
	 */
	private boolean refreshEnabled = true;

	/**
	 * Both constructors only hand the arguments to ActivityHelper. The views and presenter are
	 * built later, in createRootView and onReady.
	 */
	public Five_FileListPage(Activity context) {
		super(context);
	}

	public Five_FileListPage(Activity context, Five_BaseFragment mFragment) {
		super(context, mFragment);
	}

	@Override
	public View createRootView() {
		// Every view reference used elsewhere is bound here, so no other method may run before
		// this one.
		View view = View.inflate(context, R.layout.zfive_page_filelist, null);
		backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
		selectAllText = (Five_ASTextView) view.findViewById(R.id.tv_allselect);
		titleText = (TextView) view.findViewById(R.id.tv_title);
		sortLayout = (RelativeLayout) view.findViewById(R.id.re_layout_sort);
		uploadLayout = (RelativeLayout) view.findViewById(R.id.rl_upload_plus);
		multiSelectLayout = (RelativeLayout) view.findViewById(R.id.rl_multiple_select);
		cancelText = (Five_ASTextView) view.findViewById(R.id.tv_cancel);
		contentFrame = (FrameLayout) view.findViewById(R.id.fl_content);

		listView = (Five_SearchSwipeRefreshListView) view.findViewById(R.id.lv_anyshare_file);
		gridView = (GridView) view.findViewById(R.id.gv_anyshare_file);

		listView.setFooterViewEnable(false);

		noContentView = (RelativeLayout) view.findViewById(R.id.ll_derectlist_nocontent);
		errorView = (RelativeLayout) view.findViewById(R.id.ll_network_exception);
		errorText = (TextView) view.findViewById(R.id.tv_error_text);
		titleBarLayout = view.findViewById(R.id.rl_filelist_titlebar);
		// The list's built-in search header and the separate search bar both go through
		// openSearch, which refuses to open while selection mode is on.
		listView.setOnSearchViewClickListener(new Five_SearchSwipeRefreshListView.SearchViewClickListener() {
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
		// Must follow the contentFrame lookup, because initLoadingPage adds the loading view into
		// that frame.
		initLoadingPage();
		// These seven views share the onClick switch, which tells them apart by view id.
		selectAllText.setOnClickListener(this);
		uploadLayout.setOnClickListener(this);
		multiSelectLayout.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		titleText.setOnClickListener(this);
		sortLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		// 注册事件总线
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		return view;
	}

	/**
	 * Depends on createRootView having run. setMenuCallback should be called before this, because
	 * the presenter is given the callback reference held right now.
	 */
	@Override
	public void onReady() {

		// 初始化弹出菜单和事件监听
		popupMenu = new FileOperatePopup(context);
		sortMenu = new SortPopup(context);

		// The presenter gets this page as its view, the current callback and the sort popup.
		// Everything below that calls presenter depends on this line.
		presenter = new DocListPresenter(context, this, menuCallback, sortMenu);
			// Restores the stored sort. When the preference is true, the sort is name ascending.
			// Otherwise it is time descending.
			if (AppPreferences.isBySort(context)) {
				sortField = "name";
				sortOrder = "asc";

			} else {
				sortField = "time";
				sortOrder = "desc";
			}
		// A true result from isFileListShowStyle means list style. The same value sets the sort
		// menu's check marks and chooses which of the two views is visible.
		sortMenu.updateModeChecks(AppPreferences.isFileListShowStyle(context, true));
		listView.setVisibility(AppPreferences.isFileListShowStyle(context, true) ? View.VISIBLE : View.GONE);
		gridView.setVisibility(AppPreferences.isFileListShowStyle(context, true) ? View.GONE : View.VISIBLE);

		presenter.initServices(sortOrder,sortField);

		bottomMenu = new Five_FileOperateDialogManager(context);

		operationMenu = new FileMoreOperateManager(context);
		// 设置菜单监听
		setListeners();
		// The listener setters run only after bottomMenu and operationMenu exist, because they
		// call methods on both.
		setBottomMenuListeners();
		setOperationListeners();
		setSortListeners();

		sortMenu.updateSortChecks(AppPreferences.isBySort(context));

		// A tag extra of 1 hides both search entries and takes the doctype from the "anObjectItem"
		// extra. That extra must therefore be present whenever tag is 1.
		Intent intent = Five_MainActivity.instance.getIntent();
		if (intent != null && 1 == intent.getIntExtra("tag",0)) {
			listView.setSearchHeadIsShow(false);
			searchView.setVisibility(View.GONE);
			docType = ((Five_ANObjectItem) intent.getExtras().getSerializable("anObjectItem")).doctype;
			presenter.setPageDocType(docType);
		} else {
			listView.setSearchHeadIsShow(true);
			searchView.setVisibility(View.VISIBLE);
		}

		// 将滚动状态回调与适配器重绘控制进行关联
		listView.setOnScrollStateChangedListener(new Five_SearchSwipeRefreshListView.ScrollStateListener() {

			// Local thumbnails are used while the list moves. When scrolling stops they are
			// switched off and the list is redrawn, which loads the full images.
			@Override
			public void stopScroll() {
				listAdapter.setUseLocalThumbs(false);
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void fling() {
				listAdapter.setUseLocalThumbs(true);
			}

			@Override
			public void Scrolling() {
				listAdapter.setUseLocalThumbs(true);
			}
		});
	}

	/**
	 * The context must be a Five_MainActivity, or the cast fails. The loading page starts hidden
	 * on a white background.
	 */
	private void initLoadingPage() {
		Five_MainActivity mainActivity = (Five_MainActivity) context;
		loadingPage = new LoadingPageView(mainActivity);
		contentFrame.addView(loadingPage.rootView);
		loadingPage.init();
		loadingPage.setLoadingBackgroundColor(context.getResources().getColor(R.color.white));
		loadingPage.hideLoading();
		loadingPage.setPageClickListener(new LoadingPageView.OnPageClickListener() {
			@Override
			public void onPageClick(View view) {
				// Tapping the loading or error page reloads the list with the current sort.
				// presenter is read at tap time, so this works once onReady has run.
				presenter.reloadList(sortOrder, sortField);
			}
		});
		loadingPage.setSearchListener(new LoadingPageView.OnSearchClickListener() {

			@Override
			public void onSearchClick() {
				openSearch();
			}
		});
	}

	private void setListeners() {
		// 列表点击
		listView.setOnItemClickListener(new Five_SearchSwipeRefreshListView.GroupItemClickListener() {
			@Override
			public void onItemClick(int groupPosition) {
				// The time is taken before the branches, but only the file-open branch stores it.
				long currentTime = Calendar.getInstance().getTimeInMillis();
				Five_ANObjectItem item = (Five_ANObjectItem) listAdapter.getGroupItem(groupPosition);
				if (item == null)
					return;
				// 选择模式
				if (listAdapter.isEditMode()) {
					presenter.toggleChoose(groupPosition);
				} else if (item.size == -1L) {
					Parcelable parcelableListState = listView.getOnSaveInstanceState();
					// 打开目录
					presenter.openItem(item, parcelableListState, sortOrder, sortField);
				} else if (Math.abs(currentTime - lastClickTime) > CLICK_INTERVAL) {
					lastClickTime = currentTime;
					presenter.openFileItem(item);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 选择模式
				if (position == -1) {
					return true;
				}
				if (listAdapter.isEditMode()) {
					presenter.toggleChoose(position);
				} else {
					// setMultiSelectMode first clears the selection through selectAll(false). The
					// toggle must come after it, or the pressed item would be deselected again.
					setMultiSelectMode(true);
					presenter.toggleChoose(position);
				}
				return true;
			}
		});

		// Pull-to-refresh reloads with the current sort. The load-more hook has no body.
		listView.setOnRefreshAndLoadListener(new Five_SearchSwipeRefreshListView.RefreshAndLoadListener() {
			@Override
			public void onRefresh() {
				presenter.reloadList(sortOrder, sortField);
			}

			@Override
			public void onLoadMore() {

			}
		});

		// Mirrors the list handler, but checks gridAdapter.isSelectMode and saves the grid's own
		// scroll state.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
				long currentTime = Calendar.getInstance().getTimeInMillis();
				Five_ANObjectItem item = (Five_ANObjectItem) gridAdapter.getItem(position);
				if (item == null) {
					return;
				}
				if (gridAdapter.isSelectMode()) {
					presenter.toggleChoose(position);
				} else if (item.size == -1L) {
					Parcelable parcelableListState = gridView.onSaveInstanceState();
					// 打开目录
					presenter.openItem(item, parcelableListState, sortOrder, sortField);
				} else if (Math.abs(currentTime - lastClickTime) > CLICK_INTERVAL) {
					lastClickTime = currentTime;
					presenter.openFileItem(item);
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == -1) {
					return true;
				}
				if (gridAdapter.isSelectMode()) {
					presenter.toggleChoose(position);
				} else {
					setMultiSelectMode(true);
					presenter.toggleChoose(position);
				}
				return true;
			}
		});
		// Thumbnails are skipped while the grid is touched or flung. When scrolling goes idle,
		// they are re-enabled and the grid is redrawn.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {


			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_FLING:
					case SCROLL_STATE_TOUCH_SCROLL:
						gridAdapter.setSkipThumbnails(true);
						break;
					case SCROLL_STATE_IDLE:
						gridAdapter.setSkipThumbnails(false);
						gridAdapter.notifyDataSetChanged();
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		refreshLayout.setColorSchemeResources(R.color.icon_color);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is stopped at once, so it does not wait for the reload to finish.
				refreshLayout.setRefreshing(false);
				presenter.reloadList(sortOrder, sortField);
			}
		});

	}

	private void setBottomMenuListeners() {
		// Maps each bottom-dialog action straight onto a presenter call. Sort values are passed
		// only where a list reload follows, as in createFolder.
		bottomMenu.setListener(new Five_FileOperateDialogManager.FileOperateListener() {
			@Override
			public void uploadCameraPic() {
				presenter.startCameraUpload();
			}

			@Override
			public void renameItem(String name, Five_ANObjectItem item, int extra) {
				presenter.renameItem(item, name, extra);
			}

			@Override
			public void deleteSingleItem(Five_ANObjectItem item) {
				// Single deletion passes the item with a null list. The list case passes null for
				// the item.
				presenter.startDelete(item, null);
			}

			@Override
			public void deleteFileListClick(ArrayList<Five_ANObjectItem> items) {
				presenter.startDelete(null, items);
			}

			@Override
			public void createFolder(String name) {
				presenter.createFolder(name, sortOrder, sortField);
			}

			@Override
			public void chaojibiaoge() {
				presenter.openExtApp();
			}

			@Override
			public void chooseAllClick() {
				// Enters selection and sets the stored flag to false. The next tap on the
				// select-all label therefore calls selectAll(true).
				setMultiSelectMode(true);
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
			public void uploadAudio() {
				presenter.uploadMusic();
			}

			@Override
			public void uploadFile() {
				presenter.uploadFile();
			}
		});

		// 设置popup状态回调，用于显示蒙层
		bottomMenu.setDismissListener(new Five_FileOperateDialogManager.PopupStateListener() {
			// The window is dimmed to half alpha while the bottom popup is open and restored when
			// it closes.
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}

			@Override
			public void onShow() {
				setWindowAlpha(0.5f);
			}
		});
	}

	private void setSortListeners() {
		sortMenu.setActionListener(new SortPopup.SortActionListener() {

			@Override
			public void timeSortClick() {
				// The new sort is stored before reloadFromLocalCache, and the callback is told about it
				// afterwards.
				sortField = "time";
				sortOrder = "desc";
				sortMenu.updateSortChecks(false);
				// 刷新数据
				AppPreferences.setBySort(context, false);
				presenter.reloadFromLocalCache();
				menuCallback.setSortMode(false, true);
			}

			@Override
			public void nameSortClick() {
				sortField = "name";
				sortOrder = "asc";
				sortMenu.updateSortChecks(true);
				// 刷新数据
				AppPreferences.setBySort(context, true);
				presenter.reloadFromLocalCache();
				menuCallback.setSortMode(true, true);
			}

			// setMultiSelectMode(false) runs before the new style is stored. Its adapter choice
			// still points at the style being left, so that adapter's selection mode is what gets
			// turned off.
			@Override
			public void listShowClick() {
				setMultiSelectMode(false);
				sortMenu.updateModeChecks(true);
				AppPreferences.setFileListShowStyle(context, true);
				presenter.updateTitle();
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				menuCallback.setListVisible(true);
			}

			@Override
			public void gridShowClick() {
				setMultiSelectMode(false);
				sortMenu.updateModeChecks(false);
				AppPreferences.setFileListShowStyle(context, false);
				presenter.updateTitle();
				listView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				menuCallback.setListVisible(false);
			}
		});
		// Same dimming as the other popups, driven by the sort popup's show and dismiss callbacks.
		sortMenu.setCallback(new SortPopup.SortCallback() {

			@Override
			public void onShow() {
				setWindowAlpha(0.5f);
			}

			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
	}

	private void setOperationListeners() {
		// Move passes 1 and copy passes 0 to startCopyOrCutSelected, the same values the
		// MOVE_CLICKED and COPY_CLICKED events use. Move is refused with a toast when there is no
		// current item.
		operationMenu.setFileMoreOperateClickListener(new FileMoreOperateManager.IFileMoreOperateClickListener() {

			@Override
			public void renameClick() {
				presenter.showRenameDialogForChosen();
			}

			@Override
			public void moveClick() {
				if (presenter.getCurrentItem() == null) {
					ToastUtils2.showToastSafely(context, R.string.file_move_root_unable);
					return;
				}
				presenter.startCopyOrCutSelected(1);
			}

			@Override
			public void deleteClick() {

			}

			@Override
			public void copyClick() {
				presenter.startCopyOrCutSelected(0);
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view's id. The back, cancel and sort actions work from
		// presenter and sort state set up in onReady.
		switch (view.getId()) {
			case R.id.ll_back:
				presenter.goBack(sortOrder, sortField);
				break;

			case R.id.tv_cancel:
				exitSelection();
				break;
			case R.id.tv_allselect:
				// Flips select-all using the state last stored by setAllSelected.
				presenter.selectAll(!allSelected);
				break;
			case R.id.rl_upload_plus:
				// The upload dialog is anchored to the plus button.
				bottomMenu.showPopup(uploadLayout);
				break;
			case R.id.rl_multiple_select:
				// Closes the upload popup before entering selection, so the two are never shown
				// together.
				bottomMenu.dismissPopup();
				setMultiSelectMode(true);
				break;
			case R.id.re_layout_sort:
			// The title text and the sort area both open the sort popup over the content frame.
			// The popup receives the six title bar views to adjust.
			case R.id.tv_title:
				sortMenu.showAtTop(contentFrame);
				sortMenu.setTitleBarVisibility(backLayout, selectAllText, titleText, uploadLayout,
						multiSelectLayout, cancelText);
				break;
		}
	}

	/**
	 * Once presenter is null, the TaskEvent handler returns early, and handleBack returns false.
	 */
	public void release() {
		presenter = null;
		EventBus.getDefault().unregister(this);
	}

	public void onPageStart() {

	}

	/**
	 * Re-registers after openSearch or onPause has unregistered.
	 */
	public void onResume() {
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		// The first load skips this step. Once showRootItems or showRootError has run, each resume
		// re-applies the stored sort and view style to the callback, the sort menu and both views.
		if (!firstLoad) {
			menuCallback.setSortMode(AppPreferences.isBySort(context), false);
			menuCallback.setListVisible(AppPreferences.isFileListShowStyle(context, true));
			sortMenu.updateSortChecks(AppPreferences.isBySort(context));
			sortMenu.updateModeChecks(AppPreferences.isFileListShowStyle(context, true));
			listView.setVisibility(AppPreferences.isFileListShowStyle(context, true) ? View.VISIBLE : View.GONE);
			gridView.setVisibility(AppPreferences.isFileListShowStyle(context, true) ? View.GONE : View.VISIBLE);
		}
	}

	public void onPause() {
		// Unregisters only when the app is in the background, the screen is on, and refreshEnabled
		// has been turned off through setRefreshEnabled.
		if (SystemUtil.isAppBackground() && SystemUtil.isScreenOn()) {
			// 退到后台,停止事件监听
			if (!refreshEnabled) {
				EventBus.getDefault().unregister(this);
			}
		}
	}

	/**
	 * Both loads start with null arguments. Only loadEntryDocs takes the current sort.
	 */
	public void loadFiles() {
		presenter.loadEntryDocs(null, null, sortOrder, sortField);
	}

	public void loadRootFiles() {
		presenter.loadFromLocalDb(null, null);
	}

	/**
	 * Button state is published as EventBus StatusEvents rather than set on views. Move and copy
	 * always share one flag.
	 */
	@Override
	public void setMoveCopyEnabled(boolean enabled) {
		EventBus.getDefault().post(new TaskEvents.StatusEvent(TaskEvents.StatusEvent.MOVE_ENABLED, enabled));
		EventBus.getDefault().post(new TaskEvents.StatusEvent(TaskEvents.StatusEvent.COPY_ENABLED, enabled));
	}

	@Override
	public void setDeleteEnabled(boolean enabled) {
		EventBus.getDefault().post(new TaskEvents.StatusEvent(TaskEvents.StatusEvent.DELETE_ENABLED, enabled));
	}

	@Override
	public void setMoreEnabled(boolean enabled) {
		EventBus.getDefault().post(new TaskEvents.StatusEvent(TaskEvents.StatusEvent.MORE_ENABLED, enabled));
	}

	/**
	 * The flag is not read. The bottom popup is dismissed whenever it exists.
	 */
	public void setBottomMenuVisible(boolean visible) {
		if (bottomMenu != null) {
			bottomMenu.dismissPopup();
		}
	}

	@Override
	public void hideBottomMenu() {
		setBottomMenuVisible(false);
	}

	@Override
	public void setDownloadEnabled(boolean enabled) {
		EventBus.getDefault().post(new TaskEvents.StatusEvent(TaskEvents.StatusEvent.DOWNLOAD_ENABLED, enabled));
	}

	/**
	 * Root visibility follows the flag, and the callback receives the inverse flag. handleBack
	 * depends on this visibility.
	 */
	@Override
	public void setPageVisible(boolean visible) {
		// The state is stored before the views change, so the copy and menu event branches see the
		// new value.
		pageVisible = visible;
		if (visible) {
			rootView.setVisibility(View.VISIBLE);
		} else {
			rootView.setVisibility(View.INVISIBLE);
		}
		menuCallback.setRootMultiSelectEnabled(!visible);
	}

	private void updateSelectBar(boolean visible) {
		setMultiSelectVisible(visible);
	}

	@Override
	public void setUploadVisible(boolean visible) {
		// INVISIBLE is used rather than GONE, so the title bar keeps its layout when the button is
		// hidden.
		uploadLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void setAllSelected(boolean allSelected) {
		// The stored flag drives the select-all toggle in onClick. The label shows the opposite
		// action, so when everything is selected it offers deselect.
		this.allSelected = allSelected;
		if (allSelected) {
			selectAllText.setText(R.string.file_all_deselect);
		} else {
			selectAllText.setText(R.string.file_all_select);
		}
	}

	/**
	 * Leaves selection, clears the choice and restores the title. Because
	 * setMultiSelectMode(false) just made the upload button visible, the last step hides it again
	 * when there is no current item.
	 */
	private void exitSelection() {
		setMultiSelectMode(false);
		presenter.selectAll(false);
		presenter.updateTitle();
		// 全选按钮状态
		setUploadVisible(presenter.getCurrentItem() != null);
	}

	@Override
	public void setSelectionButtonsEnabled(boolean enabled) {
		// Lets the presenter disable cancel and select-all, for example while an operation runs.
		cancelText.setEnabled(enabled);
		selectAllText.setEnabled(enabled);
	}

	/**
	 * 处理返回按键事件
	 *
	 * @return 是否已处理
	 */
	public boolean handleBack() {
		// Returns false, so the host handles back, when the page is released, hidden or busy.
		// Otherwise back is consumed, either by leaving selection or by going up one folder with
		// the current sort.
		if (presenter != null && rootView.getVisibility() == View.VISIBLE) {
			if (presenter.isBusy()) {
				return false;
			}
			if (listAdapter != null && listAdapter.isEditMode()
					|| gridAdapter != null && gridAdapter.isSelectMode()) {
				exitSelection();
			} else {
				presenter.goBack(sortOrder, sortField);
			}
			return true;
		}
		return false;
	}

	@Override
	public void showLoadingDialog() {
		// Does nothing unless the context is a BaseActivity. The same guard applies to the other
		// loading-dialog methods.
		if (context instanceof BaseActivity)
			((BaseActivity) context).showLoadingDialog();
	}

	@Override
	public void showRootItems(ArrayList<Five_ANObjectItem> list) {
		menuCallback.showRootItems(list);
		// Clearing firstLoad is what lets onResume re-apply the stored sort and style from then
		// on.
		firstLoad = false;
	}

	@Override
	public void showRootError(String error) {
		menuCallback.showRootError(error);
		firstLoad = false;
	}

	@Override
	public void showItemsWithState(ArrayList<Five_ANObjectItem> list, Parcelable listState) {
		// The error layer is hidden first, so an earlier showErrorView does not stay over the new
		// list.
		errorView.setVisibility(View.INVISIBLE);
		// A null or empty list becomes a fresh empty list, so the adapters always get a non-null
		// list. The no-content view then shows, and the multi-select button is hidden.
		if (ListUtils2.isEmpty(list)) {
			list = new ArrayList<Five_ANObjectItem>();
			noContentView.setVisibility(View.VISIBLE);
			updateSelectBar(false);
		} else {
			noContentView.setVisibility(View.GONE);
			updateSelectBar(true);
		}

		if (listAdapter != null){
			listAdapter = null;
		}
		// Shows the upward icon only inside a folder of the "userdoc" type whose docid splits on
		// "/" into exactly three parts. For example, "x/y/z" gives 3 and qualifies, while "x/y"
		// gives 2 and does not. The same test is repeated in showList and replaceItems, so all
		// three must stay in step.
		boolean showUpwardIcon = presenter != null && presenter.getCurrentItem() != null
				&& "userdoc".equals(docType)
				&& presenter.getCurrentItem().docid.split("/").length == 3;
		// Sorting by the static sortField runs before both adapters are built, so list and grid
		// show the same order.
		list = FileSortUtils.sortItems(list, sortField, showUpwardIcon);
		// Both adapters are built on the same sorted list instance.
		listAdapter = new ExpandableFileAdapter(activity, list);
		listView.setAdapter(listAdapter);

		gridAdapter = new FileGridAdapter(activity, list);
		gridView.setAdapter(gridAdapter);

		// Re-binds the shared popup listener and attaches the arrow listener to the newly built
		// list adapter.
		setAdapterListeners(listAdapter);

		// When launched with tag 1 and a "file_docid", both views jump to the item whose docid
		// matches. The loop does not stop, so the last match wins.
		Intent intent = Five_MainActivity.instance.getIntent();
		if (intent != null) {
			String docid = intent.getStringExtra("file_docid");
			if (1 == intent.getIntExtra("tag",0) && docid != null && docid.length() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (docid.equals(list.get(i).docid)) {
						listView.setSelection(i);
						gridView.setSelection(i);
					}
				}
			}
		}

		// The saved scroll state is restored only in list style. The grid starts at its default
		// position.
		if (listState != null && AppPreferences.isFileListShowStyle(context, true)) {
			listView.restoreInstanceState(listState);
		}
		// The presenter receives the same sorted list the adapters show. Unlike showList, this
		// method does not call finishLoading.
		if(presenter != null)
			presenter.setCurrentItems(list);
	}

	@Override
	public void hideLoadingPage() {
		// Besides hiding the loading page, it shows the upload button only when a current item
		// exists.
		loadingPage.hideLoading();
		if (presenter != null) {
			setUploadVisible(presenter.getCurrentItem() != null);
		}
	}

	@Override
	public void showErrorView(ArrayList<Five_ANObjectItem> list, String error) {
		// Error mode hides the no-content view and the multi-select button, then clears both
		// adapters. After this, replaceItems does nothing until a full show rebuilds them.
		noContentView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		updateSelectBar(false);
		errorText.setText(error);
		if (list == null) {
			list = new ArrayList<>();
		}
		if (listAdapter != null) {
			listAdapter = null;
		}
		if (gridAdapter != null) {
			gridAdapter = null;
		}

		// Setting null adapters empties both views.
		listView.setAdapter(listAdapter);
		gridView.setAdapter(gridAdapter);
		finishLoading();
	}

	@Override
	public void showLoadingPage(String msg) {
		// A null message falls back to the default loading string.
		if (msg == null) {
			msg = ResourceUtil.getString(R.string.loading, context);
		}
		loadingPage.setLoadingText(msg);
		loadingPage.showLoading();
	}

	public void setListVisible(boolean showList) {
		// The views change only after createRootView has bound them, but the sort popup's check
		// marks are always updated.
		if (listView != null && gridView != null) {
			listView.setVisibility(showList ? View.VISIBLE : View.GONE);
			gridView.setVisibility(showList ? View.GONE : View.VISIBLE);
		}

		sortMenu.updateModeChecks(showList);
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	@Override
	public void showErrorPage(String error) {
		// A null error only switches the error display on, without setting any text or showing
		// search.
		if (error != null) {
			loadingPage.setSearchVisible(true);
			loadingPage.setErrorText(error);
		}
		loadingPage.setErrorShown(true);
	}

	@Override
	public void setTitleText(String text) {
		// A null title falls back to the default file title string.
		if (text == null){
			text = ResourceUtil.getString(R.string.main_file, context);
		}
		titleText.setText(text);
	}

	public void openSearch() {
		// Search is refused in selection mode. Otherwise this page stops receiving events until
		// onResume registers it again.
		if (listAdapter != null && listAdapter.isEditMode()
				|| gridAdapter != null && gridAdapter.isSelectMode()) {
			return;
		}
		EventBus.getDefault().unregister(this); // 取消接收事件，防止跳转时进行处理带来不可控行为
		Intent intent = new Intent(context, Five_SearchActivity.class);
		Five_ANObjectItem item = presenter.getCurrentItem();
		ArrayList<String> docids = new ArrayList<String>();
		if (item == null) {
			ArrayList<Five_ANObjectItem> items = presenter.getRootDirItems();
			if (!ListUtils2.isEmpty(items)) {
				for (Five_ANObjectItem anObjectItem : items) {
					if (!TextUtils.isEmpty(anObjectItem.docid)) {
						docids.add(anObjectItem.docid.replace(":", "?") + "*");
					}
				}
			}
		} else {
			docids.add(item.docid.replace(":", "?") + "/*");
		}
		// The search screen receives the patterns with the presenter's current doctype and type
		// name under fixed bundle keys.
		String doctype = presenter.getCurrentDocType();
		String typeName = presenter.getCurrentTypeName();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("docids", docids);
		bundle.putString("doctype", doctype);
		bundle.putString("typeName", typeName);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void resetLoadingText() {
		if (context instanceof BaseActivity)
			((BaseActivity) context).setLoadingText(ResourceUtil.getString(R.string.loading_text, context));
	}

	@Override
	public void dismissLoadingDialog() {
		if (context instanceof BaseActivity)
			((BaseActivity) context).cancelLoadingDialog();
	}

	@Override
	public void showList(ArrayList<Five_ANObjectItem> list) {
		// Same steps as showItemsWithState, without restoring scroll state, and it ends with
		// finishLoading so the refresh and loading indicators stop.
		errorView.setVisibility(View.INVISIBLE);

		if (ListUtils2.isEmpty(list)) {
			list = new ArrayList<Five_ANObjectItem>();
			updateSelectBar(false);
			noContentView.setVisibility(View.VISIBLE);
		} else {
			noContentView.setVisibility(View.GONE);
			updateSelectBar(true);
		}

		if (listAdapter != null) {
			listAdapter = null;
		}
		// Same upward-icon test and sort as the other two display paths.
		boolean showUpwardIcon = presenter != null && presenter.getCurrentItem() != null
				&& "userdoc".equals(docType) && presenter.getCurrentItem().docid.split("/").length == 3;
		list = FileSortUtils.sortItems(list, sortField, showUpwardIcon);

		listAdapter = new ExpandableFileAdapter(activity, list);
		listView.setAdapter(listAdapter);

		gridAdapter = new FileGridAdapter(activity, list);
		gridView.setAdapter(gridAdapter);

		setAdapterListeners(listAdapter);

		Intent intent = Five_MainActivity.instance.getIntent();
		if (intent != null) {
			String docid = intent.getStringExtra("file_docid");
			if (1 == intent.getIntExtra("tag",0) && docid != null && docid.length() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (docid.equals(list.get(i).docid)) {
						listView.setSelection(i);
						gridView.setSelection(i);
					}
				}
			}
		}
		if(presenter != null)
			presenter.setCurrentItems(list);
		finishLoading();
	}

	@Override
	public void replaceItems(ArrayList<Five_ANObjectItem> list) {
		// Does nothing until both adapters have been built by showItemsWithState or showList.
		if (listAdapter != null && gridAdapter != null) {
			// Updates the existing adapters in place instead of rebuilding them, so the scroll
			// position and the popup listener are kept.
			if (ListUtils2.isEmpty(list)) {
				list = new ArrayList<Five_ANObjectItem>();
				updateSelectBar(false);
				noContentView.setVisibility(View.VISIBLE);
			} else {
				noContentView.setVisibility(View.GONE);
				// The cancel label is visible only in selection mode, so the multi-select button
				// is re-shown only outside it.
				if (cancelText.getVisibility() != View.VISIBLE) {
					updateSelectBar(true);
				}
			}
			boolean showUpwardIcon = presenter != null && presenter.getCurrentItem() != null
					&& "userdoc".equals(docType) && presenter.getCurrentItem().docid.split("/").length == 3;
			list = FileSortUtils.sortItems(list, sortField, showUpwardIcon);
			listAdapter.setItems(list);
			listAdapter.notifyDataSetChanged();
			gridAdapter.setItems(list);
			gridAdapter.notifyDataSetChanged();
			if (presenter != null)
				presenter.setCurrentItems(list);
		}
	}

	@Override
	public void finishLoading() {
		// Ends the list's refresh state, then hides the loading page, which also sets the upload
		// button.
		listView.onRefreshAndLoadComplete();
		hideLoadingPage();
	}

	@Override
	public void refreshItem(int position) {
		// Only the adapter for the stored view style redraws the row at that position.
		if (listAdapter != null) {
			if (AppPreferences.isFileListShowStyle(context, true)) {
				listAdapter.refreshItem(position, listView.getListView());
			}
		}
		if (gridAdapter != null) {
			if (!AppPreferences.isFileListShowStyle(context, true)) {
				gridAdapter.refreshItem(position, gridView);
			}
		}
	}

	/**
	 * 处理文件操作事件
	 *
	 * @param event TaskEvent
	 */
	@Subscribe
	public void onEventMainThread(final TaskEvents.TaskEvent event) {
		// Ignores all events after release. With @Subscribe and no threadMode, EventBus runs this
		// on the thread that posted the event.
		if (presenter == null) {
			return;
		}
		switch (event.type) {
			// 下载文件
			case TaskEvents.TaskEvent.DOWNLOAD_CLICKED:
				presenter.downloadWithPermission(false, null);
				break;
			case TaskEvents.TaskEvent.COPY_CLICKED:
				presenter.startCopyOrCutSelected(0);
				break;
			// 剪切文件
			case TaskEvents.TaskEvent.MOVE_CLICKED:
				// Same refusal as the other move paths when there is no current item.
				if (presenter.getCurrentItem() == null) {
					ToastUtils2.showToastSafely(context, R.string.file_move_root_unable);
					return;
				}
				presenter.startCopyOrCutSelected(1);
				break;
			case TaskEvents.TaskEvent.MOVE_TARGET_CHOSEN:
				presenter.moveItems(event.item, event.itemList, event.chosenItem);
				break;

			case TaskEvents.TaskEvent.COPY_TARGET_CHOSEN:
				// The same copy event takes different paths depending on whether this page is
				// shown. Only the root list path reports onRootCopyStarted to the callback.
				if (pageVisible) {
					presenter.copyItemsChecked(event.item, event.itemList, event.chosenItem);
				} else {
					// The root path reads event.chosenItems, while the page path reads
					// event.itemList.
					presenter.copyItems(event.item, event.chosenItems, event.chosenItem);
					menuCallback.onRootCopyStarted();
				}
				break;
			// 文件删除回调
			case TaskEvents.TaskEvent.TARGET_PICK_CANCELED:
				presenter.deleteItems(event.itemList);
				break;

			//显示menu
			case TaskEvents.TaskEvent.MORE_CLICKED:
				if (pageVisible) {
					// While this page is shown, the menu is opened for its chosen items. Otherwise,
					// the callback only receives showSelectedItemsMenu.
					popupMenu.showMultipleItems(contentFrame, presenter.getChosenItems());
				} else {
					menuCallback.showSelectedItemsMenu();
				}
				break;
			// 移除项目
			case TaskEvents.TaskEvent.ITEM_REMOVED:
				presenter.removeItem(event.item);
				break;
			// A null item falls back to refreshCacheFlags instead of refreshing one entry.
			case TaskEvents.TaskEvent.DOWNLOAD_STATE_CHANGED:
				if (event.item != null) {
					presenter.refreshItem(event.item);
				} else {
					presenter.refreshCacheFlags();
				}
				break;
			case 6:
				presenter.reloadCurrentList();
				break;
			case TaskEvents.TaskEvent.ITEM_ADDED:
				if (presenter != null && event.item != null) {
					presenter.insertItem(event.item);
				}
				break;
			case TaskEvents.TaskEvent.CANCEL_PENDING_TRANSFERS:
				presenter.markCancel();
				break;

		}
	}

	/**
	 * Switches the selection UI on or off and always clears the current choice first. Only the
	 * adapter for the stored view style gets its mode changed. Both adapters are then redrawn
	 * through refreshList.
	 */
	@Override
	public void setMultiSelectMode(boolean enabled) {
		((Five_MainActivity) activity).setOperationVisible(enabled);
		if (presenter != null) {
			presenter.selectAll(false);
		}
		if (listAdapter != null && AppPreferences.isFileListShowStyle(context, true)) {
			listAdapter.setEditMode(enabled);
		}
		if (gridAdapter != null && !AppPreferences.isFileListShowStyle(context, true)) {
			gridAdapter.setSelectMode(enabled);
		}
		refreshList();
		// The cancel label's visibility set here is what replaceItems checks to detect selection
		// mode.
		selectAllText.setVisibility(enabled ? View.VISIBLE : View.GONE);
		cancelText.setVisibility(enabled ? View.VISIBLE : View.GONE);
		backLayout.setVisibility(!enabled ? View.VISIBLE : View.GONE);
		uploadLayout.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
		multiSelectLayout.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
	}

	public void setAdapterListeners(ExpandableFileAdapter adapter) {

		// The popup listener is replaced on every call, so only the latest registration is active.
		popupMenu.setListener(new FileOperatePopup.OperateListener() {

			@Override
			public void onItemSelected(int operationType) {
				// With no current item the popup acts on the chosen items. Each handled type
				// dismisses the popup itself, and any other type returns without dismissing.
				if (popupMenu.currentItem == null) {
					// 处理多选项目点击事件
					switch (operationType) {
						case 1:
							presenter.downloadWithPermission(false, null);
							popupMenu.dismiss();
							break;
						case 5:
							if (presenter.getCurrentItem() == null) {
								ToastUtils2.showToastSafely(context, R.string.file_move_root_unable);
								return;
							}
							presenter.startCopyOrCutSelected(1);
							popupMenu.dismiss();
							break;
						case 4:
							presenter.startCopyOrCutSelected(0);
							popupMenu.dismiss();
							break;
						case 7:
							presenter.showDeleteDialog((Five_ANObjectItem) null, presenter.getChosenItems());
							popupMenu.dismiss();
							break;
					}

					return;
				}
				// 处理单个项目点击事件
				switch (operationType) {
					case 0:
						// Type 0 uses the list view's scroll state even when the grid is the
						// visible view.
						Parcelable parcelableListState = listView.getOnSaveInstanceState();
						presenter.openDirectoryItem(parcelableListState, sortOrder, sortField, popupMenu.currentItem);
						break;
					case 8:
						presenter.openComment(popupMenu.currentItem);
						break;
					case 1:
						presenter.downloadWithPermission(false, popupMenu.currentItem);
						break;
					case 5:
						// Moving is refused while no current folder is set. In that case the toast
						// is shown and the popup stays open, because the return skips the dismiss call.
						if (presenter.getCurrentItem() == null) {
							ToastUtils2.showToastSafely(context, R.string.file_move_root_unable);
							return;
						}
						presenter.startCopyOrCut(1, popupMenu.currentItem);
						break;
					case 4:
						presenter.startCopyOrCut(0, popupMenu.currentItem);
						break;
					case 6:
						presenter.showRenameDialog(popupMenu.currentItem);
						break;
					case 3:
						presenter.shareItem(popupMenu.currentItem);
						break;
					case 2:
						presenter.startInnerLink(popupMenu.currentItem);
						break;
					case 7:
						presenter.showDeleteDialog(popupMenu.currentItem, (ArrayList<Five_ANObjectItem>) null);
						break;
				}
				popupMenu.dismiss();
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

		// Only the list adapter gets this listener. The arrow opens the single-item popup at that
		// position and dims the window.
		adapter.setOnGroupActionListener(new ExpandableFileAdapter.OnGroupActionListener() {
			@Override
			public void onArrowClick(int groupPosition, Five_ANObjectItem item) {
				popupMenu.showSingleItem(contentFrame, groupPosition, item, false);
				setWindowAlpha(0.5f);
			}

			@Override
			public void onItemSelected(int groupPosition, Five_ANObjectItem item) {

			}
		});

	}

	/**
	 * Changes the whole activity window's alpha. Popups set 0.5 on show and 1 on dismiss.
	 */
	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Runs list actions requested from outside the page. Moving is refused when there is no
	 * current item, and action values other than 5, 4 and 7 are ignored.
	 */
	public void operateItems(ArrayList<Five_ANObjectItem> list, int action) {
		switch (action) {
			case 5:
				if (presenter.getCurrentItem() == null) {
					ToastUtils2.showToastSafely(context, R.string.file_move_root_unable);
					return;
				}
				presenter.startCopyOrCutList(1, list);
				break;
			case 4:
				presenter.startCopyOrCutList(0, list);
				break;
			case 7:
				presenter.showDeleteDialog((Five_ANObjectItem) null, list);
				break;
		}


	}

	public void operateItem(Five_ANObjectItem item, int action) {
		// The item's doctype is stored and passed to the presenter before any action, so the
		// upward-icon test and the presenter use that type.
		docType = item.doctype;
		presenter.setPageDocType(docType);
		switch (action) {
			case 0:
				presenter.openItem(item, null, sortOrder, sortField);
				// Opening a folder from here also makes this page's root view visible through
				// setPageVisible(true).
				setPageVisible(true);
				break;
			case 2:
				presenter.startInnerLink(item);
				break;
			case 3:
				presenter.shareItem(item);
				break;
			case 5:
				// Besides the missing current item, an item whose mParentPath is "root" is also
				// refused.
				if (presenter.getCurrentItem() == null || "root".equals(item.mParentPath)) {
					ToastUtils2.showToastSafely(context, R.string.file_move_root_unable);
					return;
				}
				presenter.startCopyOrCut(1, item);
				break;
			case 4:
				presenter.startCopyOrCut(0, item);
				break;
			case 6:
				presenter.showRenameDialog(item);
				break;
			case 7:
				presenter.showDeleteDialog(item, (ArrayList<Five_ANObjectItem>) null);
				break;
		}

		// Reached after every action except the refused move, whose return skips it.
		popupMenu.dismiss();

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// For these five request codes, "selectbundle" must hold a "selectdata" list. The
			// upload uses mode 0 with a new, empty destination item.
			case 2201:
			case 2202:
			case 2203:
			case 2204:
			case 2205:
				if (data != null) {
					Bundle resultBundle = data.getBundleExtra("selectbundle");
					final ArrayList<Five_UploadFileInfo> selectedItems = (ArrayList<Five_UploadFileInfo>) resultBundle
							.getSerializable("selectdata");
					final Five_ANObjectItem destItem = new Five_ANObjectItem();
					// Starts the upload directly when checkPermission returns true, or later from
					// onGranted. onDenied does nothing.
					if(NetworkUtils2.checkPermission(context, new NetworkUtils2.PermissionCallback() {
						@Override
						public void onGranted() {
							presenter.uploadFileInfos(0, selectedItems, destItem);
						}

						@Override
						public void onDenied() {
						}
					},false)){
						presenter.uploadFileInfos(0, selectedItems, destItem);
					}
				}
				break;
			case ActivityCode.CODE_CLOUDDIASK_TO_SHAREUPLOADACTIVITY:
				// Converts each UploadFileInfo into a Five_UploadFileInfo by copying name, path,
				// size and selection. It uploads with mode 1 into a destination built from the
				// "destParentItem" docid, docname and display.
				if (data != null) {
					Bundle bundle = data.getBundleExtra("selectbundle");
					final ArrayList<Five_UploadFileInfo> selectedInfos = new ArrayList<Five_UploadFileInfo>();
					ArrayList<UploadFileInfo> uploadFileInfos = (ArrayList<UploadFileInfo>) bundle
							.getSerializable("selectdata");
					for (int i = 0; i < uploadFileInfos.size(); i++) {
						UploadFileInfo uploadFileInfo = uploadFileInfos.get(i);
						// An anonymous subclass is created for each entry, with the Parcelable
						// methods written inline.
						Five_UploadFileInfo selectedItem = new Five_UploadFileInfo() {
							@Override
							public int describeContents() {
								return 0;
							}

							@Override
							public void writeToParcel(Parcel dest, int flags) {

							}
						};
						selectedItem.fileName = uploadFileInfo.name;
						selectedItem.filePath = uploadFileInfo.path;
						selectedItem.fileSize = uploadFileInfo.size;
						selectedItem.selected = uploadFileInfo.isSelected;
						selectedInfos.add(selectedItem);
					}

					ANObjectItem anObjectItem = (ANObjectItem) bundle.getSerializable("destParentItem");
					final Five_ANObjectItem destParentItem = new Five_ANObjectItem();
					destParentItem.docid = anObjectItem.docid;
					destParentItem.docname = anObjectItem.docname;
					destParentItem.display = anObjectItem.display;
					if(NetworkUtils2.checkPermission(context, new NetworkUtils2.PermissionCallback() {
						@Override
						public void onGranted() {
							presenter.uploadFileInfos(1, selectedInfos, destParentItem);
						}

						@Override
						public void onDenied() {
						}
					},false)) {
						presenter.uploadFileInfos(1, selectedInfos, destParentItem);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		context.startActivity(intent);
	}

	/**
	 * Enters or leaves selection and sets the select-all label to the same flag.
	 * setMultiSelectMode already sets operation visibility, so the first call repeats it.
	 */
	@Override
	public void setMultiSelectModeAndAllSelected(boolean enabled) {
		((Five_MainActivity) activity).setOperationVisible(enabled);
		setMultiSelectMode(enabled);

		setAllSelected(enabled);
	}

	@Override
	public void showDeleteDialog(Five_ANObjectItem currentItem, ArrayList<Five_ANObjectItem> items) {
		// The dialog receives exactly one of the two, the list when no single item is given and
		// the item otherwise.
		if (currentItem == null) {
			bottomMenu.showDeleteDialog(null, items);
		} else {
			bottomMenu.showDeleteDialog(currentItem, null);
		}
	}

	@Override
	public void reloadList() {
		if(presenter != null)
			presenter.reloadList(sortOrder, sortField);
	}

	@Override
	public void setLoadingText(String text) {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).setLoadingText(text);
		}
	}

	@Override
	public void refreshList() {
		// Redraws both adapters, not just the visible one, so switching style later shows current
		// selection marks.
		if (listAdapter != null)
			listAdapter.notifyDataSetChanged();
		if (gridAdapter != null)
			gridAdapter.notifyDataSetChanged();
	}

	/**
	 * true gives name/asc and false gives time/desc. Unlike the sort menu clicks, this neither
	 * stores the preference nor notifies the callback.
	 */
	public void setSortOrder(boolean sortShowStyle) {
		sortField = sortShowStyle ? "name" : "time";
		sortOrder = sortShowStyle ? "asc" : "desc";
		sortMenu.updateSortChecks(sortShowStyle);
		// 刷新数据
		presenter.reloadFromLocalCache();
	}

	public void setRefreshEnabled(boolean enabled) {
		this.refreshEnabled = enabled;
	}

	@Override
	public void setRenameEnabled(boolean enabled) {
		operationMenu.setRenameButtonEnable(enabled);
	}

	@Override
	public void showRenameDialog(Five_ANObjectItem item, int position) {
		bottomMenu.showRenameDialog(item, position);
	}

	@Override
	public void setMultiSelectVisible(boolean visible) {
		multiSelectLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Should be called before onReady, because the presenter keeps the reference passed to its
	 * constructor. The sort menu, onResume and the event handler also call it.
	 */
	public void setMenuCallback(FileListCallback callback) {
		menuCallback = callback;
	}

}
