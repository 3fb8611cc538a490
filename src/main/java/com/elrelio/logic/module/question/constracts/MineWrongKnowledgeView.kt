/*
 * Receives the wrong-knowledge response that MineWrongKnowledgePresenter loads for a subject.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.MineWrongKnowledgeResp

interface MineWrongKnowledgeView: MVPView {
    fun provideMineWrongKnowledge(mineWrongKnowledgeResp: MineWrongKnowledgeResp)
}
