package com.elrelio.logic.sys.widget

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.common.ui.MainActivity
import com.elrelio.logic.module.study.ui.StudyCourseFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URI

/**
 * My courses (study tab, course page): while the stand-in is down the page's StateLayout shows
 * its error view; once it is back, the retry button reloads the course types into the content.
 */
@RunWith(RobolectricTestRunner::class)
class StateLayoutTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            AppDriver.startServer()
        }
    }

    private val port = URI(ApiStub.baseUrl()).port

    @After
    fun serverBack() {
        ApiStub.start(port)
    }

    @Test
    fun myCoursesShowTheErrorViewWhenTheStandInFailsAndReloadOnRetry() {
        val d = SharedTestKit.start().first

        // Stopped before the launch, so the page's first load fails and the error view appears.
        ApiStub.stop()
        val main = d.launch(Intent(AppDriver.app, MainActivity::class.java).putExtra("tab", 1).putExtra("subTab", 1)) as MainActivity
        var page: StateLayout? = null
        assertTrue(d.waitFor {
            // The fragment may sit in a child fragment manager and may have no view yet, so the
            // lookup is repeated on each poll.
            page = courseFragment(main.supportFragmentManager)?.view?.findViewById(R.id.state_layout)
            page?.state == StateLayout.STATE_ERROR
        })
        val retry = page!!.findViewById<TextView>(R.id.tv_state_retry)
        assertTrue(retry.isShown)
        assertEquals(AppDriver.app.getString(R.string.com_retry), retry.text.toString())

        ApiStub.start(port)
        d.tap(retry)
        // Both the state and the loaded course type are awaited, since the state alone does not
        // show that the data arrived.
        assertTrue(d.waitFor { page!!.state == StateLayout.STATE_CONTENT && "专业课" in d.visibleTexts(main) })
        assertEquals(View.GONE, page!!.findViewById<View>(R.id.ll_state_container).visibility)
    }

    /**
     * A depth-first search through each manager's fragments and their children; it returns the
     * first StudyCourseFragment found, or null when there is none.
     */
    private fun courseFragment(fm: FragmentManager): Fragment? {
        fm.fragments.forEach { f ->
            if (f is StudyCourseFragment) return f
            courseFragment(f.childFragmentManager)?.let { return it }
        }
        return null
    }
}
