/*
 * Lifecycle states of a download task, used by TaskQueue's status filters.
 */
package com.elrelio.logic.sys.vodDownload

enum class TaskStatus {
    WAIT,
    START,
    PROGRESS,
    PAUSE,
    FINISH,
    ERROR,DELETED
}
