/*
 * Base for background startup tasks: main process only, level 0, and toString() as the task name.
 */
package com.elrelio.logic.main

abstract class AsyncInitTask : InitTask {
    override fun onlyMainProcess(): Boolean {
       return true
    }

    override fun level(): Int {
        return 0
    }

    override fun sync(): Boolean {
        return false
    }

    override fun asyncTaskName() = toString()
}
