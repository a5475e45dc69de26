/*
 * Turns an error code into a message and shows it as a toast. The two-argument overload looks up a
 * server-not-valid string and passes it to the three-argument overload as the fallback. That
 * method switches on the code against ErrorCodeConstants, either loading fixed text or formatting
 * the file name into a template, and one toast follows whichever branch ran.
 */
package com.lanmeto.libcommon.global;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;

public class ShowErrorMsgUtils {

    /**
     * 根据返回的错误码显示相应的错误信息提示
     * @param errorCode 返回的code
     * @param fileName 文件名
     */
    public static void showPreviewErrorMsg(int errorCode, String fileName){
        // Every code missing from the switch below ends up showing this string.
        showPreviewErrorMsg(errorCode, fileName, ValuesUtil.getString(R.string.login_config_server_notvalid));
    }

    /**
     * 根据返回的错误码显示相应的错误信息提示
     * @param errorCode 返回的code
     * @param fileName 文件名
     * @param showErrorMsg 未匹配到错误码时显示的默认错误提示
     */
    public static void showPreviewErrorMsg(int errorCode, String fileName, String showErrorMsg){
        String errorMsg;
        // Each case assigns errorMsg and breaks, so exactly one message reaches the toast;
        // String.format places fileName wherever the resource template puts it.
        switch (errorCode) {
            case ErrorCodeConstants.NET_DISCONNECT:
                errorMsg = ValuesUtil.getString(R.string.network_connect_failure);
                break;
            case ErrorCodeConstants.PICTURE_PREVIEW_FORMAT_FAIL:
                errorMsg =  String.format(ValuesUtil.getString(R.string.picture_preview_format_fail), fileName);
                break;
            // URI_ILLEGAL_PARAMS shares 400002 with SHARE_LINK_NOT_SET_UPLOAD_PERMISSION, so
            // either source yields the damaged-file text here.
            case ErrorCodeConstants.URI_ILLEGAL_PARAMS:
                errorMsg =  String.format(ValuesUtil.getString(R.string.file_damaged_open_fail), fileName);
                break;
            // The literal 1 gets the same damaged-file text as 400002 and 403047.
            case 1:
                errorMsg =  String.format(ValuesUtil.getString(R.string.file_damaged_open_fail), fileName);
                break;
            case ErrorCodeConstants.ONLINE_PLAY_FAIL_FORMAT_UNSUPPORT:
                errorMsg =  String.format(ValuesUtil.getString(R.string.file_damaged_open_fail), fileName);
                break;
            case  ErrorCodeConstants.PICTURE_PREVIEW_LARGE_FAIL:
                errorMsg =  String.format(ValuesUtil.getString(R.string.picture_preview_large_fail), fileName);
                break;
            case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                errorMsg =  String.format(ValuesUtil.getString(R.string.toast_preview_file_no_permission_do_operation), fileName);
                break;
            case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL:
                errorMsg = String.format(ValuesUtil.getString(R.string.toast_open_file_level_is_lower_than_doc_classified_evel), fileName);
                break;
            case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                errorMsg =  String.format(ValuesUtil.getString(R.string.toast_open_file_object_requested_not_exists),fileName);
                break;
            // These three codes, like NET_DISCONNECT, show fixed text without the file name.
            case ErrorCodeConstants.ANTIVIRUS_CODE:
                errorMsg = ValuesUtil.getString(R.string.scanning_virus_try_later);
                break;
            case ErrorCodeConstants.FILE_NAME_TOO_LONG:
                errorMsg = ValuesUtil.getString(R.string.file_name_too_long_preview);
                break;
            case ErrorCodeConstants.FILE_PATH_TOO_LONG:
                errorMsg = ValuesUtil.getString(R.string.file_path_too_long_preview);
                break;
            default:
                // showErrorMsg matters only here, for codes that no case lists, such as 403024.
                errorMsg = showErrorMsg;
                break;
        }
        ToastUtils.showMessage(errorMsg);
    }

}
