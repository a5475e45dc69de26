package com.lanmeto.personal;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.lanmeto.personal";

  /**
   * @deprecated APPLICATION_ID is used instead
   */
  @Deprecated
  public static final String PACKAGE_NAME = APPLICATION_ID;

  public static final String BUILD_TYPE = "release";

  // Field from the product flavor.
  public static final String FLAVOR = "";

  public static final int VERSION_CODE = 1014;

  public static final String VERSION_NAME = "6.0.16.9";
}
