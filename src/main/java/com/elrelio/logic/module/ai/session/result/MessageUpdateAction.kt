/*
 * Models, as a closed set of immutable data values, each kind of update to a list of AISessionMsg:
 * replacing the history, appending one message, inserting shortcuts after an anchor message, and
 * changing per-message state such as like status, question confirmation, target-school status and
 * video playback. Because the class is sealed, a when expression over it can be exhaustive, so
 * adding a subclass forces each such when to handle it.
 */
package com.elrelio.logic.module.ai.session.result

import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.service_lib.api.bean.ShortcutType

sealed class MessageUpdateAction {
    data class SetHistory(val messages: List<AISessionMsg>) : MessageUpdateAction()

    data class SetHistoryWithQuestionConfirmState(
        val messages: List<AISessionMsg>,
        val selectedQuesId: Int,
    ) : MessageUpdateAction()

    data class Append(val message: AISessionMsg) : MessageUpdateAction()

    data class InsertShortcut(
        val anchorMessage: AISessionMsg,
        val shortcuts: List<ShortcutType>,
        val fromHistory: Boolean,
    ) : MessageUpdateAction()

    data class ConfirmQuestion(val msgId: Int) : MessageUpdateAction()

    data class UpdateLikeStatus(
        val msgId: Int,
        val likeStatus: Int,
    ) : MessageUpdateAction()

    data class UpdateSchoolInfoFormValue(
        val quesBusinessType: Int,
        val userSign: String,
    ) : MessageUpdateAction()

    data class UpdateTargetSchoolSetStatus(
        val msgId: Int,
        val isSetTarget: Boolean,
    ) : MessageUpdateAction()

    /**
     * fileId, cacheVideoId and skuId are each nullable, so any of them may be absent.
     */
    data class PlayVideo(
        val msgId: Int,
        val fileId: String?,
        val cacheVideoId: Long?,
        val skuId: Int?,
    ) : MessageUpdateAction()

    data class ResetVideo(val msgId: Int) : MessageUpdateAction()

    /**
     * Keyed by skuId rather than msgId, so it does not name a single message.
     */
    data class UpdateVideoBuyStatus(val skuId: Int) : MessageUpdateAction()

    data class UpdateAIPlusCount(val count: Int) : MessageUpdateAction()
}
