/*
 * Holds the mutable state of one AI chat session, with -1, 0 or null as unset defaults. As a data
 * class, equals and copy use only constructor properties, so the three collections in the body are
 * left out and copy starts them empty.
 */
package com.elrelio.logic.module.ai.session.runtime

import com.elrelio.logic.module.ai.mdoel.FilterCardConfig
import com.elrelio.logic.module.ai.session.config.SessionMode
import com.elrelio.service_lib.api.bean.AIReasonType

data class SessionRuntimeState(
    var sessionMode: SessionMode = SessionMode.FREE_CHAT,
    var historyId: Int = -1,
    var sessionId: Int = -1,
    var sourceType: Int = 0,
    var questionId: Long = -1L,
    var ocrImageUrl: String? = null,
    var ocrText: String? = null,
    var quesId: Int = 0,
    var selectSchoolCount: Int = 0,
    var filterConfig: FilterCardConfig? = null,
    var suggestScore: Int? = null,
    var nextQuesBusinessType: Int? = null,
    var minScore: Int? = null,
    var sessionContentState: Int = 1,
    var sessionExpired: Boolean = false,
    var aiChoiceSchoolLeftCnt: Int = 0,
    var reduceFreeCntFlag: Boolean = false,
    var enableThinking: Boolean = false,
    var initMsgId: Int = -1,
    var entryType: Int = 0
) {
    val processedMsgIds: MutableSet<Int> = mutableSetOf()

    val cachedFilterConfigMap: HashMap<Int, FilterCardConfig> = hashMapOf()

    val reasonTypeList: ArrayList<AIReasonType> = arrayListOf()

    /**
     * True once at least one reason type has been added.
     */
    fun hasReason(): Boolean = reasonTypeList.size > 0

    /**
     * Clears only the three nullable answer fields; selectSchoolCount, filterConfig and
     * cachedFilterConfigMap keep their values.
     */
    fun resetSelectSchoolAnswerState() {
        suggestScore = null
        nextQuesBusinessType = null
        minScore = null
    }
}
