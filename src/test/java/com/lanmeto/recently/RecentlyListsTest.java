/*
 * Checks that two lists show real data once it has been turned into rows. In the favourites test a
 * folder is made and added to favourites straight on the server, then loaded through
 * CommonViewModel, which reports on a live result. The test waits for that result to reach SUCCESS
 * and renders the first row through CollectListAdapter. In the common files test one opened file
 * is saved in CommonHistoryStore and read back grouped, and HistoryListAdapter is expected to put
 * a heading row before the file.
 */
package com.lanmeto.recently;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.modulebase.cache2.CommonHistoryStore;
import com.lanmeto.recently.adapter.CollectListAdapter;
import com.lanmeto.recently.adapter.HistoryListAdapter;
import com.lanmeto.recently.logic.CommonViewModel;
import com.lanmeto.transport.Transfers;
import com.lanmeto.transport.upload.uploading.UploadingActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * F8: the favourites list shows what the user has added to favourites on the server. P3: the common
 * files list shows the files opened, under today's heading.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentlyListsTest {
    /**
     * JUnit applies both rules around each test; the tests reach the server through server.call
     * and get their activities and services through transfers.
     */
    @Rule
    public TestServer server = new TestServer();
    @Rule
    public Transfers transfers = new Transfers();

    @Test
    public void favouritesListShowsTheServersFavourites() throws Exception {
        server.signIn("alice", "Alice123");
        Transfers.network(true);
        Activity screen = transfers.screen(UploadingActivity.class);
        ANObjectItem home = Transfers.home(server);
        // The folder is made and favourited on the server directly, so the only way it can reach
        // the list is through the view model's load.
        server.call("dir", "create", new JSONObject().put("docid", home.docid).put("name", "Contracts").put("ondup", 1));
        JSONObject contracts = Transfers.child(server, home.docid, "Contracts");
        server.call("favorites", "add", new JSONObject().put("docid", contracts.getString("docid")));

        // The load answers later through getResult(); the await polls until the value is non-null
        // with SUCCESS status, because reading data any earlier could find null or an unfinished
        // result.
        CommonViewModel model = new CommonViewModel();
        model.loadRecentFiles(screen);
        Transfers.await("the favourites", () -> model.getResult().getValue() != null && model.getResult().getValue().status == Resource.Status.SUCCESS);
        ArrayList<ANObjectItem> favourites = model.getResult().getValue().data;
        // The adapter is given the loaded list by hand, and getView is called with no parent, so
        // the row is built outside any list view.
        CollectListAdapter adapter = new CollectListAdapter(screen);
        adapter.setItems(favourites);
        View row = adapter.getView(0, null, null);

        assertEquals(1, adapter.getCount());
        assertEquals("Contracts", ((TextView) row.findViewById(R.id.tv_file_name)).getText().toString());
        assertTrue(favourites.get(0).mIsDirectory && favourites.get(0).collected);
        // The parent is the library the folder is in (its id past "gns://").
        assertEquals(home.docid.substring("gns://".length()), favourites.get(0).mParentPath);
    }

    @Test
    public void commonFilesListShowsOpenedFilesUnderToday() throws Exception {
        server.signIn("alice", "Alice123");
        Activity screen = transfers.screen(UploadingActivity.class);
        // mModified is set to the current time so that the grouped read files the item under
        // today's heading.
        ANObjectItem opened = new ANObjectItem();
        opened.docid = "gns://A/B";
        opened.docname = "minutes.docx";
        opened.display = opened.docname;
        opened.size = 2048;
        opened.doctype = "userdoc";
        opened.mModified = System.currentTimeMillis();
        new CommonHistoryStore().insert(opened);

        // Grouping puts a heading row in front of the items: one file opened today gives two rows,
        // the heading at 0 and the file at 1.
        ArrayList<ANObjectItem> items = new CommonHistoryStore().getGroupedItems();
        HistoryListAdapter adapter = new HistoryListAdapter(screen, items);

        assertEquals(2, adapter.getCount());
        // The heading text is trimmed before the comparison, so whitespace around it in the row
        // does not matter.
        assertEquals(screen.getString(R.string.today), ((TextView) adapter.getView(0, null, null).findViewById(R.id.history_item_title_tv)).getText().toString().trim());
        assertEquals("minutes.docx", ((TextView) adapter.getView(1, null, null).findViewById(R.id.tv_file_name)).getText().toString());
    }
}
