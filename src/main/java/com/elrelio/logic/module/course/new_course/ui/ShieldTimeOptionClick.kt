/*
 * Applies one mute-duration choice. It stores values[index] into the shared IntRef, shows
 * array[index] on the clicked view, and hides the option card. clickView must be a TextView or the
 * cast throws, and values and array must line up by index.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import kotlin.jvm.internal.Ref

internal class ShieldTimeOptionClick(
    private val defaultShieldTime: Ref.IntRef,
    private val values: Array<Int>,
    private val index: Int,
    private val clickView: View,
    private val array: Array<String>,
    private val llContent: CardView,
) : Function1<TextView, Unit> {
    override fun invoke(textView: TextView) {
        defaultShieldTime.element = values[index]
        (clickView as TextView).text = array[index]
        llContent.visibility = View.GONE
    }
}
