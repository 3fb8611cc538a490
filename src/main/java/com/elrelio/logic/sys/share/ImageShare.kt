/*
 * ShareStyle for images: image() stores a ShareImage, and beforeShare attaches it to the share
 * action.
 */
package com.elrelio.logic.sys.share

import android.app.Activity
import android.graphics.Bitmap
import androidx.annotation.DrawableRes

class ImageShare(private val activity: Activity) : ShareStyle(activity) {

    private lateinit var image: ShareImage

    /**
     * Throws if neither image overload was called before sharing.
     */
    override fun beforeShare() {
        shareAction.withImge(image)
    }

    fun image(bitmap: Bitmap): ImageShare {
        image = ShareImage(activity, bitmap)
        return this
    }

    fun image(@DrawableRes resId: Int): ImageShare {
        image = ShareImage(activity, resId)
        return this
    }
}
