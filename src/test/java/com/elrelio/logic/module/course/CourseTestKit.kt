/*
 * Test helper of the course part: starts the app to its home screen with the shared AppDriver,
 * logs a phone user in through the login screen's presenter (as typing the SMS code does), opens
 * routes the way a card or banner tap does and reads what the screen shows.
 */
package com.elrelio.logic.module.course

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.sys.router.MbaRouter
import org.robolectric.shadows.ShadowToast

object CourseTestKit {
    const val WEB = "https://www.example.com"
    const val PHONE = "13800001111"

    fun detailUrl(courseId: Int, buy: Boolean) = "$WEB/trainingcamp_course_detail?courseId=$courseId&isBuy=$buy"

    /** Cold start to the home screen (the course tab is the first page). */
    fun start(): Pair<AppDriver, MainActivity> {
        AppDriver.startServer()
        ApiStub.reset()
        val driver = AppDriver()
        return driver to driver.startToMain()
    }

    /** Logs [PHONE] in through the phone login screen with the SMS code the server sent. */
    fun login(driver: AppDriver) = driver.loginWithPhone(PHONE)

    /** Opens a link inside the app, as a tapped card or banner does. */
    fun route(driver: AppDriver, url: String) {
        MbaRouter.routerWithUrl(url)
        driver.pump()
    }

    inline fun <reified T : Activity> await(driver: AppDriver, timeoutMs: Long = 15_000): T {
        check(driver.waitFor(timeoutMs) { driver.top is T }) { "${T::class.java.simpleName} not shown; top is ${driver.top?.javaClass?.name}" }
        return driver.top as T
    }

    fun awaitText(driver: AppDriver, text: String, timeoutMs: Long = 15_000): Boolean =
        driver.waitFor(timeoutMs) { driver.visibleTexts().any { it.contains(text) } }

    fun click(driver: AppDriver, view: View) {
        view.performClick()
        driver.pump()
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
}
