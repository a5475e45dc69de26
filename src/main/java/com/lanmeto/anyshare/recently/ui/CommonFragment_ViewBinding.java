/*
 * Connects CommonFragment's fields to its layout and routes taps on the title and both tab views
 * to CommonFragment.onClickView. The constructor finds each view by id, casts it into the target
 * field and attaches a debounced click listener, keeping the clicked views in its own fields.
 * unbind clears the target fields and then uses those kept references to detach the listeners.
 */
package com.lanmeto.anyshare.recently.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.NoScrollViewPager;

public class CommonFragment_ViewBinding implements Unbinder {
  private CommonFragment target;

  /**
   * Kept so unbind can still remove the click listeners after the target's fields have been
   * nulled.
   */
  private View titleNameView;
  private View recentTabView;
  private View collectTabView;

  @UiThread
  public CommonFragment_ViewBinding(final CommonFragment target, View source) {
    this.target = target;

    target.ll_common = Utils.findRequiredViewAsType(source, R.id.ll_common, "field 'll_common'", LinearLayout.class);
    target.vp_common = Utils.findRequiredViewAsType(source, R.id.vp_common, "field 'vp_common'", NoScrollViewPager.class);
    // One lookup serves both the field and the click binding, so the description names both; a
    // missing id fails with that text.
    View view1 = Utils.findRequiredView(source, R.id.tv_title_name, "field 'tv_title_name' and method 'onClickView'");
    target.tv_title_name = Utils.castView(view1, R.id.tv_title_name, "field 'tv_title_name'", ASTextView.class);
    titleNameView = view1;
    // Debounced, so a rapid second tap is dropped instead of calling onClickView twice.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    View view2 = Utils.findRequiredView(source, R.id.tv_common_recent, "field 'tv_common_recent' and method 'onClickView'");
    target.tv_common_recent = Utils.castView(view2, R.id.tv_common_recent, "field 'tv_common_recent'", TextView.class);
    recentTabView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    View view3 = Utils.findRequiredView(source, R.id.tv_common_collect, "field 'tv_common_collect' and method 'onClickView'");
    target.tv_common_collect = Utils.castView(view3, R.id.tv_common_collect, "field 'tv_common_collect'", TextView.class);
    collectTabView = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_common = null;
    target.vp_common = null;
    target.tv_title_name = null;
    target.tv_common_recent = null;
    target.tv_common_collect = null;

    // Removing the listeners drops their captured reference to the fragment, so these views no
    // longer reach it after unbind.
    titleNameView.setOnClickListener(null);
    titleNameView = null;
    recentTabView.setOnClickListener(null);
    recentTabView = null;
    collectTabView.setOnClickListener(null);
    collectTabView = null;
  }
}
