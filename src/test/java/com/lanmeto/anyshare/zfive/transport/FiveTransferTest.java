package com.lanmeto.anyshare.zfive.transport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.FiveSession;
import com.lanmeto.anyshare.zfive.file.logic.Five_FileListPage;
import com.lanmeto.anyshare.zfive.file.ui.upload.Five_UploadFileActivity;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.upload.Five_ANDocInfo;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** V4: a file uploaded from the file list reaches the server unchanged, and downloading it brings the same bytes back. */
@RunWith(RobolectricTestRunner.class)
public class FiveTransferTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void uploadThenDownloadGivesTheSameBytes() throws Exception {
        FiveSession.signIn(server);
        JSONObject library = FiveSession.personalLibrary(server);
        String libraryName = library.getString("docname");
        File local = new File(Environment.getExternalStorageDirectory(), "plan.pdf");
        local.getParentFile().mkdirs();
        byte[] content = new byte[300 * 1024 + 17];
        new Random(7).nextBytes(content);
        Files.write(local.toPath(), content);
        // Robolectric's storage reports no free space unless told; 1 GB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);

        Five_MainActivity main = FiveSession.openMain();
        Five_FileListPage page = FiveSession.openLibrary(main, libraryName);
        // Upload: "+" menu, "file"; the chooser answers with the chosen file as it does on its
        // upload button (Robolectric's storage manager has no volume list for the chooser to read).
        main.findViewById(R.id.rl_upload_plus).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_upload_file).performClick();
        ShadowActivity shadowMain = shadowOf(main);
        final ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        FiveSession.waitFor("the file chooser", () -> {
            ShadowActivity.IntentForResult started = shadowMain.getNextStartedActivityForResult();
            if (started != null && Five_UploadFileActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                chooser[0] = started;
            }
            return chooser[0] != null;
        });
        Five_ANDocInfo chosen = new Five_ANDocInfo();
        chosen.fileName = local.getAbsolutePath();
        chosen.filePath = local.getName();
        chosen.fileSize = local.length();
        ArrayList<Five_UploadFileInfo> selection = new ArrayList<>();
        selection.add(chosen);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectdata", selection);
        shadowMain.receiveResult(chooser[0].intent, 2202, new Intent().putExtra("selectbundle", bundle));

        FiveSession.waitFor("the upload in the finished list", () -> {
            for (Five_ANObjectItem item : UploadManager.getInstance().getUploadItems()) {
                if ("plan.pdf".equals(item.docname)) {
                    return true;
                }
            }
            return false;
        });
        assertArrayEquals(content, FiveSession.serverBytes(server, libraryName + "/plan.pdf"));

        // Download it back from the list.
        FiveSession.waitFor("the file in the list", () -> FiveSession.shownNames(main).contains("plan.pdf"));
        Five_ANObjectItem uploaded = FiveSession.shownItem(main, "plan.pdf");
        page.presenter.downloadFile(false, uploaded);
        FiveSession.waitFor("the download in the finished list", () -> {
            for (Five_ANObjectItem item : DownloadManager.getInstance().getItems()) {
                if (uploaded.docid.equals(item.docid)) {
                    return true;
                }
            }
            return false;
        });
        File downloaded = new FileCacheManager(main).getThumbnailFile(DownloadManager.getInstance().findItem(uploaded));
        assertTrue(downloaded.getPath(), downloaded.exists());
        assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));
    }
}
