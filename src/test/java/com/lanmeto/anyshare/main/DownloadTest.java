/*
 * Robolectric test for downloading a file and then opening it. It uploads a file through the
 * server and starts the transport service. It picks Download from the file's menu and waits until
 * the download manager reports a local file. It then compares the cached copy's bytes with the
 * upload, taps the file, and expects a VIEW intent whose path ends in the cached file's name.
 */
package com.lanmeto.anyshare.main;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.modulebase.cache.ObjectCache;
import com.lanmeto.transport.Transfers;
import com.lanmeto.transport.backup.DownloadDataManager;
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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** F13: download a file from its menu, then tapping it opens the downloaded copy in another app. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The rule runs around the test and supplies its server and accounts.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void downloadThenOpenTheLocalCopy() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        // A phone with room on its storage.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        // create() runs the service's onCreate so the transport service exists before the download
        // is started.
        Robolectric.buildService(TransportService.class).create();
        byte[] data = "quarterly numbers\n".getBytes(StandardCharsets.UTF_8);
        JSONObject put = FilesScreen.putFile(server, screen.home.docid, "numbers.txt", data);
        screen.openHome("numbers.txt");
        Application app = RuntimeEnvironment.getApplication();

        screen.operate("numbers.txt", R.string.file_download);
        // The server's entry for the file, with its parent docid, becomes the ANObjectItem used to
        // look up the local copy.
        ANObjectItem remote = Transfers.item(Transfers.child(server, screen.home.docid, "numbers.txt"), screen.home.docid);
        Transfers.await("the download", () -> DownloadDataManager.getInstance(app).getExistFile(remote) != null);
        // The cache is looked up by docid, doctype, display name and the rev the upload returned;
        // the bytes read back must equal the upload.
        File local = ObjectCache.getInstance().getFile(remote.docid, remote.doctype, remote.display, put.getString("rev"));
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));

        GridView files = screen.main.findViewById(R.id.gv_anyshare_file);
        // The grid position is taken from the order of names(), which must follow the grid's rows.
        int position = screen.names().indexOf("numbers.txt");
        Thread.sleep(1100);
        files.performItemClick(null, position, position);
        Transfers.await("another app opening the file", () -> opened(screen) != null);
        Intent view = opened(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(local.getName(), new File(view.getData().getPath()).getName());
    }

    /**
     * peekNextStartedActivity leaves the intent in place, so the poll and the later read see the
     * same one; any intent that is not ACTION_VIEW counts as none.
     */
    private static Intent opened(FilesScreen screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
    }
}
