// Stand-in for the GrowingIO analytics agent: user attributes are accepted and dropped (no analytics).
package com.growingio.android.sdk.collection;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void setCS1(String key, String value) {
    }

    public void setCS2(String key, String value) {
    }

    public void setCS3(String key, String value) {
    }

    public void setCS4(String key, String value) {
    }
}
