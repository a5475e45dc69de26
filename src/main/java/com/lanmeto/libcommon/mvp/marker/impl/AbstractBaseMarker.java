/*
 * Abstract base for BaseMarker implementations, adding no members of its own.
 */
package com.lanmeto.libcommon.mvp.marker.impl;

import com.lanmeto.libcommon.mvp.marker.BaseMarker;

public abstract class AbstractBaseMarker implements BaseMarker {
}
