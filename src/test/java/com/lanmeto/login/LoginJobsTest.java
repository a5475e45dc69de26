/*
 * Runs each login flow end to end through the real activities against a TestServer, and holds
 * static helpers that the rules test reuses. The flows cover the server setting, account sign-in
 * with history, the SMS second factor, the forgotten-password web page bridge, third-party sign-on
 * with a good and a refused ticket, a forced password change, and sign-out after an expired token.
 * Robolectric does not create launched activities and the app answers asynchronously, so each test
 * builds the next activity from the recorded intent, hands its result back with receiveResult, and
 * uses waitFor, which advances the main looper and sleeps between polls until a condition holds or
 * 30 seconds pass.
 */
package com.lanmeto.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.base.ErrorCodeService;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.utils.RemoteReceiver;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.login.databinding.ActivitySmscodeBinding;
import com.lanmeto.login.history.HistoryPopup;
import com.lanmeto.login.ui.ANThirdCertificateActivity;
import com.lanmeto.login.ui.ForgetPasswordActivity;
import com.lanmeto.login.ui.LoginActivity;
import com.lanmeto.login.ui.SmsVcodeActivity;
import com.lanmeto.login.ui.UpdatePwdActivity;
import com.lanmeto.modulebase.provider.LoginProvider;
import com.lanmeto.modulebase.transport.TransportProviderHolder;

