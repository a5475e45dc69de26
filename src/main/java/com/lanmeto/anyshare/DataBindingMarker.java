/*
 * Marks this module for data binding through BindingBuildInfo; it has no members.
 */
package com.lanmeto.anyshare;

import android.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingMarker {
}
