/*
 * Groups related notes under one section for a multi-type list, reporting item type 19, unlike
 * note rows' 3.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class RelatedNoteSection(
    val noteList: List<RelatedNote> = emptyList(),
    val sectionCount: Int? = 0,
    val sectionId: Int? = 0,
    val sectionTitle: String? = ""
) : MultiItemEntity {

    override fun getItemType(): Int
        = 19
}
