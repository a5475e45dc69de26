/*
 * Drives video playback of a URL on a CustomVideoView's surface and keeps the view's controls,
 * seek bar and loading state in step with a MediaPlayer. playUrl stores the URL and start
 * position, recreates or resets the player, attaches the surface if it is valid, starts
 * asynchronous preparation and registers this object as the player's listener along with seek bar
 * and control-click handlers. onPrepared sizes the surface, seeks to the start position, starts
 * playback, hands the duration to the view's gestures and starts a one-second progress timer.
 * Surface callbacks attach or pause the player, and release shares a lock with the timer task so
 * ticks never read a player mid-release.
 */
package com.lanmeto.anyshare.preview;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import com.lanmeto.anyshare.appwidght.videoplay.CustomVideoView;
import com.lanmeto.anyshare.appwidght.videoplay.VideoSurfaceView;
import com.lanmeto.anyshare.preview.model.VideoPlayInfo;

import java.util.Timer;
import java.util.TimerTask;

//视频播放 处理类
public class VideoPlayManager implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, PositionProvider {
    public CustomVideoView videoView;
    String tag = "VieoPlayManager";
    private int videoWidth;
    private int videoHeight;
    /**
     * Millisecond offset that onPrepared seeks to; each playUrl call overwrites it.
     */
    public int startPosition = 0;
    public MediaPlayer mediaPlayer;
    private SeekBar progressBar;
    private VideoSurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Timer progressTimer;
    public boolean prepared = false;
    /**
     * True only after togglePlayPause pauses; resume checks it so it does not restart a video the
     * user paused.
     */
    private boolean paused;
    private VideoPlayInfo playInfo;
    /**
     * Last URL passed to playUrl, which onPlay replays from the start.
     */
    private String url;


    /**
     * The player gets no data source or listeners until playUrl is called.
     */
    public VideoPlayManager(CustomVideoView videoView) {
        this.videoView = videoView;
        progressBar = videoView.getSkbProgress();
        surfaceView = (VideoSurfaceView) videoView.getSv_play();
        surfaceHolder = surfaceView.getHolder();
        // Registering as the surface callback lets surfaceCreated attach the display once the
        // surface exists.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.setKeepScreenOn(true);
        surfaceView.requestFocus();
        mediaPlayer = new MediaPlayer();
    }

