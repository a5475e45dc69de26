package com.lanmeto.login;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanmeto.login";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1014;
  public static final String VERSION_NAME = "6.0.16.9";
  @Deprecated public static final String LIBRARY_PACKAGE_NAME = "com.lanmeto.login";
}
