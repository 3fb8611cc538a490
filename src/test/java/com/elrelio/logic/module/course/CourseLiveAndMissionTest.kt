/*
 * The live room from its route (status, report, shopping cart, mute of a member), the mission
 * centre (sign in, coin records) and the global variant's course sales page.
 */
package com.elrelio.logic.module.course

import android.content.Intent
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.CourseTestKit.awaitText
import com.elrelio.logic.module.course.new_course.contracts.CourseLivePresenter
import com.elrelio.logic.module.course.new_course.ui.CourseLiveActivity
import com.elrelio.logic.module.course.ui.MbaCoinInfoActivity
import com.elrelio.logic.module.course.ui.mission_center.DSBTaskFragment
import com.elrelio.logic.module.course.ui.mission_center.MissionCenterActivity
import com.elrelio.logic.module.course.constracts.DSBTaskPresenter
import com.elrelio.logic.module.globalmba.ui.GlobalMbaActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaCoursePurchaseActivity
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.module.course.ui.CourseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = CourseTestKit.TALL_SCREEN)
class CourseLiveAndMissionTest {

    @After
    fun closeApp() = CourseTestKit.finish()

    @Test
    fun liveRoomLoadsItsSectionReportsAndShowsTheCart() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/live_play_2023/106?sectionId=106")
        val room = await<CourseLiveActivity>(driver)
        val presenter = room.presenter as CourseLivePresenter
        assertTrue(driver.waitFor { presenter.section != null })
        assertEquals(1, presenter.section!!.liveStatus)
        assertEquals(128, presenter.avChatNum)

        presenter.toReportLive("广告")
        assertTrue(driver.waitFor { CourseTestKit.lastToast() == "举报成功" })

        room.onShoppingCartClick()
        assertTrue(awaitText(driver, "逻辑强化班"))
    }

    @Test
    fun missionCentreSignsInAndCountsTheCoins() {
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, "${CourseTestKit.WEB}/mission_center")
        val centre = await<MissionCenterActivity>(driver)
        val task = centre.supportFragmentManager.fragments.filterIsInstance<DSBTaskFragment>().first()
        (task.presenter as DSBTaskPresenter).toSign()
        assertTrue(awaitText(driver, "已签到"))

        centre.startActivity(Intent(centre, MbaCoinInfoActivity::class.java))
        await<MbaCoinInfoActivity>(driver)
        assertTrue(awaitText(driver, "签到"))
    }

    @Test
    fun globalVariantOpensItsOwnCourseSalesPage() {
        val (driver, main) = CourseTestKit.start()
        val home = main.supportFragmentManager.fragments.filterIsInstance<CourseFragment>().single()
        home.presenter!!.switchProjectItem(ProjectController.fetchProjects()!!.first { it.majorFlag == 8 })
        await<GlobalMbaActivity>(driver)
        CourseTestKit.route(driver, CourseTestKit.detailUrl(1002, false))
        val sales = await<GlobalMbaCoursePurchaseActivity>(driver)
        assertEquals("1002", sales.intent.getStringExtra("course_id"))
        assertTrue(awaitText(driver, "逻辑强化班"))
    }
}
