/*
 * Interactive classroom job over the stand-ins: the preview opens camera and microphone and
 * toggles the camera; entering asks the room engine, whose stand-in refuses, so the quit dialog
 * shows; when the room is dismissed the rating dialog submits the score and closes the classroom.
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
        room.findViewById<View>(R.id.rl_control_camera).performClick()
        driver.pump()
        assertFalse(ICRControllerCenter.fetchEngineState().isOpenCamera)

        // enter: the engine stand-in can't reach its server
        room.findViewById<View>(R.id.btn_enter_icr).performClick()
        assertTrue(CourseTestKit.awaitText(driver, room.getString(R.string.com_icr_error)))

        // the teacher ends the class: the rating dialog submits the score
        ICRControllerCenter.onRoomDismissed()
        driver.pump()
        room.findViewById<RatingBar>(R.id.rating_bar).progress = 4
        room.findViewById<View>(R.id.btn_submit).performClick()
        assertTrue(room.isFinishing)
        // the request starts on the main looper and is on its way while the page's exit runs (a
        // device destroys it a few frames later, which cancels the presenter's requests)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(1000)
        val rated = { CourseRoutes.evaluations(UserController.userId()).singleOrNull() }
        assertTrue(driver.waitFor { rated() != null })
        assertEquals(106, rated()!!.get("sectionId").asInt)
        assertTrue(rated()!!.get("score").asInt > 0)
    }
}
