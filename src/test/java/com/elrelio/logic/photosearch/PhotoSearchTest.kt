/*
 * Photo search from an album picture — crop, upload, OCR by the stand-in (text
 * derived from the uploaded picture), then the matching questions, and the teachers to ask; a
 * picture the OCR can't read leaves the crop screen drawn, and another picture is searched; a shot
 * without a camera frame says it failed; new results replace the result tabs.
 */
package com.elrelio.logic.photosearch

import android.Manifest
import android.view.View
import android.widget.TextView
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.question.QuestionTestKit
import com.elrelio.logic.module.question.QuestionTestKit.await
import com.elrelio.logic.module.question.QuestionTestKit.awaitText
import com.elrelio.logic.module.question.ui.PhotoSearchCaptureActivity
import com.elrelio.logic.module.question.ui.PhotoSearchCropActivity
import com.elrelio.logic.module.question.ui.ServiceQrCodeActivity
import com.elrelio.logic.module.question.v2.search.SearchResultTabView
import com.elrelio.logic.module.question_v2.ui.OCRSearchResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoSearchTest {

    @Test
    fun albumPictureIsCroppedRecognisedAndItsQuestionFound() {
        val (driver, main, _) = QuestionTestKit.startLoggedIn()
        // the data's colour code for question 1001 (see apistub/question.json "colourCodes")
        val picture = File(driver.top!!.cacheDir, "album.png").also { f ->
            val img = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
            img.createGraphics().apply { color = Color(200, 40, 40); fillRect(0, 0, 320, 240); dispose() }
            ImageIO.write(img, "png", f)
        }
        val album = PhotoTestKit.addToGallery(picture)
        QuestionTestKit.openQuesBankTab(driver, main)
        QuestionTestKit.tap(driver, QuestionTestKit.onScreen(driver).first { it.id == R.id.iv_photo_search })
        val capture = await<PhotoSearchCaptureActivity>(driver)
        PhotoTestKit.shot(driver, "capture")
        driver.tap(capture.findViewById(R.id.iv_album))
        PhotoTestKit.pick(driver, capture, album)

        val crop = await<PhotoSearchCropActivity>(driver)
        driver.settle(300)
        PhotoTestKit.shot(driver, "crop")
        driver.tap(crop.findViewById<View>(R.id.iv_submit))

        val result = await<OCRSearchResultActivity>(driver, 20_000)
        assertTrue(awaitText(driver, "如果明天下雨"))
        PhotoTestKit.shot(driver, "result")

        // not what was asked: the consult button lists the teachers to ask
        driver.tap(result.findViewById(R.id.iv_consult))
        await<ServiceQrCodeActivity>(driver)
        assertTrue(awaitText(driver, "逻辑答疑老师"))
        PhotoTestKit.shot(driver, "ask_teachers")
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun unreadablePictureKeepsTheCropScreenDrawnAndASecondPictureIsSearched() {
        val (driver, main, _) = QuestionTestKit.startLoggedIn()
        // grey matches none of the data's colour codes; red is question 1001's
        fun picture(name: String, c: Color) = PhotoTestKit.addToGallery(File(driver.top!!.cacheDir, name).also { f ->
            val img = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
            img.createGraphics().apply { color = c; fillRect(0, 0, 320, 240); dispose() }
            ImageIO.write(img, "png", f)
        })
        val grey = picture("grey.png", Color(128, 128, 128))
        QuestionTestKit.openQuesBankTab(driver, main)
        QuestionTestKit.tap(driver, QuestionTestKit.onScreen(driver).first { it.id == R.id.iv_photo_search })
        val capture = await<PhotoSearchCaptureActivity>(driver)
        fun cropAndSearch(picture: android.net.Uri): PhotoSearchCropActivity {
            driver.tap(capture.findViewById(R.id.iv_album))
            PhotoTestKit.pick(driver, capture, picture)
            check(driver.waitFor { (driver.top as? PhotoSearchCropActivity)?.isFinishing == false }) { driver.describe() }
            val crop = driver.top as PhotoSearchCropActivity
            driver.settle(300)
            driver.tap(crop.findViewById<View>(R.id.iv_submit))
            return crop
        }
        val crop = cropAndSearch(grey)
        assertTrue(driver.waitFor(20_000) { ShadowToast.getTextOfLatestToast() == "图片识别失败，请重新拍摄" })
        // the crop screen stays and is drawn again with its picture
        driver.settle(300)
        assertTrue(driver.top === crop)
        PhotoTestKit.shot(driver, "crop_after_failure")

        driver.tap(crop.findViewById<View>(R.id.iv_close))
        assertTrue(driver.waitFor { driver.top === capture })
        cropAndSearch(picture("red.png", Color(200, 40, 40)))
        await<OCRSearchResultActivity>(driver, 20_000)
        assertTrue(awaitText(driver, "如果明天下雨"))
    }

    @Test
    fun aShotWithoutACameraFrameSaysItFailed() {
        val (driver, main, _) = QuestionTestKit.startLoggedIn()
        // the user allowed the camera
        shadowOf(AppDriver.app).grantPermissions(Manifest.permission.CAMERA)
        QuestionTestKit.openQuesBankTab(driver, main)
        QuestionTestKit.tap(driver, QuestionTestKit.onScreen(driver).first { it.id == R.id.iv_photo_search })
        val capture = await<PhotoSearchCaptureActivity>(driver)
        // the host here has no camera, so the preview holds no frame to write
        driver.tap(capture.findViewById(R.id.iv_capture))
        assertTrue(driver.waitFor { ShadowToast.getTextOfLatestToast() == "拍照失败，请重试" })
    }

    @Test
    fun newResultsReplaceTheResultTabsAndTheFirstIsSelected() {
        // three results with the third picked, then two new ones (a pager given them shows the first)
        val tabs = SearchResultTabView(AppDriver.app)
        tabs.setNewTabData(3)
        tabs.getChildAt(2).performClick()
        tabs.setNewTabData(2)
        assertEquals(listOf("第1次结果", "2"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
    }
}
