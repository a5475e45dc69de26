/*
 * Declares no fields or methods and has no behavior of its own.
 */
package com.lanmeto.libcommon.ssl.socket;

public class EmptyStub {
}
