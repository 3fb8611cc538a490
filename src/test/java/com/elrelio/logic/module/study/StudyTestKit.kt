/*
 * Test helper of the study/AI part: cold start with the shared AppDriver, a phone login on the
 * app's login screen, the study tab opened from the bottom bar or from a route, and small readers
 * of what a screen shows.
 */
package com.elrelio.logic.module.study

import android.app.Activity
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.elrelio.apistub.ApiStub
import com.elrelio.apistub.StudyRoutes
import com.elneren.common.util.SPUtils
import com.elrelio.logic.sys.utils.createSpKey
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.study.ui.StudyFragment
import com.elrelio.logic.module.study.ui.StudyPlanFragment
import com.elrelio.logic.sys.router.MbaRouter
import org.robolectric.shadows.ShadowToast

object StudyTestKit {
    const val WEB = "https://www.example.com"
    const val PHONE = "13800002222"

    /** The stand-in's account of [PHONE] (made before its first login, so hooks can be set first). */
    val userId: Int get() = ApiStub.accounts.byMobile(PHONE).userid

    /**
     * Cold start to the home screen, then a phone login; [setup] gets the account's id first (stand-in hooks).
     * The account has bought the AI classes unless [aiRoles] is false.
     */
    fun startLoggedIn(aiRoles: Boolean = true, reminderSeen: Boolean = true, setup: (userId: Int) -> Unit = {}): Pair<AppDriver, MainActivity> {
        AppDriver.startServer()
        ApiStub.reset()
        todayTasksClosed = false
        StudyRoutes.setAiRoles(userId, aiRoles)
        setup(userId)
        val driver = AppDriver()
        val main = driver.startToMain()
        driver.loginWithPhone(PHONE)
        check(driver.waitFor { driver.top is MainActivity }) { "home not shown after login: ${driver.top}" }
        // the study tab's weekly task reminder (a 5 s banner) was seen this week unless a test is about it
        if (reminderSeen) SPUtils.getInstance().put("study_reminder_once_a_week".createSpKey(), Long.MAX_VALUE)
        closeHomeLayers(driver)
        return driver to main
    }

    /** Closes the dialog layers the home screen shows over itself (the rating request …) with their close buttons, as a user does. */
    fun closeHomeLayers(driver: AppDriver) {
        driver.settle(1_000)
        repeat(3) {
            val decor = driver.top!!.window.decorView as ViewGroup
            val close = (0 until decor.childCount).map { decor.getChildAt(it) }
                .filter { it.javaClass.simpleName == "LayerLayout" }
                .firstNotNullOfOrNull { layer -> find(layer) { it.isShown && (it.id == R.id.btn_close || it.id == R.id.iv_close) } }
                ?: return
            driver.tap(close)
            driver.settle(600)
        }
    }

    /** Taps the study tab of the bottom bar and returns its fragment once shown. */
    fun openStudyTab(driver: AppDriver, main: MainActivity): StudyFragment {
        driver.tap(main.findViewById<ViewGroup>(R.id.bottom_nav).getChildAt(1))
        val study = main.supportFragmentManager.fragments.filterIsInstance<StudyFragment>().single()
        check(driver.waitFor { study.isResumed && study.view != null }) { "study tab not shown" }
        return study
    }

