/*
 * Animation listener that makes the picture preview's top bar GONE once its leave animation ends;
 * as EmptyAnimationListener is an inner class, it must be built with the enclosing activity.
 */
package com.lanmeto.anyshare.preview.ui;

import android.view.View;
import android.view.animation.Animation;

class HideTopTabAnimationListener extends PicturePreviewActivity.EmptyAnimationListener {

    final PicturePreviewActivity activity;

    HideTopTabAnimationListener(PicturePreviewActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        activity.rl_top_tab.setVisibility(View.GONE);
    }
}
