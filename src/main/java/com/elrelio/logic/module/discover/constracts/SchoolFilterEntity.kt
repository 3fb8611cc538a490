/*
 * A school filter list row, either a header or an option, whose checked state and label come from
 * findCheckSet.
 */
package com.elrelio.logic.module.discover.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.entity.SectionEntity

data class SchoolFilterEntity(
    val headerFlag: Boolean = true,
    val type: String,
    val showName: String,
    val code: String = ""
) : SectionEntity<String>(headerFlag, showName), MultiItemEntity {

    private fun hasCheck() = findCheckSet().size > 0

    /**
     * A header is checked when any item is selected, and an option only when a selected item has
     * its code.
     */
    val isCheck:Boolean
         get() {
         return if (headerFlag) hasCheck()
         else findCheckSet().any { it.code == code }
    }
    val checkSetByName:String
     get() {
     // A checked row shows the selections' corrected names joined by "/", and an unchecked row
     // shows showName.
     return  if (isCheck) findCheckSet().joinToString("/") {
        it.correctionShowName()
    } else showName
    }




    /**
     * Types missing from itemTypeInt give -1.
     */
    override fun getItemType(): Int = itemTypeInt[type] ?: -1
}
