/*
 * Data holder for one order's delivery details; every field is nullable, with per-shipment entries
 * carried in list.
 */
package com.elrelio.service_lib.api.bean

data class DatumExpressBean(
    val addressDetail :String?,
    val addressMobile :String?,
    val addressName :String?,
    val beginTime :Long?,
    val deliveryFlag :Boolean?,
    val list :List<DatumExpressListBean>?,
    val orderCode :String?,
    val orderType :Int?,
    val skuName :String?
)
