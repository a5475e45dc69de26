/*
 * Tests the login screen against test servers: sign-in with a password, refusal of a wrong
 * password, and a server setting that is kept only after the address answers. openLogin writes the
 * isFirstLogin preference before opening the screen, and in these tests false starts the pager on
 * page 0 (login) while true starts it on page 1 (server setting). typeAndLogin fills in the
 * account and password fields and taps login. Results are read back from AppPreferences and, for
 * the session, by asking the server whom the stored token belongs to.
 */
package com.lanmeto.anyshare.zfive.login;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.V5Rest;
import com.lanmeto.anyshare.zfive.login.ui.Five_LoginActivity;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

import docserver.DocServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** V2: the v5 login screen: server setting (checked by a ping before it is kept) and sign-in with a password. */
@RunWith(RobolectricTestRunner.class)
public class FiveLoginTest {
    @Rule
    public TestServer server = new TestServer();

    private Five_LoginActivity openLogin(boolean firstLogin) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This must be written before the activity opens, because the screen's starting page
        // follows it.
        AppPreferences.setBooleanValue("isFirstLogin", firstLogin, context);
        return V5Rest.open(Five_LoginActivity.class, new Intent(context, Five_LoginActivity.class));
    }

    private void typeAndLogin(Five_LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void loginWithPasswordOpensTheMainScreenWithAValidSession() throws Exception {
        V5Rest.session(server, null, null);
        Context context = RuntimeEnvironment.getApplication();
        Five_LoginActivity login = openLogin(false);
        assertEquals(0, login.getViewPager().getCurrentItem());

        typeAndLogin(login, "alice", "Alice123");

        V5Rest.started(Five_MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("alice", AppPreferences.getAccount(context));
        // the stored session is one the server accepts, and it is alice's
        SharedPreference.setUserId(AppPreferences.getUserId(context));
        SharedPreference.setTokenId(AppPreferences.getTokenId(context));
        assertEquals("alice", server.call("user", "get", new JSONObject()).getString("account"));
    }

    @Test
    public void wrongPasswordKeepsTheLoginScreenWithoutASession() throws Exception {
        V5Rest.session(server, null, null);
        Context context = RuntimeEnvironment.getApplication();
        Five_LoginActivity login = openLogin(false);

        typeAndLogin(login, "alice", "wrong-password");

        String refused = context.getString(R.string.login_fail);
        V5Rest.waitFor("the refusal", () -> refused.equals(V5Rest.toast()));
        // An empty token id means no session was stored.
        assertEquals("", AppPreferences.getTokenId(context));
        // No activity was started, so the main screen never opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // the form is usable again
        TextView button = login.findViewById(R.id.tv_login);
        assertEquals(context.getString(R.string.login_login), button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void serverSettingKeepsOnlyAnAddressThatAnswers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the standard ports: the screen then talks plain http to them
        DocServer standard = DocServer.start(9998, 9123, Files.createTempDirectory("docserver").toFile(), new File("stubs/server/users.txt"), false);
        try {
            // Clearing the domain first lets the test tell when a setting was saved.
            AppPreferences.setDomain(context, "");
            Five_LoginActivity login = openLogin(true);
            assertEquals(1, login.getViewPager().getCurrentItem());
            EditText address = login.findViewById(R.id.et_serverAddress);
            EditText appPort = login.findViewById(R.id.et_appServicePort);
            ((EditText) login.findViewById(R.id.et_dataServicePort)).setText("9123");

            // not an address: refused before any request
            address.setText("300.1.2.3");
            appPort.setText("9998");
            login.findViewById(R.id.tv_configServerAddress).performClick();
            V5Rest.waitFor("the address check", () -> context.getString(R.string.login_ip_notvalid).equals(V5Rest.toast()));
            // an address where nothing answers: not kept
            address.setText("127.0.0.1");
            // Nothing listens on 9124, so the ping fails and the setting is not saved.
            appPort.setText("9124");
            login.findViewById(R.id.tv_configServerAddress).performClick();
            V5Rest.waitFor("the failed ping", () -> context.getString(R.string.login_config_server_notvalid).equals(V5Rest.toast()));
            assertEquals("", AppPreferences.getDomain(context));

            // the server answers on both ports: kept, and the login page comes back
            appPort.setText("9998");
            login.findViewById(R.id.tv_configServerAddress).performClick();
            V5Rest.waitFor("the saved setting", () -> "127.0.0.1".equals(AppPreferences.getDomain(context)));
            // The app port and the data port are stored under "eacp" and "efast".
            assertEquals("9998", AppPreferences.getStringValue("eacp", "", context));
            assertEquals("9123", AppPreferences.getStringValue("efast", "", context));
            // The read defaults to true, so getting false proves the save wrote it.
            assertFalse(AppPreferences.getBooleanValue("https_support_old_ver", true, context));
            // After the save, the pager returns to the login page.
            V5Rest.waitFor("the login page", () -> login.getViewPager().getCurrentItem() == 0);
        } finally {
            standard.stop();
        }
    }
}
