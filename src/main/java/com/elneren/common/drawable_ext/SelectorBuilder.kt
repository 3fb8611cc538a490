/*
 * Assembles a StateListDrawable from optional per-state drawables, and each call to build makes a
 * new instance.
 */
package com.elneren.common.drawable_ext

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

class SelectorBuilder : DrawableBuilder {
    var pressed: Drawable? = null
    var selected: Drawable? = null
    var checked: Drawable? = null
    var normal: Drawable? = null
    var unable: Drawable? = null

    /** Call forms of the normal and checked setters. */
    @JvmName("normalOf")
    fun setNormal(drawable: Drawable?) { normal = drawable }

    @JvmName("checkedOf")
    fun setChecked(drawable: Drawable?) { checked = drawable }

    override fun build(): Drawable {
        val drawable = StateListDrawable()

        // StateListDrawable uses the first state set that matches, in the order added. So a view
        // that is both pressed and selected shows pressed.
        pressed?.also {
            drawable.addState(intArrayOf(android.R.attr.state_pressed), it)
        }

        // A negated attribute matches only when the state is absent, which here means the view is
        // disabled.
        unable?.also { drawable.addState(intArrayOf(-android.R.attr.state_enabled), it) }

        checked?.also {
            drawable.addState(intArrayOf(android.R.attr.state_checked), it)
        }

        selected?.also {
            drawable.addState(intArrayOf(android.R.attr.state_selected), it)
        }
        // The empty set matches every state, so it must come last as the catch-all.
        drawable.addState(intArrayOf(), normal)
        return drawable
    }
}
