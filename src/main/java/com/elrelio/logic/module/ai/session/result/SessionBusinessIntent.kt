/*
 * Defines a closed set of business intents as a sealed class, so a `when` over
 * SessionBusinessIntent can be exhaustive without an else branch; intents without data are
 * singleton objects, and those with data are data classes compared by value.
 */
package com.elrelio.logic.module.ai.session.result

import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.mdoel.FilterCardConfig
import com.elrelio.logic.module.ai.mdoel.FilterCardTargetScore
import com.elrelio.logic.module.ai.mdoel.TagItem
import com.elrelio.logic.module.ai.session.config.EntranceType

//业务意图
sealed class SessionBusinessIntent {
    /**
     * type is nullable, so an Entrance intent can be built without any EntranceType.
     */
    data class Entrance(val type: EntranceType?) : SessionBusinessIntent()
    object Close : SessionBusinessIntent()
    /**
     * Only text is required; each of the three Int? type fields may be null on its own.
     */
    data class SendMsg(
        val text: String,
        val shortcutType: Int?,
        val optionBusinessType: Int?,
        val quesBusinessType: Int?
    ) : SessionBusinessIntent()

    object FilterDialogOpen : SessionBusinessIntent()
    data class FilterDialogClose(val config: FilterCardConfig) : SessionBusinessIntent()
    data class SchoolBusinessFilter(
        val businessType: Int,
        val isFromEven: Boolean,
        val historyId: Int
    ) :
        SessionBusinessIntent()

    data class SchoolFilterConfirm(val isEdit: Boolean, val list: List<TagItem>) : SessionBusinessIntent()
    data class DeepThinkingChanged(val isOpen: Boolean) : SessionBusinessIntent()
    /**
     * Input toggling uses two separate singletons rather than one boolean flag, unlike
     * DeepThinkingChanged.
     */
    object DisableInput : SessionBusinessIntent()
    object EnableInput : SessionBusinessIntent()
    data class StreamingStop(val message: AISessionMsg) : SessionBusinessIntent()
    object RefreshAiCount : SessionBusinessIntent()

    data class SetTargetScore(val targetScore: FilterCardTargetScore) : SessionBusinessIntent()
    data class AddTeacher(val crmKey: String) : SessionBusinessIntent()
}
