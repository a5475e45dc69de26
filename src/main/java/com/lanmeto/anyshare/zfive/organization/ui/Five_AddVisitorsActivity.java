/*
 * Lets the user walk the department tree level by level, tick departments or users, and return the
 * ticked ones. A stack of visited departments, with a root sentinel at the bottom, decides which
 * level is shown. The id on top of the stack keys both the per-level cache in VisitorDb and the
 * selection map. Lists arrive in onVisitorsLoaded, either from VisitorLoader or from that cache;
 * each load writes an uncached level to the cache and ticks rows that are already selected. Picks
 * from a separate search screen are merged into the same map, and the OK button hands the
 * flattened selection back to the caller.
 */
package com.lanmeto.anyshare.zfive.organization.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.visitor.ui.VisitorAdapter;
import com.lanmeto.anyshare.visitor.db.VisitorDb;
import com.lanmeto.anyshare.organization.visitor.OrganizationVisitorCallback;
import com.lanmeto.anyshare.organization.visitor.VisitorLoader;
import com.lanmeto.anyshare.zfive.customview.listview.Five_SearchSwipeRefreshListView;
import com.lanmeto.anyshare.zfive.organization.bean.Five_Visitor;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

//加人界面,按部门层级选择部门或用户作为访问者,确定后返回选中的访问者
public class Five_AddVisitorsActivity extends BaseActivity implements OrganizationVisitorCallback, Five_SearchSwipeRefreshListView.GroupItemClickListener {
    // 两条平行的点击事件流
    // 一条响应部门列表Item事件, 点开了就加载它的子项, 一定是一条新列表的开始
    // 一条记录选中事件, 点选了就记录下来, 确定后返回选中
    @BindView(R.id.lv_visitors)
    public Five_SearchSwipeRefreshListView lv_visitors;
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
    private VisitorLoader presenter;
    private VisitorAdapter adapter;
    private ArrayList<Five_Visitor> visitors = new ArrayList<>();//列表中显示的子部门和子用户
    private Stack<Five_Visitor> navStack = new Stack<>();//记录当前所在的部门层级
    /**
     * Per-level cache of loaded lists, keyed by department id; onDestroy empties it, so it lasts
     * only as long as this screen.
     */
    private VisitorDb cache;
    //按部门id记录选中的访问者,搜索选中的部门记在"dep"下
    private LinkedHashMap<String, ArrayList<Five_Visitor>> selectedByDep = new LinkedHashMap<>();

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.zfive_activity_addvisitors, null);
    }

    @Override
    public void initView() {
        cache = new VisitorDb(activityContext);
        navStack.push(new Five_Visitor("root", "root"));//根部维护一个“root”部门
        presenter = new VisitorLoader(this, activityContext);
        adapter = new VisitorAdapter(activityContext, visitors);
        lv_visitors.setAdapter(adapter);
        presenter.loadRoots();
        setListeners();
    }

    //加载当前部门的子列表
    private void loadCurrentLevel() {
        // The sentinel has no real department behind it, so the root level uses its own loader
        // call.
        if ("root".equals(navStack.peek().visitor_id)) {
            presenter.loadRoots();
        } else {
            presenter.loadChildren(navStack.peek(), "getsubusers");
        }
    }

    // 两种情况下清list
    // 一种在list点击事件中, 一种是返回上一层时
    private void clearList() {
        ll_network_exception.setVisibility(View.GONE);
        if (this.visitors != null && adapter != null) {
            this.visitors.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void setListeners() {
        lv_visitors.setFooterViewEnable(false);
        lv_visitors.setEnabled(false);
        lv_visitors.setSearchHint(R.string.search_search);//默认搜索key
        lv_visitors.setOnItemClickListener(this);//点击部门进入下一层
        //点击搜索图标,进入搜索页面,搜索选中的结果在onActivityResult中合并
        lv_visitors.setOnSearchViewClickListener(new Five_SearchSwipeRefreshListView.SearchViewClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activityContext, Five_SearchVisitorActivity.class);
                startActivityForResult(intent, 1);
                overrideNextTransition();
            }
        });
        adapter.setListener(new VisitorAdapter.VisitorCheckListener() {
            @Override
            public void onVisitorChecked(Five_Visitor visitor, boolean selected) {
                // Selections are filed under the id of the level on top of the stack, so they stay
                // with that department when the user navigates away and comes back.
                if (selectedByDep.containsKey(navStack.peek().visitor_id)) {
                    ArrayList<Five_Visitor> selectors = selectedByDep.get(navStack.peek().visitor_id);
                    if (selected) {//该项已经被选中,
                        if (!selectors.contains(visitor)) {
                            selectors.add(visitor);
                        }//反之,不需要操作
                    } else if (selectors.contains(visitor)) {//该项已经被取消掉勾选,删除这项
                        selectors.remove(visitor);
                        // An emptied list is removed so that an empty map alone means nothing is
                        // selected, which updateOkButton relies on.
                        if (ListUtils2.isEmpty(selectors)) {
                            selectedByDep.remove(navStack.peek().visitor_id);
                        }
                    }
                } else {//之前没有被选过,只在选中时添加,防止出现空数组
                    ArrayList<Five_Visitor> selectors = new ArrayList<>();
                    if (selected) {
                        selectors.add(visitor);
                        selectedByDep.put(navStack.peek().visitor_id, selectors);
                    }
                }
                // The matching displayed row is updated so its tick survives when the adapter
                // rebinds the list.
                for (Five_Visitor user : visitors) {//选中后,立刻改变UI
                    if (user.equals(visitor)) {
                        user.visitor_selected = selected;
                        break;
                    }
                }
                updateOkButton();
            }
        });
    }
    private void updateOkButton() {
        // Enabled only while some list holds a visitor; the label shows the total over all lists,
        // so lists of 2 and 1 give the finish text followed by " (3)".
        tv_ok.setEnabled(!selectedByDep.isEmpty());
        tv_ok.setTextColor(selectedByDep.isEmpty() ? ResourceUtil.getColor(R.color.gray_999999, activityContext) : ResourceUtil.getColor(R.color.blue_0283F0, activityContext));
        String text = ResourceUtil.getString(R.string.visitor_finish, activityContext);
        int count = 0;
        for (Map.Entry<String, ArrayList<Five_Visitor>> entry : selectedByDep.entrySet()) {
            count += entry.getValue().size();
        }
        tv_ok.setText(!selectedByDep.isEmpty() ? (text + " (" + count + ")") : text);
    }

    // 回返, 层级后退
    private void navigateBack() {
        // 如果当前是根目录, 关闭界面
        if ("root".equals(navStack.peek().visitor_id)) {
            finish();
            overridePreviousTransition();
        } else {//返回上一层
            // The list of the level being left may still be loading; it must not reach the parent.
            presenter.cancelChildren();
            // The selections of the department being left stay in the map under its id.
            navStack.pop();
            clearList();
            // Back at the root, the title shows the add-visitor text instead of the sentinel's
            // name.
            tv_depname.setText("root".equals(navStack.peek().visitor_id) ? ResourceUtil.getString(R.string.visitor_addvisitor, activityContext) : navStack.peek().visitor_name);
            // A cached list is shown directly; only an uncached level goes back to the loader.
            if (ListUtils2.isEmpty(cache.loadVisitors(navStack.peek().visitor_id))) {
                loadCurrentLevel();
            } else {
                onVisitorsLoaded(cache.loadVisitors(navStack.peek().visitor_id));
            }
        }
    }

    @Override
    public void onVisitorsLoaded(ArrayList<Five_Visitor> visitors) {
        // The adapter was built around this list object, so it is cleared and refilled rather than
        // replaced.
        this.visitors.clear();
        // A first entry whose id is the string "null" marks an empty result, and the whole list is
        // dropped.
        if (!ListUtils2.isEmpty(visitors) && "null".equals(visitors.get(0).visitor_id)) {
            visitors.clear();
        }
        this.visitors.addAll(visitors);
        //当前部门还没有缓存时,在后台缓存子列表
        if (ListUtils2.isEmpty(this.cache.loadVisitors(this.navStack.peek().visitor_id))) {
            // The level id and a copy of the list are taken before the thread starts.
            final String levelId = this.navStack.peek().visitor_id;
            final ArrayList<Five_Visitor> snapshot = new ArrayList<>(this.visitors);
            new Thread() {
                public void run() {
                    Five_AddVisitorsActivity.this.cache.saveVisitors(levelId, snapshot);
                }
            }.start();
        }
        //搜索选中的部门如果出现在当前列表中,归到当前部门下
        ArrayList<Five_Visitor> temp = new ArrayList();
        if (this.selectedByDep.containsKey("dep")) {
            ArrayList<Five_Visitor> depSelector = (ArrayList) this.selectedByDep.get("dep");
            for (int i = 0; i < depSelector.size(); i++) {
                Five_Visitor dep = depSelector.get(i);
                if (this.visitors.contains(dep)) {
                    temp.add(dep);
                    ArrayList<Five_Visitor> selectors;
                    if (this.selectedByDep.containsKey(this.navStack.peek().visitor_id)) {
                        selectors = (ArrayList) this.selectedByDep.get(this.navStack.peek().visitor_id);
                        if (!selectors.contains(dep)) {
                            selectors.add(dep);
                        }
                    } else {
                        selectors = new ArrayList();
                        selectors.add(dep);
                        this.selectedByDep.put(this.navStack.peek().visitor_id, selectors);
                    }
                }
            }
            depSelector.removeAll(temp);
            if (ListUtils2.isEmpty(depSelector)) {
                this.selectedByDep.remove("dep");
            }
            temp.clear();
        }
        ArrayList selectors;
        // Rows already chosen at this level are ticked again; the other rows keep the flag they
        // arrived with.
        if (this.selectedByDep.containsKey(this.navStack.peek().visitor_id)) {
            selectors = (ArrayList) this.selectedByDep.get(this.navStack.peek().visitor_id);
            for (Five_Visitor user : this.visitors) {
                if (selectors.contains(user)) {
                    user.visitor_selected = true;
                }
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(FileInfo info) {
        // Two error kinds are handled: -10000 shows the info's name as a toast and -1001 reveals
        // the network-exception view; any other kind is ignored.
        switch (info.kind) {
            case -10000:
                ToastUtils2.showToast(activityContext, info.name);
                break;
            case -1001:
                ll_network_exception.setVisibility(View.VISIBLE);
                break;
        }
    }

    @OnClick({R.id.ll_back_icon, R.id.tv_ok, R.id.tv_cancel})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.ll_back_icon:
                navigateBack();
                break;
            case R.id.tv_ok:
                // The flattened selection is sent back as a Serializable list under "selectors",
                // with the result code from ActivityCode.
                ArrayList<Five_Visitor> selectors = collectSelected();
                Intent intent = new Intent();
                intent.putExtra("selectors", selectors);
                setResult(ActivityCode.CODE_INNERINK_TO_ADDVISITORSACTIVITY, intent);
                finish();
                overridePreviousTransition();
                break;
            case R.id.tv_cancel:
                finish();
                overridePreviousTransition();
                break;
            default:
                break;
        }
    }
    //处理搜索页面返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK carries picks; the search screen sets it when an item is tapped and
        // finishes without a result otherwise.
        if (resultCode == RESULT_OK) {
            HashMap<String, ArrayList<Five_Visitor>> temp = (HashMap<String, ArrayList<Five_Visitor>>) data.getSerializableExtra("selectors");
            if (temp != null && !temp.isEmpty()) {
                // Departments from search are merged into the "dep" list without repeats; a new
                // "dep" list is created only when search sent a non-empty one.
                if (this.selectedByDep.containsKey("dep")) {
                    ArrayList<Five_Visitor> selectedDeps = (ArrayList) this.selectedByDep.get("dep");//从总表中找到部门
                    if (temp.containsKey("dep")) {
                        for (Five_Visitor dep : temp.get("dep")) {
                            if (!selectedDeps.contains(dep)) {//如果搜索的时候加入了某个本地已经存在的部门，在此处排除掉
                                selectedDeps.add(dep);
                            }
                        }
                    }
                } else if (temp.containsKey("dep") && !ListUtils2.isEmpty(temp.get("dep"))) {//防止出现空数组
                    this.selectedByDep.put("dep", temp.get("dep"));
                }

                // Each list from search is merged by equality, or adopted as is when this screen
                // has no list under that key.
                for (Map.Entry<String, ArrayList<Five_Visitor>> entry : temp.entrySet()) {
                    if (this.selectedByDep.containsKey(entry.getKey())) {//防止重复添加
                        ArrayList<Five_Visitor> selectedVisitors = (ArrayList) this.selectedByDep.get(entry.getKey());
                        for (Five_Visitor user : entry.getValue()) {
                            if (!selectedVisitors.contains(user)) {
                                selectedVisitors.add(user);
                            }
                        }
                    } else {
                        this.selectedByDep.put(entry.getKey(), entry.getValue());
                    }
                }
                // A copy is passed because onVisitorsLoaded clears this.visitors before adding its
                // argument, so passing the list itself would empty the screen; the reload also
                // moves matching "dep" picks under the current level and ticks their rows.
                onVisitorsLoaded((ArrayList) this.visitors.clone());
            }
            updateOkButton();
        }
    }
    //获取选中的用户
    private ArrayList<Five_Visitor> collectSelected() {
        ArrayList<Five_Visitor> result = new ArrayList<>();
        if (selectedByDep == null || selectedByDep.isEmpty()) return result;
        // Lists are walked in insertion order; "dep" entries are added last and skipped when an
        // equal visitor is already in the result.
        for (Map.Entry<String, ArrayList<Five_Visitor>> entry : selectedByDep.entrySet()) {
            if ("dep".equals(entry.getKey())) continue;
            result.addAll(entry.getValue());
        }
        if (selectedByDep.containsKey("dep")) {
            for (Five_Visitor d : selectedByDep.get("dep")) {
                if (!result.contains(d)) {
                    result.add(d);
                }
            }
        }
        return result;
    }

    @Override
    public void onItemClick(int position) {
        Five_Visitor clicked = visitors.get(position);
        // Only departments open a new level; users are chosen through the checkbox listener.
        if (clicked.visitor_isdep) {
            tv_depname.setText(clicked.visitor_name);
            clearList();//先清列表后加载数据
            // The push comes before the load so that onVisitorsLoaded files the cache entry and
            // the selections under the clicked department.
            navStack.push(clicked);
            if (ListUtils2.isEmpty(cache.loadVisitors(clicked.visitor_id))) {
                presenter.loadChildren(clicked, "getsubusers");
            } else {
                onVisitorsLoaded(cache.loadVisitors(clicked.visitor_id));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The cache is wiped when the screen goes away, so the next visit loads from VisitorLoader
        // again.
        cache.clearAll();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks up one level and closes the screen only at the root.
        navigateBack();
    }
}
