/*
 * Finds the views of a DestParentActivity by resource id and assigns them to its fields, then
 * nulls those fields on unbind. The one-argument constructor searches the window's decor view, and
 * the two-argument one searches any given root. Either constructor must run before the activity
 * uses the fields, and unbind may be called only once.
 */
package com.lanmeto.anyshare.destparent.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.listview.PinnedHeaderExpandableListView;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.OperationButton;

public class DestParentActivity_ViewBinding implements Unbinder {
    /**
     * Kept so that unbind clears the same activity. It is null after unbind.
     */
    private DestParentActivity target;

    @UiThread
    public DestParentActivity_ViewBinding(DestParentActivity target) {
        // The decor view holds the whole window content, so every id in the content layout can be
        // found from it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DestParentActivity_ViewBinding(DestParentActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing view, or one of the wrong class, fails with the
        // quoted field name in its message.
        target.ll_back = Utils.findRequiredViewAsType(source, R.id.ll_back, "field 'll_back'", LinearLayout.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", ASTextView.class);
        target.fl_cancel = Utils.findRequiredViewAsType(source, R.id.fl_cancel, "field 'fl_cancel'", FrameLayout.class);
        // The view at this id must be a PinnedHeaderExpandableListView, since the activity
        // registers a header listener on it.
        target.lv_cloud_root = Utils.findRequiredViewAsType(source, R.id.lv_cloud_root, "field 'lv_cloud_root'", PinnedHeaderExpandableListView.class);
        target.ll_operation = Utils.findRequiredViewAsType(source, R.id.ll_operation, "field 'll_operation'", OperationButton.class);
        target.fl_content = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'fl_content'", FrameLayout.class);
        // These three fields are typed as plain View, so they are looked up without a class check,
        // but each must still exist.
        target.ll_derectlist_nocontent = Utils.findRequiredView(source, R.id.ll_derectlist_nocontent, "field 'll_derectlist_nocontent'");
        target.ll_network_exception = Utils.findRequiredView(source, R.id.ll_network_exception, "field 'll_network_exception'");
        target.fl_lv = Utils.findRequiredView(source, R.id.fl_lv, "field 'fl_lv'");
        target.tv_error_text = Utils.findRequiredViewAsType(source, R.id.tv_error_text, "field 'tv_error_text'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DestParentActivity target = this.target;
        // A second unbind throws, so a double release is reported rather than ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the activity must not touch these fields, because each of them is null.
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
