package com.lanmeto.anyshare.zfive;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.customview.listview.Five_SearchSwipeRefreshListView;
import com.lanmeto.anyshare.zfive.file.logic.Five_FileListPage;
import com.lanmeto.anyshare.zfive.file.ui.Five_FileFragment;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.libcommon.utils.SharedPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import docserver.DocServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the v5 tests: a signed-in session against a server the client takes for a v5 server, and
 * waiting for the main looper to bring an expected state.
 */
public class FiveSession {

    public static void signIn(TestServer server) throws Exception {
        phone(server);
        server.signIn("alice", "Alice123");
    }

    /** A phone on Wi-Fi whose server setting names the stand-in, which says it is a v5 server; no one signed in yet. */
    public static void phone(TestServer server) throws Exception {
        // The app's crash handler ends the process when any thread dies: here a dying thread is only
        // printed, so that a list cache save still running when a test closes its database does not
        // end the whole test run (the tests check their results on the server and screens).
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        // The transfer and backup managers live for the process: an earlier test's session is let
        // go as the app's logout does.
        BackupImgManager.getInstance().disconnect();
        DownloadManager.getInstance().unbind();
        UploadManager.getInstance().unbind();
        // The server says it is a v5 server (its settings are read at its start).
        server.server.stop();
        File config = new File(server.data, "config.json");
        JSONObject settings = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        Files.write(config.toPath(), settings.put("server_version", "5.4.0").toString().getBytes(StandardCharsets.UTF_8));
        server.server = DocServer.start(0, server.data, new File("stubs/server/users.txt"));
        SharedPreference.putString("eacp", String.valueOf(server.server.port()));
        SharedPreference.putString("efast", String.valueOf(server.server.port()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharedPreference.putBoolean("server_agrrement", false);
        SharedPreference.setServerVersion("5.4.0");
        onWifi(true);
        // As Android does, each of the app's services is made when the app first binds it.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** The device's connection: Wi-Fi, or mobile data only. */
    public static void onWifi(boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        int type = wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        NetworkInfo active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, wifi ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(active);
        shadowOf(manager).setNetworkInfo(type, active);
        shadowOf(manager).setNetworkInfo(off.getType(), off);
    }

    /** From the start to the v5 main screen, once its file tab has listed the libraries. */
    public static Five_MainActivity openMain() throws Exception {
        Robolectric.buildActivity(AppStartActivity.class).setup();
        Five_MainActivity main = nextScreen(Five_MainActivity.class);
        ExpandableListView libraries = main.findViewById(R.id.lv_cloud_root);
        waitFor("the libraries", () -> libraries.getExpandableListAdapter() != null && libraries.getExpandableListAdapter().getGroupCount() > 0);
        return main;
    }

    /** Opens a library of the file tab as a tap on it does, and waits for its content. */
    public static Five_FileListPage openLibrary(Five_MainActivity main, String name) throws Exception {
        ExpandableListView libraries = main.findViewById(R.id.lv_cloud_root);
        ExpandableListAdapter groups = libraries.getExpandableListAdapter();
        Five_FileFragment files = main.getFileFragment();
        for (int g = 0; g < groups.getGroupCount(); g++) {
            for (int c = 0; c < groups.getChildrenCount(g); c++) {
                if (name.equals(((Five_ANObjectItem) groups.getChild(g, c)).docname)) {
                    files.onChildClick(libraries, null, g, c, 0);
                    Field field = Five_FileFragment.class.getDeclaredField("fileListPage");
                    field.setAccessible(true);
                    Five_FileListPage page = (Five_FileListPage) field.get(files);
                    Five_SearchSwipeRefreshListView list = main.findViewById(R.id.lv_anyshare_file);
                    waitFor("the content of " + name, () -> page.presenter.getCurrentItem() != null && list.getListView().getExpandableListAdapter() != null);
                    return page;
                }
            }
        }
        throw new AssertionError("no library " + name);
    }

    /** The names the file list page shows. */
    public static List<String> shownNames(Five_MainActivity main) {
        Five_SearchSwipeRefreshListView list = main.findViewById(R.id.lv_anyshare_file);
        ExpandableListAdapter items = list.getListView().getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; items != null && i < items.getGroupCount(); i++) {
            names.add(((Five_ANObjectItem) items.getGroup(i)).docname);
        }
        return names;
    }

    /** The item the file list page shows under a name. */
    public static Five_ANObjectItem shownItem(Five_MainActivity main, String name) {
        Five_SearchSwipeRefreshListView list = main.findViewById(R.id.lv_anyshare_file);
        ExpandableListAdapter items = list.getListView().getExpandableListAdapter();
        for (int i = 0; items != null && i < items.getGroupCount(); i++) {
            if (name.equals(((Five_ANObjectItem) items.getGroup(i)).docname)) {
                return (Five_ANObjectItem) items.getGroup(i);
            }
        }
        throw new AssertionError("not shown: " + name);
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next screen the app starts and opens it. */
    public static <T extends Activity> T nextScreen(Class<T> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        Callable<Boolean> opened = () -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        };
        // A screen the tap started comes up at once, as on a phone, before the work the tap began can finish.
        if (!opened.call()) {
            waitFor("the start of " + type.getSimpleName(), opened);
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }
    /** The user's personal library on the server (its "docid" and "docname"). */
    public static JSONObject personalLibrary(TestServer server) throws Exception {
        JSONArray libraries = server.call("entrydoc", "get", new JSONObject()).getJSONArray("docinfos");
        for (int i = 0; i < libraries.length(); i++) {
            if ("userdoc".equals(libraries.getJSONObject(i).getString("doctype"))) {
                return libraries.getJSONObject(i);
            }
        }
        throw new AssertionError("no personal library");
    }

    /** The content the server keeps for the file at a name path, read through the download address it hands out. */
    public static byte[] serverBytes(TestServer server, String namePath) throws Exception {
        String docid = server.call("file", "getinfobypath", new JSONObject().put("namepath", namePath)).getString("docid");
        JSONArray request = server.call("file", "osdownload", new JSONObject().put("docid", docid)).getJSONArray("authrequest");
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getString(1)).openConnection();
        for (int i = 2; i < request.length(); i++) {
            String[] header = request.getString(i).split(": ", 2);
            connection.setRequestProperty(header[0], header[1]);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
    /** Puts a file with the given content into a folder on the server, as the upload calls do; returns its docid. */
    public static String putFile(TestServer server, String folder, String name, byte[] data) throws Exception {
        JSONObject begin = server.call("file", "osbeginupload", new JSONObject().put("docid", folder).put("name", name).put("length", data.length));
        JSONArray auth = begin.getJSONArray("authrequest");
        HttpURLConnection connection = (HttpURLConnection) new URL(auth.getString(1)).openConnection();
        connection.setRequestMethod(auth.getString(0));
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data);
        }
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("upload " + connection.getResponseCode());
        }
        server.call("file", "osendupload", new JSONObject().put("docid", begin.getString("docid")).put("rev", begin.getString("rev")));
        return begin.getString("docid");
    }
    /** The text of the last toast the app showed (its toasts carry their text in their own view). */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }
}
