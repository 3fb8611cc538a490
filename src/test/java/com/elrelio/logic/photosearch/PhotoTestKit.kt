/*
 * Test helper of the photo screens (issue 19): the phone's gallery holding one picture, as the album
 * pickers read it, the user's answer to the app's album request, and screenshots of the screens.
 */
package com.elrelio.logic.photosearch

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.elrelio.logic.AppDriver
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

object PhotoTestKit {

    /** The phone's media store: its one photo row is [photo]. */
    class Gallery : ContentProvider() {
        lateinit var photo: File

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection ?: arrayOf("_data")).apply {
                addRow(projection.orEmpty().map { if (it == "_data") photo.absolutePath else null }.toTypedArray())
            }

        override fun getType(uri: Uri) = "image/png"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    /**
     * Puts [photo] into the gallery and lets the app use the camera and read the pictures (the user
     * allowed both); returns the picture's gallery address.
     */
    fun addToGallery(photo: File): Uri {
        Robolectric.buildContentProvider(Gallery::class.java).create("media").get().photo = photo
        shadowOf(AppDriver.app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        return Uri.parse("content://media/external/images/media/1")
    }

    /** The user picks [picture] in the album that [activity] has just opened. */
    fun pick(driver: AppDriver, activity: Activity, picture: Uri) {
        val request = driver.outside.last { it.action == Intent.ACTION_PICK }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(picture))
        driver.pump()
    }

    fun shot(driver: AppDriver, name: String) {
        driver.screenshot(File("/tmp/photo/$name.png"))
    }
}
