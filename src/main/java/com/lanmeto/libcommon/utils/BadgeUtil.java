package com.lanmeto.libcommon.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lanmeto.libcommon.base.BaseApplication;

/**
 * Sets the unread count shown on the app's launcher icon, through the badge broadcast that
 * launchers supporting badges listen for. 0 removes the badge.
 */
public class BadgeUtil {

    public static void setBadgeCount(int count) {
        Context context = BaseApplication.getAppContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