    /** Opens the study tab's plan page (the daily plan), past the dialog of today's tasks when the day's first visit shows it. */
    fun openPlanPage(driver: AppDriver, main: MainActivity): StudyPlanFragment {
        val study = openStudyTab(driver, main)
        // the tab opens on the page the user's roles pick once they are known; if that is the plan page, today's tasks come over it
        check(driver.waitFor { shownPage(study) != null }) { "no study page shown" }
        if (shownPage(study) is StudyPlanFragment) dismissTodayTasks(driver)
        clickTab(driver, study.requireView().findViewById(R.id.vp_indicator), "计划")
        val plan = page<StudyPlanFragment>(driver, study)
        check(driver.waitFor { plan.isUserVisible && plan.requireView().isShown && study.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager).currentItem == 0 }) { "plan page not shown" }
        dismissTodayTasks(driver)
        return plan
    }

    /**
     * Taps "start" on the dialog of today's tasks. The study tab's first visit (its plan page) signs a user
     * with a daily plan in, and the answer, however late it comes, opens the dialog over the tab: waited
     * for here, else it could cover a row a test taps next.
     */
    fun dismissTodayTasks(driver: AppDriver) {
        if (!StudyRoutes.hasPlan(userId) || todayTasksClosed) return
        check(driver.waitFor { layerView(driver, R.id.tv_confirm)?.let { settled(it) } == true }) { "today's tasks not shown" }
        driver.tap(layerView(driver, R.id.tv_confirm)!!)
        check(driver.waitFor { layerView(driver, R.id.tv_task) == null }) { "today's tasks not closed" }
        todayTasksClosed = true
    }

    /** The day's dialog of today's tasks was closed in this test (it comes once a day). */
    private var todayTasksClosed = false

    /** The study tab's page the user sees, once one shows. */
    private fun shownPage(study: StudyFragment): Fragment? =
        study.childFragmentManager.fragments.firstOrNull { (it as? com.elrelio.logic.sys.base.BaseLazyFragment)?.isUserVisible == true }

    /** Whether [view] has come to rest: no animation on it or its parents (a dialog's entrance). */
    private fun settled(view: android.view.View): Boolean {
        var v: android.view.View? = view
        while (v != null) {
            if (v.animation?.hasEnded() == false || v.scaleX != 1f || v.scaleY != 1f || v.alpha != 1f || v.translationY != 0f) return false
            v = v.parent as? android.view.View
        }
        return true
    }

    /** The shown view [id] in a dialog layer over the top activity, or null. */
    fun layerView(driver: AppDriver, id: Int): android.view.View? {
        val decor = driver.top?.window?.decorView as? ViewGroup ?: return null
        return (0 until decor.childCount).map { decor.getChildAt(it) }.filter { it.javaClass.simpleName == "LayerLayout" }
            .firstNotNullOfOrNull { layer -> find(layer) { it.id == id && it.isShown } }
    }

    /** The page fragment of the study tab's pager of type [T], once created. */
    inline fun <reified T : Fragment> page(driver: AppDriver, study: StudyFragment): T {
        check(driver.waitFor { study.childFragmentManager.fragments.any { it is T && it.view?.isAttachedToWindow == true } }) { "${T::class.java.simpleName} not created" }
        return study.childFragmentManager.fragments.filterIsInstance<T>().first { it.view?.isAttachedToWindow == true }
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

    /** Fails with what the screen shows (its top activity and texts) when [ok] is false. */
    fun expect(driver: AppDriver, ok: Boolean) {
        if (!ok) throw AssertionError(driver.describe())
    }

    fun hasText(driver: AppDriver, text: String): Boolean = driver.visibleTexts().any { it.contains(text) }

    /** Texts under a fragment's view (visible views only). */
    fun texts(fragment: Fragment): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: android.view.View) {
            if (v.visibility != android.view.View.VISIBLE) return
            if (v is android.widget.TextView && !v.text.isNullOrBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        fragment.view?.let { walk(it) }
        return out
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Taps the tab labelled [label] of an indicator (the tab views carry the click). */
    fun clickTab(driver: AppDriver, indicator: android.view.View, label: String) {
        fun tab() = find(indicator) { it is android.widget.TextView && it.isShown && it.isAttachedToWindow && it.text.toString() == label }
        check(driver.waitFor { tab() != null }) { "no tab $label" }
        awaitNoLayer(driver)
        // the tab strip scrolls to its selected tab as it is drawn: a touch while it scrolls only stops it
        frames(driver, 300)
        try {
            driver.tap(tab()!!)
        } catch (e: IllegalStateException) {
            if (e.message?.contains("went to") != true) throw e
            frames(driver, 300)
            driver.tap(tab()!!)
        }
        // the pages slide to the tab's
        frames(driver)
    }

    /** The list row showing [text], scrolling the list to it as the user does; null if no row shows it. */
    fun rowWith(driver: AppDriver, list: androidx.recyclerview.widget.RecyclerView, text: String): android.view.View? {
        fun shown() = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { r -> find(r) { it is android.widget.TextView && it.isShown && it.text.toString().contains(text) } != null }
        shown()?.let { return it }
        for (i in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(i)
            driver.pump()
            shown()?.let { return it }
        }
        return null
    }

    /** Taps [childId] inside the list row that shows [rowText]. */
    fun clickInRow(driver: AppDriver, list: androidx.recyclerview.widget.RecyclerView, rowText: String, childId: Int) {
        val row = rowWith(driver, list, rowText) ?: error("no row with $rowText")
        clear(driver, list, row)
        driver.tap((rowWith(driver, list, rowText) ?: row).findViewById(childId))
    }

    /** Taps the list row that shows [rowText]. */
    fun tapRow(driver: AppDriver, list: androidx.recyclerview.widget.RecyclerView, rowText: String) {
        val row = rowWith(driver, list, rowText) ?: error("no row with $rowText")
        clear(driver, list, row)
        driver.tap(rowWith(driver, list, rowText) ?: row)
    }

    /** The row showing [rowText], scrolled (as a finger would) fully into the list's view and clear of the home screen's bottom bar. */
    fun rowOnScreen(driver: AppDriver, list: androidx.recyclerview.widget.RecyclerView, rowText: String): android.view.View {
        val row = rowWith(driver, list, rowText) ?: error("no row with $rowText")
        clear(driver, list, row)
        return rowWith(driver, list, rowText) ?: row
    }

    /** Scrolls the list, as a finger would, until [row] is in its view and clear of the home screen's bottom bar. */
    private fun clear(driver: AppDriver, list: androidx.recyclerview.widget.RecyclerView, row: android.view.View) {
        list.requestChildRectangleOnScreen(row, android.graphics.Rect(0, 0, row.width, row.height), true)
        driver.pump()
        val nav = (driver.top as? MainActivity)?.findViewById<android.view.View>(R.id.bottom_nav) ?: return
        val r = android.graphics.Rect().also { row.getGlobalVisibleRect(it) }
        val navTop = IntArray(2).also { nav.getLocationInWindow(it) }[1]
        val bottom = IntArray(2).also { row.getLocationInWindow(it) }[1] + row.height
        if (bottom > navTop && list.canScrollVertically(1)) {
            list.scrollBy(0, bottom - navTop + 8)
            driver.pump()
        }
    }

    fun find(root: android.view.View, match: (android.view.View) -> Boolean): android.view.View? {
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    fun string(activity: FragmentActivity, id: Int): String = activity.getString(id)

    /**
     * Lets the screen run its frames for a moment: the host draws a window only when asked, so a pager's
     * slide (which moves as it is drawn) is drawn here as a device's display would.
     */
    fun frames(driver: AppDriver, ms: Long = 600) {
        val root = driver.top?.window?.decorView ?: return
        val bitmap = android.graphics.Bitmap.createBitmap(maxOf(1, root.width), maxOf(1, root.height), android.graphics.Bitmap.Config.ARGB_8888)
        repeat(4) {
            driver.settle(ms / 4)
            root.draw(android.graphics.Canvas(bitmap))
        }
        driver.pump()
    }

    /** Waits until no dialog layer (a loading one, a closing one) lies over the top activity. */
    fun awaitNoLayer(driver: AppDriver, timeoutMs: Long = 5_000): Boolean = driver.waitFor(timeoutMs) {
        val decor = driver.top?.window?.decorView as? ViewGroup
        decor == null || (0 until decor.childCount).map { decor.getChildAt(it) }
            .none { it.javaClass.simpleName == "LayerLayout" && (it as ViewGroup).childCount > 0 }
    }

    /** Taps the visible view showing exactly [text] on the top activity's window. */
    fun tapText(driver: AppDriver, text: String, root: android.view.View = driver.top!!.window.decorView) {
        check(driver.waitFor { find(root) { it is android.widget.TextView && it.isShown && it.text.toString() == text } != null }) { "no \"$text\" shown" }
        driver.tap(find(root) { it is android.widget.TextView && it.isShown && it.text.toString() == text }!!)
    }

    /**
     * A finger's touch at ([x], [y]) px from [view]'s top left (down, then up), dispatched to its window's root,
     * for views whose parts are drawn rather than laid out (a calendar's days).
     */
    fun tapAt(driver: AppDriver, view: android.view.View, x: Float, y: Float) {
        driver.pump()
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val t = android.os.SystemClock.uptimeMillis()
        val root = view.rootView
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0))
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0))
        driver.pump()
    }

    /** A finger held on [view]'s centre past the long-press time, then lifted. */
    fun longPress(driver: AppDriver, view: android.view.View) {
        awaitNoLayer(driver)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val t = android.os.SystemClock.uptimeMillis()
        val root = view.rootView
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        driver.settle(android.view.ViewConfiguration.getLongPressTimeout() + 200L)
        val up = android.os.SystemClock.uptimeMillis()
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, up, android.view.MotionEvent.ACTION_UP, x, y, 0))
        driver.pump()
    }

    /** Waits, as a user does, for the loading animation over [view]'s window (a request still in flight, or its layer going) to go: a touch would only land on it. */
    private fun awaitNoLoading(driver: AppDriver, view: android.view.View) {
        driver.waitFor(10_000) { find(view.rootView) { it.id == R.id.lav_loading && it.isShown } == null }
    }

    /** A finger's quick swipe from right to left across [view] (the next month of a calendar). */
    fun swipeLeft(driver: AppDriver, view: android.view.View) = swipeAcross(driver, view, 0.9f, -0.2f)

    /** A finger's quick swipe from left to right across [view] (a video's seek to its end). */
    fun swipeRight(driver: AppDriver, view: android.view.View) = swipeAcross(driver, view, 0.1f, 0.2f)

    private fun swipeAcross(driver: AppDriver, view: android.view.View, from: Float, step: Float) {
        awaitNoLoading(driver, view)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val y = at[1] + view.height / 2f
        val t = android.os.SystemClock.uptimeMillis()
        val root = view.rootView
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + view.width * from, y, 0))
        for (i in 1..4) root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10L, android.view.MotionEvent.ACTION_MOVE, at[0] + view.width * (from + step * i), y, 0))
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, at[0] + view.width * (from + step * 4), y, 0))
        driver.pump()
    }

    /** Scrolls [view]'s scrolling parents until it is on screen, as a user's swipe would. */
    fun scrollTo(driver: AppDriver, view: android.view.View) {
        view.requestRectangleOnScreen(android.graphics.Rect(0, 0, view.width, view.height), true)
        driver.settle(300)
    }

    /** A finger's pull from the top of [view] down by [distanceDp], then released (pull to refresh). */
    fun pullDown(driver: AppDriver, view: android.view.View, distanceDp: Int = 240) {
        awaitNoLoading(driver, view)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y0 = at[1] + 40f
        val dy = distanceDp * view.resources.displayMetrics.density
        val t = android.os.SystemClock.uptimeMillis()
        val root = view.rootView
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y0, 0))
        for (i in 1..20) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20L, android.view.MotionEvent.ACTION_MOVE, x, y0 + dy * i / 20, 0))
            driver.settle(20)
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 440, android.view.MotionEvent.ACTION_UP, x, y0 + dy, 0))
        driver.pump()
    }

    /** Taps [date]'s day on a month calendar (days from Sunday in rows of seven), swiping to its month first. */
    fun tapDay(driver: AppDriver, calendar: com.haibin.calendarview.CalendarView, date: java.time.LocalDate) {
        awaitNoLayer(driver)
        repeat(12) {
            if (calendar.curYear * 12 + calendar.curMonth >= date.year * 12 + date.monthValue) return@repeat
            swipeLeft(driver, calendar)
        }
        val offset = date.withDayOfMonth(1).dayOfWeek.value % 7
        val index = offset + date.dayOfMonth - 1
        val rows = (offset + date.lengthOfMonth() + 6) / 7
        val rowHeight = calendar.height / rows
        tapAt(driver, calendar, calendar.width / 7f * (index % 7 + 0.5f), rowHeight * (index / 7 + 0.5f))
    }

    /** Draws the top activity's window (with its dialogs' content as laid out on it) to /tmp/study/[name].png. */
    fun shot(driver: AppDriver, name: String) {
        driver.settle(300)
        driver.screenshot(java.io.File("/tmp/study/$name.png"))
    }

    /** The view [id] on screen: in the last shown dialog window, else in the top activity (AnyLayer layers). */
    fun <T : android.view.View> onScreen(driver: AppDriver, id: Int): T =
        (org.robolectric.shadows.ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.findViewById<T>(id)
            ?: driver.top!!.findViewById<T>(id)) ?: error("no view ${'$'}id on screen")
}
