/*
 * Drives the v5 search screen against the test server. It signs in, puts three one-byte files in
 * the personal library and opens search from the main screen's search view. It types "budget" and
 * rebuilds the result names from the expandable list's adapter until they arrive. It checks that
 * exactly the two budget files come back, in any order, and that a fully drawn row shows the plain
 * file name. It then taps the text file and waits until the download history database holds a row
 * for its docid.
 */
package com.lanmeto.anyshare.zfive.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.database.DownloadHistoryDBHelper;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.FiveSession;
import com.lanmeto.anyshare.zfive.V5Rest;
import com.lanmeto.anyshare.zfive.search.ui.Five_SearchActivity;
import com.lanmeto.libcommon.zfive.bean.search.Five_SearchResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** V7: the v5 search screen lists the user's documents whose names hold the typed keyword; a tapped text file is downloaded to open. */
@RunWith(RobolectricTestRunner.class)
public class FiveSearchTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void typedKeywordListsTheMatchingDocuments() throws Exception {
        FiveSession.signIn(server);
        String folder = FiveSession.personalLibrary(server).getString("docid");
        // One byte is enough content, because only the names take part in the search.
        byte[] data = "x".getBytes(StandardCharsets.UTF_8);
        FiveSession.putFile(server, folder, "budget-2024.xlsx", data);
        FiveSession.putFile(server, folder, "Budget notes.txt", data);
        // This name must not match, since the assertion below requires exactly two results.
        FiveSession.putFile(server, folder, "holiday.jpg", data);
        Context context = RuntimeEnvironment.getApplication();
        // Gives the external storage directory 262144 total, free and available blocks in the
        // shadow file system, so a free-space query before the download finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        // the file tab's search, as the user taps it
        V5Rest.click(FiveSession.openMain().findViewById(R.id.ll_searchView));
        // Takes the activity that the click just started.
        Five_SearchActivity search = FiveSession.nextScreen(Five_SearchActivity.class);

        ((EditText) search.findViewById(R.id.et_search_content)).setText("budget");

        ExpandableListView list = search.findViewById(R.id.lv_search);
        List<String> names = new ArrayList<>();
        // Results arrive asynchronously, so each round clears the names and rebuilds them. The
        // adapter can still be null before the first reply. The wait ends once two or more names
        // are present.
        V5Rest.waitFor("the results", () -> {
            names.clear();
            for (int i = 0; list.getExpandableListAdapter() != null && i < list.getExpandableListAdapter().getGroupCount(); i++) {
                Five_SearchResult.SearchDocInfo doc = (Five_SearchResult.SearchDocInfo) list.getExpandableListAdapter().getGroup(i);
                // The row holds the base name and the extension apart, so "budget-2024" plus
                // ".xlsx" gives "budget-2024.xlsx".
                names.add(doc.mBaseName + doc.mExtention);
            }
            return names.size() >= 2;
        });
        // Group positions are taken before the sort, because they index the adapter's groups and
        // the sort reorders only the copy of the names.
        int tapped = names.indexOf("Budget notes.txt"), other = names.indexOf("budget-2024.xlsx");
        // The server's order is not part of the check, so both lists are sorted
        // case-insensitively. A space (32) sorts before '-' (45), so "Budget notes.txt" comes
        // first in both lists.
        names.sort(String.CASE_INSENSITIVE_ORDER);
        List<String> expected = new ArrayList<>();
        expected.add("budget-2024.xlsx");
        expected.add("Budget notes.txt");
        expected.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(expected, names);

        // the row shows the name with the server's <em> marks drawn as highlight, not as text
        View row = list.getExpandableListAdapter().getGroupView(other, false, null, list);
        // Measures at exactly 720 px wide with an unspecified height, then lays out and draws into
        // a bitmap, so the row goes through a full render pass before it is read.
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 720, row.getMeasuredHeight());
        row.draw(new Canvas(Bitmap.createBitmap(720, row.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        // getText().toString() drops any spans, so this fails only if tag characters remain in the
        // text itself.
        assertEquals("budget-2024.xlsx", ((TextView) row.findViewById(R.id.tv_file_name)).getText().toString());

        // a text file tapped in the results is downloaded for the page that opens it when done
        String docid = ((Five_SearchResult.SearchDocInfo) list.getExpandableListAdapter().getGroup(tapped)).mDocid;
        // Converts the group index to a flat list position; the click passes a null view and id 0.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(tapped)), 0);
        // A new helper is built on each poll, so it reads the rows as they are now; the wait
        // passes once any row carries the docid.
        V5Rest.waitFor("the tapped file among the downloaded", () -> new DownloadHistoryDBHelper(context).getItemByDocId(docid) != null);
    }
}
