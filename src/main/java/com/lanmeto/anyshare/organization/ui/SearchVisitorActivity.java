/*
 * Searches visitors as the user types and returns the one tapped to AddVisitorsActivity. Each edit
 * with non-blank text starts a repository search, whose results arrive in onSuccess; blank text or
 * an error clears the list. A tap files the visitor in a map keyed by its department id, or by
 * "dep" when it has none. The screen then finishes with RESULT_OK and that map under "selectors",
 * the shape AddVisitorsActivity.onActivityResult merges. Back and cancel finish without setting a
 * result, so the caller receives RESULT_CANCELED.
 */
package com.lanmeto.anyshare.organization.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.listview.LoadMoreListView;
import com.lanmeto.anyshare.organization.bean.Visitor;
import com.lanmeto.anyshare.adapter.VisitorListAdapter;
import com.lanmeto.anyshare.view.VisitorListCallback;
import com.lanmeto.anyshare.view.VisitorRepository;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 可访者添加：搜索可访者
 */
public class SearchVisitorActivity extends BaseActivity implements VisitorListCallback {
    @BindView(R.id.et_search_content)
    public ClipEditText et_search;
    @BindView(R.id.lv_search)
    public LoadMoreListView lv_search;
    @BindView(R.id.tv_cancels)
    public ASTextView tv_cancle;
    @BindView(R.id.rl_no_data)
    public View rl_no_data;

    private VisitorRepository presenter;
    private ArrayList<Visitor> results = new ArrayList<>();
    private VisitorListAdapter adapter;
    /**
     * The map is cleared in initView, and a tap finishes the screen right after adding, so the
     * returned map holds the tapped visitor.
     */
    private HashMap<String, ArrayList<Visitor>> selectedByDep = new HashMap<>();

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_searchvisitor, null);
    }

    @Override
    public void initView() {
        selectedByDep.clear();
        presenter = new VisitorRepository(this);
        adapter = new VisitorListAdapter(activityContext, results, true);
        lv_search.setAdapter(adapter);
        bindListeners();

    }

    @Override
    public void onSuccess(ArrayList<Visitor> result) {
        results.clear();
        if (!CommonUtils.isNullOrEmpty(result)) {
            results.addAll(result);
        }
        adapter.notifyDataSetChanged();
        // The empty view appears only when a non-blank query found nothing, not while the search
        // box is empty.
        rl_no_data.setVisibility((adapter.isEmpty() && !TextUtils.isEmpty(et_search.getText().toString().trim())) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(ApiException e) {
        // Drops the previous query's results so they cannot be picked for the current text.
        onSuccess((ArrayList<Visitor>) null);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        finish();
        overridePreviousTransition();
    }

    public void returnSelection() {
        hideKeyboard();
        // setResult does not use the intent's target class; only the extras reach the caller.
        Intent it = new Intent(this, AddVisitorsActivity.class);
        it.putExtra("selectors", selectedByDep);
        this.setResult(RESULT_OK, it);
        finish();
        overridePreviousTransition();
    }

    /*------------------------------- 内部方法 ----------------------------*/

    private void hideKeyboard() {
        // The keyboard is hidden with the content view's window token, and only when the input
        // method is active.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(contentView.getApplicationWindowToken(), 0);
        }
    }

    /**
     * For example, an employee with depid D goes into the list under D. A visitor without a depid,
     * such as one built from a Department, goes under "dep". Adding a visitor equal to one already
     * filed is skipped.
     */
    private void addSelection(Visitor item) {
        if (!TextUtils.isEmpty(item.visitor_depid)) {
            if (selectedByDep.containsKey(item.visitor_depid)) {
                ArrayList<Visitor> temps = selectedByDep.get(item.visitor_depid);
                if (!temps.contains(item)) {
                    temps.add(item);
                }
            } else {
                ArrayList<Visitor> temps = new ArrayList<>();
                temps.add(item);
                selectedByDep.put(item.visitor_depid, temps);
            }
        } else {
            if (selectedByDep.containsKey("dep")) {
                ArrayList<Visitor> list = selectedByDep.get("dep");
                if (!list.contains(item)) {
                    list.add(item);
                }
            } else {
                ArrayList<Visitor> list = new ArrayList<>();
                list.add(item);
                selectedByDep.put("dep", list);
            }
        }
    }

    private void bindListeners() {
        lv_search.setFooterViewEnable(false);
        lv_search.setOnItemClickListener(new LoadMoreListView.XItemClickListener() {
            @Override
            public void onItemClick(int position) {
                addSelection(results.get(position));
                returnSelection();
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is trimmed, so whitespace-only text clears the list instead of
                // searching.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    presenter.searchVisitors(s.toString().trim());
                } else {
                    onSuccess((ArrayList<Visitor>) null);
                }
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Scrolling the results hides the keyboard; the other scroll states do nothing.
        lv_search.setOnScrollStateChangedListener(new LoadMoreListView.OnScrollStateChanged() {
            @Override
            public void Scrolling() {
                hideKeyboard();
            }

            @Override
            public void fling() {

            }

            @Override
            public void stopScroll() {

            }
        });
    }
}
