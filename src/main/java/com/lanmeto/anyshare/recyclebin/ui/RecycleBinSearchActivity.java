/*
 * Searches the recycle bin inside one folder as the user types, and lets the user restore, delete
 * or inspect a result. Each edit of the search box, when the network is up, either clears the list
 * for a blank keyword or asks RecycleBinPresenter2 to search inside the doc passed in the
 * "current" intent extra, sorted by the saved sort preference. Tapping a row opens the restore
 * dialog. Tapping its arrow opens RecycleBinWindow, whose delete choice leads on to the delete
 * dialog. The presenter reports back through the RecycleBinView methods, which refill the list,
 * drop removed docs and close the loading dialog that restore and delete open.
 */
package com.lanmeto.anyshare.recyclebin.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;
import com.lanmeto.anyshare.recyclebin.presenter.RecycleBinPresenter2;
import com.lanmeto.anyshare.recyclebin.presenter.RecycleBinView;
import com.lanmeto.anyshare.recyclebin.adapter.RecycleBinAdapter;
import com.lanmeto.anyshare.recyclebin.bean.RecycleDoc;
import com.lanmeto.anyshare.recyclebin.view.RecycleBinWindow;
import com.lanmeto.anyshare.recyclebin.view.RecycleOperateDialog;
import com.lanmeto.anyshare.util.CollectionUtils;
import com.lanmeto.anyshare.util.NetworkUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.error.AuthErrorInfo;
import com.example.asacpubliclibrary.utils.PreferenceUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class RecycleBinSearchActivity extends BaseActivity implements RecycleBinView {

    @ViewInject(R.id.tv_cancel)
    private ASTextView cancelText;

    @ViewInject(R.id.et_search_content)
    private ClipEditText searchEdit;

    @ViewInject(R.id.lv_search)
    private ListView searchListView;

    @ViewInject(R.id.rl_no_data)
    private View noDataView;

    @ViewInject(R.id.ll_content)
    private View contentView3;

    private RecycleOperateDialog operateDialog;
    private RecycleBinAdapter adapter;
    private RecycleBinPresenter2 searchPresenter;
    private RecycleBinWindow recycleWindow;


    /**
     * Folder being searched, read from the "current" extra in initViews. Its docid scopes every
     * search request, so the extra has to be present before the user types.
     */
    private RecycleDoc currentDoc;

    @Override
    public View createContentView() {
        return View.inflate(mContext, R.layout.activity_recyclebin_search, null);
    }

    @Override
    public void initViews() {
        // Fills the @ViewInject fields. It has to run before the list and the other injected views
        // are touched below.
        ViewUtils.inject(this);
        adapter = new RecycleBinAdapter(mContext);
        searchListView.setAdapter(adapter);

        currentDoc = (RecycleDoc) getIntent().getSerializableExtra("current");

        setupListeners();
    }

    private void setupListeners() {
        // The presenter, window and dialog are built here, before their listeners are attached
        // further down, because each setter call needs its object to exist.
        searchPresenter = new RecycleBinPresenter2(mContext, this);
        recycleWindow = new RecycleBinWindow(mContext);
        operateDialog = new RecycleOperateDialog(mContext);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a box holding only spaces counts as empty.
                String keyword = s.toString().trim();
                // With no network the edit is ignored and the previous results stay on screen.
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    if (TextUtils.isEmpty(keyword)) {
                        // An empty keyword resets the list through the same path as real results.
                        // showSearchResults then also hides the no-data view, because the keyword
                        // is blank.
                        showSearchResults(new ArrayList<RecycleDoc>());
                    } else {
                        // Both sort arguments come from one preference. Sort by time gives order
                        // "desc" and field "time"; otherwise the order is "asc" and the field is
                        // "name". The true argument is the default handed to the preference
                        // lookup.
                        searchPresenter.search(
                                currentDoc.docid,
                                keyword,
                                PreferenceUtil.isSortByTime(mContext, true) ? "desc" : "asc",
                                PreferenceUtil.isSortByTime(mContext, true) ? "time" : "name");
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new RecycleBinAdapter.RecycleDocClickListener() {
            @Override
            public void onRightArrowClick(RecycleDoc data) {
                // The window works on a list, so the single tapped doc is wrapped. The false
                // argument shows the non-root row of restore, delete and attribute.
                ArrayList<RecycleDoc> items = new ArrayList<>();
                items.add(data);
                recycleWindow.show(contentView3, false, items);
            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                ArrayList<RecycleDoc> items = new ArrayList<>();
                // A row tap goes straight to the restore confirmation for that one doc.
                items.add((RecycleDoc) adapter.getItem(position));
                operateDialog.showRestoreDialog(items);
            }
        });

        operateDialog.setListener(new RecycleOperateDialog.OperateListener() {
            @Override
            public void restoreDocs(ArrayList<RecycleDoc> items) {
                // Needs network and a non-empty list. Only the first doc is sent, and the second
                // argument 1 is passed to the presenter as is.
                if (NetworkUtils.isNetworkAvailable(mContext) && !CollectionUtils.isEmpty(items)) {
                    toggleLoading(true,
                            ResourceUtil.getString(R.string.recyclebin_restoring, mContext));
                    searchPresenter.restore(items.get(0), 1);
                }
            }

            @Override
            public void deleteDocs(ArrayList<RecycleDoc> items) {
                // Same guard as restore: the loading dialog shows the deleting text and only the
                // first doc is sent.
                if (NetworkUtils.isNetworkAvailable(mContext)
                        && !CollectionUtils.isEmpty(items)) {
                    toggleLoading(true,
                            ResourceUtil.getString(R.string.recyclebin_deleting, mContext));
                    searchPresenter.delete(items.get(0));
                }
            }

            @Override
            public void deleteDoc(RecycleDoc item) {

            }
        });

        recycleWindow.setCallback(new RecycleBinWindow.WindowCallback() {
            @Override
            public void onPopupShow() {
                // Dims the activity while the popup is open; onPopupDismiss restores full opacity.
                setWindowAlpha(0.5f);
            }

            @Override
            public void onPopupDismiss() {
                setWindowAlpha(1f);
            }

            @Override
            public void onRestore(ArrayList<RecycleDoc> items) {
                if (NetworkUtils.isNetworkAvailable(mContext) && !CollectionUtils.isEmpty(items)) {
                    toggleLoading(true, ResourceUtil.getString(R.string.recyclebin_restoring, mContext));
                    searchPresenter.restore(items.get(0), 1);
                }
            }

            @Override
            public void onDelete(ArrayList<RecycleDoc> items) {
                // Delete from the window is not sent straight away. It goes through the delete
                // confirmation dialog, whose deleteDocs callback above makes the request.
                operateDialog.showDeleteDialog(items,false);
            }

            @Override
            public void onAttribute(ArrayList<RecycleDoc> items) {
                // 获取属性
                if(!CollectionUtils.isEmpty(items)){
                    RecycleDoc item = items.get(0);
                    // A size above -1 is already known, so the attribute dialog opens at once. A
                    // size of -1 or lower goes to the presenter, whose result comes back through
                    // showAttributes.
                    if(item.size>-1){
                        operateDialog.showAttribute(item,item.size,item.savetime);
                    }
                    else{
                        searchPresenter.loadFolderAttribute(item);
                    }
                }
            }

            @Override
            public void onClearAll(ArrayList<RecycleDoc> items) {
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });

        searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the start of a finger-driven scroll hides the keyboard; fling and idle
                // states are ignored.
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        hideKeyboard();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    public void showSearchResults(ArrayList<RecycleDoc> results) {
        adapter.setItems(results);
        adapter.notifyDataSetChanged();

        // The no-data view shows only when the list is empty and the box holds a non-blank
        // keyword. A cleared box therefore shows neither results nor the empty message.
        int visibility = View.GONE;
        if (adapter.isEmpty()) {
            String keyword = searchEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                visibility = View.VISIBLE;
            }
        }
        noDataView.setVisibility(visibility);
    }

    @Override
    public void onOperationStart(AuthErrorInfo info) {

    }

    @Override
    public void removeDoc(RecycleDoc item) {
        // Closes the loading dialog opened by restore or delete, then drops the doc from the
        // adapter's own list if it is still there. contains depends on how RecycleDoc defines
        // equality.
        toggleLoading(false, null);
        if (adapter.getItems().contains(item)) {
            adapter.getItems().remove(item);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOperationFinish(AuthErrorInfo info) {
        // Closes the loading dialog whatever the outcome in info.
        toggleLoading(false, null);
    }

    @Override
    public void showLoading(boolean show) {
        // Any loading the presenter starts is labelled with the restoring text.
        toggleLoading(show, ResourceUtil.getString(R.string.recyclebin_restoring, mContext));
    }

    @Override
    public void showAttributes(RecycleDoc item, long size, long savetime) {
        operateDialog.showAttribute(item, size, savetime);
    }

    @Override
    public void showOperationError(AuthErrorInfo info) {
        ToastUtil.showToast(mContext, info.message);
    }

    private void toggleLoading(boolean show, String text) {
        // A null text falls back to the generic loading string, so callers that only hide the
        // dialog can pass null.
        text = (text == null ? ResourceUtil.getString(R.string.loading_text, mContext) : text);
        setLoadingText(text);

        if (show)
            showLoadingDialog();
        else
            cancelLoadingDialog();
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
        // Exactly 0.5 is the value onPopupShow passes, so only that value turns dimming on; any
        // other alpha clears it.
        if (alpha == 0.5f) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(contentView.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before finishing, and the exit animation is applied after finish.
        hideKeyboard();
        finish();
        exitAnimation();
    }
}
