/*
 * Walks a link share through its screens. The file's menu entry gives the share screen's intent,
 * and the settings screen is started for result. Open link, password and time limit are ticked and
 * saved, and the result is passed back with receiveResult. The server's link detail must then hold
 * the template's allowaccesstimes and a password. Fetching without the password gives 401, and
 * with it the file's JSON. Copy link must put the address and the password on the clipboard.
 */
package com.lanmeto.anyshare.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.share.ui.ShareActivity;
import com.lanmeto.anyshare.share.ui.ShareSetActivity;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P4: from a file's menu, a link is opened on the share screen with a password and an access limit, and really opens on the server. */
@RunWith(RobolectricTestRunner.class)
public class LinkShareTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void opensLinkWithPasswordAndLimit() throws Exception {
        Intent start = Docs.filesWith(server, "plan.txt").fromMenu("plan.txt", R.string.file_shareing_6);
        String docid = ((ANObjectItem) start.getSerializableExtra("file")).docid;
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        // The share menu grid stays hidden while no link is open.
        assertFalse(share.findViewById(R.id.share_menu_gv).isShown());

        Docs.click(share.findViewById(R.id.rl_share_set));
        // The settings screen is started for result, so its IntentForResult is kept to pass the
        // result back later.
        ShadowActivity.IntentForResult forResult = shadowOf(share).getNextStartedActivityForResult();
        ShareSetActivity set = Robolectric.buildActivity(ShareSetActivity.class, forResult.intent).setup().get();
        Docs.click(set.findViewById(R.id.cb_share_open_link));
        Docs.click(set.findViewById(R.id.cb_share_visit_password));
        Docs.click(set.findViewById(R.id.cb_share_limit_link_time));
        Docs.click(set.findViewById(R.id.tv_share_set_save));
        // waitFor idles the looper until the settings screen finishes. Only then are its result
        // code and intent final.
        Docs.waitFor(set::isFinishing);
        shadowOf(share).receiveResult(forResult.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());

        JSONObject link = server.call("link", "getdetail", new JSONObject().put("docid", docid));
        assertEquals(server.call("perm1", "getexternallinktemplate", new JSONObject()).getInt("allowaccesstimes"), link.getInt("limittimes"));
        String password = link.getString("password");
        assertTrue(password.length() > 0);
        // The state line must show the "on" string once the result is received.
        assertEquals(share.getString(R.string.setting_gesture_on), ((TextView) share.findViewById(R.id.tv_share_state)).getText().toString());
        String url = "http://127.0.0.1:" + server.server.port() + "/link/" + link.getString("link");
        // Docs.get puts the status first, so "401 " is a refusal without the password.
        assertTrue(Docs.get(url).startsWith("401 "));
        assertTrue(Docs.get(url + "?password=" + password).contains("\"name\":\"plan.txt\""));

        // Copy link: the full address and the password go to the clipboard.
        GridView menu = share.findViewById(R.id.share_menu_gv);
        // Position 0 of the menu is copy link. The clipboard text must begin with the full address
        // and contain the password.
        menu.performItemClick(null, 0, 0);
        String copied = ((ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertTrue(copied, copied.startsWith(url) && copied.contains(password));
    }
}
