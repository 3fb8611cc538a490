/*
 * Offline download job: from a bought course's directory, its download picker queues every section; each
 * file is signed for its whole span before the downloader starts, and the queue pauses, resumes
 * and deletes a task.
 */
package com.elrelio.logic.sys.vodDownload

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import android.view.View
import com.elrelio.apistub.MediaRoutes
import com.elrelio.logic.R
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.new_course.ui.CourseDirectoryActivity
import com.elrelio.logic.module.course.ui.CourseDownloadActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadQueueTest {

    @Test
    fun boughtSectionsAreSignedInFullQueuedPausedResumedAndDeleted() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, CourseTestKit.detailUrl(1001, true))
        val directory = await<CourseDirectoryActivity>(driver)
        assertTrue(driver.waitFor { directory.presenter?.courseDetail != null })
        directory.findViewById<View>(R.id.iv_download).performClick()
        val picker = await<CourseDownloadActivity>(driver)
        val adapter = (picker.javaClass.getDeclaredField("courseIndexAdapter\$delegate")
            .apply { isAccessible = true }.get(picker) as Lazy<*>).value as BaseQuickAdapter<*, *>
        assertTrue(driver.waitFor { adapter.data.isNotEmpty() })
        @Suppress("UNCHECKED_CAST") val data = adapter.data as MutableList<MultiItemEntity>
        picker.presenter!!.allCheck(data)
        picker.presenter!!.doDownload(data)

        val manager = MbaDownloadManager.get()
        assertTrue(driver.waitFor { manager.downloadTasks().isNotEmpty() })
        assertTrue(driver.waitFor { MediaRoutes.signRequests.isNotEmpty() })
        // downloads are signed for the whole video, never a trial span
        assertTrue(MediaRoutes.signRequests.all { it.second == 10000 })

        // the stand-in VOD server fails the running download; a queued one is paused and resumed
        val task = manager.downloadTasks().last()
        manager.pause(task.taskId())
        assertTrue(driver.waitFor { task.taskState() == TaskStatus.PAUSE })
        manager.resume(task.taskId())
        assertTrue(driver.waitFor { task.taskState() != TaskStatus.PAUSE })

        val count = manager.downloadTasks().size
        manager.removeTasks(listOf(task.taskId()))
        assertTrue(driver.waitFor { manager.downloadTasks().size == count - 1 })
        assertFalse(manager.downloadTasks().any { it.taskId() == task.taskId() })
    }
}
