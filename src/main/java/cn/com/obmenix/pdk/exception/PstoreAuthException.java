/*
 * Unchecked authorization error carrying a numeric code, a type string and a description. The
 * description also becomes the exception message, so getMessage and getErrorDesc return the same
 * text.
 */
package cn.com.obmenix.pdk.exception;

public class PstoreAuthException extends PstoreException {
    public static final int ERROR_CLIENTID_NULL = 1; // ID为空
    public static final int ERROR_CLIENTID_ILLEGAL = 2; // ID不合法
    public static final int ERROR_GRANT_CODE_ILLEGAL = 3; // 授权码不合法
    /**
     * Platform codes 16 and 17 pair with the type strings and message templates below.
     */
    public static final int ERROR_PLATFORM_NOT_INSTALLED = 16; // 平台未安装
    public static final int ERROR_PLATFORM_NOT_LOGIN = 17; // 平台未登录
    public static final String ERROR_TYPE_PLATFORM_NOT_INSTALLED = "PLATFORM_NOT_INSTALLED";
    public static final String ERROR_TYPE_PLATFORM_NOT_LOGIN = "PLATFORM_NOT_LOGIN";

    /**
     * Templates take the platform name as %1$s, e.g. String.format(ERROR_MSG_PLATFORM_NOT_LOGIN,
     * name).
     */
    public static final String ERROR_MSG_PLATFORM_NOT_INSTALLED = "平台<%1$s>未安装";
    public static final String ERROR_MSG_PLATFORM_NOT_LOGIN = "平台<%1$s>未登录";

    private final int mErrorCode;
    private final String mErrorType;
    private final String mErrorDesc;

    public PstoreAuthException(final int errorCode, final String errorType, final String errorDesc) {
        super(errorDesc);
        this.mErrorCode = errorCode;
        this.mErrorType = errorType;
        this.mErrorDesc = errorDesc;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    public String getErrorDesc() {
        return this.mErrorDesc;
    }

    public String getErrorType() {
        return this.mErrorType;
    }
}
