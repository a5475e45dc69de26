/*
 * Puts a file on the server, opens its menu on the main screen, and follows the tag or comment
 * operation into the screen it starts; the result is then read back from the server's file
 * attribute and getcomment calls. The test builds each started screen by hand from the intent the
 * main screen sent.
 */
package com.lanmeto.anyshare.main;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.comment.ui.CommentActivity;
import com.lanmeto.anyshare.label.ui.AddLabelActivity;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.transport.Transfers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F10 and F11: a tag and a comment added from a file's menu reach the server. */
@RunWith(RobolectricTestRunner.class)
public class TagsCommentsTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void tagAFileFromItsMenu() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        String id = FilesScreen.putFile(server, screen.home.docid, "budget.xlsx", "cells".getBytes(StandardCharsets.UTF_8)).getString("docid");
        screen.openHome("budget.xlsx");

        screen.operate("budget.xlsx", R.string.attribute_label);
        AddLabelActivity tags = Robolectric.buildActivity(AddLabelActivity.class, next(screen)).setup().get();
        ((EditText) tags.findViewById(R.id.et_tag)).setText("finance");
        tags.findViewById(R.id.tv_add).performClick();

        // The quotes match finance as a whole element of the JSON array text, not as part of a
        // longer tag.
        Transfers.await("the tag on the server", () -> tags(id).toString().contains("\"finance\""));
    }

    @Test
    public void commentOnAFileFromItsMenu() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        String id = FilesScreen.putFile(server, screen.home.docid, "draft.docx", "text".getBytes(StandardCharsets.UTF_8)).getString("docid");
        screen.openHome("draft.docx");

        screen.operate("draft.docx", R.string.comment_comment);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, next(screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the comment list must be laid out with a height above zero.
        assertTrue(comments.findViewById(R.id.lv_comment).getHeight() > 0);
        ((EditText) comments.findViewById(R.id.et_commment)).setText("Please check the figures");
        comments.findViewById(R.id.tv_send).performClick();

        Transfers.await("the comment on the server", () -> comments(id).toString().contains("Please check the figures"));
        // Exactly one comment, so the send tap posted the text once.
        assertEquals(1, comments(id).length());
    }

    /**
     * Waits for the main screen to start another screen and takes that intent off the started
     * queue, so the next call sees the one after it.
     */
    private static Intent next(FilesScreen screen) throws Exception {
        Transfers.await("the next screen", () -> shadowOf(screen.main).peekNextStartedActivity() != null);
        return shadowOf(screen.main).getNextStartedActivity();
    }

    private JSONArray tags(String id) throws Exception {
        return server.call("file", "attribute", new JSONObject().put("docid", id)).getJSONArray("tags");
    }

    private JSONArray comments(String id) throws Exception {
        JSONObject reply = server.call("file", "getcomment", new JSONObject().put("docid", id));
        // Accepts the comment array under either the list key or the comments key, whichever the
        // reply carries.
        return reply.has("list") ? reply.getJSONArray("list") : reply.getJSONArray("comments");
    }
}
