/*
 * Holds one product SKU for the service API, with fields for price, stock, sale window, purchase
 * limits, Huabei instalments, coupons, service promises and customer-service WeChat text. Gson can
 * fill it from JSON, and only consultRoutePath is read from a differently named key, "routePath".
 * Two helpers derive state from the parsed fields: isFree checks salePrice and isReduceTime checks
 * whether a limited-time offer object is present. hasBuy is the only var, so it can be changed on
 * the same instance after parsing.
 */
package com.elrelio.service_lib.api.bean

import com.google.gson.annotations.SerializedName

/**
 * Many raw values have a String companion ending in Name, ShortName or Doc, held apart from the
 * raw value, and offlineTime and saleEndTime are typed Any, so code reading them must check the
 * type itself.
 */
data class Sku(
    val couponList: List<Coupon>,
    val canReturn: Boolean,
    val coinDeduct: Boolean,
    val coinDeductName: String,
    val createTime: String,
    val creater: String,
    val groupParentSkuList: List<Any>,
    val groupSku: Boolean,
    val groupSkuName: String,
    val groupSubSkuList: List<OrderGroupSubSkuListItem>,
    var hasBuy: Boolean,
    val id: Int,
    val imageUrls: String,
    val isDel: Int,
    val limitSku: Boolean,
    val limitSkuName: String,
    val limitNum: Int,
    val offlineTime: Any,
    val onlineTime: String,
    val originalPrice: Int,
    val originalPriceName: String,
    val originalPriceShortName: String,
    val pointDeduct: Boolean,
    val pointDeductName: String,
    val putaway: Boolean,
    val rebuyDeduct: Int,
    val rebuyDeductName: String,
    val remark: String,
    val saleEndTime: Any,
    val saleNum: Int,
    val saleNumName: String,
    val salePrice: Int,
    val salePriceName: String,
    val salePriceShortName: String,
    val saleStartTime: String,
    val skuCode: String,
    val skuName: String,
    val skuNameInfo: String?,
    val specification: String,
    val stock: Int,
    val type: Int,
    val typeName: String,
    val typeRelateId: Int,
    val unit: String,
    val updateTime: String,
    val updater: String,
    val userid: Int,
    val version: Int,
    val virSku: Boolean,
    val virSkuName: String,
    val saleStatus: Int, //销售状态
    val prePromoteDoc: String,
    val  preWechat: String,
    val  preWechatUrl: String,
    val  promoteDoc: String,
    val  wechat: String,
    val  wechatCrmKey: String?,
    val  wechatUrl: String,
    // 组队报名成功加微信文案
    val leadWechatTextPre: String,
    // 客服微信标题,组队报名成功success页到群聊
    val leadWechatTitlePre: String,
    // 购买权限  true.可购买,  false.禁止购买
    val limitBuyAuth: Boolean,
    // 限购文案
    val limitBuyDoc: String,
    // 限购url
    val limitBuyUrl:String,
    // 是否可分享
    val shareEnable: Boolean,
    // skuName
    val consultDoc: String,
    // 拼团-预售期-skuName
    val preConsultDoc: String,
    // 花呗分期-授信金额
    val hbfqFreeNum: String,
    // 花呗分期 小号折合金额
    val hbfqNum: String,
    // 花呗分期 免息期数
    val hbfqFreeNumList: List<Int>,
    // 花呗分期 额度 最大 免息数
    val hbfqFreeNumMax: Int,
    // 服务安全承诺文案列表,skuCommitVOList
    val serviceSecurityList: List<ServiceSecurity>,
    // 客服微信路由
    @SerializedName("routePath")
    val consultRoutePath: String,
    // 是否是团购服务
    val singleSaleFlag: Boolean?,
    val leadWechatTitleAfter: String,
    val leadWechatTextAfter: String,
    val relaSkuList: List<RelaSkuItem> = ArrayList(),
    val reducetimeActive: ReduceTimeActive? = null, //若有，代表该sku已开始进行限时特惠

    val validTimeName: String = "", //如：有效期3个月
    val payEnable: Boolean = false
){
    // Zero or negative salePrice counts as free, so salePrice 0 gives true and 1 gives false,
    // while originalPrice and coupons play no part.
    val isFree: Boolean get() {
        return salePrice <= 0
    }

    // True only when a ReduceTimeActive object is present, and it defaults to null when the
    // constructor gets no value for it.
    val isReduceTime: Boolean get() {
        return reducetimeActive != null
    }
}
