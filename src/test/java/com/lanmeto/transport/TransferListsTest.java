/*
 * Checks a full round trip through the transfer queues. A file of random bytes is handed to
 * UploadComponent. The test waits until the server has it, the uploading table is empty and the
 * finished table has an entry. The server's entry is turned into an item and marked for download
 * through the transport provider. The test then waits for DownloadDataManager to find the file and
 * compares the cached copy with the original bytes.
 */
package com.lanmeto.transport;

import android.app.Application;

import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.modulebase.cache.ObjectCache;
import com.lanmeto.modulebase.download.UploadComponent;
import com.lanmeto.modulebase.transport.TransportProviderHolder;
import com.lanmeto.transport.backup.DownloadDataManager;
import com.lanmeto.transport.backup.UploadDBUtils;
import com.lanmeto.transport.global.service.TransportService;
import com.lanmeto.transport.upload.uploading.UploadingActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

/**
 * T1: a file chosen for upload goes through the transfer service's upload queue to the server (in
 * parts), shows in the finished uploads, and comes back byte for byte through the download queue.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferListsTest {
    @Rule
    public TestServer server = new TestServer();
    @Rule
    public Transfers transfers = new Transfers();

    @Test
    public void fileUploadsInPartsAndDownloadsBackByteForByte() throws Exception {
        server.signIn("alice", "Alice123");
        Transfers.network(true);
        Application app = RuntimeEnvironment.getApplication();
        transfers.service(TransportService.class);
        UploadingActivity screen = transfers.screen(UploadingActivity.class);
        ANObjectItem home = Transfers.home(server);

        // 5 * 1024 * 1024 + 321 = 5,242,880 + 321 = 5,243,201 bytes, just past 5 MiB with a
        // remainder.
        byte[] data = new byte[5 * 1024 * 1024 + 321];
        // A fixed seed gives the same bytes on every run, so a failure can be repeated.
        new Random(7).nextBytes(data);
        UploadComponent.upload(screen, home, Transfers.chosen("report.bin", data));

        // All three must hold together: the file is on the server, no task is still uploading, and
        // the finished list is not empty.
        Transfers.await("the upload to finish", () -> Transfers.child(server, home.docid, "report.bin") != null
                && UploadDBUtils.Companion.getInstance(app).getUploading().isEmpty() && !UploadDBUtils.Companion.getInstance(app).getUploaded().isEmpty());
        JSONObject onServer = Transfers.child(server, home.docid, "report.bin");
        // Built from the server's entry, with the home library as its parent.
        ANObjectItem remote = Transfers.item(onServer, home.docid);

        // Queues the download through the transport provider, the same way the app marks an item.
        TransportProviderHolder.getInstance().getTransportProvider().markItem(remote, false);
        Transfers.await("the download to finish", () -> DownloadDataManager.getInstance(app).getExistFile(remote) != null);

        // The cached copy is found by docid, doctype, display name and otag; its bytes must match
        // data exactly.
        File got = ObjectCache.getInstance().getFile(remote.docid, remote.doctype, remote.display, remote.otag);
        assertNotNull(got);
        assertArrayEquals(data, Files.readAllBytes(got.toPath()));
    }
}
