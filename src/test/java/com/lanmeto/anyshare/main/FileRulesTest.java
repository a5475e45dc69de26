/*
 * Drives the main screen against a test server to check three file rules: what a copy does when
 * the target folder already holds the same name, which new names a rename refuses and who refuses
 * them, and that deleting a file another user locked fails. Files are put on the server directly,
 * each operation goes through the item's menu, and results are read back from the server and the
 * folder page.
 */
package com.lanmeto.anyshare.main;

import android.os.Looper;
import android.widget.PopupWindow;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.transport.Transfers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the file operations rest on: the same-name choice, names the app refuses, and locks. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void copyOntoTheSameNameKeepsBothOrReplaces() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        String target = server.call("dir", "create", new JSONObject().put("docid", screen.home.docid).put("name", "Target").put("ondup", 1)).getString("docid");
        // Sizes tell the copies apart: Target's report.txt holds "old" (3 bytes) and the home one
        // holds "newer text" (10 bytes); the home memo.txt holds "memo, second copy" (17 bytes)
        // and Target's holds "memo" (4 bytes).
        FilesScreen.putFile(server, target, "report.txt", "old".getBytes(StandardCharsets.UTF_8));
        FilesScreen.putFile(server, screen.home.docid, "report.txt", "newer text".getBytes(StandardCharsets.UTF_8));
        FilesScreen.putFile(server, screen.home.docid, "memo.txt", "memo, second copy".getBytes(StandardCharsets.UTF_8));
        FilesScreen.putFile(server, target, "memo.txt", "memo".getBytes(StandardCharsets.UTF_8));
        screen.openHome("report.txt");

        screen.operate("report.txt", R.string.file_copy);
        CopyMoveTest.chooseAndConfirm(screen, "Target");
        // Keeping both leaves Target's 3-byte report.txt as it was and stores the copy as
        // report(1).txt, with 10 bytes.
        choose(R.id.keep);
        Transfers.await("both files in Target", () -> Transfers.child(server, target, "report(1).txt") != null);
        assertEquals(3, Transfers.child(server, target, "report.txt").getLong("size"));
        assertEquals(10, Transfers.child(server, target, "report(1).txt").getLong("size"));

        // Pauses over a second before the next menu, the same pace FilesScreen.operate keeps
        // between taps.
        Thread.sleep(1100);
        screen.operate("memo.txt", R.string.file_copy);
        CopyMoveTest.chooseAndConfirm(screen, "Target");
        // Replace overwrites Target's memo.txt in place, so its size goes from 4 to 17 and no
        // memo(1).txt appears.
        choose(R.id.replace);
        Transfers.await("memo replaced in Target", () -> Transfers.child(server, target, "memo.txt").getLong("size") == 17);
        assertNull(Transfers.child(server, target, "memo(1).txt"));
    }

    @Test
    public void renameRefusesANameEndingInADotAndTheServerRefusesASlash() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        FilesScreen.putFile(server, screen.home.docid, "plan.txt", "plan".getBytes(StandardCharsets.UTF_8));
        screen.openHome("plan.txt");

        screen.operate("plan.txt", R.string.file_rename);
        FilesScreen.confirm("plan.");
        // The app catches the trailing dot itself, so the toast is there right after confirm and
        // there is no server reply to wait for.
        assertEquals(screen.main.getString(R.string.file_name_cannot_endwith_point), FilesScreen.toast());

        screen.operate("plan.txt", R.string.file_rename);
        FilesScreen.confirm("a/b.txt");
        // The slash passes the app's check and goes to the server, whose refusal arrives later,
        // hence the wait.
        Transfers.await("the server's refusal", () -> screen.main.getString(R.string.illegal_filename).equals(FilesScreen.toast()));
        assertNotNull(Transfers.child(server, screen.home.docid, "plan.txt"));
        assertTrue(screen.names().contains("plan.txt"));
    }

    @Test
    public void aFileAnotherUserLockedIsNotDeleted() throws Exception {
        // Bob puts the file in and locks it; FilesScreen.start then signs alice in, so the lock
        // belongs to another user.
        server.signIn("bob", "Bob12345");
        String library = null;
        JSONArray docs = server.call("entrydoc", "get", new JSONObject()).getJSONArray("docinfos");
        for (int i = 0; i < docs.length(); i++) {
            if ("customdoc".equals(docs.getJSONObject(i).getString("doctype"))) {
                library = docs.getJSONObject(i).getString("docid");
            }
        }
        String id = FilesScreen.putFile(server, library, "budget.txt", "budget".getBytes(StandardCharsets.UTF_8)).getString("docid");
        server.call("autolock", "trylock", new JSONObject().put("docid", id));

        FilesScreen screen = FilesScreen.start(server);
        screen.openLibrary("Public Library", "budget.txt");
        screen.operate("budget.txt", R.string.file_delete_from_cloud);
        FilesScreen.confirm(null);

        // String.valueOf turns a missing toast into "null", so the check keeps polling instead of
        // throwing.
        Transfers.await("the refusal", () -> String.valueOf(FilesScreen.toast()).contains("budget.txt"));
        assertNotNull(Transfers.child(server, library, "budget.txt"));
        assertTrue(screen.names().contains("budget.txt"));
    }

    /** Picks an answer in the same-name menu showing. */
    private static void choose(int answer) throws Exception {
        // Waits for the popup shown last to be showing and to hold the answer's view, because the
        // same-name menu comes up some time after the confirm.
        Transfers.await("the same-name menu", () -> FilesScreen.popup() != null && FilesScreen.popup().isShowing()
                && FilesScreen.popup().getContentView().findViewById(answer) != null);
        PopupWindow menu = FilesScreen.popup();
        menu.getContentView().findViewById(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
