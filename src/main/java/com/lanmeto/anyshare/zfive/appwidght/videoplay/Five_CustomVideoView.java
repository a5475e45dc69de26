/*
 * Builds a video player control overlay from the zfive_video_custom layout and routes taps, swipes
 * and playback callbacks between its widgets and two outside listeners. initView runs from every
 * constructor and looks up every child view, so all other methods rely on it having run. Taps on
 * the play, fullscreen and clarity buttons go through onClick to PlayViewClickListener or
 * FullScreenClickListener. setupGestures hands touches on the surface frame to a
 * VideoGestureListener and sends the seek it collects when the finger lifts. Player state is kept
 * as a code from 100 to 104 in videoInfo.bufferPercent: the show...State methods,
 * onPlaybackCompleted and showPlayError write it, and onClick reads it to pick retry, replay or
 * play.
 */
package com.lanmeto.anyshare.zfive.appwidght.videoplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.lanmeto.anyshare.player.PlaybackProgressSource;
import com.lanmeto.anyshare.video.bean.VideoPlayInfo;
import com.lanmeto.anyshare.zfive.appwidght.Five_CustomTextView;
import com.lanmeto.anyshare.zfive.global.ErrorMessageHelper;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.zfive.util.DateUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

public class Five_CustomVideoView extends FrameLayout implements View.OnClickListener {

	private ImageView backImage;
	private ImageView fullscreenButton;
	private ImageView pauseButton;
	private LinearLayout backLayout;
	private TextView titleText;
	private LinearLayout flingLine;
	private TextView gestureTimeText;
	private Five_CustomTextView totalTimeText;
	private Five_CustomTextView currentTimeText;
	private SeekBar progressSeekBar;
	private LinearLayout loadingLayout;
	private Button highClarityButton;
	private Button lowClarityButton;
	private ImageView centerPlayButton;
	RelativeLayout titleBar;
	FrameLayout surfaceContainer;

	private FrameLayout surfaceOuterFrame;
	private AudioManager audioManager;
	private GestureDetector gestureDetector;

	private Five_VideoSurfaceView videoSurface;
	private PlayViewClickListener playViewClickListener;
	public FullScreenClickListener fullScreenClickListener;

	private Context context = null;

	private String videoTitle;

