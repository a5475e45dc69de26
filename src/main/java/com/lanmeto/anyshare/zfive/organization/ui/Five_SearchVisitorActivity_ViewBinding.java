/*
 * Wires Five_SearchVisitorActivity's cancel text view, load-more list, clip edit text and no-data
 * view from a root view into the activity's fields. It clears them again through the ButterKnife
 * Unbinder contract. Binding runs on the UI thread after the layout is set, and unbind may run
 * only once.
 */
package com.lanmeto.anyshare.zfive.organization.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.Five_ClipEditText;
import com.lanmeto.anyshare.customview.listview.LoadMoreListView;

public class Five_SearchVisitorActivity_ViewBinding implements Unbinder {
  private Five_SearchVisitorActivity target;

  @UiThread
  public Five_SearchVisitorActivity_ViewBinding(Five_SearchVisitorActivity target) {
    // With no root given, lookups search the whole window decor view, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Five_SearchVisitorActivity_ViewBinding(Five_SearchVisitorActivity target, View source) {
    this.target = target;

    // Each lookup throws at once if the id is missing or has the wrong type, and the quoted
    // description names the field in that error.
    target.tv_cancle = Utils.findRequiredViewAsType(source, R.id.tv_cancels, "field 'tv_cancle'", Five_ASTextView.class);
    target.lv_search =
        Utils.findRequiredViewAsType(source, R.id.lv_search, "field 'lv_search'", LoadMoreListView.class);
    target.et_search =
        Utils.findRequiredViewAsType(source, R.id.et_search_content, "field 'et_search'", Five_ClipEditText.class);
    target.rl_no_data = Utils.findRequiredView(source, R.id.rl_no_data, "field 'rl_no_data'");
  }

  @Override
  @CallSuper
  public void unbind() {
    Five_SearchVisitorActivity target = this.target;
    // A second unbind finds target null and throws, so each binding is released at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_cancle = null;
    target.lv_search = null;
    target.et_search = null;
    target.rl_no_data = null;
  }
}
