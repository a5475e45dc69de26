package com.lanmeto.anyshare.share;

import android.os.Looper;

import com.lanmeto.anyshare.main.FilesScreen;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test set-up for the preview and share tests: documents on the server stand-in, and waiting for callbacks. */
public class Docs {

    /** The signed-in user's personal library. */
    public static JSONObject userDoc(TestServer server) throws Exception {
        JSONArray docs = server.call("entrydoc", "get", new JSONObject()).getJSONArray("docinfos");
        for (int i = 0; i < docs.length(); i++) {
            if ("userdoc".equals(docs.getJSONObject(i).getString("doctype"))) return docs.getJSONObject(i);
        }
        throw new IllegalStateException("no personal library");
    }

    /** Puts a file with the given content into the folder, as the upload calls do; returns its docid. */
    public static String upload(TestServer server, String folder, String name, byte[] data) throws Exception {
        JSONObject begin = server.call("file", "osbeginupload", new JSONObject().put("docid", folder).put("name", name).put("length", data.length));
        JSONArray auth = begin.getJSONArray("authrequest");
        HttpURLConnection c = (HttpURLConnection) new URL(auth.getString(1)).openConnection();
        c.setRequestMethod(auth.getString(0));
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(data);
        }
        if (c.getResponseCode() != 200) throw new IllegalStateException("upload " + c.getResponseCode());
        server.call("file", "osendupload", new JSONObject().put("docid", begin.getString("docid")).put("rev", begin.getString("rev")));
        return begin.getString("docid");
    }

    /** Alice's file list, open at her library, into which she has put the file name. */
    public static FilesScreen filesWith(TestServer server, String name) throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        FilesScreen.putFile(server, screen.home.docid, name, bytes(name));
        return screen.openHome(name);
    }

    /** The item the file screens hand to the preview and share screens. */
    public static ANObjectItem item(String docid, String name, long size) {
        ANObjectItem item = new ANObjectItem();
        item.docid = docid;
        item.docname = name;
        item.display = name;
        item.size = size;
        item.mIsDirectory = size < 0;
        return item;
    }

    /** GET on the server; returns "status body". */
    public static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int status = c.getResponseCode();
        try (Scanner s = new Scanner(status < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A")) {
            return status + " " + (s.hasNext() ? s.next() : "");
        }
    }

    /** Runs the main looper until the condition holds (HTTP callbacks arrive on it), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A tap: ButterKnife's listeners take the next tap only after the main looper has run. */
    public static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last message the app showed (its toasts carry their own text view). */
    public static String toastText() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(com.lanmeto.anyshare.R.id.tv_toast_text)).getText().toString();
    }

    /** The first view of the type under root. */
    public static <T extends android.view.View> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
