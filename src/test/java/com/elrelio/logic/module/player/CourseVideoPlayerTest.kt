/*
 * Course video player jobs through the course routes: a bought section signs its whole span and
 * plays in portrait with no listening panel over its video, seeks, changes speed, snaps and uploads
 * its progress, which a reopened player resumes from; the next player keeps the speed chosen.
 */
package com.elrelio.logic.module.player

import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elneren.common.util.cachePlayerSnapPath
import com.elrelio.apistub.MediaRoutes
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.new_course.ui.CoursePlayerActivity
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent
import com.elrelio.logic.module.player.view.GestureControlView
import com.elrelio.logic.sys.UserController
import com.misalix.router.RouterRegex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class CourseVideoPlayerTest {

    private val playerUrl get() = "${RouterRegex.NEW_COURSE_PLAYER.url()}?course_id=1001&sectionId=101"

    private fun textWithTag(root: View, tag: String): TextView? = when {
        root is TextView && root.tag == tag -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textWithTag(root.getChildAt(it), tag) }
        else -> null
    }


    private fun View.find(match: (View) -> Boolean): View? = when {
        match(this) -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(match) }
        else -> null
    }

    private fun shownProgress(player: MBATXVodPlayer) = player.findViewById<TextView>(R.id.tv_progress).text.toString()

    @Test
    fun theSpeedChosenIsKeptByTheNextPlayer() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, playerUrl)
        val activity = await<CoursePlayerActivity>(driver)
        val player = activity.findViewById<MBATXVodPlayer>(R.id.course_player)
        assertTrue(driver.waitFor { player.isPlaying() })
        player.handlerClickEvent(PlayerOperationEvent.CLICK_SPEED, null)
        driver.pump()
        driver.tap(textWithTag(activity.window.decorView, "1.8")!!)
        activity.finish()
        driver.pump()

        // the next player plays at 1.8: 10 s on the clock move its video by 18 s
        CourseTestKit.route(driver, playerUrl)
        val again = await<CoursePlayerActivity>(driver).findViewById<MBATXVodPlayer>(R.id.course_player)
        assertTrue(driver.waitFor { again.isPlaying() })
        fun seconds() = shownProgress(again).split(":").let { it[0].toInt() * 60 + it[1].toInt() }
        val from = seconds()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(18f, (seconds() - from).toFloat(), 1f)
    }

    @Test
    fun aLongPressTakenAwayByTheSystemEndsTheSpeedUp() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, playerUrl)
        val activity = await<CoursePlayerActivity>(driver)
        val player = activity.findViewById<MBATXVodPlayer>(R.id.course_player)
        assertTrue(driver.waitFor { player.isPlaying() })
        val gesture = player.find { it is GestureControlView }!!
        val speedTip = gesture.findViewById<View>(R.id.layout_speed)

        // a finger held on the video plays it at 2.0 and shows the speed tip
        val x = gesture.width / 2f
        val y = gesture.height / 2f
        val time = SystemClock.uptimeMillis()
        gesture.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, speedTip.visibility)

        // the system takes the touch away: the tip goes and the video plays at its own speed again
        gesture.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0))
        driver.pump()
        assertEquals(View.GONE, speedTip.visibility)
        fun seconds() = shownProgress(player).split(":").let { it[0].toInt() * 60 + it[1].toInt() }
        val from = seconds()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(10f, (seconds() - from).toFloat(), 1f)
    }

    @Test
    fun boughtSectionPlaysSeeksSpeedsSnapsAndResumesFromItsUploadedProgress() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, playerUrl)
        val activity = await<CoursePlayerActivity>(driver)
        val player = activity.findViewById<MBATXVodPlayer>(R.id.course_player)
        // the file is signed before it plays, for the span the section grants
        assertTrue(driver.waitFor { MediaRoutes.signRequests.any { it.first == "file101" } })
        assertTrue(driver.waitFor { player.isPlaying() })
        // portrait: the video shows with nothing over it; the listening panel waits for listening mode
        val listen = player.find { it is com.elrelio.logic.module.player.view.PlayerCourseAudioView }!!
        assertFalse(listen.isShown)
        driver.screenshot(File("/tmp/media/course_player.png"))

        player.seekPlay(30)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(shownProgress(player) in setOf("00:30", "00:31")) // it plays on from 30 s

        player.handlerClickEvent(PlayerOperationEvent.CLICK_SPEED, null)
        driver.pump()
        driver.tap(textWithTag(activity.window.decorView, "1.5")!!)
        assertEquals(1.5f, UserController.playerRate())

        // play on: the play timer counts real time between the player's progress reports
        repeat(3) { Thread.sleep(1100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

        // a note snaps the frame (and pauses the video); leaving uploads the watched span
        player.handlerClickEvent(PlayerOperationEvent.CLICK_NOTE, player)
        assertTrue(driver.waitFor { File(cachePlayerSnapPath).length() > 0 })
        activity.finish()
        driver.pump()
        val userId = UserController.userId()
        assertTrue(driver.waitFor { (MediaRoutes.progressOf(userId, 101)?.get("playPercent")?.asInt ?: 0) > 0 })

        // the reopened player starts where the last one stopped
        CourseTestKit.route(driver, playerUrl)
        val again = await<CoursePlayerActivity>(driver).findViewById<MBATXVodPlayer>(R.id.course_player)
        assertTrue(driver.waitFor { again.isPlaying() })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(shownProgress(again) >= "00:30")
    }
}
