/*
 * Checks that a document opened on the preview screen appears on the recent-files page. The test
 * uploads a file and builds FilePreviewActivity until its button enables. It then builds Host, a
 * minimal BaseActivity holding RecentFragment, and scans the fragment's list adapter for the
 * docid.
 */
package com.lanmeto.anyshare.recently;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.preview.ui.FilePreviewActivity;
import com.lanmeto.anyshare.recently.ui.RecentFragment;
import com.lanmeto.anyshare.share.Docs;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P3: a file opened through the preview page is listed in the recent files. */
@RunWith(RobolectricTestRunner.class)
public class RecentTest {
    @Rule
    public TestServer server = new TestServer();

    /** The main screen's place for the recent-files page. */
    public static class Host extends BaseActivity {
        @Override
        public View createContentView() {
            // The bare FrameLayout gets the fl_content id so the transaction in initView has a
            // container to add to.
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.fl_content);
            return frame;
        }

        @Override
        public void initView() {
            // commitNow adds the fragment synchronously, so its list exists when setup() returns.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new RecentFragment()).commitNow();
        }
    }

    @Test
    public void openedFileIsListedAsRecent() throws Exception {
        server.signIn("alice", "Alice123");
        byte[] content = "agenda".getBytes("UTF-8");
        String docid = Docs.upload(server, Docs.userDoc(server).getString("docid"), "agenda.pptx", content);
        ANObjectItem file = Docs.item(docid, "agenda.pptx", content.length);
        FilePreviewActivity preview = Robolectric.buildActivity(FilePreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class).putExtra("file", file)).setup().get();
        // The enabled button marks the end of the preview screen's looper work, and only after it
        // is the recent list read.
        Docs.waitFor(preview.findViewById(R.id.tv_btn)::isEnabled);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ListView list = host.findViewById(R.id.lv_common);
        ListAdapter adapter = list.getAdapter();
        boolean listed = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            // The matches are OR-ed over every row, so row order and duplicates do not change the
            // result.
            listed |= docid.equals(((ANObjectItem) adapter.getItem(i)).docid);
        }
        assertTrue(listed);
        // Once a row exists, the empty-list message must be hidden.
        assertEquals(View.GONE, ((TextView) host.findViewById(R.id.tv_nocommon_text)).getVisibility());
    }
}
