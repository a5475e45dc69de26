/*
 * Compile-time constants for the document library build: a release, non-debug build with no
 * flavor, version code 1014 and version name 6.0.16.9.
 */
package com.lanmeto.document;

public final class DocumentBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lanmeto.document";
  @Deprecated
  public static final String DEPRECATED_PACKAGE_NAME = "com.lanmeto.document";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1014;
  public static final String VERSION_NAME = "6.0.16.9";
}
