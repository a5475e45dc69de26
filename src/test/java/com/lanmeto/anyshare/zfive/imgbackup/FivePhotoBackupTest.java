package com.lanmeto.anyshare.zfive.imgbackup;

import android.content.Context;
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

    private static byte[] photo(String name, int size) throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        photo.getParentFile().mkdirs();
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        Files.write(photo.toPath(), content);
        FakeMediaStore.images.add(photo);
        return content;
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
        FiveSession.signIn(server);
        Context context = RuntimeEnvironment.getApplication();
        // The login keeps the user's name, which also names the personal library.
        String userName = FiveSession.personalLibrary(server).getString("docname");
        AppPreferences.setStringValue("username", userName, context);
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        byte[] first = photo("IMG_0001.jpg", 120 * 1024 + 5);
        byte[] second = photo("IMG_0002.jpg", 3000);

        // As the backup settings switch does once the user turns photo backup on.
        BackupImgManager.getInstance().connect(context);
        shadowOf(Looper.getMainLooper()).idle();
        BackupImgManager.getInstance().setTypeEnabled(true, "image");

        String album = userName + "/\u6211\u7684\u76f8\u518c";
        FiveSession.waitFor("both photos in the album", () -> filesIn(album) == 2 && BackupImgManager.getInstance().getUploadTasks().isEmpty());
        assertArrayEquals(first, FiveSession.serverBytes(server, album + "/IMG_0001.jpg"));
        assertArrayEquals(second, FiveSession.serverBytes(server, album + "/IMG_0002.jpg"));
    }
}
