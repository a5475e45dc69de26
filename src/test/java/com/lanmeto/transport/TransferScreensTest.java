/*
 * Drives one upload end to end, then checks it on the transfer tab. After signing in on Wi-Fi, it
 * creates TransportService and opens UploadingActivity as host, uploads a four-byte plan.txt to
 * the personal library, and waits for the upload database to hold one finished upload. It then
 * adds the tab that ARouter builds to the host and opens its upload page to check the uploaded
 * count. Finally it selects everything, clears through the confirmation dialog, and waits until
 * the finished list is empty.
 */
package com.lanmeto.transport;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.modulebase.download.UploadComponent;
import com.lanmeto.modulebase.provider.ViewListener;
import com.lanmeto.transport.backup.UploadDBUtils;
import com.lanmeto.transport.global.service.TransportService;
import com.lanmeto.transport.upload.uploading.UploadingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * T1, the transfer tab: the finished upload is listed on the upload page, and selecting all and
 * clearing empties the finished list.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferScreensTest {
    @Rule
    public TestServer server = new TestServer();
    @Rule
    public Transfers transfers = new Transfers();

    @Test
    public void finishedUploadIsListedAndClearedFromTheTransferTab() throws Exception {
        server.signIn("alice", "Alice123");
        Transfers.network(true);
        Application app = RuntimeEnvironment.getApplication();
        transfers.service(TransportService.class);
        UploadingActivity host = transfers.screen(UploadingActivity.class);
        ANObjectItem home = Transfers.home(server);
        // "plan" encoded as UTF-8 is four bytes.
        ArrayList<UploadFileInfo> chosen = Transfers.chosen("plan.txt", "plan".getBytes("UTF-8"));
        UploadComponent.upload(host, home, chosen);
        Transfers.await("the finished upload", () -> UploadDBUtils.Companion.getInstance(app).getUploaded().size() == 1);

        // The main screen adds the transfer tab from its route.
        Fragment tab = (Fragment) ARouter.getInstance().build("/transport/TransportFragment").navigation();
        // commitNow attaches the fragment synchronously, so its view exists for the lookups that
        // follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.getView().findViewById(R.id.iv_transport_upload).performClick();
        // The upload page's list can appear some time after the click, so the count view is polled
        // until it exists and is shown.
        Transfers.await("the upload page's list", () -> tab.getView().findViewById(R.id.txt_uploaded_count) != null
                && tab.getView().findViewById(R.id.txt_uploaded_count).isShown());
        TextView count = tab.getView().findViewById(R.id.txt_uploaded_count);
        // The expected text is built from the uploaded_num resource formatted with 1, so the check
        // does not depend on the wording of the string.
        assertEquals(host.getString(R.string.uploaded_num, 1), count.getText().toString());

        tab.getView().findViewById(R.id.iv_multi_select).performClick();
        tab.getView().findViewById(R.id.tv_all_select).performClick();
        ((ViewListener) tab).onViewClicked(tab.getView());
        // Idling lets the confirmation dialog appear, so that ShadowDialog can return it as the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Transfers.await("the cleared list", () -> UploadDBUtils.Companion.getInstance(app).getUploaded().isEmpty());
        // Once the list is cleared, the select-all control must be hidden again.
        assertTrue(tab.getView().findViewById(R.id.tv_all_select).getVisibility() != android.view.View.VISIBLE);
    }
}
