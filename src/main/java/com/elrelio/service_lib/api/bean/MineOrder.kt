/*
 * Holds one order record and derives display values from its integer codes on every read:
 * pintuanUserId above 0 marks a pintuan order, pintuanStatus picks a label, and orderProgress 0
 * means unpaid.
 */
package com.elrelio.service_lib.api.bean

data class MineOrder(
    val buyNum: Int,
    val createTime: String,
    val creater: String,
    val id: Int,
    val imageUrls: String,
    val isDel: Int,
    val orderCode: String,
    val orderProgress: Int,
    val orderProgressName: String,
    val payAmount: Int,
    val payAmountName: String,
    val remark: String,
    val salePrice: Int,
    val salePriceName: String,
    val skuName: String,
    val tipMessage: String,
    val updateTime: String,
    val updater: String,
    val userid: Int,
    val version: Int,
    val pintuanUserId: Int,             	// 是否是拼团	0：普通   >0：拼团
    val pintuanStatus: Int,					//拼团状态		1、拼团中 2、拼团成功	3、拼团失败
    val expressFlag: Boolean
) {
    val isSpelling: Boolean
        get() = pintuanUserId > 0

    // 拼团状态--拼团中,拼团成功,拼团失败
    val spellingStatusText: String
        get() = when(pintuanStatus) {
            1 -> "拼团中"
            2 -> "拼团成功"
            // Any other status, 0 included, gives an empty label, and spellingFailure() returns
            // true for it as well.
            3 -> "拼团失败"
            else -> ""
        }

    // 拼团失败
    fun spellingFailure(): Boolean = pintuanStatus != 1 && pintuanStatus != 2

    val isUnpPay: Boolean
        get() = orderProgress == 0
}
