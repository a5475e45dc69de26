package com.lanmeto.anyshare.testing;

import com.lanmeto.libcommon.utils.SharedPreference;

import docserver.DocServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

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
        // SharedPreference opened its store once, from the first test's application; each test has a new one.
        Field store = SharedPreference.class.getDeclaredField("sp");
        store.setAccessible(true);
        store.set(null, RuntimeEnvironment.getApplication().getSharedPreferences("anyshare_pereference", 0));
        SharedPreference.setDomain("127.0.0.1");
        SharedPreference.putString("eacp", String.valueOf(server.port()));
        SharedPreference.putString("efast", String.valueOf(server.port()));
        SharedPreference.putBoolean("https_support_old_ver", false);
    }

    @Override
    protected void after() {
        server.stop();
        resetLeakWatcher();
    }

    /** LeakCanary refuses a second install in one JVM, and each test's new application installs it: forget the last one. */
    public static void resetLeakWatcher() {
        try {
            Field installed = Class.forName("com.squareup.leakcanary.internal.LeakCanaryInternals").getDeclaredField("installedRefWatcher");
            installed.setAccessible(true);
            installed.set(null, null);
        } catch (ReflectiveOperationException e) {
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
     * instances it made; a later test in the same JVM has a new application.
     */
    @SuppressWarnings("unchecked")
    public static void resetRouter() throws Exception {
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        Field providers = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("providers");
        providers.setAccessible(true);
        ((Map<Class<?>, Object>) providers.get(null)).clear();
    }
}
