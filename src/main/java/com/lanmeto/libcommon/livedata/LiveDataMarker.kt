/*
 * Declares an empty interface with no members that types can implement.
 */
package com.lanmeto.libcommon.livedata

interface LiveDataMarker
