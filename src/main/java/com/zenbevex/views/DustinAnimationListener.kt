/*
 * Animator listener that, once the watched animation ends, hides and unrotates the mic image and
 * rotates the cover back. It then slides both the dustin view and its cover left, and reveals the
 * text input and submit button only after the cover's slide finishes.
 */
package com.zenbevex.views

import android.animation.Animator
import android.view.View
import android.view.animation.DecelerateInterpolator

class DustinAnimationListener(private val activity: Orbit14QnAnswerActivity) : Animator.AnimatorListener{
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        activity.imageViewMic.visibility = View.INVISIBLE
        activity.imageViewMic.rotation = 0f
        // The cover's rotation reset runs from 50 to 200 ms, so it ends before the 250 ms delayed
        // slide starts.
        activity.dustin_cover.animate().rotation(0f).setDuration(150).setStartDelay(50).start()

        // The shift is 40 times activity.dp pixels; with dp of 2 both views move 80 pixels left.
        activity.dustin.animate().translationX(-40 * activity.dp).setDuration(200).setStartDelay(250).setInterpolator(DecelerateInterpolator()).start()
        activity.dustin_cover.animate().translationX(-40 * activity.dp).setDuration(200).setStartDelay(250).setInterpolator(
            DecelerateInterpolator()).setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // Only the cover's slide carries this listener; the dustin view uses the same timing,
            // so both finish together.
            override fun onAnimationEnd(animation: Animator) {
                activity.qnEditText.visibility = View.VISIBLE
                activity.submitButton.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        }).start()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
