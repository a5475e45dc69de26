/*
 * Connects DefaultDownloadPlaceSetActivity's view fields and onClickView to its layout. The
 * one-argument constructor uses the window's decor view as the search root. The two-argument
 * constructor looks up each required view by id, assigns it to the activity field, and attaches
 * click listeners to the title back and cancel views that forward to onClickView. unbind undoes
 * all of this and can succeed only once.
 */
package com.lanmeto.personal.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.OperationButton;
import com.lanmeto.personal.R;

public class DefaultDownloadPlaceSetActivity_ViewBinding implements Unbinder {
  private DefaultDownloadPlaceSetActivity target;

  /**
   * These views are kept so that unbind can remove their click listeners.
   */
  private View titleBackView;

  private View cancelView;

  @UiThread
  public DefaultDownloadPlaceSetActivity_ViewBinding(DefaultDownloadPlaceSetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DefaultDownloadPlaceSetActivity_ViewBinding(final DefaultDownloadPlaceSetActivity target,
      View source) {
    this.target = target;

    View view;
    // The lookup fails if the id is missing or the view has a different type. The quoted text
    // names the field in that error.
    target.download_place_activity_title_tv = Utils.findRequiredViewAsType(source, R.id.download_place_activity_title_tv, "field 'download_place_activity_title_tv'", TextView.class);
    target.download_place_set_show_tv = Utils.findRequiredViewAsType(source, R.id.download_place_set_show_tv, "field 'download_place_set_show_tv'", TextView.class);
    target.download_place_set_listview = Utils.findRequiredViewAsType(source, R.id.download_place_set_listview, "field 'download_place_set_listview'", ListView.class);
    target.tv_none = Utils.findRequiredViewAsType(source, R.id.tv_none, "field 'tv_none'", ASTextView.class);
    target.download_place_set_operation = Utils.findRequiredViewAsType(source, R.id.download_place_set_operation, "field 'download_place_set_operation'", OperationButton.class);
    view = Utils.findRequiredView(source, R.id.download_place_activity_title_back, "method 'onClickView'");
    titleBackView = view;
    // DebouncingOnClickListener suppresses repeated clicks arriving in quick succession, so
    // onClickView is not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.download_place_activity_cancel, "method 'onClickView'");
    cancelView = view;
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
    DefaultDownloadPlaceSetActivity target = this.target;
    // A cleared target marks the bindings as already released, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.download_place_activity_title_tv = null;
    target.download_place_set_show_tv = null;
    target.download_place_set_listview = null;
    target.tv_none = null;
    target.download_place_set_operation = null;
    titleBackView.setOnClickListener(null);
    titleBackView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
