/*
 * Styles the time wheels by adjusting the shared picker config before the base class applies it.
 * It looks up each row's text view for state styling and draws no centre rectangle.
 */
package com.elrelio.logic.module.mine.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elrelio.logic.R
import com.elrelio.timepicker.config.PickerConfig
import com.elrelio.timepicker.wheel.WheelView

class StudyRemindWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WheelView(context, attrs) {

    override fun setConfig(config: PickerConfig?) {
        // These values are changed before super.setConfig, so the base class sees transparent
        // theme and divider colours and a selected row at full scale with the other rows at 0.6. A
        // null config is passed through unchanged.
        config?.apply {
            mThemeColor = Color.TRANSPARENT
            middleDivisionColor = Color.TRANSPARENT

            selectorScale = 1.0f
            normalScale = 0.6f

            mWheelTVSelectorColor = Color.parseColor("#2066FF")
            mWheelTVNormalColor = Color.parseColor("#FFA3AABA")
        }
        super.setConfig(config)
    }

    override fun refreshTextStatus(view: View?, index: Int) {
        try {
            // Rows come from the adapter's item layout, so tv_hours is located inside that row.
            // Any failure in the cast or lookup is swallowed, leaving that row unstyled.
            val textView = (view as LinearLayout).findViewById<TextView>(R.id.tv_hours)
            super.refreshTextStatus(textView, index)
        } catch (e: Exception) {

        }
    }

    override fun drawCenterRect(canvas: Canvas?) {
        // 清空父类方法
    }
}
