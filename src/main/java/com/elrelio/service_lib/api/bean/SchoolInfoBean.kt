/*
 * Holds one school's display data for a list row; as a MultiItemEntity it can feed a multi-type
 * adapter, which asks each row for its view type.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * item data
 */
data class SchoolInfoBean(
    val id: Long = -1,
    val uniLogo: String? = null,
    val uniName: String? = null,
    val labelList: MutableList<String>? = null,
    val tuitionShow: String? = null,
    val isUpdate: Boolean,
    val hot: Boolean,
    var abbrName: String? = null,
    var regionName: String? = null,
    val cityList: String? = null,
) : MultiItemEntity {
    /**
     * Always returns 0, so every SchoolInfoBean shares one view type.
     */
    override fun getItemType(): Int {
        return 0
    }
}
