/*
 * Holds one paper's descriptive, scoring and timing fields, plus a paperRecord that stays
 * reassignable and may be null. As a MultiItemEntity, each Paper reports its row type to a
 * multi-type list adapter.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class Paper(
        val createTime: String,
        val creater: String,
        val difficult: Int,
        val id: Int,
        val paperCnt: Int,
        val paperDesc: String,
        val paperName: String,
        val fileUrl: String,
        val remark: String,
        val score: Int,
        val sortFlag: Int,
        val storeId: Int,
        val storeName: String,
        val storeType: Int,
        val subject: Int,
        val updateTime: String,
        val updater: String,
        val userAvgScoreName: String,
        val userAvgScore: Int,
        val userPracticeTime: Int,
        val version: Int,
        val numSubmit: Int,
        var paperRecord: PaperRecord?
):MultiItemEntity {
        /**
         * Always returns PAPER_TYPE_CHILD, so a Paper never reports PAPER_TYPE_SECTION and every
         * Paper row is given the child item type.
         */
        override fun getItemType(): Int {
                return PAPER_TYPE_CHILD
        }
}
