/*
 * Runs a document search screen: typing in the search box asks the FileActionPresenter for
 * matches, scoped to the document ids passed in the launching intent or to all documents. The
 * presenter calls back through the SearchView methods to show pages of results or the no-data
 * layout. The first result page creates the adapter and wires the operations popup, whose actions
 * are forwarded back to the presenter, while the list's own item click opens the document. The
 * dirType and searchMode fields hold the chosen scope and mode tab and decide what each new search
 * sends. onResume also re-uploads the file recorded in UploadHelper's static fields when its
 * modification time no longer matches the recorded upload start time.
 */
package com.lanmeto.anyshare.zfive.search.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.download.batch.DocListPresenter;
import com.lanmeto.anyshare.fileaction.FileActionPresenter;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.Five_ClipEditText;
import com.lanmeto.anyshare.zfive.customview.Five_FileOperateDialogManager;
import com.lanmeto.anyshare.zfive.customview.FileOperatePopup;
import com.lanmeto.anyshare.customview.listview.LoadMoreListView;
import com.lanmeto.anyshare.zfive.file.db.DocumentCacheDao;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.global.UploadHelper;
import com.lanmeto.anyshare.zfive.util.DocumentNavigator;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.docapi.SearchClient;
import com.lanmeto.libcommon.helper.StatusBarHelper;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.search.Five_SearchResult.SearchDocInfo;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件名称：Five_SearchActivity.java
 * 内容摘要：文件搜索页
 */
public class Five_SearchActivity extends BaseActivity implements SearchView, View.OnClickListener {
    public static final int REQUEST_CODE = 2000;
    Five_ClipEditText searchEdit;// 搜索输入框
    FileActionPresenter searchManager;
    private LinearLayout contentLayout;
    private Five_ASTextView cancelTab;// 取消
    private Five_ASTextView currentDirTab, allDirTab;// 当前目录，全部选项
    private LinearLayout currentOrAllLayout;

    private LinearLayout visitTabLayout;// 根据不同的访问类型切换标签
    private Five_ASTextView keywordTab, internalTab, outTab;
    private RelativeLayout noDataLayout;// 正在搜索和无数据提示布局
    private LoadMoreListView resultList;// 搜索结果列表

    private SearchResultExpandableAdapter adapter;// 搜索结果适配器
    private DocumentCacheDao fileDb;
    private List<SearchDocInfo> searchResults;
    private FileOperatePopup popupWindow;
    private Five_FileOperateDialogManager operationDialog;
    private ArrayList<Five_ANObjectItem> objectItems;
    private String docType, typeName;

    private long lastModified;

    private FileCacheManager fileHelper;
    private FileApiClient2 uploadTaskManager;
    /**
     * Scope of keyword searches: 0 sends the ids in docIds, 1 sends null to search everywhere;
     * only switchDirType writes it.
     */
    int dirType;
    /**
     * Ids of the directory being searched, from the "docids" extra; stays null when the intent has
     * no "doctype", so even the current-directory scope then sends null.
     */
    ArrayList<String> docIds;
    int searchMode = 0;// 搜索分享内容（0：默认widget显示关键字内容，1：内网文档，2：外网内容。）
    /** 默认搜索目录文档 **/
    private static final int SEARCH_CURRENT_DIR = 0;

    /**
     * Rebuilt in each onResume that has a docType; the part size it gets defaults to 4194304 (4 ×
     * 1024 × 1024) unless the "part_min_size" preference is stored.
     */
    private UploadHelper uploadHelper;
    /** 上传分片大小 */
    private int partMinSize = 4194304;

	SearchClient searchClient;
    /**
     * Down point of the current gesture, and the offset of the latest move from it, kept by
     * dispatchTouchEvent to decide whether a drag should close the keyboard.
     */
    float downX;
    float downY;
    float deltaX;
    float deltaY;
    long lastClickTime = 0;


