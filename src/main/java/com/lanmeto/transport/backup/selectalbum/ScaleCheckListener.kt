/*
 * Plays a short pulse animation on any checkable button each time its checked state changes,
 * whether a tap or code changed it.
 */
package com.lanmeto.transport.backup.selectalbum

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.widget.CompoundButton

object ScaleCheckListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The keyframes grow the view from half size to 1.3x, then ease back to 1, over 150 ms. X
        // and Y share them, so the view scales evenly.
        var scales = floatArrayOf(0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1f)
        var animatorSet = AnimatorSet()
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(buttonView, "scaleX", *scales),
                ObjectAnimator.ofFloat(buttonView, "scaleY", *scales)
        )
        animatorSet?.duration = 150
        animatorSet?.start()

    }

}
