/*
 * Drives a Vitamio MediaPlayer that renders into the surface of a CustomVideoView and keeps that
 * view's controls in step with playback. play() resets the player, loads a URL and prepares it
 * asynchronously. onPrepared then seeks to the pending position, and onSeekComplete is what starts
 * playback, which the seek bar and retry controls reuse. A one-second timer pushes the play
 * position to the view. release() frees the player, and the next play() builds a new one.
 */
package com.lanmeto.anyshare.preview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import com.lanmeto.anyshare.appwidght.videoplay.CustomVideoView;
import com.lanmeto.anyshare.appwidght.videoplay.VideoSurfaceView;
import com.lanmeto.anyshare.preview.model.VideoPlayInfo;
import com.lanmeto.libcommon.bean.SearchOption;

import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VideoPlayerManager implements SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, PositionProvider {
    String tag = "VieoPlayManager";
    private Context context;
    public CustomVideoView videoView;
    private int videoWidth;
    private int videoHeight;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private VideoSurfaceView surfaceView;
    private SeekBar seekBar;
    private VideoPlayInfo playInfo;
    /**
     * Rebuilt on every successful onPrepared and shut down in release(); only one instance runs at
     * a time because startProgressTimer shuts down the old one first.
     */
    private ScheduledExecutorService progressTimer;

    private String currentUrl;
    /**
     * Position, in the player's time units, that onPrepared seeks to after the next prepare;
     * play() overwrites it each time.
     */
    public long pendingSeekPosition = 0;
    /**
     * Records whether the last toggle was a pause, so resume() does not restart a video the user
     * paused.
     */
    private boolean pausedByUser;
    private ArrayList<SearchOption> playlist;
    private int startPosition;
    /**
     * Becomes true after the first onPrepared and gates the reset in onCompletion; nothing shown
     * here sets it back to false.
     */
    private boolean prepared = false;

    /**
     * Only registers for surface events and creates the player; the player's listeners and the
     * view's controls are bound later, in play().
     */
    public VideoPlayerManager(CustomVideoView videoView, Context activity) {
        this.context = activity;
        this.videoView = videoView;
        seekBar = videoView.getSkbProgress();
        surfaceView = (VideoSurfaceView) videoView.getSv_play();
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        surfaceView.setKeepScreenOn(true);

        surfaceView.requestFocus();
        mediaPlayer = new MediaPlayer(activity);

    }

    //for mediaplayer setListeners
    private void bindListeners() {
        if (null != mediaPlayer) {
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        }

        // Dragging shows the loading state and pauses, releasing seeks, and onSeekComplete hides
        // the loading state and restarts playback.
        videoView.setSeekBarScrollListener(new SeekBar.OnSeekBarChangeListener() {
            long targetPosition;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the bar position to a time, for example progress 50 of max 100 on a 200000
                // duration gives 100000; playInfo must be set before the bar is moved.
                targetPosition = (progress * playInfo.duration / seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                videoView.showLoading();
                mediaPlayer.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mediaPlayer.seekTo(targetPosition);
            }
        });

        videoView.setOnPlayViewClickListener(new CustomVideoView.PlayViewClickListener() {
            @Override
            public void onHighQualitySelected(String url) {
                // Switching quality restarts with the other URL but passes the current position as
                // the pending seek, so playback continues from the same point.
                play(playInfo.hdUrl, mediaPlayer.getCurrentPosition());
            }

            @Override
            public void onLowQualitySelected(String url) {
                play(playInfo.standardUrl, mediaPlayer.getCurrentPosition());
            }

            @Override
            public void onRetry() {
                // Seeking to the current position makes the player reload at the point where it
                // stopped before start() is called again.
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                mediaPlayer.start();
                videoView.showPlayState();
            }

            @Override
            public void onPlay() {
                // Play always restarts the current URL from position 0.
                play(currentUrl,0);
            }

            @Override
            public void onPause() {
                togglePlayPause();
            }

            @Override
            public void onSeekRequested(int position) {
                mediaPlayer.seekTo(position);
            }
        });
    }


    /**
     * 播放video在seekBar的进度
     */
    private void startProgressTimer() {
        if (null != progressTimer) {
            progressTimer.shutdown();
        }
        progressTimer = Executors.newSingleThreadScheduledExecutor();
        // First run after 5 ms, then every 1000 ms. When the duration is 0, 1000 of 1000 is sent
        // so the bar shows full. Any exception from the player is caught so the scheduled task
        // keeps running.
        progressTimer.scheduleAtFixedRate(() -> {
            if (mediaPlayer == null) {
                return;
            }
            try {
                if (mediaPlayer.isPlaying()) {
                    if (playInfo.duration == 0) {
                        videoView.updateProgress(1000L, 1000L);
                    } else {
                        videoView.updateProgress(mediaPlayer.getCurrentPosition(), playInfo.duration);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, 5L, 1000L, TimeUnit.MILLISECONDS);
    }


    /**
     * 播放时暂停/播放
     */
    public void togglePlayPause() {
        // Flips between pause and start and records the choice in pausedByUser for resume().
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            videoView.showPauseState();
            pausedByUser = true;
        } else {
            mediaPlayer.start();
            videoView.showPlayState();
            pausedByUser = false;
        }
    }


    /**
     * After this, getCurrentPosition returns 0 and play() creates a fresh player.
     */
    public void release() {
        if (null != progressTimer) {
            progressTimer.shutdown();
        }
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }


    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
        // The buffering value reported by the player is written directly as the seek bar's
        // secondary progress.
        seekBar.setSecondaryProgress(arg1);

    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        if (null != mediaPlayer) {
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();
            // The view is reset only for a prepared stream with a real picture size.
            if (videoWidth > 0 && videoHeight > 0 && prepared) {
                videoView.resetPlayback();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        videoView.onPlayError(what);
        // Returning true marks the error as handled by this listener after the view has shown it.
        return true;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        if (null != mediaPlayer) {
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();
            surfaceView.setVideoWidth(videoWidth);
            surfaceView.setVideoHeight(videoHeight);
            // The stream's length, where the play info could not tell it.
            if (playInfo.duration == 0) {
                playInfo.duration = mediaPlayer.getDuration();
            }
            if (videoHeight == 0 || videoWidth == 0) {
                //处理不了
            } else {
                // The pending position is at least 0 after any play() call, so this branch runs
                // whenever the video has a size, and the resulting onSeekComplete starts playback.
                if (pendingSeekPosition >= 0) {//续播
                    mp.seekTo(pendingSeekPosition);
                    surfaceView.requestLayout();
                    surfaceView.invalidate();
                }
                // The gesture handler gets the duration cast to int and this manager as its
                // position source.
                videoView.setupGestures((int) playInfo.duration, this);
                startProgressTimer();
            }
            // The watermark is drawn whether or not the size was usable.
            videoView.drawWatermark(playlist,startPosition);
            prepared = true;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Every completed seek, whether from onPrepared, the seek bar or retry, ends in playback
        // starting.
        videoView.hideLoading();
        videoView.showPlayState();
        mediaPlayer.start();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (null != mediaPlayer) {
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                // The surface buffer is fixed to the video's own pixel size, and the view is then
                // re-laid out.
                surfaceHolder.setFixedSize(videoWidth, videoHeight);
                surfaceView.requestLayout();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //控制surfaceview的大小，改变surface的时候会被调用
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //创建一个surface的时候会被调用
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        // Attaches the player to a surface that becomes ready after play() was called; play()
        // attaches it itself only when the surface is already valid.
        mediaPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //销毁一个surface的时候会被调用
        if (null != mediaPlayer) {
            // Playback pauses while the surface is gone, but pausedByUser is left unchanged, so
            // resume() can restart it later.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                videoView.showPauseState();
            }
        }
    }

    public void play(String url, long pendingSeekPosition) {
        currentUrl = url;
        this.pendingSeekPosition = pendingSeekPosition;
        try {
            // A player released by release() is null here and is rebuilt so play() works again.
            if (null == mediaPlayer) {//release之后重新创建
                mediaPlayer = new MediaPlayer(context);
            }
            mediaPlayer.releaseDisplay();
            // Detaching the display and resetting lets the same player take a new data source, for
            // example on a quality switch.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
            // Listeners are bound after each play() call, so a player rebuilt after release() also
            // gets them.
            bindListeners();
        } catch (Exception e) {
            // Any failure while setting up the source is shown as play error -1.
            videoView.onPlayError(-1);
        }
    }

    public void resume() {
        // Restarts only when the player is not running and the last toggle was not a user pause.
        if (!mediaPlayer.isPlaying() && !pausedByUser) {
            mediaPlayer.start();
            videoView.showPlayState();
        }
    }

    public void setPlayInfo(VideoPlayInfo playInfo) {
        this.playInfo = playInfo;
        // A definition of -1 leaves the quality button as it is; otherwise the button state is set
        // from whether the definition equals 0.
        if (playInfo.definition != -1) {
            videoView.setVideoQingxiduBtnState(playInfo.definition == 0);
        }
        videoView.setTitle(playInfo);
    }

    public void setTitle(String title) {
        videoView.setTitle(title);
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 after release() instead of querying a player that no longer exists.
        return mediaPlayer != null ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public void setPlaylist(ArrayList<SearchOption> playlist,int startPosition) {
        this.playlist=playlist;
        this.startPosition=startPosition;
    }
}
