/*
 * Drives the file operation managers the way the file screens do and checks each result on a test
 * document server, under Robolectric. Each test seeds folders or files through the server API,
 * wraps them as ANObjectItem, and hands them to a manager. Where a manager opens a dialog, the
 * test answers it and then polls the server with Transfers.await until the change shows. Before
 * each test, signIn signs in, turns the network on, opens an UploadingActivity as the host screen,
 * and builds one OperateManager over that screen. That manager serves the create, rename, delete,
 * favourite, lock and download tests, while copy and move go through the static CopyManager and
 * MoveManager calls.
 */
package com.lanmeto.modulebase;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.modulebase.module.function.CopyManager;
import com.lanmeto.modulebase.module.function.MoveManager;
import com.lanmeto.modulebase.module.function.OperateManager;
import com.lanmeto.modulebase.cache.ObjectCache;
import com.lanmeto.transport.backup.DownloadDataManager;
import com.lanmeto.transport.global.service.TransportService;
import com.lanmeto.transport.Transfers;
import com.lanmeto.transport.upload.uploading.UploadingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The file operation managers of modulebase, each driven as the file screens drive them (through
 * OperateManager and its dialogs, or the copy and move managers the folder picker hands its choice
 * to), checked against the document server.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    /**
     * JUnit builds a new test instance for every test, so each test gets its own TestServer rule;
     * the field must be public for JUnit to apply it.
     */
    @Rule
    public TestServer server = new TestServer();
    /**
     * Supplies the host screen and started services through its instance methods; the static
     * Transfers helpers used throughout read from the server passed to them.
     */
    @Rule
    public Transfers transfers = new Transfers();
    private Activity screen;
    private ANObjectItem home;
    private OperateManager operations;

    @Before
    public void signIn() throws Exception {
        // Sign-in comes first because home is then read from the signed-in server, and the manager
        // is bound to the screen built just before it.
        server.signIn("alice", "Alice123");
        Transfers.network(true);
        screen = transfers.screen(UploadingActivity.class);
        home = Transfers.home(server);
        operations = new OperateManager(screen);
    }

    /**
     * Creates the folder with ondup 1, then reads the parent's listing back by name, so callers
     * get the server's own record including its docid.
     */
    private JSONObject folder(String parent, String name) throws Exception {
        server.call("dir", "create", new JSONObject().put("docid", parent).put("name", name).put("ondup", 1));
        return Transfers.child(server, parent, name);
    }

    /**
     * The delete, copy, move and download calls take a list, so one item is wrapped in a fresh
     * mutable list.
     */
    private ArrayList<ANObjectItem> list(ANObjectItem item) {
        ArrayList<ANObjectItem> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    /** Types a name into the manager's dialog and confirms it. */
    private void answer(String name) {
        // The manager posts its dialog to the main looper; idling runs that first so
        // getLatestDialog finds it and not an older one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null name skips the text field, which is how confirm-only dialogs such as the delete
        // question are answered.
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.et_create_file_name)).setText(name);
        }
        dialog.findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void createFolder() throws Exception {
        operations.createDir(home);
        answer("Plans");
        Transfers.await("the new folder", () -> Transfers.child(server, home.docid, "Plans") != null);
        // Asserting a size of -1 checks the new entry's server record itself, not only that some
        // child named Plans exists.
        assertEquals(-1, Transfers.child(server, home.docid, "Plans").getLong("size"));
    }

    @Test
    public void renameFolder() throws Exception {
        ANObjectItem item = Transfers.item(folder(home.docid, "Draft"), home.docid);
        operations.renameItem(item);
        answer("Final");
        Transfers.await("the new name", () -> Transfers.child(server, home.docid, "Final") != null);
        assertNull(Transfers.child(server, home.docid, "Draft"));
        // The docid is unchanged, so the rename altered the existing object rather than creating a
        // new one beside it.
        assertEquals(item.docid, Transfers.child(server, home.docid, "Final").getString("docid"));
    }

    @Test
    public void deleteFolder() throws Exception {
        ANObjectItem item = Transfers.item(folder(home.docid, "Old"), home.docid);
        operations.deleteItems(list(item));
        answer(null);
        Transfers.await("the folder to go", () -> Transfers.child(server, home.docid, "Old") == null);
        // The deleted folder must be in the home folder's recycle list, as the first entry of its
        // dirs.
        JSONArray bin = server.call("recycle", "list", new JSONObject().put("docid", home.docid)).getJSONArray("dirs");
        assertEquals("Old", bin.getJSONObject(0).getString("name"));
    }

    @Test
    public void deleteAfterCancelDeletesTheNewSelection() throws Exception {
        ANObjectItem first = Transfers.item(folder(home.docid, "Keep me"), home.docid);
        ANObjectItem second = Transfers.item(folder(home.docid, "Bin me"), home.docid);
        operations.deleteItems(list(first));
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the first delete question must leave that selection unused, so the later
        // confirm applies only to the second list.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        operations.deleteItems(list(second));
        answer(null);
        Transfers.await("the second folder to go", () -> Transfers.child(server, home.docid, "Bin me") == null);
        // The folder from the cancelled request still exists after the second delete has
        // completed.
        assertNotNull(Transfers.child(server, home.docid, "Keep me"));
    }

    @Test
    public void copyFolder() throws Exception {
        ANObjectItem item = Transfers.item(folder(home.docid, "Report"), home.docid);
        ANObjectItem target = Transfers.item(folder(home.docid, "Archive"), home.docid);
        CopyManager.copy(screen, target, list(item), null);
        Transfers.await("the copy", () -> Transfers.child(server, target.docid, "Report") != null);
        // Copying leaves the source folder in place, unlike the move below.
        assertNotNull(Transfers.child(server, home.docid, "Report"));
    }

    @Test
    public void moveFolder() throws Exception {
        ANObjectItem item = Transfers.item(folder(home.docid, "Minutes"), home.docid);
        ANObjectItem target = Transfers.item(folder(home.docid, "Meetings"), home.docid);
        MoveManager.move(screen, target, list(item), null);
        Transfers.await("the move", () -> Transfers.child(server, target.docid, "Minutes") != null);
        // After the move shows up in the target, the source name must be gone from home.
        assertNull(Transfers.child(server, home.docid, "Minutes"));
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        ANObjectItem item = Transfers.item(folder(home.docid, "Keep"), home.docid);
        operations.toggleCollect(item);
        Transfers.await("the favourite", () -> server.call("favorites", "list", new JSONObject()).getJSONArray("list").length() == 1);
        assertEquals(item.docid, server.call("favorites", "list", new JSONObject()).getJSONArray("list").getJSONObject(0).getString("docid"));
        // The test sets the flag itself before the second toggle, which is then expected to empty
        // the favourites list.
        item.collected = true;
        operations.toggleCollect(item);
        Transfers.await("the favourite to go", () -> server.call("favorites", "list", new JSONObject()).getJSONArray("list").length() == 0);
    }

    @Test
    public void lockFile() throws Exception {
        ANObjectItem file = Transfers.item(file(home.docid, "budget.xlsx", "1,2,3"), home.docid);
        operations.toggleLock(file);
        Transfers.await("the lock", () -> server.call("autolock", "getlockinfo", new JSONObject().put("docid", file.docid)).getBoolean("islocked"));
        // The lock holder the server reports must be the signed-in user's own id.
        assertEquals(server.call("user", "get", new JSONObject()).getString("userid"),
                server.call("autolock", "getlockinfo", new JSONObject().put("docid", file.docid)).getString("lockerid"));
    }

    @Test
    public void downloadFile() throws Exception {
        // The transport service is started first; without it the download request in this test is
        // not carried out.
        transfers.service(TransportService.class);
        ANObjectItem file = Transfers.item(file(home.docid, "agenda.txt", "9:00 coffee"), home.docid);
        operations.download(list(file), null);
        Transfers.await("the download", () -> DownloadDataManager.getInstance(RuntimeEnvironment.getApplication()).getExistFile(file) != null);
        // The cached file is looked up by docid, doctype, display name and otag, and its bytes
        // must equal the uploaded text.
        File got = ObjectCache.getInstance().getFile(file.docid, file.doctype, file.display, file.otag);
        assertEquals("9:00 coffee", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
    }

    @Test
    public void copyOntoSameNameAsksAndKeepsBoth() throws Exception {
        ANObjectItem item = Transfers.item(folder(home.docid, "Q1"), home.docid);
        CopyManager.copy(screen, home, list(item), null);
        // Idling lets the copy's main-thread work start before the server is polled.
        shadowOf(Looper.getMainLooper()).idle();
        // A copy into its own folder keeps both at once (mode 2).
        Transfers.await("the kept copy", () -> Transfers.child(server, home.docid, "Q1(1)") != null);
        ANObjectItem target = Transfers.item(folder(home.docid, "Year"), home.docid);
        // A folder named Q1 already in the target makes this second copy a name clash.
        folder(target.docid, "Q1");
        CopyManager.copy(screen, target, list(item), null);
        Transfers.await("the same-name question", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // While the question is open nothing has been copied yet; the copy waits for the answer.
        assertNull(Transfers.child(server, target.docid, "Q1(1)"));

        // Choosing keep in the popup lets the copy go ahead under a new name, so the original Q1
        // and the copy end up side by side.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.keep).performClick();
        Transfers.await("both in the target", () -> Transfers.child(server, target.docid, "Q1(1)") != null);
        assertNotNull(Transfers.child(server, target.docid, "Q1"));
    }

    /** Puts a small file on the server as another client would. */
    private JSONObject file(String parent, String name, String text) throws Exception {
        // Upload in three steps: osbeginupload reserves the entry and returns an authrequest array
        // whose element at index 1 is the URL the bytes are PUT to. osendupload then commits,
        // using the docid and rev from the begin reply. Any status of 300 or more fails the test
        // before the commit.
        byte[] data = text.getBytes("UTF-8");
        JSONObject begin = server.call("file", "osbeginupload", new JSONObject().put("docid", parent).put("name", name).put("length", data.length).put("ondup", 1));
        JSONArray request = begin.getJSONArray("authrequest");
        HttpURLConnection put = (HttpURLConnection) new URL(request.getString(1)).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(data);
        }
        assertTrue(put.getResponseCode() < 300);
        server.call("file", "osendupload", new JSONObject().put("docid", begin.getString("docid")).put("rev", begin.getString("rev")));
        return Transfers.child(server, parent, name);
    }
}