    //播放暂停切换
    public void togglePlayPause() {
        // Pausing records paused so resume will not restart; starting clears it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            videoView.showPauseState();
            paused = true;
        } else {
            mediaPlayer.start();
            videoView.showPlayState();
            paused = false;
        }
    }

    //设置播放器监听事件
    public void setupListeners() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        }

        videoView.setSeekBarScrollListener(new SeekBar.OnSeekBarChangeListener() {
            int seekPosition;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Keeps the target in milliseconds as the thumb moves, e.g. progress 25 of max 100
                // on a 400000 ms video gives 100000.
                seekPosition = i * mediaPlayer.getDuration() / seekBar.getMax();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The loading indicator shown here is hidden by onSeekComplete once the seek
                // lands.
                videoView.showLoading();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mediaPlayer.seekTo(seekPosition);
                mediaPlayer.start();
            }
        });

        videoView.setOnPlayViewClickListener(new CustomVideoView.PlayViewClickListener() {


            @Override
            public void onHighQualitySelected(String source) {
                // Switching quality reloads the player with the other URL and resumes from the
                // current position through startPosition in onPrepared.
                playUrl(playInfo.getHdUrl(), mediaPlayer.getCurrentPosition());
                videoView.showPlayState();
            }

            @Override
            public void onLowQualitySelected(String source) {
                playUrl(playInfo.getStandardUrl(), mediaPlayer.getCurrentPosition());
                videoView.showPlayState();
            }

            @Override
            public void onRetry() {
                // Seeks to the current position and restarts playback in place.
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                mediaPlayer.start();
                videoView.showPlayState();
            }

            @Override
            public void onPlay() {
                // Replays the last stored URL from position 0.
                playUrl(url, 0);
                videoView.showPlayState();
            }

            @Override
            public void onPause() {
                togglePlayPause();
            }

            @Override
            public void onSeekRequested(int seekPosition) {
                mediaPlayer.seekTo(seekPosition);
                mediaPlayer.start();
                videoView.showPlayState();
            }
        });
    }


    public void startProgressTimer() {
        // The Timer is created once and reused; each call schedules another task on it.
        if (progressTimer == null) progressTimer = new Timer();
        TimerTask progressTask = new TimerTask() {
            @Override
            public void run() {
                // Locks the same monitor as release, so the player is not released mid-read; after
                // release mediaPlayer is null and the tick returns.
                synchronized (VideoPlayManager.this) {
                    if (mediaPlayer == null) return;
                    if (mediaPlayer.isPlaying())
                        videoView.updateProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
            }
        };
        // First tick after 5 ms, then every 1000 ms, on the Timer's background thread.
        progressTimer.schedule(progressTask, 5, 1000);
    }

    public void release() {
        synchronized (this) {
            if (mediaPlayer != null) {
                if (progressTimer != null) {
                    // Cancelling before stop ends further ticks, and nulling lets
                    // startProgressTimer create a fresh Timer later.
                    progressTimer.cancel();
                    progressTimer = null;
                }
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        progressBar.setSecondaryProgress(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mediaPlayer != null) {
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();
            // resetPlayback runs only when the video has real dimensions and has been prepared;
            // other completions leave the view as it is.
            if (videoWidth > 0 && videoHeight > 0 && prepared) {
                //重新播放
                videoView.resetPlayback();
            }
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        videoView.onPlayError(what);
        // Returning true marks the error handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The parameter shadows the field; checking the field skips callbacks that arrive after
        // release.
        if (this.mediaPlayer != null) {
            videoWidth = this.mediaPlayer.getVideoWidth();
            videoHeight = this.mediaPlayer.getVideoHeight();
            surfaceView.setVideoWidth(videoWidth);
            surfaceView.setVideoHeight(videoHeight);
            // Playback starts only for non-zero dimensions; with a zero size the player stays
            // prepared but not started.
            if (videoHeight != 0 && videoWidth != 0) {
                if (startPosition >= 0) {
                    mediaPlayer.seekTo(startPosition);
                    surfaceView.requestLayout();
                    surfaceView.invalidate();
                }
                mediaPlayer.start();
                videoView.setupGestures(this.mediaPlayer.getDuration(), this);
                startProgressTimer();
            }
            prepared = true;
        }

    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Ends the loading state begun when the user started dragging; it also fires after the
        // seek issued in onPrepared.
        videoView.hideLoading();
        videoView.showPlayState();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mediaPlayer != null) {
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                // Fixes the surface buffer to the video's pixel size.
                surfaceHolder.setFixedSize(videoWidth, videoHeight);
                surfaceView.requestLayout();
            }
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //修改画布器
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        // Attaches the player to the new surface; playUrl also attaches it when the surface is
        // already valid.
        mediaPlayer.setDisplay(surfaceHolder);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Pauses but leaves paused false, so resume restarts the video when the surface comes
            // back.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                videoView.showPauseState();
            }
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    //从 startIndex 处开始播放指定地址
    public void playUrl(String url, int startIndex) {
        this.url = url;
        startPosition = startIndex;
        try {
            // Recreates the player after release so playUrl can be called again.
            if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            // The display is attached only when a valid surface exists; otherwise surfaceCreated
            // attaches it later.
            if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid())
                mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // Listeners are registered after prepareAsync on every call, replacing the previous
            // seek bar and click handlers.
            setupListeners();

        } catch (Exception e) {
            // Any setup failure is reported to the view with code -1.
            videoView.onPlayError(-1);
        }
    }

    public void resume() {
        // Starts only when the player is not playing and the user did not pause it.
        if (!mediaPlayer.isPlaying() && !paused) {
            mediaPlayer.start();
            videoView.showPlayState();
        }
    }

    public void setPlayInfo(VideoPlayInfo info) {
        this.playInfo = info;
        int definition = info.getDefinition();
        // -1 leaves the quality button untouched; otherwise the button gets true for standard
        // definition and false for any other value.
        if (definition != -1) {
            videoView.setVideoQingxiduBtnState(definition == VideoPlayInfo.DEFINITION_STANDARD);
        }
        videoView.setTitle(info);
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 once released.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }
}
