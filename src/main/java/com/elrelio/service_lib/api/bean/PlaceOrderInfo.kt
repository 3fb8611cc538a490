/*
 * Holds the result of placing an order, where the order status arrives as text.
 */
package com.elrelio.service_lib.api.bean

/**
 * 下单返回
 */
data class PlaceOrderInfo(
    val orderProgress: String, // 订单状态
    val orderCode: String,
    val totalAmount: Int = 0,
    val orderId: Int,
    val orderTypeName: String,
){
    fun getOrderProgressInt(): Int{
        return try {
            orderProgress.toInt()
        } catch (e: Exception){
            // A non-numeric status such as "paid" makes toInt throw, so the caller gets 0 instead.
            0
        }
    }
}
