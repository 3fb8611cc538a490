/*
 * Test helper of the course part: starts the app to its home screen with the shared AppDriver,
 * logs a phone user in through the login screen's presenter (as typing the SMS code does), opens
 * routes the way a card or banner tap does, taps and drags as a finger does, reads what the screen
 * shows and draws it into /tmp/course.
 */
package com.elrelio.logic.module.course

import android.app.Activity
import android.view.View
import com.elneren.common.util.ViewClickUtils
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.sys.router.MbaRouter
import android.os.SystemClock
import android.view.MotionEvent
import org.robolectric.shadows.ShadowDialog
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

    /**
     * Cold start in the exam project named [title]: the consent agreed, the project picked on the
     * first launch's project screen and the app entered; returns when the project's home shows.
     */
    fun startInProject(title: String): AppDriver {
        AppDriver.startServer()
        ApiStub.reset()
        resetClickGuard()
        val driver = AppDriver()
        current = driver
        driver.launch()
        check(driver.waitFor(30_000) { driver.agreeConsentIfShown(); driver.top is com.elrelio.logic.module.common.ui.ChooseProjectActivity }) { "no project screen" }
        check(driver.waitFor { shownViews(driver).any { (it as? android.widget.TextView)?.text?.toString() == title } }) { "no project $title" }
        tapText(driver, title)
        check(driver.waitFor(30_000) { driver.enterFromProjectScreen(); driver.top is MainActivity || driver.top is com.elrelio.logic.module.globalmba.ui.GlobalMbaActivity }) { "no home; top is ${driver.top}" }
        return driver
    }

    private var current: AppDriver? = null

    /** Closes the test's activities (they unregister from the process-wide EventBus), as the next test's app must not hear them. */
    fun finish() {
        current?.let { runCatching { it.finishAll() } }
        current = null
    }

    /** Logs [PHONE] in through the phone login screen with the SMS code the server sent. */
    fun login(driver: AppDriver) = driver.loginWithPhone(PHONE)

    /**
     * Logs [PHONE] in on the login screen a tap has just opened (the buy button of a page asks for
     * the login first), by its phone field, code button and code boxes; returns when it has closed.
     */
    fun loginOnShownScreen(driver: AppDriver) = driver.loginOnScreen(PHONE)

    /** Drags the directory's chapter list down until its header (title, note, handout and comment entries) shows. */
    fun expandHeader(driver: AppDriver, directory: Activity) {
        val list = directory.findViewById<View>(com.elrelio.logic.R.id.container)
        repeat(4) {
            if (directory.findViewById<View>(com.elrelio.logic.R.id.tv_comment).let { isWhollyVisible(it) && !coveredByTitle(directory, it) }) return
            drag(driver, list, list.height / 2f)
        }
    }

    private fun coveredByTitle(activity: Activity, v: View): Boolean {
        val r = android.graphics.Rect()
        v.getGlobalVisibleRect(r)
        val t = android.graphics.Rect()
        activity.findViewById<View>(com.elrelio.logic.R.id.title_bar).getGlobalVisibleRect(t)
        return r.top < t.bottom
    }

    /** The logged-in user's id. */
    fun userId(): Int = com.elrelio.logic.sys.UserController.userId()

    /** Closes the "rate us" dialog the home screen shows after its start, as a user does (its close icon). */
    fun closeRatingDialog(driver: AppDriver) {
        val title = AppDriver.app.getString(com.elrelio.logic.R.string.start_evaluate_title)
        if (driver.waitFor(3_000) { shownViews(driver).any { (it as? android.widget.TextView)?.text?.toString() == title } })
            tap(driver, shownViews(driver).last { it.id == com.elrelio.logic.R.id.btn_close })
    }

    /**
     * Makes the installed app a build of [channel] (e.g. "huawei"): the APK the app reads its
     * channel from (ChannelReader) carries it in its signing block.
     */
    fun installFromChannel(channel: String) {
        fun le(size: Int) = java.nio.ByteBuffer.allocate(size).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        val value = """{"channel":"$channel"}""".toByteArray()
        val pair = le(12 + value.size).putLong(4L + value.size).putInt(0x71777777).put(value).array()
        val blockSize = pair.size + 24L
        val block = le(8 + pair.size + 24).putLong(blockSize).put(pair).putLong(blockSize).put("APK Sig Block 42".toByteArray()).array()
        val eocd = le(22).putInt(0x06054b50).putShort(0).putShort(0).putShort(0).putShort(0).putInt(0).putInt(block.size).putShort(0).array()
        val apk = java.io.File(AppDriver.app.cacheDir, "channel-$channel.apk").apply { writeBytes(block + eocd) }
        AppDriver.app.applicationInfo.sourceDir = apk.path
    }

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

    /**
     * A finger's tap on [view] (AppDriver.tap), the taps coming well apart as a person's do, and
     * after the loading dialog that covers a screen while it loads has gone, as a person waits.
     */
    fun tap(driver: AppDriver, view: View) {
        driver.waitFor { !loadingShown(driver) }
        resetClickGuard()
        driver.tap(view)
    }

    /** The back key on the top screen, once its loading dialog has gone (the key would close that first). */
    fun back(driver: AppDriver) {
        driver.waitFor { !loadingShown(driver) }
        driver.top!!.onBackPressed()
        driver.pump()
    }

    private fun loadingShown(driver: AppDriver): Boolean = shownViews(driver).any { v ->
        v.id == com.elrelio.logic.R.id.lav_loading && generateSequence(v.parent) { it.parent }.any { it.javaClass.name.startsWith("per.goweii.anylayer") }
    }

    /** Taps the last drawn (topmost) view showing [text], or the row or button it belongs to (its nearest clickable parent). */
    fun tapText(driver: AppDriver, text: String) {
        var view: View = checkNotNull(shownViews(driver).lastOrNull { (it as? android.widget.TextView)?.text?.toString() == text }) { "no \"$text\" on screen: ${onScreenTexts(driver)}" }
        while (!view.isClickable && view.parent is View) view = view.parent as View
        tap(driver, view)
    }

    /** The shown views of the top screen's window and of the dialogs over it, in drawing order. */
    fun shownViews(driver: AppDriver): List<View> {
        val out = mutableListOf<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            out.add(v)
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(driver.top!!.window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { d -> d.window?.decorView?.let { walk(it) } }
        org.robolectric.Shadows.shadowOf(AppDriver.app).latestPopupWindow?.takeIf { it.isShowing }?.contentView?.let { walk(it) }
        return out
    }

    /** The texts of the shown text views that lie on the screen (not on a pager's page beside it). */
    fun onScreenTexts(driver: AppDriver): List<String> = shownViews(driver).filter { it.getGlobalVisibleRect(android.graphics.Rect()) }
        .mapNotNull { (it as? android.widget.TextView)?.text?.toString() }

    /**
     * A finger's drag on [view]: down at its visible centre, moved by [dy] px in small steps, then up
     * (dy < 0 scrolls a list towards its end; dy > 0 pulls it down).
     */
    fun drag(driver: AppDriver, view: View, dy: Float) {
        driver.pump()
        val root = view.rootView
        val r = android.graphics.Rect()
        check(view.getGlobalVisibleRect(r)) { "view to drag is not on screen" }
        val x = r.exactCenterX()
        val y = r.exactCenterY()
        var time = SystemClock.uptimeMillis()
        val start = time
        root.dispatchTouchEvent(MotionEvent.obtain(start, time, MotionEvent.ACTION_DOWN, x, y, 0))
        val steps = 20
        for (i in 1..steps) {
            time += 16
            root.dispatchTouchEvent(MotionEvent.obtain(start, time, MotionEvent.ACTION_MOVE, x, y + dy * i / steps, 0))
            driver.pump()
        }
        root.dispatchTouchEvent(MotionEvent.obtain(start, time + 16, MotionEvent.ACTION_UP, x, y + dy, 0))
        driver.settle(300)
    }

    /** Drags [list] up until [find] gives a view that shows whole on screen, and returns it. */
    fun scrollTo(driver: AppDriver, list: View, find: () -> View?): View {
        repeat(15) {
            find()?.takeIf { isWhollyVisible(it) }?.let { return it }
            drag(driver, list, -list.height / 3f)
        }
        return checkNotNull(find()?.takeIf { isWhollyVisible(it) }) { "not on screen after scrolling" }
    }

    private fun isWhollyVisible(v: View): Boolean {
        val r = android.graphics.Rect()
        return v.isShown && v.getGlobalVisibleRect(r) && r.height() == v.height && r.bottom <= v.rootView.height
    }

    /**
     * Draws one frame of the top screen, as a device does every 16 ms: a ViewPager moves a page on
     * only while it is drawn (computeScroll), which AppDriver's pumping does not do.
     */
    fun drawFrame(driver: AppDriver) {
        val root = driver.top!!.window.decorView
        if (root.width > 0 && root.height > 0) root.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888)))
    }

    /** Draws the top screen into /tmp/course/<name>.png (real pixels under @GraphicsMode(NATIVE)). */
    fun shot(driver: AppDriver, name: String) {
        driver.screenshot(java.io.File("/tmp/course/$name.png"))
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
}
