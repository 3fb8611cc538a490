/*
 * Describes one entry in a sectioned option list. header builds a section title row with an
 * optional subtitle, and option builds a selectable row tagged with a group constant and a value.
 * The header flag and title are passed to SectionEntity.
 */
package com.elrelio.logic.module.study.view

import com.chad.library.adapter.base.entity.SectionEntity

internal data class AIClassBottom(
    val title: String,
    val group: Int = GROUP_NONE,
    val value: Int = 0,
    var isSelected: Boolean = false,
    var isEnable: Boolean = true,
    val subTitle: String = "",
    private val isSectionHeader: Boolean = false,
) : SectionEntity<String>(isSectionHeader, title) {

    /**
     * Only GROUP_DAY entries count here: value 1 to 5 is a weekday, 6 to 7 is a weekend, and any
     * other value is neither.
     */
    val isWeekday: Boolean get() = group == GROUP_DAY && value in 1..5

    val isWeekend: Boolean get() = group == GROUP_DAY && value in 6..7

    companion object {
        const val GROUP_NONE = 0
        const val GROUP_DAY = 1
        const val GROUP_WEEKDAY_DURATION = 2
        const val GROUP_WEEKEND_DURATION = 3
        const val GROUP_RESET_SUBJECT = 4
        const val GROUP_RESET_DURATION = 5

        fun header(title: String, subTitle: String = "") =
            AIClassBottom(title = title, subTitle = subTitle, isSectionHeader =  true)

        fun option(title: String, group: Int, value: Int, isSelected: Boolean = false, isEnable: Boolean = true) =
            AIClassBottom(title = title, group = group, value = value, isSelected = isSelected, isEnable = isEnable)
    }
}
