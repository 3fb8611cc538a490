/*
 * Holds a payment order's amounts, SKU details and follow-up links as one immutable value.
 */
package com.elrelio.service_lib.api.bean

import com.google.gson.annotations.SerializedName

data class PayOrderAfter(
    val orderCode:String,
    val totalAmount:Int,
    val payAmount:Int,
    val payAmountName:String,
    val promoteDoc:String,
    val skuId:Int,
    val skuName:String,
    val wechatNum:String,
    val skuType:Int,
    val wechatUrl:String,
    val callbackUrl:String,
    val skuImg:String,
    @SerializedName("routePath")
    val consultRoutePath: String,
    val pintuanUserId:Int
)
