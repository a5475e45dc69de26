/*
 * Tests the rules under the personal jobs under Robolectric, each against a TestServer: gesture
 * drawings that are too short or do not repeat the first, wrong gestures counting down to a
 * sign-out, and fingerprint unlock. It also covers restore clashes, single delete and emptying of
 * the recycle bin, bin search, and the empty and failed states of the message list. The bin tests
 * seed deleted folders with deletedFolder and open the personal library's bin through openBin, as
 * a user taps into it. Server-side results are then checked through recycled or folderNames.
 * Before each test, external storage is marked mounted.
 */
package com.lanmeto.personal;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.UserManager;
import com.lanmeto.personal.message.ShareMessageActivity;
import com.lanmeto.personal.recyclebin.adapter.RecycleBinAdapter;
import com.lanmeto.personal.recyclebin.bean.RecycleDoc;
import com.lanmeto.personal.recyclebin.ui.RecycleBinActivity;
import com.lanmeto.personal.recyclebin.ui.RecycleBinSearchActivity;
import com.lanmeto.personal.setting.gesturelock.GestureEditActivity;
import com.lanmeto.personal.setting.gesturelock.GestureVerifyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

import static com.lanmeto.personal.PersonalTesting.confirm;
import static com.lanmeto.personal.PersonalTesting.draw;
import static com.lanmeto.personal.PersonalTesting.folderNames;
import static com.lanmeto.personal.PersonalTesting.personalLibrary;
import static com.lanmeto.personal.PersonalTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the personal jobs rest on: gesture length, repeat and attempt count; recycle bin clashes, delete, empty, search; message failures. */
@RunWith(RobolectricTestRunner.class)
public class PersonalRulesTest {
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void storage() {
        // As on a phone: shared storage is there (the app keeps its caches and databases on it).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Reads a TextView's current text by id, used for the tip and empty-state labels.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aShortGestureIsRefusedAndASecondDrawingMustRepeatTheFirst() throws Exception {
        server.signIn("alice", "Alice123");
        GestureEditActivity edit = Robolectric.buildActivity(GestureEditActivity.class, new Intent().putExtra("action", 1028)).setup().get();
        // Three points are refused with the point-count tip, while the four-point drawing after it
        // is accepted as the first of the pair.
        draw(edit, R.id.gesture_container, 1, 2, 3);
        assertEquals(edit.getString(R.string.gesture_point_num_error), text(edit, R.id.text_tip));
        draw(edit, R.id.gesture_container, 1, 2, 3, 6);
        assertEquals(edit.getString(R.string.set_gesture_pattern_again), text(edit, R.id.text_tip));
        // A second drawing that differs from the first shows the not-same tip and leaves the lock
        // off.
        draw(edit, R.id.gesture_container, 1, 4, 7, 8);
        assertEquals(edit.getString(R.string.set_gesture_not_same), text(edit, R.id.text_tip));
        assertFalse(SharedPreference.getLock());
        // Advances the main looper clock by 1300 ms so work the screen posted with a delay after
        // the mismatch runs before the next drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // One matching drawing now sets the lock, so the first drawing 1236 was kept through the
        // mismatch.
        draw(edit, R.id.gesture_container, 1, 2, 3, 6);
        assertTrue(SharedPreference.getLock());
        assertEquals("1236", new UserManager().getPin(SharedPreference.getAccount(), SharedPreference.getDomain()));
    }

