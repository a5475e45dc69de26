/*
 * Unchecked base for this SDK's errors, so callers need no throws clause; the default code -1 is
 * what UserInfoApiImpl reports when a response body is not valid JSON.
 */
package cn.com.obmenix.pdk.exception;

public class PstoreException extends RuntimeException {
    public static final String DEFAULT_AUTH_ERROR_TYPE = "Unknown Error Type";
    public static final String DEFAULT_AUTH_ERROR_DESC = "Unknown Error Description";
    public static final int DEFAULT_AUTH_ERROR_CODE = -1;

    public PstoreException() {
    }

    public PstoreException(final String message) {
        super(message);
    }

    public PstoreException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public PstoreException(final Throwable cause) {
        super(cause);
    }
}
