/*
 * Builds one order payment event from an OrderInfo by deriving business type, price range, pay
 * method label and coupon usage, then hands the map to EventTrack.
 */
package com.elrelio.logic.sys.eventreport.umeng

import com.elrelio.logic.sys.eventreport.EventTrack
import com.elrelio.service_lib.api.bean.OrderInfo

/**统计用户下单的情况*/
object MBA_Order {

    /**订单支付上报*/
    fun reportOrderPayment(
        orderInfo: OrderInfo,
        payMethod: Int,
        couponId: String?,
        couponName: String?
    ) {
        /**业务类型，取第一个商品的 sku 类型名*/
        val businessType = orderInfo.itemList?.firstOrNull()?.sku?.typeName?:""
        /**本次订单的支付范围*/
        val paymentRange = if (payMethod==12) "" else //大师币不填充支付范围
            PaymentType.value(orderInfo.actualAmount/100f).priceName

        // A null or empty coupon id becomes 0, and 0 is what marks the coupon as unused in
        // is_coupon_used.
        val couponIdInt = if (couponId.isNullOrEmpty()) 0 else couponId.toInt()
        // The payment range above divides actualAmount by 100, so 45000 becomes 450.0 and reports
        // 300-599.99; pay method 12 skips ranging and sends an empty range.
        EventTrack.report("order_pyment", mutableMapOf(
            "business_type" to businessType,
            "order_id" to orderInfo.orderId,
            "payment_range" to paymentRange,
            "order_category" to orderInfo.orderTypeName,
            "payment_method" to fetchPayMethodName(payMethod),
            "coupon_id" to couponIdInt,
            "coupon_name" to (couponName ?: ""),
            "is_coupon_used" to (if (couponIdInt != 0) "是" else "否"),
            "product_id" to orderInfo.skuId,
            "product_name" to orderInfo.skuName
        ))
    }


    /**付款方式，购买时的支付方式，支付宝 / 微信 / 大师币 / 花呗*/
    private fun fetchPayMethodName(payMethod: Int): String {
        // Unlisted codes, such as 3, report 未知.
        return when (payMethod) {
            1 -> "支付宝"
            2 -> "微信"
            4 -> "花呗"
            12 ->"大师币"
            else -> "未知"
        }
    }

}
