/*
 * Holds one academy record as a data class and serves it as a multi-item list entity with a fixed
 * view type.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Only collect, regionName, abbrName and the two school-position flags are var and can change
 * after construction; the position flags default to false.
 */
data class AcademyInfoBean(
    val adjustmentFlag: Boolean?,
    val beginTime: Long?,
    var collect: Boolean,
    val earlyInterviewFlag: Boolean?,
    val hot: Boolean,
    val id: Int?,
    val logo: String?,
    val matriculate: Boolean?,
    val name: String?,
    val nature: String?,
    val pagePath: String?,
    val regionCode: String?,
    var regionName: String?,
    var abbrName: String?,
    val totalTuition: String?,
    val labels: List<String>?,
    val isUpdate: Boolean,//最近是否更新
    val majorList: String,//项目列表，以逗号分隔
    val cityList: String,//院校对应城市列表，以逗号分隔
    var isFirstOfSchool: Boolean = false,
    var isLastOfSchool: Boolean = false,
    val enrollment: String?//是否招生中YES/NO
) : MultiItemEntity {
    /**
     * Always returns 1, so every instance gets the same item type in a multi-item adapter.
     */
    override fun getItemType(): Int {
        return 1
    }


}
