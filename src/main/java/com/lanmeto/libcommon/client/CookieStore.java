/*
 * Process-wide singleton that keeps cookie strings as one string set in a private
 * SharedPreferences file. It reads and writes through the Context stored by RxRetrofit.init, so
 * RxRetrofit must be initialised before either method is called.
 */
package com.lanmeto.libcommon.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmeto.libcommon.core.RxRetrofit;

import java.util.HashSet;

public class CookieStore {

    private static final String PREFS_FILE = "cookies";
    private static final String COOKIES_KEY = "Cookies_Prefs";

    public static CookieStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CookieStore() {
    }

    public HashSet<String> getCookies() {
        SharedPreferences prefs = RxRetrofit.getContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // Returns a new copy, so callers can change it without touching the preferences' own set;
        // an empty set comes back when nothing was saved.
        return new HashSet<>(prefs.getStringSet(COOKIES_KEY, new HashSet<String>()));
    }

    public void saveCookies(HashSet<String> cookies) {
        // Null or empty input is ignored, so an empty set never clears what is stored; apply
        // writes to disk asynchronously.
        if (null != cookies && !cookies.isEmpty()) {
            Context context = RxRetrofit.getContext().getApplicationContext();
            SharedPreferences prefsFile = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            prefsFile.edit().putStringSet(COOKIES_KEY, cookies).apply();
        }
    }

    private static class InstanceHolder {

        private static final CookieStore INSTANCE = new CookieStore();
    }
}
