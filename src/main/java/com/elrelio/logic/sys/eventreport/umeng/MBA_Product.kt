/*
 * Reports a product detail view through EventTrack with sku and spu ids and names plus a price
 * bucket from salePrice divided by 100, so 29900 becomes 299.0 and reports 0-299.99.
 */
package com.elrelio.logic.sys.eventreport.umeng

import com.elrelio.logic.sys.eventreport.EventTrack
import com.elrelio.service_lib.api.bean.MbaMallDetail

/**统计用户浏览各种商品的情况*/
object MBA_Product {
    /**商品浏览上报*/
    fun reportProductBrowsing(detail: MbaMallDetail) {
        EventTrack.report("product_browsing", mutableMapOf(
            "business_type" to (detail.typeName?:""),
            "product_id" to detail.skuId,
            "product_name" to detail.skuName,
            "shelf_id" to detail.spuId,
            "shelf_name" to detail.spuName,
            "price_range" to PaymentType.value(detail.salePrice/100f).priceName
         ))
    }
}
