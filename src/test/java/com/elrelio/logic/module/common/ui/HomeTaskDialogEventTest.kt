/*
 * Checks that a bottom-float ad queued in HomeTaskDialog leaves the queue only when
 * CloseHomeDialogEvent arrives on the default EventBus tag. A post tagged "home_dialog" and an
 * unrelated BusEvent leave the ad in place, while the app's sendBus closes it and fires the
 * dismiss callback once.
 */
package com.elrelio.logic.module.common.ui

import android.app.Activity
import android.os.Looper
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.sys.sendBus
import com.elrelio.service_lib.api.bean.Ad
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.simple.eventbus.EventBus

@RunWith(RobolectricTestRunner::class)
class HomeTaskDialogEventTest {

    @Test
    fun closeEventPostedWithTheSubscriberTagClosesTheBottomAdAndNoOtherPostDoes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val closed = mutableListOf<MainDialogType>()
        // A bottom ad that runs for another day: it has no dialog and leaves the queue only
        // through CloseHomeDialogEvent.
        val ad = Gson().fromJson(
            """{"id":7,"expireTimestamp":${System.currentTimeMillis() + 86_400_000L}}""",
            Ad::class.java
        )
        // The dismiss callback records each closed dialog's type, so the list shows both what
        // closed and how many times.
        val tasks = HomeTaskDialog(activity).doOnDismiss { type, _ -> closed += type }
        tasks.addDialogToTask(MainDialogType.AdBottomFloat, ad)
        tasks.show()
        assertEquals(1, tasks.getDialogCount())

        EventBus.getDefault().post(CloseHomeDialogEvent(), "home_dialog")
        EventBus.getDefault().post(BusEvent(85, null))
        // Runs everything queued on the main looper before the checks, so the empty list means the
        // two posts were handled and ignored, not merely still pending.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<MainDialogType>(), closed)
        assertEquals(1, tasks.getDialogCount())

        // The app's sendBus posts with the default tag, the one @Subscriber onEvent listens on.
        CloseHomeDialogEvent().sendBus()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(MainDialogType.AdBottomFloat), closed)
        assertEquals(0, tasks.getDialogCount())
    }
}
