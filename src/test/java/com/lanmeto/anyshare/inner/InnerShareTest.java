package com.lanmeto.anyshare.inner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.inner.ui.InnerLinkActivity;
import com.lanmeto.anyshare.organization.bean.Visitor;
import com.lanmeto.anyshare.organization.ui.AddVisitorsActivity;
import com.lanmeto.anyshare.share.Docs;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.inner.InnerTemplateInfo;
import com.lanmeto.libcommon.bean.inner.Ownerinfo;
import com.lanmeto.libcommon.bean.inner.Perminfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** P5 and P6: the owner picks a colleague from the organization tree; the server grants the template's rights and tells the colleague. */
@RunWith(RobolectricTestRunner.class)
public class InnerShareTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void grantsRightsToPickedColleague() throws Exception {
        JSONObject bob = server.signIn("bob", "Bob12345");
        server.signIn("alice", "Alice123");
        InnerTemplateInfo template = new Gson().fromJson(server.call("perm1", "getinternallinktemplate", new JSONObject()).toString(), InnerTemplateInfo.class);
        String docid = shareWithBob(template);

        JSONArray perms = server.call("perm2", "get", new JSONObject().put("docid", docid)).getJSONArray("perminfos");
        assertEquals(1, perms.length());
        assertEquals(bob.getString("userid"), perms.getJSONObject(0).getString("accessorid"));
        assertEquals(template.getDefaultperm(), perms.getJSONObject(0).getInt("allowvalue"));
        JSONObject check = server.call("perm1", "check", new JSONObject().put("docid", docid).put("userid", bob.getString("userid")).put("perm", 1));
        assertEquals(0, check.getInt("result"));
    }

    /** P6: the colleague a document is shared with gets a share message naming the document, the sharer and the rights. */
    @Test
    public void colleagueGetsShareMessage() throws Exception {
        server.signIn("alice", "Alice123");
        InnerTemplateInfo template = new Gson().fromJson(server.call("perm1", "getinternallinktemplate", new JSONObject()).toString(), InnerTemplateInfo.class);
        String docid = shareWithBob(template);

        server.signIn("bob", "Bob12345");
        JSONArray messages = server.call("message", "get", new JSONObject()).getJSONArray("msgs");
        assertEquals(1, messages.length());
        JSONObject message = messages.getJSONObject(0);
        assertEquals(docid, message.getString("gns"));
        assertEquals("Alice Zhang", message.getString("senderName"));
        assertEquals(template.getDefaultperm(), message.getInt("allowvalue"));
    }

    /** Only an owner may change who has access: a colleague's change is refused and nothing changes on the server. */
    @Test
    public void nonOwnerCannotChangeSharing() throws Exception {
        JSONObject bob = server.signIn("bob", "Bob12345");
        server.signIn("alice", "Alice123");
        String docid = Docs.upload(server, Docs.userDoc(server).getString("docid"), "plan.txt", "plan".getBytes("UTF-8"));
        server.call("perm2", "set", new JSONObject().put("docid", docid).put("perminfos", new JSONArray().put(new JSONObject()
                .put("accessorid", bob.getString("userid")).put("accessortype", "user").put("allowvalue", 7).put("denyvalue", 0).put("endtime", -1))));
        server.signIn("bob", "Bob12345");
        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        bundle.putString("innerLink", "AnyShare://plan.txt");
        bundle.putSerializable("chooseShare", Docs.item(docid, "plan.txt", 4));
        bundle.putSerializable("innerTemplateInfo", gson.fromJson(server.call("perm1", "getinternallinktemplate", new JSONObject()).toString(), InnerTemplateInfo.class));
        bundle.putParcelableArrayList("ownerInfoList", gson.<ArrayList<Ownerinfo>>fromJson(server.call("owner", "get", new JSONObject().put("docid", docid))
                .getJSONArray("ownerinfos").toString(), new TypeToken<ArrayList<Ownerinfo>>() {}.getType()));
        bundle.putParcelableArrayList("permInfoList", gson.<ArrayList<Perminfo>>fromJson(server.call("perm1", "get", new JSONObject().put("docid", docid))
                .getJSONArray("perminfos").toString(), new TypeToken<ArrayList<Perminfo>>() {}.getType()));
        InnerLinkActivity inner = Robolectric.buildActivity(InnerLinkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InnerLinkActivity.class).putExtra("bundle", bundle)).setup().get();

        ListView rows = inner.findViewById(R.id.lv_inner);
        View bobRow = rows.getAdapter().getView(1, null, rows);                 // row 0 is the owner
        Docs.click(bobRow.findViewById(R.id.tv_inner_item_delete));
        Docs.click(inner.findViewById(R.id.tv_inner_save));
        Docs.waitFor(() -> Docs.toastText() != null);
        assertEquals(inner.getString(R.string.inner_no_file_owner_permission), Docs.toastText());
        assertEquals(7, server.call("perm2", "get", new JSONObject().put("docid", docid)).getJSONArray("perminfos").getJSONObject(0).getInt("allowvalue"));
    }

    /** Alice picks Bob in the organization tree on the internal share screen and saves; returns the shared document. */
    private String shareWithBob(InnerTemplateInfo template) throws Exception {
        String docid = Docs.upload(server, Docs.userDoc(server).getString("docid"), "notes.txt", "notes".getBytes("UTF-8"));
        Gson gson = new Gson();
        ArrayList<Ownerinfo> owners = gson.fromJson(server.call("owner", "get", new JSONObject().put("docid", docid)).getJSONArray("ownerinfos").toString(),
                new TypeToken<ArrayList<Ownerinfo>>() {}.getType());
        Bundle bundle = new Bundle();
        bundle.putString("innerLink", "AnyShare://notes.txt");
        bundle.putSerializable("chooseShare", Docs.item(docid, "notes.txt", 5));
        bundle.putSerializable("innerTemplateInfo", template);
        bundle.putParcelableArrayList("ownerInfoList", owners);
        bundle.putParcelableArrayList("permInfoList", new ArrayList<Perminfo>());
        InnerLinkActivity inner = Robolectric.buildActivity(InnerLinkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InnerLinkActivity.class).putExtra("bundle", bundle)).setup().get();

        Docs.click(inner.findViewById(R.id.rl_inner_visit));
        ShadowActivity.IntentForResult pick = shadowOf(inner).getNextStartedActivityForResult();
        AddVisitorsActivity visitors = Robolectric.buildActivity(AddVisitorsActivity.class, pick.intent).setup().get();
        ExpandableListView list = Docs.find(visitors.lv_visitors, ExpandableListView.class);
        Docs.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        visitors.onItemClick(0);                       // into the organization root, then the department
        Docs.waitFor(() -> indexOf(list.getExpandableListAdapter(), "Sales") >= 0);
        visitors.onItemClick(indexOf(list.getExpandableListAdapter(), "Sales"));
        Docs.waitFor(() -> indexOf(list.getExpandableListAdapter(), "Bob Li") >= 0);
        View row = list.getExpandableListAdapter().getGroupView(indexOf(list.getExpandableListAdapter(), "Bob Li"), false, null, list);
        Docs.click(row.findViewById(R.id.rl_checkbox));
        Docs.click(visitors.findViewById(R.id.tv_ok));
        shadowOf(inner).receiveResult(pick.intent, shadowOf(visitors).getResultCode(), shadowOf(visitors).getResultIntent());

        Docs.click(inner.findViewById(R.id.tv_inner_save));
        Docs.waitFor(inner::isFinishing);
        return docid;
    }

    static int indexOf(ExpandableListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (name.equals(((Visitor) adapter.getGroup(i)).visitor_name)) {
                return i;
            }
        }
        return -1;
    }
}
