/*
 * A list row whose view type is always 4098, whatever task or is1v1 hold.
 */
package com.elrelio.logic.module.study

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.Taskd

data class Option1V1TaskBean(
    val task: Taskd? = null,
    // 是否1v1
    val is1v1: Boolean = false
) : MultiItemEntity {

    override fun getItemType(): Int = 4098
}
