/*
 * Checks that ImageUtils.uriToFile gives null for a content Uri whose provider finds no matching
 * row. A provider that always answers with an empty cursor is registered under the authority
 * "gallery" for this purpose.
 */
package com.elneren.common.util

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageUtilsTest {

    /** A gallery that no longer holds the picture a Uri points at: every query finds no row. */
    class EmptyGallery : ContentProvider() {
        override fun onCreate() = true
        /**
         * The returned cursor has the requested columns, or the DATA column alone if none were
         * asked for, but no rows. A lookup therefore reads nothing, instead of failing on a
         * missing column.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection ?: arrayOf(MediaStore.Images.Media.DATA))
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    @Test
    fun aPictureGoneFromTheGalleryGivesNoFile() {
        Robolectric.buildContentProvider(EmptyGallery::class.java).create("gallery")
        // Any image id gives the same empty result, so uriToFile has no file to return.
        assertNull(ImageUtils.uriToFile(RuntimeEnvironment.getApplication(), Uri.parse("content://gallery/images/7")))
    }
}
