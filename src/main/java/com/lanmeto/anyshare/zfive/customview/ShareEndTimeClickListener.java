/*
 * Handles the confirm button of the share end-time dialog. It sends dialogManager.endTime, along
 * with the link's current open flag and permission, through modifyLink. It then stores the
 * returned link state in linkInfo and shareInfo and shows the new end date in endTimeText. Without
 * network it only closes the dialog.
 */
package com.lanmeto.anyshare.zfive.customview;

import android.content.DialogInterface;
import android.util.Log;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.manager.Five_ShareInfo;
import com.lanmeto.anyshare.zfive.share.ui.Five_ShareActivity;
import com.lanmeto.anyshare.zfive.util.NetworkUtils;
import com.lanmeto.anyshare.zfive.util.ToastUtils;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.util.DateUtils;
import com.example.asacpubliclibrary.zfive.bean.error.ApiError;
import com.example.asacpubliclibrary.zfive.bean.share.Five_LinkInfo;
import com.example.asacpubliclibrary.zfive.client.ExternalLinkClient;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Date;

class ShareEndTimeClickListener implements DialogInterface.OnClickListener {
    Five_ShareActivity shareActivity;
    ExternalLinkClient linkClient;
    Five_ShareInfo shareInfo;
    Five_LinkInfo linkInfo;
    Five_FileOperateDialogManager dialogManager;
    Five_ASTextView endTimeText;
    String docPath;

    @Override
    @Instrumented
    public void onClick(final DialogInterface dialog, int which) {
        VdsAgent.onClick(this, dialog, which);
        if (NetworkUtils.isNetworkAvailable(dialogManager.context)) {
            // Loading is shown here and cleared at the start of both callbacks.
            shareActivity.showLoading();
            //修改分享期限
            linkClient.modifyLink(docPath, linkInfo.getIsOpen(), dialogManager.endTime * 1000, linkInfo.getPerm(), -1, new ExternalLinkClient.LinkInfoCallback() {
                @Override
                public void onSuccess(Five_LinkInfo moudle) {
                    shareActivity.dismissLoading();
                    // Server values overwrite linkInfo, so a later permission change through
                    // ShareAccessClickListener resends this end time.
                    linkInfo.setIsOpen(moudle.getIsOpen());
                    linkInfo.setLink(moudle.getLink());
                    linkInfo.setPerm(moudle.getPerm());
                    linkInfo.setEndtime(moudle.getEndtime());

                    shareInfo.setShareUrl(linkInfo.getLink());
                    shareInfo.setEndtime(linkInfo.getEndtime());

                    // Date takes milliseconds, so dividing by 1000 treats the returned end time as
                    // microseconds, matching the multiply by 1000 applied to endTime when sending.
                    // The parts are joined without zero padding, so a one-digit month or day
                    // prints as one digit.
                    int year = DateUtils.getYear(new Date(moudle.getEndtime() / 1000));
                    int month = DateUtils.getMonth(new Date(moudle.getEndtime() / 1000));
                    int day = DateUtils.getDay(new Date(moudle.getEndtime() / 1000));
                    endTimeText.setText("" + year + "-" + month + "-" + day);
                    dialog.dismiss();
                }

                @Override
                public void onFailure(ApiError apiError) {
                    shareActivity.dismissLoading();
                    Log.i("FileOperateDialogManage", "getLinkFilure: " + (apiError != null ? apiError.errorMessage + "  " + apiError.errorCode : null));
                    if (apiError != null && apiError.errorCode == ErrorCodeConstants.SHSRE_LINK_DATE_LIMIT_BELOW_ERROR) {   //shareerror 400010
                        ToastUtils.show(dialogManager.context, R.string.share_limit_time_error_time);
                        // the dialog stays open so another time can be chosen
                        return;
                    } else if (apiError != null && apiError.errorCode == ErrorCodeConstants.SHSRE_LINK_NOT_EXISTS_ERROR) {
                        ToastUtils.show(dialogManager.context, R.string.share_closed);
                    } else if (apiError != null && apiError.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {//shareerror 404006
                        ToastUtils.show(dialogManager.context, R.string.share_file_or_folder_not_exists);
                    } else if (apiError != null && apiError.errorCode == ErrorCodeConstants.SHSRE_LINK_DATE_LIMIT_PASS_ERROR) {
                        ToastUtils.show(dialogManager.context, R.string.share_limit_time_pass_time);
                        return;
                    } else if (NetworkUtils.isNetworkAvailable(dialogManager.context)) {
                        ToastUtils.show(dialogManager.context, R.string.login_config_server_timeout);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            // Offline, the dialog closes without any request.
            dialog.dismiss();
        }
    }
}
