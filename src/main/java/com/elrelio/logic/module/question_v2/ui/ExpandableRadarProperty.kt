/*
 * Delegated Boolean property that shows or hides the radar chart and its description, and swaps
 * the toggle label and arrow. afterChange runs on every assignment, even when the value is
 * unchanged. The initial value triggers no callback, so views are only synced from the first
 * assignment.
 */
package com.elrelio.logic.module.question_v2.ui

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.elrelio.logic.R
import com.elrelio.logic.sys.widget.AbilityRadarView

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ExpandableRadarProperty(
    initValue: Boolean,
    private val activity: StudySituationAnalysisActivity
) : ObservableProperty<Boolean>(initValue) {
    override fun afterChange(
        property: KProperty<*>, oldValue: Boolean, newValue: Boolean
    ) {
        val expand = newValue

        // Views are looked up each time under ll_content, so the activity's layout must already be
        // set.
        val llContent = activity.findViewById<View>(R.id.ll_content)
        val abilityRadarView = llContent.findViewById<AbilityRadarView>(R.id.radar_view)
        abilityRadarView.visibility = if (expand) View.VISIBLE else View.GONE

        llContent.findViewById<RelativeLayout>(R.id.rl_radar_desc).apply {
            if (expand) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        llContent.findViewById<TextView>(R.id.tv_collapse_expand)
            .text = if (expand) "收起" else "展开"

        llContent.findViewById<ImageView>(R.id.iv_collapse_expand).apply {
            // Cancelling first lets a quick re-toggle rotate from the current angle: 0 when
            // expanded, 180 when collapsed, over 200ms.
            this.animate().cancel()
            this.animate().rotation(if (expand) 0f else 180f).setDuration(200).start()
        }
    }
}
