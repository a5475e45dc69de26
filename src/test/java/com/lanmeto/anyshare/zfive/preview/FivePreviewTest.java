package com.lanmeto.anyshare.zfive.preview;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.testing.PhonePlayer;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.anyshare.zfive.FiveSession;
import com.lanmeto.anyshare.zfive.customview.listview.Five_SearchSwipeRefreshListView;
import com.lanmeto.anyshare.zfive.preview.ui.Five_OtherFileDownOpenActivity;
import com.lanmeto.anyshare.zfive.preview.ui.Five_PicturePreviewActivity;
import com.lanmeto.anyshare.zfive.preview.ui.Five_PicturePreviewFragment;
import com.lanmeto.anyshare.zfive.preview.ui.Five_VideoPlayActivity;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** V5: a text file tapped in a folder's list is downloaded, then handed to a viewer, and listed on the Recent tab; a video plays. */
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

    /** A video tapped in a folder's list streams: its m3u8 goes to the player, which starts once ready, and the time moves on. */
    @Test
    public void videoTappedInAFolderPlays() throws Exception {
        ActivityController<Five_VideoPlayActivity> screen = tapClipInALibrary();
        Five_VideoPlayActivity video = screen.get();
        String m3u8 = ReflectionHelpers.getField(PhonePlayer.last.getDataSource(), "dataSource");
        assertTrue(m3u8.endsWith(".m3u8") && new String(Files.readAllBytes(new File(m3u8).toPath()), StandardCharsets.UTF_8).contains("/oss/d/"));
        // The user leaves the screen and comes back while the stream is still getting ready.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(ShadowMediaPlayer.State.STARTED, PhonePlayer.last.getState());
        TextView current = video.findViewById(R.id.video_time_current);
        FiveSession.waitFor("the time played shown", () -> "00:02".contentEquals(current.getText()));
        video.findViewById(R.id.puseBtn).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, PhonePlayer.last.getState());
    }

    /** A video played to its end plays again on the play button, also when the user leaves and comes back while it gets ready. */
    @Test
    public void videoPlayedToItsEndReplays() throws Exception {
        ActivityController<Five_VideoPlayActivity> screen = tapClipInALibrary();
        Five_VideoPlayActivity video = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14000));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, PhonePlayer.last.getState());

        video.findViewById(R.id.puseBtn).performClick();
        assertEquals(ShadowMediaPlayer.State.PREPARING, PhonePlayer.last.getState());
        screen.pause().resume();
        // The screen's resume, 100 ms on, leaves the player that is still getting ready alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(ShadowMediaPlayer.State.PREPARING, PhonePlayer.last.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(ShadowMediaPlayer.State.STARTED, PhonePlayer.last.getState());
    }

    /** Two pictures in a library, the first tapped and swiped on to the second: turning the phone re-creates the screen, which shows that picture again under its name. */
    @Test
    public void pictureStaysShownWhenThePhoneTurns() throws Exception {
        FiveSession.signIn(server);
        JSONObject library = FiveSession.personalLibrary(server);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        FiveSession.putFile(server, library.getString("docid"), "beach.jpg", jpeg.toByteArray());
        FiveSession.putFile(server, library.getString("docid"), "hills.jpg", jpeg.toByteArray());

        Five_MainActivity main = FiveSession.openMain();
        FiveSession.openLibrary(main, library.getString("docname"));
        FiveSession.waitFor("the pictures", () -> FiveSession.shownNames(main).contains("hills.jpg"));
        tap(main, "beach.jpg");
        Intent[] started = new Intent[1];
        FiveSession.waitFor("the pictures' screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<Five_PicturePreviewActivity> pictures = Robolectric.buildActivity(Five_PicturePreviewActivity.class, started[0]).setup();
        pictures.get().viewPager.setCurrentItem(1);
        FiveSession.waitFor("the second picture", () -> shownPicture(pictures.get()) instanceof GlideBitmapDrawable);

        // The screen does not handle a turn itself, so Android re-creates it.
        RuntimeEnvironment.setQualifiers("+land");
        pictures.recreate();
        assertEquals("hills.jpg", pictures.get().tv_title.getText().toString());
        FiveSession.waitFor("the second picture again", () -> shownPicture(pictures.get()) instanceof GlideBitmapDrawable);
    }

    /** The picture of the page the pager shows (the one it fades in over the placeholder). */
    private static Drawable shownPicture(Five_PicturePreviewActivity pictures) {
        for (Fragment page : pictures.getSupportFragmentManager().getFragments()) {
            if (page instanceof Five_PicturePreviewFragment && page.getUserVisibleHint() && page.getView() != null) {
                Drawable shown = ((ImageView) page.getView().findViewById(R.id.iv_photo)).getDrawable();
                return shown instanceof TransitionDrawable ? ((TransitionDrawable) shown).getDrawable(1) : shown;
            }
        }
        return null;
    }

    /** Taps a 12 s clip (its stream takes a second to get ready) in the personal library; returns the player's screen once the stream is handed over. */
    private ActivityController<Five_VideoPlayActivity> tapClipInALibrary() throws Exception {
        PhonePlayer.install();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 1000));
        FiveSession.signIn(server);
        JSONObject library = FiveSession.personalLibrary(server);
        FiveSession.putFile(server, library.getString("docid"), "clip.mp4", "a short film".getBytes(StandardCharsets.UTF_8));

        Five_MainActivity main = FiveSession.openMain();
        FiveSession.openLibrary(main, library.getString("docname"));
        tap(main, "clip.mp4");
        Intent[] started = new Intent[1];
        FiveSession.waitFor("the player's screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<Five_VideoPlayActivity> screen = Robolectric.buildActivity(Five_VideoPlayActivity.class, started[0]).setup();
        FiveSession.waitFor("the stream handed to the player", () -> PhonePlayer.last != null && PhonePlayer.last.getState() == ShadowMediaPlayer.State.PREPARING);
        return screen;
    }

    /** A tap on the row of the file list that shows this name. */
    private static void tap(Five_MainActivity main, String name) {
        ExpandableListView list = ((Five_SearchSwipeRefreshListView) main.findViewById(R.id.lv_anyshare_file)).getListView();
        int group = FiveSession.shownNames(main).indexOf(name);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
    }
}
