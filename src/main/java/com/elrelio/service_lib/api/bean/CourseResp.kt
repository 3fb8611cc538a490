/*
 * Response holding course stages, an optional last video record and a hasStage flag.
 */
package com.elrelio.service_lib.api.bean

data class CourseResp(
    val stageChapterList: MutableList<CourseStage>,
    val lastVideoRecord: LastVideoRecord?,
    var hasStage: Boolean = false,
)
