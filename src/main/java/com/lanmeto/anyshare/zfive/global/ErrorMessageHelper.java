/*
 * Turns an error code into a user-facing toast. Each listed code selects a localized string
 * resource, most of which are formatted with the item's name, and any unlisted code falls back to
 * the server-timeout message.
 */
package com.lanmeto.anyshare.zfive.global;

import android.content.Context;
import android.text.TextUtils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

public class ErrorMessageHelper {
    
    /**
     * 显示错误消息
     * @param context 上下文
     * @param errorCode 错误码
     * @param itemName 文件名称
     */
    public static void showError(Context context, int errorCode, String itemName) {
        // Gives the same result as calling showErrorWithDetail with any detail, since the detail
        // never reaches the message.
        showErrorWithDetail(context, errorCode, itemName, null);
    }
    
    /**
     * 显示错误消息
     * @param context 上下文
     * @param errorCode 错误码
     * @param itemName 文件名称
     * @param detail 附加信息，不会显示在消息中
     */
    public static void showErrorWithDetail(Context context, int errorCode, String itemName, String detail) {
        String msg = null;
        // Fetched before the switch so that the default branch has it; an unlisted code such as
        // 12345 shows this server-timeout text.
        String defaultMsg = ResourceUtil.getString(R.string.login_config_server_timeout, context);
        // 结果未被使用，detail 不参与消息内容
        TextUtils.isEmpty(detail);
        switch (errorCode) {
            case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                msg = String.format(ResourceUtil.getString(R.string.toast_open_file_object_requested_not_exists, context), itemName);
                break;
            // Literal 1 shares the damaged-file message with the two named codes, and the message
            // is formatted with itemName.
            case 1:
            case ErrorCodeConstants.URI_ILLEGAL_PARAMS:
            case ErrorCodeConstants.ONLINE_PLAY_FAIL_FORMAT_UNSUPPORT:
                msg = String.format(ResourceUtil.getString(R.string.file_damaged_open_fail, context), itemName);
                break;
            case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                msg = String.format(ResourceUtil.getString(R.string.toast_preview_file_no_permission_do_operation, context), itemName);
                break;
            // -1001 is the only listed case that ignores itemName and shows the generic
            // network-failure text.
            case -1001:
                msg = ResourceUtil.getString(R.string.network_connect_failure, context);
                break;
            case ErrorCodeConstants.PICTURE_PREVIEW_LARGE_FAIL:
                msg = String.format(ResourceUtil.getString(R.string.picture_preview_large_fail, context), itemName);
                break;
            case ErrorCodeConstants.PICTURE_PREVIEW_FORMAT_FAIL:
                msg = String.format(ResourceUtil.getString(R.string.picture_preview_format_fail, context), itemName);
                break;
            case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL:
                msg = String.format(ResourceUtil.getString(R.string.toast_open_file_level_is_lower_than_doc_classified_evel, context), itemName);
                break;
            default:
                msg = defaultMsg;
                break;
        }
        
        // msg is never null here, because every branch, including default, assigns it.
        ToastUtils2.showToast(context, msg);
    }
}
