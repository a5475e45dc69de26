package com.lanmeto.anyshare.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.share.ui.ShareActivity;
import com.lanmeto.anyshare.share.ui.ShareSetActivity;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.share.ExternalLinkInfo;
import com.lanmeto.libcommon.bean.share.LinkInfo;
import com.lanmeto.libcommon.utils.SharedPreference;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P4: a link is opened from the share screen with a password and an access limit, and really opens on the server. */
@RunWith(RobolectricTestRunner.class)
public class LinkShareTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void opensLinkWithPasswordAndLimit() throws Exception {
        server.signIn("alice", "Alice123");
        SharedPreference.setServerVersion("7.0.1");
        String docid = Docs.upload(server, Docs.userDoc(server).getString("docid"), "plan.txt", Docs.bytes("the plan"));
        ANObjectItem file = Docs.item(docid, "plan.txt", 8);
        ExternalLinkInfo template = new Gson().fromJson(server.call("perm1", "getexternallinktemplate", new JSONObject()).toString(), ExternalLinkInfo.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("file", file).putExtra("externalLinkInfo", template).putExtra("linkInfo", new LinkInfo());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, start).setup().get();

        Docs.click(share.findViewById(R.id.rl_share_set));
        ShadowActivity.IntentForResult forResult = shadowOf(share).getNextStartedActivityForResult();
        ShareSetActivity set = Robolectric.buildActivity(ShareSetActivity.class, forResult.intent).setup().get();
        Docs.click(set.findViewById(R.id.cb_share_open_link));
        Docs.click(set.findViewById(R.id.cb_share_visit_password));
        Docs.click(set.findViewById(R.id.cb_share_limit_link_time));
        Docs.click(set.findViewById(R.id.tv_share_set_save));
        Docs.waitFor(set::isFinishing);
        shadowOf(share).receiveResult(forResult.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());

        JSONObject link = server.call("link", "getdetail", new JSONObject().put("docid", docid));
        assertEquals(template.getAllowaccesstimes(), link.getInt("limittimes"));
        String password = link.getString("password");
        assertTrue(password.length() > 0);
        assertEquals(share.getString(R.string.setting_gesture_on), ((TextView) share.findViewById(R.id.tv_share_state)).getText().toString());
        String url = "http://127.0.0.1:" + server.server.port() + "/link/" + link.getString("link");
        assertTrue(Docs.get(url).startsWith("401 "));
        assertTrue(Docs.get(url + "?password=" + password).contains("\"name\":\"plan.txt\""));

        // Copy link: the full address and the password go to the clipboard.
        GridView menu = share.findViewById(R.id.share_menu_gv);
        menu.performItemClick(null, 0, 0);
        String copied = ((ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertTrue(copied, copied.startsWith(url) && copied.contains(password));
    }
}
