/*
 * Checks that starting the app after sign-in leads to the v5 main screen, and that its cloud root
 * list shows exactly the libraries the server reports. The expected names come straight from the
 * server's entrydoc get call; the shown names are read from every child of every group in the
 * list's adapter, and both lists are compared after sorting.
 */
package com.lanmeto.anyshare.zfive.ui;

import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.FiveSession;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** V1: a signed-in user of a v5 server gets the v5 main screen, whose file tab lists the user's libraries. */
@RunWith(RobolectricTestRunner.class)
public class FiveMainScreenTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void startOpensTheV5MainScreenWithTheLibraries() throws Exception {
        FiveSession.signIn(server);
        JSONArray libraries = server.call("entrydoc", "get", new JSONObject()).getJSONArray("docinfos");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < libraries.length(); i++) {
            expected.add(libraries.getJSONObject(i).getString("docname"));
        }

        // Only the start screen is built; nextScreen picks up the main activity that it launches.
        Robolectric.buildActivity(AppStartActivity.class).setup();
        Five_MainActivity main = FiveSession.nextScreen(Five_MainActivity.class);
        ExpandableListView list = main.findViewById(R.id.lv_cloud_root);
        List<String> shown = new ArrayList<>();
        // The adapter is null until the list is populated, so each poll rebuilds shown from
        // scratch and waits until at least one name appears.
        FiveSession.waitFor("the libraries", () -> {
            shown.clear();
            ExpandableListAdapter groups = list.getExpandableListAdapter();
            for (int g = 0; groups != null && g < groups.getGroupCount(); g++) {
                for (int c = 0; c < groups.getChildrenCount(g); c++) {
                    shown.add(((Five_ANObjectItem) groups.getChild(g, c)).docname);
                }
            }
            return !shown.isEmpty();
        });
        // Both lists use natural order, so only the names and how often each appears are compared,
        // not the display order.
        expected.sort(null);
        shown.sort(null);
        assertEquals(expected, shown);
        // The "Me" tab's label stands under its icon.
        assertTrue(main.findViewById(R.id.tv_setting).getTop() > 0);
    }
}
