/*
 * Holds one user's profile as plain values, with every field defaulting to an empty string or zero
 * so an instance can be built with no arguments; the var fields can be changed in place, and
 * masterClassifyName maps masterClassify to a string-resource label.
 */
package com.elrelio.service_lib.api.bean

import com.elneren.common.util.getString
import com.elrelio.service_lib.R

data class ProfileX(
    var avatar: String = "",
    val createTime: String = "",
    val creater: String = "",
    val gender: Int = 0,
    val genderName: String = "",
    val id: Int = 0,
    val intro: String = "",
    val isDel: Int = 0,
    var masterType: Int = 0,
    var masterTypeName: String = "",
    var mobile: String = "",
    val mobileArea: String = "",
    val mobileCityName: String = "",
    val mobileCityid: String = "",
    val mobileProvinceName: String = "",
    val mobileProvinceid: String = "",
    var nickname: String = "",
    val remark: String = "",
    var schoolName: String = "",
    val updateTime: String = "",
    val updater: String = "",
    val userid: Int = 0,
    val version: Int = 0,

    val roleEnum: Int = 0,
    var schoolId: Int = 0,
    var masterClassify: Int = 0,
    var aimScore: Int = 0
) {
    fun masterClassifyName(): String {
        // Only 0 gives the non-full-time label; any other value, such as 1 or -1, gives the
        // full-time label.
        return if (masterClassify == 0) getString(R.string.com_non_full_time) else getString(R.string.com_full_time)
    }
}
