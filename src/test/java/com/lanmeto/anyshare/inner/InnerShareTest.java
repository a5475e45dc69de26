package com.lanmeto.anyshare.inner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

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

/** P5: the owner picks a colleague from the organization tree; the server then grants that colleague the template's rights. */
@RunWith(RobolectricTestRunner.class)
public class InnerShareTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void grantsRightsToPickedColleague() throws Exception {
        JSONObject bob = server.signIn("bob", "Bob12345");
        server.signIn("alice", "Alice123");
        String docid = Docs.upload(server, Docs.userDoc(server).getString("docid"), "notes.txt", "notes".getBytes("UTF-8"));
        Gson gson = new Gson();
        InnerTemplateInfo template = gson.fromJson(server.call("perm1", "getinternallinktemplate", new JSONObject()).toString(), InnerTemplateInfo.class);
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

        JSONArray perms = server.call("perm2", "get", new JSONObject().put("docid", docid)).getJSONArray("perminfos");
        assertEquals(1, perms.length());
        assertEquals(bob.getString("userid"), perms.getJSONObject(0).getString("accessorid"));
        assertEquals(template.getDefaultperm(), perms.getJSONObject(0).getInt("allowvalue"));
        JSONObject check = server.call("perm1", "check", new JSONObject().put("docid", docid).put("userid", bob.getString("userid")).put("perm", 1));
        assertEquals(0, check.getInt("result"));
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
