/*
 * The home screen's "mine" tab: a guest sees the login prompt and every gated row opens the login
 * screen; after a phone login the header shows the user, and an unread system message the server
 * pushes over IM lights the message badge (ImSysMsgCountMonitor → MainActivity → MineFragment).
 */
package com.elrelio.logic.module.mine

import android.view.View
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.DotView
import com.elrelio.logic.R
import com.elrelio.logic.module.login.ui.PhoneLoginActivity
import com.elrelio.logic.module.mine.MineTestKit.await
import com.elrelio.logic.module.mine.MineTestKit.awaitText
import com.elrelio.logic.module.mine.ui.MineOrderActivity
import com.elrelio.logic.sys.UserController
import com.tencent.imsdk.v2.ImStubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.simple.eventbus.EventBus

@RunWith(RobolectricTestRunner::class)
class MineTabTest {

    private fun showMineTab(driver: com.elrelio.logic.AppDriver) {
        MineTestKit.mineTab(driver)
    }

    @Test
    fun guestIsSentToLoginThenSeesProfileAndMessageBadge() {
        val (driver, main) = MineTestKit.start()
        showMineTab(driver)
        assertTrue(awaitText(driver, "登录/注册"))

        MineTestKit.click(driver, main.findViewById(R.id.tv_mine_order))
        await<PhoneLoginActivity>(driver)
        driver.top!!.finish()
        driver.pump()

        MineTestKit.login(driver)
        showMineTab(driver)
        MineTestKit.click(driver, main.findViewById(R.id.tv_mine_order))
        await<MineOrderActivity>(driver)
        driver.top!!.finish()
        driver.pump()
        val nickname = UserController.loadUserProfile().profile.nickname
        assertTrue(awaitText(driver, nickname))

        // the server's system account writes to the user: the IM monitor counts it on the mine tab
        val imUser = UserController.loadUserProfile().imIdentify
        ImStubServer.deliverC2CCustom(com.elrelio.logic.sys.im.ImConstant.SYS_ADMIN, imUser, """{"style":1,"title":"系统通知","content":"课程更新"}""".toByteArray())
        val badge = main.findViewById<DotView>(R.id.dv_mine_msg_count)
        assertTrue(driver.waitFor { badge.visibility == View.VISIBLE })
        assertEquals("1", badge.text.toString())
    }
}
