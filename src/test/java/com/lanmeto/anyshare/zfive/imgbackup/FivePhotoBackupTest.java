/*
 * Checks photo backup from start to end. Fake photos are written under DCIM/Camera and registered
 * in FakeMediaStore. The user signs in from the app's start screen and switches backup on in the
 * settings. The test then waits until the server's album folder holds the photos and no upload
 * tasks remain, and compares the content byte for byte. A second pass, after the switch goes off
 * and on again, must add only the new photo; forgetPhotos empties the shared FakeMediaStore list
 * so photos do not carry over into other tests.
 */
package com.lanmeto.anyshare.zfive.imgbackup;

import android.os.Environment;

import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.FiveSession;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.setting.ui.Five_BackupSetActivity;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.login.LoginJobsTest;
import com.lanmeto.login.ui.LoginActivity;
import com.lanmeto.transport.FakeMediaStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** V8 backup: with photo backup switched on, the device's photos are uploaded into "我的相册" of the personal library unchanged, once each. */
@RunWith(RobolectricTestRunner.class)
public class FivePhotoBackupTest {
    @Rule
    public TestServer server = new TestServer();

    @After
    public void forgetPhotos() {
        FakeMediaStore.images.clear();
    }

    /**
     * Fills the file with random bytes seeded by its size, so the content is repeatable and photos
     * of different sizes differ; for example, 120 * 1024 + 5 gives a file just over 120 KB.
     */
    private static File photo(String name, int size) throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        photo.getParentFile().mkdirs();
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        Files.write(photo.toPath(), content);
        // Registering the file in FakeMediaStore is what lets the backup find it.
        FakeMediaStore.images.add(photo);
        return photo;
    }

    /** The photo backup switch turned on, and the notice that follows confirmed. */
    private static void switchOn(Five_BackupSetActivity backup) {
        backup.cb_backup_switch.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    /** How many files the server has in a folder (-1 while there is no such folder). */
    private int filesIn(String namePath) throws Exception {
        try {
            String docid = server.call("file", "getinfobypath", new JSONObject().put("namepath", namePath)).getString("docid");
            return server.call("dir", "list", new JSONObject().put("docid", docid)).getJSONArray("files").length();
        } catch (IllegalStateException notThere) {
            return -1;
        }
    }

    @Test
    public void photosAreBackedUpIntoMyAlbumOnceEach() throws Exception {
        FiveSession.phone(server);
        // Registers FakeMediaStore as the provider for the "media" authority before the app
        // queries it.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        File first = photo("IMG_0001.jpg", 120 * 1024 + 5);
        File second = photo("IMG_0002.jpg", 3000);
        // From the start: sign in, then Me, Photo backup, switch on, OK.
        Robolectric.buildActivity(AppStartActivity.class).setup();
        LoginJobsTest.signIn(LoginJobsTest.userLoginPage(FiveSession.nextScreen(LoginActivity.class)), "alice", "Alice123");
        Five_MainActivity main = FiveSession.nextScreen(Five_MainActivity.class);
        main.findViewById(R.id.rl_setting).performClick();
        main.findViewById(R.id.rl_backup_set).performClick();
        Five_BackupSetActivity backup = FiveSession.nextScreen(Five_BackupSetActivity.class);
        switchOn(backup);
        // The album path is the personal library's name joined with the album folder's name.
        String album = FiveSession.personalLibrary(server).getString("docname") + "/\u6211\u7684\u76f8\u518c";
        // Both conditions are needed, because the file count can reach 2 while the upload task
        // list is not yet empty.
        FiveSession.waitFor("both photos in the album", () -> filesIn(album) == 2 && BackupImgManager.getInstance().getUploadTasks().isEmpty());
        assertArrayEquals(Files.readAllBytes(first.toPath()), FiveSession.serverBytes(server, album + "/IMG_0001.jpg"));
        assertArrayEquals(Files.readAllBytes(second.toPath()), FiveSession.serverBytes(server, album + "/IMG_0002.jpg"));

        // A photo taken later arrives on the next pass (the switch off, and on again a moment later); the others are not sent again.
        File third = photo("IMG_0003.jpg", 5000);
        backup.cb_backup_switch.performClick();
        // Waits until image backup has really stopped before switching it on again, so the second
        // pass starts from an idle state.
        FiveSession.waitFor("the backup off", () -> !BackupImgManager.getInstance().isTypeBackingUp("image"));
        Thread.sleep(1000);
        switchOn(backup);
        FiveSession.waitFor("the new photo in the album", () -> filesIn(album) >= 3 && BackupImgManager.getInstance().getUploadTasks().isEmpty());
        // The wait accepts 3 or more files; this exact check fails if anything beyond the new
        // photo arrived.
        assertEquals(3, filesIn(album));
        assertArrayEquals(Files.readAllBytes(third.toPath()), FiveSession.serverBytes(server, album + "/IMG_0003.jpg"));
    }
}
