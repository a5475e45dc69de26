/*
 * A SurfaceView that sizes itself to keep the aspect ratio of a video whose width and height are
 * set from outside. The setters only store the size, so a layout pass must follow before onMeasure
 * applies them.
 */
package com.lanmeto.anyshare.zfive.appwidght.videoplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class Five_VideoSurfaceView extends SurfaceView {

	private int videoHeight;
	private int videoWidth;

	public Five_VideoSurfaceView(Context context) {
		super(context);
	}

	public Five_VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Five_VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public int getVideoWidth() {
		postInvalidate();
		return videoWidth;
	}

	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		// 按视频宽高比调整测量尺寸
		if (videoWidth > 0 && videoHeight > 0) {
			// Compares the two ratios by cross-multiplying and shrinks the side that is too long;
			// for a 1920x1080 video in a 1080x1080 space, 1920*1080 > 1080*1080, so height becomes
			// 1080*1080/1920 = 607.
			if (videoWidth * height > width * videoHeight) {
				height = width * videoHeight / videoWidth;
			} else if (videoWidth * height < width * videoHeight) {
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	public void setVideoHeight(int videoHeight){
		this.videoHeight = videoHeight;
	}

	public void setVideoWidth(int videoWidth){
		this.videoWidth = videoWidth;
	}
}
