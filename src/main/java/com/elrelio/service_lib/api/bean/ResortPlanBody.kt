/*
 * Carries two optional lists of SortPlan entries for reordering.
 */
package com.elrelio.service_lib.api.bean

data class ResortPlanBody(
        val list: List<SortPlan>?=null,

        val lessonList: List<SortPlan>?=null
){
    /**
     * Only sortFlag is required; both identifiers may be omitted.
     */
    data class SortPlan(
            val courseId: String?=null,
            val dxRole: String?=null,

            val sortFlag: Int

    )
}
