/*
 * Runs four kinds of lookup from one text field. Keyword and tag searches go through
 * SearchPresenter, which calls back into showSearchResults, showSuggestions, showNoData and the
 * load-more hooks. The other two tabs treat the input as an internal link path or as a share link.
 * The active tab in searchType and the scope in searchScope (current folder ids in docIds, or null
 * for everywhere) decide which arguments each search call gets. Tapping a result's action area
 * first checks its favorite state over HTTP, then opens a FileOperate popup whose choices go to
 * OperateManager, MainProvider or new activities, with searchDocInfos and anObjectItems kept
 * index-aligned so an item can be mapped back to its search record.
 */
package com.lanmeto.anyshare.search.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.FileOperate;
import com.lanmeto.anyshare.customview.ShareLinkPopupWindow;
import com.lanmeto.anyshare.customview.listview.LoadMoreListView;
import com.lanmeto.anyshare.file.ui.FileListPageActivity;
import com.lanmeto.anyshare.global.requestbean.EntrydocGetBean;
import com.lanmeto.anyshare.global.requestbean.FileCollectCheckBean;
import com.lanmeto.anyshare.search.presenter.SearchPresenter;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.search.SearchResult;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.global.interf.Convert2CallBack;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.requestbean.EntrydocGetDoctypeBean;
import com.lanmeto.libcommon.requestbean.FileGetInfoByPathBean;
import com.lanmeto.libcommon.helper.StatusBarHelper;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;
import com.lanmeto.modulebase.constant.FileComponentEvent;
import com.lanmeto.modulebase.listener.StatusListener;
import com.lanmeto.modulebase.module.function.OperateManager;
import com.lanmeto.modulebase.provider.MainProvider;
import com.lanmeto.modulebase.upload.UploadTaskHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the search UI. It also acts as the presenter's result callback and as the
 * click listener for the cancel button, the scope toggles and the type tabs; createContentView
 * binds the views that initView later wires up.
 */
public class SearchActivity extends BaseActivity implements SearchResultCallback, View.OnClickListener
{

    /**
     * Paints the status bar light gray and requests light-status-bar mode, so the system draws
     * dark icons over that color.
     */
    @Override
    protected void setupStatusBar() {
        StatusBarHelper.setStatusBarColor(this, ValuesUtil.getColor(R.color.gray_DEDEDE));
        StatusBarHelper.setLightStatusBar(this);
    }

    private ClipEditText searchEditText;
    private ASTextView cancelView, currentDirView, allDirView;
    private LoadMoreListView searchListView;
    private RelativeLayout noDataLayout;
    private LinearLayout contentLayout, currentOrAllLayout, selectVisitTabLayout;

    // Tabs for search scope/type
    private ASTextView keywordTab, internalTab, outTab, labelTab;
    /**
     * Suggestion list for tag mode, shown in place of the results while a tag is being typed.
     */
    private ListView tagListView;
    private ArrayAdapter<String> tagAdapter;

    /**
     * Search records currently shown. This same list object is passed to the result adapter, so it
     * is refilled in place, and it stays index-aligned with anObjectItems.
     */
    private List<SearchResult.SearchDocInfo> searchDocInfos;
    /**
     * ANObjectItem forms of searchDocInfos, one per record at the same index. Popup actions use
     * indexOf on this list to find the matching search record, so any removal must touch both
     * lists at the same position.
     */
    private ArrayList<ANObjectItem> anObjectItems = new ArrayList<>();
    /**
     * Filled by locateParentFolder with synthetic ancestor folders keyed by their slash-separated
     * docpath; each successful fetch replaces it with a fresh map.
     */
    private HashMap<String, ANObjectItem> docInfoMap;
    /**
     * Created on the first result set and reused for every later one.
     */
    private SearchResultExpandableAdapter resultAdapter;

    /**
     * Action popup for a single result; its listener is installed once in setupResultActions.
     */
    private FileOperate fileOperate;
    private OperateManager operateManager;
    private MainProvider mainProvider;
    private SearchPresenter searchPresenter;

    /**
     * Upload part size in bytes. The initial 4 * 1024 * 1024 = 4194304 is overwritten from the
     * part_min_size preference at the end of initView, and onResume passes the current value to
     * UploadTaskHelper.
     */
    private int partMinSize = 1024 * 1024 * 4;
    private UploadTaskHelper uploader;
    /**
     * Modification time of the file at UploadTaskHelper.currentUploadDir as read in onResume; 0
     * means the file could not be read, and the re-upload is then skipped.
     */
    private long lastModified;
    /**
     * 0 restricts searches to docIds and 1 passes null to search all folders. It is set only
     * through setSearchScope, so the toggle colors always match it.
     */
    private int searchScope;

    /**
     * Folder ids for current-folder searches, read from the docids extra only when a doctype extra
     * is present. Otherwise it is null, so scope 0 then also searches without folder ids.
     */
    private ArrayList<String> docIds;
    /**
     * Doctype from the launch extras. It is copied onto the items built from search results, and
     * when it is non-null it enables the pending-upload check in onResume.
     */
    String docType;
    private String typeName;

    /**
     * Minimum gap between two IME search actions. A second action inside this window is not
     * consumed: actions at 10000 ms and 11500 ms differ by 1500, so the second returns false.
     */
    public static final int SEARCH_INTERVAL_MS = 2000;
    /**
     * Active tab, set by setSearchType: 0 keyword, 1 internal link, 2 share link and 3 tag,
     * matching the tv_search_keyword, tv_search_internal, tv_search_out and tv_search_label views.
     */
    private int searchType = 0;
    private long lastSearchTime = 0L;
    /**
     * Cleared while a tapped tag suggestion is written into the field, so the text watcher does
     * not reload suggestions for the text just chosen.
     */
    private boolean textWatchEnabled = true;

