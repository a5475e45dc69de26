/*
 * Binds four views of SearchVisitorActivity to its fields by looking them up in a view tree: the
 * cancel text, the result list, the search box and the empty-state view. unbind clears those
 * fields again.
 */
package com.lanmeto.anyshare.organization.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.listview.LoadMoreListView;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;

public class SearchVisitorActivity_ViewBinding implements Unbinder {
    private SearchVisitorActivity target;

    @UiThread
    public SearchVisitorActivity_ViewBinding(SearchVisitorActivity target) {
        // Uses the window's decor view as the lookup root, so the activity's content view must
        // already be set when this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchVisitorActivity_ViewBinding(SearchVisitorActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing ID or a view of another class makes Utils throw, and
        // the quoted field name is used in that error message.
        target.tv_cancle = Utils.findRequiredViewAsType(source, R.id.tv_cancels, "field 'tv_cancle'", ASTextView.class);
        target.lv_search = Utils.findRequiredViewAsType(source, R.id.lv_search, "field 'lv_search'", LoadMoreListView.class);
        target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search_content, "field 'et_search'", ClipEditText.class);
        // rl_no_data is bound as a plain View, so no class check is made for it.
        target.rl_no_data = Utils.findRequiredView(source, R.id.rl_no_data, "field 'rl_no_data'");
    }

    @CallSuper
    @Override
    public void unbind() {
        SearchVisitorActivity target = this.target;
        // Because target is nulled on the first call, a second unbind throws; the fields are then
        // nulled so the activity stops referencing these views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_cancle = null;
        target.lv_search = null;
        target.et_search = null;
        target.rl_no_data = null;
    }
}
