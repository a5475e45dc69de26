/*
 * Connects the views of a ShareUploadActivity to its six public view fields and clears them again
 * on unbind. The one-argument constructor searches the window's decor view, and the two-argument
 * one searches a given root view.
 */
package com.lanmeto.anyshare.shareupload;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.widget.ASTextView;

public class ShareUploadActivity_ViewBinding implements Unbinder {
  private ShareUploadActivity target;

  @UiThread
  public ShareUploadActivity_ViewBinding(ShareUploadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareUploadActivity_ViewBinding(ShareUploadActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, and the
    // message names the field.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", ASTextView.class);
    target.share_upload_cancel = Utils.findRequiredViewAsType(source, R.id.share_upload_cancel, "field 'share_upload_cancel'", ASTextView.class);
    target.share_upload_save_location = Utils.findRequiredViewAsType(source, R.id.share_upload_save_location, "field 'share_upload_save_location'", ASTextView.class);
    target.share_upload_select_other_location = Utils.findRequiredViewAsType(source, R.id.share_upload_select_other_location, "field 'share_upload_select_other_location'", ASTextView.class);
    target.share_upload_upload = Utils.findRequiredViewAsType(source, R.id.share_upload_upload, "field 'share_upload_upload'", ASTextView.class);
    target.share_upload_list = Utils.findRequiredViewAsType(source, R.id.share_upload_list, "field 'share_upload_list'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareUploadActivity target = this.target;
    // A second unbind throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.share_upload_cancel = null;
    target.share_upload_save_location = null;
    target.share_upload_select_other_location = null;
    target.share_upload_upload = null;
    target.share_upload_list = null;
  }
}
