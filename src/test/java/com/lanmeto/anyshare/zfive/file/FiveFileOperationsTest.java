/*
 * Tests browsing a personal library and the folder operations on its content against a test
 * server. Before each test, signIn finds the library's docid and name in the entrydoc listing.
 * Each test seeds folders through direct server calls, drives the UI, and then compares the
 * server's listing with what the screen shows. createOnServer and serverNames bypass the screen,
 * so the assertions do not depend on the screen being right. Copy and move go through the
 * destination screen, which chooseInDestinationScreen walks; position finds a row by docname and
 * is polled until the list loads.
 */
package com.lanmeto.anyshare.zfive.file;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.FiveSession;
import com.lanmeto.anyshare.zfive.destparent.logic.Five_DestParentFileListPage;
import com.lanmeto.anyshare.zfive.destparent.ui.Five_DestParentActivity;
import com.lanmeto.anyshare.zfive.file.logic.Five_FileListPage;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** V3: browsing a library of a v5 server and the file operations on its content. */
@RunWith(RobolectricTestRunner.class)
public class FiveFileOperationsTest {
    @Rule
    public TestServer server = new TestServer();
    /**
     * The docid and docname of the library whose doctype is "userdoc", set in signIn; if several
     * match, the last one wins, and if none match, both stay null.
     */
    private String library;
    private String libraryName;

    @Before
    public void signIn() throws Exception {
        FiveSession.signIn(server);
        // The entrydoc listing returns the top-level libraries under "docinfos"; only the personal
        // one is kept.
        JSONArray libraries = server.call("entrydoc", "get", new JSONObject()).getJSONArray("docinfos");
        for (int i = 0; i < libraries.length(); i++) {
            if ("userdoc".equals(libraries.getJSONObject(i).getString("doctype"))) {
                library = libraries.getJSONObject(i).getString("docid");
                libraryName = libraries.getJSONObject(i).getString("docname");
            }
        }
    }

    private String createOnServer(String parent, String name) throws Exception {
        // Creates a folder directly on the server and returns its new docid, which the tests use
        // as a parent for nested setup or as a folder to list.
        return server.call("dir", "create", new JSONObject().put("docid", parent).put("name", name)).getString("docid");
    }

    /**
     * Merges the folder and file names of one dir listing into a single sorted list, so
     * comparisons ignore the server's order and whether an entry is a dir or a file.
     */
    private List<String> serverNames(String folder) throws Exception {
        JSONObject list = server.call("dir", "list", new JSONObject().put("docid", folder));
        List<String> names = new ArrayList<>();
        for (String kind : new String[]{"dirs", "files"}) {
            JSONArray items = list.getJSONArray(kind);
            for (int i = 0; i < items.length(); i++) {
                names.add(items.getJSONObject(i).getString("name"));
            }
        }
        // A null comparator sorts by natural String order, the same order the tests give the shown
        // names before comparing.
        names.sort(null);
        return names;
    }

    @Test
    public void aLibraryShowsItsFolders() throws Exception {
        createOnServer(library, "Reports");
        createOnServer(library, "Photos");
        Five_MainActivity main = FiveSession.openMain();
        Five_FileListPage page = FiveSession.openLibrary(main, libraryName);
        List<String> shown = FiveSession.shownNames(main);
        shown.sort(null);
        assertEquals(serverNames(library), shown);
        // The folder page covers the whole file tab: the library list under it is hidden.
        assertEquals(main.getFileFragment().getView().getHeight(), page.rootView.getHeight());
        // A positive height together with isOpaque shows that the page actually paints over the
        // library list, not just that it has the same size.
        assertTrue(page.rootView.getHeight() > 0 && page.rootView.isOpaque());
        // One search row: the page's search bar is the list's own header.
        assertTrue(page.rootView.findViewById(R.id.ll_searchView).getParent() instanceof ListView);
    }

    @Test
    public void aNewFolderFromThePlusMenuIsMadeOnTheServer() throws Exception {
        createOnServer(library, "Reports");
        Five_MainActivity main = FiveSession.openMain();
        FiveSession.openLibrary(main, libraryName);
        main.findViewById(R.id.rl_upload_plus).performClick();
        // The plus button opens a popup window; the latest one Robolectric tracked holds the
        // create-folder entry.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_create_an_folder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_create_file_name)).setText("Budget 2026");
        dialog.findViewById(R.id.positiveButton).performClick();
        // The list updates after the server call returns, so the test polls for the new name
        // before checking the server.
        FiveSession.waitFor("the new folder in the list", () -> FiveSession.shownNames(main).contains("Budget 2026"));
        assertTrue(serverNames(library).contains("Budget 2026"));
    }

