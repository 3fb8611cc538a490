/*
 * Holds one Feeble record as a row in a multi-type list adapter. Every field is nullable, so
 * readers must handle missing values. Each record reports the item row type defined in FeebleBean,
 * which places it below a FeebleBean header.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class Feeble(
    val beginTime: Long?,
    val createTime: String?,
    val creater: String?,
    val examCnt: Int?,
    val examLabelList: List<String>?,
    val feebleAnalysis: String?,
    val id: Int?,
    val knowAdvice: String?,
    val knowDefine: String?,
    val knowSpecialId: Int?,
    val knowSpecialName: String?,
    val natureWeekNum: Int?,
    val remark: String?,
    val studyDegree: Int?,
    val subjectId: Int?,
    val updateTime: String?,
    val updater: String?,
    val userid: Int?,
    val version: Int?,
    val weekStart: String?,
    val sectionList: List<Section>?,
    var sectionAdapterList: List<MultiItemEntity>?,
    val examUrl: String?,
    val examFinishTime: String?
): MultiItemEntity {

    /**
     * This is always ITEM_TYPE_ITEM, never the header type.
     */
    override fun getItemType(): Int
        = FeebleBean.ITEM_TYPE_ITEM

}
