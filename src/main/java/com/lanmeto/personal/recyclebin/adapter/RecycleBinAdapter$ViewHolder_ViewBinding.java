/*
 * Binds the seven views of one recycle-bin list row into a RecycleBinAdapter.ViewHolder and later
 * clears them. The constructor looks up each view by id inside the row view and stores it in the
 * holder's field. unbind nulls the same fields so the holder no longer references the row views. A
 * second unbind throws, because the first call clears the target.
 */
package com.lanmeto.personal.recyclebin.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.personal.R;

public class RecycleBinAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; it marks that the bindings are still live.
     */
    private RecycleBinAdapter.ViewHolder target;

    /**
     * 初始化：为View添加值。
     */
    @UiThread
    public RecycleBinAdapter$ViewHolder_ViewBinding(RecycleBinAdapter.ViewHolder target, View view) {
        this.target = target;
        // These are required lookups: the description string names the field in the error raised
        // when the id is absent or the view has the wrong type.
        target.cb_select = Utils.findRequiredViewAsType(view, R.id.cb_select, "field 'cb_select'", CheckBox.class);
        target.tv_file_name = Utils.findRequiredViewAsType(view, R.id.tv_file_name, "field 'tv_file_name'", ASTextView.class);
        target.iv_icon = Utils.findRequiredViewAsType(view, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
        target.tv_file_time = Utils.findRequiredViewAsType(view, R.id.tv_file_time, "field 'tv_file_time'", ASTextView.class);
        target.tv_file_size = Utils.findRequiredViewAsType(view, R.id.tv_file_size, "field 'tv_file_size'", ASTextView.class);
        // fl_right_arrow is bound as a plain View, so no type is checked for it.
        target.fl_right_arrow = Utils.findRequiredView(view, R.id.fl_right_arrow, "field 'fl_right_arrow'");
        target.iv_right_arrow = Utils.findRequiredViewAsType(view, R.id.iv_right_arrow, "field 'iv_right_arrow'", ImageView.class);
    }

    /**
     * 解绑资源。
     */
    @Override
    @CallSuper
    public void unbind() {
        RecycleBinAdapter.ViewHolder viewHolder = this.target;
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields so that any later call reaches the guard above.
        this.target = null;
        viewHolder.cb_select = null;
        viewHolder.tv_file_name = null;
        viewHolder.iv_icon = null;
        viewHolder.tv_file_time = null;
        viewHolder.tv_file_size = null;
        viewHolder.fl_right_arrow = null;
        viewHolder.iv_right_arrow = null;
    }
}
