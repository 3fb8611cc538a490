/*
 * Bottom sheet offering the course audio speeds, one row per speed with the current one
 * highlighted. Picking a row hands the speed to onPick and closes the sheet.
 */
package com.elrelio.logic.sys.courseaudio

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elrelio.logic.R
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.dialog.DialogLayer

/**
 * The sheet is built once, here in the constructor, and show and dismiss only toggle that same
 * layer. A different speed list or current speed therefore needs a new instance.
 */
class CourseAudioSpeedDialog(
    context: Context,
    speeds: FloatArray,
    current: Float,
    private val onPick: (Float) -> Unit
) {
    private val layer: DialogLayer

    init {
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.color.colorWhite)
        }
        // A row is highlighted only when speed == current by exact float equality, so current must
        // be one of the values in speeds. For example, speeds 1.0, 1.5 with current 1.5 colours
        // only the second row.
        speeds.forEach { speed ->
            content.addView(TextView(context).apply {
                // The default locale formats the label to one decimal place, so 1.25 may show as
                // 1.3X, and some locales write a comma instead of a point.
                text = String.format("%.1fX", speed)
                textSize = 16f
                gravity = Gravity.CENTER
                setPadding(0, 14.dp, 0, 14.dp)
                setTextColor(color(context, if (speed == current) R.color.mba_theme_normal_color else R.color.mba_primary_text_color))
                // onPick runs before dismiss, so the caller gets the choice while the sheet is
                // still on screen.
                setOnClickListener {
                    onPick(speed)
                    dismiss()
                }
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        layer = AnyLayer.dialog(context)
            .contentView(content)
            .gravity(Gravity.BOTTOM)
            .backgroundDimDefault()
    }

    fun show() {
        layer.show()
    }

    fun dismiss() {
        layer.dismiss()
    }
}
