/*
 * Connects the views of Five_AddVisitorsActivity to its fields and routes taps on OK, cancel and
 * back to onClickView through debouncing listeners. The constructor looks up each view by id and
 * fails when a required one is missing. It keeps the three clickable views so unbind can detach
 * their listeners. unbind clears the fields and listeners and can run only once; a second call
 * throws.
 */
package com.lanmeto.anyshare.zfive.organization.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.listview.Five_SearchSwipeRefreshListView;

public class Five_AddVisitorsActivity_ViewBinding implements Unbinder {
  private Five_AddVisitorsActivity target;

  private View view2131296946;

  private View view2131297073;

  private View view2131296585;

  @UiThread
  public Five_AddVisitorsActivity_ViewBinding(Five_AddVisitorsActivity target) {
    // When only the activity is given, lookups start from its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Five_AddVisitorsActivity_ViewBinding(final Five_AddVisitorsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType checks that the view exists and has the expected type; the quoted
    // text names the field in the error message.
    target.lv_visitors = Utils.findRequiredViewAsType(source, R.id.lv_visitors, "field 'lv_visitors'", Five_SearchSwipeRefreshListView.class);
    target.tv_depname = Utils.findRequiredViewAsType(source, R.id.tv_depname, "field 'tv_depname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tv_ok' and method 'onClickView'");
    target.tv_ok = Utils.castView(view, R.id.tv_ok, "field 'tv_ok'", TextView.class);
    // Kept so that unbind can remove this listener later.
    view2131296946 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel' and method 'onClickView'");
    target.tv_cancel = Utils.castView(view, R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
    view2131297073 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_back_icon, "field 'll_back_icon' and method 'onClickView'");
    target.ll_back_icon = view;
    view2131296585 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.ll_network_exception = Utils.findRequiredView(source, R.id.ll_network_exception, "field 'll_network_exception'");
  }

  @Override
  @CallSuper
  public void unbind() {
    Five_AddVisitorsActivity target = this.target;
    // target is set to null on the first unbind, so this check turns a repeated call into an
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_visitors = null;
    target.tv_depname = null;
    target.tv_ok = null;
    target.tv_cancel = null;
    target.ll_back_icon = null;
    target.ll_network_exception = null;

    // The listeners are removed so the views no longer reach the activity through them.
    view2131296946.setOnClickListener(null);
    view2131296946 = null;
    view2131297073.setOnClickListener(null);
    view2131297073 = null;
    view2131296585.setOnClickListener(null);
    view2131296585 = null;
  }
}
