/*
 * Fills the text preview activity's five view fields by id from a view tree and routes clicks on
 * the back control to onClickView. unbind nulls those fields and removes the listener, and it may
 * be called only once per binding. Each lookup must succeed before the next one runs, so a layout
 * missing any of these ids stops construction at that id.
 */
package com.lanmeto.anyshare.preview.ui;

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
import com.lanmeto.anyshare.appwidght.CustomWebView;

public class TextPreviewActivity_ViewBinding implements Unbinder {
  private TextPreviewActivity target;

  private View backView;

  @UiThread
  public TextPreviewActivity_ViewBinding(TextPreviewActivity target) {
    // The decor view is used as the root, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TextPreviewActivity_ViewBinding(final TextPreviewActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class,
    // and the message names the field.
    target.fl_content = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'fl_content'", FrameLayout.class);
    target.fl_webview_parent = Utils.findRequiredViewAsType(source, R.id.fl_webview_parent, "field 'fl_webview_parent'", FrameLayout.class);
    target.ll_webview_parent = Utils.findRequiredViewAsType(source, R.id.ll_webview_parent, "field 'll_webview_parent'", LinearLayout.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.wv_textcontent = Utils.findRequiredViewAsType(source, R.id.wv_textcontent, "field 'wv_textcontent'", CustomWebView.class);
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'onClickView'");
    backView = view;
    // The debouncing listener drops clicks that come in quick succession, so a double tap calls
    // onClickView once.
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
    TextPreviewActivity target = this.target;
    // Clearing target on the first call makes any repeated unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fl_content = null;
    target.fl_webview_parent = null;
    target.ll_webview_parent = null;
    target.tv_title = null;
    target.wv_textcontent = null;

    // Removing the listener releases the anonymous class's reference to the activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
