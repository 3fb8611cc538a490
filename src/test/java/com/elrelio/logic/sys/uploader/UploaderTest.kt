/*
 * File upload job: a logged-in user's HEIC photo is re-encoded as JPEG, then put into COS under
 * the upload path of the temporary credentials the server hands out; the returned address serves
 * the JPEG back.
 */
package com.elrelio.logic.sys.uploader

import android.graphics.Bitmap
import android.graphics.Color
import android.webkit.MimeTypeMap
import com.elrelio.apistub.CosRoutes
import com.elrelio.logic.AppDriver
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.sys.UserController
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploaderTest {

    @Test
    fun heicPhotoIsConvertedToJpegAndUploadedUnderTheUsersPath() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("heic", "image/heic")
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        // the picked photo (its pixels are encoded as PNG; the name and type say HEIC)
        val photo = File(AppDriver.app.cacheDir, "photo.heic").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        var url: String? = "not answered"
        Thread {
            url = runBlocking { Uploader.uploadSuspend(AppDriver.app, 5, photo.absolutePath, "feedback/photo.jpg", null, null) }
        }.start()
        assertTrue(driver.waitFor { url != "not answered" })

        assertTrue(url!!.endsWith("upload/5/${UserController.userId()}/feedback/photo.jpg"))
        val stored = CosRoutes.file(url!!)!!
        assertEquals(0xFF.toByte(), stored[0])
        assertEquals(0xD8.toByte(), stored[1])
    }
}
