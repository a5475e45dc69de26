/*
 * Turns scroll gestures on the video surface into one of three adjustments per swipe: music stream
 * volume when a steep swipe starts on the left half, window brightness when it starts on the right
 * half, and a seek position for flatter swipes. onScroll chooses the mode and locks it in the
 * static gestureMode, which the owning view clears when the finger lifts. Each mode draws an icon
 * and text into the overlay views passed in. Seek does not move the player; adjustSeek reports
 * each new target to SeekListener, which must be set before the first scroll. The constructor
 * casts the context to Activity to reach the window attributes.
 */
package com.lanmeto.anyshare.zfive.appwidght.videoplay;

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
import com.lanmeto.anyshare.player.PlaybackProgressSource;
import com.lanmeto.libcommon.zfive.util.DateUtils;
import com.lanmeto.libcommon.zfive.util.ScreenUtils;

public class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {

    // 手势调节的模式
    private static final int MODE_ONE                     = 1;
    private static final int MODE_TWO                     = 2;
    private static final int MODE_THREE                   = 3;
    /**
     * Never assigned, so it holds 0, the same value as MODE_NONE; gestureMode equal to 0 therefore
     * means a seek holds the gesture.
     */
    private static int MODE_SEEK;                    // 左右滑动，快进快退
    private static int MODE_VOLUME               = 1;   // 左半边上下滑动，调节音量
    private static int MODE_BRIGHTNESS           = 2;   // 右半边上下滑动，调节亮度
    public  static final int MODE_NONE           = 0;
    /**
     * Static, so every listener instance shares it; -1 lets any mode start, and once it is set,
     * later events in the swipe are held to that mode.
     */
    public  static int gestureMode               = -1;  // 当前手势模式，-1 表示尚未确定

    // 上下滑动判断：竖直分量占滑动距离的比例超过该值，判定为上下滑动；左侧调节音量，右侧调节亮度
    private static final double SCROLL_ANGLE_THRESHOLD   =  0.6544984694978736;

    private float brightnessYStep        = 2.0f;      // 调节亮度时，上下滑动距离的阈值
    private float brightnessScrollStep   = 2.0f;      // 调节亮度时，滑动速度的阈值
    private float volumeYStep            = 2.0f;      // 调节音量时，上下滑动距离的阈值
    private float volumeScrollStep       = 2.0f;      // 调节音量时，滑动速度的阈值
    private float volumeStepSize         = 0.3f;      // 调节音量时，每次加大、减小多少
    private float brightnessStep         = 2.0f;      // 调节亮度时，每次加大、减小多少
    /**
     * -1 marks the volume as not yet read; onScroll reads the stream volume on the first volume
     * swipe. After that the float value is kept across swipes, so fractional steps carry over
     * until setStartVolume changes it.
     */
    private float startVolume = -1;       // 手势调节开始是音量
    private int maxVolume;                            // 当前音频流可调节的最大音量值
    private Context context;
    private AudioManager audioManager;
    private WindowManager.LayoutParams windowLayoutParams;
    private Vibrator vibrator;
    private PlaybackProgressSource player;
    private View gestureOverlay;
    private ImageView gestureIcon;
    private TextView gestureText;

    // 屏幕宽度 / seekScale 为快进快退一秒对应的滑动像素
    private static int seekScale = 300;

    private int totalDuration;     // 视频总时长
    /**
     * seekDistance keeps the float sum of horizontal steps since the last applied seek;
     * seekAccumulator is its truncated int copy.
     */
    private int seekAccumulator;
    private float seekDistance;
    private float seekStepPixels;
    private int currentPosition;
    /**
     * 3 while a seek swipe is under way; the owning view sets it back to 0 when the finger lifts.
     */
    private int playState;        // 当前视频播放状态

    String currentTimeText = "00:00";
    String totalTimeText = null;

