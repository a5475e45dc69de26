package com.lanmeto.personal;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.widget.NormalDialog;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;
import org.json.JSONObject;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the personal part's tests: waiting for replies, drawing a gesture, server look-ups. */
final class PersonalTesting {
    private PersonalTesting() {
    }

    /** Idles the main looper until the condition holds (HTTP replies come back on it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Draws a gesture through the points (1-9, row by row) on the lock view in the container, as a finger would. */
    static void draw(Activity activity, int containerId, int... points) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = activity.findViewById(containerId);
        View line = container.getChildAt(0);
        ViewGroup nodes = (ViewGroup) container.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            View node = nodes.getChildAt(points[i] - 1);
            float x = (node.getLeft() + node.getRight()) / 2f, y = (node.getTop() + node.getBottom()) / 2f;
            line.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == points.length - 1) {
                line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Presses OK on the confirmation dialog shown last (the loading dialog may be shown after it). */
    static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof NormalDialog) {
                shown.get(i).findViewById(com.lanmeto.libcommon.R.id.positiveButton).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no confirmation dialog");
    }

    /** The docid of the signed-in user's personal library. */
    static String personalLibrary(TestServer server) throws Exception {
        JSONArray libraries = server.call("entrydoc", "get", new JSONObject()).getJSONArray("docinfos");
        for (int i = 0; i < libraries.length(); i++) {
            if ("userdoc".equals(libraries.getJSONObject(i).getString("doctype"))) {
                return libraries.getJSONObject(i).getString("docid");
            }
        }
        throw new AssertionError("no personal library");
    }

    /** Names of the folders directly in a folder on the server. */
    static String folderNames(TestServer server, String docid) throws Exception {
        return server.call("dir", "list", new JSONObject().put("docid", docid)).getJSONArray("dirs").toString();
    }
}
