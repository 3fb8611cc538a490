/*
 * Holds the process-wide Application, which init stores and also passes to ActivityUtils. Reading
 * app (or getApp()) before init throws, because the lateinit field is still unset.
 */
package com.elneren.common

import android.app.Application
import com.elneren.common.util.ActivityUtils

class Utils {
    companion object {
        private lateinit var application: Application
        fun init(application: Application) {
            Utils.application = application
            ActivityUtils.init(application)
        }

        val app: Application
            get() {
                return application
            }

        /** The getter form of app, for callers that write Utils.getApp(). */
        @JvmName("getApplication")
        fun getApp(): Application = application
    }
}
