/*
 * Butter Knife binding for Five_OtherFileDownOpenActivity: it finds pb_download and ll_loading by
 * id in a source view and assigns them to the activity's public fields. unbind clears both fields.
 */
package com.lanmeto.anyshare.zfive.preview.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;

public class Five_OtherFileDownOpenActivity_ViewBinding implements Unbinder {
  private Five_OtherFileDownOpenActivity target;

  @UiThread
  public Five_OtherFileDownOpenActivity_ViewBinding(Five_OtherFileDownOpenActivity target) {
    // With only the activity given, views are looked up in its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Five_OtherFileDownOpenActivity_ViewBinding(Five_OtherFileDownOpenActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name in its message when the id is
    // missing or has another type.
    target.pb_download = Utils.findRequiredViewAsType(source, R.id.pb_download, "field 'pb_download'", ProgressBar.class);
    target.ll_loading = Utils.findRequiredViewAsType(source, R.id.ll_loading, "field 'll_loading'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Five_OtherFileDownOpenActivity target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pb_download = null;
    target.ll_loading = null;
  }
}
