/*
 * Groups new-content flags for three sections; only KeepLearn computes its flag, comparing its
 * stored timestamps with per-id times the caller supplies.
 */
package com.elrelio.service_lib.api.bean

data class NewFlag(
    val keepLearn: KeepLearn,
    val studyTool: StudyTool,
    var trainTask: TrainTask
) {
    data class KeepLearn(
        val name: String,
        val list: List<klTs>
    ) {
        data class klTs(
            val id: Int,
            val timeStamp: Long
        )

        fun hasNew(userRefreshTs: HashMap<Int, Long>?): Boolean {
            list.forEach {
                // A null map or missing id compares against 0, so timestamp 5 for an unseen id
                // returns true.
                if (it.timeStamp > (userRefreshTs?.get(it.id) ?: 0)) {
                    return true
                }
            }
            return false
        }
    }

    data class StudyTool(
        val name: String,
        val newFlag: Boolean
    )

    data class TrainTask(
        val name: String,
        val newFlag: Boolean,
        var showFlag: Boolean
    )
}
