/*
 * Common type of the drawable builders: each builds a new Drawable; cxt() is the application
 * context they resolve resources with (Utils.init must have run).
 */
package com.elneren.common.drawable_ext

import android.content.Context
import android.graphics.drawable.Drawable
import com.elneren.common.Utils

interface DrawableBuilder {
    fun build(): Drawable

    companion object {
        fun cxt(): Context = Utils.app
    }
}
