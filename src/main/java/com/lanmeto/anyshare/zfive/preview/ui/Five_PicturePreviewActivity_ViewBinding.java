/*
 * Finds the picture preview activity's title text, pager and top bar in a view tree and stores
 * them in the activity's fields, then routes clicks on the back control to the activity's
 * onClickView. unbind undoes this by clearing those fields and removing the click listener, and it
 * can run only once.
 */
package com.lanmeto.anyshare.zfive.preview.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.viewpager.Five_HackyViewPager;

public class Five_PicturePreviewActivity_ViewBinding implements Unbinder {
  private Five_PicturePreviewActivity target;

  private View backView;

  @UiThread
  public Five_PicturePreviewActivity_ViewBinding(Five_PicturePreviewActivity target) {
    // Uses the window's decor view as the root, so each id is searched in the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Five_PicturePreviewActivity_ViewBinding(final Five_PicturePreviewActivity target, View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", Five_HackyViewPager.class);
    target.rl_top_tab = Utils.findRequiredViewAsType(source, R.id.rl_top_tab, "field 'rl_top_tab'", RelativeLayout.class);
    // The back view is kept so that unbind can remove the listener set here.
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'onClickView'");
    backView = view;
    // A debouncing listener ignores extra clicks that arrive in quick succession, so a fast double
    // tap on back calls onClickView only once.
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
    Five_PicturePreviewActivity target = this.target;
    // A second unbind finds the target already cleared and throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.viewPager = null;
    target.rl_top_tab = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
