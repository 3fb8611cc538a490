/*
 * Sends download task updates to listeners tied to one task id and to global listeners that hear
 * every task. notifyObservers reads the task's current state and calls the matching Observer
 * method, first on that task's own listeners and then on the global ones. Both registries live in
 * the companion, so every ObserverManager instance shares them, and clearObservers empties them
 * for all. Listener lists are copy-on-write, so a listener can register or remove itself during a
 * callback without disturbing the loop.
 */
package com.elrelio.logic.sys.vodDownload

import androidx.collection.SimpleArrayMap
import com.elneren.common.util.logD
import java.util.concurrent.CopyOnWriteArrayList

class ObserverManager : Subject {
    companion object {
        /**
         * Maps a task id to its own listeners; shared by all instances.
         */
        private val taskObservers: SimpleArrayMap<String, CopyOnWriteArrayList<Observer>> = SimpleArrayMap()
        private val tasksObservers = CopyOnWriteArrayList<Observer>()
    }


    override fun registerObserver(taskId: String, observer: Observer) {
        // Reuses the list already stored for this id or starts a new one; an observer already in
        // it is ignored, so it is notified once per event.
        val observers: CopyOnWriteArrayList<Observer> = if (taskObservers.containsKey(taskId)) {
            taskObservers[taskId] ?: CopyOnWriteArrayList()
        } else {
            CopyOnWriteArrayList()
        }
        if (observers.contains(observer)) {
            return
        }
        observers.add(observer)
        taskObservers.put(taskId, observers)
    }

    override fun registerObserver(observer: Observer) {
        if (!tasksObservers.contains(observer)) {
            tasksObservers.add(observer)
        }
    }

    /**
     * The task's entry stays in the map even when its list ends up empty.
     */
    override fun removeObserver(taskId: String, observer: Observer) {
        if (taskObservers.containsKey(taskId)) {
            val observers: CopyOnWriteArrayList<Observer>? = taskObservers[taskId]
            if (observers != null) {
                if (observers.contains(observer)) {
                    observers.remove(observer)
                }
            }
        }
    }

    override fun removeObserver(observer: Observer) {
        tasksObservers.remove(observer)
    }

    override fun notifyObservers(task: DownloadTask) {
        if (!taskObservers.isEmpty() && taskObservers.containsKey(task.taskId())) {
            taskObservers[task.taskId()]?.apply {
                notifyTaskObservers(task, this)
            }
        }

        if (tasksObservers.isNotEmpty()) {
            logD("------------------------- notifyObservers ${task.taskState()}")
            notifyTaskObservers(task, tasksObservers)
        }
    }

    override fun clearObservers() {
        taskObservers.clear()
        tasksObservers.clear()
    }


    /**
     * Only global listeners receive onDeleteAll; per-task listeners are not told.
     */
    fun notifyDeleteAllTask() {
        if (tasksObservers.isNotEmpty()) {
            tasksObservers.forEach { it.onDeleteAll() }
        }
    }

    /**
     * A state not listed below falls into the empty branch, and no one is notified.
     */
    private fun notifyTaskObservers(task: DownloadTask, observers: CopyOnWriteArrayList<Observer>) {
        when (task.taskState()) {
            TaskStatus.START -> {
                observers.forEach { it.onStart(task) }
            }
            TaskStatus.PROGRESS -> {
                observers.forEach { it.onProgress(task) }
            }
            TaskStatus.PAUSE -> {
                observers.forEach { it.onPause(task) }
            }
            TaskStatus.FINISH -> {
                observers.forEach { it.onFinish(task) }
            }
            TaskStatus.ERROR -> {
                // The error callback always gets an empty message from this path.
                observers.forEach { it.onError(task, "") }
            }
            TaskStatus.WAIT -> {
                observers.forEach { it.onWait(task) }
            }
            TaskStatus.DELETED -> {
                observers.forEach { it.onDeleted(task) }
            }
            else -> {
            }
        }
    }
}
