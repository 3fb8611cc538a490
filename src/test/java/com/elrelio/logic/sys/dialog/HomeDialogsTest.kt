package com.elrelio.logic.sys.dialog

import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.elrelio.apistub.ApiStub
import com.elrelio.apistub.StartRoutes
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.BrowserActivity
import com.elrelio.logic.module.common.ui.StartTestKit
import com.elrelio.logic.module.mine.ui.FeedBackActivity
import com.elrelio.logic.module.study.ui.PlanDetailActivity
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.router.MbaRouter
import com.google.gson.JsonObject
import com.misalix.router.RouterRegex
import com.misalix.router.addRouterParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The home screen's dialog queue: an offered app update opens its dialog, whose "not now" closes
 * it; the bottom float ad opens the free trial, whose teacher link opens the teacher's WeChat page;
 * a registration brings the new-user gift; once the float ad is closed the rating dialog comes, and
 * a low rating leads to the feedback screen carrying that rating. Joining a study plan brings the
 * add-teacher dialog with the teacher's QR code.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeDialogsTest {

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
    fun updateDialogOpensAndNotNowClosesIt() {
        StartRoutes.updateVersion = JsonObject().apply {
            addProperty("versionCode", "9.9.9")
            addProperty("versionComment", "修复了一些问题")
            addProperty("forceUpdate", false)
            addProperty("url", "")
        }
        val d = AppDriver()
        val main = d.startToMain()

        assertTrue(d.waitFor { "修复了一些问题" in d.visibleTexts(main) })
        StartTestKit.tapId(d, R.id.tv_update_not_now)
        assertTrue(d.waitFor { "修复了一些问题" !in d.visibleTexts(main) })
    }

    @Test
    fun theFloatAdOpensTheFreeTrialWhoseTeacherLinkOpensTheTeachersPage() {
        val d = AppDriver()
        d.startToMain()
        d.loginWithPhone("13800002222")
        assertTrue(d.waitFor { StartTestKit.view(d, R.id.ll_bottom_ad) != null })
        StartTestKit.shot(d, "float_ad")

        StartTestKit.tapId(d, R.id.ll_bottom_ad)
        assertTrue(d.waitFor { StartTestKit.text(d, "管理类联考数学入门") != null })
        assertNotNull(StartTestKit.text(d, "1.2万人已报名"))
        StartTestKit.shot(d, "free_trial")
        StartTestKit.tapId(d, R.id.tv_sign_up)
        assertTrue(d.waitFor { StartTestKit.view(d, R.id.tv_add_teacher) != null })
        // taking the trial ends the float ad's turn: the rating dialog comes next, over the trial's
        StartTestKit.tapId(d, R.id.btn_close)
        assertTrue(d.waitFor { StartTestKit.view(d, R.id.ratingProgress) == null })
        assertNotNull(StartTestKit.text(d, "领取后添加老师，获取学习资料"))
        StartTestKit.shot(d, "free_trial_taken")
        StartTestKit.tapId(d, R.id.tv_add_teacher)

        assertTrue(d.waitFor { d.top is BrowserActivity })
        // the teacher's page of the trial's CRM key
        val page = android.net.Uri.parse(d.top!!.intent.getStringExtra("url"))
        assertEquals("/wechat/consult", page.path)
        assertEquals("free_trial_teacher", page.getQueryParameter("key"))
    }

    @Test
    fun aRegistrationShowsTheNewUserGiftAndALaterLoginDoesNot() {
        val d = AppDriver()
        d.startToMain()
        d.loginWithPhone("13800003333", closeGift = false)
        assertTrue(d.waitFor { StartTestKit.giftImage(d) != null })
        StartTestKit.shot(d, "register_gift")
        StartTestKit.closeGift(d)

        // the same phone logs in again: no registration, no gift
        SessionController.logout()
        d.loginWithPhone("13800003333")
        assertTrue(SessionController.isLogin())
        d.settle(1_500)
        assertNull(StartTestKit.giftImage(d))
    }

    @Test
    fun ratingDialogSendsALowRatingToTheFeedbackScreen() {
        val d = AppDriver()
        d.startToMain()
        // the float ad comes first; closed, the rating dialog follows
        StartTestKit.tapId(d, R.id.iv_bottom_ad_close)

        var stars: RatingBar? = null
        assertTrue(d.waitFor { stars = StartTestKit.view(d, R.id.ratingProgress) as? RatingBar; stars != null })
        StartTestKit.shot(d, "rating")
        // a touch in the middle of the five stars
        d.tap(stars!!)
        val given = stars!!.rating
        assertTrue(given in 1f..4f)
        StartTestKit.tapId(d, R.id.btn_go_mark)
        assertTrue(d.waitFor { d.top is FeedBackActivity })
        assertEquals(given, d.top!!.intent.getFloatExtra(FeedBackActivity.RATING_PROGRESS, 0f))
    }

    @Test
    fun joiningAPlanShowsTheTeachersQrCode() {
        val d = AppDriver()
        d.startToMain()
        d.loginWithPhone("13800005555")
        MbaRouter.routerWithUrl(RouterRegex.PLAN_DETAIL.url().addRouterParam("dx_role" to "dx_logic"))
        assertTrue(d.waitFor { d.top is PlanDetailActivity })

        StartTestKit.tapId(d, R.id.btn_buy)

        // the square QR code (the stand-in's static/wechat_qrcode.png), not the placeholder
        assertTrue(d.waitFor {
            val qr = (StartTestKit.view(d, R.id.iv_qrcode) as? ImageView)?.drawable
            qr != null && qr.intrinsicWidth > 0 && qr.intrinsicWidth == qr.intrinsicHeight
        })
        assertEquals(d.top!!.getString(R.string.course_qrcode_dialog_title), (StartTestKit.view(d, R.id.tv_title_doc) as TextView).text.toString())
        StartTestKit.shot(d, "add_teacher")
    }
}
