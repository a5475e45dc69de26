package com.lanmeto.recently;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanmeto.recently";
  /**
   * @deprecated Please use {@link #APPLICATION_ID} instead.
   */
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "com.lanmeto.recently";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1014;
  public static final String VERSION_NAME = "6.0.16.9";
}
