package com.elrelio.logic.sys.pay

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AliCashierNotPaidTest {

    @Test
    fun alipayPaymentEndsInPayErrNeverInPaySuccess() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var paid = false
        var error: String? = null

        AliCashier().setCallback(object : PayResultCallback {
            override fun onPaySuccess() { paid = true }
            override fun onPayErr(err: String) { error = err }
        }).pay(activity, "biz_content=order-1")

        // payV2 runs on the cashier's worker thread and hands its result back to the main looper.
        val deadline = System.currentTimeMillis() + 5000
        while (error == null && !paid && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertFalse(paid)
        assertNotNull("the payment must end in onPayErr", error)
    }
}
