package com.lanmeto.anyshare.testing;

import android.os.Environment;

import com.lanmeto.libcommon.utils.SharedPreference;

import docserver.DocServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Scanner;

/**
 * For a test: starts the document server stand-in on a free loopback port (data in a new temporary
 * folder, users from stubs/server/users.txt) and points the client's own server setting at it (the
 * preferences the server setting screen writes). Also points ARouter at this test's application.
 */
public class TestServer extends ExternalResource {
    public DocServer server;
    public File data;

    @Override
    protected void before() throws Throwable {
        resetRouter();
        data = Files.createTempDirectory("docserver").toFile();
        server = DocServer.start(0, data, new File("stubs/server/users.txt"));
        SharedPreference.setDomain("127.0.0.1");
        SharedPreference.putString("eacp", String.valueOf(server.port()));
        SharedPreference.putString("efast", String.valueOf(server.port()));
        SharedPreference.putBoolean("https_support_old_ver", false);
    }

    @Override
    protected void after() {
        server.stop();
        try {
            resetRouter();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in straight at the server and stores user and token as a login does; for tests of other jobs. */
    public JSONObject signIn(String account, String password) throws Exception {
        JSONObject reply = call("auth1", "getnew", new JSONObject().put("account", account).put("password", password).put("deviceinfo", new JSONObject()));
        SharedPreference.setAccount(account);
        SharedPreference.setUserId(reply.getString("userid"));
        SharedPreference.setTokenId(reply.getString("tokenid"));
        return reply;
    }

    /** One call to the server as the client sends it, for setting up state and reading it back. */
    public JSONObject call(String object, String method, JSONObject body) throws Exception {
        String url = "http://127.0.0.1:" + server.port() + "/v1/" + object + "?method=" + method
                + (SharedPreference.getTokenId().isEmpty() ? "" : "&userid=" + SharedPreference.getUserId() + "&tokenid=" + SharedPreference.getTokenId());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String text = scanner.hasNext() ? scanner.next() : "{}";
            if (status >= 400) {
                throw new IllegalStateException(status + " " + text);
            }
            return new JSONObject(text.startsWith("[") ? "{\"list\":" + text + "}" : text);
        }
    }

    /**
     * ARouter keeps the first application it was started with in static fields, and the provider
     * instances it made; a later test in the same JVM has a new application, whose new preferences
     * SharedPreference is pointed at (it opens them once per process). LeakCanary, which the
     * application installs at its start, refuses a second install in the same JVM: call this also
     * after a test, before the next application starts. Shared storage is mounted, as on a phone.
     */
    @SuppressWarnings("unchecked")
    public static void resetRouter() throws Exception {
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        Field providers = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("providers");
        providers.setAccessible(true);
        ((Map<Class<?>, Object>) providers.get(null)).clear();
        Field watcher = Class.forName("com.squareup.leakcanary.internal.LeakCanaryInternals").getDeclaredField("installedRefWatcher");
        watcher.setAccessible(true);
        watcher.set(null, null);
        Field preferences = SharedPreference.class.getDeclaredField("sp");
        preferences.setAccessible(true);
        preferences.set(null, RuntimeEnvironment.getApplication().getSharedPreferences("anyshare_pereference", 0));
        // As on a phone: shared storage is there (else the app writes its files relative to the working folder).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
