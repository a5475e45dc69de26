/*
 * Drives the preview screens under Robolectric against the TestServer rule. Each test uploads
 * documents or starts FilesScreen, then builds the screen from the intent that ARouter or a grid
 * tap started. Docs.waitFor runs the main looper until the views change. Office files are checked
 * through the enabled open button and the ACTION_VIEW hand-off, and a deleted document through the
 * disabled button and its toast. The preview history is checked against a blocked database path,
 * and video and picture screens are reached by tapping the first cell of the FilesScreen grid.
 */
package com.lanmeto.anyshare.preview;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.main.FilesScreen;
import com.lanmeto.anyshare.preview.ui.PicturePreviewActivity;
import com.lanmeto.anyshare.preview.ui.PicturePreviewFragment;
import com.lanmeto.anyshare.preview.ui.VideoPlayActivity;
import com.lanmeto.anyshare.preview.ui.FilePreviewActivity;
import com.lanmeto.anyshare.share.Docs;
import com.lanmeto.anyshare.testing.PhonePlayer;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.modulebase.cache2.FilePreviewHistoryDb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P1: an office file opened from the list goes to the preview page, which downloads it and hands it to an app; a video plays. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own TestServer
     * object through this rule.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void previewPageDownloadsAndOpensOfficeFile() throws Exception {
        server.signIn("alice", "Alice123");
        byte[] content = "quarterly figures".getBytes("UTF-8");
        // The file goes into the root of the personal library, whose docid Docs.userDoc picks out
        // of the entry docs by doctype "userdoc".
        String docid = Docs.upload(server, Docs.userDoc(server).getString("docid"), "figures.docx", content);
        // The size is the real byte count: "quarterly figures" is 17 bytes in UTF-8. Docs.item
        // would mark a negative size as a directory.
        ANObjectItem file = Docs.item(docid, "figures.docx", content.length);
        Application app = RuntimeEnvironment.getApplication();

        // Going through the router also checks the route path and the extra names "file", "from"
        // and "originalPath". The router starts the activity, and its intent is then taken from
        // the shadow application.
        ARouter.getInstance().build("/file/FilePreviewActivity").withSerializable("file", file)
                .withString("from", null).withString("originalPath", null).navigation();
        Intent started = shadowOf(app).getNextStartedActivity();
        FilePreviewActivity preview = Robolectric.buildActivity(FilePreviewActivity.class, started).setup().get();
        TextView button = preview.findViewById(R.id.tv_btn);
        // The open button is expected to be disabled at first. waitFor idles the main looper until
        // it enables, and fails after 10 s.
        Docs.waitFor(button::isEnabled);

        Docs.click(button);
        // The tap starts a viewer intent whose data URI points at a local file, and that file's
        // bytes must equal the uploaded content.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertArrayEquals(content, Files.readAllBytes(new File(open.getData().getPath()).toPath()));
    }

    /** A file deleted after the list was shown: the page says so and offers no opening. */
    @Test
    public void previewPageReportsDeletedFile() throws Exception {
        server.signIn("alice", "Alice123");
        String docid = Docs.upload(server, Docs.userDoc(server).getString("docid"), "old.docx", "x".getBytes("UTF-8"));
        // The document is deleted after upload but before the screen is built, so the screen asks
        // for a docid the server no longer has.
        server.call("file", "delete", new org.json.JSONObject().put("docid", docid));
        // The screen is built from an explicit intent instead of the router. The size 1 matches
        // the one-byte "x" content.
        FilePreviewActivity preview = Robolectric.buildActivity(FilePreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class).putExtra("file", Docs.item(docid, "old.docx", 1))).setup().get();
        TextView button = preview.findViewById(R.id.tv_btn);
        // The wait ends when the button text turns into the download-failed string. The button
        // must then stay disabled.
        Docs.waitFor(() -> preview.getString(R.string.preview_download_failed).equals(button.getText().toString()));
        assertEquals(false, button.isEnabled());
        // Docs.toastText idles the looper for 3 s and reads tv_toast_text of the latest toast,
        // which must name the file through the not-exists format string.
        assertEquals(String.format(preview.getString(R.string.toast_open_file_object_requested_not_exists), "old.docx"),
                Docs.toastText());
    }

    /** Storage that cannot hold the preview history's database: the history stays empty, and using it fails nothing. */
    @Test
    public void previewHistoryWithoutItsDatabaseFile() throws Exception {
        server.signIn("alice", "Alice123");
        // The instance is discarded, so only the constructor call matters here, before SDPATH is
        // read below.
        new SdcardFileUtil();
        // The per-account database folder is SDPATH + "db/" + the stored account, falling back to
        // "defualt" when none is stored.
        File folder = new File(SdcardFileUtil.SDPATH + "db/" + SharedPreference.getString("account", "defualt"));
        folder.getParentFile().mkdirs();
        // A plain file takes the folder's place, so nothing can be created inside it. Because
        // createNewFile returns true, nothing stood at that path before.
        assertTrue(folder.createNewFile());
        FilePreviewHistoryDb history = new FilePreviewHistoryDb();
        // Save, lookup, listing and clear must all run without throwing. The lookup returns null
        // and the list stays empty because nothing could be stored.
        history.save(Docs.item("gns://A/B", "photo.jpg", 3));
        assertNull(history.getItem("gns://A/B", null, null));
        assertTrue(history.getAll().isEmpty());
        history.clear();
    }

    /** A video tapped in the folder page streams: play info, its m3u8 to the player, times, pause and play, and its buttons' states. */
    @Test
    public void videoFromTheListStreams() throws Exception {
        // PhonePlayer is installed before any screen exists, and the test later reads the player
        // the video screen uses as PhonePlayer.last.
        PhonePlayer.install();
        FilesScreen screen = FilesScreen.start(server);
        FilesScreen.putFile(server, screen.home.docid, "holiday.mp4", "a short film".getBytes("UTF-8"));
        screen.openHome("holiday.mp4");
        // The controller is kept, rather than only the activity, so the screen can be taken
        // through pause, stop and destroy at the end.
        Intent started = tapFirstFile(screen);
        org.robolectric.android.controller.ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, started).setup();
        VideoPlayActivity video = player.get();
        // A STARTED player means play info came back and a data source was handed over. The checks
        // below depend on that.
        Docs.waitFor(() -> PhonePlayer.last.getState() == ShadowMediaPlayer.State.STARTED);

        // The shadow's data source keeps the path in a field named "dataSource", read by
        // reflection. It must be a local .m3u8 file whose text refers to "/oss/d/" addresses.
        String m3u8 = ReflectionHelpers.getField(PhonePlayer.last.getDataSource(), "dataSource");
        assertTrue(m3u8.endsWith(".m3u8") && new String(Files.readAllBytes(new File(m3u8).toPath()), "UTF-8").contains("/oss/d/"));
        TextView total = video.findViewById(R.id.video_time_totol);
        // contentEquals compares the label's CharSequence directly with " / 00:12", the total time
        // once the duration is known.
        Docs.waitFor(() -> " / 00:12".contentEquals(total.getText()));
        ImageView pause = video.findViewById(R.id.puseBtn);
        // While the player runs, the pause button shows video_play. A tap pauses the player and
        // switches the icon to study_video_pause, and a second tap resumes.
        assertEquals(R.drawable.video_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
        Docs.click(pause);
        assertEquals(ShadowMediaPlayer.State.PAUSED, PhonePlayer.last.getState());
        assertEquals(R.drawable.study_video_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());
        Docs.click(pause);
        assertEquals(ShadowMediaPlayer.State.STARTED, PhonePlayer.last.getState());
        // The full-screen button says what a tap does next: leave full screen once in it.
        ImageView fullScreen = video.findViewById(R.id.fullscreen);
        Docs.click(fullScreen);
        assertEquals(R.drawable.study_video_no_fullscreen, shadowOf(fullScreen.getDrawable()).getCreatedFromResId());
        Docs.click(fullScreen);
        assertEquals(R.drawable.study_video_fullscreen, shadowOf(fullScreen.getDrawable()).getCreatedFromResId());
        // The screen is taken through its remaining lifecycle so it ends within this test.
        player.pause().stop().destroy();
    }

    /** Two pictures in the folder page, the first tapped and swiped on to the second: turning the phone re-creates the screen, which shows that picture again under its name. */
    @Test
    public void pictureStaysShownWhenThePhoneTurns() throws Exception {
        FilesScreen screen = FilesScreen.start(server);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // The desktop ImageIO library encodes an 8 by 6 RGB image as JPEG, and both pictures share
        // these bytes.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        FilesScreen.putFile(server, screen.home.docid, "beach.jpg", jpeg.toByteArray());
        FilesScreen.putFile(server, screen.home.docid, "hills.jpg", jpeg.toByteArray());
        screen.openHome("hills.jpg");
        ActivityController<PicturePreviewActivity> pictures = Robolectric.buildActivity(PicturePreviewActivity.class, tapFirstFile(screen)).setup();
        // Setting the pager's current item stands for the swipe. The title check after recreate
        // expects item 1 to be hills.jpg.
        pictures.get().viewPager.setCurrentItem(1);
        // shownPicture returns null until a visible page has a view, so this wait covers page
        // creation as well as Glide's load.
        Docs.waitFor(() -> shownPicture(pictures.get()) instanceof GlideBitmapDrawable);

        // The screen does not handle a turn itself, so Android re-creates it.
        RuntimeEnvironment.setQualifiers("+land");
        // After recreate, pictures.get() returns the new instance, which must come back on the
        // same picture with its name in tv_title.
        pictures.recreate();
        assertEquals("hills.jpg", pictures.get().tv_title.getText().toString());
        Docs.waitFor(() -> shownPicture(pictures.get()) instanceof GlideBitmapDrawable);
    }

    /** Taps the first file in the folder page; returns the screen the program opens. */
    private static Intent tapFirstFile(FilesScreen screen) throws Exception {
        android.widget.GridView files = screen.main.findViewById(R.id.gv_anyshare_file);
        // Clearing earlier started intents makes the intent returned below the one this tap
        // caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The test waits just over a second before the tap. The share tests leave the same gap
        // between menu taps.
        Thread.sleep(1100);
        // The view is null and both position and id are 0, which taps the first cell of the grid.
        files.performItemClick(null, 0, 0);
        // peekNextStartedActivity leaves the intent queued while waitFor idles the looper.
        // getNextStartedActivity then removes and returns it.
        Docs.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The picture of the page the pager shows. */
    private static Drawable shownPicture(PicturePreviewActivity pictures) {
        for (Fragment page : pictures.getSupportFragmentManager().getFragments()) {
            // Several pages can live in the fragment manager at once. Only a
            // PicturePreviewFragment with its user-visible hint set and a created view counts.
            if (page instanceof PicturePreviewFragment && page.getUserVisibleHint() && page.getView() != null) {
                return ((ImageView) page.getView().findViewById(R.id.iv_photo)).getDrawable();
            }
        }
        // null means no page qualifies yet, which the callers' waits treat as not loaded.
        return null;
    }
}
