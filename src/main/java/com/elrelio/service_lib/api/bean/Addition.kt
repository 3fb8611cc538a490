/*
 * Describes one added item with names, images, type ids and a giveaway flag. Only route may be
 * null.
 */
package com.elrelio.service_lib.api.bean

data class Addition(
    val debugMsg: String,
    val h5SalePriceName: String,
    val id: Int,
    val image440: String,
    val imgV51410: String,
    val skuName: String,
    val tipMessage: String,
    val type: Int,
    val typeRelateId: Int,
    val isSaleGiveaway: Boolean,
    val route:String?//跳转路由
)
