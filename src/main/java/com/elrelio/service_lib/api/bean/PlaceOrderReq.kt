/*
 * Holds the fields of an order-placement request as a data class, with defaults for all fields
 * except skuId and payMode.
 */
package com.elrelio.service_lib.api.bean

/**
 * Callers must pass skuId and payMode; hbFqNum is the only var, so it alone can be changed after
 * construction.
 */
data class PlaceOrderReq(
    val addressId: Int = 0,
    val skuId: String,
    val payMode: Int = 0,
    val useCoin: Boolean = false,
    val userCouponId: String? = "", //优惠券id
    val buyerRemark: String? = "", //留言
    val sellerRemark: String? = "", //商家留言
    val extendParam: String? = "",
    var hbFqNum: Int = 0,
    val pintuanId: Long = 0, //拼团活动id
    val pintuanGroupId: Long = 0, //拼团分组id
    val orderCode: String? = "", //订单编码
    val shareId: String = "",
    val shareType: String = "",
    val email: String = "",
    val num: Int = 1
)
