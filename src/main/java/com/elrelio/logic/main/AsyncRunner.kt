/*
 * Runs the background startup tasks on an AsyncTask thread in ascending level order. Each task
 * gets its own try/catch on Throwable, so one failing task is only logged and the rest still run.
 */
package com.elrelio.logic.main

import android.app.Application
import android.os.AsyncTask

import com.elneren.common.util.logD
import com.elrelio.logic.sys.utils.printErrorLog

class AsyncRunner(
        private val application: Application,
        private val tasks: ArrayList<InitTask>
) : AsyncTask<Unit, Unit, Unit>() {
    override fun doInBackground(vararg params: Unit?) {
        logD("async init task start")
        if (tasks.size > 1) {
            // sortBy is stable, so tasks with equal level keep their list order.
            tasks.sortBy { it.level() }
        }
        tasks.forEach {
            try {
                it.init(application)
                logD("async init task success : ${it::class.java.name}")
            } catch (e: Throwable) {
                printErrorLog(e, "async init task error :")
            }
        }
        logD("async init task end")
    }
}
