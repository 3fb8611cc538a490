/*
 * Shows a full-screen dialog with a 0.7 dim and a got-it text that dismisses it. If
 * providePositions was called before initView, the dialog also draws a highlight image centred on
 * that point. Below and to the left of it goes a description image. Both images are measured
 * first, so their sizes can place them inside rl_content.
 */
package com.elrelio.logic.sys.pdfViewer

import android.content.Context
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elneren.common.util.click
import com.elrelio.common.ui.dialog.base.BaseDialog
import com.elrelio.logic.R

class PrintGuideDialog(context: Context?) : BaseDialog(context!!) {
    /**
     * While this is null, initView adds no guide images.
     */
    private var sharePosition: Position? = null
    override fun getLayoutId() = R.layout.layout_usage_guide_dialog

    override fun dimAmount() = 0.7f

    override fun initWindow(window: Window) {
        super.initWindow(window)
    }

    override fun fullscreen(): Boolean {
        return true
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_got_it).click {
            dismiss()
        }

        sharePosition?.let {
            locateShareGuide(it)
        }
    }

    fun providePositions(sharePosition: Position) {
        this.sharePosition = sharePosition
    }

    private fun locateShareGuide(position: Position) {
        val lightView = generateGuideView(R.drawable.ic_print_guide_share, position)
        val textView = ImageView(context)
        textView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        textView.setImageResource(R.drawable.ic_print_guide_share_desc)
        // Measuring with a zero spec, which is UNSPECIFIED, gives the drawable's natural size
        // before any layout pass.
        textView.measure(0, 0)
        // The image's right edge lines up with position.x. For example, at (500, 300) with a width
        // of 200, x is 300. With a highlight height of 80, y is 300 + 40 + 5 = 345.
        textView.x = (position.x - textView.measuredWidth).toFloat()
        textView.y = (position.y + lightView.measuredHeight / 2 + 5).toFloat()
        findViewById<RelativeLayout>(R.id.rl_content).addView(textView)
    }

    private fun generateGuideView(guideRes: Int, positon: Position): View {
        val lightView = ImageView(context)
        lightView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        lightView.setImageResource(guideRes)
        lightView.measure(0, 0)
        // Centres the image on the point. For example, a 100×80 image at (500, 300) gets x 450 and
        // y 260.
        lightView.x = (positon.x - lightView.measuredWidth / 2).toFloat()
        lightView.y = (positon.y - lightView.measuredHeight / 2).toFloat()
        findViewById<RelativeLayout>(R.id.rl_content).addView(lightView)
        return lightView
    }

    /**
     * These values are used directly as view x and y, so they are coordinates inside rl_content.
     */
    data class Position(val x: Int, val y: Int)
}
