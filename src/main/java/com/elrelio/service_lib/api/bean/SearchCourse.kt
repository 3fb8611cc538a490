/*
 * Holds one course returned by a search, with prices as both numbers and display names, purchase
 * state, teachers and optional labels. Two computed flags turn nullable promotion fields into
 * plain Booleans for callers.
 */
package com.elrelio.service_lib.api.bean

import com.elneren.common.ext.isTrue

data class SearchCourse(
    val buyCnt: Int,
    val buyCntName: String,
    val createTime: String,
    val creater: String,
    val debugMsg: String,
    val id: Int,
    val image: String,
    val isBuy: Boolean,
    val isDel: Int,
    val limitCnt: Int,
    val originalPrice: Int,
    val originalPriceName: String,
    val relaType: Int,
    val relaUrl: String,
    val remark: String,
    val salePrice: Int,
    val salePriceName: String,
    val skuType: Int,
    val subtitle: String,
    val tipMessage: String,
    val title: String,
    val trySee: Boolean,
    val updateTime: String,
    val updater: String,
    val version: Int,
    val dxRole: String?,
    val skuLabelList: List<String>?,
    val hbfqFreeNumMax: Int,
    val teacherList: List<Teacher>,
    val pintuanFlag: Boolean?,
    val reducetimeActive: ReduceTimeActive? = null,
) {
    /**
     * Turns the nullable pintuanFlag into a non-null Boolean through isTrue.
     */
    val isPintuan: Boolean
        get() = pintuanFlag.isTrue()
    /**
     * True whenever reducetimeActive is set, and it defaults to null when omitted.
     */
    val isReduceTime: Boolean
        get() = reducetimeActive != null
}
