/*
 * Searches people and departments as the user types and returns the tapped one to
 * Five_AddVisitorsActivity. Each text change calls VisitorLoader.search, whose results arrive in
 * onVisitorsLoaded and fill the adapter's list; an empty query clears the list instead. A tap
 * files the visitor in a map keyed by its department id, or under "dep" when it has none, and
 * returns at once, so each result carries exactly one visitor. Back and cancel finish without a
 * result.
 */
package com.lanmeto.anyshare.zfive.organization.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.visitor.ui.VisitorAdapter;
import com.lanmeto.anyshare.organization.visitor.OrganizationVisitorCallback;
import com.lanmeto.anyshare.organization.visitor.VisitorLoader;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.Five_ClipEditText;
import com.lanmeto.anyshare.customview.listview.LoadMoreListView;
import com.lanmeto.anyshare.zfive.organization.bean.Five_Visitor;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class Five_SearchVisitorActivity extends BaseActivity implements OrganizationVisitorCallback {
    @BindView(R.id.lv_search)
    public LoadMoreListView lv_search;
    @BindView(R.id.tv_cancels)
    public Five_ASTextView tv_cancle;
    @BindView(R.id.et_search_content)
    public Five_ClipEditText et_search;
    @BindView(R.id.rl_no_data)
    public View rl_no_data;

    private ArrayList<Five_Visitor> visitors = new ArrayList<>();
    private VisitorLoader presenter;
    private VisitorAdapter adapter;
    //按部门id记录选中的用户,选中的部门记在"dep"下
    private HashMap<String, ArrayList<Five_Visitor>> selectedByDep = new HashMap<>();
    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.zfive_activity_searchvisitor,null);
    }

    @Override
    public void initView() {
        // The map starts empty on every launch, so a result never carries picks from an earlier
        // search.
        selectedByDep.clear();
        presenter = new VisitorLoader(this, activityContext);
        adapter = new VisitorAdapter(activityContext, visitors, true);
        lv_search.setAdapter(adapter);
        setListeners();
    }

    private void setListeners(){
        lv_search.setFooterViewEnable(false);
        lv_search.setOnItemClickListener(new LoadMoreListView.XItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Five_Visitor visitor = visitors.get(position);
                // The selection is returned right after it is added, so the map holds only the
                // tapped visitor.
                addToSelection(visitor);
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
                // Whitespace-only text counts as empty and clears the list without sending a
                // request.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    presenter.search(s.toString().trim());
                } else {
                    onVisitorsLoaded((ArrayList<Five_Visitor>) null);
                }
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        lv_search.setOnScrollStateChangedListener(new LoadMoreListView.OnScrollStateChanged() {
            @Override
            public void stopScroll() {

            }

            @Override
            public void Scrolling() {
                // Scrolling the results hides the keyboard.
                hideKeyboard();
            }

            @Override
            public void fling() {

            }
        });
    }
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(contentView.getApplicationWindowToken(), 0);
        }
    }
    private void addToSelection(Five_Visitor item) {
        // Users carry their department id and are filed under it, matching the level keys in the
        // add screen; a visitor with an empty id, such as a department built from Five_Department,
        // goes under "dep".
        if (!TextUtils.isEmpty(item.visitor_depid)) {
            if (selectedByDep.containsKey(item.visitor_depid)) {
                ArrayList<Five_Visitor> selectedVisitors = selectedByDep.get(item.visitor_depid);
                if (!selectedVisitors.contains(item)) selectedVisitors.add(item);
            } else {
                ArrayList<Five_Visitor> selectedVisitors = new ArrayList<>();
                selectedVisitors.add(item);
                selectedByDep.put(item.visitor_depid, selectedVisitors);
            }
        } else {
            if (selectedByDep.containsKey("dep")) {
                ArrayList<Five_Visitor> selectedDeps = selectedByDep.get("dep");
                if (!selectedDeps.contains(item)) selectedDeps.add(item);
            } else {
                ArrayList<Five_Visitor> selectedDeps = new ArrayList<>();
                selectedDeps.add(item);
                selectedByDep.put("dep", selectedDeps);
            }
        }
    }
    public void returnSelection() {
        hideKeyboard();
        // The map is a HashMap of ArrayLists of Serializable visitors, so it travels as a
        // Serializable extra under "selectors", which the add screen's onActivityResult reads
        // back.
        Intent result = new Intent(this, Five_AddVisitorsActivity.class);
        result.putExtra("selectors", selectedByDep);
        setResult(RESULT_OK, result);
        finish();
        overridePreviousTransition();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        finish();
        overridePreviousTransition();
    }

    @Override
    public void onVisitorsLoaded(ArrayList<Five_Visitor> visitors) {
        this.visitors.clear();
        // Null or empty input leaves the list empty.
        if (!ListUtils2.isEmpty(visitors)) this.visitors.addAll(visitors);
        adapter.notifyDataSetChanged();
        // The no-data view shows only when there are no rows and the query is not blank, so an
        // empty search box shows a blank list instead.
        rl_no_data.setVisibility((adapter.isEmpty() && !TextUtils.isEmpty(et_search.getText().toString().trim())) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(FileInfo info) {
        // Drops the previous query's results so they cannot be picked for the current text.
        onVisitorsLoaded((ArrayList<Five_Visitor>) null);
    }
}
