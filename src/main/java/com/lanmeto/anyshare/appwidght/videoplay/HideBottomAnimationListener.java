/*
 * Sets the bottom bar GONE when its leave animation ends; toggleControls attaches it, and the
 * qualified super call gives the inner adapter its enclosing view.
 */
package com.lanmeto.anyshare.appwidght.videoplay;

import android.view.View;
import android.view.animation.Animation;

class HideBottomAnimationListener extends CustomVideoView.AnimationListenerAdapter {
    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        outerView.bottomBar.setVisibility(View.GONE);
    }

    final CustomVideoView outerView;

    HideBottomAnimationListener(CustomVideoView outerViewParameter) {
        outerViewParameter.super();
        outerView = outerViewParameter;
    }
}
