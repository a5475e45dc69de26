/*
 * Binds the layout's views to the view fields of ShareSetActivity and sends clicks on twelve of
 * those views to target.onClickView, which tells them apart by view id. The constructor looks up
 * each id, casts it to the field's type and, for the clickable ones, keeps the view and attaches a
 * debouncing listener. unbind undoes this: it nulls every bound field, detaches each listener and
 * drops the kept views. It must be called at most once, because a second call throws.
 */
package com.lanmeto.anyshare.share.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.widget.ASTextView;

public class ShareSetActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null afterwards means the bindings are already
   * cleared.
   */
  private ShareSetActivity target;

  /**
   * The views that got click listeners are kept here only so unbind can detach those listeners.
   */
  private View cancelView;
  private View saveView;
  private View openLinkView;
  private View accessPermissionView;
  private View expirationDateView;
  private View visitPasswordView;
  private View limitLinkTimeView;
  private View openTimeView;
  private View watermarkUserView;
  private View watermarkTimeView;
  private View watermarkTextView;
  private View watermarkSetView;

  @UiThread
  public ShareSetActivity_ViewBinding(ShareSetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareSetActivity_ViewBinding(final ShareSetActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_share_set_cancel, "field 'tv_share_set_cancel' and method 'onClickView'");
    target.tv_share_set_cancel = Utils.castView(view, R.id.tv_share_set_cancel, "field 'tv_share_set_cancel'", ASTextView.class);
    cancelView = view;
    // The debouncing listener filters out rapid repeat clicks, then forwards the clicked view to
    // onClickView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // The title is bound without a listener, unlike the cancel and save views on either side of
    // it.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", ASTextView.class);
    view = Utils.findRequiredView(source, R.id.tv_share_set_save, "field 'tv_share_set_save' and method 'onClickView'");
    target.tv_share_set_save = Utils.castView(view, R.id.tv_share_set_save, "field 'tv_share_set_save'", ASTextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // The checkbox is wired with a click listener rather than a check-change listener;
    // CompoundButton toggles its state before calling click listeners, so onClickView already sees
    // the new checked state.
    view = Utils.findRequiredView(source, R.id.cb_share_open_link, "field 'cb_share_open_link' and method 'onClickView'");
    target.cb_share_open_link = Utils.castView(view, R.id.cb_share_open_link, "field 'cb_share_open_link'", CheckBox.class);
    openLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_access_permission, "field 'll_access_permission' and method 'onClickView'");
    target.ll_access_permission = Utils.castView(view, R.id.ll_access_permission, "field 'll_access_permission'", LinearLayout.class);
    accessPermissionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.tv_access_permission = Utils.findRequiredViewAsType(source, R.id.tv_access_permission, "field 'tv_access_permission'", ASTextView.class);
    view = Utils.findRequiredView(source, R.id.ll_expiration_date, "field 'll_expiration_date' and method 'onClickView'");
    target.ll_expiration_date = Utils.castView(view, R.id.ll_expiration_date, "field 'll_expiration_date'", LinearLayout.class);
    expirationDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.tv_expiration_date = Utils.findRequiredViewAsType(source, R.id.tv_expiration_date, "field 'tv_expiration_date'", ASTextView.class);
    // The password row itself gets no listener; only its checkbox reports clicks.
    target.rl_share_visit_password = Utils.findRequiredViewAsType(source, R.id.rl_share_visit_password, "field 'rl_share_visit_password'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cb_share_visit_password, "field 'cb_share_visit_password' and method 'onClickView'");
    target.cb_share_visit_password = Utils.castView(view, R.id.cb_share_visit_password, "field 'cb_share_visit_password'", CheckBox.class);
    visitPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // These show and hold the password text and have no click handling.
    target.ll_share_show_password = Utils.findRequiredViewAsType(source, R.id.ll_share_show_password, "field 'll_share_show_password'", LinearLayout.class);
    target.tv_share_show_password = Utils.findRequiredViewAsType(source, R.id.tv_share_show_password, "field 'tv_share_show_password'", ASTextView.class);
    target.rl_share_limit_link_time = Utils.findRequiredViewAsType(source, R.id.rl_share_limit_link_time, "field 'rl_share_limit_link_time'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cb_share_limit_link_time, "field 'cb_share_limit_link_time' and method 'onClickView'");
    target.cb_share_limit_link_time = Utils.castView(view, R.id.cb_share_limit_link_time, "field 'cb_share_limit_link_time'", CheckBox.class);
    limitLinkTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // Here the whole open-time row is clickable, not a checkbox inside it.
    view = Utils.findRequiredView(source, R.id.ll_share_set_open_time, "field 'll_share_set_open_time' and method 'onClickView'");
    target.ll_share_set_open_time = Utils.castView(view, R.id.ll_share_set_open_time, "field 'll_share_set_open_time'", LinearLayout.class);
    openTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.tv_share_set_open_time = Utils.findRequiredViewAsType(source, R.id.tv_share_set_open_time, "field 'tv_share_set_open_time'", ASTextView.class);
    target.rl_share_watermark_user = Utils.findRequiredViewAsType(source, R.id.rl_share_watermark_user, "field 'rl_share_watermark_user'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cb_share_watermark_user, "field 'cb_share_watermark_user' and method 'onClickView'");
    target.cb_share_watermark_user = Utils.castView(view, R.id.cb_share_watermark_user, "field 'cb_share_watermark_user'", CheckBox.class);
    watermarkUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.rl_share_watermark_time = Utils.findRequiredViewAsType(source, R.id.rl_share_watermark_time, "field 'rl_share_watermark_time'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cb_share_watermark_time, "field 'cb_share_watermark_time' and method 'onClickView'");
    target.cb_share_watermark_time = Utils.castView(view, R.id.cb_share_watermark_time, "field 'cb_share_watermark_time'", CheckBox.class);
    watermarkTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.rl_share_watermark_text = Utils.findRequiredViewAsType(source, R.id.rl_share_watermark_text, "field 'rl_share_watermark_text'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cb_share_watermark_text, "field 'cb_share_watermark_text' and method 'onClickView'");
    target.cb_share_watermark_text = Utils.castView(view, R.id.cb_share_watermark_text, "field 'cb_share_watermark_text'", CheckBox.class);
    watermarkTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // Unlike the user, time and text watermark rows, whose checkboxes are clickable, the
    // watermark-settings row itself takes the click.
    view = Utils.findRequiredView(source, R.id.rl_share_watermark_set, "field 'rl_share_watermark_set' and method 'onClickView'");
    target.rl_share_watermark_set = Utils.castView(view, R.id.rl_share_watermark_set, "field 'rl_share_watermark_set'", RelativeLayout.class);
    watermarkSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // The scroll view is bound last and has no listener.
    target.sv_share_set = Utils.findRequiredViewAsType(source, R.id.sv_share_set, "field 'sv_share_set'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareSetActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target before anything else makes a repeated call fail at the check above instead
    // of clearing the fields twice.
    this.target = null;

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
    target.rl_share_watermark_user = null;
    target.cb_share_watermark_user = null;
    target.rl_share_watermark_time = null;
    target.cb_share_watermark_time = null;
    target.rl_share_watermark_text = null;
    target.cb_share_watermark_text = null;
    target.rl_share_watermark_set = null;
    target.sv_share_set = null;

    // Each listener captured target, so detaching them stops the views from keeping the activity
    // reachable after unbind.
    cancelView.setOnClickListener(null);
    cancelView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    openLinkView.setOnClickListener(null);
    openLinkView = null;
    accessPermissionView.setOnClickListener(null);
    accessPermissionView = null;
    expirationDateView.setOnClickListener(null);
    expirationDateView = null;
    visitPasswordView.setOnClickListener(null);
    visitPasswordView = null;
    limitLinkTimeView.setOnClickListener(null);
    limitLinkTimeView = null;
    openTimeView.setOnClickListener(null);
    openTimeView = null;
    watermarkUserView.setOnClickListener(null);
    watermarkUserView = null;
    watermarkTimeView.setOnClickListener(null);
    watermarkTimeView = null;
    watermarkTextView.setOnClickListener(null);
    watermarkTextView = null;
    watermarkSetView.setOnClickListener(null);
    watermarkSetView = null;
  }
}
