/*
 * Binds the views of Five_ShareSetActivity's layout to its fields. The constructor looks up each
 * required view by id, casts it to the field's type and assigns it to the target. For the eight
 * clickable views it also attaches a debounced listener that forwards to target.onClickView.
 * unbind reverses this by clearing all sixteen target fields and detaching the eight listeners.
 */
package com.lanmeto.anyshare.zfive.share.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;

public class Five_ShareSetActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value means the bindings are already
   * cleared.
   */
  private Five_ShareSetActivity target;

  /**
   * This field and the seven after it keep the views that received click listeners, so that unbind
   * can detach those listeners.
   */
  private View viewShareSetCancel;

  private View viewShareSetSave;

  private View viewShareOpenLink;

  private View viewAccessPermission;

  private View viewExpirationDate;

  private View viewShareVisitPassword;

  private View viewShareLimitLinkTime;

  private View viewShareSetOpenTime;

  @UiThread
  public Five_ShareSetActivity_ViewBinding(Five_ShareSetActivity target) {
    // The activity form binds against its window's decor view, so the activity's content must
    // already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Five_ShareSetActivity_ViewBinding(final Five_ShareSetActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the source. The description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.tv_share_set_cancel, "field 'tv_share_set_cancel' and method 'onClickView'");
    // castView checks that the found view has the field's type, and fails with the same kind of
    // described error if it does not.
    target.tv_share_set_cancel = Utils.castView(view, R.id.tv_share_set_cancel, "field 'tv_share_set_cancel'", Five_ASTextView.class);
    viewShareSetCancel = view;
    // The debouncing listener ignores a click that arrives in quick succession after another. It
    // captures target, so the activity is reachable from this view until unbind detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    // Views without a click handler are looked up and cast in one call.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", Five_ASTextView.class);
    view = Utils.findRequiredView(source, R.id.tv_share_set_save, "field 'tv_share_set_save' and method 'onClickView'");
    target.tv_share_set_save = Utils.castView(view, R.id.tv_share_set_save, "field 'tv_share_set_save'", Five_ASTextView.class);
    viewShareSetSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_share_open_link, "field 'cb_share_open_link' and method 'onClickView'");
    target.cb_share_open_link = Utils.castView(view, R.id.cb_share_open_link, "field 'cb_share_open_link'", CheckBox.class);
    viewShareOpenLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_access_permission, "field 'll_access_permission' and method 'onClickView'");
    target.ll_access_permission = Utils.castView(view, R.id.ll_access_permission, "field 'll_access_permission'", LinearLayout.class);
    viewAccessPermission = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    target.tv_access_permission = Utils.findRequiredViewAsType(source, R.id.tv_access_permission, "field 'tv_access_permission'", Five_ASTextView.class);
    view = Utils.findRequiredView(source, R.id.ll_expiration_date, "field 'll_expiration_date' and method 'onClickView'");
    target.ll_expiration_date = Utils.castView(view, R.id.ll_expiration_date, "field 'll_expiration_date'", LinearLayout.class);
    viewExpirationDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    target.tv_expiration_date = Utils.findRequiredViewAsType(source, R.id.tv_expiration_date, "field 'tv_expiration_date'", Five_ASTextView.class);
    // Only the checkbox inside the password row is clickable; the row itself is bound without a
    // listener.
    target.rl_share_visit_password = Utils.findRequiredViewAsType(source, R.id.rl_share_visit_password, "field 'rl_share_visit_password'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cb_share_visit_password, "field 'cb_share_visit_password' and method 'onClickView'");
    target.cb_share_visit_password = Utils.castView(view, R.id.cb_share_visit_password, "field 'cb_share_visit_password'", CheckBox.class);
    viewShareVisitPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    target.ll_share_show_password = Utils.findRequiredViewAsType(source, R.id.ll_share_show_password, "field 'll_share_show_password'", LinearLayout.class);
    target.tv_share_show_password = Utils.findRequiredViewAsType(source, R.id.tv_share_show_password, "field 'tv_share_show_password'", Five_ASTextView.class);
    target.rl_share_limit_link_time = Utils.findRequiredViewAsType(source, R.id.rl_share_limit_link_time, "field 'rl_share_limit_link_time'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cb_share_limit_link_time, "field 'cb_share_limit_link_time' and method 'onClickView'");
    target.cb_share_limit_link_time = Utils.castView(view, R.id.cb_share_limit_link_time, "field 'cb_share_limit_link_time'", CheckBox.class);
    viewShareLimitLinkTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_set_open_time, "field 'll_share_set_open_time' and method 'onClickView'");
    target.ll_share_set_open_time = Utils.castView(view, R.id.ll_share_set_open_time, "field 'll_share_set_open_time'", LinearLayout.class);
    viewShareSetOpenTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    target.tv_share_set_open_time = Utils.findRequiredViewAsType(source, R.id.tv_share_set_open_time, "field 'tv_share_set_open_time'", Five_ASTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Five_ShareSetActivity target = this.target;
    // A second unbind fails here instead of running against a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so every later unbind call hits the check above.
    this.target = null;

    // Clearing the target's fields releases its references to the bound views.
    target.tv_share_set_cancel = null;
    target.tv_title = null;
    target.tv_share_set_save = null;
    target.cb_share_open_link = null;
    target.ll_access_permission = null;
    target.tv_access_permission = null;
    target.ll_expiration_date = null;
    target.tv_expiration_date = null;
    target.rl_share_visit_password = null;
    target.cb_share_visit_password = null;
    target.ll_share_show_password = null;
    target.tv_share_show_password = null;
    target.rl_share_limit_link_time = null;
    target.cb_share_limit_link_time = null;
    target.ll_share_set_open_time = null;
    target.tv_share_set_open_time = null;

    // Removing each listener drops the view's reference to the captured target before the stored
    // view is released.
    viewShareSetCancel.setOnClickListener(null);
    viewShareSetCancel = null;
    viewShareSetSave.setOnClickListener(null);
    viewShareSetSave = null;
    viewShareOpenLink.setOnClickListener(null);
    viewShareOpenLink = null;
    viewAccessPermission.setOnClickListener(null);
    viewAccessPermission = null;
    viewExpirationDate.setOnClickListener(null);
    viewExpirationDate = null;
    viewShareVisitPassword.setOnClickListener(null);
    viewShareVisitPassword = null;
    viewShareLimitLinkTime.setOnClickListener(null);
    viewShareLimitLinkTime = null;
    viewShareSetOpenTime.setOnClickListener(null);
    viewShareSetOpenTime = null;
  }
}
