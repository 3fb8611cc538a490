/*
 * Immutable record of one item's display text, images, routes and an optional nested Sku of sale
 * details; its only logic turns the integer isNew into a boolean.
 */
package com.elrelio.service_lib.api.bean

data class ClockTrain(
    val id: Int,
    val title: String,
    val subtitle: String,
    val tipMessage: String,
    val coverImage: String,
    val debugMsg: String,
    val introImage: String,
    val shareImage: String,
    val routeUrl: String,
    val isNew: Int,
    val taskRouteUrl: String,
    val sku: Sku?,
    val coverImageV51410: String
) {
    /**
     * True only when isNew is exactly 1; any other value, such as 0 or 2, reads as not new.
     */
    fun getNewFlag() = isNew == 1
    data class Sku(
        val debugMsg: String,
        val h5SalePriceName: String,
        val hasBuy: Boolean,
        val id: Int,
        val image440: String,
        val prePromoteDoc: String,
        val preWechat: String,
        val preWechatUrl: String,
        val promoteDoc: String,
        val saleNumName: String,
        val salePrice: Int,
        val salePriceName: String,
        val saleStatus: String,
        val skuName: String,
        val tipMessage: String,
        val type: Int,
        val typeRelateId: Int,
        val wechat: String,
        val wechatUrl: String
    )
}
