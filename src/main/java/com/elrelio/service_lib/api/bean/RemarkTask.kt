/*
 * Holds a named task's remarks and whether it must be learned.
 */
package com.elrelio.service_lib.api.bean

data class RemarkTask(
    val isMustLearn: Boolean,
    val remarkList: List<TaskRemark>,
    val taskName: String
) {
}
