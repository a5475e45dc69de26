/*
 * Holds a helper that turns a digit string into touch events on the gesture screen, and one test
 * of the v5 settings tab. The test signs in as alice, uploads a 3 MiB file and reads her quota
 * from the server. It checks the tab's quota line and account text against those values. It then
 * turns on the gesture lock through the lock and gesture-edit screens, drawing "1235" twice.
 * Finally it checks the easy-lock preference, the stored pin and the reopened lock screen's switch
 * and change row.
 */
package com.lanmeto.anyshare.zfive.setting;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.account.db.AccountDb;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.V5Rest;
import com.lanmeto.anyshare.zfive.setting.ui.gesturelock.Five_ANLockActivity;
import com.lanmeto.anyshare.zfive.setting.ui.gesturelock.Five_GestureEditActivity;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** V8: the v5 settings page shows the user's account and quota; its gesture lock entry sets a gesture. */
@RunWith(RobolectricTestRunner.class)
public class FiveSettingsTest {
    @Rule
    public TestServer server = new TestServer();

    /** Draws a gesture through the numbered points (1-9) of the gesture screen. */
    public static void draw(View container, String code) {
        // Child 1 holds the nine point views in order, so digit '1' maps to index 0. Child 0 is
        // the view that receives the touches.
        ViewGroup points = (ViewGroup) ((ViewGroup) container).getChildAt(1);
        View line = ((ViewGroup) container).getChildAt(0);
        // Every event uses this one time as both its down time and its event time.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < code.length(); i++) {
            // For "1235" the indexes are 0, 1, 2 and 4.
            View p = points.getChildAt(code.charAt(i) - '1');
            // The centre of the point's bounds within its parent; for example, left 0 and right
            // 200 give x = 100.
            float x = (p.getLeft() + p.getRight()) / 2f, y = (p.getTop() + p.getBottom()) / 2f;
            // The first point starts the stroke with ACTION_DOWN, and each later point extends it
            // with ACTION_MOVE.
            line.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Ends the stroke; the gesture is made of the points passed before this event.
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void settingsShowQuotaAndSetAGestureLock() throws Exception {
        V5Rest.session(server, "alice", "Alice123");
        // A 3 MiB file makes the used quota nonzero, so the displayed used value is not zero.
        V5Rest.upload(server, V5Rest.userDoc(server), "big.bin", new byte[3 * 1024 * 1024]);
        // The first quota entry supplies the "used" and "quota" values the tab must display.
        JSONObject quota = server.call("quota", "getuserquota", new JSONObject()).getJSONArray("quotainfos").getJSONObject(0);
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.setStringValue("username", "Alice", context);

        Five_MainActivity main = V5Rest.open(Five_MainActivity.class, new Intent(context, Five_MainActivity.class));
        // Index 3 selects the tab whose views hold the quota and account text read below.
        main.selectTab(3);
        TextView quotaText = main.findViewById(R.id.tv_userquota);
        // The expected line is built from the app's own format string and decimal size formatter,
        // so the test does not depend on exact byte counts.
        String expected = String.format(context.getString(R.string.fragment_personal_seting),
                FileCacheManager.formatFileSizeDecimal(quota.getLong("used")), FileCacheManager.formatFileSizeDecimal(quota.getLong("quota")));
        // The text view may be null until the tab's views exist; the wait tolerates that.
        V5Rest.waitFor("the quota", () -> quotaText != null && expected.equals(quotaText.getText().toString()));
        // Shows the login account "alice", not the "Alice" stored under the username preference
        // above.
        assertEquals("alice", ((TextView) main.findViewById(R.id.tv_personal_account)).getText().toString());

        // gesture lock: the settings entry, its switch, then the same gesture twice
        V5Rest.click(main.findViewById(R.id.rl_gesture_password));
        // V5Rest.started returns the intent that the click launched, and that intent opens the
        // lock screen.
        Five_ANLockActivity lock = V5Rest.open(Five_ANLockActivity.class, V5Rest.started(Five_ANLockActivity.class));
        CheckBox lockSwitch = lock.findViewById(R.id.cb_gestrue_switch);
        lockSwitch.performClick();
        Intent edit = V5Rest.started(Five_GestureEditActivity.class);
        // The edit screen must be started with action 1028; a missing extra would read as 0 and
        // fail here.
        assertEquals(1028, edit.getIntExtra("action", 0));
        Five_GestureEditActivity gesture = V5Rest.open(Five_GestureEditActivity.class, edit);
        View container = gesture.findViewById(R.id.gesture_container);
        // The first drawing makes the tip ask for the pattern again.
        draw(container, "1235");
        V5Rest.waitFor("the second round", () -> context.getString(R.string.set_gesture_pattern_again)
                .equals(((TextView) gesture.findViewById(R.id.text_tip)).getText().toString()));
        // The same digits a second time confirm the gesture, after which the screen finishes.
        draw(container, "1235");
        V5Rest.waitFor("the saved gesture", gesture::isFinishing);

        assertTrue(AppPreferences.isEasyLock(context));
        assertEquals("1235", new AccountDb(context).getPin("alice", "127.0.0.1"));
        // A freshly opened lock screen must reflect the saved state: switch checked and the
        // change-lock row visible.
        lock = V5Rest.open(Five_ANLockActivity.class, new Intent(context, Five_ANLockActivity.class));
        assertTrue(((CheckBox) lock.findViewById(R.id.cb_gestrue_switch)).isChecked());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.rl_change_lock).getVisibility());
    }
}
