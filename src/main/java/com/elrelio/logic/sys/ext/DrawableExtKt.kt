/*
 * Turns drawable resources into ready-to-draw Drawables, either with rounded corners or with
 * explicit bounds.
 */
package com.elrelio.logic.sys.ext

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.elneren.common.ext.drawable

fun Context.getRoundedDrawable(drawableId: Int, radius: Float): Drawable {
    val bitmap = BitmapFactory.decodeResource(resources, drawableId)
    return RoundedBitmapDrawableFactory.create(resources, bitmap)
        .also {
            // The radius is in pixels.
            it.cornerRadius = radius
        }
}

fun Context.fetchDrawable(imageResId: Int, width: Int, height: Int): Drawable {
    // The !! throws if no drawable comes back for the id. The bounds span (0,0) to (width,height),
    // so 48 and 48 give a 48x48 rect.
    return drawable(imageResId)!!
        .apply {
            setBounds(0, 0, width, height)
        }
}
