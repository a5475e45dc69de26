package com.lanmeto.anyshare.zfive.imgbackup;

import android.os.Environment;
import android.os.Looper;

import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.FiveSession;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.transport.FakeMediaStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** V8 backup: with photo backup switched on, the device's photos are uploaded into "我的相册" of the personal library unchanged. */
@RunWith(RobolectricTestRunner.class)
public class FivePhotoBackupTest {
    @Rule
    public TestServer server = new TestServer();

    @After
    public void forgetPhotos() {
        FakeMediaStore.images.clear();
    }

    private static File photo(String name, int size) throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        photo.getParentFile().mkdirs();
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        Files.write(photo.toPath(), content);
        FakeMediaStore.images.add(photo);
        return photo;
    }

    /** Signed in, with the user's name kept as the login keeps it (it also names the personal library); returns the album's name path. */
    private String signedIn() throws Exception {
        FiveSession.signIn(server);
        String userName = FiveSession.personalLibrary(server).getString("docname");
        AppPreferences.setStringValue("username", userName, RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        return userName + "/\u6211\u7684\u76f8\u518c";
    }

    /** As the backup settings switch does once the user turns photo backup on (and the upload list's restart does again). */
    private static void switchPhotoBackupOn() {
        BackupImgManager.getInstance().connect(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        BackupImgManager.getInstance().setTypeEnabled(true, "image");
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
    public void photosAreBackedUpIntoMyAlbum() throws Exception {
        String album = signedIn();
        File first = photo("IMG_0001.jpg", 120 * 1024 + 5);
        File second = photo("IMG_0002.jpg", 3000);

        switchPhotoBackupOn();
        FiveSession.waitFor("both photos in the album", () -> filesIn(album) == 2 && BackupImgManager.getInstance().getUploadTasks().isEmpty());
        assertArrayEquals(Files.readAllBytes(first.toPath()), FiveSession.serverBytes(server, album + "/IMG_0001.jpg"));
        assertArrayEquals(Files.readAllBytes(second.toPath()), FiveSession.serverBytes(server, album + "/IMG_0002.jpg"));
    }

    @Test
    public void photosAlreadyInTheAlbumAreNotUploadedAgain() throws Exception {
        String album = signedIn();
        // Taken after the last look at the phone's photos, so every scan sees it.
        File first = photo("IMG_0001.jpg", 2000);
        first.setLastModified(System.currentTimeMillis() + 60000);
        switchPhotoBackupOn();
        FiveSession.waitFor("the photo in the album", () -> filesIn(album) == 1 && BackupImgManager.getInstance().getUploadTasks().isEmpty());

        File second = photo("IMG_0002.jpg", 3000);
        second.setLastModified(System.currentTimeMillis() + 120000);
        switchPhotoBackupOn();
        FiveSession.waitFor("the new photo in the album", () -> filesIn(album) >= 2 && BackupImgManager.getInstance().getUploadTasks().isEmpty());
        assertEquals(2, filesIn(album));
        assertArrayEquals(Files.readAllBytes(second.toPath()), FiveSession.serverBytes(server, album + "/IMG_0002.jpg"));
    }
}
