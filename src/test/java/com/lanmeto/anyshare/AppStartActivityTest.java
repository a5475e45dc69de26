/*
 * Drives AppStartActivity in Robolectric through its privacy agreement dialog. It checks the
 * preference flags each choice writes and which screen the start opens next. agreementDialog idles
 * the main looper and returns the showing dialog. nextScreen polls the application's queue of
 * started activities for a limited time.
 */
package com.lanmeto.anyshare;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.login.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1: the start shows the privacy agreement; agreeing goes on to the next screen, refusing exits. */
@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {

    @Before
    public void setUp() throws Exception {
        // Reset both before and after, so each test starts from and leaves the same router state.
        TestServer.resetRouter();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.resetRouter();
    }

    @Test
    public void agreeingGoesOnToTheNextScreen() throws Exception {
        AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        agreementDialog().findViewById(R.id.txt_sure).performClick();

        // Defaults are the opposite of the expected values, so each check passes only if the key
        // was written.
        assertFalse(SharedPreference.getBoolean("server_agrrement", true));
        assertTrue(SharedPreference.getBoolean("agree_private", false));
        // No server is set yet, so after the splash time the login screen follows.
        Intent next = nextScreen(5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The start screen closes itself once it hands over.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingExits() throws Exception {
        AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        agreementDialog().findViewById(R.id.txt_cancel).performClick();
        // Runs the work the click posted before the flags and finishing state are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(SharedPreference.getBoolean("agree_private", true));
        // Nothing was agreed, so the start asks again next time (the start reads it with default true).
        assertTrue(SharedPreference.getBoolean("server_agrrement", true));
        assertTrue(activity.isFinishing());
        // Nothing may start within half a second after refusing.
        assertNull(nextScreen(500));
    }

    @Test
    public void aMessageLinkOpensTheNextScreenOnce() throws Exception {
        // Marks the agreement as already handled, so the start goes on without a click.
        SharedPreference.putBoolean("server_agrrement", false);
        Intent link = new Intent(RuntimeEnvironment.getApplication(), AppStartActivity.class)
                .putExtra("hasMessage", true).putExtra("messageType", "1").putExtra("messageId", "m1");
        Robolectric.buildActivity(AppStartActivity.class, link).setup();

        assertEquals(LoginActivity.class.getName(), nextScreen(5000).getComponent().getClassName());
        // nextScreen removes the intent it returns, so a second empty wait shows the link opened
        // only one screen.
        assertNull(nextScreen(1000));
    }

    @Test
    public void aServerLinkSetsTheServerOnlyOnceTheUserAgrees() throws Exception {
        SharedPreference.putBoolean("server_agrrement", false);
        // The host, both ports and the session ids travel as the link's host and query parameters.
        Uri link = Uri.parse("com.lanmeto.anyshare://127.0.0.1?eacpport=9998&efspport=9123&userid=u1&tokenid=t1");

        // Refused: nothing of the link is kept and the start goes on to the login screen.
        Robolectric.buildActivity(AppStartActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        agreementDialog().findViewById(R.id.negativeButton).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(5000).getComponent().getClassName());
        // Refusing leaves the domain and token at their empty defaults.
        assertEquals("", SharedPreference.getDomain());
        assertEquals("", SharedPreference.getTokenId());

        // Agreed: the link's server and session are set, and the start goes on with them.
        Robolectric.buildActivity(AppStartActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        agreementDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals("127.0.0.1", SharedPreference.getDomain());
        assertEquals("9998", SharedPreference.getString("eacp", ""));
        assertEquals("t1", SharedPreference.getTokenId());
        // Cleared in finally, so the next test does not inherit real service binding even if the
        // wait fails.
        System.setProperty("robolectric.bindRealServices", "true"); // the app's services, as on a phone
        try {
            // Only checks that some screen follows within 8 seconds.
            assertNotNull(nextScreen(8000));
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }

    private Dialog agreementDialog() {
        // The dialog is shown from posted work, so the looper is idled before the latest dialog is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private Intent nextScreen(long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        // A do-while, so the queue is checked at least once even for a short wait; polls every 50
        // ms and returns null on timeout.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }
}
