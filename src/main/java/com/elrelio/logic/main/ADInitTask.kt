/*
 * Synchronous startup task, limited to the main process, whose init step does no work.
 */
package com.elrelio.logic.main

import android.app.Application

class ADInitTask : SyncInitTask() {

    override fun onlyMainProcess(): Boolean = true

    override fun init(application: Application) {
    }
}
