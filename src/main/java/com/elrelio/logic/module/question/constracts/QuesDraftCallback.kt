/*
 * Takes a stored question mark record and chooses a draft key, caches it in the presenter's
 * quesDraftMap by question id, then passes it to the callback.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.database_lib.QuesMarkModel
import com.elrelio.service_lib.api.bean.PaperDetail

internal class QuesDraftCallback(
    private val pd: PaperDetail,
    private val quesId: Int,
    private val presenter: QuesExamPresenter,
    private val callback: (String) -> Unit
) : (QuesMarkModel?) -> Unit {
    override fun invoke(model: QuesMarkModel?) {
        // When there is no record or no draft, the key is built from the ids; examId 3, examRoomId
        // 5, paper id 7 and quesId 9 give "3_5_7_9".
        val draft = model?.draft ?: "${pd.examId}_${pd.examRoomId}_${pd.id}_${quesId}"
        presenter.quesDraftMap.put(quesId, draft)
        callback(draft)
    }
}
