/*
 * Registry contract: listeners register for one task id or for all tasks, and receive task
 * notifications.
 */
package com.elrelio.logic.sys.vodDownload

interface Subject {
    fun registerObserver(observer: Observer)

    fun registerObserver(taskId: String, observer: Observer)

    fun removeObserver(taskId: String, observer: Observer)

    fun removeObserver(observer: Observer)

    fun notifyObservers(task: DownloadTask)

    fun clearObservers()
}
