/*
 * AI grading of a photographed essay — album picture → upload → OCR → the question
 * it answers → the recognised text to check → AI-graded hand-in that takes one quota → report and
 * the essay's AI correction.
 */
package com.elrelio.logic.module.question_v2

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.apistub.QuestionRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.MineTestKit
import com.elrelio.logic.module.question.QuestionTestKit
import com.elrelio.logic.module.question.QuestionTestKit.await
import com.elrelio.logic.module.question.QuestionTestKit.awaitText
import com.elrelio.logic.module.question.ui.ExamReportActivity
import com.elrelio.logic.module.question_v2.ui.AIOCRActivity
import com.elrelio.logic.module.question_v2.ui.AIWriteCheckActivity
import com.elrelio.logic.module.question_v2.ui.QuesPhotoRecognitionActivity
import com.elrelio.logic.photosearch.PhotoTestKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EssayPhotoGradingTest {

    @Test
    fun photographedEssayIsMatchedToItsQuestionAndAiGradedFromTheQuota() {
        val (driver, _, user) = QuestionTestKit.startLoggedIn()
        QuestionRoutes.setAiQuota(user, 1)
        // the data's colour code of an essay written for question 4002 (see apistub/question.json "colourCodes"),
        // a camera's JPEG (the album leaves out files under 1 KB, as this one-colour picture is as a PNG)
        val essay = File(driver.top!!.cacheDir, "essay.jpg").also { f ->
            val img = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
            img.createGraphics().apply { color = Color(230, 190, 40); fillRect(0, 0, 320, 240); dispose() }
            ImageIO.write(img, "jpg", f)
        }
        PhotoTestKit.addToGallery(essay)
        // the AI assistant (a tapped card opens it) and its essay-correction entrance
        QuestionTestKit.route(driver, "mbalogic://mba/ai_qa_home?sourceType=0")
        assertTrue(driver.waitFor { QuestionTestKit.onScreen(driver).any { it.id == R.id.iv_ai_qa_2 } })
        QuestionTestKit.tap(driver, QuestionTestKit.onScreen(driver).first { it.id == R.id.iv_ai_qa_2 })
        val shoot = await<QuesPhotoRecognitionActivity>(driver)
        PhotoTestKit.shot(driver, "photo_recognition")
        driver.tap(shoot.findViewById<View>(R.id.iv_album))
        PhotoTestKit.pickInAlbum(driver)
        assertTrue(driver.waitFor { shoot.findViewById<View>(R.id.btn_update_image).isEnabled })
        driver.tap(shoot.findViewById<View>(R.id.btn_update_image))

        val ocr = await<AIOCRActivity>(driver, 20_000)
        assertTrue(awaitText(driver, "以“坚持”为题"))
        PhotoTestKit.shot(driver, "ocr")
        driver.tap(ocr.findViewById<View>(R.id.iv_to_ai_pg))
        val check = await<AIWriteCheckActivity>(driver)
        assertTrue(driver.waitFor { check.findViewById<EditText>(R.id.et_title).text.toString() == "坚持" })
        assertTrue(awaitText(driver, "AI批改交卷（余1次）"))
        PhotoTestKit.shot(driver, "write_check")
        driver.tap(check.findViewById<View>(R.id.tv_submit))

        val report = await<ExamReportActivity>(driver)
        assertEquals(0, QuestionRoutes.aiQuotaOf(user))
        assertEquals(26, QuestionRoutes.historiesOf(user).single().get("examScore").asInt)
        // the point's mastery change follows its AI grade: 论说文 26分, up 26分
        val degree = report.findViewById<RecyclerView>(R.id.rv_degree)
        assertTrue(driver.waitFor { degree.childCount == 1 })
        MineTestKit.scrollTo(driver, degree)
        assertEquals("论说文", degree.getChildAt(0).findViewById<TextView>(R.id.tv_degree_title).text.toString())
        assertEquals("26分", degree.getChildAt(0).findViewById<TextView>(R.id.tv_source).text.toString())
        assertEquals("26分", degree.getChildAt(0).findViewById<TextView>(R.id.tv_source_degree).text.toString())
        PhotoTestKit.shot(driver, "report_degree")
        // the report's full analysis shows the essay's AI correction with that score
        QuestionTestKit.tap(driver, report.findViewById(R.id.tv_ques_all_resolve))
        assertTrue(awaitText(driver, "26/30"))
        PhotoTestKit.shot(driver, "correction")
    }
}
