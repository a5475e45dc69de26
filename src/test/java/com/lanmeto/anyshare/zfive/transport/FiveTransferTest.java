/*
 * Drives an upload and download round trip through the app's own screens against a TestServer
 * created for each test. The test signs in, writes a fixed random file and a one-byte companion
 * into emulated shared storage, uploads both through the plus menu and the file chooser, and
 * checks that the server holds the big file's exact bytes. It then selects that file in the list,
 * downloads it, compares the local copy, and checks the Transfers tab: finished row counts, the
 * long press on a row, and the empty page after clearing. The app works asynchronously, so each
 * step waits through FiveSession.waitFor for the one before it to finish.
 */
package com.lanmeto.anyshare.zfive.transport;

import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.FiveSession;
import com.lanmeto.anyshare.zfive.customview.listview.Five_SearchSwipeRefreshListView;
import com.lanmeto.anyshare.zfive.file.ui.upload.Five_UploadFileActivity;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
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
        // The library name is taken from the server, so the test opens and later reads back the
        // same library whatever it is called.
        JSONObject library = FiveSession.personalLibrary(server);
        String libraryName = library.getString("docname");
        File local = new File(Environment.getExternalStorageDirectory(), "plan.pdf");
        local.getParentFile().mkdirs();
        // 300 × 1024 + 17 = 307,217 bytes, so the length is off a 1 KiB boundary; the fixed seed 7
        // makes the content the same on every run.
        byte[] content = new byte[300 * 1024 + 17];
        new Random(7).nextBytes(content);
        Files.write(local.toPath(), content);
        // A one-byte second file, so the chooser has two rows to select and the upload list must
        // end with two entries.
        Files.write(new File(local.getParentFile(), "notes.txt").toPath(), new byte[]{1});
        // The phone's shared storage: its primary volume, 1 GB free (Robolectric has neither unless
        // told), which the user lets the app write.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 262144 blocks of ShadowStatFs's 4096-byte default block size make 1 GiB each for total,
        // free and available space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());

        Five_MainActivity main = FiveSession.openMain();
        FiveSession.openLibrary(main, libraryName);
        // Upload: "+" menu, "file", the file in the chooser and its upload button; the chooser's
        // result comes back to the main screen, as Android hands it.
        main.findViewById(R.id.rl_upload_plus).performClick();
        // getLatestPopupWindow returns the menu the plus button opened; its file entry starts the
        // chooser for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_upload_file).performClick();
        ShadowActivity shadowMain = shadowOf(main);
        final ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        // Each poll pops the next activity started for a result and drops any that is not the
        // chooser; chooser[0] keeps the match once it is seen.
        FiveSession.waitFor("the file chooser", () -> {
            ShadowActivity.IntentForResult started = shadowMain.getNextStartedActivityForResult();
            if (started != null && Five_UploadFileActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                chooser[0] = started;
            }
            return chooser[0] != null;
        });
        // Robolectric records the start but does not create the activity, so the chooser is built
        // here from the same intent the main screen sent.
        Five_UploadFileActivity files = Robolectric.buildActivity(Five_UploadFileActivity.class, chooser[0].intent).setup().get();
        ListView list = files.findViewById(R.id.upload_listview);
        int[] at = {-1, -1};
        // The chooser fills its list asynchronously; each pass records the last row whose filePath
        // matches each name, and -1 stays until both are seen.
        FiveSession.waitFor("plan.pdf and notes.txt in the chooser", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                at[0] = "plan.pdf".equals(((Five_UploadFileInfo) list.getAdapter().getItem(i)).filePath) ? i : at[0];
                at[1] = "notes.txt".equals(((Five_UploadFileInfo) list.getAdapter().getItem(i)).filePath) ? i : at[1];
            }
            return at[0] >= 0 && at[1] >= 0;
        });
        list.performItemClick(null, at[0], at[0]);
        list.performItemClick(null, at[1], at[1]);
        files.findViewById(R.id.upload_btn_nextstep).performClick();
        // The chooser's result code and intent are delivered to the main screen by hand, as the
        // system would on return; without this the main screen never learns what was picked.
        shadowMain.receiveResult(chooser[0].intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());

        // Succeeds only once plan.pdf is among the upload manager's items and exactly two items
        // are listed, so one finished upload alone keeps polling.
        FiveSession.waitFor("both uploads in the finished list", () -> {
            for (Five_ANObjectItem item : UploadManager.getInstance().getUploadItems()) {
                if ("plan.pdf".equals(item.docname)) {
                    return UploadManager.getInstance().getUploadItems().size() == 2;
                }
            }
            return false;
        });
        // serverBytes reads the stored file back by library path, so any change made in transfer
        // shows up as an array mismatch.
        assertArrayEquals(content, FiveSession.serverBytes(server, libraryName + "/plan.pdf"));
        // The Transfers tab's finished uploads show both rows, not only the first.
        showTransfers(main, R.id.tv_transport_upload, R.id.lv_transport_upload, 2);
        main.findViewById(R.id.rl_file).performClick();

        // Download it back: "Select", the file, "Download".
        FiveSession.waitFor("the file in the list", () -> FiveSession.shownNames(main).contains("plan.pdf"));
        // The shown item carries the docid that later identifies its download entry.
        Five_ANObjectItem uploaded = FiveSession.shownItem(main, "plan.pdf");
        main.findViewById(R.id.rl_multiple_select).performClick();
        ExpandableListView rows = ((Five_SearchSwipeRefreshListView) main.findViewById(R.id.lv_anyshare_file)).getListView();
        // The name's index among the shown names is its group; getPackedPositionForGroup and
        // getFlatListPosition turn that into the flat row position that performItemClick expects,
        // which differs from the group index once an earlier group is expanded.
        int row = rows.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(FiveSession.shownNames(main).indexOf("plan.pdf")));
        rows.performItemClick(null, row, row);
        main.findViewById(R.id.tv_operation_download).performClick();
        FiveSession.waitFor("the download in the finished list", () -> {
            for (Five_ANObjectItem item : DownloadManager.getInstance().getItems()) {
                if (uploaded.docid.equals(item.docid)) {
                    return true;
                }
            }
            return false;
        });
        // The local copy's path comes from FileCacheManager for the manager's entry; existence is
        // asserted first so a missing file fails with its path rather than with an exception from
        // the read.
        File downloaded = new FileCacheManager(main).getThumbnailFile(DownloadManager.getInstance().findItem(uploaded));
        assertTrue(downloaded.getPath(), downloaded.exists());
        assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));

        showTransfers(main, R.id.tv_transport_download, R.id.lv_transport_download, 1);
        // A long press on the finished row shows its menu only; the file does not open as well.
        View done = ((ListView) main.findViewById(R.id.lv_transport_download)).getChildAt(0);
        // Started activities are cleared so the null check below sees only what the long press
        // itself starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A long press by hand: down, then the main looper advanced past the long-press timeout
        // plus 100 ms so the pending long-click callback runs, then up at the same point with the
        // same down time.
        long down = SystemClock.uptimeMillis();
        done.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        done.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // No started activity means the row did not also act as a plain click that opens the file.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The long-press menu is closed so it does not stay over the views used next; this also
        // throws if no menu was shown, since getLatestPopupWindow then returns null.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // Clear all on the Downloads page: "No transfers" then covers the page, not shown below a stale "Downloaded (1)".
        View transfers = (View) main.findViewById(R.id.vp_transport).getParent();
        transfers.findViewById(R.id.rl_multi_select).performClick();
        transfers.findViewById(R.id.tv_allselect).performClick();
        FiveSession.waitFor("Clear (1)", () -> main.findViewById(R.id.ll_transport_clear_all).isEnabled());
        main.findViewById(R.id.ll_transport_clear_all).performClick();
        FiveSession.waitFor("the Clear dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        View empty = main.findViewById(R.id.ll_download_no_data), header = main.findViewById(R.id.tv_download_num);
        // Each poll runs 100 ms of main-looper work so layout passes complete; a nonzero height
        // shows the empty view was laid out, and the manager's list must be empty too.
        FiveSession.waitFor("the empty Downloads page", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return empty.isShown() && empty.getHeight() > 0 && DownloadManager.getInstance().getItems().isEmpty();
        });
        int[] e = new int[2], h = new int[2];
        empty.getLocationInWindow(e);
        header.getLocationInWindow(h);
        // Passes when the header is hidden, or when the empty view has a background and the header
        // lies vertically inside it: empty at y 200 with height 600 and header at y 250 with
        // height 40 gives 250 ≥ 200 and 290 ≤ 800.
        assertTrue("the header shows beside the empty view", !header.isShown() || empty.getBackground() != null
                && h[1] >= e[1] && h[1] + header.getHeight() <= e[1] + empty.getHeight());
    }

    /** The Transfers tab's page opened by its tab, once its finished list shows the given number of rows. */
    private static void showTransfers(Five_MainActivity main, int tab, int list, int rows) throws Exception {
        main.findViewById(R.id.rl_transport).performClick();
        main.findViewById(tab).performClick();
        ListView finished = main.findViewById(list);
        // getChildCount counts row views the list has laid out, not adapter entries, hence the 100
        // ms looper step each poll; more rows than expected also keeps polling until the timeout.
        FiveSession.waitFor(rows + " finished transfers shown", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return finished.getChildCount() == rows;
        });
    }
}
