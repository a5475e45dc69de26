/*
 * Connects FilePreviewActivity's layout to its fields and its click handler. Each required view is
 * looked up in the source view, which by default is the window's decor view, and assigned to the
 * activity. The action button and the back icon container both send clicks to onClickView through
 * debouncing listeners. unbind clears the fields and detaches both listeners, and it throws if
 * called a second time.
 */
package com.lanmeto.anyshare.preview.ui;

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

public class FilePreviewActivity_ViewBinding implements Unbinder {
  private FilePreviewActivity target;

  /**
   * Kept so unbind can remove the click listeners; the back icon container is held only here,
   * never on the activity.
   */
  private View viewTvBtn;

  private View viewBackIcon;

  @UiThread
  public FilePreviewActivity_ViewBinding(FilePreviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FilePreviewActivity_ViewBinding(final FilePreviewActivity target, View source) {
    this.target = target;

    View view;
    target.tv_title_filename = Utils.findRequiredViewAsType(source, R.id.tv_title_filename, "field 'tv_title_filename'", TextView.class);
    target.iv_fileicon = Utils.findRequiredViewAsType(source, R.id.iv_fileicon, "field 'iv_fileicon'", ImageView.class);
    target.tv_filename = Utils.findRequiredViewAsType(source, R.id.tv_filename, "field 'tv_filename'", TextView.class);
    target.pb_download = Utils.findRequiredViewAsType(source, R.id.pb_download, "field 'pb_download'", ProgressBar.class);
    target.tv_filesize = Utils.findRequiredViewAsType(source, R.id.tv_filesize, "field 'tv_filesize'", TextView.class);
    // tv_btn serves as both a field and a click target, so it is looked up once and then cast to
    // TextView.
    view = Utils.findRequiredView(source, R.id.tv_btn, "field 'tv_btn' and method 'onClickView'");
    target.tv_btn = Utils.castView(view, R.id.tv_btn, "field 'tv_btn'", TextView.class);
    viewTvBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickView(clickedView);
      }
    });
    // Only the click is wired for ll_back_icon; no activity field receives it.
    view = Utils.findRequiredView(source, R.id.ll_back_icon, "method 'onClickView'");
    viewBackIcon = view;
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
    FilePreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at the check above.
    this.target = null;

    target.tv_title_filename = null;
    target.iv_fileicon = null;
    target.tv_filename = null;
    target.pb_download = null;
    target.tv_filesize = null;
    target.tv_btn = null;

    viewTvBtn.setOnClickListener(null);
    viewTvBtn = null;
    viewBackIcon.setOnClickListener(null);
    viewBackIcon = null;
  }
}
