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
    companion object {
        const val TIEM_SPECIAL_KNOWLEDGE_CHILD = 102
    }
    override fun getItemType(): Int {
        return TIEM_SPECIAL_KNOWLEDGE_CHILD
    }
}
