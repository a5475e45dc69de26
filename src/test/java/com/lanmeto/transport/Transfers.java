package com.lanmeto.transport;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.upload.ANDocInfo;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.modulebase.cache2.UploadTaskDao;
import com.lanmeto.transport.backup.DownloadDataManager;
import com.lanmeto.transport.backup.UploadDBUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the transfer tests share: the device's network, storage and permissions, waiting for the
 * server's answers, and the user's personal library on the server. As a rule, it starts each test
 * with empty transfer lists (the app's database outlives a test in one JVM) and destroys the
 * services and screens a test started, so that none of them hears the next test's events.
 */
public final class Transfers extends ExternalResource {
    private final List<Object> started = new ArrayList<>();

    @Override
    protected void before() {
        // Mounted before the app first opens its database, so that it lies in this JVM's own
        // storage and not in the working directory, where a test running in another JVM shares it.
        device();
        Application app = RuntimeEnvironment.getApplication();
        UploadDBUtils.Companion.getInstance(app).clearAll();
        DownloadDataManager.getInstance(app).clearAll();
        new UploadTaskDao().clearTasks();
    }

    @Override
    protected void after() {
        for (Object controller : started) {
            if (controller instanceof ServiceController) {
                ((ServiceController<?>) controller).destroy();
            } else {
                ((ActivityController<?>) controller).pause().stop().destroy();
            }
        }
    }

    /** Creates the service, as Android does when the app binds it. */
    public <T extends android.app.Service> T service(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type).create();
        started.add(controller);
        return controller.get();
    }

    /** Opens the screen. */
    public <T extends android.app.Activity> T screen(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        return controller.get();
    }

    /** Storage mounted, with free space, and granted, as on a phone where the user allowed it. */
    public static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Connects the device to Wi-Fi (true), to mobile data (false) or to nothing (null). */
    public static void network(Boolean wifi) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi == Boolean.TRUE ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi == Boolean.TRUE ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobileInfo = ShadowNetworkInfo.newInstance(wifi == Boolean.FALSE ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, wifi == Boolean.FALSE ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
        shadowOf(cm).setActiveNetworkInfo(wifi == null ? null : wifi ? wifiInfo : mobileInfo);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** The signed-in user's personal library as the client knows it. */
    public static ANObjectItem home(TestServer server) throws Exception {
        JSONArray docs = server.call("entrydoc", "get", new JSONObject()).getJSONArray("docinfos");
        for (int i = 0; i < docs.length(); i++) {
            JSONObject doc = docs.getJSONObject(i);
            if ("userdoc".equals(doc.optString("doctype"))) {
                return item(doc, "root");
            }
        }
        throw new AssertionError("no personal library");
    }

    /** The entry of the folder docid named name, or null. */
    public static JSONObject child(TestServer server, String docid, String name) throws Exception {
        JSONObject list = server.call("dir", "list", new JSONObject().put("docid", docid));
        for (String key : new String[]{"dirs", "files"}) {
            JSONArray a = list.getJSONArray(key);
            for (int i = 0; i < a.length(); i++) {
                if (name.equals(a.getJSONObject(i).getString("name"))) {
                    return a.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** A server entry as an item of the list it is in. */
    public static ANObjectItem item(JSONObject doc, String parent) {
        ANObjectItem item = new ANObjectItem();
        item.docid = doc.optString("docid");
        item.docname = doc.optString("name");
        item.display = item.docname;
        item.otag = doc.optString("rev");
        item.size = doc.optLong("size", -1);
        item.doctype = doc.optString("doctype", "userdoc");
        item.mIsDirectory = item.size == -1;
        item.mParentPath = parent;
        item.mModified = doc.optLong("modified");
        return item;
    }

    /** The file written to the app's cache, as the upload chooser hands it on. */
    public static ArrayList<UploadFileInfo> chosen(String name, byte[] data) throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(local.toPath(), data);
        UploadFileInfo info = new ANDocInfo();
        info.path = local.getPath();
        info.name = name;
        info.size = data.length;
        ArrayList<UploadFileInfo> chosen = new ArrayList<>();
        chosen.add(info);
        return chosen;
    }
}
