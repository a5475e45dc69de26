package com.lanmeto.anyshare.zfive.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.V5Rest;
import com.lanmeto.anyshare.zfive.search.ui.Five_SearchActivity;
import com.lanmeto.libcommon.zfive.bean.search.Five_SearchResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** V7: the v5 search screen lists the user's documents whose names hold the typed keyword. */
@RunWith(RobolectricTestRunner.class)
public class FiveSearchTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void typedKeywordListsTheMatchingDocuments() throws Exception {
        V5Rest.session(server, "alice", "Alice123");
        String folder = V5Rest.userDoc(server);
        byte[] data = "x".getBytes(StandardCharsets.UTF_8);
        V5Rest.upload(server, folder, "budget-2024.xlsx", data);
        V5Rest.upload(server, folder, "Budget notes.txt", data);
        V5Rest.upload(server, folder, "holiday.jpg", data);
        Context context = RuntimeEnvironment.getApplication();
        Five_SearchActivity search = V5Rest.open(Five_SearchActivity.class,
                new Intent(context, Five_SearchActivity.class).putExtras(new Bundle()));

        ((EditText) search.findViewById(R.id.et_search_content)).setText("budget");

        ExpandableListView list = search.findViewById(R.id.lv_search);
        List<String> names = new ArrayList<>();
        V5Rest.waitFor("the results", () -> {
            names.clear();
            for (int i = 0; list.getExpandableListAdapter() != null && i < list.getExpandableListAdapter().getGroupCount(); i++) {
                Five_SearchResult.SearchDocInfo doc = (Five_SearchResult.SearchDocInfo) list.getExpandableListAdapter().getGroup(i);
                names.add(doc.mBaseName + doc.mExtention);
            }
            return names.size() >= 2;
        });
        names.sort(String.CASE_INSENSITIVE_ORDER);
        List<String> expected = new ArrayList<>();
        expected.add("budget-2024.xlsx");
        expected.add("Budget notes.txt");
        expected.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(expected, names);
    }
}
