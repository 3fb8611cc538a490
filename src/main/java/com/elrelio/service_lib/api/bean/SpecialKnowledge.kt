/*
 * A parent row in a multi-type list that keeps its children's selection in step with its own.
 * Setting selected and calling changeSelect pushes the flag down to the children, and a child's
 * checkAll recomputes the flag from them.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SpecialKnowledge(val name:String,val id:Int,var selected:Boolean = false, val subList:ArrayList<SpecialKnowledgeChild> = ArrayList()):MultiItemEntity{
    companion object {
        const val TIEM_SPECIAL_KNOWLEDGE = 101
    }
    override fun getItemType(): Int {
        return TIEM_SPECIAL_KNOWLEDGE
    }
    /**
     * Call this after changing selected; with no children, nothing changes.
     */
    fun changeSelect(){
        for(item in subList){
            item.selected = selected
        }
    }
    // selected only when there are children and all of them are selected
    fun isAll(){
        // For example, two children with one unselected gives false.
        var isAll = if(subList.isEmpty()) false else true
        for (item in subList){
            if(!item.selected){
                isAll = false
            }
        }
        selected = isAll
    }
}
