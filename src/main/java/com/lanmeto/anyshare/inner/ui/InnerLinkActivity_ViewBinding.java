/*
 * Binds InnerLinkActivity's view fields with Butter Knife. The constructor finds each view under a
 * root view, assigns it to the activity's field, and routes clicks on the cancel, save, copy and
 * visit views to the activity's single onClickView handler. The four clickable views are also kept
 * here so unbind can detach their listeners. Bind must come after the activity's layout is set,
 * and unbind may run only once.
 */
package com.lanmeto.anyshare.inner.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.widget.ASTextView;

public class InnerLinkActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private InnerLinkActivity target;

  private View cancelView;
  private View saveView;
  private View copyView;
  private View visitView;

  @UiThread
  public InnerLinkActivity_ViewBinding(InnerLinkActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InnerLinkActivity_ViewBinding(final InnerLinkActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is absent from the layout, rather
    // than leaving a null field. The same view then serves both the field and the click handler.
    view = Utils.findRequiredView(source, R.id.tv_inner_cancel, "field 'tv_inner_cancel' and method 'onClickView'");
    target.tv_inner_cancel = Utils.castView(view, R.id.tv_inner_cancel, "field 'tv_inner_cancel'", ASTextView.class);
    cancelView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so onClickView is not run twice for one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // Title and the other non-clickable views are only looked up and cast; they get no listener
    // and so are not kept in a field here.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", ASTextView.class);
    view = Utils.findRequiredView(source, R.id.tv_inner_save, "field 'tv_inner_save' and method 'onClickView'");
    target.tv_inner_save = Utils.castView(view, R.id.tv_inner_save, "field 'tv_inner_save'", ASTextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.et_inner_link = Utils.findRequiredViewAsType(source, R.id.et_inner_link, "field 'et_inner_link'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_inner_copy, "field 'tv_inner_copy' and method 'onClickView'");
    target.tv_inner_copy = Utils.castView(view, R.id.tv_inner_copy, "field 'tv_inner_copy'", ASTextView.class);
    copyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_inner_visit, "field 'rl_inner_visit' and method 'onClickView'");
    target.rl_inner_visit = Utils.castView(view, R.id.rl_inner_visit, "field 'rl_inner_visit'", RelativeLayout.class);
    visitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // The list and layout views are assigned to the activity for it to fill; this class never
    // reads them again.
    target.lv_inner = Utils.findRequiredViewAsType(source, R.id.lv_inner, "field 'lv_inner'", ListView.class);
    target.ll_inner_layout = Utils.findRequiredViewAsType(source, R.id.ll_inner_layout, "field 'll_inner_layout'", LinearLayout.class);
    target.tv_no_owner = Utils.findRequiredViewAsType(source, R.id.tv_no_owner, "field 'tv_no_owner'", ASTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InnerLinkActivity target = this.target;
    // Calling unbind twice throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the activity is no longer referenced from this object even if a later step
    // fails.
    this.target = null;

    target.tv_inner_cancel = null;
    target.tv_title = null;
    target.tv_inner_save = null;
    target.et_inner_link = null;
    target.tv_inner_copy = null;
    target.rl_inner_visit = null;
    target.lv_inner = null;
    target.ll_inner_layout = null;
    target.tv_no_owner = null;

    // Removing the listeners drops the anonymous classes' references to the activity, so the views
    // no longer keep it alive.
    cancelView.setOnClickListener(null);
    cancelView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    copyView.setOnClickListener(null);
    copyView = null;
    visitView.setOnClickListener(null);
    visitView = null;
  }
}
