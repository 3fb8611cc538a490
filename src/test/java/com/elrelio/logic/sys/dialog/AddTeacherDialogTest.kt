package com.elrelio.logic.sys.dialog

import android.widget.ImageView
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.StartTestKit
import com.elrelio.logic.module.study.ui.PlanDetailActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.misalix.router.RouterRegex
import com.misalix.router.addRouterParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Joining a study plan brings the add-teacher dialog with the teacher's WeChat QR code. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddTeacherDialogTest {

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
    fun joiningAPlanShowsTheTeachersQrCode() {
        val d = AppDriver()
        d.startToMain()
        d.loginWithPhone("13800005555")
        StartTestKit.closeGift(d)
        MbaRouter.routerWithUrl(RouterRegex.PLAN_DETAIL.url().addRouterParam("dx_role" to "dx_logic"))
        assertTrue(d.waitFor { d.top is PlanDetailActivity })

        StartTestKit.tapId(d, R.id.btn_buy)

        // the square QR code (the stand-in's static/wechat_qrcode.png), not the placeholder
        assertTrue(d.waitFor {
            val qr = (StartTestKit.view(d, R.id.iv_qrcode) as? ImageView)?.drawable
            qr != null && qr.intrinsicWidth > 0 && qr.intrinsicWidth == qr.intrinsicHeight
        })
        assertEquals(d.top!!.getString(R.string.course_qrcode_dialog_title), (StartTestKit.view(d, R.id.tv_title_doc) as android.widget.TextView).text.toString())
        StartTestKit.shot(d, "add_teacher")
    }
}
