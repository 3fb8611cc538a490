/*
 * Shows a full-screen guide overlay for four controls on the note image screen. The caller passes
 * each target's centre to providePositions before the view is built. initView then calls one
 * locate method for each position that was set. That method adds an icon centred on the point into
 * rl_content, then a description image offset from the icon by both views' measured sizes. Tapping
 * tv_got_it dismisses the overlay.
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
class NoteImgGuideDialog (context: Context?) : BaseDialog(context!!) {
    /**
     * All four stay null until providePositions runs, and a null position means that guide is
     * never drawn.
     */
    private var savePosition: Position? = null
    private var textPosition: Position? = null
    private var sharePosition: Position? = null
    private var menuPosition: Position? = null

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

        // initView reads the fields only once, so providePositions has to be called before this
        // runs or no guide is added.
        savePosition?.let {
            locateSaveGuide(it)
        }

        textPosition?.let {
            locateTextGuide(it)
        }

        sharePosition?.let {
            locateShareGuide(it)
        }

        menuPosition?.let {
            locateMenuGuide(it)
        }
    }

    fun providePositions(savePosition: Position, sharePosition: Position, menuPosition: Position, textPosition: Position): NoteImgGuideDialog {
        this.savePosition = savePosition
        this.sharePosition = sharePosition
        this.menuPosition= menuPosition
        this.textPosition = textPosition
        return this
    }

    private fun locateMenuGuide(position: Position) {
        val ivGuide = generateGuideView(R.drawable.ic_note_guide_menu, position)

        val ivDesc = ImageView(context)
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        ivDesc.layoutParams = lp
        ivDesc.setImageResource(R.drawable.ic_note_guide_menu_desc)
        // measure(0, 0) passes UNSPECIFIED specs, so the measured size becomes the drawable's
        // natural size before any layout pass, which the offsets below rely on.
        ivDesc.measure(0,0)
        // This centres the description over the icon, with its bottom 10 px above the icon's top.
        // Example: position (500, 800), icon 60x60 and description 200x80 give x = 500 - 100 = 400
        // and y = 800 - 30 - 80 - 10 = 680.
        val x = position.x - ivDesc.measuredWidth / 2
        val y = position.y - ivGuide.measuredHeight / 2 - ivDesc.measuredHeight - 10
        ivDesc.x = x.toFloat()
        ivDesc.y = y.toFloat()
        findViewById<RelativeLayout>(R.id.rl_content).addView(ivDesc)
    }

    private fun locateShareGuide(position: Position) {
        val ivGuide = generateGuideView(R.drawable.ic_note_guide_share, position)

        val ivDesc = ImageView(context)
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        ivDesc.layoutParams = lp
        ivDesc.setImageResource(R.drawable.ic_note_guide_share_desc)
        ivDesc.measure(0,0)
        // The description's right edge meets the icon's centre and its top sits 5 px below the
        // icon. Example: position (700, 100), icon 48 high and description 240 wide give x = 460
        // and y = 100 + 24 + 5 = 129.
        val x = position.x - ivDesc.measuredWidth
        val y = position.y + ivGuide.measuredHeight / 2 + 5
        ivDesc.x = x.toFloat()
        ivDesc.y = y.toFloat()
        findViewById<RelativeLayout>(R.id.rl_content).addView(ivDesc)
    }

    private fun locateSaveGuide(position: Position) {
        val ivGuide = generateGuideView(R.drawable.ic_note_guide_save, position)

        val ivDesc = ImageView(context)
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        ivDesc.layoutParams = lp
        ivDesc.setImageResource(R.drawable.ic_note_guide_save_desc)
        ivDesc.measure(0,0)
        // The description sits left of the icon with a 5 px gap, its top level with the icon's
        // centre. Example: position (900, 300), icon 60 wide and description 220 wide give x = 900
        // - 30 - 220 - 5 = 645.
        val x = position.x - ivGuide.measuredWidth / 2 - ivDesc.measuredWidth - 5
        val y = position.y
        ivDesc.x = x.toFloat()
        ivDesc.y = y.toFloat()
        findViewById<RelativeLayout>(R.id.rl_content).addView(ivDesc)
    }

    private fun locateTextGuide(position: Position) {
        val ivGuide = generateGuideView(R.drawable.ic_note_guide_text, position)

        val ivDesc = ImageView(context)
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        ivDesc.layoutParams = lp
        ivDesc.setImageResource(R.drawable.ic_note_guide_text_desc)
        ivDesc.measure(0,0)
        // This uses the same placement as the menu guide: centred above the icon with a 10 px gap.
        val x = position.x - ivDesc.measuredWidth / 2
        val y = position.y - ivGuide.measuredHeight / 2 - ivDesc.measuredHeight - 10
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
        val x = positon.x - ivGuide.measuredWidth / 2
        val y = positon.y - ivGuide.measuredHeight / 2
        ivGuide.x = x.toFloat()
        ivGuide.y = y.toFloat()
        ivGuide.id = R.id.iv_note_guide_text
        findViewById<RelativeLayout>(R.id.rl_content).addView(ivGuide)
        // The returned view is already measured, so callers read its measuredWidth and
        // measuredHeight to offset their description.
        return ivGuide
    }

    override fun fullscreen() = true

    data class Position(val x: Int, val y: Int)
}
