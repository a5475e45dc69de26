/*
 * Binds the two views of Five_UserAgreementActivity by id into its public fields and clears them
 * again on unbind.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;

public class Five_UserAgreementActivity_ViewBinding implements Unbinder {
  private Five_UserAgreementActivity target;

  @UiThread
  public Five_UserAgreementActivity_ViewBinding(Five_UserAgreementActivity target) {
    // Looks the views up in the window's decor view, so the content view must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Five_UserAgreementActivity_ViewBinding(Five_UserAgreementActivity target, View source) {
    this.target = target;

    target.tv_agreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'tv_agreement'", TextView.class);
    target.tv_agree = Utils.findRequiredView(source, R.id.rl_agree, "field 'tv_agree'");
  }

  @Override
  @CallSuper
  public void unbind() {
    Five_UserAgreementActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_agreement = null;
    target.tv_agree = null;
  }
}
