/*
 * Compile-time constants for the libcommon library build: a release, non-debug build with no
 * flavor, version code -1 and an empty version name.
 */
package com.lanmeto.libcommon;

public final class LibcommonBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lanmeto.libcommon";
  @Deprecated
  public static final String DEPRECATED_PACKAGE_NAME = "com.lanmeto.libcommon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
