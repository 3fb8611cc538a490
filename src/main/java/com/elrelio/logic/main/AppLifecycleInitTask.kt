/*
 * Synchronous main-process startup task at level 0 that hands the Application to AppLifecycle at
 * app start.
 */
package com.elrelio.logic.main

import android.app.Application

import com.elrelio.logic.sys.utils.AppLifecycle

class AppLifecycleInitTask : SyncInitTask() {

    override fun onlyMainProcess(): Boolean = true

    override fun level(): Int = 0

    override fun init(application: Application) {
        AppLifecycle.init(application)
    }
}
