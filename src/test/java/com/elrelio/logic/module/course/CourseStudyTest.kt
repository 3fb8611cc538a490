/*
 * Studying a course: the bought course's directory (chapter tree and step locks) from its route,
 * the video player with the trial-note quota, try-see, the download picker (1080p only for paid
 * courses or members), handout files, course notes, the landscape player, the book explanatory
 * video and the more-courses list.
 */
package com.elrelio.logic.module.course

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.elrelio.logic.R
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.CourseTestKit.awaitText
import com.elrelio.logic.module.course.new_course.contracts.ChapterPresenter
import com.elrelio.logic.module.course.new_course.contracts.CourseCacheModel
import com.elrelio.logic.module.course.new_course.ui.CourseChapterFragment
import com.elrelio.logic.module.course.new_course.ui.CourseDirectoryActivity
import com.elrelio.logic.module.course.new_course.ui.CourseFilesActivity
import com.elrelio.logic.module.course.new_course.ui.CourseNoteActivity
import com.elrelio.logic.module.course.new_course.ui.CoursePlayerActivity
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity
import com.elrelio.logic.module.course.new_course.ui.CourseTrySeePlayerActivity
import com.elrelio.logic.module.course.new_course.ui.TrySeeCourseActivity
import com.elrelio.logic.module.course.ui.CourseDownloadActivity
import com.elrelio.logic.module.course.ui.LandVideoPlayerActivity
import com.elrelio.logic.module.course.ui.MoreRecommendCourseActivity
import com.elrelio.logic.module.course.ui.WithoutPlayerActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.service_lib.api.bean.NoteBean
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = CourseTestKit.TALL_SCREEN)
class CourseStudyTest {

    @After
    fun closeApp() = CourseTestKit.finish()

