/*
 * Binds the activity's ten view fields from a root view and clears them again. The one-argument
 * constructor uses the window's decor view as the root, so the activity's content view must be set
 * before it runs; the two-argument form takes any root. unbind works once and nulls the same
 * fields.
 */
package com.lanmeto.anyshare.zfive.destparent.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.libcommon.widget.OperationButton;
import com.lanmeto.anyshare.zfive.customview.listview.Five_PinnedHeaderExpandableListView;

public class Five_DestParentActivity_ViewBinding implements Unbinder {
    private Five_DestParentActivity target;

    @UiThread
    public Five_DestParentActivity_ViewBinding(Five_DestParentActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public Five_DestParentActivity_ViewBinding(Five_DestParentActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing from source or, for the typed lookups,
        // if the view has another type.
        target.ll_back = Utils.findRequiredViewAsType(source, R.id.ll_back, "field 'll_back'", LinearLayout.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", Five_ASTextView.class);
        target.fl_cancel = Utils.findRequiredViewAsType(source, R.id.fl_cancel, "field 'fl_cancel'", FrameLayout.class);
        target.lv_cloud_root = Utils.findRequiredViewAsType(source, R.id.lv_cloud_root, "field 'lv_cloud_root'", Five_PinnedHeaderExpandableListView.class);
        target.ll_operation = Utils.findRequiredViewAsType(source, R.id.ll_operation, "field 'll_operation'", OperationButton.class);
        target.fl_content = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'fl_content'", FrameLayout.class);
        // These three fields are declared as plain View, so the untyped lookup is used and no type
        // check happens.
        target.ll_derectlist_nocontent = Utils.findRequiredView(source, R.id.ll_derectlist_nocontent, "field 'll_derectlist_nocontent'");
        target.ll_network_exception = Utils.findRequiredView(source, R.id.ll_network_exception, "field 'll_network_exception'");
        target.fl_lv = Utils.findRequiredView(source, R.id.fl_lv, "field 'fl_lv'");
        target.tv_error_text = Utils.findRequiredViewAsType(source, R.id.tv_error_text, "field 'tv_error_text'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Five_DestParentActivity target = this.target;
        // target doubles as the bound flag: a second unbind sees null and throws
        // IllegalStateException.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulls exactly the fields set by the constructor, releasing the view references.
        target.ll_back = null;
        target.tv_title = null;
        target.fl_cancel = null;
        target.lv_cloud_root = null;
        target.ll_operation = null;
        target.fl_content = null;
        target.ll_derectlist_nocontent = null;
        target.ll_network_exception = null;
        target.fl_lv = null;
        target.tv_error_text = null;
    }
}
