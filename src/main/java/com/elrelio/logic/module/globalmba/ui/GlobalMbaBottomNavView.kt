/*
 * Runs a two-tab bottom bar that inflates its own layout and tracks one selected index. On each
 * new selection it recolors the labels, plays the chosen tab's Lottie animation and resets the
 * other one. Clicks on child views go through checkItem, which then tells the optional listener.
 */
package com.elrelio.logic.module.globalmba.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.airbnb.lottie.LottieAnimationView
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.getColor
import com.elrelio.logic.R
import kotlin.LazyThreadSafetyMode

class GlobalMbaBottomNavView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attributeSet, defStyle) {
    /**
     * Index 0 is home and 1 is mine, in the same order as textViews, so both lists share indexes.
     */
    private val lottieViews by lazy(LazyThreadSafetyMode.NONE) {
        arrayListOf<LottieAnimationView>(findViewById(R.id.lav_home), findViewById(R.id.lav_mine))
    }
    private val textViews by lazy(LazyThreadSafetyMode.NONE) {
        arrayListOf<TextView>(findViewById(R.id.tv_home), findViewById(R.id.tv_mine))
    }
    lateinit var bottomNavItemClickListener: ((Int, LottieAnimationView, TextView) -> Unit)
    /**
     * -1 means nothing is selected yet, so the first checkItem(0) is never skipped.
     */
    private var lastIndex = -1

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.nav_global_mab_view, this, true)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // This runs before any listener can be assigned, so the first selection of tab 0 never
        // reaches bottomNavItemClickListener.
        checkItem(0)
        children.forEachIndexed { index, it ->
            it.setOnClickListener {
                checkItem(index)
            }
        }
    }

    fun checkItem(checkIndex: Int) {
        // Selecting the current tab again does nothing, so the listener fires only on a change.
        if (checkIndex == lastIndex) return
        lastIndex = checkIndex
        // The home tab shows its animation only while selected, otherwise the static icon and label
        if (checkIndex == 0) {
            findViewById<ImageView>(R.id.iv_home).gone()
            findViewById<TextView>(R.id.tv_home).gone()
            findViewById<LottieAnimationView>(R.id.lav_home).visible()
        } else {
            findViewById<ImageView>(R.id.iv_home).visible()
            findViewById<TextView>(R.id.tv_home).visible()
            findViewById<LottieAnimationView>(R.id.lav_home).gone()
        }

        lottieViews.forEachIndexed { index, it ->
            if (checkIndex == index) {
                textViews[index].setTextColor(getColor(R.color.colorTheme))
                it.playAnimation()
                // The listener is lateinit, and this check avoids an exception when no listener
                // has been set.
                if (::bottomNavItemClickListener.isInitialized) {
                    bottomNavItemClickListener(index, it, textViews[index])
                }
            } else {
                textViews[index].setTextColor(getColor(R.color.colorMainTab))
                it.cancelAnimation()
                // Resetting progress makes the animation start from its first frame the next time
                // the tab is selected.
                it.progress = 0f
            }
        }
    }
}
