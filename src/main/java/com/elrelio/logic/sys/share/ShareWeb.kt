/*
 * Holds the data for sharing a web page and turns its thumbnail source into bytes or a file for
 * the share call. asThumb and asFile pick the source in a fixed order: bitmap, then resId, then
 * imgUrl. Only asThumb uses imgUrl, which it loads through ImageLoader, so its callback may run
 * right away or later. toUrlExtraParams exposes the text fields as a map.
 */
package com.elrelio.logic.sys.share

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.elneren.common.Utils
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.sys.utils.printErrorLog
import java.io.ByteArrayOutputStream
import java.io.File

class ShareWeb(var activity: Activity, var webUrl: String) {
    var bitmap: Bitmap? = null
    var title = ""
    var description = ""
    /**
     * -1 means no drawable resource is set; asThumb and asFile test for it before using the
     * resource.
     */
    var resId = -1
    var imgUrl = ""


    /**
     * Decodes resId, scales it to a fixed 483x386 and delivers it as lossless PNG bytes. Any
     * failure, including a null decode hitting bmp!!, is caught and logged, and onSuccess is then
     * never called.
     */
    fun asMiniProgram(onSuccess: (ByteArray) -> Unit) {
        val bmp = BitmapFactory.decodeResource(activity.resources, resId)
        try {
            val thumb =
                Bitmap.createScaledBitmap(
                    bmp!!,
                    483,
                    386,
                    true
                )
            val stream = ByteArrayOutputStream()
            thumb.let {
                it.compress(Bitmap.CompressFormat.PNG, 100, stream)
                // The scaled copy is recycled right after compressing, because only the bytes are
                // passed on.
                it.recycle()
            }
            val bytes = stream.toByteArray()
            stream.close()
            onSuccess(bytes)
        } catch (e: Exception) {
            printErrorLog(e)
        }
    }

    fun asThumb(onSuccess: (ByteArray?) -> Unit) {
        if (bitmap != null) {
            onSuccess.invoke(ShareImage(activity, bitmap!!).asThumb())
        } else if (resId != -1) {
            onSuccess.invoke(ShareImage(activity, resId).asThumb())
        } else if (imgUrl.isNotEmpty()) {
            getImage(onSuccess)
        } else {
            // With no source set, onSuccess still runs with null, so callers get an answer on this
            // path.
            onSuccess.invoke(null)
        }
    }

    /**
     * Loads imgUrl with the application context. onSuccess runs only from onResourceReady, so it
     * fires later, and not at all if no resource arrives.
     */
    private fun getImage(onSuccess: (ByteArray?) -> Unit) {
        ImageLoader.bitmap(Utils.app, imgUrl, object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                onSuccess(ShareImage(activity, resource).asThumb())
            }
        })
    }

    /**
     * Unlike asThumb, imgUrl is not consulted here, so a share whose only thumbnail is a URL
     * yields null.
     */
    fun asFile(onSuccess: (File?) -> Unit) {
        if (bitmap != null) {
            ShareImage(activity, bitmap!!).asFile(onSuccess)
        } else if (resId != -1) {
            ShareImage(activity, resId).asFile(onSuccess)
        } else {
            onSuccess(null)
        }
    }

    /**
     * Returns null when webUrl is empty; otherwise all four fields go in, empty strings included.
     */
    fun toUrlExtraParams(): HashMap<String, String>? {
        return if (webUrl.isEmpty()) null
        else HashMap<String, String>().apply {
            this["webUrl"] = webUrl
            this["title"] = title
            this["description"] = description
            this["imgUrl"] = imgUrl
        }
    }
}
