/*
 * Downloads, starting from what the course player's downloader leaves in the user's download
 * database (one section finished with its file on disk, one queued and downloading): the download manager
 * lists the course per course type, its downloaded chapters open the local player, the queue lists
 * the section in progress, and a non-member who asks for 2 parallel downloads is sent to the paid
 * membership page (the count stays 1 until chosen by a member); a downloaded section is deleted through the
 * course's 编辑 (its 删除 off until a row is ticked), keeping the head video that another section still uses.
 */
package com.elrelio.logic.module.mine

import android.view.View
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.database_lib.CourseIndexModel
import com.elrelio.logic.database_lib.CourseModel
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.module.mine.MineTestKit.await
import com.elrelio.logic.module.mine.MineTestKit.awaitText
import com.elrelio.logic.module.mine.ui.DownloadChapterActivity
import com.elrelio.logic.module.mine.ui.DownloadManagerActivity
import com.elrelio.logic.module.mine.ui.DownloadingActivity
import com.elrelio.logic.module.mine.ui.LocalVodActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.vodDownload.MbaDownloadHelper
import com.elrelio.logic.sys.vodDownload.MbaDownloadManager
import com.tencent.rtmp.downloader.TXVodDownloadDataSource
import com.tencent.rtmp.downloader.TXVodDownloadManager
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
import java.util.concurrent.Executors

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    private fun seedDownloads() {
        // the downloader's file of section 101, where it keeps its videos
        val video = File(MbaDownloadManager.get().videoDownloadPath(), "101.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4096)) }
        val downloading = SectionModel(id = 102, chapterId = 11, isBuy = true, courseId = 1001, title = "1.2 整除与余数", courseName = "数学基础精讲班",
            downloadState = 1, timeLong = 600, timeLongName = "10分钟", fileId = "file102", downloadProgress = 1024, fileLength = 4096, sortFlag = 2)
        Executors.newSingleThreadExecutor().submit {
            cMbaDao.insertCourse(CourseModel(id = 1001, title = "数学基础精讲班", type = 1, courseType = 1, chapterCount = 1, sizeSum = 4096))
            cMbaDao.insertCourseIndex(CourseIndexModel(id = 11, courseId = 1001, title = "第一章 数与代数", sortFlag = 1))
            cMbaDao.insertChapter(
                SectionModel(id = 101, chapterId = 11, isBuy = true, courseId = 1001, title = "1.1 整数与分数", courseName = "数学基础精讲班",
                    downloadState = 4, timeLong = 600, timeLongName = "10分钟", fileId = "file101", downloadProgress = 4096, fileLength = 4096,
                    localPath = video.path, mainDownloadFinish = true, sortFlag = 1),
                downloading,
            )
        }.get()
        // section 102 is queued as the course page's download action queues it
        MbaDownloadHelper.addDownload(downloading)
    }

    @Test
    fun downloadedChaptersPlayLocallyAndTheQueueKeepsMembersOnlyThreadCounts() {
        val driver = MineTestKit.startLoggedIn()
        seedDownloads()
        MineTestKit.mineRow(driver, R.id.tv_mine_download)
        val manager = await<DownloadManagerActivity>(driver)
        assertTrue(awaitText(driver, "专业课"))
        assertTrue(awaitText(driver, "数学基础精讲班"))
        assertTrue(MineTestKit.clickText(driver, "数学基础精讲班"))

        await<DownloadChapterActivity>(driver)
        assertTrue(awaitText(driver, "1.1 整数与分数"))
        assertTrue(MineTestKit.clickText(driver, "1.1 整数与分数"))
        val player = await<LocalVodActivity>(driver)
        assertEquals("101", player.intent.getStringExtra("section_id"))
        // the downloaded file is found: the player stays open
        driver.settle()
        assertFalse(player.isFinishing)
        player.finish(); driver.top!!.finish(); driver.pump()

        MineTestKit.click(driver, manager.findViewById(R.id.ly_downloading_man))
        val queue = await<DownloadingActivity>(driver)
        assertTrue(awaitText(driver, "1.2 整除与余数"))
        MineTestKit.shot(driver, "downloading")
        assertEquals(1, UserController.maxDownloadThread())
        MineTestKit.click(driver, queue.findViewById(R.id.tv_thread_count))
        assertTrue(MineTestKit.clickText(driver, "2个"))
        await<PlusCenterActivity>(driver)
        assertEquals(1, UserController.maxDownloadThread())
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aDownloadedSectionIsDeletedThroughEdit() {
        val driver = MineTestKit.startLoggedIn()
        seedDownloads()
        MineTestKit.mineRow(driver, R.id.tv_mine_download)
        await<DownloadManagerActivity>(driver)
        assertTrue(awaitText(driver, "数学基础精讲班"))
        assertTrue(MineTestKit.clickText(driver, "数学基础精讲班"))
        val page = await<DownloadChapterActivity>(driver)
        assertTrue(awaitText(driver, "1.1 整数与分数"))
        // 编辑 in the title bar: the delete bar shows and a tap picks the section
        assertTrue(MineTestKit.clickText(driver, page.getString(R.string.com_edit)))
        assertTrue(page.findViewById<View>(R.id.rl_delete).isShown)
        // 删除 stays off until a row is ticked: a tap on it asks nothing
        MineTestKit.shot(driver, "download_chapter_edit_none")
        MineTestKit.click(driver, page.findViewById(R.id.tv_download_delete))
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        assertTrue(MineTestKit.clickText(driver, "1.1 整数与分数"))
        MineTestKit.shot(driver, "download_chapter_edit")
        MineTestKit.click(driver, page.findViewById(R.id.tv_download_delete))
        MineTestKit.click(driver, ShadowDialog.getLatestDialog().findViewById(com.elrelio.common.ui.R.id.tv_conform))
        assertTrue(driver.waitFor { runBlocking { sqlExecute { cMbaDao.querySectionById(101) } }?.isEmpty() == true })
        assertTrue(driver.waitFor { "1.1 整数与分数" !in driver.visibleTexts() })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aHeadVideoThatAnotherSectionStillUsesIsKeptWhenOneIsDeleted() {
        val driver = MineTestKit.startLoggedIn()
        seedDownloads()
        // two more finished sections that open with the same head video, which the downloader holds once
        Executors.newSingleThreadExecutor().submit {
            cMbaDao.insertChapter(
                SectionModel(id = 103, chapterId = 11, isBuy = true, courseId = 1001, title = "1.3 质数与合数", courseName = "数学基础精讲班",
                    downloadState = 4, timeLong = 600, timeLongName = "10分钟", fileId = "file103", subFileId = "head1", downloadProgress = 4096,
                    fileLength = 4096, mainDownloadFinish = true, subDownloadFinish = true, sortFlag = 3),
                SectionModel(id = 104, chapterId = 11, isBuy = true, courseId = 1001, title = "1.4 因数与倍数", courseName = "数学基础精讲班",
                    downloadState = 4, timeLong = 600, timeLongName = "10分钟", fileId = "file104", subFileId = "head1", downloadProgress = 4096,
                    fileLength = 4096, mainDownloadFinish = true, subDownloadFinish = true, sortFlag = 4),
            )
        }.get()
        val appId = MbaBuildConfig.vodAppId()
        val user = UserController.userId().toString()
        val downloader = TXVodDownloadManager.getInstance()
        fun held(fileId: String) = downloader.getDownloadMediaInfo(appId, fileId, 0, user) != null
        listOf("file103", "head1").forEach { downloader.startDownload(TXVodDownloadDataSource(appId, it, 0, "", user)) }
        MineTestKit.mineRow(driver, R.id.tv_mine_download)
        await<DownloadManagerActivity>(driver)
        assertTrue(awaitText(driver, "数学基础精讲班"))
        assertTrue(MineTestKit.clickText(driver, "数学基础精讲班"))
        val page = await<DownloadChapterActivity>(driver)
        assertTrue(awaitText(driver, "1.3 质数与合数"))
        assertTrue(MineTestKit.clickText(driver, page.getString(R.string.com_edit)))
        assertTrue(MineTestKit.clickText(driver, "1.3 质数与合数"))
        MineTestKit.click(driver, page.findViewById(R.id.tv_download_delete))
        MineTestKit.click(driver, ShadowDialog.getLatestDialog().findViewById(com.elrelio.common.ui.R.id.tv_conform))
        // 1.3's own video goes; the head video that 1.4 still opens with stays
        assertTrue(driver.waitFor { !held("file103") })
        assertFalse(driver.waitFor(2_000) { !held("head1") })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun deleteIsOffAgainWhenEditIsLeftWithOneOfTwoSectionsTicked() {
        val driver = MineTestKit.startLoggedIn()
        seedDownloads()
        // a second finished section in the same chapter
        Executors.newSingleThreadExecutor().submit {
            cMbaDao.insertChapter(SectionModel(id = 103, chapterId = 11, isBuy = true, courseId = 1001, title = "1.3 质数与合数", courseName = "数学基础精讲班",
                downloadState = 4, timeLong = 600, timeLongName = "10分钟", fileId = "file103", downloadProgress = 4096, fileLength = 4096,
                mainDownloadFinish = true, sortFlag = 3))
        }.get()
        MineTestKit.mineRow(driver, R.id.tv_mine_download)
        await<DownloadManagerActivity>(driver)
        assertTrue(awaitText(driver, "数学基础精讲班"))
        assertTrue(MineTestKit.clickText(driver, "数学基础精讲班"))
        val page = await<DownloadChapterActivity>(driver)
        assertTrue(awaitText(driver, "1.3 质数与合数"))
        assertTrue(MineTestKit.clickText(driver, page.getString(R.string.com_edit)))
        assertTrue(MineTestKit.clickText(driver, "1.1 整数与分数"))
        assertTrue(page.findViewById<View>(R.id.tv_download_delete).isEnabled)
        // leaving edit clears the tick: back in edit, 删除 is off and a tap on it asks nothing
        assertTrue(MineTestKit.clickText(driver, page.getString(R.string.com_cancel)))
        assertTrue(MineTestKit.clickText(driver, page.getString(R.string.com_edit)))
        assertFalse(page.findViewById<View>(R.id.tv_download_delete).isEnabled)
        MineTestKit.click(driver, page.findViewById(R.id.tv_download_delete))
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }
}
