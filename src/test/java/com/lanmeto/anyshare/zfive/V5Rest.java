package com.lanmeto.anyshare.zfive;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** For the v5 screen tests: a v5 server session, waiting on the main looper, the next started screen. */
public class V5Rest {

    /** The client takes the stand-in for a v5 server; with account, the user is signed in as the login stores it. */
    public static void session(TestServer server, String account, String password) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharedPreference.setServerVersion("5.0");
        services();
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.setDomain(context, "127.0.0.1");
        AppPreferences.setStringValue("eacp", String.valueOf(server.server.port()), context);
        AppPreferences.setStringValue("efast", String.valueOf(server.server.port()), context);
        AppPreferences.setBooleanValue("https_support_old_ver", false, context);
        if (account != null) {
            org.json.JSONObject reply = server.signIn(account, password);
            AppPreferences.setAccount(context, account);
            AppPreferences.setUserId(context, reply.getString("userid"));
            AppPreferences.setTokenId(context, reply.getString("tokenid"));
            // the account's database, as the login opens it
            String db = new com.lanmeto.libcommon.zfive.util.FileCacheManager(context).createCacheFile("db/" + account + "/anyshare.db").getAbsolutePath();
            com.lanmeto.libcommon.zfive.util.DatabaseManager.getInstance(context, db);
            com.lanmeto.anyshare.zfive.util.DatabaseHelper.getHelper(context, db);
        }
    }

    /** As Android does, each of the app's services is made when the app first binds it. */
    public static void services() {
        System.setProperty("robolectric.bindRealServices", "true");
        // as the start does for a v5 server: the network service is bound before the transfers
        com.lanmeto.anyshare.zfive.common.Five_NetServiceHelper.getInstance().bindNetService();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the app to start a screen of this type and returns the intent it used. */
    public static Intent started(Class<? extends Activity> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        waitFor("the start of " + type.getSimpleName(), () -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The signed-in user's personal library (docid). */
    public static String userDoc(TestServer server) throws Exception {
        org.json.JSONArray docs = server.call("entrydoc", "get", new org.json.JSONObject()).getJSONArray("docinfos");
        for (int i = 0; i < docs.length(); i++) {
            if ("userdoc".equals(docs.getJSONObject(i).getString("doctype"))) {
                return docs.getJSONObject(i).getString("docid");
            }
        }
        throw new IllegalStateException("no personal library");
    }

    /** Puts a file into the folder with the server's upload calls; returns its docid. */
    public static String upload(TestServer server, String folder, String name, byte[] data) throws Exception {
        org.json.JSONObject begin = server.call("file", "osbeginupload", new org.json.JSONObject().put("docid", folder).put("name", name).put("length", data.length));
        org.json.JSONArray auth = begin.getJSONArray("authrequest");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(auth.getString(1)).openConnection();
        c.setRequestMethod(auth.getString(0));
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(data);
        }
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException("upload " + c.getResponseCode());
        }
        server.call("file", "osendupload", new org.json.JSONObject().put("docid", begin.getString("docid")).put("rev", begin.getString("rev")));
        return begin.getString("docid");
    }

    /** The item the v5 file list hands to the preview, share and comment screens. */
    public static com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem item(TestServer server, String docid, String name, long size) throws Exception {
        com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem item = new com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem();
        item.docid = docid;
        item.docname = name;
        item.display = name;
        item.size = size;
        item.mIsDirectory = size < 0;
        item.doctype = "userdoc";
        return item;
    }

    /** A tap: ButterKnife takes the next tap only after the main looper has run. */
    public static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type under root. */
    public static <T extends android.view.View> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The adapter the app set on the list (without the list's own footer). */
    public static android.widget.Adapter adapter(android.widget.AdapterView<?> list) {
        android.widget.Adapter a = list.getAdapter();
        return a instanceof android.widget.WrapperListAdapter ? ((android.widget.WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    /** The text of the last toast the app showed in this test (its toasts carry their own text view). */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        android.widget.TextView text = toast.getView().findViewById(com.lanmeto.anyshare.R.id.tv_toast_text);
        return text == null ? null : text.getText().toString();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
