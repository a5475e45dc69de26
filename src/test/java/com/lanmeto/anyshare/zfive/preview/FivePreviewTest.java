package com.lanmeto.anyshare.zfive.preview;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.V5Rest;
import com.lanmeto.anyshare.zfive.preview.ui.Five_TextPreviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** V5: the v5 text preview shows the page the server makes for the file. */
@RunWith(RobolectricTestRunner.class)
public class FivePreviewTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void textPreviewLoadsTheServersPreviewOfTheFile() throws Exception {
        V5Rest.session(server, "alice", "Alice123");
        String text = "line one\nline two";
        String docid = V5Rest.upload(server, V5Rest.userDoc(server), "readme.txt", text.getBytes(StandardCharsets.UTF_8));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, Five_TextPreviewActivity.class)
                .putExtra("file", V5Rest.item(server, docid, "readme.txt", text.length()));
        Five_TextPreviewActivity screen = V5Rest.open(Five_TextPreviewActivity.class, intent);
        WebView page = screen.findViewById(R.id.wv_textcontent);

        V5Rest.waitFor("the preview page", () -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            assertEquals(text, s.next());
        }
    }
}
