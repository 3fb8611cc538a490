/*
 * Scales ViewPager pages by their distance from the center. The centered page is full size,
 * neighbours shrink linearly to 0.9 as they slide toward an edge, and pages beyond one page-width
 * stay at 0.9.
 */
package com.elrelio.logic.module.mine.ui

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

class ScalePageTransformer : ViewPager.PageTransformer {
    private val minScale = 0.9f

    override fun transformPage(page: View, position: Float) {
        when {
            position < -1 -> { // [-Infinity,-1)
                // 该页面在屏幕的左侧并且不可见
                page.scaleX = minScale
                page.scaleY = minScale
            }
            position <= 1 -> { // [-1,1]
                // 修改默认的幻灯片过渡以缩放页面，最小缩放0.9
                val scaleFactor = minScale + (1 - minScale) * (1 - abs(position))
                page.scaleX = scaleFactor
                page.scaleY = scaleFactor

            }
            else -> { // (1,+Infinity]
                // 该页面在屏幕右侧，并且不可见
                page.scaleX = minScale
                page.scaleY = minScale
            }
        }
    }

}
