/*
 * Declares no members and serves only as a common type to implement.
 */
package com.lanmeto.libcommon.mvp.marker;

public interface BaseMarker {
}
