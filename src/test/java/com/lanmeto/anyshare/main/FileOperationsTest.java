/*
 * Robolectric tests for the operations on a folder page: create, rename, delete, favourite, and
 * lock and unlock. Each test builds its items through server calls and opens the home list. It
 * then runs the operation through the UI, either the upload popup or a file's menu with a confirm
 * dialog. Transfers.await then polls first the server and then the list until both show the
 * result.
 */
package com.lanmeto.anyshare.main;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.transport.Transfers;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** F3, F4, F5, F8, F9: the operations on a folder page, checked on the server. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    /**
     * The rule runs around each test, so items created in one test never show in another.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void createFolder() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        // Reports is made on the server first so the home list has a known entry for openHome to
        // wait for.
        server.call("dir", "create", new JSONObject().put("docid", screen.home.docid).put("name", "Reports").put("ondup", 1));
        screen.openHome("Reports");

        // The plus button opens a popup, and its create-folder entry leads to the name dialog that
        // confirm fills in.
        screen.main.findViewById(R.id.rl_upload_plus).performClick();
        FilesScreen.popup().getContentView().findViewById(R.id.ll_create_an_folder).performClick();
        FilesScreen.confirm("Plans 2024");

        Transfers.await("the new folder on the server", () -> Transfers.child(server, screen.home.docid, "Plans 2024") != null);
        Transfers.await("the new folder in the list", () -> screen.names().contains("Plans 2024"));
    }

    @Test
    public void renameFolder() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        String id = server.call("dir", "create", new JSONObject().put("docid", screen.home.docid).put("name", "Old name").put("ondup", 1)).getString("docid");
        screen.openHome("Old name");

        screen.operate("Old name", R.string.file_rename);
        FilesScreen.confirm("New name");

        Transfers.await("the new name on the server", () -> Transfers.child(server, screen.home.docid, "New name") != null);
        // The renamed entry must keep the original docid, which shows that the folder was renamed
        // rather than replaced by a new one.
        assertTrue(id.equals(Transfers.child(server, screen.home.docid, "New name").getString("docid")));
        Transfers.await("the new name in the list", () -> screen.names().contains("New name") && !screen.names().contains("Old name"));
    }

    @Test
    public void deleteFile() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        FilesScreen.putFile(server, screen.home.docid, "draft.txt", "draft".getBytes(StandardCharsets.UTF_8));
        screen.openHome("draft.txt");

        screen.operate("draft.txt", R.string.file_delete_from_cloud);
        // confirm(null) accepts the delete dialog without entering any text.
        FilesScreen.confirm(null);

        Transfers.await("the file gone from the server", () -> Transfers.child(server, screen.home.docid, "draft.txt") == null);
        Transfers.await("the file gone from the list", () -> !screen.names().contains("draft.txt"));
    }

    @Test
    public void addAndRemoveFavourite() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        String id = FilesScreen.putFile(server, screen.home.docid, "plan.txt", "plan".getBytes(StandardCharsets.UTF_8)).getString("docid");
        screen.openHome("plan.txt");

        screen.operate("plan.txt", R.string.collect_add_collect);
        Transfers.await("the favourite on the server", () -> favourite(id));
        // The same menu now offers the cancel entry, because the item is a favourite.
        screen.operate("plan.txt", R.string.collect_cancel);
        Transfers.await("the favourite removed on the server", () -> !favourite(id));
    }

    @Test
    public void lockAndUnlock() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        String id = FilesScreen.putFile(server, screen.home.docid, "contract.txt", "v1".getBytes(StandardCharsets.UTF_8)).getString("docid");
        screen.openHome("contract.txt");

        screen.operate("contract.txt", R.string.file_manuallock_lock);
        // optBoolean gives false when islocked is missing, so only an explicit true counts as
        // locked.
        Transfers.await("the lock on the server", () -> server.call("autolock", "getlockinfo", new JSONObject().put("docid", id)).optBoolean("islocked"));
        screen.operate("contract.txt", R.string.file_manuallock_unlock);
        Transfers.await("the lock released on the server", () -> !server.call("autolock", "getlockinfo", new JSONObject().put("docid", id)).optBoolean("islocked"));
    }

    private boolean favourite(String id) throws Exception {
        // The check is asked about one docid, so the answer is the first entry of list.
        return server.call("favorites", "check", new JSONObject().put("docids", new org.json.JSONArray().put(id))).getJSONArray("list").getJSONObject(0).getBoolean("favorited");
    }
}
