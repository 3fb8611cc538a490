/*
 * Holds one course's note summary as plain values: its id and title, three separate note counts,
 * the debugMsg and tipMessage strings, an update time and a route URL.
 */
package com.elrelio.service_lib.api.bean

data class MineNoteCourse (
    val courseId: Int,
    val courseNoteCount: Int,
    val courseManageNoteCount: Int,
    val courseManageNoteTotalCount: Int,
    val courseTitle: String,
    val debugMsg: String,
    val tipMessage: String,
    val updateTime: String,
    val routeUrl: String,
)
