/*
 * Covers the app's start path through AppDriver against the stub API server. A first cold start
 * accepts consent, logs in a guest and shows the five-tab home; leaving the consent dialog instead
 * closes the app; a second start shows the splash ad. Several server projects let the user pick
 * one, and the home title bar switches projects, where Global MBA replaces the home. The server is
 * started once per class and reset before every test, so each case sees the same data.
 */
package com.elrelio.logic.module.common.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.course.ui.CourseFragment
import com.elrelio.logic.module.discover.ui.DiscoveryFragment
import com.elrelio.logic.module.globalmba.ui.GlobalMbaActivity
import com.elrelio.logic.module.login.ui.AgreementDialog
import com.elrelio.logic.module.mine.ui.MineFragment
import com.elrelio.logic.module.question.ui.QuesBankFragment
import com.elrelio.logic.module.study.ui.StudyFragment
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartFlowTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppDriver.startServer()
        }
    }

    @Before
    fun resetServer() = ApiStub.reset()

    @Test
    fun coldStartWithConsentLogsInAGuestAndShowsTheFiveTabHome() {
        val driver = AppDriver()

        val main = driver.startToMain()

        assertTrue(AgreementDialog.isAgreement())
        // a guest session from the server: a profile and token, but no phone
        assertNotNull(UserController.loadUserProfileNullable())
        // The guest holds a session token while isLogin stays false, so being logged in is not the
        // same as having a token.
        assertFalse(SessionController.fetchSession().isNullOrEmpty())
        assertFalse(SessionController.isLogin())
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val adapter = pager.adapter as MainFragmentPagerAdapter
        // Compares the fragment classes in pager order, so a reordered or dropped tab fails here.
        assertEquals(
            listOf(CourseFragment::class.java, StudyFragment::class.java, QuesBankFragment::class.java,
                DiscoveryFragment::class.java, MineFragment::class.java),
            (0 until adapter.count).map { adapter.getItem(it).javaClass }
        )
        // the course tab: the project, the labels and the cards
        assertTrue(driver.waitFor { StartTestKit.text(driver, "逻辑强化班") != null && StartTestKit.text(driver, "精选") != null })
        StartTestKit.shot(driver, "tab0")
        // the bottom bar switches tabs
        val nav = main.findViewById<ViewGroup>(R.id.bottom_nav)
        // Visits tabs 1 through 4 and ends on 0, so every tab is opened from another one and the
        // first is reached again by switching back.
        for (tab in listOf(1, 2, 3, 4, 0)) {
            // Waits for the current page's loading to end before each tap.
            StartTestKit.awaitLoaded(driver)
            driver.tap(nav.getChildAt(tab))
            // This is checked right after the tap with no wait, so the bottom bar must switch the
            // pager directly.
            assertEquals(tab, pager.currentItem)
            // Gives the new tab 300 ms to draw before its screenshot.
            driver.settle(300)
            StartTestKit.shot(driver, "tab$tab")
        }
    }

    @Test
    fun exitingTheConsentDialogClosesTheAppWithoutLoggingIn() {
        val driver = AppDriver()
        val splash = driver.launch()
        assertTrue(driver.waitFor { driver.consentDialog() != null })

        driver.tap(driver.consentDialog()!!.findViewById<View>(R.id.tv_exit))
        // After the exit tap, 300 ms lets the finish run; the consent flag then stays unset and no
        // guest profile is saved.
        driver.settle(300)

        assertTrue(splash.isFinishing)
        assertFalse(AgreementDialog.isAgreement())
        assertNull(UserController.loadUserProfileNullable())
    }

    @Test
    fun theSplashAdShowsWithItsCountdownAndSkipOpensTheHome() {
        val driver = AppDriver()
        // no start-up ad the first time the app opens; the next start shows the server's
        val first = driver.launch()
        // Each poll handles whichever start step is showing, the consent dialog or the project
        // screen, until the home is on top.
        assertTrue(driver.waitFor {
            driver.agreeConsentIfShown()
            driver.enterFromProjectScreen()
            driver.top is MainActivity
        })
        // A first start shows no splash ad; finishing every activity below makes the next launch a
        // second start.
        assertTrue(first.findViewById<View>(R.id.iv_splash_ad).visibility != View.VISIBLE)
        driver.finishAll()

        val splash = driver.launch()
        val adImage = splash.findViewById<View>(R.id.iv_splash_ad)
        val skip = splash.findViewById<TextView>(R.id.tv_splash_countdown)
        assertTrue(driver.waitFor { adImage.visibility == View.VISIBLE && skip.visibility == View.VISIBLE })
        // The countdown text starts with the skip word, so the same view both counts down and
        // skips.
        assertTrue(skip.text.startsWith("跳过"))
        StartTestKit.shot(driver, "splash_ad")
        driver.tap(skip)

        assertTrue(driver.waitFor { driver.top is MainActivity })
        assertTrue(splash.isFinishing)
    }

    @Test
    fun severalProjectsFromTheServerLetTheUserChooseOne() {
        val driver = AppDriver()
        driver.launch()
        // With several projects, accepting consent leads to the project list instead of the home.
        assertTrue(driver.waitFor { driver.agreeConsentIfShown(); driver.top is ChooseProjectActivity })
        val choose = driver.top as ChooseProjectActivity
        val list = choose.findViewById<RecyclerView>(R.id.rv_project)
        assertEquals(4, list.adapter!!.itemCount)
        StartTestKit.shot(driver, "choose_project")

        // the second project (MPAcc, majorFlag 2) instead of the preselected first one
        driver.tap(list.findViewHolderForAdapterPosition(1)!!.itemView)

        // After the pick, the project screen still has to be left through enterFromProjectScreen.
        assertTrue(driver.waitFor { driver.enterFromProjectScreen(); driver.top is MainActivity })
        assertEquals(2, ProjectController.fetchProjectKey())
    }

    @Test
    fun switchingTheProjectShowsThatProjectsHome() {
        val driver = AppDriver()
        val main = driver.startToMain()
        assertTrue(driver.waitFor { StartTestKit.text(driver, "逻辑强化班") != null })

        // the project name in the title bar opens the project list
        StartTestKit.tapId(driver, R.id.ll_project_type)
        StartTestKit.tapText(driver, "MPAcc会计专硕")

        assertTrue(driver.waitFor { StartTestKit.text(driver, "英语冲刺班") != null && StartTestKit.text(driver, "英语") != null })
        // The first project's course is gone, so the home reloaded its data rather than adding to
        // it.
        assertNull(StartTestKit.text(driver, "逻辑强化班"))
        // The title bar shows the short name, not the full name tapped in the list.
        assertEquals("MPAcc", main.findViewById<TextView>(R.id.tv_project_type).text.toString())
        assertEquals(2, ProjectController.fetchProjectKey())
        StartTestKit.shot(driver, "home_mpacc")
    }

    @Test
    fun switchingToGlobalMbaOpensItsOwnHome() {
        val driver = AppDriver()
        val main = driver.startToMain()
        StartTestKit.tapId(driver, R.id.ll_project_type)
        StartTestKit.tapText(driver, "全球MBA")

        assertTrue(driver.waitFor { driver.top is GlobalMbaActivity })
        // Global MBA replaces the home: the main activity finishes instead of staying underneath.
        assertTrue(main.isFinishing)
        assertTrue(driver.waitFor { StartTestKit.text(driver, "面试特训营") != null })
        assertNull(StartTestKit.text(driver, "逻辑强化班"))
        StartTestKit.shot(driver, "home_global_mba")
    }
}
