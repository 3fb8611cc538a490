/*
 * Builds the small outlined, rounded tag chips that both answer-sheet adapters add to their tag
 * rows.
 */
package com.elrelio.logic.module.question.adapter

import android.content.Context
import android.widget.TextView

import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elrelio.logic.R

/**
 * Returns a new, unattached TextView on every call, so callers add it to a parent before they
 * change its margins.
 */
internal fun buildTagView(context: Context, str: String): TextView {
    return TextView(context).apply {
        text = str
        background = ShapeBuilder().run {
            corner(4f)
            stroke("#FFBCD1FF", 0.5f)
            solid("#FFE5EDFF")
        }.build()
        setPadding(6.dp, 2.dp, 6.dp, 2.dp)
        textSize = 11f
        setTextColor(context.color(R.color.mba_theme_normal_color))
    }
}
