/*
 * Draws a full-screen guide over three controls of the note text screen: save, edit and image.
 * providePositions stores the centres of the targets. For each one that was set, initView adds a
 * centred icon and a description image into rl_content, and tapping tv_got_it closes the dialog.
 * Every description's right edge meets its target's centre and its top sits just below the icon,
 * so each description hangs down and to the left.
 */
package com.elrelio.logic.module.notes.ui

import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elneren.common.util.click
import com.elrelio.common.ui.dialog.base.BaseDialog
import com.elrelio.logic.R

/**
 * context!! throws NullPointerException on a null Context, so callers must still pass a real one
 * despite the nullable type.
 */
class NoteTextGuideDialog(context: Context?) : BaseDialog(context!!) {
    /**
     * Each position stays null until providePositions runs, and a null one skips its guide.
     */
    private var savePosition: Position? = null
    private var editPosition: Position? = null
    private var imgPosition: Position? = null

    override fun getLayoutId() = R.layout.layout_usage_guide_dialog

    override fun initWindow(window: Window) {
        super.initWindow(window)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_got_it).click {
            dismiss()
        }

        // initView reads these fields only once, so providePositions must be called before it
        // runs.
        savePosition?.let {
            locateSaveGuide(it)
        }

        imgPosition?.let {
            locateImageGuide(it)
        }

        editPosition?.let {
            locateEditGuide(it)
        }
    }

    fun providePositions(savePosition: Position, editPosition: Position, imgPosition: Position) {
        this.savePosition = savePosition
        this.imgPosition = imgPosition
        this.editPosition = editPosition
    }

    private fun locateImageGuide(position: Position) {
        val ivGuide = generateGuideView(R.drawable.ic_note_text_guide_img, position)

        val ivDesc = ImageView(context)
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        ivDesc.layoutParams = lp
        ivDesc.setImageResource(R.drawable.ic_note_text_guide_img_desc)
        // UNSPECIFIED specs make the measured size equal the drawable's natural size, which the
        // offsets below need before any layout pass.
        ivDesc.measure(0,0)
        // Example: position (900, 120), icon 48x48 and description 300x90 give x = 900 - 300 = 600
        // and y = 120 + 24 + 5 = 149.
        val x = position.x - ivDesc.measuredWidth
        val y = position.y + ivGuide.measuredHeight / 2 + 5
        ivDesc.x = x.toFloat()
        ivDesc.y = y.toFloat()
        findViewById<RelativeLayout>(R.id.rl_content).addView(ivDesc)
    }

    private fun locateEditGuide(position: Position) {
        val ivGuide = generateGuideView(R.drawable.ic_note_text_guide_edit, position)

        val ivDesc = ImageView(context)
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        ivDesc.layoutParams = lp
        ivDesc.setImageResource(R.drawable.ic_note_text_guide_edit_desc)
        ivDesc.measure(0,0)
        // This uses the same offsets as the image guide, with the right edge at the target's
        // centre and the top 5 px below the icon.
        val x = position.x - ivDesc.measuredWidth
        val y = position.y + ivGuide.measuredHeight / 2 + 5
        ivDesc.x = x.toFloat()
        ivDesc.y = y.toFloat()
        findViewById<RelativeLayout>(R.id.rl_content).addView(ivDesc)
    }

    private fun locateSaveGuide(position: Position) {
        val ivGuide = generateGuideView(R.drawable.ic_note_text_guide_save, position)

        val ivDesc = ImageView(context)
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        ivDesc.layoutParams = lp
        ivDesc.setImageResource(R.drawable.ic_note_text_guide_save_desc)
        ivDesc.measure(0,0)
        // Save uses the same down-and-left placement as the other two guides.
        val x = position.x - ivDesc.measuredWidth
        val y = position.y + ivGuide.measuredHeight / 2 + 5
        ivDesc.x = x.toFloat()
        ivDesc.y = y.toFloat()
        findViewById<RelativeLayout>(R.id.rl_content).addView(ivDesc)
    }

    // Adds a guide icon centred on the given position and returns it
    private fun generateGuideView(
        guideRes: Int,
        positon: Position
    ): View {
        val ivGuide = ImageView(context)
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        ivGuide.layoutParams = lp
        ivGuide.setImageResource(guideRes)
        ivGuide.measure(0, 0)
        // Integer division truncates, so an odd width such as 61 shifts the icon left by 30 px.
        val x = positon.x - ivGuide.measuredWidth / 2
        val y = positon.y - ivGuide.measuredHeight / 2
        ivGuide.x = x.toFloat()
        ivGuide.y = y.toFloat()
        ivGuide.id = R.id.iv_note_guide_text
        findViewById<RelativeLayout>(R.id.rl_content).addView(ivGuide)
        // The returned view is already measured, and callers use its measuredHeight to start their
        // description below the icon.
        return ivGuide
    }

    override fun fullscreen() = true

    data class Position(val x: Int, val y: Int)
}
