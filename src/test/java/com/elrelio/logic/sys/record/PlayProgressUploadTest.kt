/*
 * Play-progress upload job: the seconds watched are kept as play rows until a sync uploads them
 * in one batch; the server then holds the section's progress and the local rows are gone.
 */
package com.elrelio.logic.sys.record

import com.elrelio.apistub.MediaRoutes
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.module.course.new_course.contracts.CourseCacheModel
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.sync.updateRecord
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayProgressUploadTest {

    @Test
    fun watchedSecondsAreUploadedInOneBatchAndClearedLocally() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, CourseTestKit.detailUrl(1001, true))
        assertTrue(driver.waitFor { CourseCacheModel.getSectionList("1001").isNotEmpty() })
        val section = CourseCacheModel.getSectionList("1001").first { it.id == 101 }

        // the player's timer: a row when playback starts, then two reports of watched seconds
        PlayRecorder.insertVodRecord(false, section)
        section.updateRecord(120)
        var reported = 0
        PlayRecorder.updateVodRecordProgress(false, section, 15) { reported++ }
        PlayRecorder.updateVodRecordProgress(false, section, 10) { reported++ }
        assertTrue(driver.waitFor { reported == 2 })

        Thread.sleep(1100)
        VodRecordSync.sync(UploadRecordBeFrom.NET_CHANGE)
        val uploaded = { MediaRoutes.progressOf(UserController.userId(), 101) }
        assertTrue(driver.waitFor { uploaded() != null })
        assertEquals(25, uploaded()!!.get("timeLong").asInt)
        assertEquals(section.videoRecord!!.playPercent, uploaded()!!.get("playPercent").asInt)
        assertTrue(driver.waitFor { runBlocking { sqlExecute { cMbaDao.countPlayRecord() } } == 0 })
    }
}
