/*
 * Shows queued welcome messages one at a time. Each message is put into the text, slid left by the
 * view's width over 1.3 s, then faded out over 0.5 s. addMsg appends to the queue and starts
 * playback, and messages added while an animation runs wait in the list. The end listener drops
 * the message just shown and starts the next one.
 */
package com.elrelio.common.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 *  IM欢迎横幅
 */
class ImWelcomeBanner : TextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    private val msgList = ArrayList<String>()
    private var animatorSet: AnimatorSet? = null
    private var alphaAnimation: ObjectAnimator? = null
    private var translateAnimation: ObjectAnimator? = null

    /**
     * Stops a second animation from starting while one runs, and is cleared only in the end
     * listener.
     */
    internal var animating = false

    fun addMsg(msg: String) {
        with(msgList) {
            add(msg)
        }
        action()
    }

    fun action() {
        if (animating) return

        animating = true

        with(msgList) {
            if (isNotEmpty()) {
                // The head of the queue stays in the list until its animation ends and is removed
                // there, not here.
                text = msgList[0]
                if (translateAnimation == null) {
                    // This animator is built once and reused, so the slide distance is fixed by
                    // the width at the first message, plus 10 px so the text clears the edge.
                    translateAnimation = ObjectAnimator.ofFloat(
                        this@ImWelcomeBanner,
                        "translationX",
                        0f,
                        -width.toFloat() - 10,
                    ).apply {
                        duration = 1300L
                    }
                }
                if (alphaAnimation == null) {
                    alphaAnimation =
                        ObjectAnimator.ofFloat(this@ImWelcomeBanner, "alpha", 1f, 0f).apply {
                            duration = 500L
                        }
                }

                // A new set with its own end listener is made for each message.
                animatorSet = AnimatorSet().apply {
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // Removes the message that was just shown before deciding whether
                            // another one follows.
                            removeAt(0)

                            animating = false
                            if (msgList.isNotEmpty()) {
                                action()
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {

                        }

                    })
                }
            }

            // Orders the fade to start after the slide finishes.
            animatorSet?.play(alphaAnimation)?.after(translateAnimation)
            animatorSet?.start()
        }

    }
}
