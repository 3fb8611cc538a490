/*
 * Carries a recommended item's fields in flat form. Unlike CourseRecommend, pintuanFlag and
 * routeUrl are non-null here, and it has no derived flags.
 */
package com.elrelio.service_lib.api.bean

/**
 * skuLabelList defaults to a new empty list when the argument is omitted.
 */
data class CourseRecommendVo(
    val buyCnt: Int,
    val buyCntName: String,
    val hbfqFreeNumMax: Int,
    val imgV51410: String,
    val isBuy: Boolean,
    val limitCnt: Int,
    val originalPrice: Int,
    val originalPriceName: String,
    val pintuanFlag: Boolean,
    val reducetimeActive: ReduceTimeActive? = null,
    val relaType: Int,
    val relaUrl: String,
    val routeUrl: String,
    val salePrice: Int,
    val salePriceName: String,
    val skuLabelList: List<String> = arrayListOf(),
    val skuType: Int,
    val subtitle: String,
    val title: String,
    val trySee: Boolean
)
