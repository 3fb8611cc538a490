/*
 * Pairs a named task's TaskFile list with its isMustLearn flag and messages.
 */
package com.elrelio.service_lib.api.bean

data class FileTask(
    val debugMsg: String,
    val fileList: List<TaskFile>,
    val isMustLearn: Boolean,
    val taskName: String,
    val tipMessage: String
)
