/*
 * Connects AudioPlayActivity's layout to its fields and its click handler. The constructor looks
 * up each required view in the source view, which by default is the window's decor view, and
 * assigns it to the activity. It routes clicks on both the play control and the back container to
 * onClickView through debouncing listeners. unbind undoes all of this and may run only once.
 */
package com.lanmeto.anyshare.preview.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.appwidght.PlayerControlView;

public class AudioPlayActivity_ViewBinding implements Unbinder {
  private AudioPlayActivity target;

  /**
   * The clickable views are kept here so unbind can detach their listeners, since ll_back has no
   * field on the activity.
   */
  private View viewBack;

  private View viewPlayControl;

  @UiThread
  public AudioPlayActivity_ViewBinding(AudioPlayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioPlayActivity_ViewBinding(final AudioPlayActivity target, View source) {
    this.target = target;

    View view;
    target.iv_backgrounp = Utils.findRequiredViewAsType(source, R.id.iv_backgrounp, "field 'iv_backgrounp'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.iv_record = Utils.findRequiredViewAsType(source, R.id.iv_record, "field 'iv_record'", ImageView.class);
    target.iv_pointer = Utils.findRequiredViewAsType(source, R.id.iv_pointer, "field 'iv_pointer'", ImageView.class);
    // The play control is looked up as a plain View first, then cast, because the same view
    // supplies both a field and a click target.
    view = Utils.findRequiredView(source, R.id.iv_play_control, "field 'iv_play_control' and method 'onClickView'");
    target.iv_play_control = Utils.castView(view, R.id.iv_play_control, "field 'iv_play_control'", ImageView.class);
    viewPlayControl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickView(clickedView);
      }
    });
    target.pcl_progressbar = Utils.findRequiredViewAsType(source, R.id.pcl_progressbar, "field 'pcl_progressbar'", PlayerControlView.class);
    // Only a listener is attached here; the activity has no field for the back container.
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'onClickView'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickView(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioPlayActivity target = this.target;
    // A second call throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_backgrounp = null;
    target.tv_title = null;
    target.iv_record = null;
    target.iv_pointer = null;
    target.iv_play_control = null;
    target.pcl_progressbar = null;

    viewPlayControl.setOnClickListener(null);
    viewPlayControl = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
