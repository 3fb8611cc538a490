/*
 * Animates a turntable-style cover: an arm view swings between 0° (playing) and 38° (paused), and
 * the cover spins without end while the arm rests at 0°. toggle moves the arm, and the end
 * listener of that move starts the spin, so the cover turns only once the arm has landed.
 * coverAnim is the single shared animator. stopCoverAnim cancels it and sets it to null, and
 * createCoverAnim replaces it with one that starts at the cover's current angle.
 */
package com.elrelio.logic.sys.courseaudio

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

class CourseAudioCoverAnimController(private val cover: View,
                                     private val arm: View,
                                     private var speed: Float) {
    private var coverAnim: ObjectAnimator? = null

    private val coverAnimDuration: Long
        get() = (20000L / speed).toLong()


    fun updateSpeed(speed: Float) {
        this.speed = speed

        // Running state is read first because stopCoverAnim sets coverAnim to null.
        val running = coverAnim?.isRunning == true
        stopCoverAnim()
        createCoverAnim()
        if (running) {
            coverAnim?.start()
        }
    }

    fun cancel() {
        arm.animate().cancel()
        coverAnim?.cancel()
        resetCoverAnim(false)
    }

    fun toggle(playing: Boolean, dur: Long) {
        // Pivot near the top-right corner, so the arm swings about its hinge.
        arm.pivotX = arm.width * 0.95f
        arm.pivotY = arm.height * 0.15f
        arm.animate()
                .rotation(if (playing) 0f else 38f)
                .setDuration(dur)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Checks the arm's final angle rather than playing, so a move that ends at
                        // 38° never starts the spin.
                        if (arm.rotation == 0f) {
                            startCoverAnim()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                .start()
        // On pause the spin stops at once, without waiting for the arm to finish swinging.
        if (!playing) {
            stopCoverAnim()
        }
    }

    /**
     * Passing false snaps the cover to 0°, and passing true eases it back over 200 ms.
     */
    fun resetCoverAnim(whitAnim: Boolean = true) {
        stopCoverAnim()
        if (!whitAnim) {
            cover.rotation = 0f
        } else {
            cover.animate().setDuration(200L).rotation(0f).start()
        }
    }

    private fun createCoverAnim() {
        coverAnim?.cancel()
        val cr = cover.rotation
        // Runs from the current angle to 360° past it, so a restarted spin continues without a
        // jump.
        coverAnim = ObjectAnimator.ofFloat(cover, "rotation", cr, cr + 360f).apply {
            duration = coverAnimDuration
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    private fun startCoverAnim() {
        createCoverAnim()
        coverAnim!!.start()
    }

    private fun stopCoverAnim() {
        coverAnim?.cancel()
        coverAnim = null
    }
}
