/*
 * Holds one exam task entry with its timing and status, reported as itemType 1 among
 * InsistTaskSuper entries.
 */
package com.elrelio.service_lib.api.bean

data class TaskExam(
    val debugMsg: String,
    val endTime: String,
    val examId: Int,
    val examIntervalTime: String,
    val examName: String,
    val examStatus: Int,
    val routeUrl: String,
    val startTime: String,
    val tipMessage: String,
    override var fold: FoldState?
) : InsistTaskSuper {
    override fun getItemType(): Int
        = 1
}
