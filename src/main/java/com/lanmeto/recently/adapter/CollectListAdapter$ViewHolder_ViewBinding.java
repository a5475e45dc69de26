/*
 * Wires the views of one row layout into the fields of a CollectListAdapter.ViewHolder and later
 * clears them again. The constructor looks up each id in the source view and assigns it to the
 * matching holder field, casting to ImageView or ASTextView where the field type needs it. unbind
 * then nulls the same fields so the holder no longer keeps the row views reachable. Construction
 * comes before unbind, and unbind may run only once per instance.
 */
package com.lanmeto.recently.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.recently.R;

public class CollectListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets it to null, and that null is how a second unbind call is
   * detected.
   */
  private CollectListAdapter.ViewHolder target;

  @UiThread
  public CollectListAdapter$ViewHolder_ViewBinding(CollectListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing any of these ids fails when the holder is built
    // instead of leaving a null field.
    target.tv_file_name = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'tv_file_name'", ASTextView.class);
    target.tv_file_time = Utils.findRequiredViewAsType(source, R.id.tv_file_time, "field 'tv_file_time'", ASTextView.class);
    target.tv_file_size = Utils.findRequiredViewAsType(source, R.id.tv_file_size, "field 'tv_file_size'", ASTextView.class);
    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
    target.iv_file_collect = Utils.findRequiredViewAsType(source, R.id.iv_file_collect, "field 'iv_file_collect'", ImageView.class);
    // These three fields are plain View, so no cast type is passed.
    target.ll_content = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content'");
    target.rl_time_size = Utils.findRequiredView(source, R.id.rl_time_size, "field 'rl_time_size'");
    target.fl_right_arrow = Utils.findRequiredView(source, R.id.fl_right_arrow, "field 'fl_right_arrow'");
    target.iv_downloaded = Utils.findRequiredViewAsType(source, R.id.iv_downloaded, "field 'iv_downloaded'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_file_name = null;
    target.tv_file_time = null;
    target.tv_file_size = null;
    target.iv_icon = null;
    target.iv_file_collect = null;
    target.ll_content = null;
    target.rl_time_size = null;
    target.fl_right_arrow = null;
    target.iv_downloaded = null;
  }
}
