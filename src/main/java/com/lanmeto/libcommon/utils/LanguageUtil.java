/*
 * Applies a stored language choice to a context's resources. changeLanguage reads an integer flag
 * from SharedPreference, maps it to a Locale, and writes the changed configuration back through
 * Resources.updateConfiguration.
 */
package com.lanmeto.libcommon.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageUtil {
    public final static int LANGUAGE_DEFAULT = 0;
    public final static int LANGUAGE_SIMPLIFIED_CHINESE = 1;
    public final static int LANGUAGE_TRADITIONAL_CHINESE = 2;
    public final static int LANGUAGE_ENGLISH = 3;

    public static void changeLanguage(Context context) {
        //	根据存储的语言标识符切换到对应语言
        int flag = SharedPreference.getLanguageFlag();
        Context changeContext = context;
        Resources resources = changeContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        switch (flag) {//设置语言
            case LANGUAGE_SIMPLIFIED_CHINESE:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case LANGUAGE_TRADITIONAL_CHINESE:
                config.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case LANGUAGE_ENGLISH:
                config.locale = Locale.ENGLISH;
                break;
            // Any flag other than 1, 2 or 3, including 0, falls back to the JVM default locale.
            default:
                config.locale = Locale.getDefault();
        }
        // The configuration is changed in place, and updateConfiguration applies it so that later
        // lookups on these resources use the new locale.
        resources.updateConfiguration(config, dm);
    }
}
