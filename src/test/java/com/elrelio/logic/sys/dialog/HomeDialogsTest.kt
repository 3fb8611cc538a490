package com.elrelio.logic.sys.dialog

import android.widget.RatingBar
import com.elrelio.apistub.ApiStub
import com.elrelio.apistub.StartRoutes
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.FeedBackActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The home screen's dialog queue: an offered app update opens its dialog, whose "not now" closes
 * it; with no update offered, the rating dialog opens, and a low rating leads to the feedback
 * screen carrying that rating.
 */
@RunWith(RobolectricTestRunner::class)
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
        clickInWindows(d, R.id.tv_update_not_now)
        assertTrue(d.waitFor { "修复了一些问题" !in d.visibleTexts(main) })
    }

    @Test
    fun ratingDialogSendsALowRatingToTheFeedbackScreen() {
        val d = AppDriver()
        d.startToMain()

        var stars: RatingBar? = null
        assertTrue(d.waitFor { stars = findInWindows(d, R.id.ratingProgress) as? RatingBar; stars?.isShown == true })
        stars!!.rating = 3f
        clickInWindows(d, R.id.btn_go_mark)
        assertTrue(d.waitFor { d.top is FeedBackActivity })
        assertEquals(3f, d.top!!.intent.getFloatExtra(FeedBackActivity.RATING_PROGRESS, 0f))
    }

    /** A view of the top activity's window or of a dialog over it (dialog layers sit in the activity's decor view). */
    private fun findInWindows(d: AppDriver, id: Int): android.view.View? =
        d.top?.window?.decorView?.findViewById(id)
            ?: ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { it.findViewById<android.view.View>(id) }

    private fun clickInWindows(d: AppDriver, id: Int) {
        findInWindows(d, id)!!.performClick()
        d.pump()
    }
}
