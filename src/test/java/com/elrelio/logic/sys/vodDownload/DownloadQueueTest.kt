/*
 * Offline download job: in a bought course's player the top bar's download button queues the section;
 * its file is signed for the whole span and the downloader fetches the media from the VOD server into
 * the app's video folder, so the reopened section plays the local file without signing again. A
 * download that fails stays on the downloading page, where 编辑 picks it and 删除 removes it, and 全部开始
 * starts it again, its row taking its size. 我的下载 counts the course's finished videos and their size,
 * also after one is deleted on the course's downloaded page. There, sections ticked one by one are the only
 * ones deleted and 全选 ticks the rest; a chapter's box ticks its sections, and a course whose every
 * section is deleted leaves 我的下载.
 */
package com.elrelio.logic.sys.vodDownload

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.apistub.ApiStub
import com.elrelio.apistub.MediaRoutes
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.new_course.ui.CoursePlayerActivity
import com.elrelio.logic.module.mine.MineTestKit
import com.elrelio.logic.module.mine.adapter.DownloadingSectionAdapter
import com.elrelio.logic.module.mine.ui.DownloadChapterActivity
import com.elrelio.logic.module.mine.ui.DownloadManagerActivity
import com.elrelio.logic.module.mine.ui.DownloadingActivity
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.sys.db.cMbaDao
import com.elneren.common.util.byte2FitMemorySize
import com.misalix.router.RouterRegex
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DownloadQueueTest {

    private fun row(sectionId: Int) = runBlocking { sqlExecute { cMbaDao.querySectionById(sectionId) } }?.firstOrNull()

    private fun openPlayer(driver: AppDriver, sectionId: Int): MBATXVodPlayer {
        CourseTestKit.route(driver, "${RouterRegex.NEW_COURSE_PLAYER.url()}?course_id=1001&sectionId=$sectionId")
        val player = await<CoursePlayerActivity>(driver).findViewById<MBATXVodPlayer>(R.id.course_player)
        assertTrue(driver.waitFor { player.isPlaying() })
        return player
    }

    private fun download(driver: AppDriver, sectionId: Int) {
        val player = openPlayer(driver, sectionId)
        CourseTestKit.tap(driver, player.findViewById(R.id.iv_download))
        assertTrue(driver.waitFor { row(sectionId) != null })
    }

    /** Back from the player, as a user does before opening the next one: the player is gone (its cache of the course with it). */
    private fun closePlayer(driver: AppDriver) {
        driver.top!!.finish()
        assertTrue(driver.waitFor { driver.activities.none { it is CoursePlayerActivity } })
    }

    /** The VOD server can't be reached: the download of [id] fails and waits on the downloading page. */
    private fun failDownload(driver: AppDriver, id: Int) {
        val base = System.clearProperty(ApiStub.BASE_URL_PROPERTY)
        try {
            download(driver, id)
            assertTrue(driver.waitFor { row(id)?.downloadState == 5 })
        } finally {
            System.setProperty(ApiStub.BASE_URL_PROPERTY, base)
        }
    }

    /** Sections [ids] (101 and 102 unless given) downloaded from their players, one after the other. */
    private fun downloadFinished(driver: AppDriver, vararg ids: Int = intArrayOf(101, 102)) {
        for (id in ids) {
            download(driver, id)
            assertTrue(driver.waitFor(20_000) { row(id)?.downloadState == 4 })
            closePlayer(driver)
        }
    }

    /** From the home screen: 我的 → 我的下载. */
    private fun openDownloads(driver: AppDriver): DownloadManagerActivity {
        MineTestKit.mineRow(driver, R.id.tv_mine_download)
        return MineTestKit.await<DownloadManagerActivity>(driver)
    }

    /** The course's downloaded page from 我的下载, in its edit mode (编辑 tapped). */
    private fun editDownloadedPage(driver: AppDriver): DownloadChapterActivity {
        assertTrue(MineTestKit.awaitText(driver, "数学基础精讲班"))
        assertTrue(MineTestKit.clickText(driver, "数学基础精讲班"))
        val page = MineTestKit.await<DownloadChapterActivity>(driver)
        assertTrue(MineTestKit.awaitText(driver, "1.1 整数与分数"))
        assertTrue(MineTestKit.clickText(driver, page.getString(R.string.com_edit)))
        return page
    }

    /** 删除 on the downloaded page, then 确定 in its dialog. */
    private fun deleteTicked(driver: AppDriver, page: DownloadChapterActivity) {
        MineTestKit.click(driver, page.findViewById(R.id.tv_download_delete))
        MineTestKit.click(driver, ShadowDialog.getLatestDialog().findViewById(com.elrelio.common.ui.R.id.tv_conform))
    }

    /** The edit box of the chapter row titled [title]. */
    private fun chapterBox(page: DownloadChapterActivity, title: String): CheckBox {
        val list = page.findViewById<RecyclerView>(R.id.rv_course_download_index)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_index_title)?.text == title }
        return row.findViewById(R.id.cb_index_check)
    }

    /** Whether the section row titled [title] shows ticked. */
    private fun ticked(page: DownloadChapterActivity, title: String): Boolean {
        val list = page.findViewById<RecyclerView>(R.id.rv_course_download_index)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_chapter_title)?.text == title }
        return row.findViewById<CheckBox>(R.id.cb_download_check).isChecked
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theDownloadManagerCountsTheFinishedVideosAndTheirSize() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        downloadFinished(driver)
        openDownloads(driver)
        val size = (row(101)!!.fileLength + row(102)!!.fileLength).byte2FitMemorySize()
        assertTrue(MineTestKit.awaitText(driver, "共2个视频"))
        assertTrue(MineTestKit.awaitText(driver, size))
        assertTrue(MineTestKit.awaitText(driver, "已用$size"))
        driver.screenshot(File("/tmp/media/download_manager.png"))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun afterADeleteOnTheDownloadedPageTheManagerShowsTheNewCountAndSize() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        downloadFinished(driver)
        openDownloads(driver)
        assertTrue(MineTestKit.awaitText(driver, "共2个视频"))
        // the course's downloaded page: 编辑, tick 1.1, 删除 and confirm
        val page = editDownloadedPage(driver)
        assertTrue(MineTestKit.clickText(driver, "1.1 整数与分数"))
        deleteTicked(driver, page)
        assertTrue(driver.waitFor { row(101) == null })
        CourseTestKit.back(driver)
        MineTestKit.await<DownloadManagerActivity>(driver)
        val size = row(102)!!.fileLength.byte2FitMemorySize()
        assertTrue(MineTestKit.awaitText(driver, "共1个视频"))
        assertTrue(MineTestKit.awaitText(driver, "已用$size"))
        driver.screenshot(File("/tmp/media/download_manager_after_delete.png"))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun sectionsTickedOneByOneAreTheOnlyOnesDeletedAndSelectAllTicksTheRest() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        downloadFinished(driver, 101, 102, 104)
        openDownloads(driver)
        val page = editDownloadedPage(driver)
        // the first chapter's sections one by one, then the second chapter opened: its 2.1 stays unticked
        assertTrue(MineTestKit.clickText(driver, "1.1 整数与分数"))
        assertTrue(MineTestKit.clickText(driver, "1.2 比与比例"))
        assertTrue(MineTestKit.clickText(driver, "第二章 几何"))
        assertTrue(MineTestKit.awaitText(driver, "2.1 平面几何"))
        driver.screenshot(File("/tmp/media/download_chapter_ticked.png"))
        assertEquals(listOf(true, true, false), listOf("1.1 整数与分数", "1.2 比与比例", "2.1 平面几何").map { ticked(page, it) })
        deleteTicked(driver, page)
        assertTrue(driver.waitFor { row(101) == null && row(102) == null })
        assertEquals(4, row(104)?.downloadState)
        // 编辑 again: the bar's 全选 ticks what is left
        assertTrue(MineTestKit.awaitText(driver, "2.1 平面几何"))
        assertTrue(MineTestKit.clickText(driver, page.getString(R.string.com_edit)))
        assertTrue(MineTestKit.clickText(driver, page.getString(R.string.mine_ui_select_all)))
        assertTrue(driver.waitFor { ticked(page, "2.1 平面几何") })
        assertTrue(page.findViewById<CheckBox>(R.id.cb_index_check).isChecked)
        assertTrue(page.findViewById<View>(R.id.tv_download_delete).isEnabled)
        driver.screenshot(File("/tmp/media/download_chapter_select_all.png"))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aCourseWhoseEverySectionIsDeletedLeavesTheDownloads() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        downloadFinished(driver, 101, 104)
        openDownloads(driver)
        val page = editDownloadedPage(driver)
        // each chapter ticked by its own box, which ticks its sections: 第一章's, then 第二章's once it is opened
        MineTestKit.click(driver, chapterBox(page, "第一章 数与代数"))
        assertTrue(driver.waitFor { ticked(page, "1.1 整数与分数") })
        assertTrue(MineTestKit.clickText(driver, "第二章 几何"))
        assertTrue(MineTestKit.awaitText(driver, "2.1 平面几何"))
        MineTestKit.click(driver, chapterBox(page, "第二章 几何"))
        assertTrue(driver.waitFor { ticked(page, "2.1 平面几何") })
        deleteTicked(driver, page)
        assertTrue(driver.waitFor { row(101) == null && row(104) == null })
        CourseTestKit.back(driver)
        MineTestKit.await<DownloadManagerActivity>(driver)
        assertTrue(MineTestKit.awaitText(driver, driver.top!!.getString(R.string.download_manager_empty_title)))
        assertFalse("数学基础精讲班" in driver.visibleTexts())
        driver.screenshot(File("/tmp/media/download_manager_course_gone.png"))
    }

    @Test
    fun aDownloadStartedOnTheDownloadingPageShowsItsSize() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        failDownload(driver, 101)
        closePlayer(driver)
        MineTestKit.click(driver, openDownloads(driver).findViewById(R.id.ly_downloading_man))
        val page = MineTestKit.await<DownloadingActivity>(driver)
        val list = page.findViewById<RecyclerView>(R.id.rv_downloading)
        assertTrue(driver.waitFor { page.findViewById<View>(R.id.rl_all_start).isShown })
        // the page hears the start, and its row takes the size the download starts with
        var shownSize = -1L
        val probe = object : DefaultDownloadObserver() {
            override fun onStart(taskId: DownloadTask) {
                (list.adapter as DownloadingSectionAdapter).data.firstOrNull { it.taskId == taskId.taskId() }?.let { shownSize = it.fileSize }
            }
        }
        MbaDownloadManager.get().subjectTask(probe)
        try {
            MineTestKit.click(driver, page.findViewById(R.id.rl_all_start))
            assertTrue(driver.waitFor(20_000) { row(101)?.downloadState == 4 })
        } finally {
            MbaDownloadManager.get().removeTaskObserver(probe)
        }
        assertEquals(row(101)!!.fileLength, shownSize)
    }

    @Test
    fun twoSectionsDownloadAndPlayOfflineAFailedOneIsDeletedThroughEdit() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)

        downloadFinished(driver)
        // both were signed for the whole video and are stored in the app's video folder
        assertTrue(MediaRoutes.signRequests.filter { it.first in setOf("file101", "file102") }.all { it.second == 10000 })
        val local = File(row(101)!!.localPath)
        assertTrue(local.path.contains("Video/") && local.length() > 0)
        assertTrue(File(row(102)!!.localPath).length() > 0)

        // the downloaded section plays its local file: nothing is signed for it again
        val signed = MediaRoutes.signRequests.size
        openPlayer(driver, 101)
        assertEquals(driver.top!!.getString(R.string.course_play_local), CourseTestKit.lastToast())
        assertEquals(signed, MediaRoutes.signRequests.size)
        closePlayer(driver)

        // the next download fails and waits on the downloading page
        failDownload(driver, 104)
        closePlayer(driver)
        val page = driver.launch(Intent(AppDriver.app, DownloadingActivity::class.java)) as DownloadingActivity
        val list = page.findViewById<RecyclerView>(R.id.rv_downloading)
        assertTrue(driver.waitFor { list.childCount == 1 })
        driver.screenshot(File("/tmp/media/downloading.png"))
        val rightTitle = page.findViewById<TextView>(R.id.tv_right_title)
        assertEquals(page.getString(R.string.com_edit), rightTitle.text.toString())

        driver.tap(rightTitle)
        assertTrue(page.findViewById<View>(R.id.rl_delete).isShown)
        driver.tap(list.getChildAt(0))
        driver.screenshot(File("/tmp/media/downloading_edit.png"))
        driver.clickId(page, R.id.tv_download_delete)
        val confirm = ShadowDialog.getLatestDialog()
        driver.tap(confirm.findViewById(com.elrelio.common.ui.R.id.tv_conform))
        assertTrue(driver.waitFor { row(104) == null && list.childCount == 1 && list.getChildAt(0) !is android.widget.LinearLayout })
        driver.screenshot(File("/tmp/media/downloading_empty.png"))
        assertFalse(page.findViewById<View>(R.id.rl_delete).isShown)
        // the finished ones stay, also through a new start, which pauses what was downloading
        runBlocking { MbaDownloadHelper.resetDownloadingChapter() }
        assertEquals(4, row(101)!!.downloadState)
        assertEquals(4, row(102)!!.downloadState)
    }
}
