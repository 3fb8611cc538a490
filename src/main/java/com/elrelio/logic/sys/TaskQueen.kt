/*
 * Runs Tasks one at a time in append order. The head task runs, and the next one starts only when
 * the running task calls finish, which removes it from the list.
 */
package com.elrelio.logic.sys

import java.util.LinkedList

class TaskQueen {

    class Task(val tag: String? = null, private val runnable: (Task) -> Unit) {

        var onFinish: ((Task) -> Unit)? = null
        var onCancel: ((Task) -> Unit)? = null

        fun start() = runnable.invoke(this)

        fun finish() {
            onFinish?.invoke(this)
        }

        fun cancel() {
            onCancel?.invoke(this)
        }

    }

    private val tasks = LinkedList<Task>()

    @Synchronized
    fun append(task: Task) {
        // A task whose non-null tag is already queued is dropped; untagged tasks are never
        // deduplicated.
        if (task.tag?.run { tasks.any { it.tag == this } } == true) return
        task.onFinish = { next(it) }
        task.onCancel = { cancel(it) }
        tasks.add(task)
        // Only the first task added to an empty queue is started here; later tasks wait for next.
        if (tasks.size == 1) start()
    }

    @Synchronized
    fun start() {
        tasks.firstOrNull()?.start()
    }

    @Synchronized
    private fun next(task: Task) {
        tasks.remove(task)
        start()
    }

    @Synchronized
    private fun cancel(task: Task) {
        tasks.remove(task)
    }

}
