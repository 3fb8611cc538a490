/*
 * Callbacks for a question-bank page: a knowledge tree and its completion, banner data, an updated
 * random-practice record, and a request to reload knowledge.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.QuesTopBean

interface QuesPagerView : MVPView {
    fun provideKnowledge(data: KnowSpecialTree?)
    fun provideKnowledgeFinish()
    fun provideQuesBankBanner(quesTopBean: QuesTopBean?)
    fun provideRefreshRandomPracticeRecord(record: PaperRecordModel?)
    fun refreshKnowledge()
}
