/*
 * Interactive classroom job over the stand-ins: the preview opens camera and microphone and
 * toggles the camera; entering asks the room engine, whose stand-in refuses, so the quit dialog
 * shows; when the room is dismissed the rating dialog submits the score and the labels picked (each
 * label's own labelType) and closes the classroom. A course section rated first leaves the course
 * labels in the API cache; the room's rating still offers its own.
 */
package com.elrelio.logic.module.roomkit

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import com.elrelio.apistub.CourseRoutes
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.course.CourseTestKit
import com.elrelio.logic.module.course.CourseTestKit.await
import com.elrelio.logic.module.course.new_course.ui.CoursePlayerActivity
import com.elrelio.logic.module.player.MBATXVodPlayer
import com.elrelio.logic.module.roomkit.page.InteractClassRoomActivity
import com.elrelio.logic.sys.UserController
import com.misalix.router.RouterRegex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class InteractClassRoomTest {

    @Test
    fun previewTogglesDevicesEnterIsRefusedAndADismissedRoomIsRated() {
        shadowOf(AppDriver.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        CourseTestKit.route(driver, "${RouterRegex.INTERACT_CLASS.url()}?sectionId=106")
        val room = await<InteractClassRoomActivity>(driver)

        // preview: both devices open, a tap closes the camera
        assertTrue(driver.waitFor { ICRControllerCenter.fetchEngineState().run { isOpenCamera && isOpenMicrophone } })
        driver.clickId(room, R.id.rl_control_camera)
        assertFalse(ICRControllerCenter.fetchEngineState().isOpenCamera)

        // enter: the engine stand-in can't reach its server
        driver.clickId(room, R.id.btn_enter_icr)
        assertTrue(CourseTestKit.awaitText(driver, room.getString(R.string.com_icr_error)))

        // the rating labels the room asked for as it opened have come (they are kept in the API cache as they come)
        val labels = com.elrelio.logic.sys.http.ApiCache.COURSE_EVALUATE_LABEL(2)
        assertTrue(driver.waitFor { kotlinx.coroutines.runBlocking {
            com.elrelio.logic.sys.http.HttpCache.get().getAsync<Any>(labels.key(), labels.type()) } != null })
        // the teacher ends the class: the rating dialog submits the score
        ICRControllerCenter.onRoomDismissed()
        driver.pump()
        // the classroom's labels (labelType 5..8 in the stand-in's list 2): the first and third are picked
        val chips = room.findViewById<com.google.android.flexbox.FlexboxLayout>(R.id.flex_box)
        assertTrue(driver.waitFor { chips.childCount == 4 })
        driver.tap(chips.getChildAt(0))
        driver.tap(chips.getChildAt(2))
        driver.tap(room.findViewById<RatingBar>(R.id.rating_bar))
        driver.screenshot(java.io.File("/tmp/media/icr_rating.png"))
        driver.clickId(room, R.id.btn_submit)
        assertTrue(room.isFinishing)
        // the request starts on the main looper and is on its way while the page's exit runs (a
        // device destroys it a few frames later, which cancels the presenter's requests): the page
        // is left alone until the server has the rating
        shadowOf(Looper.getMainLooper()).idle()
        val rated = { CourseRoutes.evaluations(UserController.userId()).singleOrNull() }
        val end = System.currentTimeMillis() + 15_000
        while (rated() == null && System.currentTimeMillis() < end) Thread.sleep(15)
        assertTrue(driver.waitFor { rated() != null })
        assertEquals(106, rated()!!.get("sectionId").asInt)
        assertTrue(rated()!!.get("score").asInt > 0)
        assertEquals("5,7", rated()!!.get("evaluate").asString)
    }

    @Test
    fun aRoomDismissedAfterACourseSectionWasRatedOffersTheRoomsOwnLabels() {
        shadowOf(AppDriver.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val (driver, _) = CourseTestKit.start()
        CourseTestKit.login(driver)
        // a course section is rated first: the player's evaluate entry brings the course labels (list 1)
        CourseTestKit.route(driver, "${RouterRegex.NEW_COURSE_PLAYER.url()}?course_id=1001&sectionId=101")
        val player = await<CoursePlayerActivity>(driver).findViewById<MBATXVodPlayer>(R.id.course_player)
        assertTrue(driver.waitFor { player.isPlaying() })
        CourseTestKit.tap(driver, player)
        CourseTestKit.tap(driver, player.findViewById(R.id.iv_evaluate))
        assertTrue(CourseTestKit.awaitText(driver, "讲解清晰"))

        // then a live class: when it is dismissed, its rating offers the classroom labels (list 2)
        CourseTestKit.route(driver, "${RouterRegex.INTERACT_CLASS.url()}?sectionId=106")
        val room = await<InteractClassRoomActivity>(driver)
        assertTrue(driver.waitFor { ICRControllerCenter.fetchEngineState().run { isOpenCamera && isOpenMicrophone } })
        driver.clickId(room, R.id.btn_enter_icr)
        assertTrue(CourseTestKit.awaitText(driver, room.getString(R.string.com_icr_error)))
        val labels = com.elrelio.logic.sys.http.ApiCache.COURSE_EVALUATE_LABEL(2)
        assertTrue(driver.waitFor { kotlinx.coroutines.runBlocking {
            com.elrelio.logic.sys.http.HttpCache.get().getAsync<Any>(labels.key(), labels.type()) } != null })
        ICRControllerCenter.onRoomDismissed()
        driver.pump()
        val chips = room.findViewById<com.google.android.flexbox.FlexboxLayout>(R.id.flex_box)
        assertTrue(driver.waitFor { chips.childCount == 4 })
        assertEquals(listOf("声音清楚", "画面流畅", "老师耐心", "收获很大"),
            (0 until chips.childCount).map { (chips.getChildAt(it) as android.widget.TextView).text.toString() })
    }
}
