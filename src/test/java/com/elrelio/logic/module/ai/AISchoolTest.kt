/*
 * AI school selection: the major card, the target score entered through its card (below the score line
 * it is refused; typed into the chat, out of range it is refused too), the schools matched to it and the
 * one set as target; the study plan generated for it and previewed; the free count of selections and
 * the purchase offered at zero; the background survey and the school report that follows the school;
 * the MPAcc major's schools, whose reports follow the school and the target score.
 */
package com.elrelio.logic.module.ai

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.AITargetSchool
import com.elrelio.logic.module.ai.session.ui.SessionShellActivity
import com.elrelio.logic.module.ai.ui.BackgroundSurveyActivity
import com.elrelio.logic.module.ai.ui.SelectSchoolReportActivity
import com.elrelio.logic.module.ai.ui.StudyPlanPreviewActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.study.StudyTestKit
import com.elrelio.logic.module.study.StudyTestKit.WEB
import com.elrelio.logic.module.study.StudyTestKit.await
import com.elrelio.logic.module.study.StudyTestKit.awaitText
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class AISchoolTest {

    /** Taps the option [text] on the filter card. */
    private fun tapOption(driver: AppDriver, chat: SessionShellActivity, text: String) {
        assertTrue(driver.waitFor { AITestKit.textView(chat, text) != null })
        driver.tap(AITestKit.textView(chat, text)!!)
    }

    /** Types the synthesis and English scores into the card (each checked as the next field takes the focus). */
    private fun typeScores(driver: AppDriver, chat: SessionShellActivity, synthesis: Int, english: Int) {
        val syn = chat.findViewById<EditText>(R.id.et_score_synthesis)
        val eng = chat.findViewById<EditText>(R.id.et_score_english)
        driver.tap(syn); syn.setText(synthesis.toString())
        driver.tap(eng); eng.setText(english.toString())
        driver.tap(syn)
    }

    /** School selection from its start: the [major], then the target score [synthesis] + [english] confirmed on the card. */
    private fun matchSchools(driver: AppDriver, synthesis: Int, english: Int, major: String = "MBA"): SessionShellActivity {
        val chat = AITestKit.openChat(driver, "sourceType=4")
        tapOption(driver, chat, major)
        driver.tap(chat.findViewById(R.id.btn_confirm))
        assertTrue(driver.waitFor { chat.findViewById<View>(R.id.view_target_score).isShown })
        typeScores(driver, chat, synthesis, english)
        tapOption(driver, chat, "确认目标分数")
        return chat
    }

    @Test
    fun targetScoreIsEnteredThroughTheCardAndOneBelowTheLineRefused() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        val chat = AITestKit.openChat(driver, "sourceType=4")
        // the major card
        tapOption(driver, chat, "MBA")
        StudyTestKit.shot(driver, "ai_school_major")
        driver.tap(chat.findViewById(R.id.btn_confirm))

        // the target score card: the score line 170 (single lines 110 and 40)
        assertTrue(driver.waitFor { chat.findViewById<View>(R.id.view_target_score).isShown })
        assertEquals("总分线 170", chat.findViewById<TextView>(R.id.tv_hint).text)
        // typed into the chat, a score out of range is refused before it is sent
        AITestKit.send(driver, chat, "120")
        assertEquals("请输入合理的分数", StudyTestKit.lastToast())
        // 120 + 40 = 160 is below the line: refused
        typeScores(driver, chat, 120, 40)
        assertEquals("160", chat.findViewById<TextView>(R.id.tv_score).text)
        StudyTestKit.shot(driver, "ai_school_score")
        tapOption(driver, chat, "确认目标分数")
        assertEquals("总分不能低于总分线", StudyTestKit.lastToast())

        // 140 + 40 = 180: the schools whose line it reaches
        typeScores(driver, chat, 140, 40)
        tapOption(driver, chat, "确认目标分数")
        assertTrue(driver.waitFor { AITestKit.row(driver, chat, "目标总分180分") != null })
        val matched = AITestKit.messages(chat).mapNotNull { it.content as? AITargetSchool }.single()
        assertEquals(listOf("北方财经大学", "东湖商学院", "滨海理工大学"), matched.schoolList.map { it.schoolName })
        StudyTestKit.shot(driver, "ai_school_matched")

        // "设为目标院校" under the matched schools (the first is selected): it becomes the user's target
        StudyTestKit.clickInRow(driver, chat.findViewById(R.id.rv_session_messages), "目标总分180分", R.id.btn_set_target_school)
        assertTrue(driver.waitFor { AITestKit.messages(chat).any { (it.content as? AITargetSchool)?.targetSchoolType == 1 } })
        assertEquals("北方财经大学", runBlocking { ApiClient.retrofit().getUserTargetSchool().data }?.schoolName)
        assertTrue(AITestKit.row(driver, chat, "已设为目标院校") != null)
    }

    @Test
    fun generatedStudyPlanOpensItsPreview() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        val chat = matchSchools(driver, 140, 40)
        assertTrue(driver.waitFor { AITestKit.row(driver, chat, "目标总分180分") != null })
        StudyTestKit.clickInRow(driver, chat.findViewById(R.id.rv_session_messages), "目标总分180分", R.id.btn_set_target_school)
        // the AI offers a study plan for the target school
        assertTrue(driver.waitFor { AITestKit.row(driver, chat, "生成专属学习规划") != null })
        StudyTestKit.clickInRow(driver, chat.findViewById(R.id.rv_session_messages), "生成专属学习规划", R.id.btn_generated_plan_action)
        val list = chat.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_session_messages)
        assertTrue(driver.waitFor { StudyTestKit.find(list) { it.id == R.id.iv_generated_plan_result && it.isShown } != null })
        driver.tap(StudyTestKit.find(list) { it.id == R.id.iv_generated_plan_result && it.isShown }!!)

        // the plan's stages, made for the target school
        await<StudyPlanPreviewActivity>(driver)
        assertTrue(awaitText(driver, "为北方财经大学打基础"))
        StudyTestKit.shot(driver, "ai_plan_preview")
    }

    @Test
    fun freeSelectionsRunOutAndThenOnlyPlusIsOffered() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        // two free selections
        AITestKit.openChat(driver, "sourceType=4")
        AITestKit.openChat(driver, "sourceType=4")
        assertEquals(0, runBlocking { ApiClient.retrofit().getUserAiAnswerCnt(4).data })

        // from a chat's school entrance: the purchase dialog, whose button leads to Plus
        val chat = AITestKit.openChat(driver)
        driver.tap(chat.findViewById<View>(R.id.view_ai_guide).findViewById(R.id.iv_ai_qa_3))
        assertTrue(driver.waitFor { StudyTestKit.layerView(driver, R.id.btn_buy) != null })
        StudyTestKit.shot(driver, "ai_buy_plus")
        driver.tap(StudyTestKit.layerView(driver, R.id.btn_buy)!!)
        await<PlusCenterActivity>(driver)

        // by the route: straight to Plus (once the server has told the selections left), no new selection
        val plus = driver.top
        StudyTestKit.route(driver, "$WEB/ai_qa_home?sourceType=4")
        assertTrue(driver.waitFor { driver.top is PlusCenterActivity && driver.top !== plus })
    }

    @Test
    fun theSchoolReportFollowsTheSchoolAndTheSurveyAnswers() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        val chat = matchSchools(driver, 140, 40)
        assertTrue(driver.waitFor { AITestKit.row(driver, chat, "目标总分180分") != null })
        val historyId = chat.presenter!!.sessionId

        // the report of the first school: its match waits for the background survey
        StudyTestKit.route(driver, "$WEB/ai_sc_analyze_report?historyId=$historyId&schoolId=501")
        val report = await<SelectSchoolReportActivity>(driver)
        val empty = report.findViewById<View>(R.id.empty_background_match_degree)
        assertTrue(driver.waitFor { empty.isShown })
        driver.tap(empty)
        val survey = await<BackgroundSurveyActivity>(driver)
        assertTrue(awaitText(driver, "你的工作年限是？"))
        pick(driver, survey, "3-8年")
        pick(driver, survey, "本科")
        driver.tap(survey.findViewById(R.id.btn_submit))
        assertTrue(driver.waitFor { survey.isFinishing || survey.isDestroyed })

        // back on the report: the matches computed from the answers, the reach school asking more than the safe one
        assertTrue(driver.waitFor { driver.top === report && report.findViewById<TextView>(R.id.tv_matched_degree).text.contains("75") })
        assertTrue(awaitText(driver, "总分不低于175分"))
        StudyTestKit.shot(driver, "ai_school_report")
        StudyTestKit.route(driver, "$WEB/ai_sc_analyze_report?historyId=$historyId&schoolId=502")
        // the second report opens over the first
        assertTrue(driver.waitFor { driver.top is SelectSchoolReportActivity && driver.top !== report })
        val second = driver.top as SelectSchoolReportActivity
        assertTrue(driver.waitFor { second.findViewById<TextView>(R.id.tv_matched_degree).text.contains("80") })
        assertTrue(awaitText(driver, "总分不低于165分"))
    }

    @Test
    fun mpaccGivesItsSchoolsWhoseReportsFollowTheSchoolAndTheScore() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        val chat = matchSchools(driver, 150, 50, "MPAcc")
        assertTrue(driver.waitFor { AITestKit.row(driver, chat, "目标总分200分") != null })
        val matched = AITestKit.messages(chat).mapNotNull { it.content as? AITargetSchool }.single()
        assertEquals(listOf("江南财经大学", "西岭会计学院", "渤海商学院"), matched.schoolList.map { it.schoolName })
        assertTrue(AITestKit.row(driver, chat, "MPAcc·会计") != null)
        StudyTestKit.shot(driver, "ai_school_mpacc")

        // each school's report: its admitted average, and advice from the target score against its line
        val historyId = chat.presenter!!.sessionId
        StudyTestKit.route(driver, "$WEB/ai_sc_analyze_report?historyId=$historyId&schoolId=601")
        val report = await<SelectSchoolReportActivity>(driver)
        assertTrue(awaitText(driver, "录取平均分 196"))
        assertTrue(awaitText(driver, "笔试达到 225 分把握较大，比目标分 200 分还差 25 分"))
        StudyTestKit.shot(driver, "ai_school_mpacc_report")
        StudyTestKit.route(driver, "$WEB/ai_sc_analyze_report?historyId=$historyId&schoolId=603")
        assertTrue(driver.waitFor { driver.top is SelectSchoolReportActivity && driver.top !== report })
        assertTrue(awaitText(driver, "录取平均分 172"))
        assertTrue(awaitText(driver, "目标分 200 分已达到建议分"))
    }

    /** Taps the survey option showing [text] (the option row carries the tap). */
    private fun pick(driver: AppDriver, survey: BackgroundSurveyActivity, text: String) {
        assertTrue(driver.waitFor { StudyTestKit.find(survey.window.decorView) { it is TextView && it.isShown && it.text == text } != null })
        var v: View = StudyTestKit.find(survey.window.decorView) { it is TextView && it.isShown && it.text == text }!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        driver.tap(v)
        // the app takes one tap per view id within 500 ms (the option rows share one)
        driver.settle(600)
    }
}
