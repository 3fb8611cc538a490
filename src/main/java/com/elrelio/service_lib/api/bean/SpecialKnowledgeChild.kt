/*
 * A child row that holds a reference to its parent. After toggling selected, call checkAll so the
 * parent's flag shows whether every sibling is now selected.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SpecialKnowledgeChild(val name:String,val id:Int,
                                 val userQuesCnt:Int,
                                 val quesCnt:Int,var selected:Boolean,var parent: SpecialKnowledge):MultiItemEntity{
    fun checkAll(){
        parent.isAll()
    }
    override fun toString(): String =
        "SpecialKnowledgeChild(name=$name, id=$id, userQuesCnt=$userQuesCnt, quesCnt=$quesCnt, selected=$selected)"
    override fun equals(other: Any?): Boolean =
        other is SpecialKnowledgeChild && name == other.name && id == other.id &&
            userQuesCnt == other.userQuesCnt && quesCnt == other.quesCnt && selected == other.selected
    override fun hashCode(): Int = listOf(name, id, userQuesCnt, quesCnt, selected).hashCode()
    companion object {
        const val TIEM_SPECIAL_KNOWLEDGE_CHILD = 102
    }
    override fun getItemType(): Int {
        return TIEM_SPECIAL_KNOWLEDGE_CHILD
    }
}
