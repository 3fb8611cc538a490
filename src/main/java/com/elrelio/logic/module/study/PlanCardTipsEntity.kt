/*
 * Notice row for a plan group whose item type is always 4.
 */
package com.elrelio.logic.module.study

import com.chad.library.adapter.base.entity.MultiItemEntity

//操作须知
data class PlanCardTipsEntity(
    val planType: Int,
    val stateType: Int,
   ) : MultiItemEntity {
    override fun getItemType(): Int = 4
}
