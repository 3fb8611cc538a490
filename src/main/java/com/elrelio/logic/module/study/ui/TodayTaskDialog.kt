/*
 * Builds the today-task dialog and defines a three-stage exit animation that flies the dialog's
 * content toward today's cell on a calendar. todayTaskDialog configures an AnyLayer dialog that
 * only its close and confirm buttons can dismiss, and binds the task text and rounded backgrounds
 * into it. The private helpers form a chain in which each stage starts the next from its
 * onAnimationEnd. startAnim shrinks the root layout, playLottieAnim plays the Lottie view, and
 * translationAnim moves and shrinks the content before dismissing the dialog. The calendar's
 * on-screen position is passed unchanged through all three stages.
 */
package com.elrelio.logic.module.study.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.getLocalOnScreen
import com.elrelio.logic.R
import com.elrelio.logic.sys.widget.calendar.CalendarMonthView
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.ktx.doBindData
import per.goweii.anylayer.ktx.doOnClickToDismiss

/**
 * Returns the configured layer; nothing here calls show.
 */
fun Context.todayTaskDialog(task: String): DialogLayer {
    return AnyLayer.dialog(this)
        .contentView(R.layout.dialog_today_task)
        .backgroundDimDefault()
        .cancelableOnTouchOutside(false)
        .cancelableOnClickKeyBack(false)
        .doOnClickToDismiss(com.misalix.router.R.id.iv_close)
        .doOnClickToDismiss(R.id.tv_confirm)
        .doBindData {
            // A null content view skips all binding, leaving the default text and backgrounds.
            contentView?.let { contentView ->
                contentView.findViewById<TextView>(R.id.tv_task).text = task
                contentView.findViewById<ImageView>(R.id.bg_today_task).background =
                    ShapeBuilder().apply {
                        corner(18f, 18f)
                        gradient(GradientDrawable.Orientation.TOP_BOTTOM, "#FFC1D2FF", "#FFFFFFFF")
                    }.build()
                contentView.findViewById<RelativeLayout>(R.id.rl_root).background = ShapeBuilder().apply {
                    corner(18f)
                    solid(R.color.colorWhite)
                }.build()
            }
        }
}

/**
 * calendarViewLocalOnScreen holds the calendar's screen x at index 0 and its screen y at index 1.
 */
private fun startAnim(
    dialogLayer: DialogLayer,
    calendarViewLocalOnScreen: IntArray
) {
    val rootLayout =
        dialogLayer.contentView?.findViewById<RelativeLayout?>(R.id.rl_root) ?: return
    // With a single value, ofFloat animates from the current scale down to 0.
    val scaleXAnim = ObjectAnimator.ofFloat(rootLayout, View.SCALE_X, 0f)
    val scaleYAnim = ObjectAnimator.ofFloat(rootLayout, View.SCALE_Y, 0f)
    AnimatorSet().apply {
        playTogether(scaleXAnim, scaleYAnim)
        duration = 400L
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Android calls onAnimationEnd after a cancel too, so the Lottie stage runs even
                // if this set is cancelled.
                playLottieAnim(dialogLayer, calendarViewLocalOnScreen)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }.start()
}

private fun playLottieAnim(
    dialogLayer: DialogLayer,
    calendarViewLocalOnScreen: IntArray
) {
    val animView =
        dialogLayer.contentView?.findViewById<LottieAnimationView?>(R.id.anim_view) ?: return
    // The Lottie view becomes visible only after the root layout has shrunk away.
    animView.isVisible = true
    animView.addAnimatorListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            // Clears the dialog background view's image so that only the moving content remains
            // visible.
            dialogLayer.viewHolder.background.setImageDrawable(null)
            translationAnim(dialogLayer, calendarViewLocalOnScreen)
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    })
    animView.playAnimation()
}

private fun translationAnim(
    dialogLayer: DialogLayer,
    calendarViewLocalOnScreen: IntArray
) {
    dialogLayer.contentView?.let { contentView ->
        val animXY = contentView.findViewById<LottieAnimationView>(R.id.anim_view)
            .getLocalOnScreen()
        // The translation moves the Lottie view's top-left corner onto the calendar's. For
        // example, a Lottie view at (500, 900) and a calendar at (100, 300) give translateX = -400
        // and translateY = -600. These are absolute translation targets, so they assume
        // contentView starts untranslated.
        val translateX = -(animXY[0] - calendarViewLocalOnScreen[0])
        val translateY = -(animXY[1] - calendarViewLocalOnScreen[1])
        val toContentCenterX = AnimatorSet().apply {
            val xAnim = ObjectAnimator.ofFloat(
                contentView,
                View.TRANSLATION_X,
                translateX + CalendarMonthView.TODAY_X.toFloat()
            )
            val yAnim = ObjectAnimator.ofFloat(
                contentView,
                View.TRANSLATION_Y,
                translateY + CalendarMonthView.TODAY_Y.toFloat()
            )
            playTogether(xAnim, yAnim)
            duration = 300L
        }
        val toTodayCalendar = AnimatorSet().apply {
            val xAnim = ObjectAnimator.ofFloat(
                contentView,
                View.TRANSLATION_X,
                translateX + CalendarMonthView.TODAY_RIGHT_X.toFloat()
            )
            val yAnim = ObjectAnimator.ofFloat(
                contentView,
                View.TRANSLATION_Y,
                translateY + CalendarMonthView.TODAY_RIGHT_Y.toFloat()
            )
            // The content shrinks to zero while it moves to the TODAY_RIGHT offsets, so it
            // vanishes as it reaches that point.
            val scaleXAnim = ObjectAnimator.ofFloat(contentView, View.SCALE_X, 0f)
            val scaleYAnim = ObjectAnimator.ofFloat(contentView, View.SCALE_Y, 0f)
            playTogether(xAnim, yAnim, scaleXAnim, scaleYAnim)
            duration = 400L
        }
        AnimatorSet().apply {
            this.playSequentially(
                toContentCenterX,
                ObjectAnimator.ofFloat(contentView, "delay", 0f).apply { duration = 500L },
                toTodayCalendar
            )
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Dismisses the dialog once the whole sequence has run, which takes 300 + 500
                    // + 400 = 1200 ms.
                    dialogLayer.dismiss()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            start()
        }
    }
}
