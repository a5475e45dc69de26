/*
 * Builds a folder on the server, opens its properties from the item's menu, and checks that the
 * properties screen's title shows the file and folder counts the server's dir size call reports.
 */
package com.lanmeto.anyshare.main;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.file.ui.AttributeActivity;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.transport.Transfers;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** F7: the properties of a folder, with the counts and size the server computes for it. */
@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void folderPropertiesShowItsFileAndFolderCounts() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        String project = server.call("dir", "create", new JSONObject().put("docid", screen.home.docid).put("name", "Project").put("ondup", 1)).getString("docid");
        // Project holds one subfolder and two files, a.txt (3 bytes) and b.txt (5 bytes), so the
        // server counts filenum 2 and dirnum 1.
        server.call("dir", "create", new JSONObject().put("docid", project).put("name", "Drafts").put("ondup", 1));
        FilesScreen.putFile(server, project, "a.txt", "abc".getBytes(StandardCharsets.UTF_8));
        FilesScreen.putFile(server, project, "b.txt", "defgh".getBytes(StandardCharsets.UTF_8));
        JSONObject size = server.call("dir", "size", new JSONObject().put("docid", project));
        screen.openHome("Project");

        screen.operate("Project", R.string.file_attribute);
        Transfers.await("the properties screen", () -> shadowOf(screen.main).peekNextStartedActivity() != null);
        Intent started = shadowOf(screen.main).getNextStartedActivity();
        // The menu only starts the properties screen, so the test builds it here from the intent
        // the main screen started.
        AttributeActivity properties = Robolectric.buildActivity(AttributeActivity.class, started).setup().get();

        String title = properties.getString(R.string.attribute_title, size.getLong("filenum"), size.getLong("dirnum"));
        Transfers.await("the counts", () -> title.equals(((TextView) properties.findViewById(R.id.tv_title)).getText().toString()));
        // Also pins the expected text: 2 files from a.txt and b.txt, and 1 folder from Drafts.
        assertEquals("2 files, 1 folders", title);
    }
}