    public SeekListener seekListener;    //滑动seek监听
    
    
    public VideoGestureListener(Context context, int duration, PlaybackProgressSource player, 
    		AudioManager audioManager,View gestureOverlay,ImageView gestureIcon,TextView gestureText) {
        this.context = context;
        windowLayoutParams = ((Activity)this.context).getWindow().getAttributes();  // 用于修改windowLayoutParams的属性，达到调节亮度的目的
        this.gestureOverlay=gestureOverlay;
        this.gestureIcon=gestureIcon;
        this.gestureText=gestureText;
        totalDuration = duration;
        this.player = player;
        this.audioManager = audioManager;

        // seekScale is static and shared; a positive duration replaces it with duration / 10000,
        // at least 1. For example, 600000 gives 60, and on a 1080 pixel wide screen initThresholds
        // then sets 18 pixels per second of seek.
        if(duration > 0){
            seekScale = Math.max(1, duration / 10000);
        }

        initThresholds();

    }
    /**
     * 初始化调节参数
     */
    private void initThresholds() {
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  // 当前音频流可调节的最大音量值
        seekStepPixels           = (int) ((float)(ScreenUtils.getScreenSize(context)[0]) / seekScale);  // 根据屏幕宽度求出快进快退的像素阈值
        // With a 1080 pixel wide screen and a maximum volume of 15, the brightness thresholds come
        // to 0.6 * 1080 / 102 ≈ 6.35 pixels and the volume thresholds to 0.6 * 1080 / 15 = 43.2
        // pixels.
        brightnessYStep        = (float) ((float) (ScreenUtils.getScreenSize(context)[0] * 0.6) / 102.0);   // 调节亮度时，上下滑动距离的阈值:屏幕宽度*对应当前值=当前的调节阈值
        brightnessScrollStep   = (float) (0.6 * ScreenUtils.getScreenSize(context)[0] / 102);   // 调节亮度时，滑动速度的阈值
        volumeYStep            = ((float) (0.6 * ScreenUtils.getScreenSize(context)[0])) / maxVolume; // 调节音量时，上下滑动距离的阈值:屏幕宽度*对应当前值=当前的调节阈值
        volumeScrollStep       = ((float) (0.6 * ScreenUtils.getScreenSize(context)[0])) / maxVolume; // 调节音量时，滑动速度的阈值
    }
    /**
     * 调节音量，结果限制在 0 到最大音量之间
     * @param volumeDiff 音量调节量
     */
    public void adjustVolume(float volumeDiff) {
        // Example: starting at 7 with a step of 0.3, four upward events give 8.2, which the int
        // cast sends to the stream as 8.
        startVolume += volumeDiff;
        if (startVolume > maxVolume) {
            startVolume = maxVolume;
        } else if (startVolume < 0) {
            startVolume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)startVolume, 0);
    }
    /**
     * 设置快进快退的起始位置，0 表示下次从播放器读取当前位置
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
    /**
     * 手势滑动，亮度、音量调节和快进快退都在这里
     * 1 一次连续滑动只调节音量、亮度或进度中的一种；2 区分左右滑动和上下滑动
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX,
                            final float distanceY) {
        // GestureDetector can pass a null first event; returning false then leaves the scroll
        // unhandled.
        if (null == e1 || null == e2) {
            return false;
        }
        float oldX = e1.getX();
        float changeX= distanceX;
        float changeY=distanceY;
        // distanceX and distanceY are the change since the previous scroll event, positive when
        // the finger moves left or up, so distance is the length of this one step. If both are 0
        // the ratio below is NaN, the comparison is false and the step goes to the seek branch.
        double distance = Math.sqrt(Math.pow(changeX, 2) + Math.pow(changeY, 2)); // 滑动距离：x，y两个轴滑动距离的平方和，平方根
        // A steep step counts as volume or brightness unless a seek already holds the gesture; the
        // swipe's start point e1 picks the half of the screen, so the side does not change as the
        // finger moves.
        int mScreenWidth=ScreenUtils.getScreenSize(context)[0];
        // 判断滑动方向是否接近竖直
        if (Math.abs(changeY  / distance)  > SCROLL_ANGLE_THRESHOLD && gestureMode != MODE_SEEK) {
            if (oldX > mScreenWidth / 2 && gestureMode != MODE_VOLUME) {                // 手势:右侧上下滑动，调节亮度
                     if(gestureOverlay.getVisibility()==View.GONE){
                         gestureOverlay.setVisibility(View.VISIBLE);
                     }
                    if(gestureMode != MODE_BRIGHTNESS){
                        gestureIcon.setImageResource(R.drawable.video_light_big);
                    }
				// Brightness goes up when this step moves up faster than brightnessScrollStep, or
				// when the step is small but the finger is more than brightnessYStep above its
				// start. Otherwise, a step whose total rise stays under brightnessYStep, or a fast
				// downward step, lowers it. With both thresholds at 6.35, a 3 pixel step 20 pixels
				// above the start raises brightness by 2, while the same step 4 pixels above the
				// start lowers it by 2.
				if ((distanceY > brightnessScrollStep)||(Math.abs(distanceY) <= brightnessScrollStep && (e1.getY() - e2.getY()) > brightnessYStep)) {	// 上滑
					adjustBrightness(brightnessStep);
				} else if (((e1.getY() - e2.getY()) < brightnessYStep)||(distanceY < -brightnessScrollStep)) {			// 下滑
					adjustBrightness(-brightnessStep);
				}
                // After adjustBrightness, screenBrightness is a fraction from 0.2 to 1, so 0.5
                // shows as 50%.
                gestureText.setText(((int)(windowLayoutParams.screenBrightness * 100)+"%"));
                gestureMode = MODE_BRIGHTNESS;                                              // 亮度滑动模式

            } else if (oldX < mScreenWidth / 2 && gestureMode != MODE_BRIGHTNESS) {     // 左侧上下滑动，调节音量
                if(gestureOverlay.getVisibility()==View.GONE){
                    gestureOverlay.setVisibility(View.VISIBLE);
                }
                if(gestureMode != MODE_VOLUME){
                    gestureIcon.setImageResource(R.drawable.voice_big);
                }
                if (startVolume == -1) {
                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
				// Same rule as for brightness, using the volume thresholds and moving startVolume
				// by volumeStepSize per event.
				if (distanceY > volumeScrollStep || (Math.abs(distanceY) <= volumeScrollStep && (e1.getY() - e2.getY()) > volumeYStep)) {// 上滑
					adjustVolume(volumeStepSize);
				}

				else if ((e1.getY() - e2.getY()) < volumeYStep || distanceY < -volumeScrollStep) {// 下滑
					adjustVolume(-volumeStepSize);
				}
                // Shows the fractional volume as a percentage of the maximum, for example 8.2 of
                // 15 as 54 %.
                gestureText.setText((int)(startVolume * 100 / maxVolume) + " %");
                gestureMode = MODE_VOLUME;  // 音量滑动模式
            }

        	// Returning false leaves the event unconsumed; the mode is still recorded.
        	return false;
        		
		}
        // A flat step, or any step once a seek holds the gesture, reaches here unless the swipe is
        // already locked to volume or brightness.
        if (gestureMode != MODE_BRIGHTNESS && gestureMode != MODE_VOLUME) {                           // 调整播放进度(手势:播放进度左右滑动控制播放快进快退)
            if(gestureOverlay.getVisibility()==View.GONE){
                gestureOverlay.setVisibility(View.VISIBLE);
            }
            // A positive distanceX means the finger moved left, which adjustSeek turns into a
            // backward seek.
            if(distanceX > 0){
                gestureIcon.setImageResource(R.drawable.video_left);
            }else{
                gestureIcon.setImageResource(R.drawable.video_right);
            }
            adjustSeek(changeX, distance);                                                       // 快进 快退
            gestureMode = MODE_SEEK;
            
        }

        

        return false;
    }


    public void setPlayState(int state){
        this.playState = state;
    }

    /**
     * 手势调整亮度
     * @param brightnessDiff 亮度调节量，0-255 范围
     */
    public void adjustBrightness(float brightnessDiff) {
        // A step of 2 changes screenBrightness by about 0.0078. While the window has no override
        // the value is negative, so it starts from the system brightness setting.
        if (windowLayoutParams.screenBrightness < 0) {
            windowLayoutParams.screenBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255.0f;
        }
        windowLayoutParams.screenBrightness += (brightnessDiff / 255.0f);                      // 255 为亮度范围，除以255，就得到一个阈值的百分比。右侧手势上下滑动，添加或减少的亮度值，百分比形式(由于 windowLayoutParams.screenBright为百分比形式，所以需要转化)
        // Clamps brightness to 0.2 through 1; each call that hits the lower limit vibrates again,
        // so a continued downward swipe vibrates on every step.
        if (windowLayoutParams.screenBrightness > 1) {                                  // 屏幕亮度调节范围限制在 0.2 到 1 之间
            windowLayoutParams.screenBrightness  =  1;                                        // 关键代码
        } else if (windowLayoutParams.screenBrightness  < 0.2) {
        	windowLayoutParams.screenBrightness = 0.2f;
            vibrator = (Vibrator) ((Activity)context).getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {10, 200};                                     // 停止10ms，振动200ms
            vibrator.vibrate(pattern, -1);                                           // -1 不重复
        }
        ((Activity)context).getWindow().setAttributes(windowLayoutParams);    // 关键代码
    }
    /**
     * 手势快进快退
     */
    private void adjustSeek(float distanceX, double distance) {
        // The start position is read from the player only at the first step of a seek swipe; once
        // playState is 3, currentPosition carries the running target until the view resets both
        // values.
        if (currentPosition == 0 && playState != 3) {
            currentPosition = player.getProgress();                  // 记录当前播放的位置
        }

        playState = 3;
        // The sum is kept as a float, so fractions of a pixel add up across events.
        seekDistance += distanceX;
        seekAccumulator = (int) seekDistance;
        // 累计的像素达到 seekStepPixels 才调整播放进度
        if (Math.abs(seekAccumulator) >= seekStepPixels) {
            // Only whole steps are applied: with seekStepPixels 18 and an accumulated -40 pixels,
            // -40 / 18 truncates to -2 and the position grows by 2000. The leftover 4 pixels are
            // dropped when both sums reset below, and the result is clamped to the range 0 to
            // totalDuration.
            currentPosition -= ((int) (seekAccumulator / seekStepPixels)) * 1000;
            if (currentPosition > totalDuration) {   // 不超过总时长
                currentPosition = totalDuration;
            }
            if (currentPosition < 0) {
                currentPosition = 0;               // 不小于 0
            }
            seekAccumulator = 0;
            seekDistance = 0;
        }
        currentTimeText = DateUtils.formatDuration(currentPosition);
        if(totalTimeText == null) totalTimeText = DateUtils.formatDuration(totalDuration);
        // The total time comes first, then the target position.
        gestureText.setText(String.format("%s / %s", totalTimeText,currentTimeText));
        // Called on every seek step, even when no whole step was applied, so the listener always
        // holds the current target.
        seekListener.onSeekTo(currentPosition);
    }


    /**
     * 设置音量调节的起始值
     */
    public void setStartVolume(int startVolume){
        this.startVolume = startVolume;
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public static interface SeekListener{
        public void onSeekTo(int time);
    }
}
