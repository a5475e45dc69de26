/*
 * Checks that an upload survives a drop in the connection. Both services start and the upload
 * screen opens, then a file is handed to UploadComponent. Right after that the network is switched
 * off and the connectivity broadcast is sent, so the service hears of the change while the task is
 * still queued. The test waits until the upload database holds that one task in a waiting state
 * and the server has no file yet. It then switches the network back on, broadcasts again, and
 * waits for the file on the server with the right size.
 */
package com.lanmeto.transport;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.service.AnyShareService;
import com.lanmeto.modulebase.bean.transport.UploadTaskData;
import com.lanmeto.modulebase.download.UploadComponent;
import com.lanmeto.transport.backup.UploadDBUtils;
import com.lanmeto.transport.global.service.TransportService;
import com.lanmeto.transport.upload.uploading.UploadingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * T3: an upload queued while the device has no network waits; when the connection comes back, the
 * network broadcast reaches the transfer service and the upload goes on to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {
    @Rule
    public TestServer server = new TestServer();
    @Rule
    public Transfers transfers = new Transfers();

    @Test
    public void uploadWaitsWithoutNetworkAndResumesWhenConnected() throws Exception {
        server.signIn("alice", "Alice123");
        Transfers.network(true);
        Application app = RuntimeEnvironment.getApplication();
        // Both services are started before the upload, so they are running when the connectivity
        // broadcasts are sent.
        transfers.service(AnyShareService.class);
        transfers.service(TransportService.class);
        UploadingActivity screen = transfers.screen(UploadingActivity.class);
        ANObjectItem home = Transfers.home(server);
        ArrayList<UploadFileInfo> chosen = Transfers.chosen("notes.txt", "written offline".getBytes("UTF-8"));

        // The connection drops after the upload was accepted, before the file is sent.
        UploadComponent.upload(screen, home, chosen);
        // The network is cleared before the broadcast is sent, so the receiver sees the new state
        // when it handles the intent.
        Transfers.network(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The condition needs exactly one task in the uploading table, in either of the two states
        // the test accepts as waiting; a second task or a finished one keeps it waiting.
        Transfers.await("the task to wait for the network", () -> {
            ArrayList<UploadTaskData> tasks = UploadDBUtils.Companion.getInstance(app).getUploading();
            return tasks.size() == 1 && (tasks.get(0).state == 7 || tasks.get(0).state == 8);
        });
        // While the task waits, nothing named notes.txt may be on the server yet.
        assertNull(Transfers.child(server, home.docid, "notes.txt"));

        // The same order as before: the state changes first, then the broadcast that makes the
        // service look at it.
        Transfers.network(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Transfers.await("the upload after reconnecting", () -> Transfers.child(server, home.docid, "notes.txt") != null);
        // "written offline" is ASCII, so its 15 characters are 15 UTF-8 bytes and the size on the
        // server must be 15.
        assertEquals("written offline".length(), Transfers.child(server, home.docid, "notes.txt").getLong("size"));
    }
}
