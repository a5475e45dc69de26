/*
 * Lets the user search within one recycle-bin folder and restore, delete or inspect the results.
 * initView reads currentDoc from the launching intent and then wires the listeners, so every
 * search is scoped to that folder's docid. Each text edit sends a query through the presenter,
 * which reports back through the RecycleBinOperateView methods at the bottom. Restore and delete
 * requests come from confirmation dialogs or the operation popup and raise a progress dialog,
 * which removeItem and showError hide again. The popup dims the window while it is open and
 * restores it on dismiss.
 */
package com.lanmeto.personal.recyclebin.ui;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;

import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;
import com.lanmeto.personal.R;
import com.lanmeto.personal.R2;
import com.lanmeto.personal.recyclebin.dialog.RecycleBinDialogs;
import com.lanmeto.personal.recyclebin.dialog.RecycleOperatePopup;
import com.lanmeto.personal.recyclebin.presenter.RecycleBinOperatePresenter;
import com.lanmeto.personal.recyclebin.presenter.RecycleBinOperateView;
import com.lanmeto.personal.recyclebin.adapter.RecycleBinAdapter;
import com.lanmeto.personal.recyclebin.bean.RecycleDoc;

import java.util.ArrayList;

public class RecycleBinSearchActivity extends BaseActivity implements RecycleBinOperateView{
    @BindView(R2.id.et_search_content)
    public ClipEditText et_search;
    @BindView(R2.id.tv_cancel)
    public ASTextView tv_cancle;
    @BindView(R2.id.lv_search)
    public ListView lv_search;
    @BindView(R2.id.rl_no_data)
    public View rl_no_data;
    @BindView(R2.id.ll_content)
    public View ll_content;

