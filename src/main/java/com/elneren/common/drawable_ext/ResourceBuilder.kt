/*
 * Loads a drawable resource with ContextCompat, using DrawableBuilder's context. An id of 0 fails
 * at construction, and a null lookup throws at build.
 */
package com.elneren.common.drawable_ext

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

class ResourceBuilder(
    val resId: Int
):DrawableBuilder {
    init {
        if (resId == 0) throw IllegalArgumentException("Id can not be 0")
    }

    override fun build(): Drawable {
        return ContextCompat.getDrawable(DrawableBuilder.cxt(),resId)!!
    }

}
