/*
 * Shows MessageDialog2 on an Activity and looks for its texts under the activity's own decor view.
 * After show, the title and message are found there. After the conform tap, the callback has run
 * once and those texts are gone. Between steps, runFrames advances the main looper by one second
 * so that show and dismiss can finish.
 */
package com.elrelio.common.ui.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrelio.common.ui.R
import com.elrelio.logic.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MessageDialog2LayerTest {

    private fun runFrames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * A depth-first search for a TextView whose text equals the given string exactly. It returns
     * the first match, or null if there is none.
     */
    private fun findText(root: View, text: String): TextView? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun dialogShowsItsLayoutOverTheActivityAndItsConformButtonDismissesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val decor = activity.window.decorView
        var conformed = 0
        val dialog = MessageDialog2(activity)
            .setTitle("开启通知")
            .setMsg("及时收到课程提醒")
            .setConformText("去开启")
            .doOnConform {
                conformed++
                dismiss()
            }
        dialog.show()
        runFrames()

        assertTrue(dialog.isShown)
        assertNotNull(findText(decor, "开启通知"))
        assertNotNull(findText(decor, "及时收到课程提醒"))
        val conform = dialog.requireView<TextView>(R.id.tv_conform)
        assertEquals("去开启", conform.text.toString())
        // The cancel button stays visible even though no cancel text or callback was set.
        assertEquals(View.VISIBLE, dialog.requireView<View>(R.id.tv_cancel).visibility)

        AppDriver().tap(conform)
        runFrames()

        assertEquals(1, conformed)
        assertFalse(dialog.isShown)
        // After dismiss, the title is no longer anywhere under the decor view.
        assertNull(findText(decor, "开启通知"))
    }
}
