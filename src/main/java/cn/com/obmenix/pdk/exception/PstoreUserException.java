/*
 * Unchecked user-info error holding a code, a type and a description, with the description as its
 * message. Besides codes 1 to 3, UserInfoApiImpl stores HTTP status codes here, such as 404, or -1
 * when the request or JSON parsing failed.
 */
package cn.com.obmenix.pdk.exception;

public class PstoreUserException extends PstoreException {
    public static final int ERROR_RES_UNAUTHORIZED = 1; // 资源未授权
    public static final int ERROR_ACCESS_TOKEN_EXPIRED = 2; // ACCESS_TOKEN过期
    public static final int ERROR_UNKNOWN = 3; // 未知错误

    private final int mErrorCode;
    private final String mErrorType;
    private final String mErrorDesc;

    public PstoreUserException(final int errorCode, final String errorType, final String errorDesc) {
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
