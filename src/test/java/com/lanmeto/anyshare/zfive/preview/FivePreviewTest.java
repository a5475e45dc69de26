package com.lanmeto.anyshare.zfive.preview;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.FiveSession;
import com.lanmeto.anyshare.zfive.customview.listview.Five_SearchSwipeRefreshListView;
import com.lanmeto.anyshare.zfive.preview.ui.Five_OtherFileDownOpenActivity;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/** V5: a text file tapped in a folder's list is downloaded, then handed to a viewer, and listed on the Recent tab. */
@RunWith(RobolectricTestRunner.class)
public class FivePreviewTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void textFileTappedInAFolderIsDownloadedAndOpened() throws Exception {
        FiveSession.signIn(server);
        JSONObject library = FiveSession.personalLibrary(server);
        String folder = server.call("dir", "create", new JSONObject().put("docid", library.getString("docid")).put("name", "Notes")).getString("docid");
        byte[] text = "line one\nline two".getBytes(StandardCharsets.UTF_8);
        FiveSession.putFile(server, folder, "readme.txt", text);
        // Robolectric's storage reports no free space unless told; 1 GB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);

        Five_MainActivity main = FiveSession.openMain();
        FiveSession.openLibrary(main, library.getString("docname"));
        tap(main, "Notes");
        FiveSession.waitFor("the folder's content", () -> FiveSession.shownNames(main).contains("readme.txt"));
        tap(main, "readme.txt");
        FiveSession.nextScreen(Five_OtherFileDownOpenActivity.class);

        Application app = RuntimeEnvironment.getApplication();
        Intent[] opened = new Intent[1];
        FiveSession.waitFor("the file handed to a viewer", () -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            opened[0] = started != null && Intent.ACTION_VIEW.equals(started.getAction()) ? started : opened[0];
            return opened[0] != null;
        });
        assertArrayEquals(text, Files.readAllBytes(new File(opened[0].getData().getPath()).toPath()));

        // The opened file is listed on the Recent tab.
        main.findViewById(R.id.rl_common).performClick();
        ListView recent = main.findViewById(R.id.lv_common);
        FiveSession.waitFor("the file on the Recent tab", () -> recent.getAdapter() != null && recent.getAdapter().getCount() == 2
                && "readme.txt".equals(((Five_ANObjectItem) recent.getAdapter().getItem(1)).docname));
    }

    /** A tap on the row of the file list that shows this name. */
    private static void tap(Five_MainActivity main, String name) {
        ExpandableListView list = ((Five_SearchSwipeRefreshListView) main.findViewById(R.id.lv_anyshare_file)).getListView();
        int group = FiveSession.shownNames(main).indexOf(name);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
    }
}
