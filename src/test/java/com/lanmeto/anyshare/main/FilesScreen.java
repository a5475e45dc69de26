package com.lanmeto.anyshare.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.transport.Transfers;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as a signed-in returning user sees it, driven through its own views: the
 * libraries, a library's folder page, the operation menu of an item and the dialogs it opens.
 */
public class FilesScreen {
    public final MainActivity main;
    public final ANObjectItem home;

    private FilesScreen(MainActivity main, ANObjectItem home) {
        this.main = main;
        this.home = home;
    }

    /** Signs alice in on a phone on Wi-Fi and opens the main screen; the newcomer guide was seen. */
    public static FilesScreen start(TestServer server) throws Exception {
        return start(server, "alice", "Alice123");
    }

    /** The same for another user. */
    public static FilesScreen start(TestServer server, String account, String password) throws Exception {
        signIn(server, account, password);
        ANObjectItem home = Transfers.home(server);
        FilesScreen screen = new FilesScreen(Robolectric.buildActivity(MainActivity.class).setup().get(), home);
        Transfers.await("the libraries", () -> screen.library(home.docname) != null);
        return screen;
    }

    /**
     * Alice signed in, on a phone on Wi-Fi with storage: the login also keeps the server's version,
     * which tells the app it talks to a v7 server. The newcomer guide was seen before.
     */
    static void signIn(TestServer server) throws Exception {
        signIn(server, "alice", "Alice123");
    }

    private static void signIn(TestServer server, String account, String password) throws Exception {
        freshProcess();
        server.signIn(account, password);
        SharedPreference.setServerVersion(server.call("auth1", "getconfig", new org.json.JSONObject()).getString("server_version"));
        Transfers.device();
        Transfers.network(true);
        SharedPreference.setGuideUi(5);
        SharedPreference.setGuideUiPlus(1);
        SharedPreference.setGuideUiIsShow(false);
    }

    /**
     * The app's process-wide objects as a fresh start has them: the tests share one JVM, so the
     * screens and services of earlier tests would still listen on the event bus, and the holders
     * would keep the transfer provider of an earlier application.
     */
    static void freshProcess() throws Exception {
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        java.lang.reflect.Field holder = com.lanmeto.modulebase.transport.TransportProviderHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, null);
    }

    /** Opens alice's own library and waits until its folder page lists name. */
    public FilesScreen openHome(String name) throws Exception {
        return openLibrary(home.docname, name);
    }

    /** Opens the library named library and waits until its folder page lists name. */
    public FilesScreen openLibrary(String library, String name) throws Exception {
        int[] at = library(library);
        ExpandableListView list = main.findViewById(R.id.lv_cloud_root);
        main.getFileFragment().onChildClick(list, null, at[0], at[1], 0);
        Transfers.await(name + " in the folder page", () -> names().contains(name));
        return this;
    }

    /** Taps the folder named name in the folder page. */
    void open(String name) throws Exception {
        GridView grid = main.findViewById(R.id.gv_anyshare_file);
        int position = names().indexOf(name);
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    int[] library(String name) {
        ExpandableListView list = main.findViewById(R.id.lv_cloud_root);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (name.equals(((ANObjectItem) adapter.getChild(g, c)).docname)) {
                    return new int[]{g, c};
                }
            }
        }
        return null;
    }

    /** The names the folder page shows. */
    List<String> names() {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = ((GridView) main.findViewById(R.id.gv_anyshare_file)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((ANObjectItem) adapter.getItem(i)).docname);
        }
        return names;
    }

    /** Opens the operation menu of the item named name (its arrow) and picks the operation labelled label. */
    void operate(String name, int label) throws Exception {
        GridView grid = main.findViewById(R.id.gv_anyshare_file);
        int position = names().indexOf(name);
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.fl_right_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = popup();
        GridView operations = popup.getContentView().findViewById(R.id.gv_fileoperate);
        String text = main.getString(label);
        Transfers.await(text + " in the menu", () -> indexOf(operations, text) >= 0 && operations.getAdapter().isEnabled(indexOf(operations, text)));
        int index = indexOf(operations, text);
        // The menu takes one tap a second, as a person taps.
        Thread.sleep(1100);
        operations.performItemClick(operations.getAdapter().getView(index, null, operations), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the operation labelled label in the menu of the item named name; returns the screen the program opens. */
    public Intent fromMenu(String name, int label) throws Exception {
        shadowOf(main).clearNextStartedActivities();
        operate(name, label);
        Transfers.await("the next screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The text of the app's message shown last (its toasts show after a short delay), or null. */
    static String toast() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    /** The popup window shown last. */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int indexOf(GridView operations, String text) {
        for (int i = 0; i < operations.getAdapter().getCount(); i++) {
            View cell = operations.getAdapter().getView(i, null, operations);
            if (text.equals(((android.widget.TextView) cell.findViewById(R.id.tv_item_name)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Puts a file with these bytes into the folder on the server, as another client would. */
    public static org.json.JSONObject putFile(TestServer server, String folder, String name, byte[] data) throws Exception {
        org.json.JSONObject begun = server.call("file", "osbeginupload", new org.json.JSONObject().put("docid", folder).put("name", name).put("length", data.length).put("ondup", 1));
        org.json.JSONArray request = begun.getJSONArray("authrequest");
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(request.getString(1)).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        for (int i = 2; i < request.length(); i++) {
            String[] header = request.getString(i).split(": ", 2);
            put.setRequestProperty(header[0], header[1]);
        }
        put.getOutputStream().write(data);
        put.getResponseCode();
        return server.call("file", "osendupload", new org.json.JSONObject().put("docid", begun.getString("docid")).put("rev", begun.getString("rev")));
    }

    /** Types text into the name field of the dialog showing and confirms it. */
    static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.et_create_file_name)).setText(text);
        }
        dialog.findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
