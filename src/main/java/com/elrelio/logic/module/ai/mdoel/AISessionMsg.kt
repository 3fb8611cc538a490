/*
 * Holds one chat message: an AIContent payload plus an itemStyle that picks its layout. The is*
 * checks read itemStyle and the as* accessors cast content, so check the style before casting.
 */
package com.elrelio.logic.module.ai.mdoel

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.SchoolFormItem

data class AISessionMsg(
    var sessionId: Int,
    var msgId: Int,
    val sourceType: Int,
    var content: AIContent,
    var inputContent: String,
    var selfMsg: Boolean,
    var itemStyle: Int,
    var likeStatus: Int,
    var showComment: Boolean = false,
) : MultiItemEntity {
    /**
     * The list adapter chooses the row layout from this value, so changing itemStyle re-renders
     * the row differently.
     */
    override fun getItemType(): Int = itemStyle

    /**
     * Runs transform only when content is of type T at call time; any other type is silently
     * ignored.
     */
    inline fun <reified T> update(transform: (data: T) -> Unit) {
        if (content is T) {
            transform(content as T)
        }
    }

    inline fun <reified T> onContent(transform: (data: T) -> Unit) {
        if (content is T) {
            transform(content as T)
        }
    }

    fun singleVideo() = itemStyle == 4
    /**
     * These casts throw ClassCastException if content is some other type.
     */
    fun asVideoContent() = (content as AIVideoContent)
    fun asImageContent() = (content as AIImageContent)
    fun asMarkDownContent() = (content as AIMarkDownContent)
    fun asQuestionContent() = (content as AIQuesContent)
    fun asBusinessContent() = (content as AIBusinessContent)
    fun isMarkDownContent() = itemStyle == 2

    // 单视频与多视频样式
    fun isVideoItem() = itemStyle == 4 || itemStyle == 5
    fun isChoiceQuesContent() = itemStyle == 3

    // 仅在选校信息表单样式下，按题目业务类型写入用户填写内容
    fun updateSchoolInfoFormValue(type: Int, text: String) {
        if (itemStyle == 8) {
            val asSchoolInfoForm = content as AISchoolInfoForm
            // Only the first matching item is written; if none matches, the text is dropped.
            asSchoolInfoForm.infoList.firstOrNull {
                it.quesBusinessType == type
            }?.let {
                it.userSign = text
            }
        }
    }

    fun asChoiceQuesContent() = (content as AIQuesList)
    fun isQuesConfirmed(): Boolean {
        return if (isChoiceQuesContent()) {
            asChoiceQuesContent().isConfirmed()
        } else {
            false
        }
    }

    fun isGeneratedPlan() = itemStyle == 12
    fun asGeneratedPlan() = (content as AIGeneratedPlan)
    fun isBusinessContent() = itemStyle == 13
}
