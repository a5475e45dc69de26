/*
 * Binds the activity's progress bar and loading layout to views found under a given root, failing
 * if a required view is missing or has the wrong type; unbind clears both fields.
 */
package com.lanmeto.anyshare.preview.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;

public class OtherFileDownOpenActivity_ViewBinding implements Unbinder {
    private OtherFileDownOpenActivity target;

    @UiThread
    public OtherFileDownOpenActivity_ViewBinding(OtherFileDownOpenActivity target) {
        // Without an explicit root, views are looked up under the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OtherFileDownOpenActivity_ViewBinding(OtherFileDownOpenActivity target, View source) {
        this.target = target;

        target.pb_download = Utils.findRequiredViewAsType(source, R.id.pb_download, "field 'pb_download'", ProgressBar.class);
        target.ll_loading = Utils.findRequiredViewAsType(source, R.id.ll_loading, "field 'll_loading'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OtherFileDownOpenActivity target = this.target;
        // Unbinding a second time throws, because the first call clears the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pb_download = null;
        target.ll_loading = null;
    }
}
