package com.elrelio.service_lib.api.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

// 优惠活动实体类
@Parcelize
data class ReduceTimeActive(
    val priceReduce: Int,
    val priceReduceName: String,
    val activeStatus: Int,
    val activeType: Int,
    val couponId: Int,
    val endTime: String,
    val salePrice: Int,
    val salePriceName: String,
    val originalPrice: Int,
    val originalPriceName: String
): Parcelable
