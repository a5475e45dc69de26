package com.lanmeto.anyshare;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanmeto.anyshare";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1014;
  public static final String VERSION_NAME = "6.0.16.9";
  public static final boolean ENABLE_FLAG = false;
}
