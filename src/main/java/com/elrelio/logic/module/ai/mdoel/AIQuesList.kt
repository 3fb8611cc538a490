/*
 * Holds searched questions, a current pick that falls back to the first item, and a confirmed id.
 * onConfirm disables confirming and stores the pick's id, or 0 if none. getSignature folds the
 * message id and this state into one hash.
 */
package com.elrelio.logic.module.ai.mdoel

import com.elrelio.service_lib.api.bean.QuesDetail

data class AIQuesList(
    val searchQuesList: List<QuesDetail>,
    var checkQues: QuesDetail? = searchQuesList.first(),
    var canConfirm: Boolean = true,
    var quesId: Int = 0
) : AIContent {
    fun fetchFirst() = searchQuesList.first()
    fun fetchSelected() = checkQues ?: fetchFirst()

    fun checkQues(quesId: Int) {
        this.checkQues = searchQuesList.firstOrNull { it.id == quesId }
    }

    fun onConfirm() {
        canConfirm = false
        quesId = checkQues?.id ?: 0
    }

    /**
     * This turns false if the pick changes after confirming, since quesId keeps the old id.
     */
    fun isConfirmed() = quesId > 0 && quesId == checkQues?.id

    fun getSignature(msgId: Int): Int {
        val content =
            "${msgId}_${quesId}_${canConfirm}_${checkQues?.id}}_${searchQuesList.map { it.id }}"
        return content.hashCode()
    }
}
