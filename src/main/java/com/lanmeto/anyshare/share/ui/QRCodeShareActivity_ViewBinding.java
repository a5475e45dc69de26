/*
 * Binds the annotated view fields and click handler of QRCodeShareActivity in the pattern Butter
 * Knife uses. The constructor looks up each required view inside the source view, stores it on the
 * target, and hooks the back and save views to onClickView through debouncing listeners. unbind
 * clears every field and both listeners so the views no longer reference the activity, and it may
 * be called only once.
 */
package com.lanmeto.anyshare.share.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.widget.ASTextView;

public class QRCodeShareActivity_ViewBinding implements Unbinder {
  private QRCodeShareActivity target;

  private View backView;

  private View saveView;

  @UiThread
  public QRCodeShareActivity_ViewBinding(QRCodeShareActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRCodeShareActivity_ViewBinding(final QRCodeShareActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or has the wrong type; the quoted text names the field in that
    // error.
    target.ll_save_to_image = Utils.findRequiredViewAsType(source, R.id.ll_save_to_image, "field 'll_save_to_image'", LinearLayout.class);
    target.iv_qrcode_image = Utils.findRequiredViewAsType(source, R.id.iv_qrcode_image, "field 'iv_qrcode_image'", ImageView.class);
    target.iv_fileicon = Utils.findRequiredViewAsType(source, R.id.iv_fileicon, "field 'iv_fileicon'", ImageView.class);
    target.astv_filename = Utils.findRequiredViewAsType(source, R.id.astv_filename, "field 'astv_filename'", ASTextView.class);
    target.tv_filesize = Utils.findRequiredViewAsType(source, R.id.tv_filesize, "field 'tv_filesize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_qrcode_back, "method 'onClickView'");
    backView = view;
    // The debouncing listener drops clicks that arrive in quick succession; both views share
    // onClickView, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.astv_save_qrcode, "method 'onClickView'");
    saveView = view;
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
    QRCodeShareActivity target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_save_to_image = null;
    target.iv_qrcode_image = null;
    target.iv_fileicon = null;
    target.astv_filename = null;
    target.tv_filesize = null;

    backView.setOnClickListener(null);
    backView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
