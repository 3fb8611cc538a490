/*
 * The study plan's video player: opened from today's task of a joined plan, it plays the task's
 * section, lists the plan's chapters and takes a note on the free note quota of a non-member; with
 * the quota used up, the note button offers the membership instead.
 */
package com.elrelio.logic.module.study

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.apistub.CourseRoutes
import com.elrelio.apistub.StudyRoutes
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.study.ui.PlanChapterFragment
import com.elrelio.logic.module.study.ui.PlanPlayerActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class PlanPlayerTest {

    private val todayTitle = if (LocalDate.now().dayOfYear % 2 == 0) "1.1 整数与分数" else "2.1 方程与不等式"

    /** Study tab → plan page → today's task of the joined math plan → the plan player, playing. */
    private fun openTodaysTask(notesTaken: Int = 0): Pair<AppDriver, PlanPlayerActivity> {
        val (driver, main) = StudyTestKit.startLoggedIn { user ->
            StudyRoutes.join(user, "dx_math")
            repeat(notesTaken) { CourseRoutes.notesOf(user).add(JsonObject().apply { addProperty("sectionId", 0) }) }
        }
        val plan = StudyTestKit.openPlanPage(driver, main)
        val list = plan.requireView().findViewById<RecyclerView>(R.id.rv_plan)
        assertTrue(driver.waitFor(5_000) { StudyTestKit.rowWith(driver, list, todayTitle) != null })
        StudyTestKit.tapRow(driver, list, todayTitle)
        val player = StudyTestKit.await<PlanPlayerActivity>(driver)
        assertTrue(driver.waitFor { player.findViewById<MBATXVodPlayer>(R.id.mba_player).isPlaying() })
        return driver to player
    }

    private fun tapNote(driver: AppDriver, player: PlanPlayerActivity) {
        driver.tap(player.findViewById<MBATXVodPlayer>(R.id.mba_player).findViewById<View>(R.id.player_note))
    }

    /** The membership offer's message (the note quota dialog). */
    private fun offer(): String = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_msg)?.text?.toString().orEmpty()

    @Test
    fun todaysTaskPlaysInThePlanPlayerWithItsChaptersAndTakesATrialNote() {
        val (driver, player) = openTodaysTask()
        assertEquals(todayTitle, player.presenter?.getPlaySection()?.title)
        val chapters = player.supportFragmentManager.fragments.filterIsInstance<PlanChapterFragment>().single()
        val rv = chapters.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(driver.waitFor { StudyTestKit.rowWith(driver, rv, "第一章 数与代数") != null })
        assertTrue(StudyTestKit.rowWith(driver, rv, "第二章 方程与函数") != null)

        // A non-member is offered the free notes left (3), tries one and marks a key point.
        tapNote(driver, player)
        assertTrue(driver.waitFor { offer().contains("可免费使用3次") })
        driver.tap(StudyTestKit.onScreen<View>(driver, R.id.tv_try_now))
        driver.settle(600)
        driver.tap(StudyTestKit.onScreen<View>(driver, R.id.tv_key_point))
        val notes = CourseRoutes.notesOf(StudyTestKit.userId)
        assertTrue(driver.waitFor { notes.size == 1 })
        assertEquals(player.presenter?.getPlaySection()?.id, notes[0].get("sectionId").asInt)
        assertEquals(1, notes[0].get("label").asInt)
        assertTrue(notes[0].get("image").asString.startsWith("http")) // the uploaded frame
        // the note page counts down the free notes left
        val banner = player.findViewById<TextView>(R.id.tv_note_try_left_banner)
        assertTrue(driver.waitFor { banner.text.toString() == "非会员还可免费记2次笔记" })
    }

    @Test
    fun withTheFreeNotesUsedUpTheNoteButtonOffersTheMembership() {
        val (driver, player) = openTodaysTask(notesTaken = 3)
        tapNote(driver, player)
        assertTrue(driver.waitFor { offer().contains("免费次数已用完") })
        // buying opens the membership centre; no note is taken
        driver.tap(StudyTestKit.onScreen<View>(driver, R.id.tv_buy_now))
        StudyTestKit.await<PlusCenterActivity>(driver)
        assertEquals(3, CourseRoutes.notesOf(StudyTestKit.userId).size)
    }
}