    /**
     * Parent path of the result whose action popup was opened last. The popup's open action reads
     * it for a folder and then resets it to empty.
     */
    private String parentPath = "";

    /**
     * Receives OperateManager progress and results. The loading callbacks drive the shared loading
     * dialog, and event code 2 with a list removes those items from the shown results.
     */
    private StatusListener operateCallback = new StatusListener() {
        @Override
        public void onLoadingEnd() {
            cancelLoadingDialog();
        }

        @Override
        public void onLoadingStart() {
            openLoadingDialog();
        }

        @Override
        public void onSucceed(@NonNull FileComponentEvent componentEvent) {
            if (componentEvent.event == 2) {
                List<ANObjectItem> selectedPanInfos = componentEvent.list;
                if (selectedPanInfos != null) {
                    for (ANObjectItem item : selectedPanInfos) {
                        // The index is looked up in anObjectItems before the item is removed from
                        // it, so the record at the same position is dropped first. Swapping these
                        // two lines would look up an item that is already gone.
                        searchDocInfos.remove(anObjectItems.indexOf(item));
                        anObjectItems.remove(item);
                        resultAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Tracks drag distance from the last ACTION_DOWN and hides the keyboard when a move goes right
     * or down outside the focused EditText. Move events use the normal super dispatch; all other
     * events are offered to the window first and then to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveDeltaX = ev.getX() - downX;
                moveDeltaY = ev.getY() - downY;
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Only positive deltas count. With a down at (100, 200) and a move at (90, 250), deltaX is
        // -10 but deltaY is 50, so the keyboard hides if the touch is outside the field.
        // isTouchOutsideEdit returns false for a null focus view, so v.getWindowToken() is never
        // reached with null.
        if (ev.getAction() == MotionEvent.ACTION_MOVE)
        {
            View v = getCurrentFocus();
            if (isTouchOutsideEdit(v, ev)
                    && (moveDeltaX>0 || moveDeltaY>0))
                hideKeyboard(v.getWindowToken());
            return super.dispatchTouchEvent(ev);
        }
        // Non-move events skip Activity.dispatchTouchEvent and go straight to the window, falling
        // back to onTouchEvent when no view consumes them.
        if (getWindow().superDispatchTouchEvent(ev))
            return true;
        return onTouchEvent(ev);
    }

    /**
     * Hides the soft keyboard tied to the search field before finishing the activity.
     */
    @Override
    public void onBackPressed() {
        SystemUtil.hideInputMethodManager(searchEditText, activityContext);
        finish();
        super.onBackPressed();
    }

    /**
     * Routes clicks from the cancel button, the two scope toggles and the four type tabs. The
     * keyword is read trimmed up front for the scope cases.
     */
    @Override
    public void onClick(View view) {
        String keyword = searchEditText.getText().toString().trim();
        switch (view.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
            // Switching scope reruns the current query only when the field has text. In tag mode
            // it reruns only while the suggestion list is hidden, that is, after a tag was chosen
            // or submitted, so a half-typed tag is not searched.
            case R.id.tv_current_dir:
                setSearchScope(0);
                if (searchScope == 0 && !TextUtils.isEmpty(searchEditText.getText().toString())) {
                    if (searchType == 0) {
                        searchPresenter.search(docIds, keyword, "", false);
                    } else if (searchType == 3 && tagListView.getVisibility() == View.GONE) {
                        searchPresenter.search(docIds, "", keyword, false);
                    }
                }
                break;
            case R.id.tv_all_dir:
                setSearchScope(1);
                if (searchScope == 1 && !TextUtils.isEmpty(searchEditText.getText().toString())) {
                    if (searchType == 0) {
                        searchPresenter.search(null, keyword, "", false);
                    } else if (searchType == 3 && tagListView.getVisibility() == View.GONE) {
                        searchPresenter.search(null, "", keyword, false);
                    }
                }
                break;
            // Tabs call setSearchType only on an actual change, because setSearchType resets
            // paging and may clear the field.
            case R.id.tv_search_keyword:
                if (searchType != 0) {
                    setSearchType(0);
                }
                break;
            case R.id.tv_search_internal:
                if (1 != searchType) {
                    setSearchType(1);
                }
                break;
            case R.id.tv_search_out:
                if (2 != searchType) {
                    setSearchType(2);
                }
                break;
            case R.id.tv_search_label:
                if (3 != searchType) {
                    setSearchType(3);
                }
                break;
        }
    }

    /**
     * Cancels any presenter requests still running and drops the reference before the base class
     * teardown.
     */
    @Override
    protected void onDestroy() {
        if (searchPresenter != null) {
            searchPresenter.cancelRequests();
            searchPresenter = null;
        }
        super.onDestroy();
    }

    /**
     * Runs only when the screen was opened for a doctype. If UploadTaskHelper flags an upload as
     * running, the flag is cleared, and the file at currentUploadDir is handed to prepareUpload
     * only when its modification time is nonzero and differs from UploadTaskHelper.lastUploadTime.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (null != docType)
        {
            // A new helper is built on each such resume, using the current partMinSize.
            uploader = new UploadTaskHelper(partMinSize);
            if (UploadTaskHelper.uploadRunning)
            {
                // The static flag is reset first, so later resumes skip this check unless
                // something sets it again.
                UploadTaskHelper.uploadRunning = false;
                File file = new File(UploadTaskHelper.currentUploadDir);
                lastModified = file.lastModified();
                // The anonymous subclass only supplies no-op Parcelable methods. Here the object
                // is filled in and passed directly to prepareUpload.
                UploadFileInfo fileInfo = new UploadFileInfo() {
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                    }
                };
                fileInfo.name = UploadTaskHelper.currentParentItem.docname;
                fileInfo.size = file.length();
                fileInfo.path = UploadTaskHelper.currentUploadDir;
                // File.lastModified returns 0 for a missing or unreadable file, so that case is
                // skipped, as is a file unchanged since lastUploadTime.
                if (0 != lastModified && lastModified != UploadTaskHelper.lastUploadTime)
                    uploader.prepareUpload(fileInfo);
            }
        }
    }

    /**
     * Sets up the collaborators, reads the launch extras and attaches the tag-list, text-watcher
     * and IME listeners. It uses views bound in createContentView, so that method must have run
     * first.
     */
    @Override
    public void initView() {
        mainProvider = (MainProvider) ARouter.getInstance().build("/main/MainProvider").navigation();
        operateManager = new OperateManager(this.activityContext, operateCallback);
        searchDocInfos = new ArrayList<>();
        fileOperate = new FileOperate(activityContext);

        // Tag adapter
        tagAdapter = new ArrayAdapter<>(activityContext, android.R.layout.simple_list_item_1);
        tagListView.setAdapter(tagAdapter);

        // Reuses a presenter that is already set, then initializes its models. setSearchScope(0)
        // makes current-folder the default scope.
        searchPresenter = searchPresenter == null ? new SearchPresenter(activityContext, this) : searchPresenter;
        searchPresenter.initModels();
        setSearchScope(0);

        Intent activityIntent = getIntent();
        if (activityIntent != null) {
            Bundle bundle = activityIntent.getExtras();
            // Without a doctype extra no folder ids are taken, leaving docIds null, so both scopes
            // search without folder ids.
            docType = bundle.getString("doctype");
            if (null == docType) {
                docIds = null;
            } else {
                docIds = bundle.getStringArrayList("docids");
                typeName = bundle.getString("typeName");
            }
            // Support intent-driven tag search
            String tagFromIntent = activityIntent.getStringExtra("tag");
            if (!TextUtils.isEmpty(tagFromIntent)) {
                setSearchType(3);
                searchEditText.setText(tagFromIntent);
                searchEditText.setSelection(tagFromIntent.length());
                searchPresenter.search(docIds, "", tagFromIntent, false);
            }
        } else {
            docIds = null;
        }

        // Tag list click -> search
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes the chosen suggestion into the field with the watcher muted, hides the
                // list and searches that tag in the current scope. The flag is re-enabled before
                // the search so later typing works normally again.
                textWatchEnabled = false;
                searchEditText.setText(tagAdapter.getItem(position));
                searchEditText.setSelection(searchEditText.getText().length());
                tagListView.setVisibility(View.GONE);
                textWatchEnabled = true;
                searchPresenter.search(searchScope == 0 ? docIds : null, "", tagAdapter.getItem(position), false);
            }
        });

        // Live typing. In keyword mode each change searches at once and hides the tabs; in tag
        // mode it only fetches suggestions; the link modes wait for the IME action. Clearing the
        // field in any mode restores the tabs, hides results and the empty state, and cancels
        // pending requests.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    if (searchType == 0) {
                        searchPresenter.search(searchScope == 0 ? docIds : null, s.toString(), "", false);
                        selectVisitTabLayout.setVisibility(View.GONE);
                    } else if (searchType == 3 && textWatchEnabled) {
                        // Show tag suggestions
                        tagListView.setVisibility(View.VISIBLE);
                        searchListView.setVisibility(View.GONE);
                        searchPresenter.loadTagSuggestions(s.toString().trim());
                    }
                } else {
                    searchListView.setVisibility(View.GONE);
                    selectVisitTabLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    searchPresenter.cancelRequests();
                }
            }
        });

        // Handles the IME search key with a throttle. Inside the throttle window it returns false
        // so the event is not consumed. Type 2 opens the share-link screen, type 1 resolves an
        // internal link, and types 0 and 3 run a fresh search.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                View view;
                long currentTime = System.currentTimeMillis();
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    // Math.abs keeps the gap check meaningful even if the system clock moved
                    // backwards. lastSearchTime is updated only when an action passes the check.
                    if (Math.abs(currentTime - lastSearchTime) > SEARCH_INTERVAL_MS) {
                        lastSearchTime = currentTime;
                        String searchContent = searchEditText.getText().toString().trim();
                        view = getCurrentFocus();

                        if (2 == searchType) {
                            if (searchContent.length() > 0) {
                                if (!NetWorkCheckUtils.checkBeforeSendReq()) return true;
                                hideKeyboard(view.getWindowToken());
                                Intent intent = new Intent(activityContext, SearchShareLinkActivity.class);
                                // Only the first space-separated token is sent, so input such as
                                // "abc more text" becomes "abc".
                                intent.putExtra("share_link", searchContent.split(" ")[0]);
                                startActivity(intent);
                            }
                            return true;
                        } else if (1 == searchType) {
                            if (searchContent.length() > 0) {
                                if (!NetWorkCheckUtils.checkBeforeSendReq()) return true;
                                hideKeyboard(view.getWindowToken());
                                try {
                                    // The text must begin with the configured internal link
                                    // prefix. The prefix is stripped and the remainder is the path
                                    // to open; input that is only the prefix leaves an empty path
                                    // and shows the same toast. Any exception in this block is
                                    // ignored, and the text as it stands at that point is still
                                    // opened.
                                    String gnsPath = SharedPreference.getInternalLinkPrefix();
                                    if (!searchContent.startsWith(gnsPath)) {
                                        ToastUtils.showMessage(R.string.search_inner_object_not_exist);
                                        return true;
                                    }
                                    searchContent = searchContent.substring(gnsPath.length());
                                    if (TextUtils.isEmpty(searchContent)) {
                                        ToastUtils.showMessage(R.string.search_inner_object_not_exist);
                                        return true;
                                    }
                                } catch (Exception e) {}
                                // Open the internal path directly
                                openInternalPath(searchContent);
                            }
                            return true;
                        }

                        // Keyword and tag mode share one call. The text goes to the keyword
                        // argument for type 0 and to the tag argument for type 3, with the other
                        // left empty. Any action that passes the throttle returns true, even when
                        // the field is empty.
                        if (searchType == 0 || searchType == 3) {
                            if (searchContent.length() > 0) {
                                hideKeyboard(view.getWindowToken());
                                tagListView.setVisibility(View.GONE);
                                searchPresenter.search(searchScope == 0 ? docIds : null,
                                        searchType == 0 ? searchContent : "",
                                        searchType == 3 ? searchContent : "", false);
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // Read last, so the preference-backed part size replaces the 4 MiB default for later
        // uploads.
        partMinSize = SharedPreference.getInt("part_min_size", 1024 * 1024 * 4);
    }

    /**
     * Inflates the layout, asks for the soft keyboard to be shown on entry, and binds the view
     * fields. It also registers this activity as the click listener for the cancel, scope and type
     * controls.
     */
    @Override
    public View createContentView()
    {
        View view = View.inflate(activityContext, R.layout.activity_search, null);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        contentLayout = view.findViewById(R.id.ll_content);
        searchEditText = view.findViewById(R.id.et_search_content);
        cancelView = view.findViewById(R.id.tv_cancel);
        currentDirView = view.findViewById(R.id.tv_current_dir);
        allDirView = view.findViewById(R.id.tv_all_dir);
        searchListView = view.findViewById(R.id.lv_search);
        noDataLayout = view.findViewById(R.id.rl_no_data);
        currentOrAllLayout = view.findViewById(R.id.ll_current_or_all);
        selectVisitTabLayout = view.findViewById(R.id.ll_select_visit_tab);

        // Search type tabs
        keywordTab = view.findViewById(R.id.tv_search_keyword);
        internalTab = view.findViewById(R.id.tv_search_internal);
        outTab = view.findViewById(R.id.tv_search_out);
        labelTab = view.findViewById(R.id.tv_search_label);

        tagListView = view.findViewById(R.id.lv_search_tag);

        cancelView.setOnClickListener(this);
        currentDirView.setOnClickListener(this);
        allDirView.setOnClickListener(this);
        keywordTab.setOnClickListener(this);
        internalTab.setOnClickListener(this);
        outTab.setOnClickListener(this);
        labelTab.setOnClickListener(this);

        // Load-more repeats the current query in the current scope and mode, with the last
        // argument true; it is the only search call in this class that passes true.
        searchListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                String keyword = searchEditText.getText().toString().trim();
                searchPresenter.search(searchScope == 0 ? docIds : null,
                        searchType == 0 ? keyword : "", searchType == 3 ? keyword : "", true);
            }
        });
        return view;
    }

    /**
     * Looks up the object at the given path, then opens it through the presenter with this
     * screen's doctype. On failure, known error codes map to two toasts, and any other error shows
     * the server message only if the network check passes.
     */
    void openInternalPath(String gnsPath) {
        getFileInfoByPath(gnsPath, new ConvertCallBack<ANObjectItem>() {
            @Override
            public void onSuccess(@NonNull ANObjectItem anObjectItem) {
                anObjectItem.doctype = docType;
                searchPresenter.openItemWithDoctype(anObjectItem, operateManager);
            }

            @Override
            public void onError(@NonNull ApiException e) {
                int code = e.errorCode;
                if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == code || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == code || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == code) {
                    ToastUtils.showMessage(R.string.search_inner_object_not_exist);
                } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == code || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == code || ErrorCodeConstants.URI_ILLEGAL_PARAMS == code) {
                    ToastUtils.showMessage(R.string.search_inner_service_no_support_6);
                } else {
                    if (NetWorkCheckUtils.checkBeforeSendReq()) ToastUtils.showMessage(e.errorMsg);
                }
            }
        });
    }

    /**
     * Switches between the empty state and the result list. The type tabs are hidden in both
     * cases.
     */
    @Override
    public void showNoData(boolean show) {
        noDataLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        searchListView.setVisibility(show ? View.GONE : View.VISIBLE);
        selectVisitTabLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces the shown results with the data from the presenter, rebuilding both parallel lists
     * in the same order. The adapter, its body-click handler and the popup wiring are created only
     * on the first call; later calls refresh the adapter. Limit mode is on only in tag mode.
     */
    @Override
    public void showSearchResults(List<SearchResult.SearchDocInfo> data, boolean hasMore) {
        // Refilled in place because this list object was handed to the adapter's constructor.
        searchDocInfos.clear();
        searchDocInfos.addAll(data);
        if (anObjectItems == null) {
            anObjectItems = new ArrayList<>();
        } else {
            anObjectItems.clear();
        }
        for (SearchResult.SearchDocInfo info : data) {
            anObjectItems.add(toAnObjectItem(info));
        }

        if (resultAdapter == null) {
            resultAdapter = new SearchResultExpandableAdapter(activityContext, searchDocInfos);
            resultAdapter.setLimitMode(searchType == 3);
            searchListView.setAdapter(resultAdapter);
            setupResultActions(data);
            searchListView.setOnItemClickListener(new LoadMoreListView.XItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Open the result on body click
                    openSearchResult(position);
                }
            });
        } else {
            resultAdapter.setLimitMode(searchType == 3);
            resultAdapter.notifyDataSetChanged();
        }
        // Passes hasMore on to the list's load-more state.
        onLoadMoreComplete(hasMore);
    }

    /**
     * Wires the action popup and the adapter's group callbacks once. The popup's choices are
     * identified by the drawable id of the tapped action, and each acts on the first item of the
     * list it receives.
     */
    private void setupResultActions(List<SearchResult.SearchDocInfo> data) {
        fileOperate.setFileOperate(new FileOperate.IFileOperate() {
            @Override
            public void show() {
                setWindowAlpha(0.5f);
            }

            @Override
            public void dismiss(boolean isCancel) {
                searchListView.closeAllgroup();
                setWindowAlpha(1f);
            }

            @Override
            public void onClick(int from, ArrayList<ANObjectItem> items) {
                ANObjectItem anObjectItem = items.get(0);
                switch (from) {
                    case R.drawable.img_file_download:
                        operateManager.download(items, null);
                        break;
                    case R.drawable.img_file_open:
                        // A size of -1 marks a folder. It opens in the folder list with the parent
                        // path remembered from the tap, which is cleared after use. Files open
                        // through MainProvider with all current results as the sibling list.
                        if (anObjectItem.size == -1) {
                            Intent intent = new Intent(activityContext, FileListPageActivity.class);
                            intent.putExtra("parentPath", parentPath);
                            parentPath = "";
                            intent.putExtra("openFrom", 2);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("anObjectItem", anObjectItem);
                            intent.putExtras(bundle);
                            activityContext.startActivity(intent);
                        } else {
                            mainProvider.openItemWithResult(activityContext, anObjectItem, anObjectItems, null);
                        }
                        break;
                    case R.drawable.img_file_link:
                        searchPresenter.openItemWithDoctype(anObjectItem, operateManager);
                        break;
                    case R.drawable.img_file_share:
                        searchPresenter.openItem(anObjectItem, operateManager);
                        break;
                    case R.drawable.img_file_copylink:
                        String path = searchDocInfos.get(anObjectItems.indexOf(anObjectItem)).mParentPath;
                        String pre_gns_path = SharedPreference.getInternalLinkPrefix();
                        path = path.replaceFirst("gns://", pre_gns_path);
                        path = path + "/" + anObjectItem.docname;
                        ShareLinkPopupWindow shareLinkPopupWindow = new ShareLinkPopupWindow(activityContext, path, () -> setWindowAlpha(1f));
                        shareLinkPopupWindow.showAtLocation(contentLayout, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                        // Flags that another view is taking over from the action popup. The share
                        // popup's close callback restores full window alpha.
                        fileOperate.setOpenAnotherView(true);
                        break;
                    case R.drawable.img_file_collected:
                    case R.drawable.img_file_uncollected:
                        operateManager.toggleCollect(anObjectItem);
                        break;
                    case R.drawable.img_file_delete:
                        operateManager.deleteItems(items);
                        fileOperate.setOpenAnotherView(true);
                        break;
                }
            }
        });
        // Tapping a group's action area hides the keyboard, records the result's parent path for a
        // later open, and refreshes the favorite state before the popup appears. Toggling limit
        // rebinds just that visible row.
        resultAdapter.setListener(new SearchResultExpandableAdapter.GroupActionListener() {
            @Override
            public void onItemClick(int position, SearchResult.SearchDocInfo data) {
                hideKeyboard(Objects.requireNonNull(getCurrentFocus()).getWindowToken());
                parentPath = data.mParentPath;
                ANObjectItem anObjectItem = toAnObjectItem(data);
                checkCollectedAndShowPopup(position, anObjectItem);
            }

            @Override
            public void onToggleLimit(int position) {
                resultAdapter.bindVisibleItem(position, searchListView);
            }
        });
    }

    private ANObjectItem toAnObjectItem(SearchResult.SearchDocInfo info) {
        ANObjectItem anObjectItem = new ANObjectItem();
        anObjectItem.docid = info.mDocid;
        int index2 = anObjectItem.docid.lastIndexOf("/");
        String pre = anObjectItem.docid.substring(0, index2);
        anObjectItem.mParentDocId = pre;
        anObjectItem.mParentPath = pre;
        anObjectItem.doctype = docType;
        anObjectItem.typeName = typeName;
        anObjectItem.docname = info.mBaseName + info.mExtention;
        anObjectItem.display = info.mBaseName + info.mExtention;
        anObjectItem.size = info.mSize;
        anObjectItem.mModified = info.mModified;
        anObjectItem.collected = info.collected;
        anObjectItem.mIsDirectory = anObjectItem.size < 0;
        return anObjectItem;
    }

    /**
     * Opens a result on a body tap. Records with mAccess 0 only show a no-preview toast. Otherwise
     * a sibling list is rebuilt from the presenter's records, one per shown result; a size of -1
     * opens the folder list with openFrom 2, and anything else opens through MainProvider.
     */
    private void openSearchResult(int position) {
        SearchResult.SearchDocInfo info = searchPresenter.getDocInfo(position);
        if (info.mAccess == 0) {
            ToastUtils.showMessage(R.string.toast_file_cannot_preview);
            return;
        }
        ANObjectItem anObjectItem = toAnObjectItem(info);
        ArrayList<ANObjectItem> dataList = new ArrayList<>();
        for (int i = 0; i < searchDocInfos.size(); ++i) {
            dataList.add(toAnObjectItem(searchPresenter.getDocInfo(i)));
        }
        int index2 = anObjectItem.docid.lastIndexOf("/");
        String pre = anObjectItem.docid.substring(0, index2);
        anObjectItem.mParentDocId = pre;
        anObjectItem.mParentPath = pre;
        anObjectItem.doctype = docType;
        anObjectItem.typeName = typeName;

        if (anObjectItem.size == -1) {
            Intent intent = new Intent(activityContext, FileListPageActivity.class);
            intent.putExtra("parentPath", info.mParentPath);
            intent.putExtra("openFrom", 2);
            Bundle bundle = new Bundle();
            bundle.putSerializable("anObjectItem", anObjectItem);
            intent.putExtras(bundle);
            activityContext.startActivity(intent);
        } else {
            mainProvider.openItem(activityContext, anObjectItem, dataList);
        }
    }

    /**
     * Refreshes the item's favorite flag before showing the action popup. When the network check
     * passes, it posts the docid and scans the returned JSON array for a matching docid, copying
     * its favorited value into both the item and the record at position. An error response or a
     * failed network check marks the item not favorited; each of these paths then shows the popup
     * and dims the window, while other statuses do nothing.
     */
    private void checkCollectedAndShowPopup(int position, ANObjectItem anObjectItem) {
        if (NetWorkCheckUtils.checkBeforeSendReq()) {
            ArrayList<String> docids = new ArrayList<>();
            docids.add(anObjectItem.docid);
            HttpHelper
                    .defaultBuilder()
                    .port(SharedPreference.getEfast())
                    .build()
                    .postObject(new FileCollectCheckBean(docids), new HttpHelper.ResultCallback<String>() {
                        @Override
                        public void onResult(@NonNull Resource<String> resource) {
                            if (resource.status == Resource.Status.SUCCESS) {
                                try {
                                    JSONArray jsonArray = new JSONArray(resource.data);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        if (json.getString("docid").equals(anObjectItem.docid)) {
                                            anObjectItem.collected = json.getBoolean("favorited");
                                            searchDocInfos.get(position).collected = anObjectItem.collected;
                                            break;
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed response keeps the flag the item already had,
                                    // and the popup is still shown.
                                    e.printStackTrace();
                                }
                                fileOperate.showFileOperatePopWindow(contentLayout, position, anObjectItem, true);
                                setWindowAlpha(0.5f);
                            } else if (resource.status == Resource.Status.ERROR) {
                                anObjectItem.collected = false;
                                searchDocInfos.get(position).collected = anObjectItem.collected;
                                fileOperate.showFileOperatePopWindow(contentLayout, position, anObjectItem, true);
                                setWindowAlpha(0.5f);
                            }
                        }
                    });
        } else {
            anObjectItem.collected = false;
            searchDocInfos.get(position).collected = anObjectItem.collected;
            fileOperate.showFileOperatePopWindow(contentLayout, position, anObjectItem, true);
            setWindowAlpha(0.5f);
        }
    }

    /**
     * Posts the path to the efast port and builds a bare ANObjectItem from the JSON reply, mapping
     * rev to otag. Missing keys fall back to empty strings and 0 through optString and optLong.
     * Parse failures and error responses both reach callBack.onError.
     */
    final void getFileInfoByPath(String pathName, @NonNull ConvertCallBack<ANObjectItem> callBack) {
        HttpHelper
                .defaultBuilder()
                .port(SharedPreference.getEfast())
                .build()
                .postObject(new FileGetInfoByPathBean(pathName), new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        if (resource.status == Resource.Status.SUCCESS) {
                            try {
                                JSONObject jObject = new JSONObject(resource.data);
                                ANObjectItem anObjectItem = new ANObjectItem();
                                anObjectItem.docid = jObject.optString("docid");
                                anObjectItem.docname = jObject.optString("name");
                                anObjectItem.otag = jObject.optString("rev");
                                anObjectItem.size = jObject.optLong("size");
                                anObjectItem.mModified = jObject.optLong("modified");
                                callBack.onSuccess(anObjectItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBack.onError(ApiException.handleException(e));
                            }
                        } else if (resource.status == Resource.Status.ERROR) {
                            callBack.onError(resource.exception);
                        }
                    }
                });
    }

    /**
     * Stores the scope and recolors the two-part toggle: the selected half gets a blue background
     * with white text, the other half gray with the app color.
     */
    private void setSearchScope(int scope) {
        searchScope = scope;
        Resources resource = activityContext.getResources();
        currentDirView.setBackgroundResource(scope == 0 ? R.drawable.shape_left_blue : R.drawable.shape_left_gray);
        allDirView.setBackgroundResource(scope == 1 ? R.drawable.shape_right_blue : R.drawable.shape_right_gray);
        currentDirView.setTextColor(scope == 0 ? resource.getColor(R.color.white) : resource.getColor(R.color.app_color));
        allDirView.setTextColor(scope == 1 ? resource.getColor(R.color.white) : resource.getColor(R.color.app_color));
    }

    /**
     * Switches the active tab and resets the screen to show the tab row, hiding results, the empty
     * state and suggestions. It also sets the presenter's page index back to 0.
     */
    public void setSearchType(int type) {
        this.searchType = type;
        selectVisitTabLayout.setVisibility(View.VISIBLE);
        searchListView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        tagListView.setVisibility(View.GONE);
        searchPresenter.setPageIndex(0);

        switch (searchType) {
            case 0:
                keywordTab.setTextColor(getResources().getColor(R.color.app_color));
                internalTab.setTextColor(getResources().getColor(R.color.black_333333));
                outTab.setTextColor(getResources().getColor(R.color.black_333333));
                labelTab.setTextColor(getResources().getColor(R.color.black_333333));
                // The hint is compared before it is replaced, so it still names the previous tab.
                // Coming from the tag tab, the text is kept and searched as a keyword; from any
                // other tab the field is cleared and the scope reset to current folder. Clearing
                // fires the watcher's empty branch, which also cancels requests.
                if (!ValuesUtil.getString(R.string.label_search_hint).equals(searchEditText.getHint().toString())) {
                    searchEditText.setText("");
                    setSearchScope(0);
                }
                searchEditText.setHint(ValuesUtil.getString(R.string.search_hint_show_keyword));
                currentOrAllLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                    searchPresenter.search(searchScope == 0 ? docIds : null,
                            searchEditText.getText().toString(), "", false);
                }
                break;
            case 1:
                keywordTab.setTextColor(getResources().getColor(R.color.black_333333));
                internalTab.setTextColor(getResources().getColor(R.color.app_color));
                outTab.setTextColor(getResources().getColor(R.color.black_333333));
                labelTab.setTextColor(getResources().getColor(R.color.black_333333));
                // Link modes always start with an empty field. The scope toggle is hidden because
                // these modes never run a folder search.
                searchEditText.setText("");
                searchEditText.setHint(ValuesUtil.getString(R.string.search_hint_show_internal_6));
                currentOrAllLayout.setVisibility(View.GONE);
                break;
            case 2:
                keywordTab.setTextColor(getResources().getColor(R.color.black_333333));
                internalTab.setTextColor(getResources().getColor(R.color.black_333333));
                outTab.setTextColor(getResources().getColor(R.color.app_color));
                labelTab.setTextColor(getResources().getColor(R.color.black_333333));
                searchEditText.setText("");
                searchEditText.setHint(ValuesUtil.getString(R.string.search_hint_show_out_6));
                currentOrAllLayout.setVisibility(View.GONE);
                break;
            case 3:
                keywordTab.setTextColor(getResources().getColor(R.color.black_333333));
                internalTab.setTextColor(getResources().getColor(R.color.black_333333));
                outTab.setTextColor(getResources().getColor(R.color.black_333333));
                labelTab.setTextColor(getResources().getColor(R.color.app_color));
                // Mirror of the keyword case: text typed under the keyword tab carries over and is
                // searched as a tag.
                if (!ValuesUtil.getString(R.string.search_hint_show_keyword).equals(searchEditText.getHint().toString())) {
                    searchEditText.setText("");
                    setSearchScope(0);
                }
                searchEditText.setHint(ValuesUtil.getString(R.string.label_search_hint));
                currentOrAllLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                    searchPresenter.search(searchScope == 0 ? docIds : null, "", searchEditText.getText().toString(), false);
                }
                break;
        }
    }

    @Override
    public void showSuggestions(ArrayList<String> data) {
        // When data is empty, show the selection tabs; when non-empty, show suggestions
        selectVisitTabLayout.setVisibility(CommonUtils.isNullOrEmpty(data) ? View.VISIBLE : View.GONE);
        tagListView.setVisibility(CommonUtils.isNullOrEmpty(data) ? View.GONE : View.VISIBLE);
        // The adapter is cleared and refilled on each call, so the list holds only the latest
        // suggestions.
        tagAdapter.clear();
        tagAdapter.addAll(data);
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Forwarded to the result list to show or hide its footer.
     */
    @Override
    public void showFooter(boolean show) {
        searchListView.showFooterView(show);
    }

    @Override
    public void onLoadMoreComplete(boolean hasMore) {
        searchListView.onLoadMoreComplete(hasMore);
    }

    /**
     * Returns true when the event lies outside the bounds of v in window coordinates, with edge
     * pixels counted as outside. For example, left 20 and width 300 accept only 20 < x < 320 as
     * inside. Any view that is not an EditText, including null, returns false.
     */
    public boolean isTouchOutsideEdit(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Asks the eacp port for a docid's doctype; a reply without a doctype field yields "userdoc".
     */
    void getDocType(String docid, @NonNull ConvertCallBack<String> callBack) {
        HttpHelper
                .defaultBuilder()
                .port(SharedPreference.getEacp())
                .build()
                .postObject(new EntrydocGetDoctypeBean(docid), new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        if (resource.status == Resource.Status.SUCCESS) {
                            try {
                                String docType = new JSONObject(resource.data).optString("doctype", "userdoc");
                                callBack.onSuccess(docType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBack.onError(ApiException.handleException(e));
                            }
                        } else if (resource.status == Resource.Status.ERROR) {
                            callBack.onError(resource.exception);
                        }
                    }
                });
    }

    /**
     * Fetches the entry documents from the eacp port and returns them both parsed and as the raw
     * docinfos JSON. While parsing, it clears the custom-order preference and sets it again if any
     * entry has a positive displayorder. It also copies modified and typename into mModified and
     * typeName, and turns view_doctype 11 into 29.
     */
    private void fetchDocInfos(@NonNull Convert2CallBack<ArrayList<ANObjectItem>, String> callback) {
        HttpHelper
                .defaultBuilder()
                .port(SharedPreference.getEacp())
                .build()
                .postObject(new EntrydocGetBean(), new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        if (resource.status == Resource.Status.SUCCESS) {
                            try {
                                String docinfos = new JSONObject(resource.data).getString("docinfos");
                                ArrayList<ANObjectItem> arrayList = new Gson().fromJson(docinfos, new TypeToken<ArrayList<ANObjectItem>>() {}.getType());
                                // Gson returns null for a JSON null, so an empty list replaces it
                                // before the loop runs.
                                arrayList = arrayList == null ? new ArrayList<>() : arrayList;
                                SharedPreference.setIsCustomdocOrder(false);
                                for (ANObjectItem info : arrayList) {
                                    info.setAttrState();
                                    info.mModified = info.modified;
                                    info.typeName = info.typename;
                                    if (info.view_doctype == 11) {
                                        info.view_doctype += 18;
                                    }
                                    if (info.displayorder > 0) {
                                        SharedPreference.setIsCustomdocOrder(true);
                                    }
                                }
                                callback.onSuccess(arrayList, docinfos);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(ApiException.handleException(e));
                            }
                        } else if (resource.status == Resource.Status.ERROR) {
                            callback.onError(resource.exception);
                        }
                    }
                });
    }

    /**
     * Does nothing for a null token. HIDE_NOT_ALWAYS leaves the keyboard open if the user forced
     * it to show.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Rebuilds docInfoMap with a synthetic folder for each ancestor level of every entry document,
     * keyed by slash-separated display path. It then opens the folder whose path equals
     * openDocPath in the folder list with openFrom 3. Nothing opens if the path is not in the map,
     * and a failed fetch shows the not-exist toast.
     */
    private void locateParentFolder(String openDocPath) {
        fetchDocInfos(new Convert2CallBack<ArrayList<ANObjectItem>, String>() {
            @Override
            public void onSuccess(@NonNull ArrayList<ANObjectItem> anObjectItems, @NonNull String data) {
                docInfoMap = new HashMap<>();
                for (ANObjectItem anObjectItem : anObjectItems) {
                    anObjectItem.docname = anObjectItem.docname.replace("\\", "/");
                    anObjectItem.display = anObjectItem.docname;
                    String[] arr = anObjectItem.docid.split("//")[1].split("/");

                    for (int i = 0; i < arr.length; ++i) {
                        if (i != arr.length - 1) {
                            ANObjectItem ancestorFolder = new ANObjectItem();
                            ancestorFolder.isTrueFolder = false;
                            ancestorFolder.attr = 0;
                            ancestorFolder.size = -1;
                            ancestorFolder.mIsDirectory = true;
                            ancestorFolder.doctype = anObjectItem.doctype;
                            String doId = anObjectItem.docid.split(arr[i])[0];
                            ancestorFolder.docid = doId + arr[i];
                            ancestorFolder.docpath = "";

                            // pos ends at the (i+1)-th slash, searching from index 1. For docname
                            // "X/Y/Z", i = 0 gives pos 1 and docpath "X", and i = 1 gives pos 3
                            // and docpath "X/Y".
                            int pos = 0;
                            for (int j = 0; j <= i; ++j) {
                                pos = anObjectItem.docname.indexOf("/", pos + 1);
                            }

                            ancestorFolder.docpath = anObjectItem.docname.substring(0, pos);
                            ancestorFolder.docname = anObjectItem.docname.split("/")[i];
                            ancestorFolder.display = ancestorFolder.docname;

                            ancestorFolder.typeName = anObjectItem.typeName;
                            ancestorFolder.view_doctype = anObjectItem.view_doctype;
                            ancestorFolder.view_doctypename = anObjectItem.view_doctypename;
                            ancestorFolder.view_type = anObjectItem.view_type;
                            ancestorFolder.view_name = anObjectItem.view_name;

                            // The top level gets the parent "root"; deeper levels point to the id
                            // of the level above, built the same way.
                            if (i == 0) {
                                ancestorFolder.mParentPath = "root";
                            } else if (i > 0) {
                                ancestorFolder.mParentPath = anObjectItem.docid.split(arr[i - 1])[0] + arr[i - 1];
                            }
                            // The first entry to create a path keeps it; later duplicates from
                            // other entries are ignored.
                            if (!docInfoMap.containsKey(ancestorFolder.docpath)) {
                                docInfoMap.put(ancestorFolder.docpath, ancestorFolder);
                            }
                        }
                    }
                }
                if (docInfoMap.containsKey(openDocPath)) {
                    ANObjectItem item = docInfoMap.get(openDocPath);
                    // The returned doctype string is not read. The item takes this screen's
                    // docType before the folder list opens.
                    getDocType(item.docid, new ConvertCallBack<String>() {
                        @Override
                        public void onSuccess(@NonNull String anObjectItem) {
                            item.doctype = docType;
                            Intent intent = new Intent(activityContext, FileListPageActivity.class);
                            intent.putExtra("parentPath", openDocPath);
                            intent.putExtra("openFrom", 3);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("anObjectItem", item);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(@NonNull ApiException e) {
                            int code = e.errorCode;
                            if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == code || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == code || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == code) {
                                ToastUtils.showMessage(R.string.search_inner_object_not_exist);
                            } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == code || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == code || ErrorCodeConstants.URI_ILLEGAL_PARAMS == code) {
                                ToastUtils.showMessage(R.string.search_inner_service_no_support_6);
                            } else {
                                if (NetWorkCheckUtils.checkBeforeSendReq()) ToastUtils.showMessage(e.errorMsg);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(@NonNull ApiException e) {
                ToastUtils.showMessage(R.string.search_inner_object_not_exist);
            }
        });
    }

    /**
     * Restores the default loading text when the activity context is a BaseActivity.
     */
    @Override
    public void resetLoadingText() {
        if (activityContext instanceof BaseActivity) {
            ((BaseActivity) activityContext).updateLoadingText(ValuesUtil.getString(R.string.loading_text));
        }
    }

    /**
     * Touch positions shared with dispatchTouchEvent. The deltas are relative to the latest
     * ACTION_DOWN and are not reset on ACTION_UP.
     */
    float downX, downY, moveDeltaX, moveDeltaY;

    /**
     * Sets the whole window's alpha. The popups use 0.5 to dim the screen while open and 1 to
     * restore it.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }
}
