/*
 * Glide bitmap transformations the image loader and the screens use: a circle crop with an optional
 * ring (width in dp, colour int), rounded corners of a radius in dp, and a placeholder that keeps
 * its own size inside the target (only shrunk when larger). Each gives Glide a cache key built
 * from its parameters.
 */
package com.elneren.common.util.imageloader

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.annotation.ColorInt
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Uses the system display metrics rather than a view's context, so the result follows the device
 * density; for example, 2 dp at density 3 gives 6f px.
 */
private fun dpToPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

/**
 * borderWidth is in dp, and 0 or less means no ring is drawn. The colour is a colour int and
 * defaults to white.
 */
class GlideCircleTransform(private val borderWidth: Int = 0, @ColorInt private val borderColor: Int = Color.WHITE) :
    BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Crops to a circle sized from outWidth and outHeight first, then paints the ring onto
        // that same bitmap.
        val circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        if (borderWidth <= 0) return circle
        val stroke = dpToPx(borderWidth)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = stroke
            color = borderColor
        }
        val size = minOf(circle.width, circle.height)
        // A stroke is centred on its path, so the radius is shrunk by half the stroke to keep the
        // whole ring inside the bitmap. For example, a 100 px circle with a 6 px stroke gets
        // radius 47, and the ring's outer edge lands on 50.
        Canvas(circle).drawCircle(circle.width / 2f, circle.height / 2f, (size - stroke) / 2f, paint)
        return circle
    }

    /**
     * Joins both parameters into one string, so equals, hashCode and the disk cache key all agree.
     * Transforms with the same width and colour therefore share cached results.
     */
    private val key get() = "$ID$borderWidth-$borderColor"

    override fun equals(other: Any?) = other is GlideCircleTransform && other.key == key

    override fun hashCode() = key.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update(key.toByteArray(Key.CHARSET))

    private companion object {
        const val ID = "com.elneren.common.util.imageloader.GlideCircleTransform"
    }
}

class GlideRoundTransform(private val radiusDp: Int = 4) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Centre-crops to the target size before rounding, so the corners fall on the visible
        // edges rather than on a larger source bitmap.
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // The radius is truncated to whole pixels; for example, the default 4 dp at density 2.75
        // gives 11 px.
        return TransformationUtils.roundedCorners(pool, cropped, dpToPx(radiusDp).toInt())
    }

    private val key get() = "$ID$radiusDp"

    /**
     * Comparing radiusDp matches comparing keys, since the key holds only radiusDp beside the
     * fixed id.
     */
    override fun equals(other: Any?) = other is GlideRoundTransform && other.radiusDp == radiusDp

    override fun hashCode() = key.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update(key.toByteArray(Key.CHARSET))

    private companion object {
        const val ID = "com.elneren.common.util.imageloader.GlideRoundTransform"
    }
}

class GlidePlaceHolderSizeTransform : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.centerInside(pool, toTransform, outWidth, outHeight)

    /**
     * There are no parameters, so all instances are equal and share one cache key.
     */
    override fun equals(other: Any?) = other is GlidePlaceHolderSizeTransform

    override fun hashCode() = ID.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update(ID.toByteArray(Key.CHARSET))

    private companion object {
        const val ID = "com.elneren.common.util.imageloader.GlidePlaceHolderSizeTransform"
    }
}
