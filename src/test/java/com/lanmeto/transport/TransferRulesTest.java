/*
 * Checks three transfer rules on a Robolectric device against a TestServer, with the Transfers
 * rule supplying network, storage and polling. Each upload test signs in and sets the network,
 * then start creates TransportService and opens UploadingActivity. It writes a generated file and
 * hands it to UploadComponent.upload, then watches two things: the upload database's uploading
 * list and the server's listing of the personal library. upload passes on the screen that start
 * opened, so start has to run first.
 */
package com.lanmeto.transport;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.modulebase.bean.transport.UploadTaskData;
import com.lanmeto.modulebase.dialog.WifiDialogFragment;
import com.lanmeto.modulebase.download.UploadComponent;
import com.lanmeto.modulebase.transport.TransportProviderHolder;
import com.lanmeto.transport.backup.UploadDBUtils;
import com.lanmeto.transport.global.service.TransportService;
import com.lanmeto.transport.upload.uploading.UploadingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the transfer lists rest on: the transfer service runs in the foreground as Android
 * allows, Wi-Fi only transfers ask before using mobile data, and a cancelled or paused upload does
 * not reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferRulesTest {
    @Rule
    public TestServer server = new TestServer();
    @Rule
    public Transfers transfers = new Transfers();
    private Application app;
    private UploadingActivity screen;
    private ANObjectItem home;

    @Before
    public void signIn() throws Exception {
        // Sign-in comes before home is fetched, because home asks the server for the signed-in
        // user's entry documents.
        server.signIn("alice", "Alice123");
        app = RuntimeEnvironment.getApplication();
        home = Transfers.home(server);
    }

    /**
     * wifi follows Transfers.network: true means Wi-Fi, false means mobile data only, and null
     * means no connection.
     */
    private void start(Boolean wifi) {
        Transfers.network(wifi);
        transfers.service(TransportService.class);
        screen = transfers.screen(UploadingActivity.class);
    }

    private void upload(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size means a given size always produces the same bytes, so each
        // run uploads identical content.
        new Random(size).nextBytes(data);
        UploadComponent.upload(screen, home, Transfers.chosen(name, data));
        // Idling runs the main-thread work that upload queued, so the test's checks see its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ArrayList<UploadTaskData> uploading() {
        return UploadDBUtils.Companion.getInstance(app).getUploading();
    }

    @Test
    public void serviceGoesToTheForegroundWithANotificationAndroidAccepts() {
        // Android 8 on rejects a foreground notification without a channel or a small icon.
        TransportService service = transfers.service(TransportService.class);
        // A notification without a small icon or channel id fails one of the first two assertions.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown.getSmallIcon());
        assertNotNull(shown.getChannelId());
        // The channel id must also name a channel registered with NotificationManager, not merely
        // be set.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));
    }

    @Test
    public void wifiOnlyAsksBeforeUsingMobileDataAndUploadsOnlyWhenAllowed() throws Exception {
        // With false, Wi-Fi is disconnected and mobile data is the active network.
        start(false);
        upload("on-the-road.txt", 100);

        WifiDialogFragment ask = (WifiDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("WifiDialogFragment");
        assertNotNull(ask);
        // Half a second of real time, then idling, gives a wrongly started upload the chance to
        // show up in the list or on the server.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, uploading().size());
        assertNull(Transfers.child(server, home.docid, "on-the-road.txt"));

        // Confirming in the dialog permits mobile data, and the await then polls the server every
        // 50 ms for up to 20 seconds until the file is listed.
        ask.getView().findViewById(com.lanmeto.modulebase.R.id.txt_wifi_confirm).performClick();
        Transfers.await("the upload over mobile data", () -> Transfers.child(server, home.docid, "on-the-road.txt") != null);
    }

    @Test
    public void uploadCancelledMidTransferNeverReachesTheServer() throws Exception {
        start(true);
        // 40 * 1024 * 1024 is 41,943,040 bytes, so the transfer is still under way when the test
        // acts on it.
        upload("big.bin", 40 * 1024 * 1024);
        Transfers.await("the upload to start", () -> uploading().size() == 1 && uploading().get(0).state == 1);

        // Cancels through the shared transport provider, using the id of the one task the await
        // found.
        TransportProviderHolder.getInstance().getTransportProvider().removeTask(uploading().get(0).taskId);
        Transfers.await("the task to leave the list", () -> uploading().isEmpty());
        // Twenty rounds of a 100 ms sleep plus idling, about two seconds, give a transfer that
        // kept running time to reach the server before the checks.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(Transfers.child(server, home.docid, "big.bin"));
        // The cancelled task must not turn up in the finished list either.
        assertEquals(0, UploadDBUtils.Companion.getInstance(app).getUploaded().size());
    }

    @Test
    public void pausedUploadWaitsUntilStartedAgain() throws Exception {
        start(true);
        upload("paused.bin", 40 * 1024 * 1024);
        Transfers.await("the upload to start", () -> uploading().size() == 1 && uploading().get(0).state == 1);

        // The same action view is clicked twice: the first click pauses, and the later click
        // starts the upload again.
        screen.findViewById(R.id.ll_transport_action).performClick();
        Transfers.await("the pause", () -> uploading().get(0).state == 4);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(Transfers.child(server, home.docid, "paused.bin"));

        screen.findViewById(R.id.ll_transport_action).performClick();
        Transfers.await("the upload after starting again", () -> Transfers.child(server, home.docid, "paused.bin") != null);
        // The server's size must equal all 41,943,040 bytes, which shows the resumed upload
        // delivered the whole file.
        assertEquals(40 * 1024 * 1024, Transfers.child(server, home.docid, "paused.bin").getLong("size"));
    }
}
