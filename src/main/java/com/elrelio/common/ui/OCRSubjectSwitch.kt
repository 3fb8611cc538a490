/*
 * Shows a two-option toggle made of two labels and a background view, v_bg, that slides between
 * them. A click on tv_english slides v_bg right by tv_zonghe's width, and a click on tv_zonghe
 * slides it back to 0. When each slide starts, the two label colours swap and switchCallback
 * receives 0 or 3. The current side is read from v_bg's translationX, so a click on the side
 * already selected does nothing.
 */
package com.elrelio.common.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.elneren.common.util.getColor

import per.goweii.anylayer.utils.AnimatorListener

class OCRSubjectSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0, defStyleRes: Int = 0): LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Receives 0 when the left option is chosen and 3 when the right one is.
     */
    var switchCallback : ((index: Int) -> Unit)? = null
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_ocr_subject_switch, this, true)
    }

    /**
     * Click listeners are attached here, not in init, so they are set again each time the view is
     * attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewById<TextView>(R.id.tv_zonghe).setOnClickListener {
            transLeft()
        }
        findViewById<TextView>(R.id.tv_english).setOnClickListener {
            transRight()
        }
    }

    private var moveAnimator: ObjectAnimator? = null
    private var slidingLeft = false
    private fun transLeft() {
        val value = findViewById<View>(R.id.v_bg).translationX
        // Runs only when v_bg has moved away from 0, meaning the right option is showing,
        // and no slide to the left is still running.
        if (value > 0 && !(slidingLeft && moveAnimator?.isRunning == true)) {
            slidingLeft = true
            // Animates from tv_zonghe's width back to 0. The slide distance equals the left
            // label's width, so both labels are assumed to be the same width.
            moveAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.v_bg), "translationX",
                    findViewById<TextView>(R.id.tv_zonghe).width.toFloat(), 0f)
            moveAnimator?.duration = 300L
            moveAnimator?.addListener(object : AnimatorListener() {
                // Colours and the callback change at the start of the slide, not at its end.
                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                    super.onAnimationStart(animation, isReverse)
                    findViewById<TextView>(R.id.tv_zonghe).setTextColor(getColor(R.color.mba_primary_text_color))
                    findViewById<TextView>(R.id.tv_english).setTextColor(getColor(R.color.colorWhite))
                    switchCallback?.invoke(0)
                }
            })
            moveAnimator?.start()
        }
    }

    private fun transRight() {
        val value = findViewById<View>(R.id.v_bg).translationX
        // Runs only when v_bg sits exactly at 0, meaning the left option is showing.
        if (value == 0f) {
            slidingLeft = false
            moveAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.v_bg), "translationX",
                    0f, findViewById<TextView>(R.id.tv_zonghe).width.toFloat())
            moveAnimator?.duration = 300L
            moveAnimator?.addListener(object : AnimatorListener() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    findViewById<TextView>(R.id.tv_zonghe).setTextColor(getColor(R.color.colorWhite))
                    findViewById<TextView>(R.id.tv_english).setTextColor(getColor(R.color.mba_primary_text_color))
                    // The callback receives 3 here, not 1.
                    switchCallback?.invoke(3)
                }
            })
            moveAnimator?.start()
        }
    }
}
