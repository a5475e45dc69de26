/*
 * Drives uploads end to end against the test server. Files written to the phone's external storage
 * are either picked in the app's file chooser, opened from a folder's plus button, or handed in by
 * another app through a send intent, and the test waits for them on the server. Two further checks
 * cover checks made in a subfolder before going back, and a shared address whose provider has no
 * row for it.
 */
package com.lanmeto.anyshare.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.file.ui.upload.UploadFileActivity;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.share.ui.ShareToAnyShareActivity;
import com.lanmeto.anyshare.shareupload.ShareUploadActivity;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.transport.Transfers;
import com.lanmeto.transport.global.service.TransportService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** F12: upload a file chosen on the phone into the open folder, and a file another app shares. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void uploadAFileChosenOnThePhoneIntoTheOpenFolder() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        // Runs TransportService's create step by hand, because Robolectric does not bring up
        // services on its own.
        Robolectric.buildService(TransportService.class).create();
        String folder = makeInbox(screen);
        // The file is written to the emulated external storage so the chooser lists it; "meeting
        // notes" is 13 bytes.
        File local = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(local.toPath(), "meeting notes".getBytes(StandardCharsets.UTF_8));
        UploadFileActivity chooser = openChooserInInbox(screen);
        ListView files = chooser.findViewById(R.id.upload_listview);
        tap(files, "notes.txt");
        chooser.findViewById(R.id.upload_btn_nextstep).performClick();

        Transfers.await("the file in Inbox on the server", () -> Transfers.child(server, folder, "notes.txt") != null);
        // The server's size must equal the local file's 13 bytes.
        assertEquals(local.length(), Transfers.child(server, folder, "notes.txt").getLong("size"));
    }

    @Test
    public void aFileCheckedInASubfolderIsNotUploadedAfterGoingBack() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        Robolectric.buildService(TransportService.class).create();
        String folder = makeInbox(screen);
        File inner = new File(Environment.getExternalStorageDirectory(), "Drafts");
        inner.mkdirs();
        Files.write(new File(inner, "draft.txt").toPath(), "a draft".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(inner, "draft2.txt").toPath(), "another draft".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), "meeting notes".getBytes(StandardCharsets.UTF_8));
        UploadFileActivity chooser = openChooserInInbox(screen);
        ListView files = chooser.findViewById(R.id.upload_listview);
        // Both drafts are checked in the subfolder, then back goes up and only notes.txt is checked.
        tap(files, "Drafts");
        tap(files, "draft.txt");
        tap(files, "draft2.txt");
        // Goes back up from Drafts; the checks made inside must not survive this.
        chooser.onBackPressed();
        tap(files, "notes.txt");
        chooser.findViewById(R.id.upload_btn_nextstep).performClick();

        Transfers.await("notes.txt in Inbox on the server", () -> Transfers.child(server, folder, "notes.txt") != null);
        // Gives any further queued uploads time to run, so a draft sent late would still show in
        // the listing below.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        JSONObject list = server.call("dir", "list", new JSONObject().put("docid", folder));
        // Inbox must hold no Drafts folder and exactly one file, notes.txt.
        assertEquals(0, list.getJSONArray("dirs").length());
        assertEquals(1, list.getJSONArray("files").length());
    }

    private String makeInbox(FilesScreen screen) throws Exception {
        return server.call("dir", "create", new JSONObject().put("docid", screen.home.docid).put("name", "Inbox").put("ondup", 1)).getString("docid");
    }

    /** Opens Inbox and, from its "+", the phone's file chooser. */
    private static UploadFileActivity openChooserInInbox(FilesScreen screen) throws Exception {
        // openHome waits until Inbox is listed in the library, then open taps into it; the empty
        // listing shows that the folder page is now Inbox's.
        screen.openHome("Inbox");
        screen.open("Inbox");
        Transfers.await("the empty folder", () -> screen.names().isEmpty());

        screen.main.findViewById(R.id.rl_upload_plus).performClick();
        // The plus button shows a popup, and its upload-file row starts the chooser, which is then
        // built from the started intent.
        FilesScreen.popup().getContentView().findViewById(R.id.ll_upload_file).performClick();
        Transfers.await("the file chooser", () -> shadowOf(screen.main).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(UploadFileActivity.class, shadowOf(screen.main).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks the first row whose UploadFileInfo name matches, and fails the test if no row does.
     */
    private static void tap(ListView files, String name) {
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (name.equals(((UploadFileInfo) files.getAdapter().getItem(i)).name)) {
                files.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void uploadAFileAnotherAppShares() throws Exception {
        FilesScreen.start(server);
        Robolectric.buildService(TransportService.class).create();
        File local = new File(Environment.getExternalStorageDirectory(), "photo-list.txt");
        Files.write(local.toPath(), "shared from another app".getBytes(StandardCharsets.UTF_8));
        // Another app shares the file; the share-to screen hands it to the main screen.
        Robolectric.buildActivity(ShareToAnyShareActivity.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(local))).setup();
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] toMain = new Intent[1];
        // Each getNextStartedActivity call takes one intent off the application's queue, so
        // polling skips past started intents until one targets MainActivity.
        Transfers.await("the main screen", () -> (toMain[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && toMain[0].getComponent() != null && MainActivity.class.getName().equals(toMain[0].getComponent().getClassName()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain[0]).setup().get();
        // Waits for the username preference to be filled before looking at what the main screen
        // started.
        Transfers.await("the user's name", () -> !SharedPreference.getString("username", "").isEmpty());

        Intent started = shadowOf(main).getNextStartedActivity();
        // The main screen passes the shared file on to ShareUploadActivity, whose upload button
        // sends it to the user's library.
        assertEquals(ShareUploadActivity.class.getName(), started.getComponent().getClassName());
        ShareUploadActivity upload = Robolectric.buildActivity(ShareUploadActivity.class, started).setup().get();
        upload.findViewById(R.id.share_upload_upload).performClick();

        String home = Transfers.home(server).docid;
        Transfers.await("the shared file in the user's library", () -> Transfers.child(server, home, "photo-list.txt") != null);
    }

    /** An app's provider that finds no row for an address it shares (the item was removed meanwhile). */
    public static class NoRowProvider extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query gets a cursor with the requested columns and no rows, so the shared
            // address resolves to nothing.
            return new android.database.MatrixCursor(projection);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void anItemWithNoRowDoesNotDropTheOtherSharedFiles() throws Exception {
        FilesScreen.start(server);
        // Registers the provider under com.example.gone, the authority of the first shared
        // address.
        Robolectric.setupContentProvider(NoRowProvider.class, "com.example.gone");
        File local = new File(Environment.getExternalStorageDirectory(), "photo-list.txt");
        Files.write(local.toPath(), "shared from another app".getBytes(StandardCharsets.UTF_8));
        // One address the provider has no row for, and one real file.
        ArrayList<Uri> shared = new ArrayList<>(Arrays.asList(Uri.parse("content://com.example.gone/files/7"), Uri.fromFile(local)));
        Robolectric.buildActivity(ShareToAnyShareActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared)).setup();
        Intent[] toMain = new Intent[1];
        Transfers.await("the main screen", () -> (toMain[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && toMain[0].getComponent() != null && MainActivity.class.getName().equals(toMain[0].getComponent().getClassName()));
        ArrayList<UploadFileInfo> files = toMain[0].getParcelableArrayListExtra("uploadFileInfos");
        // Only the file remains: the item with no row is left out instead of ending the list.
        assertEquals(1, files.size());
        assertEquals("photo-list.txt", files.get(0).name);
    }
}