    private fun openDirectory(courseId: Int): Pair<com.elrelio.logic.AppDriver, CourseDirectoryActivity> {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, CourseTestKit.detailUrl(courseId, true))
        val directory = await<CourseDirectoryActivity>(driver)
        assertTrue(driver.waitFor { CourseCacheModel.getSectionList(courseId.toString()).isNotEmpty() })
        return driver to directory
    }

    @Test
    fun directoryShowsTheTreeKeepsStepLocksAndOpensThePlayer() {
        val (driver, directory) = openDirectory(1001)
        assertTrue(awaitText(driver, "第一章 数与代数"))
        val chapters = directory.supportFragmentManager.fragments.filterIsInstance<CourseChapterFragment>().single()
        val presenter = chapters.presenter as ChapterPresenter
        val sections = CourseCacheModel.getSectionList("1001")

        presenter.processSectionItemClick(sections.first { it.id == 105 }, 0)
        assertEquals("请先完成前面的学习", CourseTestKit.lastToast())
        assertTrue(driver.top is CourseDirectoryActivity)

        presenter.processSectionItemClick(sections.first { it.id == 101 }, 0)
        val player = await<CoursePlayerActivity>(driver)
        assertEquals("101", player.presenter?.playSectionId)
        assertTrue(awaitText(driver, "1.1 整数与分数"))
    }

    @Test
    fun playerNotesFollowTheTrialQuota() {
        val (driver, _) = openDirectory(1001)
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/traincamp_course_player?course_id=1001&sectionId=101")
        val player = await<CoursePlayerActivity>(driver)
        assertTrue(driver.waitFor { player.presenter?.course() != null })

        player.onSnap(player.findViewById(R.id.course_player))
        assertTrue(awaitText(driver, "3次"))
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }

        // the three free notes are used up: the next snap only offers the membership
        runBlocking { repeat(3) { ApiClient.retrofit().note(NoteBean(courseId = 1001, chapterId = 11, sectionId = 101, text = "笔记")) } }
        player.onSnap(player.findViewById(R.id.course_player))
        assertTrue(awaitText(driver, player.getString(R.string.common_ui_player_plus_try_out)))
    }

    @Test
    fun trySeeListAndTrialPlayerOfACourseNotBought() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/course_try_see")
        await<TrySeeCourseActivity>(driver)
        assertTrue(awaitText(driver, "逻辑强化班"))

        CourseTestKit.route(driver, CourseTestKit.detailUrl(1002, false))
        val sales = await<CoursePurchaseActivity>(driver)
        val chapters = { sales.supportFragmentManager.fragments.filterIsInstance<CourseChapterFragment>().firstOrNull() }
        assertTrue(driver.waitFor { chapters()?.view?.findViewById<View>(R.id.rv_try_listen_course) != null })
        val tryList = chapters()!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_try_listen_course)
        (tryList.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).onItemClickListener
            .onItemClick(tryList.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>, tryList, 0)
        driver.pump()
        await<CourseTrySeePlayerActivity>(driver)
    }

    @Test
    fun downloadPickerOffers1080pOnlyToPaidCoursesOrMembers() {
        val (driver, directory) = openDirectory(1001)
        fun pick1080(paid: Boolean): CourseDownloadActivity {
            CourseDownloadActivity.start(directory, "1001", false, paid)
            val picker = await<CourseDownloadActivity>(driver)
            assertTrue(awaitText(driver, "1.1 整数与分数"))
            CourseTestKit.click(driver, picker.findViewById(R.id.tv_sharpness))
            val adapter = CourseDownloadActivity::class.java.getDeclaredField("qualityAdapter")
                .apply { isAccessible = true }.get(picker) as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
            adapter.onItemClickListener.onItemClick(adapter, picker.window.decorView, 2)
            driver.pump()
            return picker
        }
        // a free or not-paid course without membership: 1080p sends the user to the membership page
        pick1080(paid = false)
        assertEquals("开通会员可下载超清视频", CourseTestKit.lastToast())
        await<PlusCenterActivity>(driver).finish()
        driver.pump()
        (driver.top as CourseDownloadActivity).finish()
        driver.pump()

        val paid = pick1080(paid = true)
        assertEquals(1080, paid.presenter!!.downloadQuality.quality)
        assertEquals("超清", paid.findViewById<TextView>(R.id.tv_sharpness).text.toString())
    }

    @Test
    fun handoutFilesAndCourseNotesOfABoughtCourse() {
        val (driver, directory) = openDirectory(1001)
        directory.startActivity(Intent(directory, CourseFilesActivity::class.java).putExtra("course_id", "1001"))
        await<CourseFilesActivity>(driver)
        assertTrue(awaitText(driver, "讲义"))
        assertTrue(awaitText(driver, "第一章讲义.pdf"))

        runBlocking { ApiClient.retrofit().note(NoteBean(courseId = 1001, chapterId = 11, sectionId = 101, chapterTitle = "第一章 数与代数", text = "整数要点")) }
        directory.startActivity(Intent(directory, CourseNoteActivity::class.java).putExtra("course_id", "1001").putExtra("course_name", "数学基础精讲班"))
        await<CourseNoteActivity>(driver)
        assertTrue(awaitText(driver, "整数要点"))
    }

    @Test
    fun landscapePlayerBookVideoAndMoreCourses() {
        val (driver, main) = CourseTestKit.start()
        LandVideoPlayerActivity.start(main, "file101")
        val land = await<LandVideoPlayerActivity>(driver)
        land.onBackPressed()
        assertTrue(driver.waitFor { driver.top !is LandVideoPlayerActivity })

        CourseTestKit.route(driver, "${CourseTestKit.WEB}/book/explanatoryVideo?playId=7&exchangeRoutePath=false")
        val book = await<WithoutPlayerActivity>(driver)
        assertEquals("7", book.intent.getStringExtra("playId"))

        main.startActivity(Intent(main, MoreRecommendCourseActivity::class.java).putExtra("classifyId", 1))
        await<MoreRecommendCourseActivity>(driver)
        assertTrue(awaitText(driver, "逻辑强化班"))
    }
}
