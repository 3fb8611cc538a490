/*
 * From its screens: the teacher-correction detail and the paid correction service,
 * whose task list stays empty while nothing has been bought.
 */
package com.elrelio.logic.module.correct

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.AppDriver
import com.elrelio.logic.R
import com.elrelio.logic.module.correct.adapter.CorrectAdapter
import com.elrelio.logic.module.correct.ui.CorrectListActivity
import com.elrelio.logic.module.correct.ui.CorrectListFragment
import com.elrelio.logic.module.question.QuestionTestKit
import com.elrelio.logic.module.question.QuestionTestKit.await
import com.elrelio.logic.module.question.QuestionTestKit.awaitText
import com.elrelio.logic.module.question.ui.CorrectingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CorrectionServiceTest {

    @Test
    fun correctionDetailShowsTheServiceAndTheUnpaidTaskListIsEmpty() {
        // Only the driver of the returned triple is used here.
        val (driver, _, _) = QuestionTestKit.startLoggedIn()
        // The detail screen is launched directly, with its route in the url extra (id 1), not
        // through routing.
        driver.launch(Intent(AppDriver.app, CorrectingActivity::class.java).putExtra("url", "mbalogic://mba/correction?id=1"))
        await<CorrectingActivity>(driver)
        assertTrue(awaitText(driver, "名师写作批改"))

        // The task list, unlike the detail, is reached by routing its link.
        QuestionTestKit.route(driver, "mbalogic://mba/writing_correct")
        val list = await<CorrectListActivity>(driver)
        // The first CorrectListFragment attached to the list activity is the page checked; first()
        // throws if none is attached.
        val page = list.supportFragmentManager.fragments.filterIsInstance<CorrectListFragment>().first()
        // The fragment's view may not exist yet when the activity shows, so the test waits for it
        // before reading texts or views.
        assertTrue(driver.waitFor { page.view != null })
        assertTrue(awaitText(driver, "暂无批改任务"))
        // The empty-list text alone does not show the adapter's state, so its data is checked to
        // hold zero items.
        assertEquals(0, (page.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as CorrectAdapter).data.size)
    }
}
