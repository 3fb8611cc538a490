/*
 * Models a top-level knowledge entry for an expandable, multi-type list. It always reports level
 * KNOWLEDGE_LEVEL_0 and type KNOWLEDGE_TYPE_FIRST. Its children come from subList through
 * getSubItems, and hasSubItem relies on that method.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

data class KnowledgeParent(
    val accuracy: String = "",
    val userQuesCnt: Int = 0,
    val subList: List<Knowledge>? = null,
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
) : AbstractExpandableItem<Knowledge>(), MultiItemEntity {
    override fun getLevel(): Int {
        return KNOWLEDGE_LEVEL_0
    }

    override fun getItemType(): Int {
        return KNOWLEDGE_TYPE_FIRST
    }

    override fun hasSubItem(): Boolean {
        // Reads getSubItems rather than subList, so a null subList gives false instead of failing.
        return subItems.isNotEmpty()
    }

    // A missing sub list is treated as empty
    override fun getSubItems(): List<Knowledge> {
        return subList ?: arrayListOf()
    }
}