	/**
	 * Delay before the shown title bar and controls are hidden again by hideControlsRunnable, in
	 * milliseconds as passed to postDelayed.
	 */
	private int hideDelayMillis = 5000;
	/**
	 * Owned copy created in initView; setTitle(VideoPlayInfo) copies the URLs and playState into
	 * it rather than keeping the caller's object, and the state methods write its bufferPercent.
	 */
	private VideoPlayInfo videoInfo = null;
	String currentTime = "00:00";
	/**
	 * Formatted once from the first duration passed to updateProgress and reused afterwards, so
	 * later duration values do not change the shown total.
	 */
	String totalTime = null;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the view; updateProgress posts message 100 here so the text and seek bar change on
	 * that thread whatever thread reports progress.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Only what 100 is handled; the bundle keys match those written in updateProgress.
			if(msg.what == 100){
				Bundle data = msg.getData();
				currentTimeText.setText(data.getString("current"));
				totalTimeText.setText(data.getString("total"));
				progressSeekBar.setProgress(data.getInt("progress"));
				
			}
		}
	};

	/**
	 * Posted by toggleControls when the controls are shown; after the delay it calls
	 * toggleControls again, which finds the title bar visible and hides both bars.
	 */
	private Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			toggleControls();
		}
	};
	private int pendingSeekPosition = -1; // -1 表示没有待执行的跳转

	/**
	 * 空实现的动画监听，子类按需覆写
	 */
	private static class EmptyAnimationListener implements Animation.AnimationListener {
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
	 * Dispatches taps from the views registered in initView. The back area casts the context to
	 * Activity, so the view must be created with an Activity context. Every other tap is dropped
	 * while no PlayViewClickListener is set.
	 */
	@Override
	public void onClick(View view) {
		if(view == backLayout){
			((Activity) context ).onBackPressed();
		} else {
			if (playViewClickListener == null) {
				return;
			} else {
				// The state code picks the action: 103 shows the idle state (code 100) and calls
				// onRetry, 104 shows the paused state (code 101) and calls onReplay, and any other
				// value shows the playing state (code 102) and calls onPlay.
				if (view == pauseButton || view == centerPlayButton) {
					// 103: 播放出错，104: 播放完成
					if (videoInfo.bufferPercent == 103) {
						showIdleState();
						playViewClickListener.onRetry();
					} else if (videoInfo.bufferPercent == 104) {
						showPausedState();
						playViewClickListener.onReplay();
					} else {
						showPlayingState();
						playViewClickListener.onPlay();
					}

				} else if (view == fullscreenButton) {
					if (fullScreenClickListener != null) {
						fullScreenClickListener.onFullScreenClick();
					}
				} else if (view == highClarityButton) {

					// High clarity is playState 0 and standard is 1. A missing URL shows a toast,
					// an already selected clarity does nothing, and otherwise the loading view is
					// shown and the state, button selection and listener switch together.
					if (videoInfo.HDUrl == null) {
						ToastUtils2.showToastSafely(getContext(),R.string.video_clarity_not_exist);
					} else if (videoInfo.playState == 0) {
						// 已是高清
					} else {
						showLoading();
						if (centerPlayButton.getVisibility() == View.VISIBLE) {
							centerPlayButton.setVisibility(View.GONE);
						}

						videoInfo.playState = 0;
						setVideoQingxiduBtnState(true);
						playViewClickListener.onSwitchToHighClarity(videoInfo.HDUrl);
					}

				} else if (view == lowClarityButton) {

					// Mirror of the high clarity branch, using playState 1 and standardUrl.
					if (videoInfo.standardUrl == null) {
						ToastUtils2.showToastSafely(getContext(),R.string.video_clarity_not_exist);
					} else if (videoInfo.playState == 1) {
						// 已是标清
					} else {
						showLoading();
						if (centerPlayButton.getVisibility() == View.VISIBLE) {
							centerPlayButton.setVisibility(View.GONE);
						}
						videoInfo.playState = 1;
						setVideoQingxiduBtnState(false);
						playViewClickListener.onSwitchToLowClarity(videoInfo.standardUrl);
					}
				}
			}
		}
	}

	public interface FullScreenClickListener{
		void onFullScreenClick();
	}

	public void setFullScreenClickListener(FullScreenClickListener fullScreenClickListener) {
		this.fullScreenClickListener = fullScreenClickListener;
	}

	public interface PlayViewClickListener {

		void onPlay();

		void onReplay();

		void onRetry();

		void onSwitchToHighClarity(String url);

		void onSwitchToLowClarity(String url);

		void onSeekTo(int pos);
	}

	/**
	 * 更新播放进度和时间
	 */
	public void updateProgress(long position, long duration) {

		currentTime = DateUtils.formatDuration(position);
		if (totalTime == null) totalTime = DateUtils.formatDuration(duration);
		// Scales position into the seek bar range; for example max 100, position 30000 and
		// duration 120000 give 25. duration must be non-zero, since the long division throws
		// ArithmeticException on 0.
		long progressScale = progressSeekBar.getMax() * position / duration;

		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("current", (currentTime));
		// The empty first argument makes the total read as " / " followed by the total time, with
		// the current time shown in its own text view.
		data.putString("total", String.format("%s / %s", "", totalTime));
		data.putInt("progress", (int) progressScale);
		msg.setData(data);
		msg.what = 100;
		handler.sendMessage(msg);
	}


	/**
	 * 初始化手势：音量、亮度调节和快进快退
	 * @param duration 视频总时长
	 */
	public void setupGestures(int duration, PlaybackProgressSource player) {

		// Must be called after setOnPlayViewClickListener, since a finished seek swipe calls that
		// listener directly.
		pauseButton.setImageResource(R.drawable.video_play);
		centerPlayButton.setVisibility(View.GONE);


		// The gesture listener draws its feedback into flingLine, backImage and gestureTimeText,
		// and only reports seek targets through the callback below instead of seeking itself.
		VideoGestureListener videoGestureListener = new VideoGestureListener(
				context, duration, player, audioManager,flingLine,backImage,gestureTimeText);
		videoGestureListener.setSeekListener(new VideoGestureListener.SeekListener() {
			@Override
			public void onSeekTo(int pos) {
				// Each scroll step overwrites the target, so only the last position reached before
				// the finger lifts is sent.
				pendingSeekPosition = pos;
			}
		});

		gestureDetector = new GestureDetector(context , videoGestureListener);

		// When the touch listener returns false, the frame's own onTouchEvent runs; being
		// long-clickable makes it consume ACTION_DOWN, so the MOVE and UP events of the same
		// gesture keep arriving here.
		surfaceOuterFrame.setLongClickable(true);

		surfaceOuterFrame.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				// 结束滑动时，执行待定的跳转并重置手势模式
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Every lift toggles the bars, so a tap shows hidden controls and hides shown
					// ones.
					toggleControls();
					flingLine.setVisibility(GONE);

					if(pendingSeekPosition >= 0) {
						showLoading();
						playViewClickListener.onSeekTo(pendingSeekPosition);
						// Resetting the position to 0 and the play state away from 3 makes the
						// next seek swipe re-read its start position from the player.
						videoGestureListener.setCurrentPosition(0);
						videoGestureListener.setPlayState(0);
						pendingSeekPosition = -1;
					}

					// gestureMode is static, so clearing it here lets the next swipe pick volume,
					// brightness or seek afresh.
					VideoGestureListener.gestureMode = -1;
				}
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * 播放完成
	 */
	public void onPlaybackCompleted(){
		// Resets the bar and the time to the start and sets code 104, so the next play tap calls
		// onReplay.
		progressSeekBar.setProgress(0);
		currentTimeText.setText("00:00");
		totalTimeText.setText(String.format("%s / %s", "", totalTime));

		videoInfo.bufferPercent = 104;
		pauseButton.setImageResource(R.drawable.study_video_pause);
		centerPlayButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 播放出错
	 */
	public void showPlayError(int errorCode){
		ErrorMessageHelper.showErrorWithDetail(context ,errorCode,videoTitle,ResourceUtil.getString(R.string.video_play_error, context));
		pauseButton.setImageResource(R.drawable.study_video_pause);
		centerPlayButton.setVisibility(View.VISIBLE);
		// Code 103 makes the next play tap call onRetry.
		videoInfo.bufferPercent = 103;
	}

	/**
	 * 显示或隐藏标题栏和控制栏
	 */
	private void toggleControls() {
		// The title bar's visibility alone decides the direction; the bottom bar follows the same
		// direction whatever its own visibility.
		if (titleBar.getVisibility() == View.VISIBLE) {
			// Cancelling the pending auto-hide keeps it from toggling the bars back on after they
			// are hidden.
			handler.removeCallbacks(hideControlsRunnable);
			titleBar.clearAnimation();
			Animation titleAnimOut = AnimationUtils.loadAnimation(context ,R.anim.option_leave_from_top);
			// The bars stay VISIBLE until the leave animations end, when the listeners below set
			// them to GONE.
			titleAnimOut.setAnimationListener(new HideTitleAnimationListener(this));
			titleBar.startAnimation(titleAnimOut);

			// 隐藏动画
			surfaceContainer.clearAnimation();
			Animation controlsAnimOut = AnimationUtils.loadAnimation(context, R.anim.option_leave_from_bottom);
			controlsAnimOut.setAnimationListener(new HideBottomAnimationListener(this));
			surfaceContainer.startAnimation(controlsAnimOut);
		} else {
			titleBar.setVisibility(View.VISIBLE);
			titleBar.clearAnimation();
			Animation titleAnimIn = AnimationUtils.loadAnimation(context, R.anim.option_entry_from_top);
			titleBar.startAnimation(titleAnimIn);

			surfaceContainer.setVisibility(View.VISIBLE);
			surfaceContainer.clearAnimation();
			Animation controlsAnimIn = AnimationUtils.loadAnimation(context, R.anim.option_entry_from_bottom);
			surfaceContainer.startAnimation(controlsAnimIn);

			// 延时自动隐藏
			handler.removeCallbacks(hideControlsRunnable);
			// Removing first keeps only one auto-hide pending, so each show restarts the full
			// delay.
			handler.postDelayed(hideControlsRunnable, hideDelayMillis);
		}
	}

	/**
	 * 标题栏隐藏动画结束后隐藏标题栏
	 */
	private static class HideTitleAnimationListener extends EmptyAnimationListener {
		// 成员变量
		private  final Five_CustomVideoView outer;
		private HideTitleAnimationListener(Five_CustomVideoView customvideoview) {
			outer = customvideoview;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			super.onAnimationEnd(animation);
			outer.titleBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 控制栏隐藏动画结束后隐藏控制栏
	 */
	private static class HideBottomAnimationListener extends EmptyAnimationListener {
		// 成员变量
		private final Five_CustomVideoView outer;

		private HideBottomAnimationListener(Five_CustomVideoView customvideoview) {
			outer = customvideoview;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			super.onAnimationEnd(animation);
			outer.surfaceContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏加载动画
	 */
	public void hideLoading(){
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * This and the two methods below each write one state code that onClick reads on the next play
	 * tap; this one is code 100 and also shows the loading view.
	 */
	public void showIdleState(){
		showLoading();
		centerPlayButton.setVisibility(View.GONE);
		videoInfo.bufferPercent = 100;
	}

	public void showPlayingState(){
		videoInfo.bufferPercent = 102;
		pauseButton.setImageResource(R.drawable.study_video_pause);
		centerPlayButton.setVisibility(View.VISIBLE);
	}

	public void showPausedState(){
		videoInfo.bufferPercent = 101;
		pauseButton.setImageResource(R.drawable.video_play);
		centerPlayButton.setVisibility(View.GONE);
	}

	/**
	 * 显示加载动画
	 */
	public void showLoading(){
		loadingLayout.setVisibility(View.VISIBLE);
	}

	public SurfaceView getSv_play() {
		return videoSurface;
	}

	public SeekBar getSkbProgress() {
		return progressSeekBar;
	}

	public Five_CustomVideoView(Context context) {
		super(context);
		initView(context);
	}

	public Five_CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public Five_CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setOnPlayViewClickListener(PlayViewClickListener listener) {
		this.playViewClickListener = listener;
	}

	public void setSeekBarScrollListener(SeekBar.OnSeekBarChangeListener listener) {
		progressSeekBar.setOnSeekBarChangeListener(listener);

	}

	/**
	 * 设置标题及清晰度信息
	 */
	public void setTitle(VideoPlayInfo videoPlayInfo) {
		// Copies the fields one by one and leaves this view's bufferPercent untouched, so a new
		// title does not reset the state code.
		titleText.setText(videoPlayInfo.name);
		videoTitle = videoPlayInfo.name;
		videoInfo.playState = videoPlayInfo.playState;
		videoInfo.HDUrl = videoPlayInfo.HDUrl;
		videoInfo.standardUrl = videoPlayInfo.standardUrl;

	}

	/**
	 * 切换高清、标清按钮的选中状态
	 */
	public void setVideoQingxiduBtnState(boolean isHighQuality){
		// Exactly one of the two buttons is selected at a time.
		highClarityButton.setSelected(isHighQuality);
		lowClarityButton.setSelected(!isHighQuality);
	}

	public void setFullScreenIcon(boolean isFullScreen) {
		fullscreenButton.setImageResource(isFullScreen ? R.drawable.study_video_no_fullscreen : R.drawable.study_video_fullscreen);
	}

	/**
	 * Must run before any other method, since every field used elsewhere is set here; all three
	 * constructors call it.
	 */
	public void initView(Context context) {
		this.context = context;
		initAudioManager();
		videoInfo = new VideoPlayInfo();
		// Inflating with this as root attaches the layout to this view and returns this view, so
		// viewGroup is the custom view itself and the layout params below apply to it.
		FrameLayout viewGroup = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.zfive_video_custom, this);
		viewGroup.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

		surfaceOuterFrame=  (FrameLayout)viewGroup.findViewById(R.id.surface_wai_frame);
		videoSurface = (Five_VideoSurfaceView) viewGroup.findViewById(R.id.surfaceView);
		surfaceContainer = (FrameLayout) viewGroup.findViewById(R.id.surfaceRelLayout);

		titleBar = (RelativeLayout) viewGroup.findViewById(R.id.rl_title);
		titleText = (TextView)viewGroup.findViewById(R.id.tv_video_title);
		backLayout = (LinearLayout) viewGroup.findViewById(R.id.ll_back);

		// :暂停，全屏，清晰度
		progressSeekBar = (SeekBar) viewGroup.findViewById(R.id.video_skb1);
		pauseButton = (ImageView) viewGroup.findViewById(R.id.puseBtn);
		fullscreenButton = (ImageView) viewGroup.findViewById(R.id.fullscreen);
		highClarityButton = (Button) viewGroup.findViewById(R.id.video_high_px);
		lowClarityButton = (Button) viewGroup.findViewById(R.id.video_low_px);

		// :滑动
		backImage = (ImageView) viewGroup.findViewById(R.id.video_back_up);
		flingLine = (LinearLayout) viewGroup.findViewById(R.id.video_fling_line);
		gestureTimeText = (TextView) viewGroup.findViewById(R.id.video_time3);
		currentTimeText = (Five_CustomTextView) viewGroup.findViewById(R.id.video_time_current);
		totalTimeText = (Five_CustomTextView) viewGroup.findViewById(R.id.video_time_totol);

		centerPlayButton = (ImageView) viewGroup.findViewById(R.id.img_video_play);
		loadingLayout = (LinearLayout) viewGroup.findViewById(R.id.ll_loading);
		// Loading starts visible and stays so until a caller calls hideLoading.
		showLoading();


		// 设置监听
		pauseButton.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		centerPlayButton.setOnClickListener(this);
		surfaceContainer.setOnClickListener(this);
		highClarityButton.setOnClickListener(this);
		lowClarityButton.setOnClickListener(this);
	}

	private void initAudioManager() {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}



}
