/*
 * Shows a tappable AI guide image as a toast layer just below an anchor view set with setAnchor;
 * it disappears after five seconds or when tapped. onAttach works out the margins from the
 * anchor's screen position before handing over to the base attach, and level always forces a fixed
 * layer level.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.elneren.common.ext.getDp
import com.elneren.common.ext.getLocalOnScreen
import com.elneren.common.util.click
import com.elrelio.logic.R

import per.goweii.anylayer.FrameLayer
import per.goweii.anylayer.ktx.setGravity
import per.goweii.anylayer.toast.ToastLayer

class SubjectivityAIGuidePopup(context: Context) : ToastLayer(context) {


    /**
     * Must be set with setAnchor before showing, since onAttach positions and attaches only when
     * it is non-null.
     */
    private var anchorView: View? = null

    init {
        contentView(ImageView(context).also {
            it.layoutParams = ViewGroup.LayoutParams(154.getDp(), 49.getDp())
            it.setImageResource(R.drawable.guide_ques_ai)
            click(it) {
                dismiss()
            }
        })
        setGravity(Gravity.START or Gravity.TOP)
        duration(5000)
    }

    /**
     * Ignores the requested level and always uses 4000.
     */
    override fun level(level: Int): FrameLayer {
        return super.level(4000)
    }

    override fun onAttach() {
        anchorView?.apply {
            // Deferred with post so the anchor's size and position are read later on the main
            // thread, and super.onAttach runs only after the margins are set.
            post {
                val localOnScreen = getLocalOnScreen()
                // Integer math: for content width 200, 200 / 5 * 4 = 160; with anchor width 40,
                // offSetX is 140, and an anchor at x 300 gives a left margin of 160. This puts the
                // content's four-fifths point on the anchor's center.
                val contentWidth = viewHolder.content.layoutParams?.width?.takeIf { it > 0 }
                    ?: viewHolder.content.width
                val marginLeftPercent = contentWidth / 5 * 4
                val offSetX = marginLeftPercent - width / 2
                val marginTopPercent = localOnScreen[1]
                // Top margin equals the anchor's top plus its height, so the image sits right
                // under it.
                marginTop(marginTopPercent + height)
                marginLeft(localOnScreen[0] - offSetX)
                super.onAttach()
            }
        }
    }

    fun setAnchor(view: View): SubjectivityAIGuidePopup {
        this.anchorView = view
        return this
    }
}
