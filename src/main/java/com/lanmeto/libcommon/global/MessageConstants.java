/*
 * Lists the message identifiers 1000 to 1013 and 2001 as interface fields, which are implicitly
 * public static final.
 */
package com.lanmeto.libcommon.global;

public interface  MessageConstants {

    /**
     * 1000 also equals ErrorCodeEvents.EVENT_NET_DISCONNECTED and
     * ErrorCodeConstants.COMMON_ERROR_CODE, so values from these sets compare equal.
     */
    int NET_DISCONNECTED_MSG = 1000;
    int BROKEN_OFF_LOADING_MSG = 1001;
    int RESUME_LOADING_MSG = 1002;
    int DEVICE_IS_ERASED_MSG = 1003;
    int DEVICE_IS_DISABLE_MSG = 1004;
    int CLEAR_ALL_AND_LOG_OUT_MSG = 1005; //DISABLED_OR_PAST_USER
    int DISABLED_OR_PAST_USER_MSG = 1006; //DISABLED_OR_PAST_USER
    int ACCOUNT_IP_LIMITED_MSG = 1007; //IP_LIMITED
    int ACCOUNT_BINDED_WITH_OTHER_DEVICE_MSG = 1008;
    int ADEVICE_ANDROID_IS_LIMITED_MSG = 1009;
    int NET_CHANGE_PLEASE_RELOGIN_MSG = 1010;
    int INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS_MSG = 1011;
    /**
     * Has the same name as ErrorCodeConstants.USER_IS_DISABLED, whose value is 401004, so qualify
     * references to get 1012.
     */
    int USER_IS_DISABLED = 1012;                  //禁用用户不能登录
    int ADMIN_IDCARD_UNABLE = 1013;
    int APP_LOGOUT_MSG =2001;

}
