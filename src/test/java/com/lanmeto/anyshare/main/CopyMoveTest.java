/*
 * Robolectric tests for copy and move, checked on the server. Each test makes a Target folder and
 * a file through server calls, opens the home list, and chooses the operation from the file's
 * menu. chooseAndConfirm then drives the destination screen: it opens the user's library, steps
 * into the folder and presses the confirm button. Transfers.await polls the server, or the list,
 * until the expected result holds.
 */
package com.lanmeto.anyshare.main;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.destparent.ui.DestParentActivity;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.transport.Transfers;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** F6: copy and move an item into a folder chosen on the destination screen. */
@RunWith(RobolectricTestRunner.class)
public class CopyMoveTest {
    /**
     * The rule runs around each test, so every test starts with its own home folder and items.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void copyIntoAChosenFolder() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        // ondup 1 is passed to dir create, and the folder's docid is kept so its children can be
        // queried.
        String target = server.call("dir", "create", new JSONObject().put("docid", screen.home.docid).put("name", "Target").put("ondup", 1)).getString("docid");
        FilesScreen.putFile(server, screen.home.docid, "report.txt", "numbers".getBytes(StandardCharsets.UTF_8));
        screen.openHome("report.txt");

        screen.operate("report.txt", R.string.file_copy);
        chooseAndConfirm(screen, "Target");

        // A copy passes once Target holds the file, and the home folder must still hold the
        // original.
        Transfers.await("the copy in Target", () -> Transfers.child(server, target, "report.txt") != null);
        assertNotNull(Transfers.child(server, screen.home.docid, "report.txt"));
    }

    @Test
    public void moveIntoAChosenFolder() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        String target = server.call("dir", "create", new JSONObject().put("docid", screen.home.docid).put("name", "Target").put("ondup", 1)).getString("docid");
        String id = FilesScreen.putFile(server, screen.home.docid, "minutes.txt", "minutes".getBytes(StandardCharsets.UTF_8)).getString("docid");
        screen.openHome("minutes.txt");

        screen.operate("minutes.txt", R.string.file_move);
        chooseAndConfirm(screen, "Target");

        // Both conditions sit in one wait, so it passes only when the file is in Target and gone
        // from home at the same time.
        Transfers.await("the file moved into Target", () -> Transfers.child(server, target, "minutes.txt") != null
                && Transfers.child(server, screen.home.docid, "minutes.txt") == null);
        Transfers.await("the file gone from the list", () -> !screen.names().contains("minutes.txt"));
    }

    /** On the destination screen the menu opened: the user's library, then the folder, then the button. */
    static DestParentActivity chooseAndConfirm(FilesScreen screen, String folder) throws Exception {
        // Idling the main looper runs the menu's pending work, so the destination screen's start
        // intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(DestParentActivity.class.getName(), started.getComponent().getClassName());
        DestParentActivity dest = Robolectric.buildActivity(DestParentActivity.class, started).setup().get();
        com.lanmeto.anyshare.customview.listview.PinnedHeaderExpandableListView roots = dest.findViewById(R.id.lv_cloud_root);
        // The library list fills asynchronously; position stays null until the home library shows
        // as a child row.
        Transfers.await("the libraries to choose from", () -> position(roots.getExpandableListAdapter(), screen.home.docname) != null);
        int[] at = position(roots.getExpandableListAdapter(), screen.home.docname);
        // The child is opened by its group and child indices; no view is needed, and 0 is passed
        // as the id.
        dest.onChildClick(roots, null, at[0], at[1], 0);

        // The opened library's folder page is the first child of fl_content.
        View page = ((ViewGroup) dest.findViewById(R.id.fl_content)).getChildAt(0);
        ListView folders = page.findViewById(R.id.lv_cloud_root);
        Transfers.await(folder + " to choose", () -> index(folders, folder) >= 0);
        int index = index(folders, folder);
        folders.performItemClick(null, index, index);
        // The folder counts as open once its own name has left the list, that is, once the list
        // shows its contents instead.
        Transfers.await("the chosen folder open", () -> index(folders, folder) < 0);
        // The same tv_move button confirms the destination for both copy and move.
        page.findViewById(R.id.tv_move).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dest;
    }

    /**
     * Returns {group, child} for the first child whose docname matches, or null while the adapter
     * is unset or has no such child.
     */
    private static int[] position(ExpandableListAdapter adapter, String name) {
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (name.equals(((ANObjectItem) adapter.getChild(g, c)).docname)) {
                    return new int[]{g, c};
                }
            }
        }
        return null;
    }

    /**
     * Returns the first matching position in the flat folder list, or -1 while the adapter is
     * unset or has no match.
     */
    private static int index(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ANObjectItem) list.getAdapter().getItem(i)).docname)) {
                return i;
            }
        }
        return -1;
    }
}
