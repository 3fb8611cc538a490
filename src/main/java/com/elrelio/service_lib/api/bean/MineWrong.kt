/*
 * Carries one wrong-question record plus mutable flags for selection, batch selection and split
 * display, for use in a multi-type list adapter.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 我的错题 item
 * */
data class MineWrong(
    val content: String,
    val createTime: String,
    val createTimeName: String,
    val creater: String,
    val id: Int,
    val isDel: Int,
    val paperName: String,
    val quesId: Int,
    val remark: String,
    val subject: Int,
    val subjectName: String,
    val tipMessage: String,
    val updateTime: String,
    val updater: String,
    val userSign: String,
    val version: Int,
    val errorCnt: Int, //错题次数
    var select: Boolean = false,
    var batchSelect: Boolean = false,
    var splitQues: Boolean? = false,
) : MultiItemEntity {
    /**
     * Always 1, so every record maps to the same adapter layout.
     */
    override fun getItemType(): Int = 1

}
