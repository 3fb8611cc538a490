/*
 * Shows a full-screen usage-guide overlay that draws guide icons and their description images at
 * screen points handed in by the caller, and closes when the "got it" text is tapped.
 * providePositions stores the two points, and initView later reads them to build the overlay. So
 * the points must be supplied before the view is set up. If a point is missing, its guide is
 * skipped. Each guide adds an icon centred on its point to rl_content, then a description image
 * placed relative to that icon's measured size.
 */
package com.elrelio.logic.module.course.ui

import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.elneren.common.util.click
import com.elrelio.common.ui.dialog.base.BaseDialog
import com.elrelio.logic.R

/**
 * 课程使用指南
 */
class CourseDialogGuideDialog(context: Context?) : BaseDialog(context!!) {

    /**
     * Null until providePositions runs. While null, initView adds no note guide.
     */
    private var notePosition: Position? = null

    private var filePosition: Position? = null

    override fun initWindow(window: Window) {
        super.initWindow(window)
        // Full-screen plus translucent status lets the overlay cover the status bar, so the given
        // points can be used as window coordinates without an offset.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_got_it).click {
            dismiss()
        }
        notePosition?.let {
            locateNoteGuide(it)
        }
        filePosition?.let {
            locateFileGuide(it)
        }
    }

    override fun fullscreen(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_course_usage_guide_dialog
    }

    /**
     * Must be called before initView runs, because the positions are only read there.
     */
    fun providePositions(notePosition: Position, filePosition: Position) {
        this.notePosition = notePosition
        this.filePosition = filePosition
    }

    private fun locateNoteGuide(position: Position) {
        val imageView = generateGuideView(R.drawable.ic_course_guide_note, position)
        val tvDesc = ImageView(context)
        val layoutParams = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        tvDesc.layoutParams = layoutParams
        tvDesc.setImageResource(R.drawable.ic_course_guide_note_desc)
        tvDesc.measure(0, 0)
        // Puts the description to the left of the icon with a 5 px gap, its top level with the
        // icon's top. For example, a point at (300, 200), a 40×40 icon and a 100 px wide
        // description give x = 300 − 100 − 20 − 5 = 175 and y = 180.
        tvDesc.x = (position.x - tvDesc.measuredWidth - imageView.measuredWidth / 2 - 5).toFloat()
        tvDesc.y = (position.y - imageView.measuredHeight / 2).toFloat()
        findViewById<RelativeLayout>(R.id.rl_content).addView(tvDesc)
    }

    private fun locateFileGuide(position: Position) {
        val imageView = generateGuideView(R.drawable.ic_course_guide_file, position)
        val tvDesc = ImageView(context)
        val layoutParams = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        tvDesc.layoutParams = layoutParams
        tvDesc.setImageResource(R.drawable.ic_course_guide_file_desc)
        tvDesc.measure(0, 0)
        // Centres the description under the icon, 5 px below its bottom edge. For example, a point
        // at (300, 200) with a 40 px tall icon gives y = 225.
        tvDesc.x = (position.x - tvDesc.measuredWidth / 2).toFloat()
        tvDesc.y = (position.y + imageView.measuredHeight / 2 + 5).toFloat()
        findViewById<RelativeLayout>(R.id.rl_content).addView(tvDesc)
    }

    private fun generateGuideView(@DrawableRes guideRes: Int, position: Position): View {
        val imageView = ImageView(context)
        val layoutParams = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        imageView.layoutParams = layoutParams
        imageView.setImageResource(guideRes)
        // A measure spec of 0 is UNSPECIFIED, so the measured size is the drawable's own size.
        // That size is needed now, before layout, to centre the view on the point.
        imageView.measure(0, 0)
        imageView.x = (position.x - imageView.measuredWidth / 2).toFloat()
        imageView.y = (position.y - imageView.measuredHeight / 2).toFloat()
        imageView.id = R.id.iv_note_guide_text
        findViewById<RelativeLayout>(R.id.rl_content).addView(imageView)
        return imageView
    }

    data class Position(val x: Int, val y: Int)
}