    /**
     * Records the down point and the latest move offset, and on moves closes the soft keyboard
     * when an EditText has focus and the finger is outside it, before passing the move on
     * normally. Every other action goes to the window first and falls back to onTouchEvent only if
     * no view consumed it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        switch (action) {

            case MotionEvent.ACTION_DOWN: {

                downX = ev.getX();

                downY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                deltaX = ev.getX() - downX;

                deltaY = ev.getY() - downY;
                break;
            }

        }


        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            //解决在EditText区域和传过来的view外部滑动无法隐藏软键盘问题
            View v = this.getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                // Only a drag to the right or downward closes the keyboard: with a down point of
                // (100, 200), a move to (90, 250) gives deltaX -10 and deltaY 50 and hides it,
                // while a move to (90, 180) gives -10 and -20 and leaves it open.
                if (deltaX > 0 || deltaY > 0) {

                    hideSoftInput(v.getWindowToken());
                }
            }
            // Move events always return here, so the window dispatch below handles every action
            // except moves.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Reached only when no view in the window consumed the event, giving the activity's own
        // onTouchEvent a chance.
        return onTouchEvent(ev);
    }

    /**
     * Hides the keyboard from the search box before finishing; the cancel tab also ends up here.
     */
    @Override
    public void onBackPressed() {
        DeviceUtils.hideSoftInput(searchEdit, activityContext);
        Five_SearchActivity.this.finish();
        super.onBackPressed();
    }

    @Override
    protected void setupStatusBar() {
        StatusBarHelper.setStatusBarColor(this, ResourceUtil.getColor(R.color.gray_DEDEDE, activityContext));
        StatusBarHelper.setLightStatusBar(this);
    }

