/*
 * Live class job: the live room pulls the class stream, shows the danmaku layer when switched on
 * and hides it from the bottom bar, keeps an unsent chat message when the IM stand-in refuses it,
 * and on leaving hands the stream to the floating window, whose tap opens the live room again.
 */
package com.elrelio.logic.module.fastlive

import android.view.View
import android.view.ViewGroup
import com.elrelio.logic.R
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.new_course.contracts.CourseLivePresenter
import com.elrelio.logic.module.course.new_course.ui.CourseLiveActivity
import com.misalix.router.RouterRegex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class LiveClassTest {

    private fun View.find(match: (View) -> Boolean): View? = when {
        match(this) -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(match) }
        else -> null
    }

    private fun View.isDanmaku() = javaClass.name.startsWith("master.flame.danmaku")

    @Test
    fun liveRoomStreamsShowsDanmakuKeepsRefusedChatAndFloatsWhenLeft() {
        ShadowSettings.setCanDrawOverlays(true)
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> System.err.println("UNCAUGHT-TEMP"); e.printStackTrace() } // TEMP
        android.provider.Settings.System.putString(org.robolectric.RuntimeEnvironment.getApplication().contentResolver, "android_id", "9774d56d682e549c") // TEMP until AppDriver sets it
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, "${RouterRegex.COURSE_LIVE_PLAY_2023.url()}/106?sectionId=106")
        val room = await<CourseLiveActivity>(driver)
        val presenter = room.presenter as CourseLivePresenter
        assertTrue(driver.waitFor { presenter.section != null && room.fastLiveRootView != null })
        val rootView = room.fastLiveRootView!!
        val impl = room.fastLiveImpl!!
        // the stand-in live player connects the class stream
        assertTrue(driver.waitFor { impl.clientLiving })

        rootView.enableDanmu(true)
        driver.pump()
        assertNotNull(rootView.find { it.isDanmaku() && it.isShown })
        rootView.controlView.findViewById<View>(R.id.iv_danmu_switch).performClick()
        driver.pump()
        assertFalse(rootView.find { it.isDanmaku() }?.isShown == true)

        // IM is not reachable: the message is not sent and the draft stays in the input
        rootView.setInputMsg("老师好")
        room.sendMsg("老师好")
        driver.pump()
        assertEquals("老师好", rootView.imView.findViewById<android.widget.TextView>(R.id.tv_input).text.toString())

        // leaving the room keeps the class playing in the floating window
        room.finish()
        driver.pump()
        assertTrue(driver.waitFor { FastLiveFloat.isShow() })
        val floatView = FastLiveFloat.get()!!
        assertEquals("106", floatView.section.id.toString())
        FastLiveFloat.overallRelease()
        assertFalse(FastLiveFloat.isShow())
    }
}
