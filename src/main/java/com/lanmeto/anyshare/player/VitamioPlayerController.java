/*
 * Drives a Vitamio MediaPlayer, built with a Context, and mirrors its state onto a
 * Five_PlayerControlView. Calling open resets the player, loads the path and prepares it
 * asynchronously; the prepared callback starts playback, starts the progress timer and notifies
 * the PlaybackControl listener. Every 100 ms a Timer thread reads position and duration and posts
 * them to a Handler that updates the view, while seek-bar releases seek proportionally. release
 * stops the timer and frees the player on the same monitor the timer task locks. Vitamio reports
 * times as long values, and they are narrowed to int for the view.
 */
package com.lanmeto.anyshare.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.lanmeto.anyshare.zfive.appwidght.Five_PlayerControlView;

import io.vov.vitamio.MediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class VitamioPlayerController {
    private MediaPlayer player;
    private Timer progressTimer;
    private Five_PlayerControlView controlView;
    private PlaybackControl listener;

    /**
     * Bound to the Looper of the constructing thread; messages without a positive duration are
     * ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int duration = bundle.getInt("duration");
            int currentPosition = bundle.getInt("currentPosition");
            if (duration > 0) {
                controlView.updatePlayback(currentPosition, duration);
            }
        }
    };

    public VitamioPlayerController(Five_PlayerControlView controlView, Context context) {
        this.controlView = controlView;
        setupPlayer(context);
    }

    /**
     * Created only once, on the first prepare, and kept until release; the task skips posting
     * while paused or while the view is pressed.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (VitamioPlayerController.this) {
                        if (player == null) {
                            return;
                        }
                        // The long-to-int narrowing holds for durations up to Integer.MAX_VALUE
                        // ms, about 24.8 days.
                        int duration = (int) player.getDuration();
                        int currentPosition = (int) player.getCurrentPosition();
                        if ((player.isPlaying() && !controlView.isPressed())) {
                            Message msg = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putInt("duration", duration);
                            bundle.putInt("currentPosition", currentPosition);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                }
            }, 0, 100);
        }
    }

    /**
     * Shares the instance monitor with the timer task, so a sample in progress finishes before the
     * player is freed and nulled.
     */
    public synchronized void release() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void setListener(PlaybackControl listener) {
        this.listener = listener;
    }

    public int getDuration() {
        if (player != null) {
            return (int) player.getDuration();
        }
        return 0;
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }


    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            if (listener != null) {
                listener.onPaused();
            }
        }
    }

    private void setupPlayer(Context context) {
        // The Vitamio player takes a Context at construction, and no audio stream type is set on
        // it here.
        player = new MediaPlayer(context);
        controlView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    int duration = (int) player.getDuration();
                    int value = seekBar.getProgress();
                    // Example: a bar at 40 of 100 on a 90000 ms video seeks to 40 * 90000 / 100 =
                    // 36000 ms.
                    int msec = value * duration / seekBar.getMax();
                    player.seekTo(msec);
                    controlView.updateTimeText(duration, value);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
    }

    public void open(String path) {
        try {
            // Does nothing, and reports nothing, when the path is empty or the player was
            // released.
            if (player != null && !TextUtils.isEmpty(path)) {
                player.reset();
                player.setDataSource(path);
                player.prepareAsync();
                player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    public void onBufferingUpdate(MediaPlayer mp,
                                                  int percent) {
                        controlView.setSecondaryProgress(percent);
                    }
                });
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mediaplayer) {
                        // Playback begins as soon as preparation completes.
                        mediaplayer.start();
                        startProgressTimer();
                        if (listener != null) {
                            listener.onPrepared();
                        }
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (mediaPlayer != null) {
                            int duration = (int) mediaPlayer.getDuration();
                            // At completion the view's time text is set with 100 as the progress
                            // value.
                            controlView.updateTimeText(duration, 100);
                        }
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    }
                });

                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (listener != null) {
                            listener.onError(what);
                        }
                        // Handled errors stop Vitamio from going on to the completion callback.
                        return true;
                    }
                });
            }
        } catch (Exception ex) {
            // A failure in reset, setDataSource or prepareAsync is printed and reported as
            // MEDIA_ERROR_UNKNOWN; the player is left in whatever state it reached.
            ex.printStackTrace();
            if (listener != null) {
                listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
            }
        }
    }

    /**
     * onStarted is sent after each start call, whether or not playback was already running.
     */
    public void start() {
        if (player != null) {
            player.start();
            if (listener != null) {
                listener.onStarted();
            }
        }
    }

    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }
}
