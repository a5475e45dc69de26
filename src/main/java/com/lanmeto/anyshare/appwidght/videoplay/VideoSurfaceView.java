/*
 * Sizes the surface to keep the video's aspect ratio once the video width and height are set; the
 * setters only store values, so a new size takes effect on the next measure pass.
 */
package com.lanmeto.anyshare.appwidght.videoplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView {
    private int videoWidth;
    private int videoHeight;

    public int getVideoHeight() {
        return this.videoHeight;
    }

    public int getVideoWidth() {
        postInvalidate();
        return this.videoWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int targetWidth = getDefaultSize(videoWidth, widthMeasureSpec);
        int targetHeight = getDefaultSize(videoHeight, heightMeasureSpec);
        // getDefaultSize takes the spec size under AT_MOST or EXACTLY and the video size under
        // UNSPECIFIED. The side that fits is kept and the other shrinks: a 1920 by 1080 video in
        // 1080 by 1080 gets a height of 1080 * 1080 / 1920 = 607.
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * targetHeight > targetWidth * videoHeight) {
                targetHeight = targetWidth * videoHeight / videoWidth;
            } else if (videoWidth * targetHeight < targetWidth * videoHeight) {
                targetWidth = targetHeight * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(targetWidth, targetHeight);
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }


    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public VideoSurfaceView(Context context) {
        super(context);

    }

}
