/*
 * Plays a video with Android's MediaPlayer on the surface of a Five_CustomVideoView and mirrors
 * player state into that view. play() resets the player, attaches the surface if it is already
 * valid, sets the source, prepares asynchronously and registers the listeners. onPrepared then
 * seeks to the requested start position, starts playback, sets up gestures and starts a progress
 * timer that ticks once a second. The view's seek bar, clarity, replay, retry and play/pause
 * requests are routed back into the player. release() stops the timer and frees the player under
 * the same lock the timer task takes, so a pending tick returns once the player is null.
 */
package com.lanmeto.anyshare.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import com.lanmeto.anyshare.video.bean.VideoPlayInfo;
import com.lanmeto.anyshare.zfive.appwidght.videoplay.Five_CustomVideoView;
import com.lanmeto.anyshare.zfive.appwidght.videoplay.Five_VideoSurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class SystemVideoPlayManager implements
		SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener,PlaybackProgressSource

{
	String tag="VieoPlayManager";

	/**
	 * Set to null by release() and created again by the next play().
	 */
	public MediaPlayer mediaPlayer; // 播放器
	private SurfaceHolder surfaceHolder;
	private SeekBar seekBar;

	private int videoWidth;
	private int videoHeight;
	private Five_VideoSurfaceView surfaceView; // 画面显示

	public Five_CustomVideoView view; // 播放器UI



	/**
	 * Registering this object as the holder callback lets surfaceCreated attach the display once
	 * the surface exists; the player made here gets its listeners only when play() runs.
	 */
	public SystemVideoPlayManager(Five_CustomVideoView videoPlayView,Context context) {
		this.view=videoPlayView;
		this.seekBar = videoPlayView.getSkbProgress();
		// 获取视频播放视图
		this.surfaceView = (Five_VideoSurfaceView) videoPlayView.getSv_play();
		// 获取视图持有者，并且添加Callback接口
		this.surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setKeepScreenOn(true);
		surfaceView.requestFocus();

		this.mediaPlayer = new MediaPlayer();
	}

	/**
	 * paused records a user pause so resume() leaves it alone; in this class showPlayingState
	 * always accompanies a pause and showPausedState accompanies playback.
	 */
	public void togglePlayPause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			view.showPlayingState();
			paused=true;
		} else {
			mediaPlayer.start();
			view.showPausedState();
			paused=false;
		}
	}

	/**
	 * Called at the end of every play(), so each load hooks this object to all player callbacks
	 * and wires the view's seek bar and buttons to the player again.
	 */
	public void initListeners() {

		if (mediaPlayer != null) {

			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		}

		view.setSeekBarScrollListener(new SeekBar.OnSeekBarChangeListener() {
			int progress;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The loading indicator shown when the drag began is hidden by onSeekComplete.
				mediaPlayer.seekTo(progress);
				mediaPlayer.start();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				view.showLoading();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Converts bar position to milliseconds: with max 1000, duration 120000 and
				// progress 250, the target is 250*120000/1000 = 30000. The int product
				// progress*duration must stay within Integer.MAX_VALUE.
				this.progress=progress*mediaPlayer.getDuration()/seekBar.getMax();
			}
		});

		view.setOnPlayViewClickListener(new Five_CustomVideoView.PlayViewClickListener() {
			@Override
			public void onSwitchToLowClarity(String title) {
				// Reloads the other URL from the current position; play() resets the player and
				// onPrepared seeks back to that position.
				play(videoItem.standardUrl, mediaPlayer.getCurrentPosition());
				view.showPausedState();
			}

			@Override
			public void onSwitchToHighClarity(String title) {
				play(videoItem.HDUrl, mediaPlayer.getCurrentPosition());
				view.showPausedState();
			}

			@Override
			public void onSeekTo(int position) {
				mediaPlayer.seekTo(position);
				mediaPlayer.start();
				view.showPausedState();
			}

			@Override
			public void onReplay() {
				// Reloads the URL last given to play(), from the start.
				play(url, 0);
				view.showPausedState();
			}

			@Override
			public void onRetry() {
				mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
				mediaPlayer.start();
				view.showPausedState();
			}

			@Override
			public void onPlay() {
				togglePlayPause();
			}
		});


	}

	private Timer timer;
	/**
	 * Every call schedules one more task on the shared Timer: the first run comes after 5 ms, then
	 * one every 1000 ms. Each run takes the manager's lock and updates the view only while the
	 * player is playing.
	 */
	public void startProgressTimer(){
		if (timer==null)
			timer=new Timer();

		TimerTask timerTask=new TimerTask() {
			@Override
			public void run() {
				synchronized (SystemVideoPlayManager.this) {
				if (mediaPlayer==null)
					return;
				if (mediaPlayer.isPlaying()){
					view.updateProgress(mediaPlayer.getCurrentPosition(),mediaPlayer.getDuration());
				}
				}
			}
		};

		timer.schedule(timerTask,5,1000);
	}
	/**
	 * The timer is nulled because a cancelled Timer cannot schedule again, so the next
	 * startProgressTimer makes a new one.
	 */
	public void release() {
		synchronized (this) {
		if (mediaPlayer != null) {
			if (timer!=null)
				timer.cancel();
			timer=null;
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		}
	}

	/**
	 * Set only by togglePlayPause.
	 */
	private boolean paused;
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		seekBar.setSecondaryProgress(percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion reaches the view only if the video has a non-zero size and onPrepared has
		// run.
		if (mediaPlayer != null) {
			videoWidth = mediaPlayer.getVideoWidth();
			videoHeight = mediaPlayer.getVideoHeight();
			if (videoWidth > 0 && videoHeight > 0) {
				if(prepared){
					view.onPlaybackCompleted();
				}
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		view.showPlayError(what);
		return true;
	}

	/**
	 * Set by onPrepared; nothing in this class sets it back to false.
	 */
	public boolean prepared=false;
	@Override
	public void onPrepared(MediaPlayer mp) {

		if (mediaPlayer != null) {
			videoWidth = mediaPlayer.getVideoWidth();
			videoHeight = mediaPlayer.getVideoHeight();

			surfaceView.setVideoWidth(videoWidth);
			surfaceView.setVideoHeight(videoHeight);
			// With a zero size there is no seek, no start and no timer, yet prepared still becomes
			// true.
			if (videoHeight != 0 && videoWidth != 0) {
				// A clarity switch at 45000 ms passes 45000 here, so the new stream resumes at
				// that point; a plain load passes 0.
				if (startPosition >= 0) {
					mp.seekTo(startPosition);
					surfaceView.requestLayout();
					surfaceView.invalidate();
				}
				mp.start();
				view.setupGestures(mediaPlayer.getDuration(),this);
				startProgressTimer();
			}
			prepared=true;
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Seek-bar and onSeekTo seeks start the player straight away, so the view is set to its
		// playing display.
		view.hideLoading();
		view.showPausedState();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (mediaPlayer != null) {
			videoWidth = mediaPlayer.getVideoWidth();
			videoHeight = mediaPlayer.getVideoHeight();
			if (videoWidth != 0 && videoHeight != 0) {
				surfaceHolder.setFixedSize(videoWidth, videoHeight);
				surfaceView.requestLayout();
			}
		}
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder.setFormat(PixelFormat.RGBA_8888);
		// Covers a play() that ran before the surface was valid.
		mediaPlayer.setDisplay(surfaceHolder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// paused is left false here, so a later resume() starts playback again.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				view.showPlayingState();
			}
		}
	}

	private String url;
	public int startPosition = 0;
	public void play(String url, int startPosition) {
		this.url=url;
		this.startPosition=startPosition;
		try {
			if (mediaPlayer == null)
				mediaPlayer = new MediaPlayer();
			// reset() returns a reused player to the idle state, the only state in which
			// setDataSource is accepted.
			mediaPlayer.reset();
			if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid())
				mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();

			initListeners();
			}catch(Exception e){
			// -1 marks a failure to set the source or begin preparing, as opposed to a player
			// error code.
			view.showPlayError(-1);
		}
	}

	/**
	 * Starts only if the player is idle and the user did not pause it.
	 */
	public void resume() {
		if (!mediaPlayer.isPlaying()&&!paused) {
				mediaPlayer.start();
				view.showPausedState();
		}
	}
	private VideoPlayInfo videoItem;
	/**
	 * Must be called before a clarity switch, since those read its URLs; playState -1 leaves the
	 * clarity button as it is, and 0 passes true.
	 */
	public void setVideoItem(VideoPlayInfo videoItem) {
		this.videoItem=videoItem;
		if (videoItem.playState != -1) {
			view.setVideoQingxiduBtnState(videoItem.playState==0);
		}
		view.setTitle(videoItem);
	}

	@Override
	public int getProgress() {
		// 0 once released.
		return mediaPlayer!=null?mediaPlayer.getCurrentPosition():0;
	}

}
