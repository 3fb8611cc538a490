/*
 * Holds one recommended course's display and pricing data, with two derived flags computed from
 * nullable fields. Only reducetimeActive, routeUrl, pintuanFlag and skuLabelList may be null.
 */
package com.elrelio.service_lib.api.bean

import com.elneren.common.ext.isTrue

data class CourseRecommend(
    val isBuy: Boolean,
    val salePriceName: String,
    val salePrice: Int,
    val title: String,
    val trySee: Boolean,
    val subtitle: String,
    val buyCntName: String,
    val id: Int,
    val routeUrl: String? = null,
    val teacherList: List<Teacher>,
    val skuLabelList: List<String>?,
    val hbfqFreeNumMax: Int,
    val originalPrice: Int,
    val originalPriceName: String,
    val pintuanFlag: Boolean?,
    val reducetimeActive: ReduceTimeActive? = null
) {
    /**
     * Recomputed from pintuanFlag on every read and never stored, so copy() keeps it in step.
     */
    val isPintuan: Boolean
        get() = pintuanFlag.isTrue()
    /**
     * True whenever any ReduceTimeActive is present, whatever its contents.
     */
    val isReduceTime: Boolean
        get() = reducetimeActive != null
}
