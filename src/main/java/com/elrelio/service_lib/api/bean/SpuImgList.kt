/*
 * Parcelable pair of one product detail image and its route address; @Parcelize generates the
 * parcel code.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SpuImgList(
    val detailImage: String,// 商品详情图
    val detailUrl: String// 商品详情路由地址
) : Parcelable
