/*
 * Binds the text preview activity's content frame, web view parent frame, web view parent layout,
 * title and web view from a view tree into the activity's fields, and sends clicks on the back
 * control to onClickView. unbind nulls all five fields and removes the back listener; after the
 * first call, the target is gone and any later call throws.
 */
package com.lanmeto.anyshare.zfive.preview.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.appwidght.Five_CustomWebView;

public class Five_TextPreviewActivity_ViewBinding implements Unbinder {
  private Five_TextPreviewActivity target;

  private View backView;

  @UiThread
  public Five_TextPreviewActivity_ViewBinding(Five_TextPreviewActivity target) {
    // With only an activity given, its window's decor view is the root, so every id is looked up
    // in the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Five_TextPreviewActivity_ViewBinding(final Five_TextPreviewActivity target, View source) {
    this.target = target;

    View view;
    target.fl_content = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'fl_content'", FrameLayout.class);
    target.fl_webview_parent = Utils.findRequiredViewAsType(source, R.id.fl_webview_parent, "field 'fl_webview_parent'", FrameLayout.class);
    target.ll_webview_parent = Utils.findRequiredViewAsType(source, R.id.ll_webview_parent, "field 'll_webview_parent'", LinearLayout.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.wv_textcontent = Utils.findRequiredViewAsType(source, R.id.wv_textcontent, "field 'wv_textcontent'", Five_CustomWebView.class);
    // The back control is required, so a layout without ll_back fails here; the view is kept so
    // that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'onClickView'");
    backView = view;
    // Debouncing drops extra clicks that arrive in quick succession, so one burst of taps leads to
    // a single onBackPressed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Five_TextPreviewActivity target = this.target;
    // Clearing the target first marks the binding as used, which is what makes a repeated unbind
    // throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fl_content = null;
    target.fl_webview_parent = null;
    target.ll_webview_parent = null;
    target.tv_title = null;
    target.wv_textcontent = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
