/*
 * Shows a banner that slides down from the top with the number of remaining study tasks and a
 * five-second countdown, then slides back up. setTaskRemainNum stores the count, starts the timer
 * and sets showView to true. The showView setter drives everything: true slides the view in; false
 * slides it out, stops the timer and detaches the view from its parent. The close button, the
 * settings button and the end of the timer all hide the view through that setter.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.StudyPlanReminderActivity

class StudyReminderFloatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Setting the same value again returns early, so each animation and the detach run only once
     * per real change.
     */
    var showView = false
        set(value) {
            if (value == field) return
            field = value
            // If the view has not been laid out yet, it is measured against the parent's width,
            // and the status bar height is added to give the slide distance.
            var height = measuredHeight
            if (height == 0) {
                measure(
                    MeasureSpec.makeMeasureSpec(
                        (parent as? View)?.width ?: 0,
                        MeasureSpec.AT_MOST
                    ),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
                height = measuredHeight + BarUtils.getStatusBarHeight()

            }
            // The settings button works only while the view is shown, so it cannot fire during the
            // slide-out.
            findViewById<TextView>(R.id.tv_setting).isEnabled = showView
            if (showView) {
                visibility = View.VISIBLE
                TranslateAnimation(
                    0f, 0f, -height.toFloat(), 0f
                ).apply {
                    duration = 300
                    // fillAfter keeps the view at the animation's end position once the animation
                    // finishes.
                    fillAfter = true
                    startAnimation(this)
                }
            } else {
                TranslateAnimation(
                    0f, 0f, 0f, -height.toFloat(),
                ).apply {
                    duration = 300
                    fillAfter = true
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {
                        }

                        // After the slide-out the view detaches itself, so it must be added to a
                        // parent again before it can be shown.
                        override fun onAnimationEnd(animation: Animation?) {
                            visibility = View.GONE
                            (parent as? ViewGroup)?.removeView(this@StudyReminderFloatView)
                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                        }

                    })
                    startAnimation(this)
                }
                // Cancelling stops the countdown text from updating after an early hide by close
                // or settings.
                countDownTimer.cancel()
            }
        }
    var onGotoSetting: (() -> Unit)? = null
    private var taskCount = 0
    /**
     * The timer runs for 5 s and ticks every second. Remaining seconds are shown as millis/1000+1,
     * so 4300 ms shows 5 and 300 ms shows 1.
     */
    private val countDownTimer = object : CountDownTimer(5000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.tv_task_remain_num).text = String.format(
                context.getString(R.string.study_reminder_dialog_time),
                taskCount.toString(), ((millisUntilFinished / 1000) + 1).toString()
            )
        }

        override fun onFinish() {
            showView = false
        }
    }

    init {
        inflate(context, R.layout.dialog_study_reminder, this)
        setPaddingTop(BarUtils.getStatusBarHeight())
        findViewById<ImageView?>(R.id.iv_close)?.click {
            showView = false
        }
        // This opens the reminder settings screen, hides the banner and then notifies the caller.
        findViewById<TextView?>(R.id.tv_setting)?.click {
            context.internalStartActivity(
                StudyPlanReminderActivity::class.java
            )
            showView = false
            onGotoSetting?.invoke()
        }
    }

    /**
     * The count is stored before the timer starts so that the first tick already shows it.
     */
    fun setTaskRemainNum(taskNum: Int) {
        this.taskCount = taskNum
        countDownTimer.start()
        showView = true
    }
}
