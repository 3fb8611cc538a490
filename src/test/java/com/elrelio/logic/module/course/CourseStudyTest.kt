/*
 * Studying a course by taps: the bought course's directory (chapter tree, step locks, the practice
 * and live sections), the video player with the trial-note quota and the Plus centre, try-see, the
 * download picker (1080p only for paid courses or members), the handouts by type and their PDFs
 * (still telling their screen after a rotation), course notes, the landscape player, the book
 * explanatory video and the more-courses list, and the 全球MBA variant's directory and player.
 */
package com.elrelio.logic.module.course

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.apistub.ApiStub
import com.elrelio.apistub.CourseRoutes
import com.elrelio.common.ui.titlebar.SimpleTitleBar
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.CourseTestKit.awaitText
import com.elrelio.logic.module.course.new_course.contracts.CourseCacheModel
import com.elrelio.logic.module.course.new_course.ui.CourseDirectoryActivity
import com.elrelio.logic.module.question_v2.ui.QuestionBankActivity
import com.elrelio.logic.module.course.new_course.ui.CourseFilesActivity
import com.elrelio.logic.module.course.new_course.ui.CourseLiveActivity
import com.elrelio.logic.module.course.new_course.ui.CourseNoteActivity
import com.elrelio.logic.module.course.new_course.ui.CoursePlayerActivity
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity
import com.elrelio.logic.module.course.new_course.ui.CourseTrySeePlayerActivity
import com.elrelio.logic.module.course.new_course.ui.TrySeeCourseActivity
import com.elrelio.logic.module.course.ui.CourseDownloadActivity
import com.elrelio.logic.module.course.ui.LandVideoPlayerActivity
import com.elrelio.logic.module.course.ui.MoreRecommendCourseActivity
import com.elrelio.logic.module.course.ui.WithoutPlayerActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaCourseDirectoryActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaCoursePlayerActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaCoursePurchaseActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.question.ui.QuesExamActivity
import com.elrelio.logic.sys.pdfViewer.PdfViewActivity
import com.elrelio.service_lib.api.bean.NoteBean
import com.elrelio.service_lib.api.bean.VideoProgressReq
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CourseStudyTest {

    /**
     * Runs after every test, so each test builds its own driver through start() or
     * startInProject() and no activity stack carries over from one test to the next.
     */
    @After
    fun closeApp() = CourseTestKit.finish()

    /**
     * Opens the directory of a bought course as a signed-in user: the login comes before the
     * route, and the detail url is built with true. The pair is returned so tests can destructure
     * it as (driver, directory).
     */
    private fun openDirectory(courseId: Int): Pair<AppDriver, CourseDirectoryActivity> {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, CourseTestKit.detailUrl(courseId, true))
        val directory = await<CourseDirectoryActivity>(driver)
        // The section cache is keyed by the course id as a string, so 1001 is looked up as "1001".
        // Waiting until that list is non-empty means the chapter data has arrived before any row
        // is looked for.
        assertTrue(driver.waitFor { CourseCacheModel.getSectionList(courseId.toString()).isNotEmpty() })
        // The extra settle after the data arrives gives the chapter list time to bind its rows
        // before a test searches the shown views.
        driver.settle(500)
        return driver to directory
    }

    /** The row of the chapter list showing [title], scrolled to and tapped (a folded chapter is opened first). */
    private fun tapRow(driver: AppDriver, activity: android.app.Activity, title: String, chapter: String? = null) {
        val list = activity.findViewById<RecyclerView>(R.id.rv_chapter)
        // A lambda rather than a value, so every call searches the views shown at that moment,
        // after scrolling or unfolding. If several shown TextViews carry the title, the last one
        // in shownViews order wins.
        val row = { CourseTestKit.shownViews(driver).lastOrNull { (it as? TextView)?.text?.toString() == title } }
        // The chapter is tapped only while the title is not already shown. A row that is visible
        // never triggers a chapter tap, so passing a chapter whose rows are already open does not
        // fold it shut again.
        if (row() == null && chapter != null) {
            CourseTestKit.scrollTo(driver, list) { CourseTestKit.shownViews(driver).lastOrNull { (it as? TextView)?.text?.toString() == chapter } }
            CourseTestKit.tapText(driver, chapter)
        }
        // scrollTo receives the row lambda itself, so it can check again for the row as the list
        // moves.
        CourseTestKit.scrollTo(driver, list, row)
        CourseTestKit.tapText(driver, title)
    }

    @Test
    fun directoryShowsTheTreeKeepsStepLocksAndOpensThePlayer() {
        val (driver, directory) = openDirectory(1001)
        assertTrue(awaitText(driver, "第一章 数与代数"))
        CourseTestKit.shot(driver, "directory")

        // No chapter is passed here, so the row must be reachable by scrolling alone. The toast
        // plus the directory staying on top show that the tap was refused because of the step
        // lock.
        tapRow(driver, directory, "2.2 立体几何")
        assertTrue(driver.waitFor { CourseTestKit.lastToast() == "请先完成前面的学习" })
        assertTrue(driver.top is CourseDirectoryActivity)

        tapRow(driver, directory, "1.1 整数与分数", chapter = "第一章 数与代数")
        val player = await<CoursePlayerActivity>(driver)
        // The presenter holds the section id as a string, so the tapped 1.1 row is expected as
        // "101".
        assertEquals("101", player.presenter?.playSectionId)
        assertTrue(awaitText(driver, "1.1 整数与分数"))
        // the course can be shared: the title bar's more button opens its menu with the share row
        val more = player.findViewById<View>(R.id.iv_pause_more)
        assertTrue(driver.waitFor { more.isShown })
        CourseTestKit.shot(driver, "player")
        CourseTestKit.tap(driver, more)
        // Both the id and the text are checked, so the test fails if a different view happens to
        // show "分享".
        assertTrue(driver.waitFor { CourseTestKit.shownViews(driver).any { it.id == R.id.tv_port_share && (it as TextView).text == "分享" } })
        CourseTestKit.shot(driver, "player_more")
    }

    /**
     * Does not use openDirectory: the progress has to be uploaded after login and before the first
     * route, so the directory's first load already sees it.
     */
    @Test
    fun aDirectoryOpenedAgainReadsTheSectionsWatchedBefore() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        // an earlier run of the app uploaded 1.1 watched to its end and 1.2 played to 00:30 of its 10 minutes
        runBlocking {
            // Both records carry the same 11, 1001 and 101/102 ids that the NoteBean calls
            // elsewhere name as chapter, course and section. The 30 in the second record is
            // expected back as "00:30".
            ApiClient.retrofit().batchUploadPlayProgress(mapOf("list" to listOf(
                VideoProgressReq(11, 1001, 101, true, 0, 1, 600, "2026-12-18 10:00:00", ""),
                VideoProgressReq(11, 1001, 102, false, 500, 1, 30, "2026-12-18 10:10:00", ""))))
        }
        CourseTestKit.route(driver, CourseTestKit.detailUrl(1001, true))
        await<CourseDirectoryActivity>(driver)
        assertTrue(awaitText(driver, "第一章 数与代数"))
        // The chapter header is tapped directly instead of through tapRow, because the expected
        // texts only appear once the first chapter is unfolded.
        CourseTestKit.tapText(driver, "第一章 数与代数")
        assertTrue(awaitText(driver, "已完成 10分钟"))
        assertTrue(awaitText(driver, "00:30/10分钟"))
        CourseTestKit.shot(driver, "directory_watched_before")
    }

    @Test
    fun practiceSectionOpensItsPaper() {
        val (driver, directory) = openDirectory(1001)
        tapRow(driver, directory, "1.3 章节练习", chapter = "第一章 数与代数")
        val paper = await<QuesExamActivity>(driver)
        // The paper id is not its own extra. It is read as the paperId query parameter of the
        // "url" string extra.
        assertEquals("502", android.net.Uri.parse(paper.intent.getStringExtra("url")).getQueryParameter("paperId"))
    }

    @Test
    fun homeworkRowOpensTheSectionsHomework() {
        val (driver, directory) = openDirectory(1001)
        tapRow(driver, directory, "课后作业", chapter = "第一章 数与代数")
        val link = android.net.Uri.parse(await<QuestionBankActivity>(driver).intent.getStringExtra("url"))
        // Comparing two pairs checks paperId and sectionId in one assertion; the homework reuses
        // paper 502 and names section 101.
        assertEquals("502" to "101", link.getQueryParameter("paperId") to link.getQueryParameter("sectionId"))
    }

    @Test
    fun liveSectionOnAirOpensItsRoom() {
        val (driver, directory) = openDirectory(1001)
        // the section's type is read again at the tap: on air, the room opens
        tapRow(driver, directory, "2.3 直播答疑", chapter = "第二章 几何")
        await<CourseLiveActivity>(driver)
        assertTrue(awaitText(driver, "2.3 直播答疑"))
    }

    @Test
    fun playerNotesFollowTheTrialQuotaAndBuyingOpensThePlusCentre() {
        val (driver, _) = openDirectory(1001)
        // Routing straight to the player url opens it on top of the directory, for course 1001 and
        // section 101.
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/traincamp_course_player?course_id=1001&sectionId=101")
        val player = await<CoursePlayerActivity>(driver)
        // The note button is tapped only after the presenter reports a loaded course; the later
        // waits on note() are separate from this one.
        assertTrue(driver.waitFor { player.presenter?.course() != null })
        // A lambda is used so that the view is looked up again on each use instead of keeping one
        // reference from before the player finished loading.
        val note = { player.findViewById<View>(R.id.player_note) }
        assertTrue(driver.waitFor { note()?.isShown == true })

        CourseTestKit.tap(driver, note())
        assertTrue(awaitText(driver, "3次"))
        CourseTestKit.shot(driver, "player_note_quota")
        // Several shown views can share iv_close, so the last one in shownViews order is taken to
        // close the quota dialog.
        CourseTestKit.tap(driver, CourseTestKit.shownViews(driver).last { it.id == R.id.iv_close })

        // the three free notes are used up: the note button only offers the membership, and buying opens the Plus centre
        runBlocking { repeat(3) { ApiClient.retrofit().note(NoteBean(courseId = 1001, chapterId = 11, sectionId = 101, text = "笔记")) } }
        CourseTestKit.tap(driver, note())
        // The expected text comes from a string resource, so the check follows whatever that
        // resource holds.
        assertTrue(awaitText(driver, player.getString(R.string.common_ui_player_plus_try_out)))
        CourseTestKit.tapText(driver, player.getString(R.string.com_buy_now))
        await<PlusCenterActivity>(driver)
    }

    @Test
    fun threeKeyPointNotesAreSavedAndThePlayerStaysUsableAfterEach() {
        val (driver, _) = openDirectory(1001)
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/traincamp_course_player?course_id=1001&sectionId=101")
        val player = await<CoursePlayerActivity>(driver)
        val note = { player.findViewById<View>(R.id.player_note) }
        assertTrue(driver.waitFor { player.presenter?.course() != null && note()?.isShown == true })
        // A lav_loading view counts as a spinner only if one of its ancestors belongs to a class
        // under per.goweii.anylayer. Other views with the same id are ignored.
        val loading = { CourseTestKit.shownViews(driver).any { v -> v.id == R.id.lav_loading && generateSequence(v.parent) { it.parent }.any { it.javaClass.name.startsWith("per.goweii.anylayer") } } }
        // i runs 0, 1, 2. After each save, the count of key-point notes must equal i + 1: first 1,
        // then 2, then 3.
        repeat(3) { i ->
            CourseTestKit.tap(driver, note())
            // the first note shows the trial quota (3 free notes) first
            if (i == 0) player.getString(R.string.common_ui_try_now).let { assertTrue(awaitText(driver, it)); CourseTestKit.tapText(driver, it) }
            assertTrue(driver.waitFor { CourseTestKit.shownViews(driver).any { it.id == R.id.tv_key_point } })
            // The last shown tv_key_point is tapped, in case more than one view with that id is on
            // screen.
            CourseTestKit.tap(driver, CourseTestKit.shownViews(driver).last { it.id == R.id.tv_key_point })
            // saved as a key point, and no spinner left over the player
            assertTrue(driver.waitFor { CourseRoutes.notesOf(CourseTestKit.userId()).count { it.get("label")?.asInt == 1 } == i + 1 })
            // A bounded wait: the overlay spinner must disappear within the given limit after each
            // save.
            assertTrue(driver.waitFor(3_000) { !loading() })
        }
        CourseTestKit.shot(driver, "player_after_notes")
    }

    @Test
    fun trySeeListAndTrialPlayerOfACourseNotBought() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/course_try_see")
        await<TrySeeCourseActivity>(driver)
        assertTrue(awaitText(driver, "逻辑强化班"))

        CourseTestKit.route(driver, CourseTestKit.detailUrl(1002, false))
        val sales = await<CoursePurchaseActivity>(driver)
        assertTrue(driver.waitFor { sales.presenter?.courseDetail != null })
        assertTrue(awaitText(driver, "课程目录"))
        CourseTestKit.tapText(driver, "课程目录")
        // the try-see card lists the free sections by title; a tap plays one
        assertTrue(awaitText(driver, "试听课程（2）"))
        val list = sales.findViewById<RecyclerView>(R.id.rv_try_listen_course)
        assertTrue(driver.waitFor { list.isShown && list.childCount > 0 })
        CourseTestKit.shot(driver, "sales_try_see")
        // Tapping the first bound row of the try-see list is enough to reach the trial player.
        CourseTestKit.tap(driver, list.getChildAt(0))
        await<CourseTrySeePlayerActivity>(driver)
    }

    @Test
    fun downloadPickerOffers1080pOnlyToPaidCoursesOrMembers() {
        // Opens the picker from the directory's download icon, waits until firstSection shows,
        // opens the sharpness menu and picks the 1080P entry. It then returns the picker, so the
        // caller can assert on the outcome.
        fun pick1080(driver: AppDriver, directory: CourseDirectoryActivity, firstSection: String): CourseDownloadActivity {
            CourseTestKit.tap(driver, directory.findViewById(R.id.iv_download))
            val picker = await<CourseDownloadActivity>(driver)
            assertTrue(awaitText(driver, firstSection))
            CourseTestKit.tap(driver, picker.findViewById(R.id.tv_sharpness))
            assertTrue(awaitText(driver, "超清 1080P"))
            CourseTestKit.tapText(driver, "超清 1080P")
            return picker
        }
        // a paid course: 1080p is chosen
        val (driver, paidCourse) = openDirectory(1001)
        val paid = pick1080(driver, paidCourse, "1.1 整数与分数")
        // On a paid course the pick succeeds: the presenter's quality becomes 1080 and the label
        // reads "超清".
        assertTrue(driver.waitFor { paid.presenter!!.downloadQuality.quality == 1080 })
        assertEquals("超清", paid.findViewById<TextView>(R.id.tv_sharpness).text.toString())
        // Going back returns to the directory, and the free course is then routed from there.
        CourseTestKit.back(driver)
        // a free course without membership: 1080p sends the user to the membership page
        CourseTestKit.route(driver, CourseTestKit.detailUrl(1003, false))
        val sales = await<CoursePurchaseActivity>(driver)
        assertTrue(driver.waitFor { sales.presenter?.courseDetail != null })
        // On free course 1003, the buy button leads straight to its directory instead of a payment
        // step.
        CourseTestKit.tap(driver, sales.findViewById(R.id.tv_course_buy_now))
        val free = await<CourseDirectoryActivity>(driver)
        assertTrue(driver.waitFor { free.presenter?.courseDetail != null })
        pick1080(driver, free, "1.1 找出论证缺陷")
        // For the free course without membership, the pick is refused with this toast and the Plus
        // centre opens.
        assertTrue(driver.waitFor { CourseTestKit.lastToast() == "开通会员可下载超清视频" })
        await<PlusCenterActivity>(driver)
    }

    @Test
    fun downloadPickerChecksAChaptersVideosByItsBox() {
        val (driver, directory) = openDirectory(1001)
        CourseTestKit.tap(driver, directory.findViewById(R.id.iv_download))
        val picker = await<CourseDownloadActivity>(driver)
        assertTrue(awaitText(driver, "1.1 整数与分数"))
        val list = picker.findViewById<RecyclerView>(R.id.rv_course_index)
        // Only rows currently attached to the RecyclerView are searched. A row qualifies if a
        // shown TextView with the title sits inside it, and first() throws if no such row is on
        // screen.
        fun box(title: String, id: Int) = (0 until list.childCount).map { list.getChildAt(it) }
            .first { row -> CourseTestKit.shownViews(driver).any { it is TextView && it.text == title && generateSequence(it.parent) { p -> p.parent }.any { p -> p === row } } }
            .findViewById<android.widget.CheckBox>(id)
        CourseTestKit.tap(driver, box("第一章 数与代数", R.id.cb_chapter_check))
        // the chapter's videos are checked and can be downloaded
        assertTrue(driver.waitFor { box("1.1 整数与分数", R.id.cb_section_check).isChecked && box("1.2 比与比例", R.id.cb_section_check).isChecked })
        val button = picker.findViewById<TextView>(R.id.tv_download_man)
        // The button must be enabled and show "立即下载" once videos are checked.
        assertTrue(button.isEnabled && button.text == "立即下载")
        CourseTestKit.shot(driver, "download_checked")
    }

    @Test
    fun handoutsListByTypeAndAFileOpensItsPdf() {
        val (driver, directory) = openDirectory(1001)
        // The handout button is tapped only after the header is expanded.
        CourseTestKit.expandHeader(driver, directory)
        CourseTestKit.tap(driver, directory.findViewById(R.id.tv_pdf_file))
        await<CourseFilesActivity>(driver)
        // the page "全部" lists the files of every type
        assertTrue(awaitText(driver, "第一章讲义.pdf"))
        assertTrue(awaitText(driver, "2025真题.pdf"))
        CourseTestKit.shot(driver, "handouts_all")
        // the tab of a type lists that type's files only
        CourseTestKit.tapText(driver, "真题")
        val pager = driver.top!!.findViewById<com.elrelio.common.ui.NoScrollViewPager>(R.id.viewPager)
        // A frame is drawn on each poll before the texts are read. Both texts are checked, so a
        // tab that still lists the handout fails the check, as does a pager whose currState is not
        // 0.
        assertTrue(driver.waitFor { CourseTestKit.drawFrame(driver); pager.currState == 0 && CourseTestKit.onScreenTexts(driver).let { "2025真题.pdf" in it && "第一章讲义.pdf" !in it } })
        CourseTestKit.shot(driver, "handouts_exam")
        CourseTestKit.tapText(driver, "2025真题.pdf")
        val pdf = await<PdfViewActivity>(driver)
        // The expected url is joined without a separator, so it matches only if baseUrl() ends
        // with a slash before "static/exam.pdf".
        assertEquals("${ApiStub.baseUrl()}static/exam.pdf", pdf.presenter?.pdfUrl)
        // The content of the downloaded file is checked as well, not just the url it came from.
        assertTrue(driver.waitFor { pdf.presenter?.pdfFile?.readBytes()?.decodeToString()?.contains("Exam 2025") == true })
    }

    @Test
    fun handoutsMadeAgainByARotationStillSetTheTitleBar() {
        val (driver, directory) = openDirectory(1001)
        CourseTestKit.expandHeader(driver, directory)
        CourseTestKit.tap(driver, directory.findViewById(R.id.tv_pdf_file))
        await<CourseFilesActivity>(driver)
        assertTrue(awaitText(driver, "第一章讲义.pdf"))
        // driver.top is read on each call because recreateTop replaces the activity. A reference
        // taken earlier would point at the instance that was destroyed.
        val rightText = { driver.top!!.findViewById<SimpleTitleBar>(R.id.title_bar).rightTextView }
        assertTrue(driver.waitFor { rightText().isShown })
        // the pages the system makes again still tell the new screen that the list has files
        assertTrue(driver.recreateTop() is CourseFilesActivity)
        assertTrue(awaitText(driver, "第一章讲义.pdf"))
        assertTrue(driver.waitFor { rightText().isShown })
    }

    @Test
    fun courseNotesOfABoughtCourse() {
        val (driver, directory) = openDirectory(1001)
        // The note is posted after the directory has opened but before the notes page does, so the
        // notes page has to load it from the server.
        runBlocking { ApiClient.retrofit().note(NoteBean(courseId = 1001, chapterId = 11, sectionId = 101, chapterTitle = "第一章 数与代数", text = "整数要点")) }
        CourseTestKit.expandHeader(driver, directory)
        CourseTestKit.tap(driver, directory.findViewById(R.id.tv_note))
        await<CourseNoteActivity>(driver)
        assertTrue(awaitText(driver, "整数要点"))
    }

    @Test
    fun globalCourseDirectoryAndPlayerOpen() {
        // Started in the "全球MBA" project, the same detail url for course 1003 opens
        // GlobalMbaCoursePurchaseActivity, where the other tests reach CoursePurchaseActivity.
        val driver = CourseTestKit.startInProject("全球MBA")
        CourseTestKit.login(driver)
        // a free join on a 全球MBA course opens the global directory
        CourseTestKit.route(driver, CourseTestKit.detailUrl(1003, false))
        val sales = await<GlobalMbaCoursePurchaseActivity>(driver)
        assertTrue(awaitText(driver, "写作入门公开课"))
        CourseTestKit.tap(driver, sales.findViewById(R.id.tv_course_buy_now))
        val directory = await<GlobalMbaCourseDirectoryActivity>(driver)
        assertTrue(awaitText(driver, "写作入门公开课"))
        CourseTestKit.shot(driver, "global_directory")
        // its more menu offers the intro
        CourseTestKit.tap(driver, directory.findViewById(R.id.iv_more))
        assertTrue(awaitText(driver, "课程介绍"))
        // Back closes the more menu, so the chapter list can be tapped again.
        CourseTestKit.back(driver)
        tapRow(driver, directory, "1.1 找出论证缺陷", chapter = "第一章 论证有效性分析")
        val player = await<GlobalMbaCoursePlayerActivity>(driver)
        assertTrue(awaitText(driver, "目录"))
        // its chapter page lists the course's sections
        assertTrue(driver.waitFor { (player.findViewById<RecyclerView>(R.id.rv_chapter)?.adapter?.itemCount ?: 0) > 0 })
        assertTrue(awaitText(driver, "第一章 论证有效性分析"))
        CourseTestKit.shot(driver, "global_player")
    }

    @Test
    fun landscapePlayerBookVideoAndMoreCourses() {
        val (driver, main) = CourseTestKit.start()
        // The landscape player is started directly with main as its context and "file101", without
        // going through a route.
        LandVideoPlayerActivity.start(main, "file101")
        val land = await<LandVideoPlayerActivity>(driver)
        CourseTestKit.back(driver)
        // The back press must take the landscape player off the top of the stack.
        assertTrue(driver.waitFor { driver.top !is LandVideoPlayerActivity })

        CourseTestKit.route(driver, "${CourseTestKit.WEB}/book/explanatoryVideo?playId=7&exchangeRoutePath=false")
        val book = await<WithoutPlayerActivity>(driver)
        // The playId query parameter of the route arrives as the string extra "7".
        assertEquals("7", book.intent.getStringExtra("playId"))

        // An explicit intent with classifyId 1 opens the more-courses list; the list is checked by
        // a course title it must show.
        main.startActivity(Intent(main, MoreRecommendCourseActivity::class.java).putExtra("classifyId", 1))
        await<MoreRecommendCourseActivity>(driver)
        assertTrue(awaitText(driver, "逻辑强化班"))
    }
}
