/*
 * Binds the startup activity's image view to the view with id iv_startup and clears it again on
 * unbind.
 */
package com.lanmeto.anyshare;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AppStartActivity_ViewBinding implements Unbinder {
  private AppStartActivity target;

  @UiThread
  public AppStartActivity_ViewBinding(AppStartActivity target) {
    // The lookup starts at the window's decor view, so the activity's layout must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppStartActivity_ViewBinding(AppStartActivity target, View source) {
    this.target = target;

    // The view is required, so a missing or mistyped iv_startup view makes binding fail here.
    target.iv_startup = Utils.findRequiredViewAsType(source, R.id.iv_startup, "field 'iv_startup'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppStartActivity target = this.target;
    // The first unbind nulls target, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_startup = null;
  }
}
