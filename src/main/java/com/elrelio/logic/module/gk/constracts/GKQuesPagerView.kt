/*
 * Callbacks for a question pager: knowledge trees followed by a separate finish signal, a refresh
 * call, the bank banner, and an updated random-practice record from database_lib.
 */
package com.elrelio.logic.module.gk.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.service_lib.api.bean.KnowSpecialTree
import com.elrelio.service_lib.api.bean.QuesTopBean

interface GKQuesPagerView : MVPView {
    fun provideKnowledge(data: KnowSpecialTree?)
    fun provideKnowledgeFinish()
    fun refreshKnowledge()
    fun  provideQuesBankBanner(quesTopBean: QuesTopBean?)
    fun provideRefreshRandomPracticeRecord(record: PaperRecordModel?)
}
