/*
 * Try-see job: a section of a course not bought is signed for its trial share only (2000 of 10000,
 * 12 s of the 60 s media), its top bar offers no evaluate/more entries, the trial stops at that share
 * and the player asks to log in, whose button opens the login screen.
 */
package com.elrelio.logic.module.player

import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.elrelio.apistub.MediaRoutes
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.new_course.ui.CourseChapterFragment
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity
import com.elrelio.logic.module.course.new_course.ui.CourseTrySeePlayerActivity
import com.elrelio.logic.module.login.ui.PhoneLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrySeePlayerTest {


    @Test
    fun trialSectionIsSignedForItsShareHidesPaidEntriesAndAsksToLogInAtTheEnd() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.route(driver, CourseTestKit.detailUrl(1002, false))
        val sales = await<CoursePurchaseActivity>(driver)
        val chapters = { sales.supportFragmentManager.fragments.filterIsInstance<CourseChapterFragment>().firstOrNull() }
        assertTrue(driver.waitFor { chapters()?.view?.findViewById<View>(R.id.rv_try_listen_course) != null })
        val tryList = chapters()!!.requireView().findViewById<RecyclerView>(R.id.rv_try_listen_course)
        // (the course page's try-see list lays out no rows yet: its item is picked as a tap would)
        val adapter = tryList.adapter as BaseQuickAdapter<*, *>
        adapter.onItemClickListener.onItemClick(adapter, tryList, 0)
        driver.pump()
        val trial = await<CourseTrySeePlayerActivity>(driver)
        val player = trial.findViewById<MBATXVodPlayer>(R.id.mba_vod_player)

        assertTrue(driver.waitFor { MediaRoutes.signRequests.isNotEmpty() })
        assertTrue(MediaRoutes.signRequests.all { it.second == 2000 })
        assertTrue(driver.waitFor { player.isPlaying() })
        assertFalse(player.findViewById<View>(R.id.iv_more).isShown)
        assertFalse(player.findViewById<View>(R.id.iv_evaluate).isShown)

        // the media lasts 60 s, the signed share 12 s: still playing at 10 s, stopped at 12 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(player.isPlaying())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(CourseTestKit.awaitText(driver, trial.getString(R.string.player_try_see_end_need_login)))
        assertFalse(player.isPlaying())
        assertEquals("00:12", player.findViewById<android.widget.TextView>(R.id.tv_progress).text.toString())
        driver.screenshot(java.io.File("/tmp/media/trial_end.png"))
        driver.waitFor { driver.visibleTexts().contains(trial.getString(R.string.player_login_register)) }
        val login = driver.activities.last().window.decorView.findViewWithText(trial.getString(R.string.player_login_register))
        driver.tap(login!!)
        await<PhoneLoginActivity>(driver)
        driver.activities.forEach { it.finish() } // the pages left open don't run into the next test
        driver.pump()
    }

    private fun View.findViewWithText(text: String): View? {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.firstOrNull()
    }
}
