/*
 * Combines a school's logo, name, flags and labels with a mutable list of AcademyInfoBean entries
 * for one adapter row.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SchoolItem(
    val uniLogo: String?,
    val uniName: String?,
    val isUpdate: Boolean = false,
    val hot: Boolean = false,
    val labelList: MutableList<String>?,
    var schoolInfo2023List: MutableList<AcademyInfoBean>?
) : MultiItemEntity {
    /**
     * Returns 0 for every instance, giving all rows one view type.
     */
    override fun getItemType(): Int {
        return 0
    }
}
