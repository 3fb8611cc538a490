/*
 * Builds a dimmed report dialog. Each time it appears, it clears the label checks and binds the
 * handlers.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.forEach
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import per.goweii.anylayer.dialog.DialogLayer

class TipOffDialog(private val activity: CourseLiveActivity) : DialogLayer(activity) {
    init {
        backgroundDimDefault()
        contentView(R.layout.dialog_live_tip_off)
    }

    /**
     * The flex box and submit button are found through the activity, while the close icon is found
     * on the content view.
     */
    override fun onAppear() {
        super.onAppear()
        getContentView()?.run {
            activity.findViewById<FlexboxLayout>(R.id.flex_box).forEach {
                (it as CheckedTextView).isChecked = false
                it.click { ctv ->
                    ctv.isChecked = !ctv.isChecked
                }
            }
            activity.findViewById<TextView>(R.id.btn_submit).click {
                // Labels are collected when submit is tapped, so they reflect the checks at that
                // moment.
                val labels = arrayListOf<String>()
                activity.findViewById<FlexboxLayout>(R.id.flex_box).forEach {
                    (it as CheckedTextView).run {
                        if (isChecked) labels.add(it.text.toString())
                    }
                }
                // If nothing is checked, a toast asks the user to choose a label and the dialog
                // stays open.
                if (labels.isEmpty()) {
                    toastShort(R.string.tipOff_please_select_label)
                } else {
                    dismiss()
                    // The dialog is dismissed first, and then the labels are joined with commas.
                    // For example, checking "a" and "b" gives "a,b".
                    activity.presenter?.toReportLive(labels.joinToString(","))
                }
            }
            findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }
        }
    }
}
