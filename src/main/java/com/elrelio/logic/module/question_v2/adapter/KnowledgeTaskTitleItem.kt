/*
 * Header row data: a title, an icon resource id and an optional description, reported as view type
 * 0.
 */
package com.elrelio.logic.module.question_v2.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity

data class KnowledgeTaskTitleItem(
        val title: String,
        val icon: Int,
        val titleDesc: String = ""
): MultiItemEntity {
    override fun getItemType(): Int {
        return 0
    }
}
