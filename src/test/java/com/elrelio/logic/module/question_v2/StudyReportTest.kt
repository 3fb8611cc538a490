/*
 * Issue 8, jobs 13–15 from their routes: the answer-sheet scan of a printed paper, the
 * study-situation analysis per subject, and the AI weekly report — its summary for a member, the
 * member centre for everyone else.
 */
package com.elrelio.logic.module.question_v2

import android.widget.TextView
import com.elrelio.apistub.QuestionRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.question.QuestionTestKit
import com.elrelio.logic.module.question.QuestionTestKit.await
import com.elrelio.logic.module.question.QuestionTestKit.awaitText
import com.elrelio.logic.module.question.ui.ScanAnswerSheetActivity
import com.elrelio.logic.module.question_v2.ui.AIStudyWeekReportActivity
import com.elrelio.logic.module.question_v2.ui.AIStudyWeekReportFragment
import com.elrelio.logic.module.question_v2.ui.StudySituationAnalysisActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StudyReportTest {

    @Test
    fun scannedAnswerSheetListsThePrintedPapersQuestions() {
        val (driver, _, _) = QuestionTestKit.startLoggedIn()
        QuestionTestKit.route(driver, "mbalogic://mba/exam_paper/answer_card?paperId=501")
        await<ScanAnswerSheetActivity>(driver)
        assertTrue(awaitText(driver, "逻辑推理"))
    }

    @Test
    fun studySituationShowsTheSubjectsKnowledgeTree() {
        val (driver, _, _) = QuestionTestKit.startLoggedIn()
        QuestionTestKit.route(driver, "mbalogic://mba/ques_study_degree")
        await<StudySituationAnalysisActivity>(driver)
        assertTrue(awaitText(driver, "形式逻辑"))
    }

    @Test
    fun weeklyReportSummaryForMembersAndMemberCentreForOthers() {
        val (driver, _, user) = QuestionTestKit.startLoggedIn()
        QuestionTestKit.route(driver, "mbalogic://mba/week_analysis_report")
        val report = await<AIStudyWeekReportActivity>(driver)
        assertTrue(awaitText(driver, "开通AI会员"))
        val page = report.supportFragmentManager.fragments.filterIsInstance<AIStudyWeekReportFragment>().first()
        QuestionTestKit.tap(driver, page.requireView().findViewById<TextView>(R.id.tv_view_ai_plan))
        await<PlusCenterActivity>(driver)

        QuestionRoutes.setPlusMember(user, true)
        driver.finishAll()
        QuestionTestKit.route(driver, "mbalogic://mba/week_analysis_report")
        await<AIStudyWeekReportActivity>(driver)
        assertTrue(awaitText(driver, "本周逻辑共练习"))
    }
}
