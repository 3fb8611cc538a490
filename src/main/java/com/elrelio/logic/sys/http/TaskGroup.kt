/*
 * Tracks appended tasks by hash-code key and calls the onFinish callback when size tasks were
 * appended and every key was removed again, so the callback must be set before the last remove.
 */
package com.elrelio.logic.sys.http

import com.elneren.common.util.logD

class TaskGroup(private val size: Int) {
    private var allFinished: (() -> Unit)? = null
    @Volatile
    private var count = 0
    private val list = ArrayList<String>(size)

    fun onFinish(allFinished: () -> Unit) {
        this.allFinished = allFinished
    }

    @Synchronized
    fun append(any: Any) {
        list.add(any.key())
        count++
        logD("append->size=$size,count=$count,key=${any.key()}")
    }

    @Synchronized
    fun remove(any: Any) {
        list.remove(any.key())
        logD("remove->size=$size,count=$count,key=${any.key()}")
        // With size 2, one append and its remove leave count at 1, so nothing fires until the
        // second pair is appended and removed.
        if (count == size && list.isEmpty()) {
            logD("allFinished->size=$size,count=$count")
            allFinished?.invoke()
        }
    }

    @Synchronized
    fun cancel() {
        list.clear()
        count = 0
    }

    private fun Any.key() = hashCode().toString()
}
