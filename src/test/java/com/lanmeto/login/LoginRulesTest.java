/*
 * Checks the rules and error paths around login, reusing LoginJobsTest's helpers for page setup,
 * sign-in, waiting, started activities and toast checks. The cases cover when the login button is
 * enabled, a wrong password and the captcha after repeated failures, an invalid server address or
 * port, a wrong SMS code, the user agreement, single sign-on, sign-in when the account's database
 * folder cannot be made, and logout ending the server session.
 */
package com.lanmeto.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanmeto.anyshare.common.LogoutHelper;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.login.databinding.ActivitySmscodeBinding;
import com.lanmeto.login.ui.AscLoginActivity;
import com.lanmeto.login.ui.LoginActivity;
import com.lanmeto.login.ui.SmsVcodeActivity;
import com.lanmeto.login.ui.UserAgreementActivity;
import com.lanmeto.modulebase.transport.TransportProviderHolder;

import android.databinding.DataBindingUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static com.lanmeto.login.LoginJobsTest.signIn;
import static com.lanmeto.login.LoginJobsTest.assertToast;
import static com.lanmeto.login.LoginJobsTest.userLoginPage;
import static com.lanmeto.login.LoginJobsTest.waitFor;
import static com.lanmeto.login.LoginJobsTest.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the login jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void loginStaysOffWhileAFieldIsEmpty() throws Exception {
        View page = userLoginPage(Robolectric.buildActivity(LoginActivity.class).setup().get());
        View login = page.findViewById(R.id.tv_login);
        ((EditText) page.findViewById(R.id.et_account)).setText("alice");
        // The button follows both fields: the account alone leaves it off, both turn it on, and
        // clearing either turns it off again.
        assertFalse(login.isEnabled());
        ((EditText) page.findViewById(R.id.et_password)).setText("Alice123");
        assertTrue(login.isEnabled());
        ((EditText) page.findViewById(R.id.et_account)).setText("");
        assertFalse(login.isEnabled());
    }

    @Test
    public void wrongPasswordIsRefusedAndRepeatedFailuresAskForACaptcha() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = userLoginPage(activity);
        View login = page.findViewById(R.id.tv_login);
        signIn(page, "alice", "Wrong123");
        // A wrong password gives a toast, stores no token and does not yet show the captcha row.
        assertToast("Wrong account or password.");
        assertTrue(SharedPreference.getTokenId().isEmpty());
        assertFalse(page.findViewById(R.id.ll_login_vcode).isShown());

        // Two more attempts make three failures in all, after which the captcha row and its image
        // appear; each retry waits until the button can be clicked again.
        for (int i = 0; i < 2; i++) {
            waitFor(login::isClickable);
            login.performClick();
        }
        waitFor(page.findViewById(R.id.ll_login_vcode)::isShown);
        assertNotNull(((ImageView) page.findViewById(R.id.iv_login_vcode)).getDrawable());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serverSettingRefusesAnInvalidAddressOrPort() throws Exception {
        // With no domain saved, opening the screen asks for an address before anything is typed.
        SharedPreference.setDomain("");
        String port = SharedPreference.getEacp();
        View page = Robolectric.buildActivity(LoginActivity.class).setup().get().getServerSettingFragment().getView();
        assertToast("Please set the server address first.");
        ((EditText) page.findViewById(R.id.et_serverAddress)).setText("300.1.1.1");
        // 300 is above 255, the most one part of an address can hold.
        page.findViewById(R.id.tv_configServerAddress).performClick();
        assertToast("The IP address is not valid.");
        ((EditText) page.findViewById(R.id.et_serverAddress)).setText("127.0.0.1");
        ((EditText) page.findViewById(R.id.et_appServicePort)).setText("70000");
        // 70000 is above 65535, the largest port.
        page.findViewById(R.id.tv_configServerAddress).performClick();
        assertToast("The port is not valid.");
        // After both refusals nothing is saved: the domain stays empty and the port keeps its
        // earlier value.
        assertEquals("", SharedPreference.getDomain());
        assertEquals(port, SharedPreference.getEacp());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        new LoginJobsTest.Config(server).set("auth_by_sms", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(userLoginPage(login), "alice", "Alice123");
        SmsVcodeActivity sms = Robolectric.buildActivity(SmsVcodeActivity.class, waitForStarted(login).intent).setup().get();
        ActivitySmscodeBinding binding = DataBindingUtil.getBinding(sms.contentView);
        String code = new LoginJobsTest.Config(server).lastCode("sms:13800000001");
        // Adds one to the real code modulo 1,000,000 and pads to six digits, so the result always
        // differs: 123456 gives 123457 and 999999 gives 000000.
        binding.etVcode.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        waitFor(binding.tvLogin::isEnabled);
        binding.tvLogin.performClick();

        assertToast("The SMS code is wrong.");
        // The SMS screen stays open and no token is stored.
        assertFalse(sms.isFinishing());
        assertTrue(SharedPreference.getTokenId().isEmpty());
    }

    @Test
    public void userAgreementIsAskedForAndKeptAtTheServer() throws Exception {
        // With the agreement set to pop up, sign-in starts the agreement screen carrying the
        // server's terms text.
        new LoginJobsTest.Config(server).set("autoPopUserAgreement", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(userLoginPage(login), "alice", "Alice123");
        ShadowActivity.IntentForResult started = waitForStarted(login);
        assertEquals("Terms of use of this document server.", started.intent.getStringExtra("agreementText"));
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, started.intent).setup().get();
        agreement.agreeButton.performClick();

        waitFor(agreement::isFinishing);
        // The agreement screen's own result is passed back; the login screen then finishes and the
        // server records the acceptance.
        shadowOf(login).receiveResult(started.intent, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        waitFor(login::isFinishing);
        JSONObject user = server.call("user", "get", new JSONObject());
        assertTrue(user.getBoolean("agreedtotermsofuse"));
    }

    /** The single sign-on page hands over user and token; the screen keeps the session and goes on. */
    @Test
    public void singleSignOnKeepsTheSession() throws Exception {
        // A session is made directly at the server and handed to save, as the single sign-on page
        // would hand it.
        JSONObject session = server.call("auth1", "getnew", new JSONObject().put("account", "bob").put("password", "Bob12345").put("deviceinfo", new JSONObject()));
        AscLoginActivity asc = Robolectric.buildActivity(AscLoginActivity.class).setup().get();
        asc.save(session.getString("userid"), session.getString("tokenid"));

        waitFor(asc::isFinishing);
        assertEquals("bob", SharedPreference.getAccount());
        assertEquals("Bob Li", SharedPreference.getString("username", ""));
        // The token lifetime is polled since it may be stored after the screen finishes; 3600 is
        // the value expected from the server.
        waitFor(() -> SharedPreference.getInt("token_expires", -1) == 3600);
    }

    /** Storage that cannot hold the account's database: signing in still works, with the gesture lock off. */
    @Test
    public void signInWithoutTheAccountsDatabaseFile() throws Exception {
        new SdcardFileUtil();
        // A plain file is created where the account's database folder would go, so that folder
        // cannot be made.
        File folder = new File(SdcardFileUtil.SDPATH + "db/alice");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(userLoginPage(activity), "alice", "Alice123");

        waitFor(activity::isFinishing);
        assertEquals("alice", SharedPreference.getAccount());
        // Sign-in still finishes, and the gesture lock stays off.
        assertFalse(SharedPreference.getLock());
    }

    /** Log out: the session ends at the server too, and the login screen opens. */
    @Test
    public void logoutEndsTheSessionAtTheServer() throws Exception {
        assertNotNull("the transport provider", TransportProviderHolder.getInstance().getTransportProvider());
        server.signIn("alice", "Alice123");
        String token = SharedPreference.getTokenId();
        // The user id is cleared at once, while the token id is cleared later, so only the token
        // id is polled.
        LogoutHelper.logout(RuntimeEnvironment.getApplication());

        assertTrue(SharedPreference.getUserId().isEmpty());
        Intent next = waitForStarted(RuntimeEnvironment.getApplication());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        waitFor(() -> SharedPreference.getTokenId().isEmpty());
        // The old token must now be refused: server.call throws an IllegalStateException whose
        // message starts with the HTTP status, here 401.
        try {
            server.call("user", "get", new JSONObject().put("tokenid", token));
            throw new AssertionError("the token still works");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage().startsWith("401"));
        }
    }
}
