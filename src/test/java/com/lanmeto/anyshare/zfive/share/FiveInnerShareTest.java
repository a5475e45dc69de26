/*
 * Tests the inner-link screen for a plan.txt that alice uploads. The innerLinkScreen helper
 * reaches that screen by opening the search screen, calling FileActionPresenter.checkInnerLink and
 * opening the activity it started; it also stores the file's docid in the field. The first test
 * finds bob in Sales through department calls, returns him to the screen as the picker's result
 * and saves. It then compares bob's allowed permission value with the template's default. The
 * second test descends from the organization into Sales in the visitor picker and presses back
 * before Sales' list arrives. It then checks the list still shows the level above.
 */
package com.lanmeto.anyshare.zfive.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.fileaction.FileActionPresenter;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.visitor.db.VisitorDb;
import com.lanmeto.anyshare.zfive.V5Rest;
import com.lanmeto.anyshare.zfive.inner.ui.Five_InnerLinkActivity;
import com.lanmeto.anyshare.zfive.organization.bean.Five_Visitor;
import com.lanmeto.anyshare.zfive.organization.ui.Five_AddVisitorsActivity;
import com.lanmeto.anyshare.zfive.search.ui.Five_SearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** V6: internal share of a v5 file: a colleague picked on the inner-link screen gets the template's rights on the server. */
@RunWith(RobolectricTestRunner.class)
public class FiveInnerShareTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * Set by innerLinkScreen and read after saving to query the file's permissions, so the helper
     * must run first.
     */
    private String docid;

    @Test
    public void pickedColleagueGetsTheDefaultRightsWhenSaved() throws Exception {
        Five_InnerLinkActivity inner = innerLinkScreen();

        // "other people": the organization picker, which hands back the chosen users
        V5Rest.click(inner.findViewById(R.id.rl_inner_visit));
        // Only confirms that the picker was started; its reply is delivered directly below instead
        // of through its UI.
        V5Rest.started(Five_AddVisitorsActivity.class);
        JSONObject bobInfo = null;
        String sales = null;
        // Takes the first root department, lists its subdepartments and keeps the depid of the one
        // named "Sales".
        JSONArray deps = server.call("department", "getsubdeps", new JSONObject().put("depid",
                server.call("department", "getroots", new JSONObject()).getJSONArray("depinfos").getJSONObject(0).getString("depid"))).getJSONArray("depinfos");
        for (int i = 0; i < deps.length(); i++) {
            if ("Sales".equals(deps.getJSONObject(i).getString("name"))) sales = deps.getJSONObject(i).getString("depid");
        }
        JSONArray users = server.call("department", "getsubusers", new JSONObject().put("depid", sales)).getJSONArray("userinfos");
        // Picks bob from Sales' users by account; the last match wins.
        for (int i = 0; i < users.length(); i++) {
            if ("bob".equals(users.getJSONObject(i).getString("account"))) bobInfo = users.getJSONObject(i);
        }
        Five_Visitor bob = new Five_Visitor(bobInfo.getString("userid"), bobInfo.getString("name"));
        bob.visitor_account = "bob";
        bob.visitor_depid = sales;
        ArrayList<Five_Visitor> chosen = new ArrayList<>();
        chosen.add(bob);
        // Delivers the picker's reply directly to the screen: request code 6612, with the chosen
        // visitors under "selectors".
        shadowOf(inner).receiveResult(new Intent(inner, Five_AddVisitorsActivity.class), 6612, new Intent().putExtra("selectors", chosen));
        // With one visitor chosen, saving must be possible.
        assertTrue(inner.findViewById(R.id.tv_inner_save).isEnabled());

        V5Rest.click(inner.findViewById(R.id.tv_inner_save));
        V5Rest.waitFor("the saved share", inner::isFinishing);
        // The expected rights come from the server's template, so the test does not hard-code a
        // permission value.
        int defaultPerm = server.call("perm1", "getinternallinktemplate", new JSONObject()).getInt("defaultperm");
        JSONArray perms = server.call("perm1", "get", new JSONObject().put("docid", docid)).getJSONArray("perminfos");
        int granted = 0;
        for (int i = 0; i < perms.length(); i++) {
            JSONObject p = perms.getJSONObject(i);
            // Only allowed entries whose accessor is bob count; a later match overwrites an
            // earlier one, and granted stays 0 if none match.
            if (p.getString("accessorid").equals(bob.visitor_id) && p.getBoolean("isallowed")) granted = p.getInt("permvalue");
        }
        assertEquals(defaultPerm, granted);
    }

    /** Back from a department whose list is still loading: the level above keeps its own list, not the department's. */
    @Test
    public void backWhileADepartmentLoadsKeepsTheLevelAbove() throws Exception {
        Five_InnerLinkActivity inner = innerLinkScreen();
        V5Rest.click(inner.findViewById(R.id.rl_inner_visit));
        Five_AddVisitorsActivity visitors = V5Rest.open(Five_AddVisitorsActivity.class, V5Rest.started(Five_AddVisitorsActivity.class));
        // Pulls the ExpandableListView out of the picker's lv_visitors.
        ExpandableListView list = V5Rest.find(visitors.lv_visitors, ExpandableListView.class);
        V5Rest.waitFor("the organization", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        // The first group is the organization root; its id is the key for its cached list in
        // VisitorDb.
        String organization = ((Five_Visitor) list.getExpandableListAdapter().getGroup(0)).visitor_id;
        visitors.onItemClick(0);
        // Waits for both Sales on screen and the organization's list saved in VisitorDb, so going
        // back has a stored list to show.
        V5Rest.waitFor("the organization's list, kept for coming back to it", () -> indexOf(list, "Sales") >= 0 && !new VisitorDb(visitors).loadVisitors(organization).isEmpty());
        // Opens Sales, whose list request is still pending when back is pressed next.
        visitors.onItemClick(indexOf(list, "Sales"));
        visitors.onBackPressed();                      // before the department's list comes
        // A fixed 2000 ms wait gives a late department reply time to land before the assertions.
        long settled = System.currentTimeMillis() + 2000;
        V5Rest.waitFor("the replies", () -> System.currentTimeMillis() > settled);

        // Bob Li belongs to Sales' list, so his absence shows the late reply did not replace the
        // upper level; Research present shows that level is on screen.
        assertEquals(-1, indexOf(list, "Bob Li"));
        assertTrue(indexOf(list, "Research") >= 0);
    }

    /** The inner-link screen of alice's new plan.txt, opened as the search screen's menu opens it. */
    private Five_InnerLinkActivity innerLinkScreen() throws Exception {
        V5Rest.session(server, "alice", "Alice123");
        docid = V5Rest.upload(server, V5Rest.userDoc(server), "plan.txt", "plan".getBytes(StandardCharsets.UTF_8));
        Context context = RuntimeEnvironment.getApplication();
        Five_SearchActivity search = V5Rest.open(Five_SearchActivity.class,
                new Intent(context, Five_SearchActivity.class).putExtras(new Bundle()));
        // The search activity fills both constructor arguments; initApis runs before
        // checkInnerLink uses the presenter.
        FileActionPresenter presenter = new FileActionPresenter(search, search);
        presenter.initApis();
        // 4 is the byte length of "plan".
        com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem item = V5Rest.item(server, docid, "plan.txt", 4);
        // as the search screen's menu hands it on: the parent is the docid up to its last "/"
        item.mParentDocId = item.mParentPath = docid.substring(0, docid.lastIndexOf('/'));
        presenter.checkInnerLink(item);
        return V5Rest.open(Five_InnerLinkActivity.class, V5Rest.started(Five_InnerLinkActivity.class));
    }

    /**
     * Returns the first group whose visitor_name equals the name, or -1 when none does.
     */
    private static int indexOf(ExpandableListView list, String name) {
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (name.equals(((Five_Visitor) list.getExpandableListAdapter().getGroup(i)).visitor_name)) {
                return i;
            }
        }
        return -1;
    }
}
