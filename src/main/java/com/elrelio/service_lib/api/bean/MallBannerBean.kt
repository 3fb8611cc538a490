/*
 * Carries a mall banner's app and web images, link targets and timing, with every field nullable.
 */
package com.elrelio.service_lib.api.bean

data class MallBannerBean(
    val appImg: String?,
    val beginTime: Long?,
    val id: Int?,
    val name: String?,
    val relaId: Int?,
    val relaType: Int?,
    val relaUrl: String?,
    val showTime: String?,
    val sortFlag: Int?,
    val webImg: String?,
    val webRelaUrl: String?
)
