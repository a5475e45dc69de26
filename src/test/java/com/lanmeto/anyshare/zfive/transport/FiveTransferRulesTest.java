/*
 * Tests three v5 transfer rules against the test server, sharing the UploadManager and
 * DownloadManager singletons. On mobile data with Wi-Fi-only on, an upload waits at status 8 and
 * reaches the server only after Wi-Fi returns and a connectivity broadcast is sent. Deleting a
 * two-download selection after one task has already left the queue must leave the queue empty.
 * Downloading a file deleted on the server must show the not-exists message and queue no task for
 * its docid. onServer checks whether a path exists on the server.
 */
package com.lanmeto.anyshare.zfive.transport;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.FiveSession;
import com.lanmeto.anyshare.zfive.file.logic.Five_FileListPage;
import com.lanmeto.anyshare.zfive.transport.bean.Five_DownloadTaskData;
import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.upload.Five_ANDocInfo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The rules the v5 transfers rest on: Wi-Fi only, a file that went away on the server, and deleting
 * a selection of downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class FiveTransferRulesTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * A path that exists returns true; an IllegalStateException from the call counts as absent,
     * and any other exception propagates.
     */
    private boolean onServer(String namePath) throws Exception {
        try {
            server.call("file", "getinfobypath", new JSONObject().put("namepath", namePath));
            return true;
        } catch (IllegalStateException notThere) {
            return false;
        }
    }

    @Test
    public void onMobileDataAnUploadWaitsForWifi() throws Exception {
        FiveSession.signIn(server);
        String libraryName = FiveSession.personalLibrary(server).getString("docname");
        File local = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        // 5000 bytes from a Random seeded with 3, so the content is the same on every run.
        byte[] content = new byte[5000];
        new Random(3).nextBytes(content);
        Files.write(local.toPath(), content);
        // The phone is on mobile data when the app starts; "transfer on Wi-Fi only" is on until the user turns it off.
        FiveSession.onWifi(false);
        Five_MainActivity main = FiveSession.openMain();
        Five_FileListPage page = FiveSession.openLibrary(main, libraryName);
        Five_ANDocInfo chosen = new Five_ANDocInfo();
        // The local absolute path goes in fileName and the bare name in filePath; fileSize is
        // 5000.
        chosen.fileName = local.getAbsolutePath();
        chosen.filePath = local.getName();
        chosen.fileSize = local.length();
        // Targets the folder the page currently shows, which is the library just opened.
        page.presenter.addUploadTask(chosen, page.presenter.getCurrentItem());
        FiveSession.waitFor("the upload to wait for Wi-Fi", () -> {
            for (Five_UploadTaskData task : UploadManager.getInstance().getUploadTasks()) {
                // The wait passes as soon as any upload task reaches status 8.
                if (task.status == 8) {
                    return true;
                }
            }
            return false;
        });
        // While the task waits, nothing has reached the server.
        assertFalse(onServer(libraryName + "/notes.txt"));

        // Wi-Fi comes: the system says the connection changed, and the upload goes.
        FiveSession.onWifi(true);
        // The connectivity broadcast lets the app notice the change; switching Wi-Fi on alone is
        // followed by this send.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Requires both the file on the server and an empty upload queue, so the task has finished
        // and been removed.
        FiveSession.waitFor("the upload on Wi-Fi", () -> onServer(libraryName + "/notes.txt") && UploadManager.getInstance().getUploadTasks().isEmpty());
        // The uploaded bytes must match the local file byte for byte.
        assertArrayEquals(content, FiveSession.serverBytes(server, libraryName + "/notes.txt"));
    }

    @Test
    public void deletingSelectedDownloadsDropsThemAllThoughOneLeftTheQueueFirst() throws Exception {
        FiveSession.signIn(server);
        JSONObject library = FiveSession.personalLibrary(server);
        FiveSession.putFile(server, library.getString("docid"), "a.doc", new byte[]{1});
        FiveSession.putFile(server, library.getString("docid"), "b.doc", new byte[]{2});
        // Gives external storage room in the shadow file system, as in the search test.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        // On mobile data with "transfer on Wi-Fi only" on, both downloads wait in the queue.
        FiveSession.onWifi(false);
        Five_MainActivity main = FiveSession.openMain();
        FiveSession.openLibrary(main, library.getString("docname"));
        FiveSession.waitFor("both files in the list", () -> FiveSession.shownNames(main).containsAll(Arrays.asList("a.doc", "b.doc")));
        DownloadManager.getInstance().downloadItem(FiveSession.shownItem(main, "a.doc"), false);
        DownloadManager.getInstance().downloadItem(FiveSession.shownItem(main, "b.doc"), false);
        // Mobile data with Wi-Fi-only holds both tasks, so the queue reaches exactly two.
        FiveSession.waitFor("both downloads queued", () -> DownloadManager.getInstance().getDownloadTasks().size() == 2);

        // Both are selected; one leaves the queue (its own delete) before the selection is deleted.
        ArrayList<Five_DownloadTaskData> selected = new ArrayList<>(DownloadManager.getInstance().getDownloadTasks());
        // The first task goes alone before the whole two-task selection, so the selection call
        // must cope with a task already gone; the queue must end empty.
        DownloadManager.getInstance().insertTask(selected.get(0));
        DownloadManager.getInstance().insertTasks(selected);
        assertEquals(0, DownloadManager.getInstance().getDownloadTasks().size());
    }

    @Test
    public void downloadingAFileGoneFromTheServerSaysSoAndQueuesNothing() throws Exception {
        FiveSession.signIn(server);
        JSONObject library = FiveSession.personalLibrary(server);
        // putFile returns the new file's docid, used below to delete it and to check the queue.
        String docid = FiveSession.putFile(server, library.getString("docid"), "old.doc", new byte[]{1, 2, 3});
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        Five_MainActivity main = FiveSession.openMain();
        Five_FileListPage page = FiveSession.openLibrary(main, library.getString("docname"));
        FiveSession.waitFor("the file in the list", () -> FiveSession.shownNames(main).contains("old.doc"));
        Five_ANObjectItem shown = FiveSession.shownItem(main, "old.doc");

        // Someone else deletes it before the user taps download.
        server.call("file", "delete", new JSONObject().put("docid", docid));
        page.presenter.downloadFile(false, shown);
        // The expected toast is the not-exists string formatted with the item's display name.
        String expected = String.format(RuntimeEnvironment.getApplication().getString(R.string.dialog_download_object_requested_not_exists), shown.display);
        FiveSession.waitFor("the message", () -> expected.equals(FiveSession.latestToast()));
        // No queued task may carry the deleted docid; the loop passes at once if the queue is
        // empty.
        for (Five_DownloadTaskData task : DownloadManager.getInstance().getDownloadTasks()) {
            assertFalse(docid.equals(task.objectItem.docid));
        }
    }
}
