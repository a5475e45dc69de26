/*
 * Checks the main screen right after a sign-in: its pager holds four pages, the two tab rows
 * switch pages, the user's library appears in the library list, and opening that library fills the
 * folder page, which a pull to refresh then updates. Folders are made on the server directly, and
 * positions in the library list are found by scanning its adapter.
 */
package com.lanmeto.anyshare.main;

import android.support.v4.view.ViewPager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.file.ui.FileFragment;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.transport.Transfers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** F1 and F2: the main screen with its four tabs, and browsing from the libraries into a folder. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TestServer server = new TestServer();
    private MainActivity main;

    /**
     * Resets the process-wide objects and signs alice in before each test; each test builds the
     * activity itself, so a folder made first is already there when the screen loads.
     */
    @Before
    public void signIn() throws Exception {
        FilesScreen.signIn(server);
    }

    @Test
    public void mainScreenShowsTheTabsAndTheUsersLibraries() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp_main_onelevel);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(main.getFileFragment() instanceof FileFragment);

        ANObjectItem home = Transfers.home(server);
        Transfers.await("the libraries", () -> child(libraries(), home.docname) != null);

        main.findViewById(R.id.rl_transport).performClick();
        // The transport tab row turns the pager to page 2, and the file row turns it back to page
        // 0.
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.rl_file).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void openingALibraryListsItsFoldersAndARefreshShowsNewOnes() throws Exception {
        ANObjectItem home = Transfers.home(server);
        // Reports is made before the activity is built, so it is in the library's first listing.
        server.call("dir", "create", new JSONObject().put("docid", home.docid).put("name", "Reports").put("ondup", 1));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Transfers.await("the libraries", () -> child(libraries(), home.docname) != null);

        int[] at = child(libraries(), home.docname);
        ExpandableListView list = libraries();
        // Calls the fragment's child-click handler directly with the group and child positions
        // found; no view is passed and the id is zero.
        main.getFileFragment().onChildClick(list, null, at[0], at[1], 0);
        Transfers.await("the folder list", () -> names().contains("Reports"));
        // One search row: the page's; the folder list has no search header of its own.
        assertEquals(0, ((com.lanmeto.anyshare.customview.listview.SearchSwipeRefreshListView) main.findViewById(R.id.lv_anyshare_file)).getListView().getHeaderViewsCount());

        // Later is made after the page has loaded, so it shows only once the refresh fetches the
        // folder again.
        server.call("dir", "create", new JSONObject().put("docid", home.docid).put("name", "Later").put("ondup", 1));
        pullToRefresh(main.findViewById(R.id.lv_anyshare_file));
        Transfers.await("the new folder", () -> names().contains("Later"));
    }

    /** What a pull on the list does: its refresh listener runs. */
    static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection and calling onRefresh runs what a pull would run, without the gesture.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private ExpandableListView libraries() {
        return main.findViewById(R.id.lv_cloud_root);
    }

    /** Group and child position of the library named name in the list, or null. */
    private static int[] child(ExpandableListView list, String name) {
        // Scans each group and each of its children in order and returns the first whose docname
        // matches, as {group, child}; it returns null when none matches, which lets await keep
        // polling until the library loads.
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

    /** Names shown in the folder page's list. */
    private java.util.List<String> names() {
        java.util.List<String> names = new java.util.ArrayList<>();
        android.widget.GridView grid = main.findViewById(R.id.gv_anyshare_file);
        ListAdapter adapter = grid.getAdapter();
        // When the adapter is missing, before the page has loaded, the result is an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((ANObjectItem) adapter.getItem(i)).docname);
        }
        return names;
    }
}
