/*
 * Groups a plan's stage list with a router URL and a purchased flag.
 */
package com.elrelio.service_lib.api.bean

data class AIStagePlan(
    val routerUrl: String?,
    val hasBuy: Boolean,
    val stageList: List<AIStagePlanDetail>?
)
