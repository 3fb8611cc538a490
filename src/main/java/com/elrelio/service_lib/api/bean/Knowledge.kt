/*
 * Knowledge is an item in an expandable, multi-type list: a level-1 row of item type 2 whose
 * children come from subList.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

data class Knowledge(
    val accuracy: String = "",
    val userQuesCnt: Int = 0,
    var subList: MutableList<KnowledgeChild>? = null,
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
    var recorded:Boolean = false,// 是否已经记录过这个tag

) : AbstractExpandableItem<KnowledgeChild>(), MultiItemEntity {

    override fun getSubItems(): MutableList<KnowledgeChild> {
        // When subList is null, each call returns a new empty list, so anything added to that list
        // is lost unless subList is assigned first.
        return subList ?: ArrayList()
    }

    override fun hasSubItem(): Boolean {
        // A null or empty subList both count as having no children.
        return this.getSubItems().isNotEmpty()
    }

    override fun getItemType(): Int {
        return 2
    }

    override fun getLevel(): Int {
        return 1
    }
}

// Level and item-type values that the list entry classes return.
const val KNOWLEDGE_LEVEL_0 = 0
const val KNOWLEDGE_TYPE_FIRST = 1
const val KNOWLEDGE_TYPE_SECOND = 2
const val KNOWLEDGE_TYPE_THIRD = 3
