/*
 * Binds the views of a Five_DestParentFileListPage from a given root view into the page's fields
 * and later clears them. The constructor looks up nine views by id and assigns each to the
 * matching field. unbind may run only once, and it sets those same fields back to null so the page
 * no longer holds the views.
 */
package com.lanmeto.anyshare.zfive.destparent.logic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.libcommon.widget.OperationButton;

public class Five_DestParentFileListPage_ViewBinding implements Unbinder {
    private Five_DestParentFileListPage target;

    /**
     * Each Butterknife lookup searches source for the id and throws if the view is absent or not
     * of the requested type, so the layout behind source must contain all nine ids.
     */
    @UiThread
    public Five_DestParentFileListPage_ViewBinding(Five_DestParentFileListPage target, View source) {
        this.target = target;

        target.ll_back = Utils.findRequiredViewAsType(source, R.id.ll_back, "field 'll_back'", LinearLayout.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", Five_ASTextView.class);
        target.fl_cancel = Utils.findRequiredViewAsType(source, R.id.fl_cancel, "field 'fl_cancel'", FrameLayout.class);
        target.lv_cloud_root = Utils.findRequiredViewAsType(source, R.id.lv_cloud_root, "field 'lv_cloud_root'", ListView.class);
        target.ll_operation = Utils.findRequiredViewAsType(source, R.id.ll_operation, "field 'll_operation'", OperationButton.class);
        target.ll_derectlist_nocontent = Utils.findRequiredViewAsType(source, R.id.ll_derectlist_nocontent, "field 'll_derectlist_nocontent'", RelativeLayout.class);
        target.ll_network_exception = Utils.findRequiredViewAsType(source, R.id.ll_network_exception, "field 'll_network_exception'", RelativeLayout.class);
        target.tv_error_text = Utils.findRequiredViewAsType(source, R.id.tv_error_text, "field 'tv_error_text'", TextView.class);
        target.fl_content = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'fl_content'", FrameLayout.class);
    }

    /**
     * target works as a one-shot flag: the first call nulls it, and a second call finds it null
     * and throws IllegalStateException instead of clearing again.
     */
    @Override
    @CallSuper
    public void unbind() {
        Five_DestParentFileListPage target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // The cleared fields are the same nine the constructor filled, so a field bound there
        // needs a matching null here.
        target.ll_back = null;
        target.tv_title = null;
        target.fl_cancel = null;
        target.lv_cloud_root = null;
        target.ll_operation = null;
        target.ll_derectlist_nocontent = null;
        target.ll_network_exception = null;
        target.tv_error_text = null;
        target.fl_content = null;
    }
}
