/*
 * Play-progress upload job: the player's timer counts the time watched; the recorder keeps it in
 * seconds in play rows, which leaving the player uploads in one batch as timeLong: 10 s of watching
 * is uploaded as about 10, and the local rows are gone.
 */
package com.elrelio.logic.sys.record

import com.elrelio.apistub.MediaRoutes
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.new_course.ui.CoursePlayerActivity
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.db.cMbaDao
import com.misalix.router.RouterRegex
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayProgressUploadTest {

    @Test
    fun tenSecondsWatchedAreUploadedAsAboutTenInOneBatch() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, "${RouterRegex.NEW_COURSE_PLAYER.url()}?course_id=1001&sectionId=101")
        val activity = await<CoursePlayerActivity>(driver)
        val player = activity.findViewById<MBATXVodPlayer>(R.id.course_player)
        assertTrue(driver.waitFor { player.isPlaying() })

        // watch 10 s of the video, then leave: a tap on the video shows the controls, whose back button
        // closes the player
        val progress = player.findViewById<android.widget.TextView>(R.id.tv_progress)
        assertTrue(driver.waitFor(60_000) { progress.text.toString() >= "00:10" })
        val back = player.findViewById<android.view.View>(R.id.iv_top_ctl_back)
        driver.tap(player)
        assertTrue(driver.waitFor(2_000) { back.isShown })
        driver.tap(back)

        val uploaded = { MediaRoutes.progressOf(UserController.userId(), 101) }
        assertTrue(driver.waitFor { uploaded() != null })
        val seconds = uploaded()!!.get("timeLong").asInt
        // seconds, not milliseconds
        assertTrue("uploaded $seconds s", seconds in 9..11)
        assertTrue(uploaded()!!.get("playPercent").asInt > 0)
        assertTrue(driver.waitFor { runBlocking { sqlExecute { cMbaDao.countPlayRecord() } } == 0 })
    }
}
