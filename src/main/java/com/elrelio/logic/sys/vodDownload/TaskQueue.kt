/*
 * Keeps download tasks keyed by task id in one process-wide map shared by every TaskQueue
 * instance. Tasks are added once, removed by id or object, and read back either singly or as lists
 * filtered by their current TaskStatus. Each list query works on a copy of the values taken in
 * insertion order.
 */
package com.elrelio.logic.sys.vodDownload

import java.util.Collections

/**
 * 下载队列
 *
 */
class TaskQueue {

    companion object {
        /**
         * Lives in the companion, so all instances see the same tasks; LinkedHashMap keeps
         * insertion order and the wrapper synchronizes each single call.
         */
        private val taskHashMap = Collections.synchronizedMap<String, DownloadTask>(
                LinkedHashMap()
        )
    }


    /**
     * 添加task 到队列
     *
     * @param task
     */
    fun addTask(task: DownloadTask) {

        // A duplicate id is ignored, so the first task registered under it stays.
        if (taskHashMap.containsKey(task.taskId())) {
            return
        }
        taskHashMap[task.taskId()] = task // 添加到队列
    }

    /**
     * 移除task
     *
     * @param task 下载任务
     */
    fun removeTask(task: DownloadTask): Boolean {
        return removeTask(task.taskId())
    }

    /**
     * 移除task
     *
     * @param taskId 下载任务
     */
    fun removeTask(taskId: String): Boolean {
        if (taskHashMap.containsKey(taskId)) {
            taskHashMap.remove(taskId)
        }
        // Returns true whether or not the id was present.
        return true
    }

    /**
     * 清空task
     */
    fun removeAllTask(): Unit {
        taskHashMap.clear()
    }

    /**
     * 判断task 是否存在
     *
     * @param taskId
     */
    fun isTaskExist(taskId: String): Boolean {
        return taskHashMap.containsKey(taskId) && taskHashMap[taskId] != null
    }

    /**
     * 查找task
     *
     * @param taskId
     */
    fun queryTask(taskId: String): DownloadTask? {
        if (taskHashMap.containsKey(taskId)) {
            return taskHashMap[taskId]
        }
        return null
    }

    /**
     * 查找task
     *
     * @param taskId
     */
    fun getTaskById(taskId: String): DownloadTask {
        // Unlike queryTask, throws a NullPointerException when the id is absent.
        return taskHashMap[taskId]!!
    }

    /**
     * 查找所有task
     *
     * @return List<DownloadTask>
     */
    fun queryTasks(): List<DownloadTask> {
        // Copies the values in insertion order; later changes to the map don't alter the returned
        // list.
        return taskHashMap.values.toList()
    }


    /**
     * 查找所有下载完成的task
     *
     * @return List<DownloadTask>
     */
    fun queryCompleteTask(): List<DownloadTask> {
        return queryTasks().filter { it.taskState() === TaskStatus.FINISH }

    }

    /**
     * 查找所有暂停的task
     *
     * @return List<DownloadTask>
     */
    fun queryPauseTask(): List<DownloadTask> {
        return queryTasks().filter { it.taskState() === TaskStatus.PAUSE }

    }


    /**
     * 查找所有下载进度的task
     *
     * @return List<DownloadTask>
     */
    fun queryLoadingTask(): List<DownloadTask> {
        // Counts both START and PROGRESS as loading, so a task just started is included before its
        // first progress update.
        return queryTasks().filter { it.taskState() === TaskStatus.PROGRESS || it.taskState() === TaskStatus.START }
    }

    /**
     * 查找所有等待task
     *
     * @return List<DownloadTask>
     */
    fun queryWaitTask(): List<DownloadTask> {
        return queryTasks().filter { it.taskState() === TaskStatus.WAIT }
    }


    /**
     * 查找所有出错的task
     *
     * @return List<DownloadTask>
     */
    fun queryErrorTask(): List<DownloadTask> {
        return queryTasks().filter { it.taskState() === TaskStatus.ERROR }
    }

    /**
     * 查找所有已删除的task
     *
     * @return List<DownloadTask>
     */
    fun queryDeleteTask(): List<DownloadTask> {
        return queryTasks().filter { it.taskState() === TaskStatus.DELETED }
    }

}
