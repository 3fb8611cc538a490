/*
 * From their routes: the answer-sheet scan of a printed paper, the
 * study-situation analysis per subject (by taps from the 我的 tab on to a knowledge point's details
 * and the target school's score lines), and the AI weekly report — its figures for everyone, its
 * summary for a member, the member centre for everyone else.
 */
package com.elrelio.logic.module.question_v2

import android.widget.TextView
import com.elneren.common.util.SPUtils
import com.elrelio.apistub.ApiStub
import com.elrelio.apistub.QuestionRoutes
import com.elrelio.common.res.constant.SPKeys
import com.elrelio.logic.R
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.module.mine.MineTestKit
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.question.QuestionTestKit
import com.elrelio.logic.module.question.QuestionTestKit.await
import com.elrelio.logic.module.question.QuestionTestKit.awaitText
import com.elrelio.logic.module.question.ui.ScanAnswerSheetActivity
import com.elrelio.logic.module.question_v2.ui.AIStudyWeekReportActivity
import com.elrelio.logic.module.question_v2.ui.AIStudyWeekReportFragment
import com.elrelio.logic.module.question_v2.ui.DetailsKnowledgeActivity
import com.elrelio.logic.module.question.ui.ExamReportActivity
import com.elrelio.logic.module.question_v2.ui.SchoolScoreLineActivity
import com.elrelio.logic.module.question_v2.ui.StudySituationAnalysisActivity
import com.elrelio.logic.sys.utils.FirstGuide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.net.URI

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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aiDoctorKnowledgePointDetailsAndWeeklyReportFollowTheUsersAnswers() {
        val (driver, main, _) = QuestionTestKit.startLoggedIn()
        // one logic question (假言命题) answered and handed in
        val exam = QuestionTestKit.openPastPaper(driver, main, "逻辑", "2024年管理类联考逻辑真题（节选）")
        QuestionTestKit.tapOption(driver, "A")
        QuestionTestKit.submit(driver, exam)
        await<ExamReportActivity>(driver)
        // back home, the 我的 tab's study-situation banner
        repeat(3) { if (driver.top !== main) { driver.top!!.onBackPressed(); driver.settle(300) } }
        QuestionTestKit.closeHomePopup(driver, main)
        QuestionTestKit.tapNav(driver, main, R.id.tv_mine)
        check(driver.waitFor { QuestionTestKit.onScreen(driver).any { it.id == R.id.iv_xueqing_banner } }) { driver.describe() }
        QuestionTestKit.tap(driver, QuestionTestKit.onScreen(driver).first { it.id == R.id.iv_xueqing_banner })
        await<StudySituationAnalysisActivity>(driver)
        // past the first-use guide, the AI doctor starts the user on the subject not practised yet (math)
        check(driver.waitFor { QuestionTestKit.onScreen(driver).any { it.id == R.id.btn_skip_guide } }) { driver.describe() }
        QuestionTestKit.tap(driver, QuestionTestKit.onScreen(driver).first { it.id == R.id.btn_skip_guide })
        assertTrue(awaitText(driver, "共2题"))
        QuestionTestKit.shot(driver, "ai_doctor")
        QuestionTestKit.tap(driver, QuestionTestKit.onScreen(driver).first { it.id == R.id.iv_close })
        // the logic tab's 形式逻辑 folds open; its 假言命题 shows 1 of its 2 questions done
        QuestionTestKit.tapText(driver, "形式逻辑")
        QuestionTestKit.shot(driver, "study_situation")
        QuestionTestKit.tapText(driver, "假言命题")
        await<DetailsKnowledgeActivity>(driver)
        assertTrue(driver.describe(), awaitText(driver, "1/2"))
        assertTrue(driver.describe(), awaitText(driver, "已练习1题"))
        QuestionTestKit.shot(driver, "know_detail")
        // back on the study situation, the target-school card opens its score lines
        CourseTestKit.back(driver)
        await<StudySituationAnalysisActivity>(driver)
        QuestionTestKit.tapText(driver, "示范大学经济管理学院")
        await<SchoolScoreLineActivity>(driver)
        QuestionTestKit.shot(driver, "score_line")
        // back again, its AI周报 gives the week's figures to a user who is not a member: 1 question, none
        // right, ahead of all the others (none practised logic)
        CourseTestKit.back(driver)
        await<StudySituationAnalysisActivity>(driver)
        QuestionTestKit.tap(driver, QuestionTestKit.onScreen(driver).first { it.id == R.id.iv_ai_week_doctor })
        val report = await<AIStudyWeekReportActivity>(driver)
        assertTrue(driver.describe(), awaitText(driver, "超过100%用户"))
        val page = report.supportFragmentManager.fragments.filterIsInstance<AIStudyWeekReportFragment>().first().requireView()
        assertEquals("1", page.findViewById<TextView>(R.id.tv_ques_num).text.toString())
        assertEquals("0%", page.findViewById<TextView>(R.id.tv_ques_accuracy).text.toString())
        QuestionTestKit.shot(driver, "week_report")
    }

    @Test
    fun weeklyReportSummaryForMembersAndMemberCentreForOthers() {
        val (driver, _, user) = QuestionTestKit.startLoggedIn()
        QuestionTestKit.route(driver, "mbalogic://mba/week_analysis_report")
        val report = await<AIStudyWeekReportActivity>(driver)
        assertTrue(awaitText(driver, "开通AI会员"))
        val page = report.supportFragmentManager.fragments.filterIsInstance<AIStudyWeekReportFragment>().first()
        // under the tabs, the page's last button is scrolled to
        val plan = page.requireView().findViewById<TextView>(R.id.tv_view_ai_plan)
        MineTestKit.scrollTo(driver, plan)
        QuestionTestKit.tap(driver, plan)
        await<PlusCenterActivity>(driver)

        QuestionRoutes.setPlusMember(user, true)
        driver.finishAll()
        QuestionTestKit.route(driver, "mbalogic://mba/week_analysis_report")
        await<AIStudyWeekReportActivity>(driver)
        assertTrue(awaitText(driver, "本周逻辑共练习"))
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun sortOnTheStudySituationOpenedAtTheMathTabSortsMath() {
        val (driver, _, _) = QuestionTestKit.startLoggedIn()
        FirstGuide.SSAGuideV2.setUsed()
        // opened at its second tab (math): the pages are made from that one on
        QuestionTestKit.route(driver, "mbalogic://mba/ques_study_degree?selectedTab=1")
        await<StudySituationAnalysisActivity>(driver)
        assertTrue(awaitText(driver, "算术"))
        // the AI doctor that opens over it is closed
        check(driver.waitFor { QuestionTestKit.onScreen(driver).any { it.id == R.id.iv_close } }) { driver.describe() }
        QuestionTestKit.tap(driver, QuestionTestKit.onScreen(driver).first { it.id == R.id.iv_close })
        QuestionTestKit.tap(driver, QuestionTestKit.onScreen(driver).first { it.id == R.id.btn_order_sort })
        // the sort is kept for math, the tab shown, and logic keeps its order
        fun sortWay(subject: Int) = SPUtils.getInstance().getInt(with(SPKeys) { subject.getKEY_SSA_SPECIAL_TREE_ORDER_SORT() }, 0)
        assertTrue(driver.describe(), driver.waitFor { sortWay(2) == 1 })
        assertEquals(0, sortWay(1))
    }

    @Test
    fun knowledgePointsAiReviewRefreshesAgainAfterARefreshThatFailed() {
        val (driver, _, _) = QuestionTestKit.startLoggedIn()
        // 假言命题, not practised yet: its AI review offers 获取最新评测
        QuestionTestKit.route(driver, "mbalogic://mba/ques_know_degree_detail?knowSpecialId=1011&subjectId=1")
        val details = await<DetailsKnowledgeActivity>(driver)
        val refresh = details.findViewById<TextView>(R.id.tv_refresh)
        assertTrue(driver.describe(), driver.waitFor { refresh.isShown && refresh.text.toString() == "获取最新评测" })
        MineTestKit.scrollTo(driver, refresh)
        // with the stand-in down the refresh fails, and 获取最新评测 is offered again
        val port = URI(ApiStub.baseUrl()).port
        ApiStub.stop()
        try {
            QuestionTestKit.tap(driver, refresh)
            assertTrue(driver.waitFor { refresh.text.toString() == "获取最新评测" })
        } finally {
            ApiStub.start(port)
        }
        // back up, a second tap starts the refresh again
        driver.settle(600)
        QuestionTestKit.tap(driver, refresh)
        assertEquals("加载中···", refresh.text.toString())
    }
}
