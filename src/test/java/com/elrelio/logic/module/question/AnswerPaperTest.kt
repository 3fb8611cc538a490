/*
 * Issue 8, jobs 3–6, 11 and 12 from the app's route: answering a choice paper and an English paper
 * (cloze, reading, subjective), submission scored by the stand-in against its keys, the report,
 * the AI-graded result of a subjective answer, the wrong book, and the AI-grading quota that counts
 * down and refuses at zero.
 */
package com.elrelio.logic.module.question

import android.content.Intent
import com.elrelio.apistub.QuestionRoutes
import com.elrelio.logic.AppDriver
import com.elrelio.logic.module.correct.ui.CorrectionCountActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.question.QuestionTestKit.await
import com.elrelio.logic.module.question.QuestionTestKit.awaitText
import com.elrelio.logic.module.question.ui.ExamReportActivity
import com.elrelio.logic.module.question.ui.MineWrongSummaryActivity
import com.elrelio.logic.module.question_v2.ui.QuestionBankActivity
import com.elrelio.logic.module.question_v2.view.GradingResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnswerPaperTest {

    @Test
    fun choicePaperIsScoredAgainstTheKeysAndItsWrongAnswerGoesToTheWrongBook() {
        val (driver, user) = QuestionTestKit.startLoggedIn()
        val exam = QuestionTestKit.openPaper(driver, 501)
        // keys: 1001 B, 1002 A, 1003 A, 1004 C — one wrong answer
        QuestionTestKit.choose(driver, exam, 0, 1001, "B")
        QuestionTestKit.choose(driver, exam, 1, 1002, "A")
        QuestionTestKit.choose(driver, exam, 2, 1003, "D")
        QuestionTestKit.choose(driver, exam, 3, 1004, "C")
        QuestionTestKit.submit(driver, exam, ai = false)

        await<ExamReportActivity>(driver)
        val history = QuestionRoutes.historiesOf(user).single()
        assertEquals(3, history.get("correctCnt").asInt)
        assertEquals("75%", history.get("accuracy").asString)
        assertTrue(awaitText(driver, "2024年管理类联考逻辑真题（节选）"))
        assertEquals(setOf(1003), QuestionRoutes.wrongIdsOf(user))

        driver.launch(Intent(AppDriver.app, MineWrongSummaryActivity::class.java).putExtra(MineWrongSummaryActivity.PARAM_SUBJECT_ID, "1"))
        await<MineWrongSummaryActivity>(driver)
        assertTrue(awaitText(driver, "直言命题"))
    }

    @Test
    fun englishPaperWithClozeReadingAndAiGradedTranslationUsesTheQuota() {
        val (driver, user) = QuestionTestKit.startLoggedIn()
        QuestionRoutes.setAiQuota(user, 0)
        val exam = QuestionTestKit.openPaper(driver, 503)
        listOf(300101 to "A", 300102 to "B", 300103 to "B").forEach { (child, sign) -> QuestionTestKit.choose(driver, exam, 0, 3001, sign, child) }
        listOf(300201 to "B", 300202 to "A").forEach { (child, sign) -> QuestionTestKit.choose(driver, exam, 1, 3002, sign, child) }
        QuestionTestKit.write(driver, exam, 2, 3003, "知识就是力量")

        // no quota left: the AI-graded hand-in is refused, the member centre opens, nothing is recorded
        QuestionTestKit.submit(driver, exam, ai = true)
        await<PlusCenterActivity>(driver)
        assertTrue(QuestionRoutes.historiesOf(user).isEmpty())

        // one more grading, back to the paper (which reads the quota again) and hand in
        QuestionRoutes.setAiQuota(user, 1)
        driver.top!!.finish() // back from the member centre
        await<QuestionBankActivity>(driver)
        driver.settle(500)
        QuestionTestKit.submit(driver, exam, ai = true)
        await<ExamReportActivity>(driver)
        assertEquals(0, QuestionRoutes.aiQuotaOf(user))
        val history = QuestionRoutes.historiesOf(user).single()
        assertEquals(4, history.get("correctCnt").asInt) // cloze 3/3, reading 1/2
        assertEquals(setOf(3002), QuestionRoutes.wrongIdsOf(user))

        QuestionTestKit.route(driver, "mbalogic://mba/ques_subjective_ai_mark_detail?historyId=${history.get("id").asInt}&quesId=3003")
        await<GradingResultActivity>(driver)
        // the AI grade of that answer: 6 of the reference's 7 characters → 25 of 30 points
        assertTrue(awaitText(driver, "您的得分是 25分"))

        driver.launch(Intent(AppDriver.app, CorrectionCountActivity::class.java))
        await<CorrectionCountActivity>(driver)
        assertTrue(awaitText(driver, "AI批改消耗"))
    }
}
