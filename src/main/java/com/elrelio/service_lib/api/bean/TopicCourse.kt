/*
 * Holds one course entry of a topic with its price, sales, limit and teacher data, and answers
 * whether it is in group buying or a time-limited price cut.
 */
package com.elrelio.service_lib.api.bean

import com.elneren.common.ext.isTrue

/**
 * Only pintuanFlag, teacherShowList and reducetimeActive may be null, and only reducetimeActive
 * can be left out when constructing.
 */
data class TopicCourse(
    val createTime: String,
    val creater: String,
    val debugMsg: String,
    val flagNew: Boolean,
    val id: Int,
    val img: String,
    val imgV51410: String,
    val isDel: Int,
    val relaId: Int,
    val relaType: Int,
    val relaUrl: String,
    val remark: String,
    val saleNum: Int,
    val saleNumName: String,
    val saleNumNameMlk: String,
    val salePrice: Int,
    val salePriceName: String,
    val skuId: Int,
    val sortFlag: Int,
    val specialId: Int,
    val subtitle: String,
    val tipMessage: String,
    val title: String,
    val updateTime: String,
    val updater: String,
    val version: Int,
    val originalPrice: Int,
    val originalPriceName: String,
    val limitNum: Int,
    val limitSku: Boolean,
    val limitSkuName: String,
    val trySee: Boolean,
    val skuLabelList: List<String>,
    val hbfqFreeNumMax: Int,
    val pintuanFlag: Boolean?,
    val teacherShowList: List<Teacher>?,
    val reducetimeActive: ReduceTimeActive? = null,
) {
    /**
     * Passes the nullable pintuanFlag to the isTrue extension, so no null check is done here.
     */
    val isPintuan: Boolean get() = pintuanFlag.isTrue()

    /**
     * True whenever any ReduceTimeActive is attached, whatever its contents; when it is left out
     * it defaults to null, giving false.
     */
    val isReduceTime: Boolean get() = reducetimeActive != null
}
