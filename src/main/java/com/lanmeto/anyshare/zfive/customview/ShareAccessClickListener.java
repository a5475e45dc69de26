/*
 * Handles the confirm button of the share permission dialog. It turns the three checkboxes into a
 * permission value through the dialog manager, sends that value with modifyLink, and on success
 * copies the returned link state into linkInfo and shareInfo and relabels permissionText. The
 * link's open flag and end time are sent back unchanged, so only the permission changes. A
 * permission of 0 sends nothing, and with no network the dialog closes without a request.
 */
package com.lanmeto.anyshare.zfive.customview;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.CheckBox;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.manager.Five_ShareInfo;
import com.lanmeto.anyshare.zfive.share.ui.Five_ShareActivity;
import com.lanmeto.anyshare.zfive.util.NetworkUtils;
import com.lanmeto.anyshare.zfive.util.ToastUtils;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.util.ResourceUtils;
import com.example.asacpubliclibrary.zfive.bean.error.ApiError;
import com.example.asacpubliclibrary.zfive.bean.share.Five_LinkInfo;
import com.example.asacpubliclibrary.zfive.client.ExternalLinkClient;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ShareAccessClickListener implements DialogInterface.OnClickListener {
    Five_ShareActivity shareActivity;
    ExternalLinkClient linkClient;
    Five_ShareInfo shareInfo;
    Five_LinkInfo linkInfo;
    Five_FileOperateDialogManager dialogManager;
    String docPath;
    CheckBox previewBox;
    CheckBox downloadBox;
    CheckBox uploadBox;
    Five_ASTextView permissionText;

    @Override
    @Instrumented
    public void onClick(final DialogInterface dialog, int which) {
        VdsAgent.onClick(this, dialog, which);
        // updatePermission writes into dialogManager.permission, which the following lines read,
        // so it must run first to match the current box states.
        dialogManager.updatePermission(previewBox, downloadBox, uploadBox);
        // Permission 0 means neither preview nor upload is checked. Then no request is made, and
        // this handler leaves the dialog as it is.
        if (dialogManager.permission != 0) {
            if (NetworkUtils.isNetworkAvailable(dialogManager.context)) {
                // The loading indicator is cleared at the start of both callbacks, so every
                // request that starts it also ends it.
                shareActivity.showLoading();
                // The -1 argument is passed as is; the dialog stays open until one of the
                // callbacks dismisses it.
                linkClient.modifyLink(docPath, linkInfo.getIsOpen(), linkInfo.getEndtime(), dialogManager.permission, -1, new ExternalLinkClient.LinkInfoCallback() {
                    @Override
                    public void onSuccess(Five_LinkInfo moudle) {
                        shareActivity.dismissLoading();
                        // The server's answer, not the requested value, becomes the stored link
                        // state.
                        linkInfo.setIsOpen(moudle.getIsOpen());
                        linkInfo.setLink(moudle.getLink());
                        linkInfo.setPerm(moudle.getPerm());
                        linkInfo.setEndtime(moudle.getEndtime());

                        shareInfo.setShareUrl(linkInfo.getLink());
                        shareInfo.setEndtime(linkInfo.getEndtime());

                        // The label follows the server's permission; values other than 1, 3, 4, 5
                        // and 7, such as 0, leave the previous label showing.
                        switch (moudle.getPerm()) {
                            case 1://预览
                                permissionText.setText(ResourceUtils.getString(R.string.share_access_permission_only_preview, dialogManager.context));
                                break;
                            case 3:   //预览下载,
                                permissionText.setText(ResourceUtils.getString(R.string.share_access_permission_default, dialogManager.context));
                                break;
                            case 5: //预览上传
                                permissionText.setText(ResourceUtils.getString(R.string.share_access_permission_preview_upload, dialogManager.context));
                                break;
                            case 7: //预览下载上传
                                permissionText.setText(ResourceUtils.getString(R.string.share_access_permission_preview_download_upload, dialogManager.context));
                                break;
                            case 4://只上传
                                permissionText.setText(ResourceUtils.getString(R.string.share_access_permission_upload, dialogManager.context));
                                break;
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(ApiError apiError) {
                        shareActivity.dismissLoading();
                        Log.i("FileOperateDialogManage", "getLinkFilure: " + (apiError == null ? null : apiError.errorMessage + "  " + apiError.errorCode));
                        // Known link and object errors get specific toasts. Any other failure
                        // shows the timeout toast only while the network is up, and every failure
                        // closes the dialog.
                        if (apiError != null && apiError.errorCode == ErrorCodeConstants.SHSRE_LINK_NOT_EXISTS_ERROR) {
                            ToastUtils.show(dialogManager.context, R.string.share_closed);
                        } else if (apiError != null && apiError.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                            ToastUtils.show(dialogManager.context, R.string.share_file_or_folder_not_exists);
                        } else if (NetworkUtils.isNetworkAvailable(dialogManager.context)) {
                            ToastUtils.show(dialogManager.context, R.string.login_config_server_timeout);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                dialog.dismiss();
            }
        }
    }
}
