/*
 * Binds Five_AudioPlayActivity's background, title, record, pointer, play-button and progress
 * views from a root view, and routes clicks on the play button and the back area to onClickView.
 * The two clicked views are kept in fields so unbind can detach their listeners while clearing the
 * activity's fields. unbind may run only once.
 */
package com.lanmeto.anyshare.zfive.preview.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.appwidght.Five_PlayerControlView;

public class Five_AudioPlayActivity_ViewBinding implements Unbinder {
  private Five_AudioPlayActivity target;

  private View backView;

  private View playControlView;

  @UiThread
  public Five_AudioPlayActivity_ViewBinding(Five_AudioPlayActivity target) {
    // Uses the window decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Five_AudioPlayActivity_ViewBinding(final Five_AudioPlayActivity target, View source) {
    this.target = target;

    target.iv_backgrounp = Utils.findRequiredViewAsType(source, R.id.iv_backgrounp, "field 'iv_backgrounp'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.iv_record = Utils.findRequiredViewAsType(source, R.id.iv_record, "field 'iv_record'", ImageView.class);
    target.iv_pointer = Utils.findRequiredViewAsType(source, R.id.iv_pointer, "field 'iv_pointer'", ImageView.class);
    View view;
    // The play button is looked up once and serves both as a field, after a type-checked cast to
    // ImageView, and as a click source.
    view = Utils.findRequiredView(source, R.id.iv_play_control, "field 'iv_play_control' and method 'onClickView'");
    target.iv_play_control = Utils.castView(view, R.id.iv_play_control, "field 'iv_play_control'", ImageView.class);
    playControlView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread has handled the
    // previous one, so a double tap does not send two play or pause actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    target.pcl_progressbar = Utils.findRequiredViewAsType(source, R.id.pcl_progressbar, "field 'pcl_progressbar'", Five_PlayerControlView.class);
    // The back area has no field and only its click is bound, yet a missing view still throws at
    // bind time.
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'onClickView'");
    backView = view;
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
    Five_AudioPlayActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_backgrounp = null;
    target.tv_title = null;
    target.iv_record = null;
    target.iv_pointer = null;
    target.iv_play_control = null;
    target.pcl_progressbar = null;

    // Listeners are removed so the held views no longer call into the unbound activity.
    playControlView.setOnClickListener(null);
    playControlView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
