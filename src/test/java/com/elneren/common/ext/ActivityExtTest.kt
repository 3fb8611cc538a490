/*
 * On a Robolectric Activity, checks that showNavBar undoes hideNavBar. After both calls, none of
 * the fullscreen, hide-navigation or immersive system-UI flags remain set on the content view.
 */
package com.elneren.common.ext

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityExtTest {

    @Test
    fun showNavBarBringsBackTheBarsThatHideNavBarHid() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity))
        // The flags are read from the FrameLayout set as the content view just above.
        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

        activity.hideNavBar()
        activity.showNavBar()

        val hiding = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // Masking with the four hiding flags gives 0 only if every one of them was cleared.
        assertEquals(0, content.systemUiVisibility and hiding)
    }
}
