/*
 * Lets the user walk a department tree, tick visitors at each level and return the picked set to
 * the calling screen. A stack of visited departments, with a root sentinel at the bottom, decides
 * which level is shown. Each level's list comes from the local cache, or from the repository when
 * the cache has none; repository results land in onSuccess or onError. Ticks are kept in a map
 * from level id to visitors, plus a "dep" bucket for search picks that have no department id. That
 * map drives the OK button label and the final result.
 */
package com.lanmeto.anyshare.organization.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.listview.SearchSwipeRefreshListView;
import com.lanmeto.anyshare.organization.bean.Visitor;
import com.lanmeto.anyshare.adapter.VisitorListAdapter;
import com.lanmeto.anyshare.cache.VisitorDbHelper;
import com.lanmeto.anyshare.view.VisitorListCallback;
import com.lanmeto.anyshare.view.VisitorRepository;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.thread.WorkThread;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

public class AddVisitorsActivity extends BaseActivity implements VisitorListCallback, SearchSwipeRefreshListView.XItemClickListener {
    @BindView(R.id.lv_visitors)
    public SearchSwipeRefreshListView lv_visitors;
    @BindView(R.id.tv_depname)
    public TextView tv_depname;
    @BindView(R.id.tv_ok)
    public TextView tv_ok;
    @BindView(R.id.tv_cancel)
    public TextView tv_cancel;
    @BindView(R.id.ll_back_icon)
    public View ll_back_icon;
    @BindView(R.id.ll_network_exception)
    public View ll_network_exception;

    /**
     * Loads lists and reports back through this activity's VisitorListCallback methods.
     */
    private VisitorRepository presenter;
    /**
     * The adapter shares this list, so it must be changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Visitor> visitors = new ArrayList<>();
    private VisitorListAdapter adapter;

    /**
     * Per-level cache of loaded lists, keyed by the id of the level on top of navStack.
     */
    private VisitorDbHelper cache;

