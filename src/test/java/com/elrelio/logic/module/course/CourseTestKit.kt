/*
 * Test helper of the course part: starts the app to its home screen with the shared AppDriver,
 * logs a phone user in through the login screen's presenter (as typing the SMS code does), opens
 * routes the way a card or banner tap does and reads what the screen shows.
 */
package com.elrelio.logic.module.course

import android.app.Activity
import android.view.View
import com.elneren.common.util.ViewClickUtils
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.sys.router.MbaRouter
import org.robolectric.shadows.ShadowToast

object CourseTestKit {
    const val WEB = "https://www.example.com"
    const val PHONE = "13800001111"
    /** A screen tall enough that the lists lay out every row, so their texts can be read. */
    const val TALL_SCREEN = "w411dp-h4000dp"

    fun detailUrl(courseId: Int, buy: Boolean) = "$WEB/trainingcamp_course_detail/$courseId?courseId=$courseId&isBuy=$buy"

    /** Cold start to the home screen (the course tab is the first page). */
    fun start(): Pair<AppDriver, MainActivity> {
        AppDriver.startServer()
        ApiStub.reset()
        resetClickGuard()
        val driver = AppDriver()
        current = driver
        return driver to driver.startToMain()
    }

    private var current: AppDriver? = null

    /** Closes the test's activities (they unregister from the process-wide EventBus), as the next test's app must not hear them. */
    fun finish() {
        current?.let { runCatching { it.finishAll() } }
        current = null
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

    /** The app's repeat-click guard is process-wide; a test's taps come one by one, well apart, as a person's do. */
    private fun resetClickGuard() {
        ViewClickUtils::class.java.getDeclaredField("clickViews").apply { isAccessible = true }.get(ViewClickUtils).let { (it as android.util.SparseLongArray).clear() }
        ViewClickUtils::class.java.getDeclaredField("clickItems").apply { isAccessible = true }.get(ViewClickUtils).let { (it as MutableMap<*, *>).clear() }
        ViewClickUtils::class.java.getDeclaredField("clickTime").apply { isAccessible = true }.setLong(ViewClickUtils, 0L)
    }

    fun click(driver: AppDriver, view: View) {
        resetClickGuard()
        view.performClick()
        driver.pump()
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
}
