/*
 * Connects CollectFragment's view fields to the views of an inflated layout and later releases
 * them. The constructor looks up seven views by id in source and assigns each to a target field,
 * casting four of them to a concrete widget type. unbind nulls the same seven fields and may run
 * once per binding.
 */
package com.lanmeto.anyshare.recently.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.widget.XSwipeRefreshListView;

public class CollectFragment_ViewBinding implements Unbinder {
  private CollectFragment target;

  @UiThread
  public CollectFragment_ViewBinding(CollectFragment target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field description if the id is absent from source, so the
    // layout must contain every id used here.
    target.lv_collect = Utils.findRequiredViewAsType(source, R.id.lv_collect, "field 'lv_collect'", XSwipeRefreshListView.class);
    target.gv_collect = Utils.findRequiredViewAsType(source, R.id.gv_collect, "field 'gv_collect'", GridView.class);
    target.gv_refresh = Utils.findRequiredViewAsType(source, R.id.gv_refresh, "field 'gv_refresh'", SwipeRefreshLayout.class);
    target.fl_collect = Utils.findRequiredView(source, R.id.fl_collect, "field 'fl_collect'");
    target.ll_network_exception = Utils.findRequiredView(source, R.id.ll_network_exception, "field 'll_network_exception'");
    target.ll_derectlist_nocontent = Utils.findRequiredView(source, R.id.ll_derectlist_nocontent, "field 'll_derectlist_nocontent'");
    target.tv_error_text = Utils.findRequiredViewAsType(source, R.id.tv_error_text, "field 'tv_error_text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectFragment target = this.target;
    // Clearing this.target first makes a second unbind call fail here instead of touching the
    // fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_collect = null;
    target.gv_collect = null;
    target.gv_refresh = null;
    target.fl_collect = null;
    target.ll_network_exception = null;
    target.ll_derectlist_nocontent = null;
    target.tv_error_text = null;
  }
}
