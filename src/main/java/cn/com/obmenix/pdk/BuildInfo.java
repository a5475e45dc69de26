/*
 * Fixed build constants for this library, including the provider authority and package name of the
 * pstore app it works with; all are compile-time values with no logic.
 */
package cn.com.obmenix.pdk;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.com.obmenix.pdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "pstore";
    public static final int VERSION_CODE = 204005;
    public static final String VERSION_NAME = "2.4.5";

    public static final String PROVIDER_AUTHORITY = "cn.com.obmenix.pstore.provider";
    public static final String PSTORE_PACKAGE = "cn.com.obmenix.pstore";
}
