package com.elrelio.logic.module.common.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elrelio.apistub.ApiStub
import com.elrelio.apistub.StartRoutes
import com.google.gson.JsonObject
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.course.ui.CourseFragment
import com.elrelio.logic.module.discover.ui.DiscoveryFragment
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

@RunWith(RobolectricTestRunner::class)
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
        assertFalse(SessionController.fetchSession().isNullOrEmpty())
        assertFalse(SessionController.isLogin())
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val adapter = pager.adapter as MainFragmentPagerAdapter
        assertEquals(
            listOf(CourseFragment::class.java, StudyFragment::class.java, QuesBankFragment::class.java,
                DiscoveryFragment::class.java, MineFragment::class.java),
            (0 until adapter.count).map { adapter.getItem(it).javaClass }
        )
        // the bottom bar switches tabs
        (main.findViewById<ViewGroup>(R.id.bottom_nav)).getChildAt(4).performClick()
        driver.pump()
        assertEquals(4, pager.currentItem)
    }

    @Test
    fun exitingTheConsentDialogClosesTheAppWithoutLoggingIn() {
        val driver = AppDriver()
        val splash = driver.launch()
        assertTrue(driver.waitFor { driver.consentDialog() != null })

        driver.consentDialog()!!.findViewById<View>(R.id.tv_exit).performClick()
        driver.settle(300)

        assertTrue(splash.isFinishing)
        assertFalse(AgreementDialog.isAgreement())
        assertNull(UserController.loadUserProfileNullable())
    }

    @Test
    fun theSplashAdShowsWithItsCountdownAndSkipOpensTheHome() {
        val driver = AppDriver()
        driver.startToMain()
        driver.finishAll()
        StartRoutes.setAd(2, JsonObject().apply {
            addProperty("id", 7)
            addProperty("name", "开学季")
            addProperty("img", "${AppDriver.startServer()}static/ad.png")
            listOf("imgIn21", "imgIn55", "imgIn65", "imgIn129").forEach { addProperty(it, "") }
            addProperty("relaUrl", "")
            addProperty("bottomDesc", "")
            addProperty("isMove", false)
        })

        val splash = driver.launch()
        val adImage = splash.findViewById<View>(R.id.iv_splash_ad)
        val skip = splash.findViewById<TextView>(R.id.tv_splash_countdown)
        assertTrue(driver.waitFor { adImage.visibility == View.VISIBLE && skip.visibility == View.VISIBLE })
        assertTrue(skip.text.startsWith("跳过"))
        skip.performClick()

        assertTrue(driver.waitFor { driver.top is MainActivity })
        assertTrue(splash.isFinishing)
    }

    @Test
    fun severalProjectsFromTheServerLetTheUserChooseOne() {
        val driver = AppDriver()
        driver.launch()
        assertTrue(driver.waitFor { driver.agreeConsentIfShown(); driver.top is ChooseProjectActivity })
        val choose = driver.top as ChooseProjectActivity
        val list = choose.findViewById<RecyclerView>(R.id.rv_project)
        assertEquals(4, list.adapter!!.itemCount)

        // the second project (MPAcc, majorFlag 2) instead of the preselected first one
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        driver.clickId(choose, R.id.btn_enter_app)

        assertTrue(driver.waitFor { driver.top is MainActivity })
        assertEquals(2, ProjectController.fetchProjectKey())
    }
}
