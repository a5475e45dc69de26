/*
 * Empty marker interface with no methods or constants of its own.
 */
package com.lanmeto.anyshare.callback2;

public interface BaseCallback {
}
