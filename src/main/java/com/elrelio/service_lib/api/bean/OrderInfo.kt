/*
 * Holds one order as a single data class, with its address, amounts and display names, payment
 * options, coupons, items, sub-orders, express, group-buy and share details; the @SerializedName
 * annotation shows it is filled by Gson, which reads the JSON key "routePath" into
 * consultRoutePath. Callers read the fields directly, or ask the computed getters for status flags
 * that are worked out from the numeric code fields on every call. Only orderTypeName, orderCode
 * and orderId are var, so those three can change after the object is built.
 */
package com.elrelio.service_lib.api.bean

import com.google.gson.annotations.SerializedName

/**
 * Because this is a data class, equals, hashCode and copy cover every constructor parameter, the
 * three vars included, so changing orderCode changes equality. No flag is stored; each getter
 * compares a code field on every read. For example, with orderProgress 0 and orderSource 9,
 * isUnPay, isArtificial and isArtificialUnPay are all true, while orderSource 1 leaves only
 * isUnPay true. isSeckill needs orderType 4, and isRMBPay needs skuPayType 1.
 */
data class OrderInfo(
        val addressMobile: String,
        val addressName: String,
        val addressDetail: String,

        val addressId: Int,

        val activeDeductAmount: Int = 0,
        val payTime: String = "",
        val freight: Int = 0,
        val pointDeductAmount: Int = 0,
        val remark: String = "",
        val userid: Int = 0,
        val updater: String = "",

        val buyerRemark: String = "",
        val orderTime: String = "",
        val payAmount: Int = 0,
        val payAmountName: String = "",
        val coinDeductAmount: Int = 0,
        val pointDeductNum: Int = 0,
        val couponDeductAmount: Int = 0,
        val couponDeductAmountName: String = "",

        val couponList: List<UserCoupon>?,
        val id: Int = 0,
        val finishTime: String = "",
        val orderSource: Int = 0,
        val orderType: Int = 0,
        var orderTypeName: String = "",

        val coinDeductNum: Int = 0,
        val coinDeductAmountName: String = "",
        val payMode: Int = 0,
        val payModeName: String = "",
        val payModeList: List<Int>,

        val actualAmount: Int = 0,
        val actualAmountName: String = "",

        val mobile: String = "",
        val updateTime: String = "",
        val userCouponId: Int = 0,
        val couponName: String = "",
        val tipMessage: String = "",
        val rebuyDeductAmount: Int = 0,
        val rebuyDeductAmountName: String = "",
        val version: Int = 0,
        val sellerRemark: String = "",

        val totalAmount: Int = 0,
        val totalAmountName: String = "",
        val createTime: String = "",
        val creater: String = "",
        val orderProgress: Int = 0,
        val itemList: List<ItemListItem>?,
        val additionList: List<ItemListItem>?,

        var orderCode: String = "",
        var orderId: Int = 0,
        val orderProgressName: String = "",

        val isDel: Int = 0,
        val useCoinDeduct: Boolean,
        val expressCode: String = "",
        val expressShowName: String = "",
        val expressDetailUrl: String = "",

        val hbFqNum: Int = 0,
        val hbFqAmount: Int = 0,
        val hbFqAmountName: String = "",
        val hbFqServiceAmount: Int = 0,
        val hbfqInfoList: List<FenQi>?,
        val protocolDoc: String = "",
        val protocolSelected: Boolean? = null,
        val skuType: Int,
        val skuId: Int,
        val skuName: String,

        val wechat: String,
        val wechatUrl: String,
        val wechatUrlAfter: String,
        val consultDoc: String,

        val promoteDoc: String,

        @SerializedName("routePath")
        val consultRoutePath: String,

        val subOrderList: List<SubOrder>,
        val refundOrder: Boolean,

        val refundStatus: Int,

        val pintuan: PinTuan?,
        val relaUrl: String,

        val shareInfo: ShareInfo?,

        val expressFlag: Boolean,
        val dsbCnt: String,

        val skuPayType: Int,
        val refundNotice: String?

) {
    //秒杀订单
    val isSeckill: Boolean
        get() = orderType == 4

    //未付款
    val isUnPay: Boolean
        get() = orderProgress == 0

    //人工订单未付款
    val isArtificialUnPay: Boolean
        get() = orderProgress == 0 && orderSource == 9

    //是否人工
    val isArtificial: Boolean
        get() = orderSource == 9

    //是否人民币
    val isRMBPay: Boolean
        get() = skuPayType == 1

}
