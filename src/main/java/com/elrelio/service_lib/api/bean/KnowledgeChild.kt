/*
 * Models a knowledge entry that always reports KNOWLEDGE_TYPE_THIRD to a multi-type list. It
 * implements only MultiItemEntity, not the expandable base, so the shown code never reads its
 * subList for children.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class KnowledgeChild(
    val accuracy: String = "",
    val userQuesCnt: Int = 0,
    val subList: List<KnowledgeChild>? = null,
    val subject: Int = 0,
    val remark: String = "",
    val updateTime: String = "",
    val tipMessage: String = "",
    val type: Int = 0,
    val sortFlag: Int = 0,
    val version: Int = 0,
    val parentId: Int = 0,
    val updater: String = "",
    val createTime: String = "",
    val creater: String = "",
    val name: String = "",
    val id: Int = 0,
    val quesCnt: Int = 0,
    val isDel: Int = 0,
    var recorded: Boolean = false
) : MultiItemEntity {
    override fun getItemType(): Int {
        return KNOWLEDGE_TYPE_THIRD
    }
}
