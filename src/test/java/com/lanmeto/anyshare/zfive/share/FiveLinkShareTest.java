/*
 * Tests link sharing for a text file that alice uploads. The search screen's
 * FileActionPresenter.checkLinkPermission starts the share screen. Ticking its checkbox opens a
 * link, whose id must match the server's detail for the docid and which downloads the file's exact
 * content. The settings screen must show an expiry date after today. Unticking closes the link,
 * after which the server reports an empty link and the old URL answers 404.
 */
package com.lanmeto.anyshare.zfive.share;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.fileaction.FileActionPresenter;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.V5Rest;
import com.lanmeto.anyshare.zfive.search.ui.Five_SearchActivity;
import com.lanmeto.anyshare.zfive.share.ui.Five_ShareActivity;
import com.lanmeto.anyshare.zfive.share.ui.Five_ShareSetActivity;
import com.lanmeto.libcommon.zfive.bean.share.Five_LinkInfo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** V6: link share of a v5 file: the share screen opens a link that hands out the file, and closes it again. */
@RunWith(RobolectricTestRunner.class)
public class FiveLinkShareTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * Reads the screen's private linkInfo field by reflection; a rename of that field makes this
     * throw NoSuchFieldException.
     */
    private static Five_LinkInfo linkOf(Five_ShareActivity screen) throws Exception {
        Field f = Five_ShareActivity.class.getDeclaredField("linkInfo");
        f.setAccessible(true);
        return (Five_LinkInfo) f.get(screen);
    }

    @Test
    public void linkOpenedOnTheShareScreenHandsOutTheFileUntilClosed() throws Exception {
        V5Rest.session(server, "alice", "Alice123");
        String content = "quarterly figures";
        String docid = V5Rest.upload(server, V5Rest.userDoc(server), "report.txt", content.getBytes(StandardCharsets.UTF_8));
        Context context = RuntimeEnvironment.getApplication();

        // the search screen's "link share" on an item: its presenter opens the share screen
        Five_SearchActivity search = V5Rest.open(Five_SearchActivity.class,
                new Intent(context, Five_SearchActivity.class).putExtras(new android.os.Bundle()));
        FileActionPresenter presenter = new FileActionPresenter(search, search);
        presenter.initApis();
        // The item size is content.length(), 17 bytes for "quarterly figures".
        presenter.checkLinkPermission(V5Rest.item(server, docid, "report.txt", content.length()));
        Intent shareIntent = V5Rest.started(Five_ShareActivity.class);

        Five_ShareActivity share = V5Rest.open(Five_ShareActivity.class, shareIntent);
        CheckBox open = share.findViewById(R.id.cb_open_link);
        // A newly uploaded file starts with no open link.
        assertFalse(open.isChecked());
        open.performClick();
        // The share area becomes visible once the open request has returned.
        V5Rest.waitFor("the opened link", () -> share.findViewById(R.id.ll_share).getVisibility() == View.VISIBLE);
        assertTrue(open.isChecked());
        String id = server.call("link", "getdetail", new JSONObject().put("docid", docid)).getString("link");
        String link = linkOf(share).getLink();
        // Requiring a non-empty id stops a bare "/link/" suffix from passing.
        assertTrue(link, !id.isEmpty() && link.endsWith("/link/" + id));
        // Adds download=1 with '&' if the link already has a query, else with '?', so
        // ".../link/abc" becomes ".../link/abc?download=1".
        try (InputStream in = new URL(link + (link.contains("?") ? "&" : "?") + "download=1").openStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            assertEquals(content, s.next());
        }
        // its settings show the end date the server gave the link, ahead of today
        V5Rest.click(share.findViewById(R.id.rl_share_set));
        Five_ShareSetActivity set = V5Rest.open(Five_ShareSetActivity.class, V5Rest.started(Five_ShareSetActivity.class));
        String until = ((TextView) set.findViewById(R.id.tv_expiration_date)).getText().toString();
        // "yyyy-MM-dd" strings compare in date order, so a positive result means strictly after
        // today, provided the screen uses the same format.
        assertTrue(until, until.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) > 0);

        // A second click on the same checkbox closes the link.
        open.performClick();
        V5Rest.waitFor("the closed link", () -> share.findViewById(R.id.ll_share).getVisibility() == View.GONE);
        assertFalse(open.isChecked());
        assertEquals("", server.call("link", "getdetail", new JSONObject().put("docid", docid)).getString("link"));
        // The URL that served the file must now answer 404.
        assertEquals(404, status(link));
    }

    private static int status(String url) throws Exception {
        // getResponseCode reports an error status as a number, where openStream would throw on a
        // 404.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
        return c.getResponseCode();
    }
}
