/*
 * Connects the upload fragment's view fields to views in its layout, using the ButterKnife
 * Unbinder interface. The constructor looks up each field's view by resource id and casts it to
 * the declared type. unbind clears those fields again and can be called only once per binding.
 */
package com.lanmeto.anyshare.zfive.transport.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.appwidght.Five_RoundProgressBar;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;

public class Five_UploadFragment_ViewBinding implements Unbinder {
  private Five_UploadFragment target;

  @UiThread
  public Five_UploadFragment_ViewBinding(Five_UploadFragment target, View source) {
    this.target = target;

    target.ll_transport_backuping = Utils.findRequiredViewAsType(source, R.id.ll_transport_backuping, "field 'll_transport_backuping'", LinearLayout.class);
    target.tv_backup_title = Utils.findRequiredViewAsType(source, R.id.tv_backup_title, "field 'tv_backup_title'", Five_ASTextView.class);
    target.tv_backup_status = Utils.findRequiredViewAsType(source, R.id.tv_backup_status, "field 'tv_backup_status'", TextView.class);
    target.tv_backup_progress = Utils.findRequiredViewAsType(source, R.id.tv_backup_progress, "field 'tv_backup_progress'", TextView.class);
    target.rl_backup_progress = Utils.findRequiredViewAsType(source, R.id.rl_backup_progress, "field 'rl_backup_progress'", RelativeLayout.class);
    target.rp_backup_progress = Utils.findRequiredViewAsType(source, R.id.rp_backup_progress, "field 'rp_backup_progress'", Five_RoundProgressBar.class);
    target.iv_backup_state = Utils.findRequiredViewAsType(source, R.id.iv_backup_state, "field 'iv_backup_state'", ImageView.class);
    // This field is bound to the ll_transport_uploading id, not to an id with its own name.
    target.ll_transport_downloading = Utils.findRequiredViewAsType(source, R.id.ll_transport_uploading, "field 'll_transport_downloading'", LinearLayout.class);
    target.tv_uploading_num = Utils.findRequiredViewAsType(source, R.id.tv_uploading_num, "field 'tv_uploading_num'", TextView.class);
    target.tv_all_start_pause = Utils.findRequiredViewAsType(source, R.id.tv_all_start_pause, "field 'tv_all_start_pause'", TextView.class);
    target.lv_transport_uploading = Utils.findRequiredViewAsType(source, R.id.lv_transport_uploading, "field 'lv_transport_uploading'", ListView.class);
    target.ll_transport_uploaded = Utils.findRequiredViewAsType(source, R.id.ll_transport_uploaded, "field 'll_transport_uploaded'", LinearLayout.class);
    target.tv_uploaded_num = Utils.findRequiredViewAsType(source, R.id.tv_uploaded_num, "field 'tv_uploaded_num'", TextView.class);
    target.lv_transport_upload = Utils.findRequiredViewAsType(source, R.id.lv_transport_upload, "field 'lv_transport_upload'", ListView.class);
    target.ll_upload_no_data = Utils.findRequiredViewAsType(source, R.id.ll_upload_no_data, "field 'll_upload_no_data'", LinearLayout.class);
    target.ll_uploaded_no_data = Utils.findRequiredViewAsType(source, R.id.ll_uploaded_no_data, "field 'll_uploaded_no_data'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Five_UploadFragment target = this.target;
    // A second call finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so this binding no longer
    // holds the fragment.
    this.target = null;

    target.ll_transport_backuping = null;
    target.tv_backup_title = null;
    target.tv_backup_status = null;
    target.tv_backup_progress = null;
    target.rl_backup_progress = null;
    target.rp_backup_progress = null;
    target.iv_backup_state = null;
    target.ll_transport_downloading = null;
    target.tv_uploading_num = null;
    target.tv_all_start_pause = null;
    target.lv_transport_uploading = null;
    target.ll_transport_uploaded = null;
    target.tv_uploaded_num = null;
    target.lv_transport_upload = null;
    target.ll_upload_no_data = null;
    target.ll_uploaded_no_data = null;
  }
}
