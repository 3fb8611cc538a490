package com.elrelio.logic.diag

import com.elrelio.logic.AppDriver
import com.elrelio.logic.module.common.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiagStartTest {
    @Test
    fun start() {
        AppDriver.startServer()
        val d = AppDriver()
        d.launch()
        d.waitFor(20_000) {
            if (d.agreeConsentIfShown()) {
                d.settle(1500)
                Thread.setDefaultUncaughtExceptionHandler { t, e -> System.out.println("UNCAUGHT on ${t.name}"); e.printStackTrace(System.out) }
            }
            (d.top as? com.elrelio.logic.module.common.ui.ChooseProjectActivity)?.let { d.clickId(it, com.elrelio.logic.R.id.btn_enter_app) }
            d.top is MainActivity
        }
        d.settle(5000)
        println("TOP ${d.top}")
        println("TEXTS ${d.visibleTexts()}")
    }
}
