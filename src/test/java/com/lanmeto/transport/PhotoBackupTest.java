package com.lanmeto.transport;

import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;

import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.transport.backup.setting.BackupSettingActivity;
import com.lanmeto.transport.global.service.TransportService;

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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * T2: turning on photo backup in the backup settings (with the camera album chosen by default)
 * makes the backup service upload the album's photos into "我的相册" in the personal library.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBackupTest {
    @Rule
    public TestServer server = new TestServer();

    @After
    public void forgetPhotos() {
        FakeMediaStore.images.clear();
    }

    @Test
    public void turningOnPhotoBackupUploadsTheCameraPhotos() throws Exception {
        server.signIn("alice", "Alice123");
        SharedPreference.putString("username", "Alice Zhang");
        Transfers.device();
        Transfers.network(true);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "not really a jpeg, but bytes to back up".getBytes("UTF-8"));
        FakeMediaStore.images.add(photo);
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        Robolectric.buildService(TransportService.class).create();
        BackupSettingActivity settings = Robolectric.buildActivity(BackupSettingActivity.class).setup().get();

        ((CheckBox) settings.findViewById(R.id.ck_img)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        ANObjectItem home = Transfers.home(server);
        Transfers.await("the photo in 我的相册", () -> {
            JSONObject album = Transfers.child(server, home.docid, "我的相册");
            return album != null && Transfers.child(server, album.getString("docid"), "IMG_0001.jpg") != null;
        });
        JSONObject album = Transfers.child(server, home.docid, "我的相册");
        assertEquals(photo.length(), Transfers.child(server, album.getString("docid"), "IMG_0001.jpg").getLong("size"));
    }
}
