/*
 * Plays a URL through the Vitamio MediaPlayer and keeps a PlayerControlView in step, following the
 * same flow as SystemPlayer. The constructor builds the player from a Context and wires the seek
 * bar. prepare(url) resets the player, starts asynchronous preparation and registers listeners,
 * and the prepared callback starts playback and a 100 ms polling executor. The poller reads the
 * player under this object's lock and posts progress to the main thread, and release takes the
 * same lock before freeing the player. Durations and positions come back as long and are narrowed
 * to int.
 */
package com.lanmeto.anyshare.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.lanmeto.anyshare.appwidght.PlayerControlView;
import com.lanmeto.libcommon.thread.MainThread;

import io.vov.vitamio.MediaPlayer;

import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("HandlerLeak")
public class VitamioPlayer {
    private PlayerControlView controlView;
    private MediaPlayer player;
    private PlaybackListener callback;
    private Timer timer;
    private ScheduledExecutorService progressExecutor;

    public VitamioPlayer(PlayerControlView controlView, Context context) {
        this.controlView = controlView;
        initPlayer(context);
    }

    private void initPlayer(Context context) {
        player = new MediaPlayer(context);

        // SeekBar 拖动监听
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
                    int duration = (int) player.getDuration();
                    int progress = seekBar.getProgress();
                    // Duration is narrowed to int before scaling, e.g. progress 10 of max 100 on
                    // 90000 ms seeks to 9000.
                    int newPosition = (progress * duration) / seekBar.getMax();

                    player.seekTo(newPosition);
                    controlView.updateTimeLabels(duration, progress);
                }
            }
        });
    }

    public void prepare(String url) {
        try {
            // Returns silently after release or for an empty URL.
            if (player == null || TextUtils.isEmpty(url)) return;

            // reset allows a new data source whatever state the previous source left.
            player.reset();
            player.setDataSource(url);
            player.prepareAsync();


            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                    // 更新缓冲进度
                    controlView.setSecondaryProgress(i);
                }
            });

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Playback starts automatically; the poller gates on isPlaying rather than on
                    // a prepared flag.
                    mediaPlayer.start();
                    // Builds the executor only on the first prepare.
                    startProgressUpdates();

                    if (callback != null) callback.onPrepared();
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mediaPlayer != null) {
                        int duration = (int)mediaPlayer.getDuration();
                        // Reports the full duration with progress 100 so the labels show the end.
                        controlView.updateTimeLabels(duration, 100);
                    }
                    if (callback != null) callback.onCompletion();
                }
            });
            // Errors are forwarded with the player's what code; extra is dropped.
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
            // Setup exceptions surface through onError with the player library's unknown-error
            // code.
            if (callback != null) callback.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }

    private void startProgressUpdates() {

        if (progressExecutor == null) {
            progressExecutor = new ScheduledThreadPoolExecutor(1, Executors.defaultThreadFactory());
            // First tick runs at once, then every 100 ms on the executor thread.
            progressExecutor.scheduleAtFixedRate(() -> {
                // Inside the lambda this is the VitamioPlayer, so this is the lock release takes;
                // reads never overlap release and see null afterwards.
                synchronized (this) {
                if (player != null) {
                    int duration = (int) player.getDuration();
                    int current = (int) player.getCurrentPosition();

                    // 如果正在播放且用户没有按住 SeekBar，更新秒数和进度
                    if (player.isPlaying() && !controlView.isPressed()) {
                        // Values are read on the executor thread; only the view update is posted
                        // to the main thread.
                        MainThread.runOnMainThread(() -> controlView.updateProgress(current, duration));
                    }
                }
                }
            }, 0, 100, TimeUnit.MILLISECONDS);
        }
    }
    public void play(){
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
     * After stop, prepare must run again before play.
     */
    public void stop() {
        if (player != null) {
            player.stop(); // 这里不要 release，只是停
        }
    }

    public void release() {
        if (progressExecutor != null) {
            // shutdown lets a running tick finish but schedules no more; nulling allows a fresh
            // executor later.
            progressExecutor.shutdown();
            progressExecutor = null;
        }
        // Taking the lock waits for any tick holding it, so the player is not released while being
        // read.
        synchronized (this) {
        if (player != null) {
            player.release();
            player = null;
        }
        }
    }

    public void setCallback(PlaybackListener callback) {
        this.callback = callback;
    }

    public int getDuration() {
        // Narrowed from long; 0 after release.
        return player != null ? (int)player.getDuration() : 0;
    }

    public boolean isPlaying() {return player != null && player.isPlaying();}

    public void seekTo(int position) {
        if (player != null) player.seekTo(position);
    }

}
