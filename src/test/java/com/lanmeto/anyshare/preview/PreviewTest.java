package com.lanmeto.anyshare.preview;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.preview.ui.FilePreviewActivity;
import com.lanmeto.anyshare.share.Docs;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** P1: an office file opened from the list goes to the preview page, which downloads it and hands it to an app. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void previewPageDownloadsAndOpensOfficeFile() throws Exception {
        server.signIn("alice", "Alice123");
        byte[] content = "quarterly figures".getBytes("UTF-8");
        String docid = Docs.upload(server, Docs.userDoc(server).getString("docid"), "figures.docx", content);
        ANObjectItem file = Docs.item(docid, "figures.docx", content.length);
        Application app = RuntimeEnvironment.getApplication();

        ARouter.getInstance().build("/file/FilePreviewActivity").withSerializable("file", file)
                .withString("from", null).withString("originalPath", null).navigation();
        Intent started = shadowOf(app).getNextStartedActivity();
        FilePreviewActivity preview = Robolectric.buildActivity(FilePreviewActivity.class, started).setup().get();
        TextView button = preview.findViewById(R.id.tv_btn);
        Docs.waitFor(button::isEnabled);

        Docs.click(button);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertArrayEquals(content, Files.readAllBytes(new File(open.getData().getPath()).toPath()));
    }

    /** A file deleted after the list was shown: the page says so and offers no opening. */
    @Test
    public void previewPageReportsDeletedFile() throws Exception {
        server.signIn("alice", "Alice123");
        String docid = Docs.upload(server, Docs.userDoc(server).getString("docid"), "old.docx", "x".getBytes("UTF-8"));
        server.call("file", "delete", new org.json.JSONObject().put("docid", docid));
        FilePreviewActivity preview = Robolectric.buildActivity(FilePreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class).putExtra("file", Docs.item(docid, "old.docx", 1))).setup().get();
        TextView button = preview.findViewById(R.id.tv_btn);
        Docs.waitFor(() -> preview.getString(R.string.preview_download_failed).equals(button.getText().toString()));
        assertEquals(false, button.isEnabled());
        assertEquals(String.format(preview.getString(R.string.toast_open_file_object_requested_not_exists), "old.docx"),
                Docs.toastText());
    }
}
