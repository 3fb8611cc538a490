/*
 * Holds one AI business entry as AIContent: display titles, a path, a remaining usage count and an
 * optional crm key. Its msgSourceType, an AIBusinessType code, chooses the icon and whether Plus
 * is required. The var fields are constructor properties, so changing them also changes equals and
 * hashCode.
 */
package com.elrelio.logic.module.ai.mdoel

import androidx.annotation.DrawableRes
import com.elrelio.logic.R

data class AIBusinessContent(
    val title: String,
    val subTitle: String,
    val msgSourceType: Int,
    val path: String,
    var usableCount: Int,
    var wechatCrmKey: String?
) : AIContent {

    // Returns -1 when the source type has no icon
    @DrawableRes
    fun icon(): Int {
        return when (msgSourceType) {
            AIBusinessType.MSG_SOURCE_TYPE_PHOTO -> R.drawable.icon_business_type_1
            // Input (2) and analysis (3) share one icon, and no code maps to icon_business_type_3.
            AIBusinessType.MSG_SOURCE_TYPE_INPUT,
            AIBusinessType.MSG_SOURCE_TYPE_ANALYSIS -> R.drawable.icon_business_type_2
            AIBusinessType.MSG_SOURCE_TYPE_CHOICE_SCHOOL -> R.drawable.icon_business_type_4
            AIBusinessType.MSG_SOURCE_TYPE_SET_SCHOOL -> R.drawable.icon_business_type_5
            AIBusinessType.MSG_SOURCE_TYPE_XGFX -> R.drawable.icon_business_type_6
            AIBusinessType.MSG_SOURCE_TYPE_XZPG -> R.drawable.icon_business_type_7
            AIBusinessType.MSG_SOURCE_TYPE_TJLS -> R.drawable.icon_business_type_8
            else -> -1
        }
    }

    /**
     * This is true only for CHOICE_SCHOOL (4). Every other code, including unknown ones, returns
     * false.
     */
    fun needAuthPlus(): Boolean {
        return msgSourceType == AIBusinessType.MSG_SOURCE_TYPE_CHOICE_SCHOOL
    }

}
