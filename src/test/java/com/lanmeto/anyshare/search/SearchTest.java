package com.lanmeto.anyshare.search;

import android.content.Intent;
import android.webkit.WebView;

import com.lanmeto.anyshare.search.presenter.SearchPresenter;
import com.lanmeto.anyshare.search.ui.SearchResultCallback;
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

/** P2: search by name and by tag finds the right documents (with their favourite mark); a pasted shared link opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public TestServer server = new TestServer();

    /** The screen's side of the search: what the presenter hands over. */
    static class Results implements SearchResultCallback {
        List<SearchResult.SearchDocInfo> shown;

        public void onKeywordChanged(String newKeyword) {}
        public void showSearchResults(List<SearchResult.SearchDocInfo> results, boolean refreshDataMode) { shown = new ArrayList<>(results); }
        public void onLoadMore2() {}
        public void setLoadingState(boolean isLoad) {}
        public void hideLoading() {}
        public void showSuggestions(ArrayList<String> suggestions) {}
        public void setFilterEnabled(boolean enabled) {}
        public void showEmpty() {}
        public void setSelectionMode(boolean selectionMode) {}
    }

    @Test
    public void findsByNameAndByTagAndOpensSharedLink() throws Exception {
        server.signIn("alice", "Alice123");
        String lib = Docs.userDoc(server).getString("docid");
        String budget = Docs.upload(server, lib, "budget 2024.xlsx", "numbers".getBytes("UTF-8"));
        String notes = Docs.upload(server, lib, "notes.txt", "minutes".getBytes("UTF-8"));
        server.call("file", "addtag", new JSONObject().put("docid", notes).put("tag", "finance"));
        server.call("favorites", "add", new JSONObject().put("docid", budget));

        Results view = new Results();
        SearchPresenter presenter = new SearchPresenter(RuntimeEnvironment.getApplication(), view);
        presenter.search(null, "", "budget 2024", false);
        Docs.waitFor(() -> view.shown != null && !view.shown.isEmpty());
        assertEquals(1, view.shown.size());
        assertEquals(budget, view.shown.get(0).mDocid);
        assertTrue(view.shown.get(0).collected);

        view.shown = null;
        presenter.search(null, "finance", "", false);
        Docs.waitFor(() -> view.shown != null && !view.shown.isEmpty());
        assertEquals(1, view.shown.size());
        assertEquals(notes, view.shown.get(0).mDocid);

        // A pasted link without its scheme is opened over http.
        String link = server.call("link", "open", new JSONObject().put("docid", budget).put("perm", 1)).getString("link");
        String address = "//127.0.0.1:" + server.server.port() + "/link/" + link;
        SearchShareLinkActivity page = Robolectric.buildActivity(SearchShareLinkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchShareLinkActivity.class).putExtra("share_link", address)).setup().get();
        String loaded = shadowOf(Docs.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertEquals("http:" + address, loaded);
        assertTrue(Docs.get(loaded).contains("budget 2024.xlsx"));
    }
}