    /**
     * The top element is the level currently shown. The bottom is a sentinel with id "root" that
     * gogoBack never pops, because back at root finishes instead.
     */
    private Stack<Visitor> navStack = new Stack<>();
    /**
     * Insertion order makes collectSelected return groups in the order they were first filled. A
     * group emptied by unticking is removed, so isEmpty here means nothing is ticked.
     */
    private LinkedHashMap<String, ArrayList<Visitor>> selectedGroups = new LinkedHashMap<>();

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_addvisitors, null);
    }

    @Override
    public void initView() {
        cache = new VisitorDbHelper();
        // The sentinel is pushed before the first load because onSuccess keys the cache and the
        // selection by the top of the stack.
        navStack.push(new Visitor("root", "root"));
        presenter = new VisitorRepository(this);
        adapter = new VisitorListAdapter(activityContext, visitors);
        lv_visitors.setAdapter(adapter);
        presenter.loadRootDepartments();
        bindListeners();

    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * 页面销毁时清空缓存数据
     */
    @Override
    protected void onDestroy() {
        cache.clearAll();
        super.onDestroy();
    }


    /**
     * Replaces the shown list with a loaded level and caches it, then reconciles the selection.
     * Search picks held under "dep" that appear in this level move into this level's group, and
     * every row in this level's group is flagged selected.
     */
    @Override
    public void onSuccess(ArrayList<Visitor> result) {
        visitors.clear();
        // A first entry whose id is the text "null" is treated as an empty level.
        if (!CommonUtils.isNullOrEmpty(result) && "null".equals(result.get(0).visitor_id)) {
            result.clear();
        }
        visitors.addAll(result);
        // Only a level with no cache entry is saved. A copy goes to the worker thread, so clearing
        // visitors later does not change what gets stored.
        if (CommonUtils.isNullOrEmpty(cache.loadVisitors(navStack.peek().visitor_id))) {
            final String levelId = navStack.peek().visitor_id;
            final ArrayList<Visitor> snapshot = new ArrayList<>(visitors);
            WorkThread.getInstance().post(() -> cache.saveVisitors(levelId, snapshot));
        }
        ArrayList<Visitor> temps = new ArrayList<>();
        // For example, a department picked in search sits under "dep". Once the user opens the
        // level that lists it, it moves into that level's group and out of "dep", and "dep" is
        // dropped when it empties.
        if (selectedGroups.containsKey("dep")) {
            ArrayList<Visitor> selected = selectedGroups.get("dep");
            for (int i = 0; i < selected.size(); i++) {
                Visitor item = selected.get(i);
                if (visitors.contains(item)) {
                    temps.add(item);
                    if (selectedGroups.containsKey(navStack.peek().visitor_id)) {
                        ArrayList<Visitor> list = selectedGroups.get(navStack.peek().visitor_id);
                        if (!list.contains(item)) {
                            list.add(item);
                        }
                    } else {
                        ArrayList<Visitor> list = new ArrayList<>();
                        list.add(item);
                        selectedGroups.put(navStack.peek().visitor_id, list);
                    }
                }
            }
            // Removal waits until after the loop so the index walk over selected is not disturbed.
            selected.removeAll(temps);
            if (CommonUtils.isNullOrEmpty(selected)) {
                selectedGroups.remove("dep");
            }
            temps.clear();
        }
        if (selectedGroups.containsKey(navStack.peek().visitor_id)) {
            ArrayList<Visitor> selected = selectedGroups.get(navStack.peek().visitor_id);
            // Membership is tested with Visitor.equals, that is id plus name. Flags are only ever
            // set to true here.
            for (Visitor visitor : visitors) {
                if (selected.contains(visitor)) {
                    visitor.visitor_selected = true;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only two codes get a reaction: -10000 shows the server message and -1001 reveals the network
     * error panel. Any other code is ignored.
     */
    @Override
    public void onError(ApiException e) {
        int erroCode = e.errorCode;
        switch (erroCode) {
            case -10000:
                ToastUtils.showMessage(e.errorMsg);
                break;
            case -1001:
                ll_network_exception.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Only department rows navigate; employee rows are ticked through the adapter's check listener
     * instead.
     */
    @Override
    public void onItemClick(int position) {
        Visitor visitor = visitors.get(position);
        if (visitor.visitor_isdep) {
            tv_depname.setText(visitor.visitor_name);
            clearList();
            // The department is pushed before loading, so the cached or fetched list is stored and
            // reconciled under the new level.
            navStack.push(visitor);
            if (!CommonUtils.isNullOrEmpty(cache.loadVisitors(visitor.visitor_id))) {
                onSuccess(cache.loadVisitors(visitor.visitor_id));
            } else {
                presenter.loadSubItems(visitor, "getsubusers");
            }
        }
    }

    /*-------------------------------------------- 内部方法 ----------------------------------------------*/

    private void goBack() {
        // At the root sentinel, back closes the screen without setting a result.
        if ("root".equals(navStack.peek().visitor_id)) {
            finish();
            overridePreviousTransition();
        } else {
            // The list of the level being left may still be loading; it must not reach the parent.
            presenter.cancelSubItems();
            // The pending load is cancelled first, then the pop makes the parent the top, so the
            // reload below and onSuccess work on the parent level.
            navStack.pop();
            clearList();
            // The root level shows a fixed title string instead of a department name.
            tv_depname.setText(
                    "root".equals(navStack.peek().visitor_id) ? ValuesUtil.getString(R.string.visitor_addvisitor) : navStack.peek().visitor_name
            );
            if (!CommonUtils.isNullOrEmpty(cache.loadVisitors(navStack.peek().visitor_id))) {
                onSuccess(cache.loadVisitors(navStack.peek().visitor_id));
            } else {
                loadChildren();
            }
        }
    }

    private void clearList() {
        ll_network_exception.setVisibility(View.GONE);
        if (visitors != null && adapter != null) {
            visitors.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns an empty list when nothing is ticked. This list is what the OK button hands back.
     */
    private ArrayList<Visitor> collectSelected() {
        ArrayList<Visitor> situations = new ArrayList<>();
        if (selectedGroups == null || selectedGroups.isEmpty()) {
            return situations;
        }
        // 先添加其它分组，最后添加 dep 分组中尚未包含的项
        for (Map.Entry<String, ArrayList<Visitor>> one : selectedGroups.entrySet()) {
            if ("dep".equals(one.getKey())) {
                continue;
            }
            situations.addAll(one.getValue());
        }
        if (selectedGroups.containsKey("dep")) {
            for (Visitor visitor : selectedGroups.get("dep")) {
                if (!situations.contains(visitor)) {
                    situations.add(visitor);
                }
            }
        }
        return situations;
    }

    /**
     * Reloads the level on top of the stack from the repository, using the root call for the
     * sentinel.
     */
    private void loadChildren() {
        if ("root".equals(navStack.peek().visitor_id)) {
            presenter.loadRootDepartments();
        } else {
            presenter.loadSubItems(navStack.peek(), "getsubusers");
        }
    }

    /**
     * The count sums the group sizes. With groups {root: [A, B], dep: [C]}, for example, the label
     * reads the finish text plus " (3)". With no groups the button is disabled and grey.
     */
    private void updateOkButton() {
        tv_ok.setEnabled(!selectedGroups.isEmpty());
        tv_ok.setTextColor(selectedGroups.isEmpty() ? ValuesUtil.getColor(R.color.gray_999999) : ValuesUtil.getColor(R.color.blue_0283F0));
        String baseStr = ValuesUtil.getString(R.string.visitor_finish);
        int count = 0;
        for (Map.Entry<String, ArrayList<Visitor>> entry : selectedGroups.entrySet()) {
            count += entry.getValue().size();
        }
        tv_ok.setText(selectedGroups.isEmpty() ? baseStr : (baseStr + " (" + count + ")"));
    }

    private void bindListeners() {
        lv_visitors.setFooterViewEnable(false);
        lv_visitors.setEnabled(false);
        lv_visitors.setSearchHint(R.string.search_search);
        lv_visitors.setOnItemClickListener(this);
        // The search screen is started for a result, and its picks come back through
        // onActivityResult.
        lv_visitors.setOnSearchViewClickListener(new SearchSwipeRefreshListView.OnSearchViewClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activityContext, SearchVisitorActivity.class);
                startActivityForResult(it, 1);
                overrideNextTransition();
            }
        });
        adapter.setListener(new VisitorListAdapter.CheckListener() {
            @Override
            public void onChecked(Visitor visitor, boolean checked) {
                // Ticks are filed under the current level's id. Unticking drops a group that
                // becomes empty, which disables the OK button. Unticking when this level has no
                // group leaves the map unchanged.
                if (selectedGroups.containsKey(navStack.peek().visitor_id)) {
                    ArrayList<Visitor> temps = selectedGroups.get(navStack.peek().visitor_id);
                    if (checked) {
                        if (!temps.contains(visitor)) {
                            temps.add(visitor);
                        }
                    } else {
                        if (temps.contains(visitor)) {
                            temps.remove(visitor);
                            if (CommonUtils.isNullOrEmpty(temps)) {
                                selectedGroups.remove(navStack.peek().visitor_id);
                            }
                        }
                    }
                } else {
                    ArrayList<Visitor> temps = new ArrayList<>();
                    if (checked) {
                        temps.add(visitor);
                        selectedGroups.put(navStack.peek().visitor_id, temps);
                    }
                }
                // The matching row's flag is updated too, found by id plus name, so the next
                // redraw shows the new state.
                for (Visitor vis : visitors) {
                    if (vis.equals(visitor)) {
                        vis.visitor_selected = checked;
                        break;
                    }
                }
                updateOkButton();
            }
        });

    }

    /*------------------------------- 跳转 ----------------------------*/

    @OnClick({R.id.ll_back_icon, R.id.tv_ok, R.id.tv_cancel})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.ll_back_icon:
                goBack();
                break;
            case R.id.tv_ok:
                // Hands back the collected list under "selectors" with the result code the caller
                // expects, then closes.
                ArrayList<Visitor> selected = collectSelected();
                Intent it = new Intent();
                it.putExtra("selectors", selected);
                setResult(ActivityCode.CODE_INNERINK_TO_ADDVISITORSACTIVITY, it);
                finish();
                overridePreviousTransition();
                break;
            // Cancel closes without setting a result.
            case R.id.tv_cancel:
                finish();
                overridePreviousTransition();
                break;
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            HashMap<String, ArrayList<Visitor>> results = (HashMap<String, ArrayList<Visitor>>) data.getSerializableExtra("selectors");
            if (results == null || results.isEmpty()) {
                ;
            } else {
                // The search result maps department id to visitors, with "dep" holding picks that
                // have no department id; see SearchVisitorActivity.addSelection.
                if (selectedGroups.containsKey("dep")) {
                    ArrayList<Visitor> list = selectedGroups.get("dep");
                    if (results.containsKey("dep")) {
                        for (Visitor item : results.get("dep")) {
                            if (!list.contains(item)) {
                                list.add(item);
                            }
                        }
                    }
                } else {
                    if (results.containsKey("dep")) {
                        if (!CommonUtils.isNullOrEmpty(results.get("dep"))) {
                            selectedGroups.put("dep", results.get("dep"));
                        }
                    }
                }
                // The "dep" entry is visited again here, but entries already present are skipped,
                // so nothing is added twice.
                for (Map.Entry<String, ArrayList<Visitor>> entry : results.entrySet()) {
                    if (selectedGroups.containsKey(entry.getKey())) {
                        ArrayList<Visitor> list = selectedGroups.get(entry.getKey());
                        for (Visitor item : entry.getValue()) {
                            if (!list.contains(item)) {
                                list.add(item);
                            }
                        }
                    } else {
                        selectedGroups.put(entry.getKey(), entry.getValue());
                    }
                }
                // 更新可视选中项
                onSuccess((ArrayList<Visitor>) visitors.clone());
            }
            // Runs even when the search returned nothing, keeping the label in step with the map.
            updateOkButton();
        }
    }
}
