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

    /** Cold start to the home screen, then a phone login; [setup] gets the account's id first (stand-in hooks). */
    fun startLoggedIn(setup: (userId: Int) -> Unit = {}): Pair<AppDriver, MainActivity> {
        AppDriver.startServer()
        ApiStub.reset()
        setup(userId)
        val driver = AppDriver()
        val main = driver.startToMain()
        driver.loginWithPhone(PHONE)
        check(driver.waitFor { driver.top is MainActivity }) { "home not shown after login: ${driver.top}" }
        return driver to main
    }

    /** Taps the study tab of the bottom bar and returns its fragment once shown. */
    fun openStudyTab(driver: AppDriver, main: MainActivity): StudyFragment {
        main.findViewById<ViewGroup>(R.id.bottom_nav).getChildAt(1).performClick()
        driver.pump()
        val study = main.supportFragmentManager.fragments.filterIsInstance<StudyFragment>().single()
        check(driver.waitFor { study.isResumed && study.view != null }) { "study tab not shown" }
        return study
    }

    /** Opens the study tab's plan page (the daily plan). */
    fun openPlanPage(driver: AppDriver, main: MainActivity): StudyPlanFragment {
        val study = openStudyTab(driver, main)
        clickTab(driver, study.requireView().findViewById(R.id.vp_indicator), "计划")
        return page(driver, study)
    }

    /** The page fragment of the study tab's pager of type [T], once created. */
    inline fun <reified T : Fragment> page(driver: AppDriver, study: StudyFragment): T {
        check(driver.waitFor { study.childFragmentManager.fragments.any { it is T && it.view != null } }) { "${T::class.java.simpleName} not created" }
        return study.childFragmentManager.fragments.filterIsInstance<T>().first()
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
        val tab = find(indicator) { it is android.widget.TextView && it.text.toString() == label }
            ?: error("no tab $label")
        tab.performClick()
        driver.pump()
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
        row.findViewById<android.view.View>(childId).performClick()
        driver.pump()
    }

    fun find(root: android.view.View, match: (android.view.View) -> Boolean): android.view.View? {
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    fun string(activity: FragmentActivity, id: Int): String = activity.getString(id)

    /** The view [id] on screen: in the last shown dialog window, else in the top activity (AnyLayer layers). */
    fun <T : android.view.View> onScreen(driver: AppDriver, id: Int): T =
        (org.robolectric.shadows.ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.findViewById<T>(id)
            ?: driver.top!!.findViewById<T>(id)) ?: error("no view ${'$'}id on screen")
}