    /**
     * Scope tabs start a new search only when the scope actually changes and the box has text;
     * mode tabs call setSearchMode only on a change, because it clears the box.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.tv_current_dir:
                // The emptiness check looks at the untrimmed text, so text of only spaces still
                // starts a search, with an empty keyword after trim.
                if (dirType != 0 && !TextUtils.isEmpty(searchEdit.getText().toString())) {
                    // 搜索当前目录
                    searchManager.search(docIds, searchEdit.getText().toString().trim(), false);
                }
                // The scope is switched even when no search was sent, so the next typed keyword
                // uses it.
                switchDirType(0);
                break;
            case R.id.tv_all_dir:
                if (dirType != 1 && !TextUtils.isEmpty(searchEdit.getText().toString())) {
                    // 搜索全部目录
                    searchManager.search(null, searchEdit.getText().toString().trim(), false);
                }
                switchDirType(1);
                break;
            case R.id.tv_search_keyword:// 关键词搜索
                if (searchMode != 0) {
                    setSearchMode(0);
                }
                break;
            case R.id.tv_search_internal:// 内网分享文档
                if (1 != searchMode) {
                    setSearchMode(1);
                }
                break;
            case R.id.tv_search_out:// 外网分享文档
                if (2 != searchMode) {
                    setSearchMode(2);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any search still running in the presenter; the null check covers a destroy
        // before initView created it.
        if (searchManager != null) {
            searchManager.cancelSearch();
            searchManager = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing for screens opened without a "doctype" extra. Otherwise, if UploadHelper
     * flagged an upload, it clears the flag and re-uploads the file at UploadHelper.currentPath,
     * with the parent item's docname as filePath, when its modification time is known and differs
     * from the recorded start time.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 返回页面时检查是否有待上传的文件
        if (docType == null)
            return;

        // A new helper is built on every resume, using the part size read in initView.
        uploadHelper = new UploadHelper(activityContext, uploadTaskManager, partMinSize);
        if (UploadHelper.sIsUploading) {
            // Cleared before any check, so the same flagged upload is not considered again on a
            // later resume unless the flag is set anew.
            UploadHelper.sIsUploading = false;
            File file = new File(UploadHelper.currentPath);
            // File.lastModified returns 0 when the file does not exist or cannot be read, which
            // the check below treats as nothing to upload.
            lastModified = file.lastModified();
            // The Parcelable methods get empty bodies, so none of the fields set below would be
            // written to a Parcel.
            Five_UploadFileInfo updateLoadFileItem = new Five_UploadFileInfo() {
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {

                }
            };
            updateLoadFileItem.filePath = UploadHelper.currentParentItem.docname;
            updateLoadFileItem.fileSize = file.length();
            updateLoadFileItem.fileName = UploadHelper.currentPath;

            // With uploadStartTime 1000 and lastModified 1000 the file counts as unchanged and
            // nothing happens; lastModified 1500 starts checkPermissionAndUpload.
            if (lastModified != 0 && lastModified != UploadHelper.uploadStartTime) {
                uploadHelper.checkPermissionAndUpload(updateLoadFileItem);
            }
        }
    }

    /**
     * Reads the search scope from the intent, creates the presenter, dialogs and API clients, and
     * attaches the text and editor-action listeners. It uses searchEdit and the tab views, so
     * createContentView must already have run.
     */
    @Override
    public void initView() {
        searchResults = new ArrayList<SearchDocInfo>();
        objectItems = new ArrayList<Five_ANObjectItem>();
        // 显示删除提示框
        operationDialog = new Five_FileOperateDialogManager(activityContext);
        popupWindow = new FileOperatePopup(activityContext);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            docType = bundle.getString("doctype");
            // A missing "doctype" extra means no directory was given: docIds stays null, so both
            // scopes search everything, and onResume skips its upload check.
            if (docType == null) {
                docIds = null;
            } else {
                docIds = bundle.getStringArrayList("docids");
                typeName = bundle.getString("typeName");

            }

        } else {
            docIds = null;
        }
        fileDb = new DocumentCacheDao(activityContext);
        // An existing presenter is reused; initApis runs either way.
        searchManager = searchManager == null ? new FileActionPresenter(activityContext, this) : searchManager;
        searchManager.initApis();
        // Starts in current-directory scope and styles the two scope tabs to match.
        switchDirType(SEARCH_CURRENT_DIR);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override// 输入框内容发生变化时触发搜索
            public void afterTextChanged(Editable s) {
                // Only keyword mode (0) searches as the user types, passing the untrimmed text; in
                // modes 1 and 2 a non-empty box triggers nothing here.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (searchMode == 0) {// 默认本目录下关键字搜索
                        searchManager.search(dirType == SEARCH_CURRENT_DIR ? docIds : null,
                                s.toString(), false);
                        visitTabLayout.setVisibility(View.GONE);// 隐藏不必要的布局内容
                    }
                } else {
                    // 输入框为空时不显示搜索数据
                    resultList.setVisibility(View.GONE);
                    // Clearing the box, including through setSearchMode, restores the tab row and
                    // hides both the list and the no-data layout.
                    visitTabLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    searchManager.cancelSearch();// 取消上次搜索
                }
            }
        });
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));

        // uploadManager
        partMinSize = AppPreferences.getIntValue("part_min_size", 4194304,
                activityContext);
        // Both clients below are built from the same stored user id, token and domain and the
        // "eacp"/"efast" ports, falling back to the TransportConfig defaults when those ports are
        // not stored.
        uploadTaskManager = new FileApiClient2(activityContext, AppPreferences.getUserId(activityContext),
                AppPreferences.getTokenId(activityContext), AppPreferences.getDomain(activityContext),
                AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT,
                        activityContext),
                AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT,
                        activityContext));
        //searchClient
        searchClient = new SearchClient(activityContext, AppPreferences.getUserId(
                activityContext), AppPreferences.getTokenId(activityContext),
                AppPreferences.getDomain(activityContext),
                AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT,
                        activityContext), AppPreferences.getStringValue("efast",
                TransportConfig.DEFAULT_SECURE_PORT, activityContext));


        fileHelper = new FileCacheManager(activityContext);
    }

    /**
     * Inflates the layout, asks for the soft keyboard to be shown when the window opens, looks up
     * the views and routes the clicks of all six tabs to onClick.
     */
    @Override
    public View createContentView() {
        View inflate = View.inflate(activityContext, R.layout.zfive_activity_search, null);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        contentLayout = (LinearLayout) inflate.findViewById(R.id.ll_content);
        searchEdit = (Five_ClipEditText) inflate.findViewById(R.id.et_search_content);
        cancelTab = (Five_ASTextView) inflate.findViewById(R.id.tv_cancel);
        currentDirTab = (Five_ASTextView) inflate.findViewById(R.id.tv_current_dir);
        allDirTab = (Five_ASTextView) inflate.findViewById(R.id.tv_all_dir);
        resultList = (LoadMoreListView) inflate.findViewById(R.id.lv_search);
        noDataLayout = (RelativeLayout) inflate.findViewById(R.id.rl_no_data);
        currentOrAllLayout = (LinearLayout) inflate.findViewById(R.id.ll_current_or_all);
        visitTabLayout = (LinearLayout) inflate.findViewById(R.id.ll_select_visit_tab);
        keywordTab = (Five_ASTextView) inflate.findViewById(R.id.tv_search_keyword);
        internalTab = (Five_ASTextView) inflate.findViewById(R.id.tv_search_internal);
        outTab = (Five_ASTextView) inflate.findViewById(R.id.tv_search_out);
        cancelTab.setOnClickListener(this);
        currentDirTab.setOnClickListener(this);
        allDirTab.setOnClickListener(this);
        keywordTab.setOnClickListener(this);
        internalTab.setOnClickListener(this);
        outTab.setOnClickListener(this);
        resultList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Asks for the next page (append flag true) with the current scope and the trimmed
                // text.
                searchManager.search(dirType == SEARCH_CURRENT_DIR ? docIds : null,
                        searchEdit.getText().toString().trim(), true);
            }
        });
        return inflate;
    }

    /**
     * 方法描述：解析结果并打开
     */
    private void openSearchResult(int position) {
        // Position indexes the presenter's result list; a result whose mAccess is 0 is refused
        // with a toast and nothing is opened.
        SearchDocInfo docInfo = searchManager.getSearchDoc(position);

        if (docInfo.mAccess == 0) {
            ToastUtils2.showToastSafely(this, R.string.toast_file_cannot_preview);

            return;
        }
        Five_ANObjectItem anObjectItem = toAnObjectItem(docInfo);
        ArrayList<Five_ANObjectItem> list = new ArrayList<Five_ANObjectItem>();
        // The sibling list handed to the viewer is rebuilt from the presenter, one entry per
        // element of the list given to the first showResults call.
        for (int i = 0; i < searchResults.size(); i++) {
            list.add(toAnObjectItem(searchManager.getSearchDoc(i)));
        }
        // The parent id is the docid up to its last '/', so "a/b/c" gives "a/b"; a docid without
        // '/' makes lastIndexOf return -1 and substring throw.
        int index = anObjectItem.docid.lastIndexOf("/");
        anObjectItem.mParentDocId = anObjectItem.docid.substring(0, index);
        anObjectItem.mParentPath = anObjectItem.mParentDocId;
        anObjectItem.doctype = docType;
        anObjectItem.typeName = typeName;
        // Both a download-to-open request and the document navigator are started for the same
        // item.
        new DocListPresenter(this).downloadToOpen(anObjectItem);
        DocumentNavigator.openDocument(Five_SearchActivity.this, anObjectItem, list);
    }

    /**
     * 方法描述：切换搜索本级目录还是全部目录
     *
     * @param type 0(当前目录)，1（全部目录）
     */
    private void switchDirType(int type) {

        dirType = type;
        Resources res = activityContext.getResources();
        // The selected tab gets the blue shape and white text, the other the gray shape and app
        // color; a type other than 0 or 1 leaves both looking unselected.
        currentDirTab.setBackgroundResource(type == 0 ? R.drawable.shape_left_blue
                : R.drawable.shape_left_gray);
        allDirTab.setBackgroundResource(type == 1 ? R.drawable.shape_right_blue
                : R.drawable.shape_right_gray);
        currentDirTab.setTextColor(type == 0 ? res.getColor(R.color.white) : res
                .getColor(R.color.app_color));
        allDirTab.setTextColor(type == 1 ? res.getColor(R.color.white) : res
                .getColor(R.color.app_color));
    }

    /**
     * 方法描述：切换搜索模式
     *
     * @Title: setSearchMode
     */
    public void setSearchMode(int searchType) {
        // The mode is stored before the box is cleared, and clearing it fires afterTextChanged
        // with empty text, which cancels the current search.
        searchMode = searchType;
        searchEdit.setText("");// 切换搜索方式时清除搜索内容
        visitTabLayout.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);// 隐藏无搜索结果数据
        noDataLayout.setVisibility(View.GONE);
        // Mode 0 highlights the keyword tab and shows the scope toggle; modes 1 and 2 highlight
        // their own tab and hide the toggle. Any other value leaves colors, hint and toggle as
        // they were.
        switch (searchMode) {
            case 0:
                keywordTab.setTextColor(getResources().getColor(R.color.app_color));
                internalTab.setTextColor(getResources().getColor(R.color.black_333333));
                outTab.setTextColor(getResources().getColor(R.color.black_333333));
                searchEdit.setHint(ResourceUtil.getString(R.string.search_hint_show_keyword, activityContext));// 设置输入框提示信息
                currentOrAllLayout.setVisibility(View.VISIBLE);// 显示当前目录和全部目录选项
                break;
            case 1:
                keywordTab.setTextColor(getResources().getColor(R.color.black_333333));
                internalTab.setTextColor(getResources().getColor(R.color.app_color));
                outTab.setTextColor(getResources().getColor(R.color.black_333333));
                searchEdit.setHint(ResourceUtil.getString(R.string.search_hint_show_internal, activityContext));// 设置输入框提示信息
                currentOrAllLayout.setVisibility(View.GONE);// 隐藏当前目录和全部目录选项
                break;
            case 2:
                keywordTab.setTextColor(getResources().getColor(R.color.black_333333));
                internalTab.setTextColor(getResources().getColor(R.color.black_333333));
                outTab.setTextColor(getResources().getColor(R.color.app_color));
                searchEdit.setHint(ResourceUtil.getString(R.string.search_hint_show_out, activityContext));// 设置输入框提示信息
                currentOrAllLayout.setVisibility(View.GONE);// 隐藏当前目录和全部目录选项
                break;
        }
    }


    /**
     * Returns false when the focused view is null or not an EditText, so only a focused edit box
     * can trigger keyboard hiding. Bounds come from the view's position in the window, and the
     * strict comparisons count its edges as outside: for a box at left 20, top 100, 300 wide and
     * 50 high, x = 20 is outside while x = 21, y = 120 is inside.
     */
    public boolean isTouchOutsideEditText(View view, MotionEvent ev) {
        if (null == view || !(view instanceof EditText)) {
            return false;
        }
        int[] location = {0, 0};
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();
        if (ev.getX() > left && ev.getX() < right && ev.getY() > top
                && ev.getY() < bottom) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * 隐藏软键盘
     *
     * @param windowToken
     */
    private void hideSoftInput(IBinder windowToken) {
        // A null token is ignored; HIDE_NOT_ALWAYS does not close a keyboard that was forced open
        // with SHOW_FORCED.
        if (null != windowToken) {
            InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * While visible, the no-data layout replaces the list. The access tabs are hidden in both
     * states.
     */
    @Override
    public void setNoDataVisible(boolean visible) {
        noDataLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        resultList.setVisibility(visible ? View.GONE : View.VISIBLE);
        visitTabLayout.setVisibility(View.GONE);
    }


    /**
     * The first call keeps results as searchResults and builds the adapter, popup and item click
     * on that list; later calls ignore the results argument and only refresh the adapter, so later
     * pages appear only if they land in that same list object.
     */
    @Override
    public void showResults(final List<SearchDocInfo> results, final boolean hasMoreData) {
        if (adapter == null) {
            searchResults = results;
            adapter = new SearchResultExpandableAdapter(activityContext, results);
            resultList.setAdapter(adapter);
            setupPopupMenu(results);


            resultList.setOnItemClickListener(new LoadMoreListView.XItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openSearchResult(position);
                }

            });

        } else {
            adapter.notifyDataSetChanged();
        }
        // Both paths tell the list whether more pages can be loaded.
        onLoadMoreComplete(hasMoreData);
    }

    @Override
    public void onLoadMoreComplete(boolean hasMoreData) {
        resultList.onLoadMoreComplete(hasMoreData);
    }

    @Override
    public void resetLoadingText() {
        if (activityContext instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activityContext;
            baseActivity.setLoadingText(ResourceUtil.getString(R.string.loading_text, activityContext));
        }
    }

    //弹出菜单的点击事件全部在这里
    private void setupPopupMenu(final List<SearchDocInfo> results) {
        // Each selection rebuilds objectItems from the captured first-page list, so its positions
        // line up with popupWindow.currentPosition.
        popupWindow.setListener(new FileOperatePopup.OperateListener() {
            @Override
            public void onItemSelected(int index) {
                if (objectItems != null) {
                    objectItems.clear();
                } else {
                    objectItems = new ArrayList<Five_ANObjectItem>();
                }
                for (SearchDocInfo info : results) {
                    objectItems.add(toAnObjectItem(info));
                }
                int position = popupWindow.currentPosition;
                // Actions 0 (showItemChooser) and 1 (requestDownload) first fill in parent id,
                // parent path, doctype and typeName, with the parent derived as in
                // openSearchResult; actions 2 to 4 pass the item just as converted.
                switch (index) {
                    case 0:
                        int index2 = objectItems.get(position).docid.lastIndexOf("/");
                        objectItems.get(position).mParentDocId = objectItems
                                .get(position).docid.substring(0, index2);
                        objectItems.get(position).mParentPath = objectItems.get(position).mParentDocId;
                        objectItems.get(position).doctype = docType;
                        objectItems.get(position).typeName = typeName;
                        searchManager.showItemChooser(objectItems.get(position), objectItems);
                        break;
                    case 1:
                        int index3 = objectItems.get(position).docid.lastIndexOf("/");
                        objectItems.get(position).mParentDocId = objectItems
                                .get(position).docid.substring(0, index3);
                        objectItems.get(position).mParentPath = objectItems.get(position).mParentDocId;
                        objectItems.get(position).doctype = docType;
                        objectItems.get(position).typeName = typeName;
                        searchManager.requestDownload(objectItems.get(position));
                        break;
                    case 2:
                        searchManager.resolveDocType(objectItems.get(position));
                        break;
                    case 3:
                        searchManager.checkLinkPermission(objectItems.get(position));
                        break;
                    case 4:
                        searchManager.openItemMenu(objectItems.get(position), results.get(position));
                    default:
                        break;
                }
                // Every selection, including an index outside 0 to 4, closes the popup and
                // collapses the expanded rows.
                popupWindow.dismiss();
                resultList.closeAllgroup();// 收拢控件
            }

            @Override
            public void dismiss() {
                resultList.closeAllgroup();// 收拢控件
                // 弹出框消失,恢复界面透明度
                setWindowAlpha(1f);
            }

            @Override
            public void show() {
                setWindowAlpha(0.5f);
            }
        });
        // A tap closes the keyboard, opens the single-item popup for that row over contentLayout
        // and dims the window until the popup's dismiss restores it.
        adapter.setItemClickListener(new SearchResultExpandableAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, final SearchDocInfo info) {
                hideSoftInput(getCurrentFocus().getWindowToken());
                popupWindow.showSingleItem(contentLayout, position,
                        toAnObjectItem(info), true);
                setWindowAlpha(0.5f);
            }

        });

    }

    /**
     * 方法描述：搜索结果转换成item
     *
     * @param docInfo
     * @return
     * @Title: toAnObjectItem
     */
    private Five_ANObjectItem toAnObjectItem(SearchDocInfo docInfo) {
        // Copies id, parent path, size and modification time, and joins mBaseName and mExtention
        // as they are, so "report" and ".docx" give "report.docx". doctype, typeName and
        // mParentDocId are left for callers to fill.
        Five_ANObjectItem item = new Five_ANObjectItem();
        item.docid = docInfo.mDocid;
        item.mParentPath = docInfo.mParentPath;
        item.docname = docInfo.mBaseName + docInfo.mExtention;
        item.display = docInfo.mBaseName + docInfo.mExtention;
        item.size = docInfo.mSize;
        item.mModified = docInfo.mModified;
        return item;
    }

    /**
     * Only deleteSingleItem is handled; it deletes through the presenter with the docItem and
     * docInfo given here, not the item the dialog passes back. The other callbacks do nothing on
     * this screen.
     */
    @Override
    public void showDeleteDialog(final Five_ANObjectItem docItem, final SearchDocInfo docInfo) {
        operationDialog.showDeleteDialog(docItem, null);
        operationDialog.setListener(new Five_FileOperateDialogManager.FileOperateListener() {

            @Override
            public void uploadVideo() {

            }

            @Override
            public void uploadImage() {

            }

            @Override
            public void uploadFile() {

            }

            @Override
            public void uploadCameraPic() {

            }

            @Override
            public void uploadAudio() {

            }

            @Override
            public void renameItem(String newName, Five_ANObjectItem item, int type) {

            }

            @Override
            public void deleteSingleItem(Five_ANObjectItem docItem2) {
                searchManager.deleteDocument(docItem, docInfo);
            }

            @Override
            public void deleteFileListClick(ArrayList<Five_ANObjectItem> items) {

            }

            @Override
            public void createFolder(String folderName) {

            }

            @Override
            public void chooseAllClick() {

            }

            @Override
            public void chaojibiaoge() {

            }
        });

    }

    /**
     * 设置窗口透明度
     */
    private void setWindowAlpha(float alpha) {
        // 0.5 dims the whole window while a popup is open; 1 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

}
