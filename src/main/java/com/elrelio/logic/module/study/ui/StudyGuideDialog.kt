/*
 * Shows a one-time guide overlay on the study home page that points at the on-screen position of a
 * given view. showIfFirst checks the FirstGuide.Study flag, waits for the view's pre-draw pass,
 * captures the view's screen rectangle and opens the dialog with it. The two guide views are
 * hidden in onAttach. In onAppear they are positioned from that rectangle and the title bar
 * height, then revealed.
 */
package com.elrelio.logic.module.study.ui

import android.animation.Animator
import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.elneren.common.ext.onPreDraw
import com.elrelio.logic.R
import com.elrelio.logic.sys.utils.FirstGuide
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper
import per.goweii.statusbarcompat.StatusBarCompat

/**
 * 学习首页首次引导弹窗
 */
class StudyGuideDialog(context: Context, private val vMyCourseRect: Rect) : DialogLayer(context) {
    companion object {

        fun showIfFirst(context: Context, vMyCourse: View) {
            if (!FirstGuide.Study.isFirstUse()) {
                return
            }
            // Pre-draw runs after layout, so the width, height and screen location read here are
            // final.
            vMyCourse.onPreDraw {
                val location = intArrayOf(0, 0)
                vMyCourse.getLocationOnScreen(location)
                // For example, location (40, 600) and size 300x120 give left 40, top 600, right
                // 340 and bottom 720.
                val rect = Rect().apply {
                    left = location[0]
                    top = location[1]
                    right = left + vMyCourse.width
                    bottom = top + vMyCourse.height
                }
                StudyGuideDialog(context, rect).show()
            }
        }

    }

    init {
        contentView(R.layout.dialog_study_guide)
        backgroundColorRes(R.color.colorTranslucentBlack)
        cancelableOnClickKeyBack(false)
        cancelableOnTouchOutside(false)
        contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View): Animator {
                return AnimatorHelper.createAlphaInAnim(target)
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createAlphaOutAnim(target)
            }

        })

        // The back key and outside touches cannot close the guide, so this button is the only
        // dismissal set up here, and only it records the guide as used.
        onClickToDismiss({ _, _ ->
            FirstGuide.Study.setUsed()
        }, R.id.dialog_study_guide_tv_know)
    }


    override fun onAttach() {
        super.onAttach()
        // Both guide views start transparent so they are never seen at their layout positions
        // before onAppear moves them.
        val vSchedule = requireView<View>(R.id.dialog_study_guide_iv_schedule)
        vSchedule.alpha = 0f

        val vMyCourse = requireView<View>(R.id.dialog_study_guide_tv_my_course)
        vMyCourse.alpha = 0f
    }

    override fun onAppear() {
        super.onAppear()

        val vSchedule = requireView<View>(R.id.dialog_study_guide_iv_schedule)
        vSchedule.alpha = 1f
        (vSchedule.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Places the schedule hint under the title bar, overlapping it by 10dp; for example, a
            // 72px status bar and a 132px title at density 3 give 72 + 132 - 30 = 174px.
            topMargin = StatusBarCompat.getHeight(vSchedule.context) +
                    vSchedule.context.resources.getDimension(R.dimen.common_title_height).toInt() -
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10f, vSchedule.context.resources.displayMetrics
                    ).toInt()
        }
        vSchedule.requestLayout()

        val vMyCourse = requireView<View>(R.id.dialog_study_guide_tv_my_course)
        vMyCourse.alpha = 1f
        (vMyCourse.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Centres the view over the captured screen rectangle: left 100, width 300 and own
            // width 200 give 100 + 50 = 150.
            leftMargin = vMyCourseRect.left +
                    ((vMyCourseRect.width() - vMyCourse.width) / 2f).toInt()
            topMargin = vMyCourseRect.top
        }
        vMyCourse.requestLayout()
    }
}
