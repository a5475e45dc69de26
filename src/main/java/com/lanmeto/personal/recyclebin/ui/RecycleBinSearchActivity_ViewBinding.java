/*
 * Finds the search screen's five views in a source tree and stores them in the activity's fields,
 * with no click handling. unbind clears them and may run only once.
 */
package com.lanmeto.personal.recyclebin.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;
import com.lanmeto.personal.R;

public class RecycleBinSearchActivity_ViewBinding implements Unbinder {
  private RecycleBinSearchActivity target;

  @UiThread
  public RecycleBinSearchActivity_ViewBinding(RecycleBinSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecycleBinSearchActivity_ViewBinding(RecycleBinSearchActivity target, View source) {
    this.target = target;

    // The view with id tv_cancel goes into the field tv_cancle. Each lookup throws, naming the
    // quoted field, if its id is missing, and the typed lookups also throw if the view is of
    // another class.
    target.tv_cancle = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tv_cancle'", ASTextView.class);
    target.lv_search = Utils.findRequiredViewAsType(source, R.id.lv_search, "field 'lv_search'", ListView.class);
    target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search_content, "field 'et_search'", ClipEditText.class);
    target.rl_no_data = Utils.findRequiredView(source, R.id.rl_no_data, "field 'rl_no_data'");
    target.ll_content = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RecycleBinSearchActivity target = this.target;
    // A second call fails here rather than nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_cancle = null;
    target.lv_search = null;
    target.et_search = null;
    target.rl_no_data = null;
    target.ll_content = null;
  }
}
