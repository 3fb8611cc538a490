/*
 * Keeps a list of schools shown as bubble tabs and tracks the selected one. Each tab's tag holds a
 * schoolId, which maps the tab back to its school.
 */
package com.elrelio.logic.module.ai.mdoel

import com.elrelio.logic.R
import com.elrelio.logic.module.ai.view.BubbleTabItem
import com.elrelio.service_lib.api.bean.AISchoolInfo

data class AITargetSchool(
    val targetSchoolType: Int,
    val schoolList: List<AISchoolInfo>,
    var isSetTarget: Boolean,
    var currentTab: AISchoolInfo?,
) : AIContent {
    fun buildBubbleTab(): List<BubbleTabItem> {
        return schoolList.map {
            // Levels 1 and 2 get their own icons; every other level falls back to the third.
            val schoolIconRes = when (it.schoolLevel) {
                1 -> R.drawable.icon_school_type_cc
                2 -> R.drawable.icon_school_type_wt
                else -> R.drawable.icon_school_type_bd
            }

            BubbleTabItem(
                primaryText = it.schoolLevelName,
                tag = it.schoolId,
                iconRes = schoolIconRes
            )
        }
    }

    fun curIndex(): Int {
        val selectedIndex = schoolList.indexOfFirst {
            currentTab != null && it.schoolId == currentTab?.schoolId
        }
        // No selection, or a stale one, gives index 0, even for an empty list.
        if (selectedIndex != -1) {
            return selectedIndex
        }
        // 默认选中第一项
        return 0
    }

    fun setCurrentTab(label: BubbleTabItem) {
        currentTab = schoolList.firstOrNull {
            // A non-Int tag clears the selection to null.
            label.tag is Int && it.schoolId == label.tag
        }
    }

    fun findBySchoolId(id: Any?): AISchoolInfo? {
        return schoolList.firstOrNull {
            // A null id matches nothing, and a non-numeric id throws NumberFormatException.
            id != null && it.schoolId == id.toString().toInt()
        }
    }
}
