/*
 * The app's launch command (README "Start the app"): not a test (no *Test name, so normal runs skip
 * it). It starts the API stand-in, launches SplashActivity as the launcher icon does, agrees to the
 * consent dialog and picks the preselected project as a user would, reaches MainActivity, prints the
 * visible screen's activity and texts and saves a screenshot. -Droute=<link> then opens a route
 * (https://www.<web_domain>.com/…) from the home screen, or starts the app from a deep link
 * (<scheme>://…); -Dshot=<file.png> sets where the screenshot goes. Robolectric's native graphics
 * draw the screen into the screenshot.
 */
package com.elrelio.logic

import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.sys.router.MbaRouter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun launch() {
        val base = AppDriver.startServer()
        println("== API stand-in: $base")
        val route = System.getProperty("route")?.takeIf { it.isNotBlank() }
        val driver = AppDriver()
        driver.startToMain()
        if (route != null && route.startsWith(MbaBuildConfig.scheme() + "://")) {
            // the first start (consent, project) is done: the link now opens the app as from a browser
            driver.finishAll()
            driver.launch(AppDriver.viewIntent(route))
        } else if (route != null) {
            MbaRouter.routerWithUrl(route)
        }
        // let the home dialogs, a route or a deep link land
        driver.settle(3_000)
        val top = driver.top ?: error("no activity on screen")
        println("== activity: ${top.javaClass.name}")
        println("== texts: ${driver.visibleTexts(top)}")
        val shot = File(System.getProperty("shot") ?: "target/app-launcher/screen.png").absoluteFile
        driver.screenshot(shot, top)
        println("== screenshot: $shot")
    }
}
