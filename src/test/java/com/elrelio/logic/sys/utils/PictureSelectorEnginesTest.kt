package com.elrelio.logic.sys.utils

import android.Manifest
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.FeedBackActivity
import com.elrelio.logic.sys.widget.PhotoSelectorView
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.elrelio.apistub.ApiStub
import com.elrelio.apistub.CosRoutes
import com.elrelio.apistub.MineRoutes
import com.elrelio.logic.sys.UserController
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/**
 * Feedback with a photo: the gallery (PictureSelector with GlideEngine, ImageCropEngine and
 * ImageCompressEngine) hands the feedback screen the processed photo file, and sending the
 * feedback uploads that file to the storage stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PictureSelectorEnginesTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppDriver.startServer()
        }
    }

    @Before
    fun resetServer() = ApiStub.reset()

    /** The phone's media store as the gallery reads it, holding one photo. */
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
                    "_id" -> 1L; "_data" -> photo.absolutePath; "mime_type" -> "image/jpeg"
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

        override fun getType(uri: Uri) = "image/jpeg"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    @Test
    fun aPhotoPickedForFeedbackIsTheFileTheAppUploads() {
        val app = AppDriver.app
        val photo = File(app.filesDir, "IMG_0001.jpg")
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        Robolectric.buildContentProvider(Gallery::class.java).create("media").get().photo = photo
        shadowOf(app.contentResolver).registerInputStreamSupplier(Uri.parse("content://media/external/images/media/1")) { photo.inputStream() }
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        val d = AppDriver()
        d.startToMain()
        d.loginWithPhone()
        val feedback = d.launch(Intent(app, FeedBackActivity::class.java))
        val photos = feedback.findViewById<PhotoSelectorView>(R.id.v_photo_selector)
        // the gallery ignores a second opening within 600 ms of app time
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        d.tap(photos.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView) // the add tile
        assertTrue(d.waitFor { d.top is PictureSelectorSupporterActivity })

        val picker = d.top!!
        val grid = picker.findViewById<RecyclerView>(com.luck.picture.lib.R.id.recycler)
        var check: View? = null
        assertTrue(d.waitFor { check = (0 until grid.childCount).firstNotNullOfOrNull { grid.getChildAt(it).findViewById(com.luck.picture.lib.R.id.btnCheck) }; check != null })
        d.tap(check!!)
        d.clickId(picker, com.luck.picture.lib.R.id.ps_complete_select)
        assertTrue(d.waitFor { photos.filePath().isNotEmpty() })

        // the photo the feedback holds is the cropped copy (the whole picture) of the gallery photo
        val picked = File(photos.filePath().single())
        assertTrue(picked.isFile && picked != photo)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(picked.path, bounds)
        assertEquals(400 to 300, bounds.outWidth to bounds.outHeight)

        // sending the feedback uploads exactly that file to the storage stand-in
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("图片里的题目解析有错误，请核对")
        d.clickId(feedback, R.id.tv_submit)
        assertTrue(d.waitFor { MineRoutes.feedbacksOf(UserController.userId()).isNotEmpty() })
        val url = MineRoutes.feedbacksOf(UserController.userId()).single().get("feedImgList").asString
        assertArrayEquals(picked.readBytes(), CosRoutes.file(url))
    }
}
