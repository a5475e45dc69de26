/*
 * Connects the four views of a grid cell to a GridCollectListAdapter.GridViewHolder and releases
 * them on unbind. The constructor assigns each field from the source view by id, casting the icon
 * to ImageView and the two texts to ASTextView. unbind nulls those fields and forgets the holder.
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

public class GridCollectListAdapter$GridViewHolder_ViewBinding implements Unbinder {
  private GridCollectListAdapter.GridViewHolder target;

  @UiThread
  public GridCollectListAdapter$GridViewHolder_ViewBinding(GridCollectListAdapter.GridViewHolder target, View source) {
    this.target = target;

    // Every lookup is required, so a cell layout missing one of these ids fails while binding.
    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", ASTextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", ASTextView.class);
    target.fl_right_arrow = Utils.findRequiredView(source, R.id.fl_right_arrow, "field 'fl_right_arrow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GridCollectListAdapter.GridViewHolder target = this.target;
    // A null target means unbind already ran, so a second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_icon = null;
    target.tv_name = null;
    target.tv_time = null;
    target.fl_right_arrow = null;
  }
}