    /**
     * presenter, docActions and popupMenu are created in setupListeners, so they stay null until
     * initView has run.
     */
    private RecycleBinOperatePresenter presenter;
    private RecycleBinDialogs docActions;
    private RecycleOperatePopup popupMenu;
    /**
     * The folder being searched, read from the intent extra "current". Its docid scopes every
     * search request.
     */
    private RecycleDoc currentDoc;
    private RecycleBinAdapter adapter;

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.module_personal_activity_recyclebin_search, null);
    }

    @Override
    public void initView() {
        // The adapter must exist before setupListeners runs, because that method attaches the
        // arrow callback to it.
        adapter = new RecycleBinAdapter(activityContext);
        lv_search.setAdapter(adapter);
        Intent intent = getIntent();
        currentDoc = (RecycleDoc) intent.getSerializableExtra("current");
        setupListeners();
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the cancel button end here: the keyboard is hidden, the activity
        // finished, and then the transition override applied.
        hideKeyboard();
        finish();
        overridePreviousTransition();
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        // Asks to hide the keyboard only when the input method reports it is active, using the
        // content view's window token and no extra flags.
        if (manager.isActive())
            manager.hideSoftInputFromWindow(
                    contentView.getApplicationWindowToken(),
                    0);
    }

    private void setupListeners() {
        presenter = new RecycleBinOperatePresenter(activityContext, this);
        popupMenu = new RecycleOperatePopup(activityContext);
        docActions = new RecycleBinDialogs(activityContext);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // A search runs on every edit after trimming. For example, typing "ab " sends
                // "ab", and whitespace-only text counts as empty.
                String keyword = s.toString().trim();
                // If the network check fails, nothing happens and the previous results stay on
                // screen.
                if (NetWorkCheckUtils.checkBeforeSendReq()) {
                    if (!TextUtils.isEmpty(keyword)) {
                        // Order and key come from one preference that defaults to true: true sends
                        // "desc" by "time", and false sends "asc" by "name".
                        presenter.searchDocs(
                                currentDoc.docid,
                                keyword,
                                SharedPreference.getRecyclebinSortTimeDesc(true) ? "desc" : "asc",
                                SharedPreference.getRecyclebinSortTimeDesc(true) ? "time" : "name");
                    } else {
                        // An empty keyword clears the list locally without a request.
                        // showSearchResult then keeps the no-data view hidden because the box is
                        // empty.
                        showSearchResult(new ArrayList<RecycleDoc>());
                    }
                }
            }
        });
        // A row's arrow opens the popup for that one doc, wrapped in a list because the popup's
        // callbacks all take lists.
        adapter.setArrowListener(doc -> {
            ArrayList<RecycleDoc> docs = new ArrayList<>();
            docs.add(doc);
            popupMenu.show(ll_content, false, docs);
        });
        // Tapping a row opens the restore confirmation. The cast relies on the adapter holding
        // RecycleDoc items.
        lv_search.setOnItemClickListener((parent, view, position, id)
                -> docActions.showRestoreConfirm((RecycleDoc) adapter.getItem(position)));
        docActions.setCallback(new RecycleBinDialogs.DialogCallback() {
            @Override
            public void onRestoreDocs(ArrayList<RecycleDoc> selects) {
                if (NetWorkCheckUtils.checkBeforeSendReq() && !CommonUtils.isNullOrEmpty(selects)) {
                    showProgress(true, ValuesUtil.getString(R.string.recyclebin_restoring));
                    // Only the first selected doc is sent. The progress dialog stays up until
                    // removeItem or showError hides it.
                    presenter.restoreItem(selects.get(0), 1);
                }
            }

            @Override
            public void onDeleteDoc(RecycleDoc doc) {}

            @Override
            public void onDeleteDocs(ArrayList<RecycleDoc> selects) {
                if (NetWorkCheckUtils.checkBeforeSendReq() && !CommonUtils.isNullOrEmpty(selects)) {
                    showProgress(true, ValuesUtil.getString(R.string.recyclebin_deleting));
                    // Deletes only the first doc, with the same progress handling as restore.
                    presenter.deleteItem(selects.get(0));
                }
            }
        });

        popupMenu.setListener(new RecycleOperatePopup.OperateListener() {
            @Override
            public void onClear(ArrayList<RecycleDoc> selects) {}

            @Override
            public void onShow() {
                // Half alpha while the popup is open. For this value setWindowAlpha also adds the
                // dim flag, and onDismiss undoes both.
                setWindowAlpha(0.5f);
            }

            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }

            @Override
            public void onRestore(ArrayList<RecycleDoc> selects) {
                if (NetWorkCheckUtils.checkBeforeSendReq() && !CommonUtils.isNullOrEmpty(selects)) {
                    showProgress(true, ValuesUtil.getString(R.string.recyclebin_restoring));
                    presenter.restoreItem(selects.get(0), 1);
                }
            }

            @Override
            public void onDelete(ArrayList<RecycleDoc> selects) {
                // Delete is not sent from here. It opens the confirmation dialog, whose callbacks
                // are set above.
                docActions.showDeleteConfirm(selects, false);
            }

            @Override
            public void onAttribute(ArrayList<RecycleDoc> selects) {
                if (!CommonUtils.isNullOrEmpty(selects)) {
                    RecycleDoc doc = selects.get(0);
                    // Any size above -1 is treated as known and shown at once. Otherwise the
                    // presenter loads the size, and the showAttribute view method forwards its
                    // result to the same dialog.
                    if (doc.size > -1) {
                        docActions.showAttribute(doc, doc.size, doc.savetime);
                    } else {
                        presenter.loadAttributes(doc);
                    }
                }
            }
        });
        tv_cancle.setOnClickListener(v -> onBackPressed());
        lv_search.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL, so the keyboard closes as soon
                // as the user starts dragging the list.
                if (scrollState == 1) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
    }

    @Override
    public void showSearchResult(ArrayList<RecycleDoc> dataList) {
        adapter.replaceDocs(dataList);
        adapter.notifyDataSetChanged();
        // The no-data view shows only when the list is empty and the box holds a non-blank
        // keyword. An empty box gives a blank list with no message.
        rl_no_data.setVisibility(
                adapter.isEmpty() && !TextUtils.isEmpty(et_search.getText().toString().trim())
                        ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(@Nullable ApiException result) {
        // Hides any progress dialog first. A null result leaves nothing to show.
        showProgress(false, null);
        if (result != null) {
            ToastUtils.showMessage(result.errorMsg);
        }
    }

    @Override
    public void setProgressVisible(boolean isResreshing) {
        // Any progress shown through this callback uses the restoring text, whatever operation
        // triggered it.
        showProgress(isResreshing, ValuesUtil.getString(R.string.recyclebin_restoring));
    }

    @Override
    public void showAttribute(RecycleDoc doc, long calculateSize, long savetime) {
        docActions.showAttribute(doc, calculateSize, savetime);
    }

    @Override
    public void removeItem(RecycleDoc doc) {
        showProgress(false, null);
        // Removal relies on RecycleDoc equality as used by contains and remove. A doc not in the
        // list only hides the progress dialog.
        if (adapter.getDocs().contains(doc)) {
            adapter.getDocs().remove(doc);
            adapter.notifyDataSetChanged();
        }
    }

    private void showProgress(boolean show, String message) {
        // The loading text is set even when hiding. A null message falls back to the generic
        // loading string.
        setLoadingText(message == null
                ? ValuesUtil.getString(R.string.loading_text) : message);
        if (show) {
            showLoadingDialog();
        } else {
            cancelLoadingDialog();
        }
    }

    /**
     * 设置窗口的灰度
     *
     * @param alpha 灰度
     */
    private void setWindowAlpha(float alpha){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
        // The test holds for any alpha up to about 0.5. For 0.5f the difference is 0, so the dim
        // flag is added; for 1.0f it is 0.5, so the flag is cleared.
        if (alpha - .5f < 1e-6f) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

}
