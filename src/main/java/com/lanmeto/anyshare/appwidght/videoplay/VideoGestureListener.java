/*
 * Turns scroll gestures on the player area into one of three adjustments: window brightness on the
 * right half, music volume on the left half, or a seek target for drags that are not mostly
 * vertical. The first scroll step picks the mode and stores it in the static currentMode, which
 * blocks the other modes until CustomVideoView resets it on release. Each step updates the
 * overlay's icon and text; seek targets go out through SeekListener and are applied only by the
 * caller. The constructor needs an Activity context and the total duration in milliseconds.
 */
package com.lanmeto.anyshare.appwidght.videoplay;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.preview.PositionProvider;
import com.lanmeto.libcommon.utils.SizeUtils;
import com.lanmeto.libcommon.utils.TimeUtil;

public class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final static int MODE_ONE = 1;
    private final static int MODE_TWO = 2;
    private final static int MODE_THREE = 3;
    /**
     * Static, so every instance shares it; when a new duration is not positive it keeps the last
     * value set, starting from 300.
     */
    private static int seekDivisor = 300;
    private static int MODE_SEEK;
    private static int MODE_VOLUME = MODE_ONE;
    private static int MODE_BRIGHTNESS = MODE_TWO;
    /**
     * -1 lets any mode start; CustomVideoView writes -1 back on each release.
     */
    public static int currentMode = -1;
    private Context context = null;//上下文
    private WindowManager.LayoutParams windowParams;
    private int maxVolume;//最大音量
    private static final double ANGLE_THRESHOLD = 0.6544984694978736;
    public static final int MODE_NONE = 0;
    private int scrollMode;
    private View overlayView;
    private ImageView iconView;
    private TextView infoText;
    private Vibrator vibrator;
    //底部时间
    private int totalDuration;
    private PositionProvider playerController;
    private float seekStepPixels;//手指拉动这么大跳一秒
    private int seekPosition;
    /**
     * Horizontal drag collected since the last whole seek step.
     */
    private float seekAccumulator;

    private float brightnessDragThreshold = 2.0f;//调节亮度超过这个值才去设置亮度
    private float brightnessScrollThreshold = 2.0f;//调节亮度超过这个值才去设置亮度
    private float volumeDragThreshold = 2.0f;//音量超过这个值才去设置音量
    private float volumeScrollThreshold = 2.0f;//音量超过这个值才去设置音量
    private float volumeStep = 0.3f;//音量
    private float brightnessStep = 2.0f;
    /**
     * -1 until the first volume scroll reads the real stream volume; a float, so 0.3 steps can add
     * up.
     */
    private float currentVolume = -1;
    private AudioManager audioManager;//媒体

    public VideoGestureListener(Context context, int totalTime, PositionProvider controller, AudioManager audioManager,
                                View overlayView, ImageView iconView, TextView infoText) {
        this.context = context;
        windowParams = ((Activity) this.context).getWindow().getAttributes();
        this.overlayView = overlayView;
        this.iconView = iconView;
        this.infoText = infoText;
        totalDuration = totalTime;
        playerController = controller;
        this.audioManager = audioManager;
        if (totalDuration > 0) {
            // Full screen width seeks one tenth of the duration. 600000 ms gives a divisor of 60,
            // which is 18 px per second on a 1080 px screen. A duration under 10000 ms gives 1.
            seekDivisor = Math.max(1, totalDuration / 10000);
        }
        initScreenMetrics();
    }

    private void initScreenMetrics() {
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取系统最大音量
        // Truncated to whole pixels: a width of 1080 with the default divisor 300 gives 3.6,
        // stored as 3.
        seekStepPixels = (int) ((float) SizeUtils.getScreenPx()[0] / seekDivisor);//手指拉动这么大跳一秒
        // The brightness thresholds spread 0.6 of the width over 102, about 6.35 px at 1080 px;
        // the volume thresholds spread it over the volume range, 43.2 px at 1080 px with a maximum
        // of 15.
        brightnessDragThreshold = (float) ((double) (float) (SizeUtils.getScreenPx()[0] * 0.6) / 102); //102亮度灵敏度
        brightnessScrollThreshold = (float) (SizeUtils.getScreenPx()[0] * 0.6 / 102);
        volumeDragThreshold = (float) (SizeUtils.getScreenPx()[0] * 0.6) / maxVolume;//volume灵敏度
        volumeScrollThreshold = (float) (SizeUtils.getScreenPx()[0] * 0.6) / maxVolume;
    }

    /**
     * Adds a signed step to the float volume, clamps it to 0 through maxVolume and sends the
     * truncated value with no flags: from 5, four steps of 0.3 give 6.2, which sets 6.
     */
    public void adjustVolume(float volume) {
        currentVolume += volume;
        if (currentVolume > maxVolume) {
            currentVolume = maxVolume;
        } else if (currentVolume < 0) {
            currentVolume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) currentVolume, 0);
    }

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    @Override
    public boolean onScroll(MotionEvent motionEventStart, MotionEvent motionEventEnd, float distanceX, float distanceY) {
        // distanceX and distanceY are the previous position minus the current one, so a positive
        // distanceY is an upward move and a positive distanceX a move to the left.
        if (motionEventStart != null && motionEventEnd != null) {
            final float x = motionEventStart.getX();
            double length = Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));

            int len = SizeUtils.getScreenPx()[0];
            // The vertical share of the step, distanceY over its length, must pass
            // ANGLE_THRESHOLD, and a running seek blocks this path.
            if (Math.abs(distanceY / length) > ANGLE_THRESHOLD && currentMode != MODE_SEEK) {
                // The right half adjusts brightness unless volume already owns the gesture; an x
                // exactly at the middle matches neither side.
                if (x > len / 2 && currentMode != MODE_VOLUME) {
                    if (overlayView.getVisibility() == View.GONE) {
                        overlayView.setVisibility(View.VISIBLE);
                    }
                    if (currentMode != MODE_BRIGHTNESS) {
                        iconView.setImageResource(R.drawable.video_light_big);
                    }
                    // Raises brightness on an upward step over brightnessScrollThreshold, or on a
                    // small step when the drag from the start point is upward by more than
                    // brightnessDragThreshold; the next branch lowers it.
                    if (distanceY > brightnessScrollThreshold || (Math.abs(distanceY) <= brightnessScrollThreshold
                            && motionEventStart.getY() - motionEventEnd.getY() > brightnessDragThreshold)) {
                        adjustBrightness(brightnessStep);
                    }
                    else if (motionEventStart.getY() - motionEventEnd.getY() < brightnessDragThreshold
                            || distanceY < -brightnessScrollThreshold) {
                        adjustBrightness(-brightnessStep);
                    }
                    //右边调节亮度
                    infoText.setText((int) (windowParams.screenBrightness * 100) + "%");
                    currentMode = MODE_BRIGHTNESS;
                    return false;
                }
                if (x < len / 2 && currentMode != MODE_BRIGHTNESS) {
                    if (overlayView.getVisibility() == View.GONE) {
                        overlayView.setVisibility(View.VISIBLE);
                    }
                    if (currentMode != MODE_VOLUME) {
                        iconView.setImageResource(R.drawable.voice_big);
                    }
                    //左边调节音量
                    if (currentVolume == -1) {
                        // Read only while currentVolume is -1, so later outside changes are not
                        // picked up unless setCurrentVolume resyncs it.
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    if (distanceY > volumeScrollThreshold || (Math.abs(distanceY) <= volumeScrollThreshold
                            && motionEventStart.getY() - motionEventEnd.getY() > volumeDragThreshold)) {
                        adjustVolume(volumeStep);
                    }
                    else if (motionEventStart.getY() - motionEventEnd.getY() < volumeDragThreshold
                            || distanceY < -volumeScrollThreshold) {
                        adjustVolume(-volumeStep);
                    }
                    // Shown as a percentage of maxVolume: 6.2 of 15 shows 41 %.
                    infoText.setText((int) (currentVolume * 100 / maxVolume) + " %");
                    currentMode = MODE_VOLUME;
                }
                return false;
            }

            // A horizontal drag seeks unless a vertical mode already owns the gesture.
            if (currentMode != MODE_BRIGHTNESS && currentMode != MODE_VOLUME) {
                if (overlayView.getVisibility() == View.GONE) {
                    overlayView.setVisibility(View.VISIBLE);
                }
                if (distanceX > 0) {
                    iconView.setImageResource(R.drawable.video_left);
                } else {
                    iconView.setImageResource(R.drawable.video_right);
                }
                //底部进度条，进行后退或者快进
                seekBy(distanceX, length);
                currentMode = MODE_SEEK;
            }
        }
        return false;
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    /**
     * brightness is on a 0 to 255 scale: a step of 2 adds about 0.0078. The default
     * screenBrightness is -1, so the first adjustment from it starts from the system brightness.
     * Every call that hits the floor vibrates.
     */
    public void adjustBrightness(float brightness) {
        //设置亮度
        if (windowParams.screenBrightness < 0) {
            windowParams.screenBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 0) / 255.0f;
        }
        windowParams.screenBrightness = windowParams.screenBrightness + brightness / 255.0f;
        if (windowParams.screenBrightness > 1) {
            windowParams.screenBrightness = 1;
        } else if (windowParams.screenBrightness < 0.200f) {
            // 当调到最小时，震动一下提醒
            windowParams.screenBrightness = 0.200f;
            // Vibrates once for 200 ms after a 10 ms delay; -1 means no repeat.
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {10, 200};
            vibrator.vibrate(pattern, -1);
        }
        ((Activity) context).getWindow().setAttributes(windowParams);
    }

    /**
     * The first step of a gesture reads the player's position when seekPosition is 0 and
     * scrollMode isn't MODE_THREE; once MODE_THREE is set, a target dragged down to 0 stays 0
     * instead of being read again. Each whole multiple of seekStepPixels moves the target one
     * second, back for a leftward drag: at 18 px per step, 40 px collected gives 2 steps, 2000 ms
     * back, and the 4 px remainder is dropped. The result is clamped to 0 through totalDuration.
     */
    private void seekBy(float distanceX, double length) {
        if (seekPosition == 0) {
            if (scrollMode != MODE_THREE) {
                //需要滑动的时间
                seekPosition = playerController.getCurrentPosition();
            }
        }
        scrollMode = MODE_THREE;
        seekAccumulator = seekAccumulator + distanceX;
        if (Math.abs(seekAccumulator) >= seekStepPixels) {
            int seek = (int) (seekAccumulator / seekStepPixels);
            seekPosition = seekPosition - seek * 1000;
            if (seekPosition > totalDuration) {
                seekPosition = totalDuration;
            }
            if (seekPosition < 0) {
                seekPosition = 0;
            }
            seekAccumulator = 0;
        }
        // These strings belong to this listener and the total is formatted once; the overlay shows
        // the total first, then the target.
        currentTimeString = TimeUtil.getVideoTimeFormat(seekPosition);
        if (totalTimeString == null) {
            totalTimeString = TimeUtil.getVideoTimeFormat(totalDuration);
        }

        infoText.setText(String.format("%s / %s", totalTimeString, currentTimeString));
        seekListener.onSeek(seekPosition);
    }

    /**
     * Replaces the cached volume, so the next step starts from the given value.
     */
    public void setCurrentVolume(int currentVolumeS) {
        currentVolume = currentVolumeS;
    }

    String currentTimeString = "00:00";
    String totalTimeString = null;
    /**
     * Must be set before any horizontal scroll, since seekBy calls it without a null check.
     */
    public SeekListener seekListener;

    public void setSeekListener(SeekListener listener) {
        seekListener = listener;
    }

    public interface SeekListener {
        public void onSeek(int seekTime);
    }
}
