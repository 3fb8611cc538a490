/*
 * Links with params (issue 16, item 2): the discover tab's daily practice row opens its link (which has a
 * param of its own) with the practice's title added, and the page gets both.
 */
package com.misalix.router

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.BrowserActivity
import com.elrelio.logic.sys.widget.SharedTestKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class LinkParamsTest {

    private fun findText(v: View, text: String): TextView? {
        if (v is TextView && v.isShown && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun theDailyPracticeRowOpensItsLinkWithItsParamAndTheTitle() {
        val (driver, main) = SharedTestKit.start()
        SharedTestKit.login(driver, main)
        SharedTestKit.tapTab(driver, main, R.id.tv_discovery)
        var title: TextView? = null
        assertTrue(driver.waitFor { title = findText(main.window.decorView, "每日一练·数学"); title != null })
        val row = generateSequence(title as View) { it.parent as? View }.first { it.parent is RecyclerView }

        driver.tap(row)

        assertTrue(driver.waitFor { driver.top is BrowserActivity })
        val page = Uri.parse(driver.top!!.intent.getStringExtra("url"))
        assertEquals("/ques_exercise", page.path)
        assertEquals("1", page.getQueryParameter("type"))
        assertEquals("数学", page.getQueryParameter("title"))
    }
}
