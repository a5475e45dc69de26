package com.lanmeto.anyshare.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.lanmeto.anyshare.appwidght.PlayerControlView;
import com.lanmeto.libcommon.thread.MainThread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Wraps an Android MediaPlayer that plays a URL and keeps a PlayerControlView in step with it. The
 * constructor creates the player and wires the seek bar. prepare(url) resets the player, starts
 * asynchronous preparation and registers buffering, prepared, completion and error listeners. Once
 * preparation finishes, playback starts on its own and a single-thread executor polls the position
 * and posts progress to the view on the main thread. play, pause, stop and seekTo act on the same
 * player, and release tears down both the poller and the player, after which the player-facing
 * methods do nothing or return defaults.
 */
@SuppressLint("HandlerLeak")
public class SystemPlayer {
    private PlayerControlView controlView;
    private MediaPlayer player;
    private PlaybackListener callback;
    private ScheduledExecutorService progressExecutor;
    /**
     * Set only in the prepared callback and cleared at the start of each prepare, so the poller
     * skips ticks while a new source is loading.
     */
    private boolean prepared;

    public SystemPlayer(PlayerControlView controlView,Context context) {
        this.controlView = controlView;
        initPlayer(context);
    }

    private void initPlayer(Context context) {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        controlView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    int duration = player.getDuration();
                    int progress = seekBar.getProgress();
                    // Maps seek bar progress onto milliseconds, e.g. progress 30 of max 100 on a
                    // 200000 ms track gives 60000.
                    int newPosition = (progress * duration) / seekBar.getMax();

                    player.seekTo(newPosition);
                    controlView.updateTimeLabels(duration, progress);
                }
            }
        });
    }

    public void prepare(String url) {
        try {
            // A null player (after release) or an empty URL leaves the current state untouched.
            if (player == null || TextUtils.isEmpty(url)) return;
            prepared = false;
            // reset returns the player to idle so a new data source can be set from any prior
            // state, including after stop.
            player.reset();
            player.setDataSource(url);
            // Preparation is asynchronous; playback begins only when the prepared listener below
            // fires.
            player.prepareAsync();
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                    controlView.setSecondaryProgress(i);

                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    prepared = true;
                    // Playback starts here, before the callback is told, so onPrepared observers
                    // see a playing player.
                    mediaPlayer.start();
                    // Builds the polling executor only on the first prepare; later prepares reuse
                    // it.
                    startProgressUpdates();

                    if (callback != null) callback.onPrepared();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mediaPlayer != null) {
                        int duration = mediaPlayer.getDuration();
                        // Passes the full duration with a progress of 100 so the labels show the
                        // end.
                        controlView.updateTimeLabels(duration, 100);
                    }
                    if (callback != null) callback.onCompletion();
                }
            });
            // Returning true also keeps MediaPlayer from calling the completion listener after an
            // error.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // 这里处理错误回调
                    if (callback != null) callback.onError(what);
                    return true; // 返回 true 表示错误被处理
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // setDataSource or a call in the wrong state throws here, and the failure is reported
            // through the same onError path with the generic unknown code.
            if (callback != null) callback.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }

    private void startProgressUpdates() {
        if (progressExecutor == null) {
            progressExecutor = new ScheduledThreadPoolExecutor(1, Executors.defaultThreadFactory());
            // Initial delay 0, then every 50 ms. Each tick reads positions and updates the view
            // on the main thread.
            progressExecutor.scheduleAtFixedRate(() -> MainThread.runOnMainThread(() -> {
                // prepared gates the reads until the current source is ready.
                if (player != null && prepared) {
                    int duration = player.getDuration();
                    int current = player.getCurrentPosition();
                    // 如果正在播放且用户没有按住 SeekBar，更新秒数和进度
                    if (player.isPlaying() && !controlView.isPressed()) {
                        controlView.updateProgress(current, duration);
                    }
                }
            }), 0, 50, TimeUnit.MILLISECONDS);
        }
    }

    public void play() {
        if (player != null) {
            player.start();
            if (callback != null) callback.onStart();
        }
    }

    public void pause() {
        // Only a playing player is paused, so onPause fires only on a real transition.
        if (player != null && player.isPlaying()) {
            player.pause();
            if (callback != null) callback.onPause();
        }
    }

    /**
     * After stop the player needs prepare(url) again before play, since prepare begins with reset.
     */
    public void stop() {
        if (player != null) {
            player.stop(); // 这里不要 release，只是停
        }

    }

    public void release() {
        if (progressExecutor != null) {
            // shutdown ends further periodic ticks; nulling the field lets a later
            // startProgressUpdates build a new executor.
            progressExecutor.shutdown();
            progressExecutor = null;
        }
        if (player != null) {
            // Setting the field to null turns the other methods into no-ops.
            player.release();
            player = null;
        }
    }

    public void setCallback(PlaybackListener callback) {
        this.callback = callback;
    }

    public int getDuration() {
        // Returns 0 once the player has been released.
        return player != null ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void seekTo(int position) {
        if (player != null) player.seekTo(position);

    }
}
