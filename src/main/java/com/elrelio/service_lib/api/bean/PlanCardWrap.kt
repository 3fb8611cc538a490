/*
 * Groups lesson missions, plan cards and one primary card; each part may be null.
 */
package com.elrelio.service_lib.api.bean

data class PlanCardWrap(
    val lessonMission: List<LessonPlanPreResp>?,
    val planMission: List<PlanCardBean>?,
    val primaryMisson: PlanCardBean?
)
