/*
 * Row data for one knowledge task in a list: display text, labels, a route, a finished flag and an
 * optional section.
 */
package com.elrelio.logic.module.question_v2.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.Section

data class KnowledgeTaskItem(
        val title: String?,
        val subTitle: String?,
        val label: List<String>? = null,
        val routeUrl: String? = null,
        val isFinish:Boolean = false,
        val section: Section? = null,
        val isWriteOrEnglish: Boolean = false
): MultiItemEntity {
    /**
     * Type 1 tells a multi-type adapter this is a task row, not a type 0 title row.
     */
    override fun getItemType(): Int {
        return 1
    }
}
