/*
 * A Glide bitmap transformation that rounds each corner of a bitmap with its own radius. It gives
 * Glide an identity built from those radii, so cached results for different radii are kept apart.
 */
package com.elneren.common.util.imageloader

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class RoundedCornersTransform(
    val leftTopRound: Float,
    val rightTopRound: Float,
    val rightBottomRound: Float,
    val leftBottomRound: Float
) :
    BitmapTransformation() {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // outWidth and outHeight are unused: the bitmap is rounded at the size passed in, with the
        // radii in constructor order.
        return TransformationUtils.roundedCorners(
            pool,
            toTransform,
            leftTopRound,
            rightTopRound,
            rightBottomRound,
            leftBottomRound
        )
    }

    companion object {
        private const val ID = "com.elneren.common.util.imageloader.RoundedCornersTransform"
        private val ID_BYTES: ByteArray = ID.toByteArray(Key.CHARSET)
    }

    override fun equals(o: Any?): Boolean {
        return if (o !is RoundedCornersTransform) {
            false
        } else {
            leftTopRound == o.leftTopRound && rightTopRound == o.rightTopRound &&
                    rightBottomRound == o.rightBottomRound && leftBottomRound == o.leftBottomRound
        }
    }

    /**
     * hashCode and the disk key use the same string, ID followed by the radii, each preceded by a
     * comma, so equal transforms match in both. For example, radii 8f, 8f, 0f, 0f give ID +
     * ",8.0,8.0,0.0,0.0".
     */
    override fun hashCode(): Int {
        return (ID + "," + leftTopRound + "," + rightTopRound + "," + leftBottomRound + "," + rightBottomRound).hashCode()
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        val key = ID + "," + leftTopRound + "," + rightTopRound + "," + leftBottomRound + "," + rightBottomRound
        messageDigest.update(key.toByteArray(Key.CHARSET))
    }
}
