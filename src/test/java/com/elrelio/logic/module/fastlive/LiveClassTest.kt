/*
 * Live class job: the live room pulls the class stream, sends chat typed in the input dialog to the
 * class group (at most one message per 5 s); one's own message shows once in the list and also flies as
 * danmaku until the bottom bar switches danmaku off, and on leaving the room hands the stream to the
 * floating window, whose tap opens the live room again. Another app that takes the audio focus a while
 * (a call) pauses the class until it gives the focus back.
 */
package com.elrelio.logic.module.fastlive

import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerImpl
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.new_course.contracts.CourseLivePresenter
import com.elrelio.logic.module.course.new_course.ui.CourseLiveActivity
import com.elrelio.logic.module.fastlive.view.FastLiveRootView
import com.elrelio.logic.module.fastlive.view.LiveFloatView
import com.misalix.router.RouterRegex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class LiveClassTest {

    private fun View.find(match: (View) -> Boolean): View? = when {
        match(this) -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(match) }
        else -> null
    }

    private fun inputText(rootView: FastLiveRootView) =
        rootView.imView.findViewById<android.widget.TextView>(R.id.tv_input).text.toString()

    /** Types [text] in the input dialog (the chat's input line opens it; it stays open after a send), and taps send. */
    private fun send(driver: AppDriver, rootView: FastLiveRootView, text: String) {
        val input = { driver.top!!.window.decorView.findViewById<android.widget.EditText>(R.id.dialog_live_msg_input_et_msg)?.takeIf { it.isShown } }
        if (input() == null) driver.tap(rootView.imView.findViewById(R.id.tv_input))
        assertTrue(driver.waitFor { input() != null })
        input()!!.setText(text)
        driver.tap(input()!!.rootView.findViewById(R.id.dialog_live_msg_input_tv_send))
    }

    /** Rows of the chat list that show [text]. */
    private fun rowsWith(rootView: FastLiveRootView, text: String): Int {
        val list = rootView.imView.find { it is androidx.recyclerview.widget.RecyclerView && it.isShown } as androidx.recyclerview.widget.RecyclerView
        return (0 until list.childCount).count { i -> list.getChildAt(i).find { v -> v is android.widget.TextView && v.text.toString().contains(text) } != null }
    }

    /** Danmaku waiting or on screen in the danmaku view (read from its drawer). */
    private fun danmakuCount(view: View): Int {
        val drawer = view.javaClass.getDeclaredField("drawer").apply { isAccessible = true }.get(view)
        return listOf("waiting", "shown").sumOf { name ->
            (drawer.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(drawer) as List<*>).size
        }
    }

    private fun View.isDanmaku() = javaClass.name.startsWith("master.flame.danmaku")

    /** A private field's value, read as the danmaku count reads the drawer. */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Test
    fun liveRoomStreamsChatsWithDanmakuAndFloatsWhenLeft() {
        ShadowSettings.setCanDrawOverlays(true)
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, "${RouterRegex.COURSE_LIVE_PLAY_2023.url()}/106?sectionId=106")
        val room = await<CourseLiveActivity>(driver)
        val presenter = room.presenter as CourseLivePresenter
        val root = { room.window.decorView.find { it is FastLiveRootView } as FastLiveRootView? }
        assertTrue(driver.waitFor { presenter.section != null && root() != null })
        val rootView = root()!!
        val impl = room.javaClass.getDeclaredField("fastLiveImpl").apply { isAccessible = true }.get(room) as FastLiveImpl
        // the stand-in live player connects the class stream
        assertTrue(driver.waitFor { impl.clientLiving })

        // chat through the IM group: the sent message shows in the list and flies as a danmaku, the
        // draft gives way to the hint; a second one within 5 s is held back and stays in the input
        rootView.enableDanmu(true)
        driver.pump()
        val danmaku = rootView.find { it.isDanmaku() && it.isShown }!!
        send(driver, rootView, "老师好")
        assertTrue(driver.waitFor { rowsWith(rootView, "老师好") == 1 && inputText(rootView) == room.getString(R.string.trtc_msg_hint) })
        assertTrue(driver.waitFor { danmakuCount(danmaku) == 1 })
        // (the 5 s are counted on the wall clock: the second message follows at once)
        send(driver, rootView, "再问一个")
        driver.pump()
        assertEquals("再问一个", inputText(rootView))
        assertEquals(0, rowsWith(rootView, "再问一个"))
        // the sender's name and avatar are filled in afterwards: the row is redrawn, not added again
        driver.settle(1_000)
        assertEquals(1, rowsWith(rootView, "老师好"))
        driver.screenshot(java.io.File("/tmp/media/live_chat.png"))
        // the bottom bar's switch turns the danmaku off and clears the screen
        driver.tap(rootView.controlView.findViewById(R.id.iv_danmu_switch))
        assertEquals(0, danmakuCount(danmaku))

        // leaving the room keeps the class playing in the floating window
        room.finish()
        driver.pump()
        assertTrue(driver.waitFor { FastLiveFloat.isShow() })
        assertEquals("106", FastLiveFloat.get()!!.section.id.toString())
        assertTrue(FastLiveFloat.get()!!.impl.clientLiving)
        // a tap on the window opens the live room again
        val windowManager = AppDriver.app.getSystemService(WindowManager::class.java) as WindowManagerImpl
        Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.filterIsInstance<LiveFloatView>().single().onSingleTap!!.invoke()
        val again = await<CourseLiveActivity>(driver)
        assertTrue(again !== room)
        FastLiveFloat.overallRelease()
    }

    @Test
    fun anotherAppTakingTheAudioAWhilePausesTheClassUntilItIsGivenBack() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, "${RouterRegex.COURSE_LIVE_PLAY_2023.url()}/106?sectionId=106")
        val room = await<CourseLiveActivity>(driver)
        assertTrue(driver.waitFor { (room.field("fastLiveImpl") as FastLiveImpl?)?.clientLiving == true })
        // the stand-in live player of the class stream, paused or playing
        val player = room.field("fastLiveImpl")!!.field("fastLiveManager")!!.field("mainPlayer")!!
        fun paused() = player.field("audioPaused") == true && player.field("videoPaused") == true
        assertFalse(paused())

        // a call takes the audio focus for a while: the class pauses; the focus comes back: it plays on
        val audio = AppDriver.app.getSystemService(android.media.AudioManager::class.java)
        val focus = Shadows.shadowOf(audio).lastAudioFocusRequest.listener
        focus.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertTrue(paused())
        focus.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_GAIN)
        assertFalse(paused())
        CourseTestKit.finish()
    }
}
