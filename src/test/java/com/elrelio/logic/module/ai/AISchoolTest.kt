/*
 * AI school selection: the filter card, the target score (checked against the score line), the
 * matched schools and the one set as target; the study plan generated and previewed; the free
 * count of selections and the purchase offered at zero; the background survey, the school report
 * and the specialty intro.
 */
package com.elrelio.logic.module.ai

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.AITargetSchool
import com.elrelio.logic.module.ai.mdoel.FilterCardTargetScore
import com.elrelio.logic.module.ai.mdoel.TagItem
import com.elrelio.logic.module.ai.session.config.EntranceType
import com.elrelio.logic.module.ai.session.result.SessionBusinessIntent
import com.elrelio.logic.module.ai.ui.BackgroundSurveyActivity
import com.elrelio.logic.module.ai.ui.SchoolSpecialtyIntroActivity
import com.elrelio.logic.module.ai.ui.SelectSchoolReportActivity
import com.elrelio.logic.module.ai.ui.StudyPlanPreviewActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.study.StudyTestKit
import com.elrelio.logic.module.study.StudyTestKit.WEB
import com.elrelio.logic.module.study.StudyTestKit.await
import com.elrelio.logic.module.study.StudyTestKit.awaitText
import com.elrelio.service_lib.api.bean.AISchoolInfo
import com.elrelio.service_lib.client.ApiClient
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AISchoolTest {

    @Test
    fun schoolSelectionChecksTheTargetScoreAndSetsAMatchedSchoolAsTarget() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        val chat = AITestKit.openChat(driver, "sourceType=4")
        assertTrue(driver.waitFor { AITestKit.messages(chat).any { !it.selfMsg } })

        // the major card, then the target score: below the score line it is refused
        chat.presenter!!.handleIntent(SessionBusinessIntent.SchoolFilterConfirm(false, listOf(TagItem(11, "MBA", 11, true))))
        assertTrue(driver.waitFor { AITestKit.messages(chat).count { !it.selfMsg } >= 2 })
        chat.presenter!!.handleIntent(SessionBusinessIntent.SetTargetScore(FilterCardTargetScore(60, 100, 160, 0, 0, 170)))
        assertEquals("总分不能低于总分线", StudyTestKit.lastToast())
        chat.presenter!!.handleIntent(SessionBusinessIntent.SetTargetScore(FilterCardTargetScore(60, 120, 180, 0, 0, 170)))
        assertTrue(StudyTestKit.awaitText(driver, "设为目标院校"))

        // "设为目标院校" under the matched schools (the first is selected): it becomes the user's target
        val list = chat.findViewById<RecyclerView>(R.id.rv_session_messages)
        StudyTestKit.clickInRow(driver, list, "设为目标院校", R.id.btn_set_target_school)
        assertTrue(driver.waitFor { AITestKit.messages(chat).any { (it.content as? AITargetSchool)?.targetSchoolType == 1 } })
        val target = AITestKit.messages(chat).mapNotNull { it.content as? AITargetSchool }.single { it.targetSchoolType == 1 }
        assertEquals("北方财经大学", target.currentTab?.schoolName)
        assertEquals("北方财经大学", runBlocking { ApiClient.retrofit().getUserTargetSchool().data }?.schoolName)
        assertTrue(StudyTestKit.rowWith(driver, list, "已设为目标院校") != null)
    }

    @Test
    fun generatedStudyPlanOpensItsPreview() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        val chat = AITestKit.openChat(driver, "sourceType=4")
        // a target school set (as the matched-schools card does): the AI offers a study plan
        runBlocking {
            ApiClient.retrofit().setUserTargetSchool(Gson().fromJson("""{"schoolId":502,"schoolName":"东湖商学院","historyId":${chat.presenter!!.sessionId}}""", AISchoolInfo::class.java))
        }
        val list = chat.findViewById<RecyclerView>(R.id.rv_session_messages)
        assertTrue(StudyTestKit.awaitText(driver, "生成专属学习规划"))
        StudyTestKit.clickInRow(driver, list, "生成专属学习规划", R.id.btn_generated_plan_action)
        assertTrue(driver.waitFor { StudyTestKit.find(list) { it.id == R.id.iv_generated_plan_result && it.isShown } != null })
        StudyTestKit.find(list) { it.id == R.id.iv_generated_plan_result && it.isShown }!!.performClick()

        // the plan's stages, made for the target school
        await<StudyPlanPreviewActivity>(driver)
        assertTrue(awaitText(driver, "为东湖商学院打基础"))
    }

    @Test
    fun freeSelectionsRunOutAndThenOnlyPlusIsOffered() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        // two free selections
        AITestKit.openChat(driver, "sourceType=4")
        AITestKit.openChat(driver, "sourceType=4")
        assertEquals(0, runBlocking { ApiClient.retrofit().getUserAiAnswerCnt(4).data })

        // from a chat: the purchase dialog, whose button leads to Plus
        val chat = AITestKit.openChat(driver)
        chat.presenter!!.handleIntent(SessionBusinessIntent.Entrance(EntranceType.ENTRANCE_TYPE_SELECT_SCHOOL))
        assertTrue(driver.waitFor { StudyTestKit.find(chat.window.decorView) { it.id == R.id.btn_buy && it.isShown } != null })
        StudyTestKit.find(chat.window.decorView) { it.id == R.id.btn_buy && it.isShown }!!.performClick()
        await<PlusCenterActivity>(driver)

        // by the route: straight to Plus, no new selection
        StudyTestKit.route(driver, "$WEB/ai_qa_home?sourceType=4")
        driver.settle(1_000)
        assertTrue(driver.top is PlusCenterActivity)
    }

    @Test
    fun backgroundSurveyAnsweredOpensTheSchoolReportAndTheIntro() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        val chat = AITestKit.openChat(driver, "sourceType=4")
        val historyId = chat.presenter!!.sessionId
        chat.presenter!!.handleIntent(SessionBusinessIntent.Entrance(EntranceType.ENTRANCE_TYPE_BACKGROUND_SURVEY))
        val survey = await<BackgroundSurveyActivity>(driver)
        assertTrue(awaitText(driver, "你的工作年限是？"))

        // every question needs an answer
        survey.presenter?.doSubmit()
        assertEquals("有未选择的问题", StudyTestKit.lastToast())
        pick(driver, survey, "3-8年")
        pick(driver, survey, "本科")
        survey.findViewById<View>(R.id.btn_submit).performClick()
        assertTrue(driver.waitFor { survey.isFinishing || survey.isDestroyed })

        StudyTestKit.route(driver, "$WEB/ai_sc_analyze_report?historyId=$historyId&schoolId=501")
        val report = await<SelectSchoolReportActivity>(driver)
        assertTrue(driver.waitFor { report.findViewById<TextView>(R.id.tv_matched_degree).text.contains("78") })

        SchoolSpecialtyIntroActivity.start(report, 1)
        driver.pump()
        await<SchoolSpecialtyIntroActivity>(driver)
        assertTrue(awaitText(driver, "MBA 专业介绍"))
    }

    /** Taps the survey option showing [text] (the option row carries the tap). */
    private fun pick(driver: com.elrelio.logic.AppDriver, survey: BackgroundSurveyActivity, text: String) {
        assertTrue(driver.waitFor { StudyTestKit.find(survey.window.decorView) { it is TextView && it.text == text } != null })
        var v: View = StudyTestKit.find(survey.window.decorView) { it is TextView && it.text == text }!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        // the app takes one tap per view id within 500 ms (the option rows share one)
        driver.settle(600)
    }
}
