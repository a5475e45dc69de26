/*
 * Connects HelpActivity's title field and its three clickable rows to the layout. The constructor
 * looks up the views and sends each row's clicks to onClickView, and unbind reverses that once.
 */
package com.lanmeto.personal.help;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.personal.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target) {
    // Binds against the window's decor view, so the activity's content must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    // Butter Knife's findRequired helpers throw an IllegalStateException naming the field or
    // method when the id is missing, so a layout without any of these ids fails here.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", ASTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rl_quick_start, "method 'onClickView'");
    // Kept so unbind can detach this listener later.
    rlQuickStart = view;
    // The debouncing listener ignores a click that comes too soon after one it has handled, then
    // passes the tapped view to onClickView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_online_help, "method 'onClickView'");
    rlOnlineHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'onClickView'");
    llBack = view;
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
    HelpActivity target = this.target;
    // A second call finds target null and throws, so the bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;

    // Each listener holds the final target, so it is detached before the reference is dropped and
    // the rows stop pointing at the activity.
    rlQuickStart.setOnClickListener(null);
    rlQuickStart = null;
    rlOnlineHelp.setOnClickListener(null);
    rlOnlineHelp = null;
    llBack.setOnClickListener(null);
    llBack = null;
  }

  private View rlQuickStart;

  private View rlOnlineHelp;

  private View llBack;
}
