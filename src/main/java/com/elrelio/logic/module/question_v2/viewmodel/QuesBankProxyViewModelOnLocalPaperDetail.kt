/*
 * Restores a paper from a saved local record, falling back to fetchOnlinePaper when there is no
 * record or its JSON parses to null. On success it initialises the processor and copies the
 * paper's settings into view-model fields. It then marks the load as done and builds the page
 * models.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.google.gson.Gson
import com.elrelio.logic.module.question_v2.model.MakeQuesMode
import com.elrelio.service_lib.api.bean.PaperDetail

internal suspend fun QuesBankProxyViewModel.onLocalPaperDetailFlow() {
    val recordBean = fetchPaperRecord()
    if (recordBean == null) {
        fetchOnlinePaper()
        return
    }
    val paper = Gson().fromJson(recordBean.paperDetail, PaperDetail::class.java)
    if (paper == null) {
        fetchOnlinePaper()
        return
    }
    quesBankProcessor.init(paper, lastAnswer = recordBean.lastAnswerId)
    quesBankProcessor.refreshQuesDraftsAndMarks()
    subject = paper.subjectId
    subjectiveCount = paper.subjectiveCnt
    totalMakeQuesTime = paper.timeLong.toLong()
    makeQuesMode = MakeQuesMode.toMode(paper.examWay)
    loadDataSuccess = true
    // 生成页面的Model
    generatePageModel()
}
