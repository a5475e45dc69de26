/*
 * ButterKnife binding for SettingActivity: the constructor looks up five views into the activity's
 * public fields and attaches click listeners on six rows that forward to onClickView, keeping each
 * row in a field so unbind can detach it later. Every lookup is required, so a missing id in the
 * layout fails at bind time. DebouncingOnClickListener drops rapid repeat clicks, which adds to
 * the clearingCache guard in the activity.
 */
package com.lanmeto.personal.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.personal.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View viewClearCache;

  private View viewGesturePassword;

  private View viewBackupSet;

  private View viewLanguageSet;

  private View viewDownloadPlaceSet;

  private View viewBack;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", ASTextView.class);
    target.tv_cache_total = Utils.findRequiredViewAsType(source, R.id.tv_cache_total, "field 'tv_cache_total'", ASTextView.class);
    target.cb_personal_setting_wifi = Utils.findRequiredViewAsType(source, R.id.cb_personal_setting_wifi, "field 'cb_personal_setting_wifi'", CheckBox.class);
    target.tv_gesture_state = Utils.findRequiredViewAsType(source, R.id.tv_gesture_state, "field 'tv_gesture_state'", ASTextView.class);
    target.finger_gesture_password = Utils.findRequiredViewAsType(source, R.id.finger_gesture_password, "field 'finger_gesture_password'", ASTextView.class);
    // Each clickable row is looked up, stored in its own field and given a listener that passes
    // the clicked view on, so onClickView can branch on its id.
    view = Utils.findRequiredView(source, R.id.ll_clear_cache, "method 'onClickView'");
    viewClearCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_gesture_password, "method 'onClickView'");
    viewGesturePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_backup_set, "method 'onClickView'");
    viewBackupSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_language_set, "method 'onClickView'");
    viewLanguageSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_download_place_set, "method 'onClickView'");
    viewDownloadPlaceSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'onClickView'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // target is cleared on the first call, so any later unbind finds it null and throws instead of
    // nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's view references; code in SettingActivity that
    // touches them after unbind gets null.
    target.tv_title = null;
    target.tv_cache_total = null;
    target.cb_personal_setting_wifi = null;
    target.tv_gesture_state = null;
    target.finger_gesture_password = null;

    // Listeners are removed before the row references are dropped, since each anonymous listener
    // keeps the activity as its target.
    viewClearCache.setOnClickListener(null);
    viewClearCache = null;
    viewGesturePassword.setOnClickListener(null);
    viewGesturePassword = null;
    viewBackupSet.setOnClickListener(null);
    viewBackupSet = null;
    viewLanguageSet.setOnClickListener(null);
    viewLanguageSet = null;
    viewDownloadPlaceSet.setOnClickListener(null);
    viewDownloadPlaceSet = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
