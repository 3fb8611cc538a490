/*
 * Builds a ColorStateList from colour resources: the checked colour when one is given, otherwise
 * the default colour.
 */
package com.elneren.common.drawable_ext

import android.content.res.ColorStateList
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

class ColorStateListBuilder(@ColorRes private val defaultColorRes: Int) {
    @ColorRes private var checkedColorRes: Int? = null

    /**
     * A second call replaces the earlier checked colour.
     */
    fun checked(@ColorRes colorRes: Int) = apply { checkedColorRes = colorRes }

    /**
     * ColorStateList takes the first state set that matches, so the checked entry must come before
     * the empty set, which matches any state; without checked() the list holds only the default.
     * Colours are resolved at build time with the application context.
     */
    fun build(): ColorStateList {
        val cxt = DrawableBuilder.cxt()
        val states = ArrayList<IntArray>()
        val colors = ArrayList<Int>()
        checkedColorRes?.let {
            states.add(intArrayOf(android.R.attr.state_checked))
            colors.add(ContextCompat.getColor(cxt, it))
        }
        states.add(intArrayOf())
        colors.add(ContextCompat.getColor(cxt, defaultColorRes))
        return ColorStateList(states.toTypedArray(), colors.toIntArray())
    }
}
