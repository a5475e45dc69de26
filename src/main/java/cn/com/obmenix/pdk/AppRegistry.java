/*
 * Reports whether this app is enabled or disabled by inserting a row into the content provider at
 * PstoreContract.AppStateMonitorContract.CONTENT_URI. enable and disable pass a RegistryState
 * constant to setState, which builds the row from the caller's own package name; isEnabled and
 * isDisabled only compare an int against those constants.
 */
package cn.com.obmenix.pdk;

import android.content.ContentValues;
import android.content.Context;

import pstore.contract.PstoreContract;

public class AppRegistry {
    /**
     * The keys "package" and "state" are the column names of the inserted row.
     */
    private static ContentValues buildValues(String packageName, int state) {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        values.put("state", state);

        return values;
    }

    public interface RegistryState {
        // 应用禁用
        int STATE_DISABLED = 0;
        // 应用启用
        int STATE_ENABLED = 1;
    }

    public static boolean enable(Context ctx) {
        return setState(ctx, RegistryState.STATE_ENABLED);
    }

    public static boolean setState(Context ctx, int state) {
        // A null context fails at once with an unchecked exception instead of returning false.
        if (ctx == null) {
            throw new RuntimeException("Parameter context can not be null.");
        } else {
            ctx.getContentResolver().insert(
                    PstoreContract.AppStateMonitorContract.CONTENT_URI,
                    buildValues(ctx.getPackageName(), state));
            // The result of insert is not inspected, so true only means the call returned without
            // throwing.
            return true;
        }
    }

    public static boolean disable(Context ctx) {
        return setState(ctx, RegistryState.STATE_DISABLED);
    }

    /**
     * Any value other than 0 or 1 makes both isEnabled and isDisabled return false.
     */
    public static boolean isEnabled(int state) {
        return state == RegistryState.STATE_ENABLED;
    }

    public static boolean isDisabled(int state) {
        return state == RegistryState.STATE_DISABLED;
    }
}
