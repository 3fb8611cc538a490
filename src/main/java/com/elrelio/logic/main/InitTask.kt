/*
 * A startup task that MbaApp runs: sync() tasks on the main thread in level() order, the others
 * through AsyncRunner; onlyMainProcess() tasks are skipped in other processes.
 */
package com.elrelio.logic.main

import android.app.Application

interface InitTask {

    fun onlyMainProcess(): Boolean

    fun level(): Int

    fun sync(): Boolean

    fun asyncTaskName(): String

    fun init(application: Application)
}
