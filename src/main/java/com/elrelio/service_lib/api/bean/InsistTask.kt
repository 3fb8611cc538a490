/*
 * Pairs a subject with up to six nullable task parts, each of which may be absent.
 */
package com.elrelio.service_lib.api.bean

data class InsistTask(
    val courseTask: CourseTask?,
    val examTask: ExamTask?,
    val exercisesTask: ExercisesTask?,
    val fileTask: FileTask?,
    val liveTask: LiveTask?,
    val remarkTask: RemarkTask?,
    val subject: Int,
    val subjectName: String,
    var isCurrentDay: Boolean
)
