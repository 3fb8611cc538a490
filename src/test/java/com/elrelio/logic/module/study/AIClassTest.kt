/*
 * The AI class pages of the study tab: the AI class system page (today's tasks by subject, skipping a
 * task, a practice task handed in and a video task watched reading done, the random practice, the adjust panel with rearranging today and the
 * study habits), the AI class plan with its calendar, and the AI practice page (test result, diagnosis,
 * drills, a drill's questions handed in, the mock exam's paper handed in, the weekly practice plan).
 */
package com.elrelio.logic.module.study

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elrelio.apistub.QuestionRoutes
import com.elrelio.apistub.StudyRoutes
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.question.QuestionTestKit
import com.elrelio.logic.module.question.ui.ExamReportActivity
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.question_v2.ui.QuestionBankActivity
import com.elrelio.logic.module.study.StudyTestKit.await
import com.elrelio.logic.module.study.StudyTestKit.awaitText
import com.elrelio.logic.module.study.ui.AIClassQuesFragment
import com.elrelio.logic.module.study.ui.AIClassStudyActivity
import com.elrelio.logic.module.study.ui.AIClassSystemFragment
import com.elrelio.logic.module.study.ui.AIPracticeStudyPlanActivity
import com.elrelio.logic.module.study.ui.PlanPlayerActivity
import com.elrelio.logic.sys.utils.FirstGuide
import com.haibin.calendarview.CalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.LocalDate

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class AIClassTest {

    /** Today's topics: each subject's tasks follow its plan's chapter of the day. */
    private val mathTopic = if (LocalDate.now().dayOfYear % 2 == 0) "整数与分数" else "方程与不等式"
    private val logicTopic = if (LocalDate.now().dayOfYear % 2 == 0) "假言命题" else "三段论"
    private val videoTitle = if (LocalDate.now().dayOfYear % 2 == 0) "1.1 整数与分数" else "2.1 方程与不等式"

    private fun texts(page: AIClassSystemFragment) = StudyTestKit.texts(page)

    /** The study tab on the AI class page (a user with the AI class), once it lists today's three tasks. */
    private fun openTodaysTasks(): Pair<com.elrelio.logic.AppDriver, AIClassSystemFragment> {
        val (driver, main) = StudyTestKit.startLoggedIn()
        val page = StudyTestKit.page<AIClassSystemFragment>(driver, StudyTestKit.openStudyTab(driver, main))
        assertTrue(driver.waitFor { texts(page).any { it.contains("今日任务 0/3") } })
        return driver to page
    }

    @Test
    fun aiClassSystemPageListsTodayAndSkipsATask() {
        val (driver, page) = openTodaysTasks()
        assertTrue(texts(page).any { it.contains("$mathTopic 随堂练习") } && texts(page).any { it.contains("$logicTopic 专项复习") })
        val list = page.requireView().findViewById<RecyclerView>(R.id.rv_ai_class_task)

        // swipe a task open and skip it: it leaves today's list
        val row = StudyTestKit.rowWith(driver, list, "$mathTopic 随堂练习")!!
        StudyTestKit.swipeLeft(driver, row)
        // the row slides open as it is drawn (a touch while it still slides would take the row back): the user waits till it is open
        val swipe = row.findViewById<android.view.ViewGroup>(R.id.swipe_layout)
        assertTrue(driver.waitFor { StudyTestKit.frames(driver, 60); swipe.getChildAt(swipe.childCount - 1).left == -swipe.getChildAt(0).width })
        driver.tap(row.findViewById(R.id.tv_skip))
        // the confirm layer comes up over the page
        assertTrue(driver.waitFor { StudyTestKit.layerView(driver, R.id.tv_skip) != null })
        driver.tap(StudyTestKit.layerView(driver, R.id.tv_skip)!!)
        assertTrue(driver.waitFor { StudyRoutes.aidxSkipped(StudyTestKit.userId) == setOf("50002") })
        assertTrue(driver.waitFor { texts(page).any { it.contains("今日任务 0/2") } })
    }

    @Test
    fun adjustPanelRearrangesTodayAndOpensTheStudyHabits() {
        val (driver, page) = openTodaysTasks()

        // the adjust panel: rearrange today, keeping mathematics only
        openAdjust(driver, page)
        // the rows take the touch, not their words
        driver.tap(page.requireView().findViewById(R.id.ll_rearrange_today))
        // the panel's options come with the answer of today's subjects
        assertTrue(driver.waitFor { page.requireView().findViewById<RecyclerView>(R.id.rv_times)?.let { StudyTestKit.rowWith(driver, it, "逻辑") } != null })
        val options = page.requireView().findViewById<RecyclerView>(R.id.rv_times)
        StudyTestKit.shot(driver, "ai_class_rearrange")
        driver.tap(StudyTestKit.rowWith(driver, options, "逻辑")!!)
        driver.tap(page.requireView().findViewById(R.id.btn_right))
        // "generating" once, then the new day: the mathematics tasks only
        assertTrue(driver.waitFor(10_000) { texts(page).any { it.contains("今日任务 0/2") } })
        assertTrue(texts(page).none { it.contains("专项复习") })

        // the study habits: the class days and times, confirmed
        openAdjust(driver, page)
        driver.tap(page.requireView().findViewById(R.id.ll_habit_change))
        assertTrue(awaitText(driver, "哪天上课"))
        assertTrue(StudyTestKit.hasText(driver, "周日"))
        StudyTestKit.shot(driver, "ai_class_habits")
        driver.tap(page.requireView().findViewById(R.id.tv_btn))
        assertTrue(driver.waitFor { !StudyTestKit.hasText(driver, "哪天上课") })
    }

    private fun openAdjust(driver: AppDriver, page: AIClassSystemFragment) {
        val adjust = page.requireView().findViewById<View>(R.id.iv_ai_class_reset)
        assertTrue(driver.waitFor { adjust.isShown })
        driver.tap(adjust)
        assertTrue(driver.waitFor { StudyTestKit.hasText(driver, "重排今日任务") })
    }

    @Test
    fun aiClassPlanShowsTheStageWeekAndTheCalendarDay() {
        val (driver, main) = StudyTestKit.startLoggedIn()
        val study = StudyTestKit.openStudyTab(driver, main)
        val page = StudyTestKit.page<AIClassSystemFragment>(driver, study)
        val planLink = page.requireView().findViewById<View>(R.id.tv_ai_class_plan)
        assertTrue(driver.waitFor { planLink.isShown })
        driver.tap(planLink)
        val plan = await<AIClassStudyActivity>(driver)
        // the stage tabs are drawn by their view; the chosen stage's week shows its summary
        assertTrue(awaitText(driver, "本周重点：数与代数、假言命题。"))
        StudyTestKit.shot(driver, "ai_class_plan")

        val today = LocalDate.now()
        val calendar = plan.findViewById<CalendarView>(R.id.calendarView)
        StudyTestKit.scrollTo(driver, calendar)
        StudyTestKit.tapDay(driver, calendar, today)
        val tasks = plan.findViewById<RecyclerView>(R.id.rv_ai_class_calendar_task)
        assertTrue(driver.waitFor { tasks.adapter?.itemCount ?: 0 > 0 })
        assertTrue(driver.waitFor { StudyTestKit.rowWith(driver, tasks, mathTopic) != null })
    }

    /** The AI practice page (the AI tab's second page), its test result shown. */
    private fun openPractice(setup: (userId: Int) -> Unit = {}, shows: String = "逻辑得分率 62% 中等"): Pair<AppDriver, AIClassQuesFragment> {
        val (driver, main) = StudyTestKit.startLoggedIn(setup = setup)
        val study = StudyTestKit.openStudyTab(driver, main)
        val pager = study.requireView().findViewById<ViewPager2>(R.id.view_pager)
        assertTrue(driver.waitFor { pager.currentItem == 2 })
        // the AI tab toggles between the AI class and the AI practice page
        StudyTestKit.clickTab(driver, study.requireView().findViewById(R.id.vp_indicator), "AI系统班")
        assertTrue(driver.waitFor { pager.currentItem == 3 })
        val practice = StudyTestKit.page<AIClassQuesFragment>(driver, study)
        assertTrue(driver.waitFor { StudyTestKit.texts(practice).any { it.contains(shows) } })
        return driver to practice
    }

    /** The diagnosis is written step by step, then its score-boost button arranges the drills. */
    private fun diagnose(driver: AppDriver, practice: AIClassQuesFragment) {
        StudyTestKit.tapText(driver, "继续诊断", practice.requireView())
        // after the first step the user confirms the target score before the rest is written
        val next = practice.requireView().findViewById<View>(R.id.tv_qiang_fen_next)
        assertTrue(driver.waitFor(15_000) { next.isShown })
        driver.tap(next)
        assertTrue(driver.waitFor(30_000) { StudyTestKit.texts(practice).any { it.contains("预计两周提升12分") } })
        // once the diagnosis is complete its score-boost button arranges the drills
        val boost = practice.requireView().findViewById<View>(R.id.tv_qiang_fen)
        assertTrue(driver.waitFor(15_000) { boost.isEnabled && boost.isShown })
        driver.tap(boost)
        assertTrue(driver.waitFor(15_000) { (practice.presenter?.aistConfig?.aistStatus ?: 0) >= 11 })
    }

    @Test
    fun aiPracticeDiagnosesThenDrillsAndOpensTheWeeklyPlan() {
        val (driver, practice) = openPractice()
        // the weekly plan waits for the diagnosis
        driver.tap(practice.requireView().findViewById(R.id.ll_xuexi_guihua))
        assertEquals("请完成AI考情与掌握度诊断", StudyTestKit.lastToast())

        // the weekly plan opens once the drills are arranged
        diagnose(driver, practice)
        StudyTestKit.shot(driver, "ai_practice_task")
        driver.tap(practice.requireView().findViewById(R.id.ll_xuexi_guihua))
        await<AIPracticeStudyPlanActivity>(driver)
        assertTrue(awaitText(driver, "本周正确率80%，较上周提升5%"))
        // the week's points, each under its subject
        fun week() = StudyTestKit.rowWith(driver, driver.top!!.findViewById(R.id.rv_week_plan), "假言命题")
        assertTrue(driver.waitFor { week() != null })
        assertEquals("逻辑", week()!!.findViewById<TextView>(R.id.tv_subject_name).text.toString())
        StudyTestKit.shot(driver, "ai_practice_plan")
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aiPracticeDrillOpensItsKnowledgePointsQuestionsWhichAreHandedIn() {
        val (driver, practice) = openPractice()
        diagnose(driver, practice)
        // today's task card and the drill's card show on the page, in words and numbers
        val drill = practice.requireView().findViewById<TextView>(R.id.tv_ques_next_point)
        assertTrue(driver.waitFor(15_000) { drill.isShown && drill.text.toString() == "考点提分 试题专练" })
        val progress = practice.requireView().findViewById<View>(R.id.tv_task_finish_title)
        assertTrue(Rect().let { progress.getGlobalVisibleRect(it) && it.height() == progress.height })
        assertTrue(StudyTestKit.texts(practice).containsAll(listOf("今日建议完成：0/5", "假言命题", "0%", "80%", "0s", "60s")))
        StudyTestKit.shot(driver, "ai_practice_drill")

        // the user has seen the answering screen's first-use guides before
        listOf(FirstGuide.QuesDoubt, FirstGuide.OptionExclude).forEach { it.setUsed() }
        driver.tap(drill)
        val exam = await<QuestionBankActivity>(driver)
        assertTrue(awaitText(driver, "如果明天下雨，运动会就推迟。运动会没有推迟。由此可以推出："))
        // one of the point's two questions answered (rightly), then handed in
        QuestionTestKit.tapOption(driver, "B")
        QuestionTestKit.submit(driver, exam)
        await<ExamReportActivity>(driver)
        assertTrue(awaitText(driver, "本次答对1/2题"))
        assertEquals(1011, QuestionRoutes.historiesOf(StudyTestKit.userId).single().get("knowSpecialId").asInt)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aiPracticeDrillCardReadsTheLastHandInOfItsPointAndTheMasteryItLeaves() {
        val (driver, practice) = openPractice({ StudyRoutes.setAistStatus(it, 13) }, "诊后微课")
        listOf(FirstGuide.QuesDoubt, FirstGuide.OptionExclude).forEach { it.setUsed() }
        val last = practice.requireView().findViewById<TextView>(R.id.tv_ques_last_info)
        val mastery = practice.requireView().findViewById<TextView>(R.id.tv_ques_mastery)
        val time = practice.requireView().findViewById<TextView>(R.id.tv_ques_time)
        val masteryChange = practice.requireView().findViewById<TextView>(R.id.tv_ques_mastery_change)
        val timeChange = practice.requireView().findViewById<TextView>(R.id.tv_ques_time_change)
        fun card(right: String, degree: String) = driver.waitFor { last.isShown && last.text.startsWith("答对 $right 题") && mastery.text.toString() == degree }
        assertTrue(card("0/0", "0%"))
        assertEquals("0s", time.text.toString())
        // the point's two questions: one answered (rightly) and handed in at once, then both, more slowly
        for ((signs, right, degree) in listOf(Triple(listOf("B"), "1/1", "50%"), Triple(listOf("B", "A"), "2/2", "100%"))) {
            driver.tap(practice.requireView().findViewById(R.id.tv_ques_next_point))
            val exam = await<QuestionBankActivity>(driver)
            signs.forEach { QuestionTestKit.tapOption(driver, it) }
            if (signs.size == 2) driver.settle(8_000)
            QuestionTestKit.submit(driver, exam)
            await<ExamReportActivity>(driver)
            driver.top!!.onBackPressed()
            assertTrue(card(right, degree))
            // the rating dialog that a hand-in brings up on the way back is closed
            if (driver.waitFor(3_000) { StudyTestKit.layerView(driver, R.id.btn_close) != null }) driver.tap(StudyTestKit.layerView(driver, R.id.btn_close)!!)
            // no change marks before a second hand-in
            if (signs.size == 1) assertTrue(!masteryChange.isShown && !timeChange.isShown)
        }
        // the time a question over both hand-ins (the app's own timing), and the changes since the first: mastery up 50, time up
        val (first, second) = QuestionRoutes.historiesOf(StudyTestKit.userId).map { it.get("timeLong").asInt }
        assertTrue(first < (first + second) / 3)
        assertEquals("${(first + second) / 3}s", time.text.toString())
        assertTrue(masteryChange.isShown && masteryChange.text.toString() == "50%")
        assertTrue(timeChange.isShown && timeChange.text.toString() == "${(first + second) / 3 - first}s")
        StudyTestKit.shot(driver, "ai_practice_drill_card")
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aiPracticeMockExamOpensItsPaperWhichIsHandedIn() {
        val (driver, practice) = openPractice({ StudyRoutes.setAistStatus(it, 16) }, "全部提分完成！")
        listOf(FirstGuide.QuesDoubt, FirstGuide.OptionExclude).forEach { it.setUsed() }
        // every point drilled, 开启模考实战 brings the mock exams' box on the same page
        val start = practice.requireView().findViewById<TextView>(R.id.tv_ques_next_point)
        assertTrue(driver.waitFor { start.text.toString() == "开启模考实战" })
        StudyTestKit.scrollTo(driver, start)
        driver.tap(start)
        assertTrue(awaitText(driver, "2024年真题模考实战"))
        StudyTestKit.shot(driver, "ai_practice_mock")
        val maths = practice.requireView().findViewById<View>(R.id.tv_exam_subject_name).parent as View
        StudyTestKit.scrollTo(driver, maths)
        driver.tap(maths)
        val exam = await<QuestionBankActivity>(driver)
        assertTrue(awaitText(driver, "某商品先提价20%，再降价20%，现价与原价相比："))
        QuestionTestKit.tapOption(driver, "B")
        QuestionTestKit.submit(driver, exam)
        await<ExamReportActivity>(driver)
        assertTrue(awaitText(driver, "本次答对1/3题"))
        // back on the practice page, the paper shows its score
        driver.top!!.onBackPressed()
        assertTrue(driver.waitFor { practice.requireView().findViewById<TextView>(R.id.tv_exam_score).let { it.isShown && it.text.toString() == "2 / 75" } })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aiClassRandomPracticeOpensQuestions() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.setAidxStatus(it, 18) }
        val page = StudyTestKit.page<AIClassSystemFragment>(driver, StudyTestKit.openStudyTab(driver, main))
        assertTrue(driver.waitFor { texts(page).contains("随机练一练") })
        driver.tap(StudyTestKit.find(page.requireView()) { it is TextView && it.text.toString() == "随机练一练" }!!)
        await<QuestionBankActivity>(driver)
        assertTrue(awaitText(driver, "某商品先提价20%，再降价20%，现价与原价相比："))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aiClassTasksReadDoneOncePracticedAndWatched() {
        val (driver, page) = openTodaysTasks()
        listOf(FirstGuide.QuesDoubt, FirstGuide.OptionExclude).forEach { it.setUsed() }
        val list = page.requireView().findViewById<RecyclerView>(R.id.rv_ai_class_task)
        fun button(task: String) = StudyTestKit.rowOnScreen(driver, list, task).findViewById<TextView>(R.id.tv_to_study)
        // the practice: its topic's questions, one answered, handed in
        driver.tap(button("$mathTopic 随堂练习"))
        val exam = await<QuestionBankActivity>(driver)
        assertTrue(awaitText(driver, "某商品先提价20%，再降价20%，现价与原价相比："))
        QuestionTestKit.tapOption(driver, "B")
        QuestionTestKit.submit(driver, exam)
        await<ExamReportActivity>(driver)
        driver.top!!.onBackPressed()
        // back on the page: the task reads done and today's count has it; the others still wait
        assertTrue(driver.waitFor { StudyTestKit.rowWith(driver, list, "今日任务 1/3") != null && button("$mathTopic 随堂练习").text.toString() == "已完成" })
        assertEquals("去学习", button("$logicTopic 专项复习").text.toString())
        if (driver.waitFor(3_000) { StudyTestKit.layerView(driver, R.id.btn_close) != null }) driver.tap(StudyTestKit.layerView(driver, R.id.btn_close)!!)

        // the video: its section played a little, then dragged on to its end, and left
        driver.tap(button(videoTitle))
        val player = await<PlanPlayerActivity>(driver)
        val video = player.findViewById<MBATXVodPlayer>(R.id.mba_player)
        assertTrue(driver.waitFor { video.isPlaying() })
        driver.settle(3_000)
        StudyTestKit.swipeRight(driver, video)
        assertTrue(driver.waitFor { player.presenter?.getPlaySection()?.title != videoTitle })
        player.onBackPressed()
        assertTrue(driver.waitFor { StudyTestKit.rowWith(driver, list, "今日任务 2/3") != null && button(videoTitle).text.toString() == "已完成" })
        StudyTestKit.shot(driver, "ai_class_tasks_done")
    }
}
