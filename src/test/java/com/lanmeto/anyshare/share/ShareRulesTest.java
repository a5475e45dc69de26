/*
 * Checks the rules of link sharing. Before each test a share screen is opened from the plan.txt
 * menu entry. setLink opens the settings screen for result and clicks the given ids in order. For
 * the watermark row it also fills and saves the watermark text screen and feeds that result back.
 * It then saves and passes the result to the share screen. The tests then check the server's link
 * detail: closing the link, watermark flags and text, the QR image decoded with ZXing, the mail
 * intent, and the not-installed toasts.
 */
package com.lanmeto.anyshare.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.main.FilesScreen;
import com.lanmeto.anyshare.share.ui.QRCodeShareActivity;
import com.lanmeto.anyshare.share.ui.SetWaterMarkInfoActivity;
import com.lanmeto.anyshare.share.ui.ShareActivity;
import com.lanmeto.anyshare.share.ui.ShareSetActivity;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.SharedPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the link share: closing, watermark settings, QR code and mail contents. */
@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest {
    @Rule
    public TestServer server = new TestServer();
    /**
     * Set by openShareScreen and replaced by openShare, then used by setLink and the tests. share
     * always points at the latest screen built.
     */
    private FilesScreen files;
    private String docid;
    private ShareActivity share;

    /** The share screen as the file's menu opens it. */
    @Before
    public void openShareScreen() throws Exception {
        files = Docs.filesWith(server, "plan.txt");
        openShare();
    }

    private void openShare() throws Exception {
        Intent start = files.fromMenu("plan.txt", R.string.file_shareing_6);
        // docid is read again from each new intent and always names the same plan.txt document.
        docid = ((ANObjectItem) start.getSerializableExtra("file")).docid;
        share = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
    }

    /** Opens the settings screen, lets the test tick its boxes, saves and hands the result back to the share screen. */
    private void setLink(int... boxes) throws Exception {
        Docs.click(share.findViewById(R.id.rl_share_set));
        ShadowActivity.IntentForResult forResult = shadowOf(share).getNextStartedActivityForResult();
        ShareSetActivity set = Robolectric.buildActivity(ShareSetActivity.class, forResult.intent).setup().get();
        // Boxes are clicked in the order given. closedLinkNoLongerOpens clicks the open-link box
        // in a second setLink to turn the link off.
        for (int box : boxes) {
            // The watermark row starts its own screen for result. The text is typed and saved
            // there, and that result reaches the settings screen before the next id is clicked.
            if (box == R.id.rl_share_watermark_set) {
                Docs.click(set.findViewById(box));
                ShadowActivity.IntentForResult text = shadowOf(set).getNextStartedActivityForResult();
                SetWaterMarkInfoActivity mark = Robolectric.buildActivity(SetWaterMarkInfoActivity.class, text.intent).setup().get();
                ((EditText) mark.findViewById(R.id.et_watermark_info)).setText("internal only");
                Docs.click(mark.findViewById(R.id.tv_save));
                shadowOf(set).receiveResult(text.intent, shadowOf(mark).getResultCode(), shadowOf(mark).getResultIntent());
            } else {
                Docs.click(set.findViewById(box));
            }
        }
        Docs.click(set.findViewById(R.id.tv_share_set_save));
        // After the screen finishes, its result code and intent are passed back to the share
        // screen, as the share screen would receive them.
        Docs.waitFor(set::isFinishing);
        shadowOf(share).receiveResult(forResult.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
    }

    private String url(JSONObject link) throws Exception {
        // Builds the address the server serves links on from its port and the detail's link id.
        return "http://127.0.0.1:" + server.server.port() + "/link/" + link.getString("link");
    }

    @Test
    public void closedLinkNoLongerOpens() throws Exception {
        setLink(R.id.cb_share_open_link);
        JSONObject link = server.call("link", "getdetail", new JSONObject().put("docid", docid));
        assertTrue(Docs.get(url(link)).startsWith("200 "));

        openShare();                                   // the open link, as the server has it
        assertEquals(share.getString(R.string.setting_gesture_on), ((TextView) share.findViewById(R.id.tv_share_state)).getText().toString());
        // Clicking the open-link box on a screen that shows the link open closes it. The detail's
        // link becomes empty and the old address gives 404.
        setLink(R.id.cb_share_open_link);
        assertEquals("", server.call("link", "getdetail", new JSONObject().put("docid", docid)).getString("link"));
        assertTrue(Docs.get(url(link)).startsWith("404 "));
        assertEquals(share.getString(R.string.setting_gesture_off), ((TextView) share.findViewById(R.id.tv_share_state)).getText().toString());
    }

    @Test
    public void watermarkChoicesReachTheLink() throws Exception {
        // The preference is set before setLink builds the settings screen, so that screen is
        // created with it on.
        SharedPreference.setOutlinkWaterMark(true);
        setLink(R.id.cb_share_open_link, R.id.cb_share_watermark_user, R.id.cb_share_watermark_text, R.id.rl_share_watermark_set);
        JSONObject marks = server.call("link", "getdetail", new JSONObject().put("docid", docid)).getJSONObject("watermarkconfig");
        // User and text watermarks are ticked and date is not, so only date must be disabled. The
        // text is the one typed in setLink.
        assertTrue(marks.getJSONObject("user").getBoolean("enabled"));
        assertFalse(marks.getJSONObject("date").getBoolean("enabled"));
        assertEquals("internal only", marks.getJSONObject("text").getString("content"));
    }

    @Test
    public void qrCodeAndMailCarryTheLink() throws Exception {
        setLink(R.id.cb_share_open_link, R.id.cb_share_visit_password);
        JSONObject link = server.call("link", "getdetail", new JSONObject().put("docid", docid));
        GridView menu = share.findViewById(R.id.share_menu_gv);

        // Menu position 7 opens the QR code screen, and the wait covers the time until its image
        // is set.
        menu.performItemClick(null, 7, 7);
        QRCodeShareActivity qr = Robolectric.buildActivity(QRCodeShareActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        ImageView image = qr.findViewById(R.id.iv_qrcode_image);
        Docs.waitFor(() -> image.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // ZXing's luminance source takes the ARGB pixels. The pure-barcode hint suits an image
        // that is only the code.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                // the image is the code alone, with a one-module margin
                java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals(url(link), decoded);

        Thread.sleep(1100);                            // the menu takes one tap a second
        // Position 5 builds a mail intent with ACTION_SENDTO. The body must hold the link address
        // and its password.
        menu.performItemClick(null, 5, 5);
        Intent mail = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(url(link)) && body.contains(link.getString("password")));
    }

    /** WeChat and Weibo are not on the device (their SDK stand-ins say so): the share screen tells the user. */
    @Test
    public void missingChatAppsAreReported() throws Exception {
        setLink(R.id.cb_share_open_link);
        GridView menu = share.findViewById(R.id.share_menu_gv);
        // Positions 2 and 6 are the two chat apps. Each tap must show the not-installed toast,
        // with just over a second between taps.
        menu.performItemClick(null, 2, 2);
        assertEquals(share.getString(R.string.share_app_not_install), Docs.toastText());
        Thread.sleep(1100);
        menu.performItemClick(null, 6, 6);
        assertEquals(share.getString(R.string.share_app_not_install), Docs.toastText());
    }
}
