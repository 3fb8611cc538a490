/*
 * Sizes a bar so its width is the fraction day / maxDay of 17% of a card spanning the screen width
 * minus 32dp.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.elneren.common.ext.getAppScreenWidth
import com.elneren.common.util.dp2px

class AutoWidthView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var scale = 0.17f
    private var cardWidth = getAppScreenWidth() - 32f.dp2px()

    fun setDay(maxDay: Int, day: Int) {
        var realWidth = (scale * cardWidth.toFloat()).toInt()
        val unit = if (maxDay == 0) {
            0f
        } else {
            realWidth.toFloat() / maxDay.toFloat()
        }
        // For a 1000px card the bar spans 170px, so maxDay 10 and day 4 give 17 * 4 = 68px. A
        // maxDay of 0 gives width 0.
        layoutParams.width = (unit * day).toInt()
    }

}
