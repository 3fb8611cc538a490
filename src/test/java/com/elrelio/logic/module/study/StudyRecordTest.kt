/*
 * The study records: my courses (a new user's, the type filter popup, pin, hide and unhide), a claimed course's progress
 * (its directory header, its row in my courses and the recent study list, from the sections watched), the 1v1 archive with its
 * target score and corrections, the class teacher's card from an unscheduled 1v1 class and its WeChat page, the learning
 * report (a new user's, and one after a practice and a watched section), the persistence report (a new user's
 * figures, refreshed by a pull, and those after a practice and a watched section), the plan's day on its card
 * and in the report, and the ranking (shared, and left by its back button).
 */
package com.elrelio.logic.module.study

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.apistub.ApiStub
import com.elrelio.apistub.MediaRoutes
import com.elrelio.apistub.StudyRoutes
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.BrowserActivity
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.module.course.new_course.ui.CourseDirectoryActivity
import com.elrelio.logic.module.course.new_course.ui.CoursePlayerActivity
import com.elrelio.logic.module.course.ui.RecentHistoryActivity
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.question.QuestionTestKit
import com.elrelio.logic.module.question.ui.ExamReportActivity
import com.elrelio.logic.module.study.StudyTestKit.WEB
import com.elrelio.logic.module.study.StudyTestKit.await
import com.elrelio.logic.module.study.StudyTestKit.awaitText
import com.elrelio.logic.module.study.ui.ContactTeacherActivity
import com.elrelio.logic.module.study.ui.HiddenCourseActivity
import com.elrelio.logic.module.study.ui.InsistRankingActivity
import com.elrelio.logic.module.study.ui.InsistRankingRangeProgressFragment
import com.elrelio.logic.module.study.ui.InsistRankingRangeTimeFragment
import com.elrelio.logic.module.study.ui.InsistRankingTypeFragment
import com.elrelio.logic.module.study.ui.InsistStudyReportActivity
import com.elrelio.logic.module.study.ui.LearningReportActivity
import com.elrelio.logic.module.study.ui.Major1V1ListActivity
import com.elrelio.logic.module.study.ui.PlanPlayerActivity
import com.elrelio.logic.module.study.ui.SSBArchiveActivity
import com.elrelio.logic.module.study.ui.SSBCorrectActivity
import com.elrelio.logic.module.study.ui.StudyCourseChildFragment
import com.elrelio.logic.module.study.ui.StudyCourseFragment
import com.elrelio.logic.sys.utils.FirstGuide
import com.elrelio.logic.sys.widget.LearningReportChartView
import com.misalix.router.RouterRegex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class StudyRecordTest {

    @Test
    fun myCoursesFilterByTypePinAndHideThenUnhide() {
        val (driver, main) = StudyTestKit.startLoggedIn()
        val study = StudyTestKit.openStudyTab(driver, main)
        StudyTestKit.clickTab(driver, study.requireView().findViewById(R.id.vp_indicator), "课程")
        val courses = StudyTestKit.page<StudyCourseFragment>(driver, study)
        assertTrue(driver.waitFor { StudyTestKit.texts(courses).any { it.contains("直播答疑课") } })

        // the filter popup lists the types; the public-course type lists only its course
        driver.tap(courses.requireView().findViewById(R.id.iv_filter))
        val types = StudyTestKit.layerView(driver, R.id.dialog_mine_course_filter_rv) as RecyclerView
        assertTrue(driver.waitFor { StudyTestKit.rowWith(driver, types, "公开课") != null })
        StudyTestKit.shot(driver, "course_filter")
        driver.tap(StudyTestKit.rowWith(driver, types, "公开课")!!)
        val publicOnly = courses.childFragmentManager.fragments.filterIsInstance<StudyCourseChildFragment>()
        assertTrue(driver.waitFor { publicOnly.any { f -> f.isResumed && StudyTestKit.texts(f).let { "直播答疑课" in it.joinToString() && "数学基础精讲班" !in it.joinToString() } } })
        StudyTestKit.clickTab(driver, courses.requireView().findViewById(R.id.indicator_course), "全部")
        // the "all" page: the pager keeps its pages, the one listing every type
        val all = allCoursesPage(driver, courses, "数学基础精讲班", "直播答疑课")
        val list = all.requireView().findViewById<RecyclerView>(R.id.rv_mine_course)
        // a new user has the courses every user owns, none other
        assertEquals(listOf("数学基础精讲班", "直播答疑课"), titles(list))

        // a long press on a course opens its menu: pin the last course, and it comes first
        StudyTestKit.longPress(driver, StudyTestKit.rowOnScreen(driver, list, "直播答疑课"))
        StudyTestKit.shot(driver, "my_courses_menu")
        StudyTestKit.clickInRow(driver, list, "直播答疑课", R.id.dialog_mine_course_menu_tv_to_top)
        assertTrue(driver.waitFor { firstTitle(list) == "直播答疑课" })

        // hide a course: gone from the list, listed among the hidden ones, and back once unhidden
        StudyTestKit.longPress(driver, StudyTestKit.rowOnScreen(driver, list, "直播答疑课"))
        StudyTestKit.shot(driver, "my_courses_menu2")
        StudyTestKit.clickInRow(driver, list, "直播答疑课", R.id.dialog_mine_course_menu_tv_hide_course)
        assertTrue(driver.waitFor { StudyRoutes.hiddenCourses(StudyTestKit.userId) == setOf(1006) })
        assertTrue(driver.waitFor { StudyTestKit.texts(all).none { it.contains("直播答疑课") } })
        driver.tap(study.requireView().findViewById(R.id.iv_study_more))
        // the menu layer takes taps once it has slid in
        driver.settle(600)
        driver.tap(StudyTestKit.layerView(driver, R.id.tv_hidden_course)!!)
        val hidden = await<HiddenCourseActivity>(driver)
        assertTrue(awaitText(driver, "直播答疑课"))
        StudyTestKit.longPress(driver, StudyTestKit.rowOnScreen(driver, hidden.findViewById(R.id.rv_hidden_course), "直播答疑课"))
        StudyTestKit.shot(driver, "hidden_courses")
        StudyTestKit.clickInRow(driver, hidden.findViewById(R.id.rv_hidden_course), "直播答疑课", R.id.dialog_mine_course_menu_tv_hide_course)
        assertTrue(driver.waitFor { StudyRoutes.hiddenCourses(StudyTestKit.userId).isEmpty() })
    }

    @Test
    fun courseProgressFollowsTheSectionsWatched() {
        val (driver, main) = StudyTestKit.startLoggedIn()
        // the newer zone's free writing course, claimed from its home card
        assertTrue(awaitText(driver, "新人专享写作课"))
        CourseTestKit.tapText(driver, "免费领取")
        val directory = await<CourseDirectoryActivity>(driver)
        assertTrue(awaitText(driver, "共4节 已学0%"))
        // 1.1 watched a few seconds, 2.2 dragged on to its end: the finished one counts whole, 1 of 4
        watch(driver, directory, "1.1 找出论证缺陷") { driver.settle(3_000) }
        assertTrue(driver.waitFor { MediaRoutes.progressOf(StudyTestKit.userId, 301) != null })
        watch(driver, directory, "2.2 范文精讲", "第二章 论说文") { driver.settle(2_000); StudyTestKit.swipeRight(driver, it); assertTrue(awaitText(driver, "本课程已学完")); driver.settle(1_000) }
        assertTrue(driver.waitFor { MediaRoutes.progressOf(StudyTestKit.userId, 304)?.get("isFinish")?.asBoolean == true })

        // 我的课程: the claimed course with its two sections studied, and its row opens it
        repeat(2) { if (driver.top !== main) { driver.top!!.onBackPressed(); driver.settle(300) } }
        StudyTestKit.closeHomeLayers(driver)
        val study = StudyTestKit.openStudyTab(driver, main)
        StudyTestKit.clickTab(driver, study.requireView().findViewById(R.id.vp_indicator), "课程")
        val list = allCoursesPage(driver, StudyTestKit.page(driver, study), "写作入门公开课").requireView().findViewById<RecyclerView>(R.id.rv_mine_course)
        assertEquals(listOf("数学基础精讲班", "写作入门公开课", "直播答疑课"), titles(list))
        val row = StudyTestKit.rowWith(driver, list, "写作入门公开课")!!
        assertTrue(row.findViewById<TextView>(R.id.tv_mine_course_progress).text.endsWith("2/4"))
        StudyTestKit.shot(driver, "course_progress_mine")
        StudyTestKit.tapRow(driver, list, "写作入门公开课")
        assertEquals("1003", await<CourseDirectoryActivity>(driver).intent.getStringExtra("course_id"))
        assertTrue(awaitText(driver, "共4节 已学25%"))
        StudyTestKit.shot(driver, "course_progress_directory")
        driver.top!!.onBackPressed()

        // 最近学习: the sections watched, the last first; a row opens its section in the player
        driver.tap(study.requireView().findViewById(R.id.iv_study_more))
        driver.settle(600)
        driver.tap(StudyTestKit.layerView(driver, R.id.iv_study_history)!!)
        val history = await<RecentHistoryActivity>(driver).findViewById<RecyclerView>(R.id.rv_recent_history)
        assertTrue(driver.waitFor { history.childCount == 2 })
        assertEquals(listOf("2.2 范文精讲", "1.1 找出论证缺陷"), (0..1).map { history.getChildAt(it).findViewById<TextView>(R.id.tv_course_section).text.toString() })
        StudyTestKit.shot(driver, "course_progress_history")
        driver.tap(history.getChildAt(1))
        assertEquals("301", await<CoursePlayerActivity>(driver).presenter?.playSectionId)
    }

    /** Opens the directory's section [title] (unfolding its [chapter]) in the player, does [watching] there and leaves by the controls' back button. */
    private fun watch(driver: AppDriver, directory: CourseDirectoryActivity, title: String, chapter: String? = null, watching: (MBATXVodPlayer) -> Unit) {
        val list = directory.findViewById<RecyclerView>(R.id.rv_chapter)
        fun row(text: String) = CourseTestKit.shownViews(driver).lastOrNull { (it as? TextView)?.text?.toString() == text }
        chapter?.let { CourseTestKit.scrollTo(driver, list) { row(it) }; CourseTestKit.tapText(driver, it) }
        CourseTestKit.scrollTo(driver, list) { row(title) }
        CourseTestKit.tapText(driver, title)
        val video = await<CoursePlayerActivity>(driver).findViewById<MBATXVodPlayer>(R.id.course_player)
        assertTrue(driver.waitFor { video.isPlaying() })
        watching(video)
        if (!video.findViewById<View>(R.id.iv_top_ctl_back).isShown) driver.tap(video)
        assertTrue(driver.waitFor(2_000) { video.findViewById<View>(R.id.iv_top_ctl_back).isShown })
        driver.tap(video.findViewById(R.id.iv_top_ctl_back))
        assertTrue(driver.waitFor { driver.top === directory })
    }

    /** The page of 我的课程 listing every type once it shows [titles] (the pager keeps a page per type). */
    private fun allCoursesPage(driver: AppDriver, courses: StudyCourseFragment, vararg titles: String): StudyCourseChildFragment {
        var found: StudyCourseChildFragment? = null
        assertTrue(driver.waitFor {
            found = courses.childFragmentManager.fragments.filterIsInstance<StudyCourseChildFragment>().firstOrNull { f ->
                val rv = f.view?.findViewById<RecyclerView>(R.id.rv_mine_course) ?: return@firstOrNull false
                f.isResumed && titles.all { StudyTestKit.rowWith(driver, rv, it) != null }
            }
            found != null
        })
        return found!!
    }

    @Test
    fun oneToOneArchiveTakesANewTargetAndListsCorrectionsAndComments() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.setMajor(it) }
        val plan = StudyTestKit.openPlanPage(driver, main)
        val list = plan.requireView().findViewById<RecyclerView>(R.id.rv_plan)
        assertTrue(driver.waitFor { StudyTestKit.rowWith(driver, list, "私教升格计划") != null })
        StudyTestKit.clickInRow(driver, list, "私教升格计划", R.id.iv_report)
        val archive = await<SSBArchiveActivity>(driver)
        assertTrue(awaitText(driver, "16 节课"))
        // each subject's hours: 逻辑, 数学, 英语, 写作, 择校
        assertEquals(listOf("4 节课", "6 节课", "2 节课", "3 节课", "1 节课"), listOf(R.id.tv_1v1_time_0, R.id.tv_1v1_time_1, R.id.tv_1v1_time_2,
            R.id.tv_1v1_time_3, R.id.tv_1v1_time_4).map { archive.findViewById<TextView>(it).text.toString() })
        StudyTestKit.shot(driver, "ssb_archive")

        driver.tap(archive.findViewById(R.id.rl_target_score))
        driver.pump()
        StudyTestKit.onScreen<EditText>(driver, R.id.et_score).setText("210")
        driver.tap(StudyTestKit.onScreen(driver, R.id.tv_conform))
        assertTrue(driver.waitFor { archive.findViewById<TextView>(R.id.tv_target_score).text == "210" })

        // the teachers' corrections
        StudyTestKit.scrollTo(driver, archive.findViewById(R.id.tv_pg_more))
        driver.tap(archive.findViewById(R.id.tv_pg_more))
        val corrections = await<SSBCorrectActivity>(driver)
        assertTrue(awaitText(driver, "论证有效性分析 第3篇"))
        assertTrue(StudyTestKit.hasText(driver, "写作"))
        StudyTestKit.shot(driver, "ssb_corrections")
        corrections.finish()
        assertTrue(driver.waitFor { driver.top === archive })

        val more = archive.findViewById<View>(R.id.tv_1v1_more)
        StudyTestKit.scrollTo(driver, more)
        driver.tap(more)
        await<Major1V1ListActivity>(driver)
        assertTrue(awaitText(driver, "基础概念掌握较好"))
        assertTrue(awaitText(driver, "第1课时"))
        StudyTestKit.shot(driver, "ssb_1v1_list")
    }

    @Test
    fun unscheduledOneToOneClassLeadsToTheClassTeachersWeChatPage() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.setMajor(it) }
        val plan = StudyTestKit.openPlanPage(driver, main)
        val list = plan.requireView().findViewById<RecyclerView>(R.id.rv_plan)
        assertTrue(driver.waitFor { StudyTestKit.rowWith(driver, list, "1对1 逻辑答疑课") != null })
        StudyTestKit.tapRow(driver, list, "1对1 逻辑答疑课")
        val card = await<ContactTeacherActivity>(driver)
        assertEquals(plan.getString(R.string.study_1v1_contact_teacher_up_class), StudyTestKit.lastToast())
        assertTrue(awaitText(driver, "mba_teacher_01"))
        StudyTestKit.shot(driver, "contact_teacher")
        // its button opens the WeChat page of the 1v1 plan's teacher
        driver.tap(card.findViewById(R.id.tv_to_wechat))
        assertTrue(driver.waitFor { driver.top is BrowserActivity })
        val page = android.net.Uri.parse(driver.top!!.intent.getStringExtra("url"))
        assertEquals("/wechat/consult", page.path)
        assertEquals("dx_major", page.getQueryParameter("key"))
    }

    @Test
    fun learningReportShowsItsFiguresAndAPullRefreshesIt() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        StudyTestKit.route(driver, "$WEB/learning_report")
        val report = await<LearningReportActivity>(driver)
        // a new user: registered today, nothing learnt
        assertTrue(awaitText(driver, "已陪伴你1天"))
        assertTrue(awaitText(driver, "0 分钟"))
        // as of now: the report is computed from the user's own study
        assertTrue(awaitText(driver, "更新于${java.time.LocalDate.now()}"))
        StudyTestKit.shot(driver, "learning_report")

        // a pull on the report asks the server to refresh it (and reloads it alongside); the next pull shows the refreshed report
        StudyTestKit.pullDown(driver, report.findViewById(R.id.swipe_layout))
        assertTrue(driver.waitFor { StudyRoutes.reportRefreshed(StudyTestKit.userId) != null })
        // the first pull ends once the reloaded report has come: the refresh header and the report slide back up
        val swipe = report.findViewById<ViewGroup>(R.id.swipe_layout)
        assertTrue(driver.waitFor { (0 until swipe.childCount).all { swipe.getChildAt(it).translationY == 0f } })
        val firstRefresh = StudyRoutes.reportRefreshed(StudyTestKit.userId)
        StudyTestKit.pullDown(driver, swipe)
        // the reload goes alongside the second refresh: it shows the first refresh's time, or the second's where that came first
        assertTrue(driver.waitFor { report.findViewById<TextView>(R.id.tv_update_time).text.toString().removePrefix("更新于") in
            listOf(firstRefresh, StudyRoutes.reportRefreshed(StudyTestKit.userId)) })

        StudyTestKit.awaitNoLayer(driver)
        driver.tap(report.findViewById(R.id.tv_tab_ques_statistics))
        assertTrue(driver.waitFor { report.findViewById<TextView>(R.id.tv_ques_report_predict)?.text == "0" })
        assertEquals("0", report.findViewById<TextView>(R.id.tv_ques_report_total).text)
        StudyTestKit.shot(driver, "learning_report_ques")
    }

    @Test
    fun learningReportCountsThePracticeAndTheSectionWatched() {
        val (driver, main) = StudyTestKit.startLoggedIn()
        // a practice (the answering screen's first-use guides seen before): the four logic questions handed in, one wrong
        listOf(FirstGuide.QuesDoubt, FirstGuide.OptionExclude).forEach { it.setUsed() }
        val exam = QuestionTestKit.openPastPaper(driver, main, "逻辑", "2024年管理类联考逻辑真题（节选）")
        listOf("B", "A", "D", "C").forEach { QuestionTestKit.tapOption(driver, it) }
        QuestionTestKit.submit(driver, exam)
        await<ExamReportActivity>(driver)
        // a section watched a few seconds, then left by the controls' back button (leaving uploads the time)
        StudyTestKit.route(driver, "${RouterRegex.NEW_COURSE_PLAYER.url()}?course_id=1001&sectionId=101")
        val player = await<CoursePlayerActivity>(driver).findViewById<MBATXVodPlayer>(R.id.course_player)
        assertTrue(driver.waitFor { player.isPlaying() })
        assertTrue(driver.waitFor(30_000) { player.findViewById<TextView>(R.id.tv_progress).text.toString() >= "00:03" })
        driver.tap(player)
        assertTrue(driver.waitFor(2_000) { player.findViewById<View>(R.id.iv_top_ctl_back).isShown })
        driver.tap(player.findViewById(R.id.iv_top_ctl_back))
        assertTrue(driver.waitFor { MediaRoutes.progressOf(StudyTestKit.userId, 101) != null })

        // back home, 我的 → 学习报告: a day of study, its minute watched and its questions
        repeat(3) { if (driver.top !== main) { driver.top!!.onBackPressed(); driver.settle(300) } }
        QuestionTestKit.closeHomePopup(driver, main)
        QuestionTestKit.tapNav(driver, main, R.id.tv_mine)
        assertTrue(driver.waitFor { main.findViewById<View>(R.id.tv_study_report)?.isShown == true })
        driver.tap(main.findViewById(R.id.tv_study_report))
        val report = await<LearningReportActivity>(driver)
        assertTrue(awaitText(driver, "1 分钟"))
        assertTrue(report.findViewById<TextView>(R.id.tv_total_learning).text.startsWith("1 "))
        assertTrue(report.findViewById<TextView>(R.id.tv_total_ques_count).text.startsWith("4 "))
        // the week's chart runs to today on the right (the point it marks) with today's minute
        val chart = report.findViewById<LearningReportChartView>(R.id.learningReportChartView)
        val states = android.util.SparseArray<android.os.Parcelable>().also { chart.saveHierarchyState(it) }
        val points = (states[chart.id] as android.os.Bundle).getParcelableArrayList<LearningReportChartView.ChartPoint>("datas")!!
        val today = java.time.LocalDate.now()
        assertEquals(LearningReportChartView.ChartPoint("%02d/%02d".format(today.monthValue, today.dayOfMonth), 1), points.last())
        StudyTestKit.shot(driver, "learning_report_studied")
        StudyTestKit.awaitNoLayer(driver)
        driver.tap(report.findViewById(R.id.tv_tab_ques_statistics))
        // logic's full 60 at 3 of 4 right
        assertTrue(driver.waitFor { report.findViewById<TextView>(R.id.tv_ques_report_predict)?.text == "45" })
        assertEquals("1", report.findViewById<TextView>(R.id.tv_ques_report_total_wrong).text)
    }

    @Test
    fun persistenceReportShowsItsFiguresAndAPullRefreshesThem() {
        val (driver, _) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_logic") }
        StudyTestKit.route(driver, "$WEB/Insist_study_center")
        val report = await<InsistStudyReportActivity>(driver)
        // the plan joined today, and this week's dates
        assertTrue(awaitText(driver, "加入逻辑强化计划的第 1 天"))
        val monday = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY)
        assertTrue(awaitText(driver, "本周 （${monday.monthValue}.${monday.dayOfMonth}-${monday.plusDays(6).monthValue}.${monday.plusDays(6).dayOfMonth}）"))
        // this week's days done over the plan's days in it (from today on), its tasks done over all (two a day)
        val days = 8 - java.time.LocalDate.now().dayOfWeek.value
        val week = report.findViewById<TextView>(R.id.tv_task_cnt)
        assertTrue(driver.waitFor { week.text.toString().endsWith("\n0 /${days}天") })
        assertTrue(report.findViewById<TextView>(R.id.tv_sign_cnt).text.toString().endsWith("\n0 /${days * 2}"))
        StudyTestKit.shot(driver, "insist_report")

        // signed in today meanwhile: a pull shows it
        StudyRoutes.signIn(StudyTestKit.userId)
        StudyTestKit.pullDown(driver, report.findViewById(R.id.swipe_layout))
        assertTrue(driver.waitFor { week.text.toString().endsWith("\n1 /${days}天") })
        driver.tap(report.findViewById(R.id.btn_insist_report))
        await<InsistRankingActivity>(driver)
    }

    @Test
    fun persistenceReportPullRefreshesTheDailyTaskCardsOwnRow() {
        val (driver, _) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_logic") }
        StudyTestKit.route(driver, "$WEB/Insist_study_center")
        val report = await<InsistStudyReportActivity>(driver)
        // the value of the row "my days" in the daily-task card
        fun mine(): String? {
            val rows = report.findViewById<View>(R.id.it_task_cnt).findViewById<ViewGroup>(R.id.layout_statistics)
            return (0 until rows.childCount).map { rows.getChildAt(it) }
                .firstOrNull { it.visibility == View.VISIBLE && it.findViewById<TextView>(R.id.tv_index).text.toString() == report.getString(R.string.study_report_mine_day) }
                ?.findViewById<TextView>(R.id.tv_time)?.text?.toString()
        }
        assertTrue(driver.waitFor { mine() == "--" })

        // signed in today meanwhile: a pull shows one of the plan's 20 days done
        StudyRoutes.signIn(StudyTestKit.userId)
        StudyTestKit.pullDown(driver, report.findViewById(R.id.swipe_layout))
        assertTrue(driver.waitFor { mine() == "5%" })
    }

    @Test
    fun persistenceReportCountsThePracticeAndTheSectionWatched() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_logic") }
        // a practice: the four logic questions handed in, one wrong
        listOf(FirstGuide.QuesDoubt, FirstGuide.OptionExclude).forEach { it.setUsed() }
        val exam = QuestionTestKit.openPastPaper(driver, main, "逻辑", "2024年管理类联考逻辑真题（节选）")
        listOf("B", "A", "D", "C").forEach { QuestionTestKit.tapOption(driver, it) }
        QuestionTestKit.submit(driver, exam)
        await<ExamReportActivity>(driver)
        repeat(3) { if (driver.top !== main) { driver.top!!.onBackPressed(); driver.settle(300) } }
        QuestionTestKit.closeHomePopup(driver, main)
        // today's task of the plan watched a few seconds in the plan player, then left by its back button
        val plan = StudyTestKit.openPlanPage(driver, main)
        val task = if (java.time.LocalDate.now().dayOfYear % 2 == 0) "1.1 假言命题" else "2.1 三段论"
        StudyTestKit.tapRow(driver, plan.requireView().findViewById(R.id.rv_plan), task)
        val player = await<PlanPlayerActivity>(driver).findViewById<MBATXVodPlayer>(R.id.mba_player)
        assertTrue(driver.waitFor { player.isPlaying() })
        driver.settle(3_000)
        if (!player.findViewById<View>(R.id.iv_top_ctl_back).isShown) driver.tap(player)
        driver.tap(player.findViewById(R.id.iv_top_ctl_back))
        assertTrue(driver.waitFor { MediaRoutes.progressesOf(StudyTestKit.userId).isNotEmpty() })

        // this week and in all: the minute watched, the four questions, the task done and the day signed in
        StudyTestKit.route(driver, "$WEB/Insist_study_center")
        val report = await<InsistStudyReportActivity>(driver)
        val days = 8 - java.time.LocalDate.now().dayOfWeek.value
        assertTrue(driver.waitFor { report.findViewById<TextView>(R.id.tv_vod_cnt).text.endsWith("\n1 分钟") })
        assertTrue(report.findViewById<TextView>(R.id.tv_exercise_cnt).text.endsWith("\n4 题"))
        assertTrue(report.findViewById<TextView>(R.id.tv_sign_cnt).text.endsWith("\n1 /${days * 2}"))
        assertTrue(report.findViewById<TextView>(R.id.tv_task_cnt).text.endsWith("\n1 /${days}天"))
        fun total(id: Int) = report.findViewById<View>(id).findViewById<TextView>(R.id.tv_data).text.toString()
        assertEquals(listOf("1 /40", "1 分钟", "4 题", "75 %"), listOf(total(R.id.it_sign_cnt), total(R.id.it_vod_cnt), total(R.id.it_ques_cnt), total(R.id.it_correct_cnt)))
        StudyTestKit.shot(driver, "insist_report_studied")
    }

    @Test
    fun planCardAndPersistenceReportCountTheJoinDayAsTheFirst() {
        val (driver, main) = StudyTestKit.startLoggedIn { StudyRoutes.join(it, "dx_logic") }
        // the plan page's first visit of the day signs the user in; the plan's card counts the days since the join:
        // tomorrow is its second day, and today, picked again after the sign-in, its first
        val plan = StudyTestKit.openPlanPage(driver, main)
        val list = plan.requireView().findViewById<RecyclerView>(R.id.rv_plan)
        fun day() = StudyTestKit.rowWith(driver, list, "逻辑强化计划")?.findViewById<TextView>(R.id.tv_plan_date)?.text
        StudyTestKit.tapDay(driver, plan.requireView().findViewById(R.id.calendarView), java.time.LocalDate.now().plusDays(1))
        assertTrue(driver.waitFor { day() == "第2天" })
        driver.tap(plan.requireView().findViewById(R.id.iv_today))
        assertTrue(driver.waitFor { day() == "第1天" })
        StudyTestKit.shot(driver, "plan_card_day")
        StudyTestKit.route(driver, "$WEB/Insist_study_center")
        await<InsistStudyReportActivity>(driver)
        assertTrue(awaitText(driver, "加入逻辑强化计划的第 1 天"))
    }

    @Test
    fun rankingFromTheReportRanksLearnersByTypeAndRange() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        StudyTestKit.route(driver, "$WEB/Insist_study_center")
        driver.tap(await<InsistStudyReportActivity>(driver).findViewById(R.id.btn_insist_report))
        val ranking = await<InsistRankingActivity>(driver)
        val me = ApiStub.accounts.byMobile(StudyTestKit.PHONE).nickname
        // this term, yesterday's study time: the user's own row is 4th
        assertTrue(driver.waitFor { ranked(rankPage(ranking, 1, 1)) == listOf("学员D", "学员A", "学员B", me, "学员C", "学员E") })
        assertEquals("4", rankPage(ranking, 1, 1).requireView().findViewById<TextView>(R.id.tv_ranking_index).text)
        StudyTestKit.clickTab(driver, typePage(ranking, 1).requireView().findViewById(R.id.vp_indicator), "本周")
        assertTrue(driver.waitFor { ranked(rankPage(ranking, 1, 2)).firstOrNull() == "学员B" })
        // the class ranks classmates only; its progress page ranks finished tasks
        StudyTestKit.clickTab(driver, ranking.findViewById(R.id.vp_indicator), "班级")
        assertTrue(driver.waitFor { ranked(rankPage(ranking, 2, 1)) == listOf("学员A", me, "学员C", "学员E") })
        StudyTestKit.clickTab(driver, typePage(ranking, 2).requireView().findViewById(R.id.vp_indicator), "学习进度")
        assertTrue(driver.waitFor { ranked(rankPage(ranking, 2, 0)) == listOf("学员C", "学员A", me, "学员E") })
    }

    @Test
    fun rankingSharesItsPictureAndGoesBack() {
        val (driver, _) = StudyTestKit.startLoggedIn()
        StudyTestKit.route(driver, "$WEB/Insist_study_center")
        driver.tap(await<InsistStudyReportActivity>(driver).findViewById(R.id.btn_insist_report))
        val ranking = await<InsistRankingActivity>(driver)
        // the system's storage prompt answered yes
        shadowOf(AppDriver.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        driver.tap(ranking.findViewById(R.id.iv_ranking_share))
        assertTrue(driver.waitFor { StudyTestKit.layerView(driver, R.id.tv_share_wechat) != null })
        driver.tap(StudyTestKit.layerView(driver, R.id.tv_share_cancel)!!)
        assertTrue(StudyTestKit.awaitNoLayer(driver))
        driver.tap(ranking.findViewById(R.id.iv_ranking_back))
        await<InsistStudyReportActivity>(driver)
    }

    private fun typePage(ranking: InsistRankingActivity, type: Int) = ranking.supportFragmentManager.fragments
        .filterIsInstance<InsistRankingTypeFragment>().single { it.requireArguments().getInt("PARAM_TYPE") == type }

    /** The ranking page of [type] and [range] (0: the progress page). */
    private fun rankPage(ranking: InsistRankingActivity, type: Int, range: Int) = typePage(ranking, type).childFragmentManager.fragments
        .single { (range == 0 && it is InsistRankingRangeProgressFragment) || (it is InsistRankingRangeTimeFragment && it.requireArguments().getInt("PARAM_RANGE") == range) }

    /** The user names of the page's rows, top down. */
    private fun ranked(page: androidx.fragment.app.Fragment): List<String> = page.view?.findViewById<RecyclerView>(R.id.recyclerView)?.let { rv ->
        (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tv_user_number)?.text?.toString() }
    }.orEmpty()

    /** The titles of the list's course rows, top down. */
    private fun titles(list: RecyclerView): List<String> = list.scrollToPosition(0).let { (0 until list.childCount).map { list.getChildAt(it) } }
        .mapNotNull { (StudyTestKit.find(it) { v -> v.id == R.id.tv_mine_course_title } as? TextView)?.text?.toString() }

    /** The title of the list's first row (the list scrolled back to its top). */
    private fun firstTitle(list: RecyclerView): String? = titles(list).firstOrNull()
}
