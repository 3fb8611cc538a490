/*
 * Holds one task's route URL, title and type name, each defaulting to null.
 */
package com.elrelio.service_lib.api.bean

data class AIClassHomeWork(
        val routeUrl: String? = null,
        val taskdTitle: String? = null,
        //AI任务题型名称
        val taskdTypeName: String? = null,
)
