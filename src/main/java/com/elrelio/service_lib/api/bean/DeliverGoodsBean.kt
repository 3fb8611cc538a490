/*
 * Non-null record of one shipment: recipient, courier, tracking numbers and tracking events, plus
 * a mutable isExpand flag.
 */
package com.elrelio.service_lib.api.bean

/**
 * isExpand is the only var; it defaults to false and is included in equals and hashCode.
 */
data class DeliverGoodsBean(
    val erpId: Int,               //发货id
    val addressDetail: String,    //详细收货地址信息
    val addressDetailShow: String,//详细收货地址信息+手机
    val addressMobile: String,    //收货人电话
    val addressName: String,      //收货人
    val deliveryTime: String,     //发货时间
    val deliveryTimeShow: String,     //物流时间
    val expressList: List<LogisticsTime>,       //物流轨迹列表
    val goodsList: List<String>,//商品类别("0号手机","1号手机")
    val logisticsCode: String,    //快递单号
    val logisticsName: String,    //快递公司名称
    val logisticsNo: String,      //快递单号
    val orderCode: String,         //订单号
    val expressLogo: String,      //快递公司logo
    var isExpand: Boolean = false  //物流是否展开
)
