/*
 * Unchecked exception that carries only a message, so throwing it needs no throws clause.
 */
package com.lanmeto.libcommon.http.exception;

/**
 * 自定义异常
 */
public class HttpHelperException extends RuntimeException {

    /**
     * 自定义异常信息
     *
     * @param detailMessage
     */
    public HttpHelperException(String detailMessage) {
        super(detailMessage);
    }
}
