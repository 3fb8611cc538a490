/*
 * Base for startup tasks that run on the main thread: main process only, level 0, and toString()
 * as the task name.
 */
package com.elrelio.logic.main

abstract class SyncInitTask : InitTask {

    override fun onlyMainProcess(): Boolean = true

    override fun level(): Int = 0

    override fun sync(): Boolean = true

    override fun asyncTaskName() = toString()
}
