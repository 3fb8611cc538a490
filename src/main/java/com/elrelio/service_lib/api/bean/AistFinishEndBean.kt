/*
 * Immutable record of predicted logic, math, writing and overall scores with a route URL; every
 * field is nullable.
 */
package com.elrelio.service_lib.api.bean

data class AistFinishEndBean(
    val id: Int?,
    val predictLogic: Int?,
    val predictMath: Int?,
    val predictScore: Int?,
    val predictWriting: Int?,
    val remark: String?,
    val routerUrl: String?,
    val updateTime: Any?,
    val updater: String?,
    val userid: Int?,
    val version: Int?
)
