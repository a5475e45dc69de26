/*
 * Robolectric tests for sharing a file inside the organization, with the UI in the app and the
 * results checked through JSON calls to a test server. Each test drives the internal share screen
 * that a file's menu opens. shareWithBob runs the whole owner flow: it opens the share screen,
 * starts the visitor picker, goes down the organization tree, ticks Bob, hands the picker's result
 * back to the share screen and saves. The tests then read permissions or messages from the server
 * with server.call(module, method, params). They find rows in the picker's expandable list by name
 * with indexOf, where -1 means the row is not there yet.
 */
package com.lanmeto.anyshare.inner;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.cache.VisitorDbHelper;
import com.lanmeto.anyshare.inner.ui.InnerLinkActivity;
import com.lanmeto.anyshare.main.FilesScreen;
import com.lanmeto.anyshare.organization.bean.Visitor;
import com.lanmeto.anyshare.organization.ui.AddVisitorsActivity;
import com.lanmeto.anyshare.share.Docs;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P5 and P6: the owner picks a colleague from the organization tree; the server grants the template's rights and tells the colleague. */
@RunWith(RobolectricTestRunner.class)
public class InnerShareTest {
    /**
     * JUnit applies this rule around every test method, and each method runs on a new instance, so
     * no test sees another test's accounts or documents.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void grantsRightsToPickedColleague() throws Exception {
        // Bob's account record is read first because the permission entry the share creates must
        // name his userid.
        JSONObject bob = server.signIn("bob", "Bob12345");
        String docid = shareWithBob();

        // The share must add exactly one grant: the picked colleague, with the template's
        // defaultperm as its allowvalue.
        JSONArray perms = server.call("perm2", "get", new JSONObject().put("docid", docid)).getJSONArray("perminfos");
        assertEquals(1, perms.length());
        assertEquals(bob.getString("userid"), perms.getJSONObject(0).getString("accessorid"));
        assertEquals(template().getInt("defaultperm"), perms.getJSONObject(0).getInt("allowvalue"));
        // The assertion below expects perm1 check to answer 0 for perm 1 on Bob once the grant
        // exists.
        JSONObject check = server.call("perm1", "check", new JSONObject().put("docid", docid).put("userid", bob.getString("userid")).put("perm", 1));
        assertEquals(0, check.getInt("result"));
    }

    /** P6: the colleague a document is shared with gets a share message naming the document, the sharer and the rights. */
    @Test
    public void colleagueGetsShareMessage() throws Exception {
        String docid = shareWithBob();

        // Bob signs in after the share, so message get returns his inbox and not the sharer's.
        server.signIn("bob", "Bob12345");
        JSONArray messages = server.call("message", "get", new JSONObject()).getJSONArray("msgs");
        assertEquals(1, messages.length());
        JSONObject message = messages.getJSONObject(0);
        // The message's gns field carries the shared document's docid.
        assertEquals(docid, message.getString("gns"));
        assertEquals("Alice Zhang", message.getString("senderName"));
        assertEquals(template().getInt("defaultperm"), message.getInt("allowvalue"));
    }

