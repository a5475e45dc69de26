/*
 * Declares no methods, so implementing types take on no obligations.
 */
package com.lanmeto.anyshare.fileop.callback;

public interface BaseOperationListener {
}
