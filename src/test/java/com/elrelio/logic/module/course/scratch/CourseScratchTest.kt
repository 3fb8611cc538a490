package com.elrelio.logic.module.course.scratch

import android.content.Intent
import com.elrelio.apistub.ApiStub
import com.elrelio.logic.AppDriver
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity
import com.elrelio.logic.module.course.ui.RecentLiveActivity
import com.elrelio.logic.module.course.ui.SearchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CourseScratchTest {
    private fun open(cls: Class<*>, vararg extras: Pair<String, String>): AppDriver {
        AppDriver.startServer(); ApiStub.reset()
        val d = AppDriver()
        val i = Intent(RuntimeEnvironment.getApplication(), cls)
        extras.forEach { i.putExtra(it.first, it.second) }
        d.launch(i)
        d.waitFor(3000) { d.agreeConsentIfShown() }
        d.launch(i)
        d.waitFor(5000) { false }
        println("SCRATCH ${cls.simpleName} top=${d.top?.javaClass?.simpleName} texts=${d.top?.let { d.visibleTexts(it) }?.take(40)}")
        return d
    }

    @Test fun purchase() { open(CoursePurchaseActivity::class.java, "course_id" to "1002") }
    @Test fun lives() { open(RecentLiveActivity::class.java) }
    @Test fun search() { open(SearchActivity::class.java) }
}