    @Test
    public void wrongGesturesCountDownAndTheLastOneSignsOut() throws Exception {
        server.signIn("alice", "Alice123");
        UserManager users = new UserManager();
        // The user record is written to UserManager before the pin, since setPin is keyed by that
        // account and domain.
        users.updateUser(SharedPreference.getAccount(), SharedPreference.getUserId(), SharedPreference.getTokenId(), SharedPreference.getDomain());
        users.setPin(SharedPreference.getAccount(), SharedPreference.getDomain(), "1236");
        SharedPreference.setLock(true);
        // Two attempts remain before the screen opens.
        SharedPreference.setGestureRemainder(2);

        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class, new Intent().putExtra("action", 1031)).setup().get();
        draw(verify, R.id.gesture_container, 1, 5, 9, 8);
        // One wrong drawing leaves one attempt and keeps the screen open; the 5 passed in is the
        // value returned when none is stored.
        assertEquals(1, SharedPreference.getGestureRemainder(5));
        assertEquals(verify.getString(R.string.password_error), text(verify, R.id.text_tip));
        assertFalse(verify.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        draw(verify, R.id.gesture_container, 1, 5, 9, 8);
        // Using up the last attempt turns the lock off, clears the pin, and puts the remaining
        // count back at 5. It then starts the app's start activity, seen on the application
        // shadow.
        assertFalse(SharedPreference.getLock());
        assertEquals("", new UserManager().getPin(SharedPreference.getAccount(), SharedPreference.getDomain()));
        assertEquals(5, SharedPreference.getGestureRemainder(5));
        assertEquals("com.lanmeto.anyshare.AppStartActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fingerprintUnlocksWhenTheUserTurnedItOn() throws Exception {
        server.signIn("alice", "Alice123");
        new UserManager().setPin(SharedPreference.getAccount(), SharedPreference.getDomain(), "1236");
        SharedPreference.setLock(true);
        SharedPreference.setFingerLock(true);
        Application app = RuntimeEnvironment.getApplication();
        // Every fingerprint condition is met: the permission, the system feature, a secure
        // keyguard, detected hardware and one enrolled fingerprint, on top of the fingerprint
        // setting being on.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class, new Intent().putExtra("action", 1031)).setup().get();
        // With all of these met, the verify screen shows the fingerprint prompt and stays open.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.text_finger_lock).getVisibility());
        assertFalse(verify.isFinishing());
        fingerprints.authenticationSucceeds();
        // Idling delivers the success callback on the main looper, after which the screen finishes
        // without a gesture.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(verify.isFinishing());
    }

    /** Opens the recycle bin of the personal library as the user does (the bin, then the library). */
    private static RecycleBinAdapter openBin(RecycleBinActivity bin, String library, int items) throws Exception {
        ListView list = bin.findViewById(R.id.listview);
        RecycleBinAdapter adapter = (RecycleBinAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waits for the library rows, then clicks each row whose docid is the given library, with
        // positions offset by the header count.
        waitFor(() -> adapter.getCount() > 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (library.equals(adapter.getDocs().get(i).docid)) {
                list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
            }
        }
        // items is the expected number of deleted entries; the wait also needs the first name
        // loaded, so rows are filled before use.
        waitFor(() -> adapter.getCount() == items && adapter.getDocs().get(0).name != null);
        shadowOf(Looper.getMainLooper()).idle();
        return adapter;
    }

    private String deletedFolder(String library, String name) throws Exception {
        // Creates and then deletes a folder, returning its docid so tests can refer to the
        // recycled entry.
        String docid = server.call("dir", "create", new JSONObject().put("docid", library).put("name", name)).getString("docid");
        server.call("dir", "delete", new JSONObject().put("docid", docid));
        return docid;
    }

    @Test
    public void restoringOverAFolderOfTheSameNameKeepsBothUnderTheSuggestedName() throws Exception {
        server.signIn("alice", "Alice123");
        String library = personalLibrary(server);
        String deleted = deletedFolder(library, "Reports");
        // A live folder with the same name makes the restore clash; the server's suggested name
        // for the deleted folder is fetched beforehand.
        server.call("dir", "create", new JSONObject().put("docid", library).put("name", "Reports"));
        String suggested = server.call("recycle", "getsuggestname", new JSONObject().put("docid", deleted)).getString("name");

        RecycleBinActivity bin = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        openBin(bin, library, 1);
        ListView list = bin.findViewById(R.id.listview);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        confirm();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow conflict = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Confirming in the clash popup restores under the suggested name, and both it and the
        // live Reports must be listed.
        conflict.getContentView().findViewById(R.id.tv_conflict_sure).performClick();
        waitFor(() -> folderNames(server, library).contains("\"" + suggested + "\""));
        // Both names are checked with surrounding quotes, matching whole names rather than parts
        // of one.
        assertTrue(folderNames(server, library).contains("\"Reports\""));
    }

    @Test
    public void deletingOneItemAndEmptyingTheBinRemoveThemFromTheServer() throws Exception {
        server.signIn("alice", "Alice123");
        String library = personalLibrary(server);
        deletedFolder(library, "Budget");
        deletedFolder(library, "Reports");

        RecycleBinActivity bin = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        RecycleBinAdapter adapter = openBin(bin, library, 2);
        ListView list = bin.findViewById(R.id.listview);
        // The first row is remembered so the server check can confirm it, and not the other
        // folder, was deleted.
        RecycleDoc first = adapter.getDocs().get(0);
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.fl_right_arrow).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        confirm();
        waitFor(() -> recycled(library).length() == 1);
        assertFalse(recycled(library).toString().contains(first.docid));

        // The clear button at the top, once confirmed, empties the whole bin on the server and in
        // the adapter.
        bin.ib_clear_top.performClick();
        confirm();
        waitFor(() -> recycled(library).length() == 0);
        waitFor(() -> adapter.getCount() == 0);
    }

    private org.json.JSONArray recycled(String library) throws Exception {
        // Merges the recycled files into the response's dirs array and returns it; each call makes
        // a fresh server request.
        JSONObject bin = server.call("recycle", "list", new JSONObject().put("docid", library));
        org.json.JSONArray all = bin.getJSONArray("dirs");
        for (int i = 0; i < bin.getJSONArray("files").length(); i++) all.put(bin.getJSONArray("files").get(i));
        return all;
    }

    @Test
    public void searchingTheBinListsOnlyMatchingItems() throws Exception {
        server.signIn("alice", "Alice123");
        String library = personalLibrary(server);
        deletedFolder(library, "Budget");
        deletedFolder(library, "Reports 2024");
        // Only the docid is set on this RecycleDoc; passed as the current extra, it limits the
        // search to the personal library.
        RecycleDoc current = new RecycleDoc();
        current.docid = library;

        RecycleBinSearchActivity search = Robolectric.buildActivity(RecycleBinSearchActivity.class,
                new Intent().putExtra("current", current)).setup().get();
        // Lowercase rep finds Reports 2024 but not Budget, so the match ignores case.
        search.et_search.setText("rep");
        RecycleBinAdapter adapter = (RecycleBinAdapter) search.lv_search.getAdapter();
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("Reports 2024", adapter.getDocs().get(0).name);
        search.et_search.setText("tax");
        // A term matching nothing empties the list and shows the no-data view.
        waitFor(() -> adapter.getCount() == 0 && search.rl_no_data.getVisibility() == View.VISIBLE);
    }

    @Test
    public void messagesShowNoneThenTheFailureWhenTheServerIsGone() throws Exception {
        server.signIn("carol", "Carol123");
        // An account with no messages shows the no-message text once loading ends.
        ShareMessageActivity empty = Robolectric.buildActivity(ShareMessageActivity.class).setup().get();
        waitFor(() -> empty.getString(R.string.message_no_message).equals(text(empty, R.id.tv_no_message)));

        // Stopping the test server makes the next screen's load fail, and the same label then
        // shows the load-failure text.
        server.server.stop();
        ShareMessageActivity failed = Robolectric.buildActivity(ShareMessageActivity.class).setup().get();
        waitFor(() -> failed.getString(R.string.message_load_fail).equals(text(failed, R.id.tv_no_message)));
    }
}
