/*
 * Test helper of the photo screens: the phone's gallery holding one picture, as the album
 * pickers read it, the user's answer to the app's album request, and screenshots of the screens.
 */
package com.elrelio.logic.photosearch

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.AppDriver
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.net.URLConnection
import java.time.Duration

object PhotoTestKit {

    /** The phone's media store as the galleries read it: its one photo row is [photo]. */
    class Gallery : ContentProvider() {
        lateinit var photo: File

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, queryArgs: Bundle?, cancel: CancellationSignal?): Cursor {
            val columns = (projection ?: arrayOf("_id")).map { if (it.startsWith("COUNT")) "count" else it }.toTypedArray()
            val cursor = MatrixCursor(columns)
            // one page only: later pages are empty
            if (queryArgs?.getString(ContentResolver.QUERY_ARG_SQL_LIMIT)?.endsWith("offset 0") == false) return cursor
            cursor.addRow(columns.map { column ->
                when (column) {
                    "_id" -> 1L; "_data" -> photo.absolutePath; "mime_type" -> getType(uri)
                    "width" -> 400; "height" -> 300; "duration" -> 0L; "_size" -> photo.length()
                    "bucket_display_name" -> "Camera"; "_display_name" -> photo.name; "bucket_id" -> 1L
                    "date_added" -> 1L; "orientation" -> 0; "count" -> 1
                    else -> null
                }
            }.toTypedArray())
            return cursor
        }

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            query(uri, projection, null as Bundle?, null)

        override fun getType(uri: Uri): String = URLConnection.guessContentTypeFromName(photo.name)
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    /**
     * Puts [photo] into the gallery and lets the app use the camera and the pictures (the user
     * allowed both); returns the picture's gallery address.
     */
    fun addToGallery(photo: File): Uri {
        val uri = Uri.parse("content://media/external/images/media/1")
        Robolectric.buildContentProvider(Gallery::class.java).create("media").get().photo = photo
        shadowOf(AppDriver.app.contentResolver).registerInputStreamSupplier(uri) { photo.inputStream() }
        shadowOf(AppDriver.app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // the gallery ignores a second opening within 600 ms of app time
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        return uri
    }

    /** The user picks [picture] in the album that [activity] has just opened. */
    fun pick(driver: AppDriver, activity: Activity, picture: Uri) {
        val request = driver.outside.last { it.action == Intent.ACTION_PICK }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(picture))
        driver.pump()
    }

    /** The user ticks the gallery's picture in the app's own album (PictureSelector) and completes. */
    fun pickInAlbum(driver: AppDriver) {
        assertTrue(driver.waitFor { driver.top is PictureSelectorSupporterActivity })
        val picker = driver.top!!
        val grid = picker.findViewById<RecyclerView>(com.luck.picture.lib.R.id.recycler)
        var check: View? = null
        assertTrue(driver.waitFor { check = (0 until grid.childCount).firstNotNullOfOrNull { grid.getChildAt(it).findViewById(com.luck.picture.lib.R.id.btnCheck) }; check != null })
        driver.tap(check!!)
        driver.clickId(picker, com.luck.picture.lib.R.id.ps_complete_select)
    }

    fun shot(driver: AppDriver, name: String) {
        driver.screenshot(File("/tmp/photo/$name.png"))
    }
}
