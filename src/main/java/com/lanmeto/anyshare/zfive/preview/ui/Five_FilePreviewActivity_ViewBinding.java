/*
 * Binds Five_FilePreviewActivity's title, icon, file name, download progress bar, file size and
 * button views from a root view, and sends clicks on the button and the back icon to onClickView.
 * unbind clears those fields, detaches both click listeners and throws if run a second time.
 */
package com.lanmeto.anyshare.zfive.preview.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;

public class Five_FilePreviewActivity_ViewBinding implements Unbinder {
  private Five_FilePreviewActivity target;

  private View btnView;

  private View backIconView;

  @UiThread
  public Five_FilePreviewActivity_ViewBinding(Five_FilePreviewActivity target) {
    // Uses the window decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Five_FilePreviewActivity_ViewBinding(final Five_FilePreviewActivity target, View source) {
    this.target = target;

    target.tv_title_filename = Utils.findRequiredViewAsType(source, R.id.tv_title_filename, "field 'tv_title_filename'", TextView.class);
    target.iv_fileicon = Utils.findRequiredViewAsType(source, R.id.iv_fileicon, "field 'iv_fileicon'", ImageView.class);
    target.tv_filename = Utils.findRequiredViewAsType(source, R.id.tv_filename, "field 'tv_filename'", TextView.class);
    target.pb_download = Utils.findRequiredViewAsType(source, R.id.pb_download, "field 'pb_download'", ProgressBar.class);
    target.tv_filesize = Utils.findRequiredViewAsType(source, R.id.tv_filesize, "field 'tv_filesize'", TextView.class);
    View view;
    // tv_btn is both a field and a click source; it is found once and cast with a type check to
    // TextView.
    view = Utils.findRequiredView(source, R.id.tv_btn, "field 'tv_btn' and method 'onClickView'");
    target.tv_btn = Utils.castView(view, R.id.tv_btn, "field 'tv_btn'", TextView.class);
    btnView = view;
    // The debouncing listener drops clicks that arrive before the previous one has been handled,
    // so a quick double tap on the button acts once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    // Only the click is bound for the back icon, but a missing view still throws here.
    view = Utils.findRequiredView(source, R.id.ll_back_icon, "method 'onClickView'");
    backIconView = view;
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
    Five_FilePreviewActivity target = this.target;
    // target is null only after an earlier unbind, so a repeat call fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title_filename = null;
    target.iv_fileicon = null;
    target.tv_filename = null;
    target.pb_download = null;
    target.tv_filesize = null;
    target.tv_btn = null;

    // Detaching the listeners stops the kept views from calling onClickView on the unbound
    // activity.
    btnView.setOnClickListener(null);
    btnView = null;
    backIconView.setOnClickListener(null);
    backIconView = null;
  }
}