import docserver.DocServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The login part's jobs L1-L7, each through the program's own screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @Rule
    public TestServer server = new TestServer();

    /** L1: the server setting screen checks the address and ports it is given and keeps them. */
    @Test
    public void serverSettingPingsAndSaves() throws Exception {
        // A second server on the fixed ports 9998 and 9123, the numbers typed into the form below,
        // so the check has something to reach; the finally block stops it whatever the outcome.
        DocServer standard = DocServer.start(9998, 9123, Files.createTempDirectory("docserver").toFile(), new File("stubs/server/users.txt"), false);
        try {
            // With no domain saved, the login screen opens on page 1, the server-setting page, as
            // asserted next.
            SharedPreference.setDomain("");
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertEquals(1, activity.getViewPager().getCurrentItem());
            View page = activity.getServerSettingFragment().getView();
            ((EditText) page.findViewById(R.id.et_serverAddress)).setText("127.0.0.1");
            ((EditText) page.findViewById(R.id.et_appServicePort)).setText("9998");
            ((EditText) page.findViewById(R.id.et_dataServicePort)).setText("9123");
            page.findViewById(R.id.tv_configServerAddress).performClick();

            // The saved port is polled because saving follows the asynchronous check; the other
            // values are then read directly.
            waitFor(() -> "9998".equals(SharedPreference.getEacp()));
            assertEquals("127.0.0.1", SharedPreference.getDomain());
            assertEquals("9123", SharedPreference.getEfast());
            assertFalse(SharedPreference.https());
            assertEquals(0, activity.getViewPager().getCurrentItem());
        } finally {
            standard.stop();
        }
    }

    /** L2: account and password sign the user in, and the account goes into the login history. */
    @Test
    public void accountLoginSignsInAndKeepsHistory() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = userLoginPage(activity);
        signIn(page, "alice", "Alice123");

        // The login screen finishing marks success; the server's user record, the stored user id
        // and name, and the history entry for the domain are then checked.
        waitFor(activity::isFinishing);
        JSONObject user = server.call("user", "get", new JSONObject());
        assertEquals("alice", user.getString("account"));
        assertEquals(user.getString("userid"), SharedPreference.getUserId());
        assertEquals("Alice Zhang", SharedPreference.getString("username", ""));
        assertEquals("alice", new HistoryPopup(activity).getHistoryValue(SharedPreference.getDomain()));
    }

    /** L3: with SMS second factor on, the code sent to the user's phone signs the user in. */
    @Test
    public void smsCodeSignsIn() throws Exception {
        // Turns the SMS second factor on, which restarts the server; this comes before the login
        // screen is built so the screen uses the new port.
        new Config(server).set("auth_by_sms", true);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        signIn(userLoginPage(login.get()), "alice", "Alice123");

        // The SMS screen is started for a result from the login screen and is built here from that
        // intent.
        ShadowActivity.IntentForResult sms = waitForStarted(login.get());
        SmsVcodeActivity smsActivity = Robolectric.buildActivity(SmsVcodeActivity.class, sms.intent).setup().get();
        ActivitySmscodeBinding binding = DataBindingUtil.getBinding(smsActivity.contentView);
        // The code is read from the server's outbox for the test phone address.
        binding.etVcode.setText(new Config(server).lastCode("sms:13800000001"));
        waitFor(binding.tvLogin::isEnabled);
        binding.tvLogin.performClick();

        waitFor(smsActivity::isFinishing);
        // Result code 7702 is checked, then handed with the result intent to the login screen,
        // since Robolectric does not deliver results itself.
        assertEquals(7702, shadowOf(smsActivity).getResultCode());
        shadowOf(login.get()).receiveResult(sms.intent, 7702, shadowOf(smsActivity).getResultIntent());
        waitFor(login.get()::isFinishing);
        assertEquals("alice", server.call("user", "get", new JSONObject()).getString("account"));
    }

    /** L4: the forgotten-password page gets the server setting from the app and reports back through it. */
    @Test
    public void forgottenPasswordPageWorksThroughTheBridge() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        userLoginPage(login).findViewById(R.id.tv_forgetPassword).performClick();
        ForgetPasswordActivity page = Robolectric.buildActivity(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The web view is the first child of the content view's first child; its shadow records
        // loaded URLs and registered JavaScript interfaces.
        ShadowWebView web = shadowOf((WebView) ((ViewGroup) ((ViewGroup) page.contentView).getChildAt(0)).getChildAt(0));
        assertEquals("file:///android_asset/webpage/forget_password.html", web.getLastLoadedUrl());
        String html = new String(page.getAssets().open("webpage/forget_password.html").readAllBytes(), StandardCharsets.UTF_8);
        // The page asset must both call jsobj.callJS() and define forgetPassword with the six
        // parameters the bridge fills in.
        assertTrue(html.contains("jsobj.callJS()") && html.contains("function forgetPassword(lang, protocol, host, eacp, efast, color)"));

        // The bridge is fetched by the name jsobj that the page uses, and is called directly as
        // the page's script would call it.
        ForgetPasswordActivity.JsBridge bridge = (ForgetPasswordActivity.JsBridge) web.getJavascriptInterface("jsobj");
        bridge.callJS();
        waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:forgetPassword("));
        String port = String.valueOf(server.server.port());
        // The TestServer answers both services on one port, so that port appears as both eacp and
        // efast after the protocol and host.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("'http','127.0.0.1','" + port + "','" + port + "'"));
        // The arguments 13 and 0 must produce the reset message; backToLogin then finishes the
        // page.
        bridge.toastErrorMessage(13, 0);
        assertToast("The password has been reset.");
        bridge.backToLogin();
        assertTrue(page.isFinishing());
    }

    /** L5: third-party sign-in: the ticket the sign-on page hands back signs the user in. */
    @Test
    public void thirdPartyTicketSignsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View third = login.getUserLoginFragment().getView().findViewById(R.id.tv_third_login);
        waitFor(third::isShown);
        third.performClick();
        ShadowActivity.IntentForResult started = waitForStarted(login);
        ANThirdCertificateActivity certificate = Robolectric.buildActivity(ANThirdCertificateActivity.class, started.intent).setup().get();
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) certificate.contentView.findViewById(R.id.fl_search_share_webview_parent)).getChildAt(0)).getChildAt(0);
        String base = "http://127.0.0.1:" + server.server.port();
        // The sign-on screen first loads the server's /sso/login page.
        assertEquals(base + "/sso/login", shadowOf(web).getLastLoadedUrl());

        // The user signs in on the sign-on page, which then sends the web view to its "done" address.
        HttpURLConnection form = (HttpURLConnection) new URL(base + "/sso/login").openConnection();
        // Redirects are off so the 302 and its Location header can be read; that address is then
        // passed to the web view client as the page's next navigation, and true means the app
        // handled it.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write("account=alice&password=Alice123".getBytes(StandardCharsets.UTF_8));
        assertEquals(302, form.getResponseCode());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, form.getHeaderField("Location")));

        waitFor(certificate::isFinishing);
        // As in the SMS flow, result code 7702 and its intent go back to the login screen by hand.
        assertEquals(7702, shadowOf(certificate).getResultCode());
        shadowOf(login).receiveResult(started.intent, 7702, shadowOf(certificate).getResultIntent());
        waitFor(login::isFinishing);
        assertEquals("alice", server.call("user", "get", new JSONObject()).getString("account"));
    }

    /** L5: a ticket the server refuses: the sign-on page says why instead of staying silent. */
    @Test
    public void thirdPartyRefusedTicketIsReported() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View third = login.getUserLoginFragment().getView().findViewById(R.id.tv_third_login);
        waitFor(third::isShown);
        third.performClick();
        ANThirdCertificateActivity certificate = Robolectric.buildActivity(ANThirdCertificateActivity.class, waitForStarted(login).intent).setup().get();
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) certificate.contentView.findViewById(R.id.fl_search_share_webview_parent)).getChildAt(0)).getChildAt(0);

        // A done address carrying a ticket the server refuses; the screen must show the server's
        // reason and stay open.
        String done = "http://127.0.0.1:" + server.server.port() + "/sso/done?ticket=stale";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done));
        assertToast("invalid or expired ticket");
        assertFalse(certificate.isFinishing());
    }

    /** L6: the server asks for a new password at sign-in; the change screen sets it and it signs in. */
    @Test
    public void passwordChangeWhenTheServerAsksForIt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = userLoginPage(login);
        // Signing in with this account makes the server ask for a password change; the dialog's
        // positive button leads to the change screen.
        signIn(page, "dave", "Dave1234");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(com.lanmeto.libcommon.R.id.positiveButton).performClick();

        ShadowActivity.IntentForResult started = waitForStarted(login);
        UpdatePwdActivity change = Robolectric.buildActivity(UpdatePwdActivity.class, started.intent).setup().get();
        ((EditText) change.contentView.findViewById(R.id.et_newPwd)).setText("Dave5678");
        ((EditText) change.contentView.findViewById(R.id.et_confirmNewPwd)).setText("Dave5678");
        change.contentView.findViewById(R.id.tv_submit).performClick();
        waitFor(change::isFinishing);
        // Result 7703 is handed back without data, then the same page signs in with the new
        // password.
        assertEquals(7703, shadowOf(change).getResultCode());

        shadowOf(login).receiveResult(started.intent, 7703, null);
        signIn(page, "dave", "Dave5678");
        waitFor(login::isFinishing);
        assertEquals("dave", server.call("user", "get", new JSONObject()).getString("account"));
    }

    /**
     * L7: a request answered "token expired" signs the user out here too, and the start screen
     * comes back, which leads to the login screen.
     */
    @Test
    public void expiredTokenSignsOutAndLeadsToLogin() throws Exception {
        // The session is made at the server first, so stored user and token ids exist for the
        // revoked-token request.
        server.signIn("alice", "Alice123");
        SharedPreference.putBoolean("server_agrrement", false);
        // Both are set up before any request so the expired-token answer can be handled when it
        // arrives.
        Robolectric.buildService(ErrorCodeService.class).create();
        new RemoteReceiver(RuntimeEnvironment.getApplication());
        // Revoking the token at the server makes the next request that uses it come back expired.
        server.call("auth1", "revoketoken", new JSONObject().put("tokenid", SharedPreference.getTokenId()));

        ((LoginProvider) ARouter.getInstance().build("/login/LoginProvider").navigation()).loadUserInfo(SharedPreference.getUserId(), SharedPreference.getTokenId(), null);
        // loadUserInfo with the revoked token brings that answer; sign-out shows as both stored
        // ids becoming empty.
        waitFor(() -> SharedPreference.getUserId().isEmpty() && SharedPreference.getTokenId().isEmpty());

        assertNotNull("the transport provider", TransportProviderHolder.getInstance().getTransportProvider());
        // Sign-out starts the start screen from the application; building it from that intent
        // should in turn start the login screen.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), start.getComponent().getClassName());
        Robolectric.buildActivity(AppStartActivity.class, start).setup();
        Intent next = waitForStarted(RuntimeEnvironment.getApplication());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The user login page once the server's sign-in options are shown, switched to account and
     * password. The server is in the server history, as the start screen records it.
     */
    public static View userLoginPage(LoginActivity activity) throws InterruptedException {
        // Removes any login history kept for the current domain before the page is used.
        new HistoryPopup(activity).deleteHistory(SharedPreference.getDomain());
        View page = activity.getUserLoginFragment().getView();
        View switchLogin = page.findViewById(R.id.tv_switchlogin);
        // The switch link appears only once the server's sign-in options are shown; clicking it
        // selects account and password.
        waitFor(() -> switchLogin.isShown());
        switchLogin.performClick();
        return page;
    }

    /**
     * Fills account and password and ticks the agreement box; the enabled check makes a disabled
     * button fail here instead of the click doing nothing.
     */
    public static void signIn(View page, String account, String password) {
        ((EditText) page.findViewById(R.id.et_account)).setText(account);
        ((EditText) page.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) page.findViewById(R.id.cb_user_agreement_and_privacy_policy)).setChecked(true);
        assertTrue(page.findViewById(R.id.tv_login).isEnabled());
        page.findViewById(R.id.tv_login).performClick();
    }

    /** The server stand-in's settings and outbox (its data folder). */
    static class Config {
        private final TestServer server;

        Config(TestServer server) {
            this.server = server;
        }

        /** Restarts the server stand-in with one setting of its config.json changed. */
        void set(String key, Object value) throws Exception {
            // The server is stopped before its config.json is rewritten, then restarted on port 0
            // (any free port) over the same data folder; the new port is saved as both eacp and
            // efast so the app talks to the restarted server.
            server.server.stop();
            File file = new File(server.data, "config.json");
            JSONObject config = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).put(key, value);
            Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
            server.server = DocServer.start(0, server.data, new File("stubs/server/users.txt"));
            SharedPreference.putString("eacp", String.valueOf(server.server.port()));
            SharedPreference.putString("efast", String.valueOf(server.server.port()));
        }

        /** The last code the server stand-in sent to an address. */
        String lastCode(String to) throws Exception {
            String code = null;
            // Each outbox line is tab-separated, with the address in field 1 and the message in
            // field 2; the last matching line wins and only the digits of its message are kept, so
            // "code: 123456" gives "123456"; null if no line matches.
            for (String line : Files.readAllLines(new File(server.data, "outbox.txt").toPath())) {
                String[] fields = line.split("\\t");
                if (fields[1].equals(to)) {
                    code = fields[2].replaceAll("\\D", "");
                }
            }
            return code;
        }
    }

    /**
     * Polls until the activity has started another for a result; each poll removes the entry it
     * reads, so the returned entry is not seen again.
     */
    static ShadowActivity.IntentForResult waitForStarted(Activity activity) throws InterruptedException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /**
     * The same wait for activities started from the application context, returning the plain
     * intent.
     */
    static Intent waitForStarted(Application app) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits until the last message ToastUtils showed is the one expected. */
    static void assertToast(String expected) throws InterruptedException {
        // Reads the text view inside the custom toast layout; the text stays null while no toast
        // exists.
        String[] shown = new String[1];
        try {
            waitFor(() -> expected.equals(shown[0] = ShadowToast.getLatestToast() == null ? null
                    : ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.lanmeto.libcommon.R.id.tv_toast_text)).getText().toString()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, shown[0]);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 30-second deadline; each round advances the main looper by 50 ms so posted work runs,
        // then sleeps 20 ms so work on other threads can finish.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
