/*
 * Hosts a video surface with top and bottom control bars, a loading overlay, two quality buttons
 * and a drag overlay, and turns taps into PlayViewClickListener calls while the caller drives the
 * display through updateProgress and the show and hide methods. Each constructor runs init, which
 * inflates the layout, finds the views and creates the handler that toggleControls and
 * updateProgress rely on. playInfo.progress holds the playback state as a code: 100 after
 * resumePlayback, 101 after showPlayState, 102 after showPauseState, 103 after onPlayError and 104
 * after resetPlayback, and onClick branches on it. Touches on the surface frame do nothing until
 * setupGestures hands them to VideoGestureListener; the seek it collects is sent to the listener
 * when the finger lifts.
 */
package com.lanmeto.anyshare.appwidght.videoplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.appwidght.CustomTextView;
import com.lanmeto.anyshare.preview.model.VideoPlayInfo;
import com.lanmeto.anyshare.preview.PositionProvider;
import com.lanmeto.libcommon.bean.SearchOption;
import com.lanmeto.libcommon.global.ShowErrorMsgUtils;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CustomVideoView extends FrameLayout implements View.OnClickListener {
    private Context context = null;
    private VideoSurfaceView videoSurface;
    FrameLayout bottomBar;
    RelativeLayout topBar;
    private LinearLayout backLayout;
    private TextView titleText;
    private SeekBar seekBar;
    private ImageView playPauseView;
    private LinearLayout loadingLayout;
    private CustomTextView currentTimeText;
    private CustomTextView totalTimeText;
    private ImageView centerPlayIcon;
    private ImageView fullScreenView;
    private FullScreenClickListener fullScreenListener;
    private String title;
    private PlayViewClickListener playViewListener;
    private AudioManager audioManager;

    private LinearLayout flingLayout;
    private TextView flingTimeText;
    private ImageView flingBackImage;
    private FrameLayout surfaceFrame;
    private GestureDetector gestureDetector;
    /**
     * Milliseconds the bars stay shown before hideRunnable hides them again.
     */
    private int hideDelayMillis = 5000;
    /**
     * Created in init; setTitle copies fields into it rather than replacing it, so the progress
     * code survives a title change.
     */
    private VideoPlayInfo playInfo = null;
    private Button highQualityBtn;
    private Button lowQualityBtn;
    public SurfaceView getSv_play() {
        return videoSurface;
    }

    public SeekBar getSkbProgress() {
        return seekBar;
    }

    @Override
    public void onClick(View v) {
        if (v == backLayout) {
            // The cast needs the view to be built with an Activity context; any other context
            // throws ClassCastException here.
            Activity activity = (Activity) context;
            activity.onBackPressed();
        } else {
            if (playViewListener == null) {
                return;
            }
            // 103 is set by onPlayError, so a tap retries. 104 is set by resetPlayback and 102 by
            // showPauseState, so a tap starts playback. Any other state treats the tap as pause.
            if (v == playPauseView || v == centerPlayIcon) {
                if (playInfo.progress == 103) {
                    resumePlayback();
                    playViewListener.onRetry();
                } else {
                    if (playInfo.progress == 104 || playInfo.progress == 102) {
                        showPlayState();
                        playViewListener.onPlay();
                    } else {
                        showPauseState();
                        playViewListener.onPause();
                    }
                }
            } else if (v == fullScreenView) {
                if (fullScreenListener != null) {
                    fullScreenListener.onFullScreenClick();
                }
            } else if (v == highQualityBtn) {
                // definition 0 marks high quality and 1 standard; tapping the quality already
                // chosen does nothing, and a missing URL only shows a toast.
                if (playInfo.hdUrl != null && playInfo.definition != 0) {
                    // 高清
                    showLoading();
                    if (centerPlayIcon.getVisibility() == View.VISIBLE) {
                        centerPlayIcon.setVisibility(View.GONE);
                    }
                    // The choice is recorded before the callback, so a second tap on the same
                    // button while the new stream loads is ignored.
                    playInfo.definition = 0;
                    setVideoQingxiduBtnState(true);
                    playViewListener.onHighQualitySelected(playInfo.hdUrl);
                } else if (playInfo.hdUrl == null) {
                    ToastUtils.showMessage(R.string.video_clarity_not_exist);
                }
            } else if (v == lowQualityBtn) {
                if (playInfo.standardUrl != null && playInfo.definition != 1) {
                    // 标清
                    showLoading();
                    if (centerPlayIcon.getVisibility() == View.VISIBLE) {
                        centerPlayIcon.setVisibility(View.GONE);
                    }
                    playInfo.definition = 1;
                    setVideoQingxiduBtnState(false);
                    playViewListener.onLowQualitySelected(playInfo.standardUrl);
                } else if (playInfo.standardUrl == null) {
                    ToastUtils.showMessage(R.string.video_clarity_not_exist);
                }
            }
        }
    }

    /**
     * Posted by toggleControls after showing the bars; since the bars are then visible, running it
     * takes the hide path.
     */
    private final Runnable hideRunnable = () -> toggleControls();

    public void setFullScreenClickListener(CustomVideoView.FullScreenClickListener fullScreenClickListener) {
        fullScreenListener = fullScreenClickListener;
    }

    public void setFullScreenIcon(boolean flag) {
        int resId = flag ? R.drawable.study_video_no_fullscreen : R.drawable.study_video_fullscreen;
        fullScreenView.setImageResource(resId);
    }

    public void setOnPlayViewClickListener(CustomVideoView.PlayViewClickListener playViewClickListener) {
        playViewListener = playViewClickListener;
    }

    public void setSeekBarScrollListener(SeekBar.OnSeekBarChangeListener scrollListener) {
        seekBar.setOnSeekBarChangeListener(scrollListener);
    }

    /**
     * Only name, definition and the two URLs are copied; the button selection is not updated here,
     * so it has to be set separately with setVideoQingxiduBtnState.
     */
    public void setTitle(VideoPlayInfo info) {
        titleText.setText(info.name);
        title = info.name;
        playInfo.definition = info.definition;
        playInfo.hdUrl = info.hdUrl;
        playInfo.standardUrl = info.standardUrl;
    }

    /**
     * true selects the high quality button and clears the standard one; false does the reverse, so
     * exactly one is selected.
     */
    public void setVideoQingxiduBtnState(boolean flag) {
        highQualityBtn.setSelected(flag);
        lowQualityBtn.setSelected(!flag);
    }

    public interface PlayViewClickListener {

        void onPlay();

        void onSeekRequested(int position);

        void onHighQualitySelected(String url);

        void onPause();

        void onLowQualitySelected(String url);

        void onRetry();
    }

    public interface FullScreenClickListener {

        void onFullScreenClick();
    }

    private void initAudioManager() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    class AnimationListenerAdapter implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Applies progress updates on the thread whose Looper was current when it was created, which
     * is the thread that ran init. The weak reference lets the view be collected while messages
     * are still queued; those messages are then dropped.
     */
    private static class ProgressHandler extends Handler {

        private final WeakReference<CustomVideoView> viewRef;

        ProgressHandler(CustomVideoView videoView) {
            viewRef = new WeakReference<>(videoView);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomVideoView videoView = viewRef.get();
            // Only what == 100, as sent by updateProgress, is handled; other messages are ignored.
            if (videoView != null && msg.what == 100) {
                Bundle data = msg.getData();
                videoView.currentTimeText.setText(data.getString("current"));
                videoView.totalTimeText.setText(data.getString("total"));
                videoView.seekBar.setProgress(data.getInt("progress"));
            }
        }
    }

    private ProgressHandler uiHandler;

    /**
     * The hide path cancels the pending auto-hide first, so it cannot fire later and show the bars
     * again; the bars become GONE only when the leave animations end, through the two listeners.
     * The show path sets VISIBLE before animating so the entry animation is seen, then re-arms the
     * auto-hide.
     */
    private void toggleControls() {
        if (topBar.getVisibility() == VISIBLE) {
            uiHandler.removeCallbacks(hideRunnable);
            topBar.clearAnimation();
            Animation titleAnim = AnimationUtils.loadAnimation(context, R.anim.option_leave_from_top);
            titleAnim.setAnimationListener(new HideTitleAnimationListener(this));
            topBar.startAnimation(titleAnim);

            bottomBar.clearAnimation();
            Animation bottomAnim = AnimationUtils.loadAnimation(context, R.anim.option_leave_from_bottom);
            bottomAnim.setAnimationListener(new HideBottomAnimationListener(this));
            bottomBar.startAnimation(bottomAnim);
        } else {
            topBar.setVisibility(VISIBLE);
            topBar.clearAnimation();
            Animation titleIn = AnimationUtils.loadAnimation(context, R.anim.option_entry_from_top);
            topBar.startAnimation(titleIn);

            bottomBar.setVisibility(VISIBLE);
            bottomBar.clearAnimation();
            Animation bottomIn = AnimationUtils.loadAnimation(context, R.anim.option_entry_from_bottom);
            bottomBar.startAnimation(bottomIn);

            uiHandler.removeCallbacks(hideRunnable);
            uiHandler.postDelayed(hideRunnable, hideDelayMillis);
        }
    }

    public void hideLoading() {
        loadingLayout.setVisibility(GONE);
    }

    /**
     * Sets state 100 and shows loading; with that state, the next tap on a play control takes the
     * pause branch of onClick.
     */
    public void resumePlayback() {
        showLoading();
        centerPlayIcon.setVisibility(GONE);
        playInfo.progress = 100;
    }

    /**
     * State 102 makes the next tap on either play control call onPlay.
     */
    public void showPauseState() {
        playInfo.progress = 102;
        playPauseView.setImageResource(R.drawable.study_video_pause);
        centerPlayIcon.setVisibility(VISIBLE);
    }

    /**
     * State 101 makes the next tap on either play control call onPause.
     */
    public void showPlayState() {
        playInfo.progress = 101;
        playPauseView.setImageResource(R.drawable.video_play);
        centerPlayIcon.setVisibility(GONE);
    }

    public void showLoading() {
        loadingLayout.setVisibility(VISIBLE);
    }

    public void init(Context context) {
        this.context = context;
        initAudioManager();
        playInfo = new VideoPlayInfo();
        // With this as parent, inflate attaches the layout's children to this view and returns
        // this view, so root is the CustomVideoView itself.
        FrameLayout root = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.video_custom, this);
        root.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        surfaceFrame = (FrameLayout) root.findViewById(R.id.surface_wai_frame);
        videoSurface = root.findViewById(R.id.surfaceView);
        bottomBar = root.findViewById(R.id.surfaceRelLayout);
        topBar = root.findViewById(R.id.rl_title);
        titleText = root.findViewById(R.id.tv_video_title);
        backLayout = root.findViewById(R.id.ll_back);
        seekBar = root.findViewById(R.id.video_skb1);
        playPauseView = root.findViewById(R.id.puseBtn);
        fullScreenView = root.findViewById(R.id.fullscreen);
        highQualityBtn = root.findViewById(R.id.video_high_px);
        lowQualityBtn = root.findViewById(R.id.video_low_px);
        flingBackImage = root.findViewById(R.id.video_back_up);
        flingLayout = root.findViewById(R.id.video_fling_line);
        flingTimeText = root.findViewById(R.id.video_time3);
        currentTimeText = root.findViewById(R.id.video_time_current);
        totalTimeText = root.findViewById(R.id.video_time_totol);
        centerPlayIcon = root.findViewById(R.id.img_video_play);
        loadingLayout = root.findViewById(R.id.ll_loading);
        // Loading shows from the start; hiding it is left to the caller through hideLoading.
        showLoading();
        playPauseView.setOnClickListener(this);
        fullScreenView.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        centerPlayIcon.setOnClickListener(this);
        // Registering the bottom bar makes it clickable, so it consumes taps on its empty area;
        // those taps match no branch in onClick.
        bottomBar.setOnClickListener(this);
        highQualityBtn.setOnClickListener(this);
        lowQualityBtn.setOnClickListener(this);
        // Created last; toggleControls and updateProgress use it, so neither may run before init
        // finishes.
        uiHandler = new ProgressHandler(this);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomVideoView(Context context) {
        super(context);
        init(context);
    }

    /**
     * totalTimeString is formatted once from the first total and then reused, also by
     * resetPlayback.
     */
    String currentTimeString = "00:00";
    String totalTimeString = null;

    /**
     * Can be called from any thread: the values travel to uiHandler in a message and are set on
     * its thread. Example: seek bar max 1000, current 30000 ms and total 120000 ms give 1000 *
     * 30000 / 120000 = 250. totalMillis must be nonzero, as the long division throws
     * ArithmeticException on zero. The total text is " / " followed by the total time, the first
     * part being empty.
     */
    public void updateProgress(long currentMillis, long totalMillis) {
        currentTimeString = TimeUtil.getVideoTimeFormat(currentMillis);
        if (totalTimeString == null) {
            totalTimeString = TimeUtil.getVideoTimeFormat(totalMillis);
        }
        long progress = seekBar.getMax() * currentMillis / totalMillis;
        Message msg = uiHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("current", currentTimeString);
        data.putString("total", String.format("%s / %s", "", totalTimeString));
        data.putInt("progress", (int) progress);
        msg.setData(data);
        msg.what = 100;
        uiHandler.sendMessage(msg);
    }

    /**
     * duration is the total length in milliseconds handed to VideoGestureListener; the icons are
     * also switched to the playing look.
     */
    public void setupGestures(int duration, PositionProvider controller) {
        playPauseView.setImageResource(R.drawable.video_play);
        centerPlayIcon.setVisibility(GONE);
        VideoGestureListener listener =
                new VideoGestureListener(context, duration, controller, audioManager, flingLayout, flingBackImage, flingTimeText);
        // Scrolls only record the target here; the seek itself is requested once, on release.
        listener.setSeekListener(new VideoGestureListener.SeekListener() {
            @Override
            public void onSeek(int position) {
                pendingSeekPosition = position;
            }
        });
        gestureDetector = new GestureDetector(context, listener);
        // The touch listener returns what the GestureDetector returns, which is false for
        // ACTION_DOWN with the default onDown; being long-clickable lets the view's own
        // onTouchEvent take the down event, so the move and up events of the gesture still arrive.
        surfaceFrame.setLongClickable(true);
        surfaceFrame.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every lift toggles the bars, after taps and drags alike.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    toggleControls();
                    flingLayout.setVisibility(View.GONE);
                    if (pendingSeekPosition >= 0) {
                        showLoading();
                        // playViewListener must be set by now; a seek ending with no listener
                        // throws NullPointerException.
                        playViewListener.onSeekRequested(pendingSeekPosition);
                        // Clearing the position and scroll mode makes the next seek gesture start
                        // again from the player's current position.
                        listener.setSeekPosition(0);
                        listener.setScrollMode(VideoGestureListener.MODE_NONE);
                        pendingSeekPosition = -1;
                    }
                    // MODE_SEEK in VideoGestureListener is never assigned and holds 0, the same as
                    // MODE_NONE, so -1 is the value that frees currentMode for any mode on the
                    // next gesture.
                    VideoGestureListener.currentMode = VideoGestureListener.MODE_NONE - 1;
                }
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * -1 means no seek is pending; any value from 0 up is a position in milliseconds to request on
     * release.
     */
    private int pendingSeekPosition = -1;

    /**
     * State 104 makes the next tap on either play control call onPlay.
     */
    public void resetPlayback() {
        seekBar.setProgress(0);
        currentTimeText.setText("00:00");
        totalTimeText.setText(String.format("%s / %s", "", totalTimeString));
        playInfo.progress = 104;
        playPauseView.setImageResource(R.drawable.study_video_pause);
        centerPlayIcon.setVisibility(VISIBLE);
    }

    /**
     * State 103 makes the next tap on a play control call resumePlayback and then onRetry.
     */
    public void onPlayError(int errorCode) {
        ShowErrorMsgUtils.showPreviewErrorMsg(errorCode, title, ValuesUtil.getString(R.string.video_play_error));
        playPauseView.setImageResource(R.drawable.study_video_pause);
        centerPlayIcon.setVisibility(VISIBLE);
        playInfo.progress = 103;
    }

    /**
     * Draws each option's keyword as one line of a text block rotated by -30 degrees and sets the
     * result as the surface's background. For defaultSort the text size is option.order through
     * dpToPx and the bitmap is the block's rotated bounding box plus padding, tiled; for sortIndex
     * order is used as raw pixels and the bitmap takes the video's size. Any other type keeps a 1
     * by 1 bitmap, and a null list changes nothing.
     */
    public void drawWatermark(ArrayList<SearchOption> options, int type) {
        Paint paint = new Paint();
        if (options != null) {
            int width = 1;
            int height = 1;
            double totalWidth = 0;
            double totalHeight = 0;
            // The first pass measures the block: its widest line and its summed font spacing,
            // using the same text size the drawing pass sets.
            for (SearchOption option : options) {
                if (type == com.lanmeto.libcommon.bean.SearchOption.defaultSort) {
                    paint.setTextSize(dpToPx(context, option.order));
                } else if (type == com.lanmeto.libcommon.bean.SearchOption.sortIndex) {
                    paint.setTextSize(option.order);
                }
                float tw = paint.measureText(option.keyword);
                totalWidth = Math.max(tw, totalWidth);
                float th = paint.getFontSpacing();
                totalHeight += th;
            }
            if (type == com.lanmeto.libcommon.bean.SearchOption.defaultSort) {
                // Bounding box of a totalWidth by totalHeight block rotated 30 degrees: 200 by 60
                // gives ceil(0.5 * 60 + 0.866 * 200) = 204 and ceil(0.5 * 200 + 0.866 * 60) = 152,
                // padded to 284 by 202.
                int w = (int) Math.ceil(Math.abs(Math.sin(Math.toRadians(-30)) * totalHeight) + Math.abs(Math.cos(Math.toRadians(-30)) * totalWidth));
                int h = (int) Math.ceil(Math.abs(totalWidth * Math.sin(Math.toRadians(-30))) + Math.abs(Math.cos(Math.toRadians(-30)) * totalHeight));
                w += 80;
                h += 50;
                width = w;
                height = h;
            } else if (type == com.lanmeto.libcommon.bean.SearchOption.sortIndex) {
                // Needs positive video dimensions set on the surface, since createBitmap rejects a
                // zero width or height.
                width = videoSurface.getVideoWidth();
                height = videoSurface.getVideoHeight();
            }
            Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            canvas.save();
            canvas.rotate(-30, width / 2, height / 2);
            // Starts the block so that it is centered vertically; each line adds its spacing
            // before it is drawn, so a line's baseline sits at the bottom of its slot.
            double yOffset = height / 2 - (totalHeight / 2);
            for (SearchOption option : options) {
                // label must be a color string that Color.parseColor accepts, or it throws
                // IllegalArgumentException.
                paint.setColor(Color.parseColor(option.label));
                if (type == com.lanmeto.libcommon.bean.SearchOption.defaultSort) {
                    paint.setTextSize(dpToPx(context, option.order));
                } else if (type == com.lanmeto.libcommon.bean.SearchOption.sortIndex) {
                    paint.setTextSize(option.order);
                }
                // count is a percentage of full opacity, scaled to the 0 to 255 alpha range; 100
                // gives 255.
                int alpha = (int) Math.ceil(option.count * 255 / 100);
                paint.setAlpha(alpha);
                paint.setTextAlign(Paint.Align.CENTER);
                yOffset += paint.getFontSpacing();
                canvas.drawText(option.keyword, (float) (width / 2), (float) (yOffset), paint);
            }
            canvas.restore();
            BitmapDrawable drawable = new BitmapDrawable(bm);
            drawable.setDither(true);
            if (type == com.lanmeto.libcommon.bean.SearchOption.defaultSort) {
                // Only the defaultSort tile repeats; the sortIndex bitmap fills the background as
                // one image.
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
            videoSurface.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Uses scaledDensity, so the user's font scale is included; adding 0.5 rounds to nearest, e.g.
     * 14 at 2.625 gives 36.75 + 0.5, truncated to 37.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (dp * scale + 0.5f);
    }

}
