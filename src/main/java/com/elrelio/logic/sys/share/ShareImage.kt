/*
 * Wraps an image to share, given as a Bitmap or a drawable resource id. It yields the image as the
 * bitmap itself, as a small PNG thumbnail, or as a saved file passed to a callback. An explicit
 * bitmap wins over the resource id, and resId -1 means no resource.
 */
package com.elrelio.logic.sys.share

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes

import com.elneren.common.util.saveBitmap
import com.elrelio.logic.sys.utils.printErrorLog

import java.io.ByteArrayOutputStream
import java.io.File

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ShareImage(var activity: Activity) {
    private var explicitBitmap: Bitmap? = null
    private var resId = -1


    constructor(activity: Activity, bitmap: Bitmap) : this(activity) {
        explicitBitmap = bitmap
    }

    constructor(activity: Activity, @DrawableRes resId: Int) : this(activity) {
        this.resId = resId
    }

    /**
     * Without an explicit bitmap, each read decodes the resource again, so repeated reads give
     * separate Bitmap objects.
     */
    val bitmap: Bitmap?
        get() = if (explicitBitmap != null) {
            explicitBitmap
        } else if (resId != -1) {
            asBitmap()
        } else {
            null
        }

    fun asThumb(): ByteArray? {
        val bitmap = bitmap ?: return null
        try {
            // Scales to exactly 150x150, ignoring aspect ratio, and encodes it as PNG. Any
            // exception is logged and null is returned.
            val thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
            val outputStream = ByteArrayOutputStream()
            thumb.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            if (thumb !== bitmap) thumb.recycle()
            val bytes = outputStream.toByteArray()
            outputStream.close()
            return bytes
        } catch (e: Exception) {
            printErrorLog(e)
        }
        return null
    }

    private fun asBitmap(): Bitmap {
        return BitmapFactory.decodeResource(activity.resources, resId)
    }

    fun asFile(callback: (filePath: File?) -> Unit) {
        // Runs in a new MainScope. If there is no bitmap, the callback is never called. On success
        // it gets the saved file; on failure, the Result's exception makes it get null.
        MainScope().launch {
            val bitmap = this@ShareImage.bitmap ?: return@launch
            val saveResult = bitmap.saveBitmap()
            if (saveResult.isSuccess) {
                callback(saveResult.getOrNull())
            }
            if (saveResult.exceptionOrNull() != null) {
                callback(null)
            }
        }
    }
}
