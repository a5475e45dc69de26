/*
 * Exercises the search screen against TestServer. Two documents are put into the home folder, one
 * is tagged and the other marked as a favourite through server calls, and text is typed into the
 * search field until the expandable list shows one match. The tag tab is checked by typing a
 * prefix and tapping the single suggestion. A share link without its scheme must load with http
 * added. A second test taps a folder and, with no looper run, taps the search bar on the loading
 * cover.
 */
package com.lanmeto.anyshare.search;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.main.FilesScreen;
import com.lanmeto.anyshare.search.ui.SearchActivity;
import com.lanmeto.anyshare.search.ui.SearchShareLinkActivity;
import com.lanmeto.anyshare.share.Docs;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.search.SearchResult;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P2: search by name and by tag, typed into the search screen, finds the right documents (with their favourite mark); a pasted shared link opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public TestServer server = new TestServer();

    /** The results the screen lists. */
    private static List<SearchResult.SearchDocInfo> shown(ExpandableListView list) {
        // Each group of the adapter is one result. A null adapter gives an empty list, so waits on
        // the size can run before the first search finishes.
        List<SearchResult.SearchDocInfo> shown = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) shown.add((SearchResult.SearchDocInfo) adapter.getGroup(i));
        return shown;
    }

    @Test
    public void findsByNameAndByTagAndOpensSharedLink() throws Exception {
        FilesScreen files = FilesScreen.start(server);
        String budget = Docs.upload(server, files.home.docid, "budget 2024.xlsx", "numbers".getBytes("UTF-8"));
        String notes = Docs.upload(server, files.home.docid, "notes.txt", "minutes".getBytes("UTF-8"));
        // The tag goes on notes and the favourite on budget. So the name search must return budget
        // with collected set, and the tag search must return only notes.
        server.call("file", "addtag", new JSONObject().put("docid", notes).put("tag", "finance"));
        server.call("favorites", "add", new JSONObject().put("docid", budget));

        files.main.findViewById(R.id.ll_searchView).performClick();
        // The search bar tap starts SearchActivity, and its intent is taken from the shadow
        // application to build the screen.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        EditText field = search.findViewById(R.id.et_search_content);
        ExpandableListView list = search.findViewById(R.id.lv_search);
        // No submit action follows, so typing alone must start the search. The phrase contains a
        // space, and exactly one result is expected.
        field.setText("budget 2024");
        Docs.waitFor(() -> shown(list).size() == 1);
        assertEquals(budget, shown(list).get(0).mDocid);
        assertTrue(shown(list).get(0).collected);

        // A tag: typed on the tag tab and picked from the suggestions.
        Docs.click(search.findViewById(R.id.tv_search_label));
        // On the tag tab, "fin" must give exactly one suggestion. Tapping it runs the tag search.
        field.setText("fin");
        ListView tags = search.findViewById(R.id.lv_search_tag);
        Docs.waitFor(() -> tags.getCount() == 1);
        tags.performItemClick(null, 0, 0);
        Docs.waitFor(() -> shown(list).size() == 1 && notes.equals(shown(list).get(0).mDocid));

        // A pasted link without its scheme is opened over http.
        String link = server.call("link", "open", new JSONObject().put("docid", budget).put("perm", 1)).getString("link");
        // The address starts with "//" and has no scheme. The link id comes from a "link open"
        // call with perm 1.
        String address = "//127.0.0.1:" + server.server.port() + "/link/" + link;
        SearchShareLinkActivity page = Robolectric.buildActivity(SearchShareLinkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchShareLinkActivity.class).putExtra("share_link", address)).setup().get();
        // Docs.find returns the first WebView under the decor view, and its shadow keeps the last
        // URL it loaded.
        String loaded = shadowOf(Docs.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertEquals("http:" + address, loaded);
        // Docs.get returns "status body", so this checks that the page the server returns names
        // the file.
        assertTrue(Docs.get(loaded).contains("budget 2024.xlsx"));
    }

    /** The search bar tapped while a folder is still loading opens search, not another load. */
    @Test
    public void searchBarWhileAFolderLoadsOpensSearch() throws Exception {
        FilesScreen files = FilesScreen.start(server);
        server.call("dir", "create", new JSONObject().put("docid", files.home.docid).put("name", "Reports"));
        files.openHome("Reports");
        // The new folder is the only item, so position 0 of the grid is "Reports". The pause
        // before the tap is over a second.
        Thread.sleep(1100);
        ((GridView) files.main.findViewById(R.id.gv_anyshare_file)).performItemClick(null, 0, 0);
        // Until the server answers, the loading cover lies over the folder page, with its search bar.
        View searchBar = files.main.findViewById(R.id.view_search);
        // The looper is not idled after the tap, so the server's answer has not arrived and the
        // cover with its search bar is still shown.
        assertTrue(searchBar.isShown());
        searchBar.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // started is null when nothing was started. The ternary lets that case fail the equality
        // check instead of throwing.
        assertEquals(SearchActivity.class.getName(), started == null ? null : started.getComponent().getClassName());
    }
}
