/*
 * Immutable value holder for a plate record; the data class derives equals, hashCode and copy from
 * all fourteen non-nullable properties.
 */
package com.elrelio.service_lib.api.bean.aiEdu

data class Plate(
    val backgroundUrl: String,
    val curPlate: Boolean,
    val effectTime: String,//有效时间
    val guide: String,
    val id: Long,
    val isDel: Int,
    val isGxt: Boolean,
    val isShow: Int,
    val plateIntroduce: String,
    val plateName: String,
    val remark: String,
    val sortFlag: Int,
    val subject: Int,
    val coverUrl: String,
)