    /** Only an owner may change who has access: a colleague's menu opens the link alone, without the list of who has access. */
    @Test
    public void colleagueGetsTheLinkOnly() throws Exception {
        JSONObject bob = server.signIn("bob", "Bob12345");
        // Bob's userid is taken first; Alice then signs in to upload the file and grant Bob rights
        // 7 directly through perm2 set, with no deny and endtime -1.
        server.signIn("alice", "Alice123");
        String docid = Docs.upload(server, Docs.userDoc(server).getString("docid"), "plan.txt", "plan".getBytes("UTF-8"));
        server.call("perm2", "set", new JSONObject().put("docid", docid).put("perminfos", new JSONArray().put(new JSONObject()
                .put("accessorid", bob.getString("userid")).put("accessortype", "user").put("allowvalue", 7).put("denyvalue", 0).put("endtime", -1))));
        // Bob, not the owner, opens the file from Alice's library and picks the internal share
        // entry, which yields the intent for the share screen.
        Intent start = FilesScreen.start(server, "bob", "Bob12345").openLibrary("Alice Zhang", "plan.txt").fromMenu("plan.txt", R.string.inner_share_6);
        InnerLinkActivity inner = Robolectric.buildActivity(InnerLinkActivity.class, start).setup().get();

        // A non-owner gets the no-owner notice, and the access list layout is hidden altogether.
        assertEquals(inner.getString(R.string.inner_no_file_owner_permission), ((TextView) inner.findViewById(R.id.tv_no_owner)).getText().toString());
        assertEquals(View.GONE, inner.findViewById(R.id.ll_inner_layout).getVisibility());
        Docs.click(inner.findViewById(R.id.tv_inner_copy));
        assertEquals("AnyShare://Alice Zhang/plan.txt", ((ClipboardManager) inner.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    /** Back from a department whose list is still loading: the level above keeps its own list, not the department's. */
    @Test
    public void backWhileADepartmentLoadsKeepsTheLevelAbove() throws Exception {
        Intent start = Docs.filesWith(server, "notes.txt").fromMenu("notes.txt", R.string.inner_share_6);
        InnerLinkActivity inner = Robolectric.buildActivity(InnerLinkActivity.class, start).setup().get();
        Docs.click(inner.findViewById(R.id.rl_inner_visit));
        AddVisitorsActivity visitors = Robolectric.buildActivity(AddVisitorsActivity.class, shadowOf(inner).getNextStartedActivityForResult().intent).setup().get();
        ExpandableListView list = Docs.find(visitors.lv_visitors, ExpandableListView.class);
        // The picker loads its root level asynchronously, so the first group appears only after
        // the response.
        Docs.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        // The organization's id is kept so the cached list stored under it can be checked below.
        String organization = ((Visitor) list.getExpandableListAdapter().getGroup(0)).visitor_id;
        visitors.onItemClick(0);
        // the organization's list is shown and kept for coming back to it
        Docs.waitFor(() -> indexOf(list.getExpandableListAdapter(), "Research") >= 0 && !new VisitorDbHelper().loadVisitors(organization).isEmpty());
        visitors.onItemClick(indexOf(list.getExpandableListAdapter(), "Research"));
        // Back is pressed right after entering Research, while its member list is still being
        // fetched.
        visitors.onBackPressed();                      // before the department's list comes
        // A fixed two-second wait, run through waitFor, gives a late department response time to
        // arrive and overwrite the list if it were going to.
        long settled = System.currentTimeMillis() + 2000;
        Docs.waitFor(() -> System.currentTimeMillis() > settled);

        // Carol Wang is in Research's list, so she must not appear; Sales belongs to the
        // organization level and must still be there.
        assertEquals(-1, indexOf(list.getExpandableListAdapter(), "Carol Wang"));
        assertTrue(indexOf(list.getExpandableListAdapter(), "Sales") >= 0);
    }

    /** Alice picks Bob in the organization tree on the internal share screen her file's menu opens, and saves; returns the shared document. */
    private String shareWithBob() throws Exception {
        Intent start = Docs.filesWith(server, "notes.txt").fromMenu("notes.txt", R.string.inner_share_6);
        // The docid is read from the ANObjectItem serialized under chooseShare in the intent's
        // bundle, before the screen starts.
        String docid = ((ANObjectItem) start.getBundleExtra("bundle").getSerializable("chooseShare")).docid;
        InnerLinkActivity inner = Robolectric.buildActivity(InnerLinkActivity.class, start).setup().get();

        Docs.click(inner.findViewById(R.id.rl_inner_visit));
        // The picker request is kept so its result can be routed back to the share screen by hand.
        ShadowActivity.IntentForResult pick = shadowOf(inner).getNextStartedActivityForResult();
        AddVisitorsActivity visitors = Robolectric.buildActivity(AddVisitorsActivity.class, pick.intent).setup().get();
        ExpandableListView list = Docs.find(visitors.lv_visitors, ExpandableListView.class);
        Docs.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        visitors.onItemClick(0);                       // into the organization root, then the department
        Docs.waitFor(() -> indexOf(list.getExpandableListAdapter(), "Sales") >= 0);
        visitors.onItemClick(indexOf(list.getExpandableListAdapter(), "Sales"));
        Docs.waitFor(() -> indexOf(list.getExpandableListAdapter(), "Bob Li") >= 0);
        // getGroupView renders Bob's row so that its checkbox area can be clicked like a tap.
        View row = list.getExpandableListAdapter().getGroupView(indexOf(list.getExpandableListAdapter(), "Bob Li"), false, null, list);
        Docs.click(row.findViewById(R.id.rl_checkbox));
        Docs.click(visitors.findViewById(R.id.tv_ok));
        // receiveResult delivers the picker's result code and intent to the share screen, as
        // onActivityResult would on a device.
        shadowOf(inner).receiveResult(pick.intent, shadowOf(visitors).getResultCode(), shadowOf(visitors).getResultIntent());

        Docs.click(inner.findViewById(R.id.tv_inner_save));
        // The share screen finishes after the save, so waiting for isFinishing lets the assertions
        // read the saved grant.
        Docs.waitFor(inner::isFinishing);
        return docid;
    }

    private JSONObject template() throws Exception {
        // The template's defaultperm is the rights value that the assertions expect a share to
        // grant.
        return server.call("perm1", "getinternallinktemplate", new JSONObject());
    }

    /**
     * Scans the groups in order and returns the first whose visitor_name matches, or -1 if none
     * does; each group must be a Visitor.
     */
    static int indexOf(ExpandableListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (name.equals(((Visitor) adapter.getGroup(i)).visitor_name)) {
                return i;
            }
        }
        return -1;
    }
}