    @Test
    public void renameFromTheRenameDialogRenamesOnTheServer() throws Exception {
        createOnServer(library, "Draft");
        Five_MainActivity main = FiveSession.openMain();
        Five_FileListPage page = FiveSession.openLibrary(main, libraryName);
        // The rename dialog is opened directly on the page for the shown row's item.
        page.showRenameDialog(FiveSession.shownItem(main, "Draft"), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_create_file_name)).setText("Final");
        dialog.findViewById(R.id.positiveButton).performClick();
        FiveSession.waitFor("the new name in the list", () -> FiveSession.shownNames(main).contains("Final"));
        // A listing of exactly ["Final"] shows that Draft was renamed and not copied alongside.
        assertEquals(Arrays.asList("Final"), serverNames(library));
    }

    @Test
    public void deleteFromTheDeleteDialogDeletesOnTheServer() throws Exception {
        createOnServer(library, "Old");
        createOnServer(library, "Keep");
        Five_MainActivity main = FiveSession.openMain();
        Five_FileListPage page = FiveSession.openLibrary(main, libraryName);
        page.showDeleteDialog(FiveSession.shownItem(main, "Old"), null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        FiveSession.waitFor("the folder gone from the list", () -> !FiveSession.shownNames(main).contains("Old"));
        // A listing of exactly ["Keep"] shows that only Old was removed.
        assertEquals(Arrays.asList("Keep"), serverNames(library));
    }

    @Test
    public void copyAndMoveToAFolderChosenInTheDestinationScreen() throws Exception {
        String target = createOnServer(library, "Target");
        String a = createOnServer(library, "A");
        // A gets a child folder so the test can check that the copy is deep and not just the top
        // folder.
        createOnServer(a, "inside");
        createOnServer(library, "B");
        Five_MainActivity main = FiveSession.openMain();
        Five_FileListPage page = FiveSession.openLibrary(main, libraryName);

        // 0 starts a copy and 1 a move, as the asserts below bear out: A stays in the library
        // while B leaves it, and Target ends up holding both.
        page.presenter.startCopyOrCut(0, FiveSession.shownItem(main, "A"));
        chooseInDestinationScreen("Target");
        FiveSession.waitFor("the copy on the server", () -> serverNames(target).contains("A"));
        page.presenter.startCopyOrCut(1, FiveSession.shownItem(main, "B"));
        chooseInDestinationScreen("Target");
        FiveSession.waitFor("the move on the server", () -> serverNames(target).contains("B"));

        assertEquals(Arrays.asList("A", "B"), serverNames(target));
        assertEquals(Arrays.asList("A", "Target"), serverNames(library));
        // The copy is found by its name path library/Target/A, and its own listing must hold the
        // nested "inside" folder.
        String copy = server.call("file", "getinfobypath", new JSONObject().put("namepath", libraryName + "/Target/A")).getString("docid");
        assertEquals(Arrays.asList("inside"), serverNames(copy));
    }

    /** In the destination screen the copy or move opened: into the personal library, then the folder, then confirm. */
    private void chooseInDestinationScreen(String folder) throws Exception {
        // The activity the copy or move just started.
        Five_DestParentActivity pick = FiveSession.nextScreen(Five_DestParentActivity.class);
        ExpandableListView libraries = pick.findViewById(R.id.lv_cloud_root);
        // The libraries load asynchronously, so the groups are searched only once at least one
        // exists.
        FiveSession.waitFor("the libraries to choose from", () -> libraries.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter groups = libraries.getExpandableListAdapter();
        // Every child of every group is checked, and each child whose docname equals the library
        // name is clicked.
        for (int g = 0; g < groups.getGroupCount(); g++) {
            for (int c = 0; c < groups.getChildrenCount(g); c++) {
                if (libraryName.equals(((Five_ANObjectItem) groups.getChild(g, c)).docname)) {
                    pick.onChildClick(libraries, null, g, c, 0);
                }
            }
        }
        // fileListPage is private in the activity, so reflection reads the page that the library
        // click opened.
        Field field = Five_DestParentActivity.class.getDeclaredField("fileListPage");
        field.setAccessible(true);
        Five_DestParentFileListPage page = (Five_DestParentFileListPage) field.get(pick);
        FiveSession.waitFor("the folders of the library", () -> position(page.lv_cloud_root, folder) >= 0);
        int at = position(page.lv_cloud_root, folder);
        // Clicking the folder row opens it; the following wait confirms that the presenter's
        // current item is that folder before the confirm button is pressed.
        page.lv_cloud_root.performItemClick(null, at, at);
        FiveSession.waitFor("the inside of " + folder, () -> page.fileListPresenter.getCurrentItem() != null && folder.equals(page.fileListPresenter.getCurrentItem().docname));
        page.ll_operation.findViewById(R.id.tv_move).performClick();
    }

    /**
     * Returns the index of the row whose item docname equals name, or -1 when there is no adapter
     * or no match; because the adapter null check is in the loop condition, an unset adapter ends
     * the loop at once.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Five_ANObjectItem) list.getAdapter().getItem(i)).docname)) {
                return i;
            }
        }
        return -1;
    }
}
