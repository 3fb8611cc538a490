/*
 * First-use guides over a screen (LedDialog): the answering screen's doubt-box guide
 * shows its hole over the doubt box and closes with "我知道了", leaving the question on screen.
 */
package com.elrelio.logic.sys.widget

import android.view.View
import android.widget.TextView
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.ui.QuestionBankActivity
import com.elrelio.logic.sys.router.router
import com.elrelio.logic.sys.utils.FirstGuide
import com.misalix.router.RouterRegex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GuideDialogTest {

    @Test
    fun theAnsweringScreensGuideClosesWithGotItAndTheQuestionShows() {
        val (driver, _) = SharedTestKit.start()
        driver.loginWithPhone()
        // the link of a paper's card
        RouterRegex.EXAM.router("type" to "1", "paperId" to "501")
        assertTrue(driver.waitFor { driver.top is QuestionBankActivity })
        val exam = driver.top as QuestionBankActivity
        // the first guide in the queue: excluding an option
        var excludeKnow: TextView? = null
        assertTrue(driver.waitFor { excludeKnow = exam.window.decorView.findViewById(R.id.dialog_option_exclude_guide_tv_mask_know); excludeKnow?.isShown == true })
        driver.settle(500)
        driver.tap(excludeKnow!!)
        var gotIt: TextView? = null
        assertTrue(driver.waitFor { gotIt = exam.window.decorView.findViewById(R.id.tv_ques_doubt_guide_got_it); gotIt?.isShown == true })
        driver.settle(500)
        driver.screenshot(File("/tmp/shared/doubt_guide.png"))
        assertEquals(exam.getString(R.string.com_i_know), gotIt!!.text.toString())

        driver.tap(gotIt!!)

        assertTrue(driver.waitFor { exam.window.decorView.findViewById<View>(R.id.tv_ques_doubt_guide_got_it) == null })
        assertFalse(FirstGuide.QuesDoubt.isFirstUse())
        assertTrue(driver.waitFor { driver.visibleTexts(exam).any { "运动会没有推迟" in it } })
        driver.screenshot(File("/tmp/shared/question.png"))
    }
}
