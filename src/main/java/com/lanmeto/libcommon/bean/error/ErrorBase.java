package com.lanmeto.libcommon.bean.error;

/**
 * Data class for base Error information.
 */

public abstract class ErrorBase {
    /**
     * Filled in by subclasses; code is 0 and strings are null until set.
     */
    public int code;
    public String msg;
    public String causeMsg;
}
