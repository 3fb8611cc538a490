/*
 * Shows a brightness overlay: an icon and a progress bar wrapped in a plain FrameLayout, with the
 * level given as a fraction.
 */
package com.elrelio.logic.module.fastlive.msgview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import com.elneren.common.ext.setImageResource as setImageResourceExt
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.msgview.MessageViewConst.MESSAGE_VIEW_BRIGHTNESS

class BrightnessMsgView(private var progress: Float = 0f) : BaseMsgView(MESSAGE_VIEW_BRIGHTNESS) {

    override fun onCreateView(parent: ViewGroup): View {
        val child = FrameLayout(parent.context)
        val view = LayoutInflater.from(child.context).inflate(R.layout.layout_brighness_msg_view, child, false)
        // Aliased so the library extension is used instead of the ImageView member
        view.findViewById<ImageView>(R.id.iv).setImageResourceExt(R.drawable.ic_player_brightness)
        child.addView(view)
        return child
    }

    override fun onAttach(parent: ViewGroup, child: View) {
        // Runs before super.onAttach but after attach has stored the child, so getView already
        // finds the progress bar.
        setProgress(progress)
        super.onAttach(parent, child)
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        // Scales the fraction to the range 0 to 100 and truncates it, so 0.456 becomes 45; when no
        // child exists only the stored level changes, and attach shows it later.
        val p = (progress * 100).toInt()
        getView<ProgressBar>(R.id.pb)?.let {
            it.max = 100
            it.progress = p
        }
    }
}
