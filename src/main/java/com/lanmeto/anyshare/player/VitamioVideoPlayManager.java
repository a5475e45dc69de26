/*
 * Plays a video with Vitamio's MediaPlayer on the surface of a Five_CustomVideoView and mirrors
 * player state into that view. The length comes from videoItem.timestamp rather than from the
 * player, so setVideoItem must run before preparation or seeking. play() clears prepared, releases
 * the display, resets, sets the source, prepares asynchronously and registers listeners.
 * onPrepared only seeks to the start position and starts the progress timer; playback itself
 * begins in onSeekComplete. release() frees the player under the monitor that the timer task
 * locks, so a pending tick returns once the player is null.
 */
package com.lanmeto.anyshare.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import com.lanmeto.anyshare.video.bean.VideoPlayInfo;
import com.lanmeto.anyshare.zfive.appwidght.videoplay.Five_CustomVideoView;
import com.lanmeto.anyshare.zfive.appwidght.videoplay.Five_VideoSurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class VitamioVideoPlayManager implements
		SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener,PlaybackProgressSource

{
	String tag="VieoPlayManager";
	/**
	 * Needed to create the Vitamio player, both here and in play().
	 */
	private Context context;
	public MediaPlayer mediaPlayer; // 播放器
	private SurfaceHolder surfaceHolder;
	private SeekBar seekBar;

	private int videoWidth;
	private int videoHeight;
	private Five_VideoSurfaceView surfaceView; // 画面显示

	public Five_CustomVideoView view; // 播放器UI

	public VitamioVideoPlayManager(Five_CustomVideoView videoPlayView,Context context) {
		this.context=context;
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

		this.mediaPlayer = new MediaPlayer(context);
	}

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
			long progress;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mediaPlayer.seekTo(progress);
				mediaPlayer.start();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				view.showLoading();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// timestamp is a long, so the product is computed in long: with max 1000,
				// timestamp 600000 and progress 500, the target is 500*600000/1000 = 300000.
				this.progress=progress*videoItem.timestamp/seekBar.getMax();
			}
		});

		view.setOnPlayViewClickListener(new Five_CustomVideoView.PlayViewClickListener() {
			@Override
			public void onSwitchToLowClarity(String title) {
				// Reloads the other URL from the current position; onPrepared seeks there, and
				// onSeekComplete starts it.
				play(videoItem.standardUrl, mediaPlayer.getCurrentPosition());
			}

			@Override
			public void onSwitchToHighClarity(String title) {
				play(videoItem.HDUrl, mediaPlayer.getCurrentPosition());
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
	 * Each call adds a task to the shared Timer: the first run comes after 5 ms, then one every
	 * 1000 ms, on the timer thread and under the manager's lock.
	 */
	public void startProgressTimer(){
		if (timer==null)
			timer=new Timer();

		TimerTask timerTask=new TimerTask() {
			@Override
			public void run() {
				synchronized (VitamioVideoPlayManager.this) {
				if (mediaPlayer==null)
					return;
				if (mediaPlayer.isPlaying()){
					// A timestamp of 0 has no length to scale by, so 1000/1000 fills the bar
					// instead of dividing by zero.
					if (videoItem.timestamp==0){// 时长为0时进度显示为满
						view.updateProgress(1000L,1000L);
					}else {
						// The position is reported against timestamp, in the same units as the
						// player position.
						view.updateProgress(mediaPlayer.getCurrentPosition(),videoItem.timestamp);
					}
				}
				}
			}
		};

		timer.schedule(timerTask,5,1000);
	}

	/**
	 * The method's monitor is the same object the timer task synchronizes on.
	 */
	public synchronized void release() {
		if (mediaPlayer != null) {
			if (timer!=null) {
				timer.cancel();
				timer=null;
			}
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Set only by togglePlayPause, and checked by resume().
	 */
	private boolean paused;
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		seekBar.setSecondaryProgress(percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mediaPlayer != null) {
			videoWidth = mediaPlayer.getVideoWidth();
			videoHeight = mediaPlayer.getVideoHeight();
			// Completion reaches the view only for a non-zero video size after onPrepared, and
			// play() clears prepared for each new load.
			if (videoWidth > 0 && videoHeight > 0) {
				if(prepared){
					view.onPlaybackCompleted();
				}
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		view.showPlayError(what);
		// Returning true marks the error as handled by this listener.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		if (mediaPlayer != null) {
			videoWidth = mediaPlayer.getVideoWidth();
			videoHeight = mediaPlayer.getVideoHeight();

			surfaceView.setVideoWidth(videoWidth);
			surfaceView.setVideoHeight(videoHeight);
			// With a zero size there is no seek, so nothing starts playback, and the timer is not
			// started either.
			if (videoHeight != 0 && videoWidth != 0) {
				if (startPosition >= 0) {
					mp.seekTo(startPosition);
					surfaceView.requestLayout();
					surfaceView.invalidate();
				}
				// The timestamp is narrowed to int for the gesture setup.
				view.setupGestures((int)videoItem.timestamp,this);
				startProgressTimer();
			}
			prepared=true;
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		view.hideLoading();
		view.showPausedState();
		// Runs after every completed seek, including the one onPrepared issues, so this is where a
		// newly loaded video begins to play.
		mp.start();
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
		mediaPlayer.setDisplay(surfaceHolder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// paused stays false here, so resume() starts playback again once preparation is done.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				view.showPlayingState();
			}
		}
	}

	private String url;
	public long startPosition = 0;
	public boolean prepared=false;
	public void play(String url, long startPosition) {
		this.url=url;
		this.startPosition=startPosition;
		// Cleared for each load, so resume() and onCompletion ignore the player until onPrepared
		// runs again.
		prepared=false;
		try {
			if (mediaPlayer == null)
				mediaPlayer = new MediaPlayer(context);
			// The display is released before reset() on every play, and set again while the surface exists.
			mediaPlayer.releaseDisplay();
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

	public void resume() {
		// A player still preparing is left to onSeekComplete: start() then would put it in its error state.
		if (prepared&&!mediaPlayer.isPlaying()&&!paused) {
			mediaPlayer.start();
			view.showPausedState();
		}
	}

	private VideoPlayInfo videoItem;
	/**
	 * Must be called before onPrepared and before any seek-bar drag, since both read timestamp;
	 * playState -1 leaves the clarity button as it is.
	 */
	public void setVideoItem(VideoPlayInfo videoItem) {
		this.videoItem=videoItem;
		if (videoItem.playState != -1) {
			view.setVideoQingxiduBtnState(videoItem.playState==0);
		}
		view.setTitle(videoItem);
	}

	public void setTitle(String title) {
		view.setTitle(title);
	}

	@Override
	public int getProgress() {
		// The player reports a long position, narrowed to int here; 0 once released.
		return mediaPlayer!=null?(int)mediaPlayer.getCurrentPosition():0;
	}

}
