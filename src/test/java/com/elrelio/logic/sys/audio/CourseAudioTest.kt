/*
 * Course audio job: from the course player the user switches to listening; the foreground
 * AudioService plays the signed audio address, its notification's pause/play buttons drive the
 * player, and unplugging the headset pauses it.
 */
package com.elrelio.logic.sys.audio

import android.app.Notification
import android.content.Intent
import android.media.AudioManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.FrameLayout
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.new_course.ui.CoursePlayerActivity
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent
import com.misalix.router.RouterRegex
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CourseAudioTest {

    @After
    fun tearDown() {
        ShadowMediaPlayer.resetStaticState()
        AudioPlayback.release() // the process-wide playback does not leak into the next test
    }


    @Test
    fun listeningModePlaysFollowsTheNotificationButtonsAndPausesOnHeadsetUnplug() {
        // every audio address the server signs is a two-minute track
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(120_000, 0) }
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, "${RouterRegex.NEW_COURSE_PLAYER.url()}?course_id=1001&sectionId=101")
        val activity = await<CoursePlayerActivity>(driver)
        val player = activity.findViewById<MBATXVodPlayer>(R.id.course_player)
        assertTrue(driver.waitFor { player.isPlaying() })

        player.handlerClickEvent(PlayerOperationEvent.CLICK_AUDIO, null)
        driver.pump()
        val started = shadowOf(AppDriver.app).nextStartedService
        assertEquals(AudioService::class.java.name, started.component?.className)
        val service = Robolectric.buildService(AudioService::class.java, started).create().startCommand(0, 1).get()
        assertTrue(driver.waitFor { AudioPlayback.get().state == AudioState.PLAYING })

        // the notification's pause button, as the user taps it
        val notification: Notification = shadowOf(service).lastForegroundNotification
        val views = notification.contentView.apply(activity, FrameLayout(activity))
        views.findViewById<android.view.View>(R.id.pause).performClick()
        assertTrue(driver.waitFor { AudioPlayback.get().state == AudioState.PAUSED })
        views.findViewById<android.view.View>(R.id.play).performClick()
        assertTrue(driver.waitFor { AudioPlayback.get().state == AudioState.PLAYING })

        // headset unplugged
        AppDriver.app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(driver.waitFor { AudioPlayback.get().state == AudioState.PAUSED })
    }
}
