/*
 * Tells the store app this app's badge count by sending it a package-restricted broadcast whose
 * URI carries the caller's package name and count.
 */
package cn.com.obmenix.pdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.obmenix.pdk.constants.PstoreConstants;

public class BadgeUtils {
    public static final String BADGE_UPDATE_ACTION = "pstore.service.action.BADGE_UPDATE";

    public static void sendBadgeUpdate(Context context, int badge) {
        Intent badgeUpdate = new Intent(BADGE_UPDATE_ACTION);
        badgeUpdate.setPackage(PstoreConstants.PSTORE_PACKAGE);
        final Uri uri = Uri.parse("pstore://badge_update?pkg=" + context.getPackageName() + "&badge=" + badge);
        badgeUpdate.setData(uri);
        context.sendBroadcast(badgeUpdate);
    }
}
