/*
 * Handles clicks in a live-course dialog and drives a panel of shield-time choices inside a card.
 * Clicking the parent view hides that card. Clicking the submit button fills each row with its
 * title and colour and binds a click handler to it, then shows the card.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.forEachIndexed
import com.elneren.common.ext.color
import com.elneren.common.ext.gone
import com.elneren.common.util.click
import com.elrelio.common.ui.dialog.MBADialog
import com.elrelio.logic.R
import kotlin.jvm.internal.Ref

internal class ShieldTimeDialogHandler(
    private val appliedDialog: MBADialog,
    private val defaultShieldTime: Ref.IntRef,
    private val activity: CourseLiveActivity
) : (MBADialog, View) -> Unit {
    override fun invoke(dialog: MBADialog, clickView: View) {
        val content = appliedDialog.view()
            .findViewById<LinearLayout>(R.id.layout_shield_times)
        // Any other clicked id is ignored.
        when (clickView.id) {
            R.id.rl_live_dialog_parent -> {
                (content?.parent as? CardView).gone()
            }
            R.id.btn_submit -> {
                val btnSubmit = content?.parent as CardView
                // A card that is already visible returns early, so rows are not bound again.
                if (btnSubmit.visibility == View.VISIBLE) return
                // Row children, these values and the string array line up by index, so all three
                // need the same count. Here that count is five, and the last value is 1440.
                val shieldTimes = arrayOf(5, 15, 30, 60, 24 * 60)
                val title: Array<String> =
                    appliedDialog.context.resources.getStringArray(R.array.shield_times)

                content.forEachIndexed { index, view ->
                    view as TextView
                    // The row whose value equals the shared default is given the theme colour. For
                    // example, a default of 15 highlights index 1.
                    if (defaultShieldTime.element == shieldTimes[index]) {
                        view.setTextColor(activity.color(R.color.mba_theme_normal_color))
                    } else {
                        view.setTextColor(activity.color(R.color.mba_primary_text_color))
                    }
                    view.text = title[index]
                    // Each row handler gets the same IntRef that this handler reads.
                    view.click(
                        ShieldTimeOptionClick(
                            defaultShieldTime,
                            shieldTimes,
                            index,
                            clickView,
                            title,
                            btnSubmit
                        )
                    )
                }
                btnSubmit.visibility = View.VISIBLE
            }
        }
    }
}
