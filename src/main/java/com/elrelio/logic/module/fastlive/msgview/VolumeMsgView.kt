/*
 * Builds the volume indicator message from a 0–1 volume fraction. The view is a FrameLayout that
 * wraps an inflated layout, and setProgress updates that layout's ProgressBar and ImageView.
 */
package com.elrelio.logic.module.fastlive.msgview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import com.elneren.common.ext.setImageResource
import com.elrelio.logic.R

class VolumeMsgView(
    private var progress: Float = 0f,
) : BaseMsgView("volume") {
    override fun onCreateView(parent: ViewGroup): View {
        return FrameLayout(parent.context).apply {
            addView(
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_brighness_msg_view, this, false)
            )
        }
    }

    /**
     * Pushes the stored progress into the views before the base attach runs. setProgress
     * writes back to this field, so every attach shows the latest value.
     */
    override fun onAttach(attachedWhere: ViewGroup, attachedChild: View) {
        setProgress(progress)
        super.onAttach(attachedWhere, attachedChild)
    }

    fun setProgress(targetProgress: Float) {
        this.progress = targetProgress
        // Scales the fraction to 0–100. For example, 0.37 gives 37 and the low icon, 0.6 gives 60
        // and the high icon, and 0 or less gives the off icon.
        val realProgress = (targetProgress * 100f).toInt()
        (getView(R.id.pb) as ProgressBar?)?.also { pb ->
            pb.max = 100
            pb.progress = realProgress
        }
        (getView(R.id.iv) as ImageView?)?.also { iv ->
            iv.setImageResource(
                when {
                    realProgress > 50f -> R.drawable.ic_player_volume_high
                    realProgress > 0f -> R.drawable.ic_player_volume_low
                    else -> R.drawable.ic_player_volume_off
                }
            )
        }
    }
}
