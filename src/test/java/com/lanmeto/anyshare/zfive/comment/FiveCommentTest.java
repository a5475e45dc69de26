/*
 * Drives the comment screen from start to end against a test server. A signed-in user uploads a
 * file and opens the comment screen for that file's docid and name. The test waits for the empty
 * list, sends one comment, and then checks two things: the screen shows one row, a list of
 * non-zero height and a title ending in "(1)", and the server's own record holds exactly that
 * comment.
 */
package com.lanmeto.anyshare.zfive.comment;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.V5Rest;
import com.lanmeto.anyshare.zfive.comment.bean.Five_Comment;
import com.lanmeto.anyshare.zfive.comment.ui.Five_CommentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** V9: the v5 comment screen lists a file's comments and sends a new one to the server. */
@RunWith(RobolectricTestRunner.class)
public class FiveCommentTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void sentCommentIsStoredOnTheServerAndListed() throws Exception {
        V5Rest.session(server, "alice", "Alice123");
        String docid = V5Rest.upload(server, V5Rest.userDoc(server), "notes.txt", "some notes".getBytes(StandardCharsets.UTF_8));
        Context context = RuntimeEnvironment.getApplication();
        // The screen gets the uploaded file through the extras "docid_comment" and
        // "filename_comment"; the docid is the one the upload returned, so the comment is attached
        // to that file.
        Intent intent = new Intent(context, Five_CommentActivity.class)
                .putExtra("docid_comment", docid).putExtra("filename_comment", "notes.txt");
        Five_CommentActivity screen = V5Rest.open(Five_CommentActivity.class, intent);
        ListView list = V5Rest.find(screen.findViewById(R.id.lv_comment), ListView.class);
        TextView title = screen.findViewById(R.id.tv_comment_title_top);
        // Waiting for the empty-list view means the first load has finished before the comment is
        // sent, so the send does not race that load.
        V5Rest.waitFor("the empty list", () -> screen.findViewById(R.id.tv_lv_empty).getVisibility() == android.view.View.VISIBLE);

        ((EditText) screen.findViewById(R.id.et_commment)).setText("Looks good");
        V5Rest.click(screen.findViewById(R.id.tv_send));

        // The adapter is checked for null before its count, because the list may have no adapter
        // until the first result arrives.
        V5Rest.waitFor("the listed comment", () -> V5Rest.adapter(list) != null && V5Rest.adapter(list).getCount() == 1);
        assertEquals("Looks good", ((Five_Comment) V5Rest.adapter(list).getItem(0)).comment);
        assertTrue(list.getHeight() > 0);
        // The title is the comments string followed by the count in parentheses, so one comment
        // gives "(1)".
        assertEquals(context.getString(R.string.comment_comments) + "(1)", title.getText().toString());
        // The comments are read straight from the server rather than through the screen, which
        // shows that the send reached storage.
        JSONArray stored = server.call("file", "getcomment", new JSONObject().put("docid", docid)).getJSONArray("comments");
        assertEquals(1, stored.length());
        assertEquals("Looks good", stored.getJSONObject(0).getString("comment"));
    }
}
