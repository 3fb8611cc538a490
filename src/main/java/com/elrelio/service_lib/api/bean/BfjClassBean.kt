/*
 * Holds one class entry whose fields are all non-null and must be given at construction.
 */
package com.elrelio.service_lib.api.bean

data class BfjClassBean(
    val beginTime: Long,
    val classTime: String,
    val classTimeName: String,
    val gxtTitle: String,
    val isClass: Boolean,
    val taskTitle: String,
    val todayTaskStatus: Int
)
