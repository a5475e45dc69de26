/*
 * Checks photo backup from end to end against the fake media store. A helper writes each photo
 * under DCIM and adds it to FakeMediaStore. Another helper signs in, removes any saved backup
 * setup, registers the store, starts the transfer service and turns photo backup on in the
 * settings screen. The tests then poll the server for each file under 我的相册 and compare sizes. They
 * also cover a later photo, a second chosen album, a database path that is blocked by a plain
 * file, and the album screen being rebuilt on rotation. The after-step clears the static photo
 * list so that photos from one test do not show up in the next.
 */
package com.lanmeto.transport;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.thread.WorkThread;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.modulebase.bean.transport.UploadTaskData;
import com.lanmeto.modulebase.cache2.BackupSetupDao;
import com.lanmeto.modulebase.cache2.ImageBackupDb;
import com.lanmeto.modulebase.cache2.UploadTaskDao;
import com.lanmeto.transport.backup.selectalbum.SelectAlbumBackupActivity;
import com.lanmeto.transport.backup.setting.BackupSettingActivity;
import com.lanmeto.transport.global.service.TransportService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * T2: turning on photo backup in the backup settings (with the camera album chosen by default)
 * makes the backup service upload the album's photos into "我的相册" in the personal library,
 * and a photo taken later in the next pass.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBackupTest {
    /**
     * JUnit applies both rules around each test: server answers the API calls and transfers starts
     * screens and services.
     */
    @Rule
    public TestServer server = new TestServer();
    @Rule
    public Transfers transfers = new Transfers();

    @After
    public void forgetPhotos() {
        // The images list is static; without clearing it, later tests would see the photos this
        // one made.
        FakeMediaStore.images.clear();
    }

    private File photo(String album, String name) throws Exception {
        // The album name becomes a folder under DCIM, so photos given the same album share a
        // folder.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album + "/" + name);
        photo.getParentFile().mkdirs();
        // The content is plain text, not an image; only its byte length is checked against the
        // server later.
        Files.write(photo.toPath(), ("not really a jpeg, but bytes to back up: " + name).getBytes("UTF-8"));
        FakeMediaStore.images.add(photo);
        return photo;
    }

    /** Signs in as a user who has never set up backup, with the given photos, and turns photo backup on. */
    private BackupSettingActivity turnOnPhotoBackup() throws Exception {
        server.signIn("alice", "Alice123");
        SharedPreference.putString("username", "Alice Zhang");
        // As for a user who has never set up backup (the app's database outlives a test).
        new BackupSetupDao().deleteSetup(SharedPreference.getUserId());
        // Clears the album choices kept for this user, so the camera album is the one chosen by
        // default.
        new ImageBackupDb().deleteUser(SharedPreference.getUserId());
        Transfers.network(true);
        // The provider is registered under the authority "media" before the service and settings
        // screen start, so the images URI they query is answered by FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        transfers.service(TransportService.class);
        BackupSettingActivity settings = transfers.screen(BackupSettingActivity.class);
        ((CheckBox) settings.findViewById(R.id.ck_img)).performClick();
        // Idling lets the click's dialog show before the latest dialog is looked up; pressing its
        // positive button confirms the switch.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        return settings;
    }

    /** The entry in 我的相册 named name, once it is there. */
    private JSONObject backedUp(String name) throws Exception {
        // The album has to exist before its contents can be listed, so the poll checks it first
        // and only then asks for name inside it.
        ANObjectItem home = Transfers.home(server);
        Transfers.await(name + " in 我的相册", () -> {
            JSONObject album = Transfers.child(server, home.docid, "我的相册");
            return album != null && Transfers.child(server, album.getString("docid"), name) != null;
        });
        // Looked up again after the wait, because the await's condition returns only a boolean.
        return Transfers.child(server, Transfers.child(server, home.docid, "我的相册").getString("docid"), name);
    }

    @Test
    public void turningOnPhotoBackupUploadsTheCameraPhotosAndLaterOnesInTheNextPass() throws Exception {
        // Three photos in one album, all written before backup is turned on, so all three are in
        // the first pass.
        File[] photos = {photo("Camera", "IMG_0001.jpg"), photo("Camera", "IMG_0002.jpg"), photo("Camera", "IMG_0003.jpg")};
        turnOnPhotoBackup();
        for (File photo : photos) {
            // Each uploaded size must equal the local file's length.
            assertEquals(photo.length(), backedUp(photo.getName()).getLong("size"));
        }
        // The next start of the app's transfer service backs up what is new.
        File later = photo("Camera", "IMG_0004.jpg");
        // Starting the service again stands for the next app start; the fourth photo was added
        // after the first pass, so only a new pass can upload it.
        transfers.service(TransportService.class);
        assertEquals(later.length(), backedUp("IMG_0004.jpg").getLong("size"));
    }

    /** Storage that cannot hold the backup tasks' database: the task list stays empty, and using it fails nothing. */
    @Test
    public void backupTasksWithoutTheirDatabaseFile() throws Exception {
        server.signIn("alice", "Alice123");
        new SdcardFileUtil();
        // The path is the database folder for the signed-in account; the second argument is the
        // default used when no account is stored.
        File folder = new File(SdcardFileUtil.SDPATH + "db/" + SharedPreference.getString("account", "defualt"));
        folder.getParentFile().mkdirs();
        // A plain file is put where the folder should go, so no database can be made under it;
        // true means nothing was there before.
        assertTrue(folder.createNewFile());
        UploadTaskDao tasks = new UploadTaskDao();
        UploadTaskData task = new UploadTaskData();
        task.taskId = "IMG_0001.jpg";
        // Insert reports failure instead of throwing.
        assertFalse(tasks.insertTasks(Collections.singletonList(task), "image"));
        tasks.updateProgress(task.taskId, task);
        tasks.deleteTask(task.taskId);
        // Update and delete on the same task must also not throw, and the task list comes back
        // empty.
        assertTrue(tasks.getTasks().isEmpty());
        tasks.clearTasks();
    }

    @Test
    public void choosingAnotherAlbumBacksItUpToo() throws Exception {
        // Two albums, but only the camera album is chosen by default.
        photo("Camera", "IMG_0001.jpg");
        File shot = photo("Screenshots", "SHOT_0001.png");
        BackupSettingActivity settings = turnOnPhotoBackup();
        // Waiting for the camera photo first means the screenshot can only be uploaded after the
        // second album is chosen.
        backedUp("IMG_0001.jpg");

        settings.findViewById(R.id.rl_select_album_backup).performClick();
        // The click only starts the album screen; the intent is checked here, and then the screen
        // is built through transfers.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelectAlbumBackupActivity.class.getName(), next.getComponent().getClassName());
        SelectAlbumBackupActivity albums = transfers.screen(SelectAlbumBackupActivity.class);
        RecyclerView list = albums.findViewById(R.id.recyclerView);
        // One row for each album folder: camera and screenshots.
        Transfers.await("the albums", () -> list.getChildCount() == 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row shows the album name in lower case, so the test matches "screenshots" even
            // though the folder is Screenshots.
            if ("screenshots".equals(((TextView) list.getChildAt(i).findViewById(R.id.txt_album_name)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        albums.findViewById(R.id.txt_submit).performClick();

        // Submitting stores the chosen album name in ImageBackupDb.
        assertTrue(new ImageBackupDb().getImageNames().contains("screenshots"));
        assertEquals(shot.length(), backedUp("SHOT_0001.png").getLong("size"));
    }

    @Test
    public void albumCountsStayTheSameWhenTheAlbumScreenTurns() throws Exception {
        // Two photos in one album, so the album screen should show one row with a count of 2.
        photo("Camera", "IMG_0001.jpg");
        photo("Camera", "IMG_0002.jpg");
        BackupSettingActivity settings = turnOnPhotoBackup();
        settings.findViewById(R.id.rl_select_album_backup).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelectAlbumBackupActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built from the started intent through an ActivityController so that the
        // test can recreate it.
        ActivityController<SelectAlbumBackupActivity> albums = Robolectric.buildActivity(SelectAlbumBackupActivity.class, next).setup();
        try {
            Transfers.await("the albums", () -> ((RecyclerView) albums.get().findViewById(R.id.recyclerView)).getChildCount() == 1);

            // The phone is turned: the screen is made again, its ViewModel kept.
            albums.recreate();
            // The test goes on only after WorkThread has run the posted countdown, waiting at most
            // 20 seconds.
            CountDownLatch scanned = new CountDownLatch(1);
            WorkThread.getInstance().post(scanned::countDown);
            assertTrue(scanned.await(20, TimeUnit.SECONDS));
            RecyclerView list = albums.get().findViewById(R.id.recyclerView);
            Transfers.await("the albums again", () -> list.getChildCount() == 1);
            assertEquals("camera", ((TextView) list.getChildAt(0).findViewById(R.id.txt_album_name)).getText().toString());
            assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.txt_image_count)).getText().toString());
        } finally {
            // Closed in finally, so the screen is torn down even when an assertion fails.
            albums.pause().stop().destroy();
        }
    }
}
