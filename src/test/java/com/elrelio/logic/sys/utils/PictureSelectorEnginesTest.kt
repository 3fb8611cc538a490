package com.elrelio.logic.sys.utils

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.EditText
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.FeedBackActivity
import com.elrelio.logic.photosearch.PhotoTestKit
import com.elrelio.logic.sys.widget.PhotoSelectorView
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
import org.robolectric.RobolectricTestRunner
import java.io.File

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

    @Test
    fun aPhotoPickedForFeedbackIsTheFileTheAppUploads() {
        val app = AppDriver.app
        val photo = File(app.filesDir, "IMG_0001.jpg")
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        PhotoTestKit.addToGallery(photo)

        val d = AppDriver()
        d.startToMain()
        d.loginWithPhone()
        val feedback = d.launch(Intent(app, FeedBackActivity::class.java))
        val photos = feedback.findViewById<PhotoSelectorView>(R.id.v_photo_selector)
        d.tap(photos.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView) // the add tile
        PhotoTestKit.pickInAlbum(d)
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
