/*
 * Groups a named task's exam list with its flags and messages.
 */
package com.elrelio.service_lib.api.bean

data class ExamTask(
        val debugMsg: String,
        val examList: List<TaskExam>,
        val isMustLearn: Boolean,
        val taskName: String,
        val tipMessage: String
)
