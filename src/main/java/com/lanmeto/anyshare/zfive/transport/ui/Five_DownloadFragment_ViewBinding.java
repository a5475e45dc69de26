/*
 * Binds the nine list, header and empty-state views of a Five_DownloadFragment to its public
 * fields. The constructor looks each view up by id in the given root view and checks its type.
 * unbind then sets the same fields back to null. The binding keeps its target only until unbind
 * runs, and a second unbind throws.
 */
package com.lanmeto.anyshare.zfive.transport.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;

public class Five_DownloadFragment_ViewBinding implements Unbinder {
    /**
     * Held only between construction and unbind; unbind clears it, which is how a repeated unbind
     * is detected.
     */
    private Five_DownloadFragment target;

    @UiThread
    public Five_DownloadFragment_ViewBinding(Five_DownloadFragment target, View source) {
        this.target = target;

        // ButterKnife's findRequiredViewAsType throws if the id is missing from source or the view
        // has another type; the quoted field name appears in that error.
        target.ll_transport_downloading = Utils.findRequiredViewAsType(source, R.id.ll_transport_downloading, "field 'll_transport_downloading'", LinearLayout.class);
        target.tv_downloading_num = Utils.findRequiredViewAsType(source, R.id.tv_downloading_num, "field 'tv_downloading_num'", TextView.class);
        target.tv_all_start_pause = Utils.findRequiredViewAsType(source, R.id.tv_all_start_pause, "field 'tv_all_start_pause'", TextView.class);
        target.lv_transport_downloading = Utils.findRequiredViewAsType(source, R.id.lv_transport_downloading, "field 'lv_transport_downloading'", ListView.class);
        target.ll_transport_downloaded = Utils.findRequiredViewAsType(source, R.id.ll_transport_downloaded, "field 'll_transport_downloaded'", LinearLayout.class);
        // The field name and the layout id differ here: tv_downloaded_num is looked up under
        // R.id.tv_download_num.
        target.tv_downloaded_num = Utils.findRequiredViewAsType(source, R.id.tv_download_num, "field 'tv_downloaded_num'", TextView.class);
        target.lv_transport_download = Utils.findRequiredViewAsType(source, R.id.lv_transport_download, "field 'lv_transport_download'", ListView.class);
        target.ll_downloaded_no_data = Utils.findRequiredViewAsType(source, R.id.ll_downloaded_no_data, "field 'll_downloaded_no_data'", LinearLayout.class);
        target.ll_download_no_data = Utils.findRequiredViewAsType(source, R.id.ll_download_no_data, "field 'll_download_no_data'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        Five_DownloadFragment target = this.target;
        // Guards against a second unbind, which would otherwise null fields on a fragment that may
        // already be rebound.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the same nine fields that the constructor assigned, so the fragment stops holding
        // on to the inflated views.
        target.ll_transport_downloading = null;
        target.tv_downloading_num = null;
        target.tv_all_start_pause = null;
        target.lv_transport_downloading = null;
        target.ll_transport_downloaded = null;
        target.tv_downloaded_num = null;
        target.lv_transport_download = null;
        target.ll_downloaded_no_data = null;
        target.ll_download_no_data = null;

    }
}
