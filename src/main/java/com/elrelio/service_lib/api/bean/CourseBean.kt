/*
 * Holds one course record as an immutable value object, grouping its price, purchase, timing and
 * display fields together.
 */
package com.elrelio.service_lib.api.bean

import java.io.Serializable

/**
 * Every property is nullable and has no default, so callers must pass every argument and
 * null-check each value they read. Java serialization succeeds only if whatever the Any-typed
 * fields and teacherList hold is itself serializable.
 */
data class CourseBean(
    val beginTime: Long?,
    val buyCnt: Int?,
    val buyCntName: String?,
    val courseShowStyle: Int?,
    val createTime: Any?,
    val creater: String?,
    val dxRole: String?,
    val id: Int?,
    val image: String?,
    val imgV51410: String?,
    val isBuy: Boolean?,
    val limitCnt: Int?,
    val originalPrice: Int?,
    val originalPriceName: String?,
    val relaType: Int?,
    val relaUrl: String?,
    val remark: String?,
    val role: String?,
    val routeUrl: String?,
    val salePrice: Int?,
    val salePriceName: String?,
    val searchSortId: Int?,
    val skuType: Int?,
    val sortFlag: Int?,
    val subtitle: String?,
    val teacherList: List<Any?>?,
    val title: String?,
    val trySee: Boolean?,
    val updateTime: Any?,
    val updater: String?,
    val version: Int?,
    val whetherUsed: Any?
) : Serializable
