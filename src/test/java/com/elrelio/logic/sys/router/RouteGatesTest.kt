/*
 * Opens routes through MbaRouter.routerWithUrl from the main screen and checks the gates in front
 * of them. need_login sends a guest to the phone login page, and finish_page reopens the target
 * once login succeeds. Free AI answers, counted down by AiRoutes, are used up before the member
 * centre opens instead, and a GK project's route to another project is interrupted. Each test
 * starts its own AppDriver against the API server started once for the class. It waits on
 * driver.top or the activity list rather than assuming navigation is immediate.
 */
package com.elrelio.logic.sys.router

import com.elrelio.apistub.AiRoutes
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.module.ai.session.ui.SessionShellActivity
import com.elrelio.logic.module.common.ui.ScanActivity
import com.elrelio.logic.module.common.ui.StartTestKit
import com.elrelio.logic.module.login.ui.PhoneLoginActivity
import com.elrelio.logic.module.mine.ui.MineOrderActivity
import com.elrelio.logic.module.mine.ui.PlusCenterActivity
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.UserController
import com.misalix.router.RouterRegex
import com.misalix.router.addRouterParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RouteGatesTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppDriver.startServer()
        }
    }

    /**
     * Server-side state recorded by one test, such as free answer counts, is cleared before the
     * next test.
     */
    @Before
    fun resetServer() = ApiStub.reset()

    @Test
    fun aRouteThatNeedsLoginSendsAGuestToTheLoginPage() {
        val driver = AppDriver()
        driver.startToMain()

        MbaRouter.routerWithUrl(RouterRegex.QR_SCAN.url().addRouterParam("need_login" to true))

        assertTrue(driver.waitFor { driver.top is PhoneLoginActivity })
        // The login page must be in front without the scan screen having been started behind it.
        assertFalse(driver.activities.any { it is ScanActivity })
    }

    @Test
    fun aNeedLoginLinkOpensItsPageAfterTheLogin() {
        val driver = AppDriver()
        driver.startToMain()
        val orders = RouterRegex.ORDER_LIST.url()

        // finish_page names the page to open once login completes; here it is the same order list.
        MbaRouter.routerWithUrl(orders.addRouterParam("need_login" to true, "finish_page" to orders))
        StartTestKit.login(driver, "13800004444")

        assertTrue(driver.waitFor { driver.top is MineOrderActivity })
        // The login page must have closed itself; a finishing instance is still allowed in the
        // list.
        assertTrue(driver.activities.none { it is PhoneLoginActivity && !it.isFinishing })
    }

    @Test
    fun aNewAiSessionOpensWhileFreeAnswersLastThenTheMemberCentre() {
        val driver = AppDriver()
        driver.startToMain()
        val user = UserController.loadUserProfile().userid
        // The loop below runs exactly this many times, once for each free answer the server
        // reports.
        val free = AiRoutes.freeCountOf(user)
        val link = RouterRegex.ROUTER_AI_QA.url().addRouterParam("sourceType" to 4)

        // each new school-selection session uses one of the free answers
        repeat(free) { used ->
            MbaRouter.routerWithUrl(link)
            assertTrue(driver.waitFor { driver.top is SessionShellActivity })
            // Example with free = 3: the count drops to 2, then 1, then 0 as used goes 0, 1, 2.
            assertTrue(driver.waitFor { AiRoutes.freeCountOf(user) == free - used - 1 })
            // Closing the session and pumping makes the next route start from the main screen.
            driver.top!!.finish()
            driver.pump()
        }
        // With no free answers left, the same link must divert.
        MbaRouter.routerWithUrl(link)

        assertTrue(driver.waitFor { driver.top is PlusCenterActivity })
        assertFalse(driver.activities.any { it is SessionShellActivity })
    }

    @Test
    fun aGkProjectCannotOpenARouteOfTheOtherProjects() {
        val driver = AppDriver()
        val main = driver.startToMain()
        // The first project with majorFlag 32 is saved, and isGK confirms that it counts as the GK
        // project.
        ProjectController.fetchProjects()!!.first { it.majorFlag == 32 }.let { ProjectController.saveProject(it) }
        assertTrue(ProjectController.isGK())

        var interrupted = false
        MbaRouter.routerWithUrl(RouterRegex.QR_SCAN.url(), onInterrupt = { interrupted = true })

        assertTrue(driver.waitFor { interrupted })
        // Waiting a little longer lets any late navigation show up before the check that main is
        // still on top.
        driver.settle(300)
        assertEquals(main, driver.top)
    }
}
