package com.lanmeto.anyshare.zfive;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.account.db.AccountDb;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.comment.ui.Five_CommentActivity;
import com.lanmeto.anyshare.zfive.file.db.EntryFileCacheDao;
import com.lanmeto.anyshare.zfive.setting.ui.gesturelock.Five_GestureEditActivity;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.modulebase.database.entity.EntryFileCacheInfo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Rules the v5 jobs rest on: the comment length limit, the gesture checks, the library list cache, logging out from settings. */
@RunWith(RobolectricTestRunner.class)
public class FiveRulesTest {
    /**
     * The rule starts a fresh server with its own temporary data folder before each test and stops
     * it after, so uploads, comments and sessions never carry over between tests.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void commentOverThreeHundredCharactersIsNotSent() throws Exception {
        V5Rest.session(server, "alice", "Alice123");
        // The file goes in through the server's begin, put and end upload calls, and the docid it
        // returns is what the comment screen is opened for.
        String docid = V5Rest.upload(server, V5Rest.userDoc(server), "a.txt", "a".getBytes(StandardCharsets.UTF_8));
        Context context = RuntimeEnvironment.getApplication();
        Five_CommentActivity screen = V5Rest.open(Five_CommentActivity.class, new Intent(context, Five_CommentActivity.class)
                .putExtra("docid_comment", docid).putExtra("filename_comment", "a.txt"));
        // The empty-list view becoming visible shows that the screen has finished loading the
        // file's comments, of which there are none yet.
        V5Rest.waitFor("the loaded list", () -> screen.findViewById(R.id.tv_lv_empty).getVisibility() == View.VISIBLE);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 305; i++) text.append('x');
        // the limit counts the trimmed text
        ((EditText) screen.findViewById(R.id.et_commment)).setText(text + "  ");

        V5Rest.click(screen.findViewById(R.id.tv_send));

        // The message is formatted with the number of characters over the limit: the 305 trimmed
        // characters minus 300 leave 5. If the two trailing spaces were counted, it would be 7 and
        // the wait would time out.
        String expected = String.format(context.getString(R.string.comment_chractor_more), 5);
        V5Rest.waitFor("the limit message", () -> expected.equals(V5Rest.toast()));
        // The server's comment list for the file staying empty shows that nothing was sent, not
        // only that a message was shown.
        assertEquals(0, server.call("file", "getcomment", new JSONObject().put("docid", docid)).getJSONArray("comments").length());
    }

    @Test
    public void gestureIsKeptOnlyWhenLongEnoughAndRepeatedTheSame() throws Exception {
        V5Rest.session(server, "alice", "Alice123");
        Context context = RuntimeEnvironment.getApplication();
        Five_GestureEditActivity gesture = V5Rest.open(Five_GestureEditActivity.class,
                new Intent(context, Five_GestureEditActivity.class).putExtra("action", 1028));
        View container = gesture.findViewById(R.id.gesture_container);
        TextView tip = gesture.findViewById(R.id.text_tip);

        // Three points bring the too-short tip, "1478" is taken as the first round, and "1479"
        // differs from it, so the second round is refused.
        com.lanmeto.anyshare.zfive.setting.FiveSettingsTest.draw(container, "123");
        V5Rest.waitFor("the too-short tip", () -> context.getString(R.string.gesture_point_num_error).equals(tip.getText().toString()));
        com.lanmeto.anyshare.zfive.setting.FiveSettingsTest.draw(container, "1478");
        V5Rest.waitFor("the second round", () -> context.getString(R.string.set_gesture_pattern_again).equals(tip.getText().toString()));
        com.lanmeto.anyshare.zfive.setting.FiveSettingsTest.draw(container, "1479");
        V5Rest.waitFor("the mismatch tip", () -> context.getString(R.string.set_gesture_not_same).equals(tip.getText().toString()));

        // After the refused repetition the screen stays open, easy lock stays off, and no pin is
        // stored for alice on this server.
        assertFalse(gesture.isFinishing());
        assertFalse(AppPreferences.isEasyLock(context));
        // String.valueOf turns a null pin into "null", which replace removes, so both a null and
        // an empty pin pass.
        assertEquals("", String.valueOf(new AccountDb(context).getPin("alice", "127.0.0.1")).replace("null", ""));
    }

    @Test
    public void theLibraryListCacheOpeningAFreshAccountDatabaseFirstHasItsTable() {
        Context context = RuntimeEnvironment.getApplication();
        // No session or server is used here: the account is set before the dao is made, so the dao
        // works on carol's database, which this test has not opened before.
        AppPreferences.setAccount(context, "carol");
        EntryFileCacheDao cache = new EntryFileCacheDao(context);
        cache.replace(new EntryFileCacheInfo("carol-id", "[{\"docname\":\"Carol\"}]"));
        assertEquals("[{\"docname\":\"Carol\"}]", cache.findLatestByUserId("carol-id").docinfos);
    }

    @Test
    public void logoutFromSettingsEndsTheSessionOnTheServer() throws Exception {
        V5Rest.session(server, "alice", "Alice123");
        Context context = RuntimeEnvironment.getApplication();
        Five_MainActivity main = V5Rest.open(Five_MainActivity.class, new Intent(context, Five_MainActivity.class));
        main.selectTab(3);
        V5Rest.waitFor("the settings page", () -> main.findViewById(R.id.tv_outapp) != null);

        // The token is read before logout, because logging out may clear it from the preferences.
        String token = SharedPreference.getTokenId();
        V5Rest.click(main.findViewById(R.id.tv_outapp));
        Dialog confirm = ShadowDialog.getLatestDialog();
        V5Rest.click(confirm.findViewById(R.id.positiveButton));

        V5Rest.started(AppStartActivity.class);
        assertEquals("", AppPreferences.getUserId(context));
        // The server is asked with the token the app held, whether or not the app has forgotten it by then.
        V5Rest.waitFor("the ended session", () -> {
            // It is set again on every poll, because the app may clear it in between, and
            // TestServer.call only puts the token into the address when it is non-empty.
            SharedPreference.setTokenId(token);
            try {
                server.call("user", "get", new JSONObject());
                return false;
            } catch (IllegalStateException refused) {
                // call throws with the status code leading its message, so a 401 means the server
                // no longer accepts the token; a reply without an error means the session is still
                // alive and polling goes on.
                return refused.getMessage().startsWith("401");
            }
        });
    }
}
