/*
 * Shows a guide layer that highlights two on-screen targets passed in as screen rectangles. On
 * appear it shifts both rectangles into the window's coordinates, then moves each hint block so
 * its icon sits centered over its target. Finally it cuts a circular hole over the note target and
 * a rectangular hole over the file target in the HoleView. The layer fades in and out and closes
 * when the got-it view is tapped.
 */
package com.elrelio.logic.module.course.ui

import android.animation.Animator
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.sys.widget.HoleView
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.utils.AnimatorHelper
import java.util.Arrays

class CourseNoteGuideDialog(context: Context,
                            private val noteRect: Rect,
                            private val fileRect: Rect
) : DialogLayer(context) {

    /**
     * Views are looked up lazily, on first use, from the layer's content.
     */
    private val rl_content by lazy { requireView<RelativeLayout>(R.id.dialog_course_note_guide_rl_content) }
    private val hv by lazy { requireView<HoleView>(R.id.dialog_course_note_guide_hv) }

    private val ll_note by lazy { requireView<LinearLayout>(R.id.dialog_course_note_guide_ll_note) }
    private val iv_note by lazy { requireView<ImageView>(R.id.dialog_course_note_guide_iv_note) }
    private val ll_file by lazy { requireView<LinearLayout>(R.id.dialog_course_note_guide_ll_file) }
    private val iv_file by lazy { requireView<ImageView>(R.id.dialog_course_note_guide_iv_file) }

    init {
        // Inflates the guide layout, fades it in and out, and dismisses it when the got-it view is
        // tapped.
        contentView(R.layout.layout_course_usage_guide_dialog)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createAlphaInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createAlphaOutAnim(target)
                }
            })
            .onClickToDismiss(R.id.dialog_course_note_guide_tv_got_it)
    }

    override fun onAppear() {
        super.onAppear()
        logD("noteRect=$noteRect")
        logD("fileRect=$fileRect")
        val rl_content_location = intArrayOf(0, 0)
        // Subtracting the decor view's screen origin turns screen coordinates into window
        // coordinates; e.g. a target at screen top 300 with the decor at top 50 ends at 250. The
        // passed Rect objects themselves are changed.
        activity.window.decorView.getLocationOnScreen(rl_content_location)
        logD("rl_content_location=${Arrays.toString(rl_content_location)}")
        noteRect.offset(-rl_content_location[0], -rl_content_location[1])
        fileRect.offset(-rl_content_location[0], -rl_content_location[1])
        logD("noteRect=$noteRect")
        logD("fileRect=$fileRect")
        val lp_ll_note = ll_note.layoutParams as ViewGroup.MarginLayoutParams
        // The margin centers the icon on the target: target left, minus the icon's offset inside
        // its block, minus half the size difference. E.g. a target at left 100 that is 40 wide,
        // with a 60-wide icon at left 10, gives 100-10-10 = 80, so the icon spans 90..150 around
        // center 120.
        lp_ll_note.leftMargin = noteRect.left - iv_note.left - ((iv_note.measuredWidth - noteRect.width()) / 2)
        lp_ll_note.topMargin = noteRect.top - iv_note.top - ((iv_note.measuredHeight - noteRect.height()) / 2)
        ll_note.requestLayout()
        val lp_ll_file = ll_file.layoutParams as ViewGroup.MarginLayoutParams
        lp_ll_file.leftMargin = fileRect.left - iv_file.left - ((iv_file.measuredWidth - fileRect.width()) / 2)
        lp_ll_file.topMargin = fileRect.top - iv_file.top - ((iv_file.measuredHeight - fileRect.height()) / 2)
        ll_file.requestLayout()
        // The note hole is a circle at the target's center, with half the icon's width as its
        // radius; the file hole follows the file rectangle.
        hv.addCircle(noteRect.centerX().toFloat(), noteRect.centerY().toFloat(), iv_note.width / 2f)
        hv.addRect(fileRect, 9f)
    }
}
