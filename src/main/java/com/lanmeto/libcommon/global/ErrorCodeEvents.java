/*
 * Wraps one integer code, set by the constructor, in a public mutable field.
 */
package com.lanmeto.libcommon.global;

public class ErrorCodeEvents {

    public static final int EVENT_NET_DISCONNECTED = 1000;

    public int errorcode;

    public ErrorCodeEvents(int error) {
        this.errorcode = error;
    }

}
