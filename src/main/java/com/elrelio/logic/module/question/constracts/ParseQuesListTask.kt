/*
 * Flattens a paper's titles into one ordered question list on the IO dispatcher, numbering each
 * question and its answers, then builds one QuesPaperBean per question for the view's cache. It
 * fills the presenter's flatQuesList and titleMap, which initCacheQuesList and the cache step
 * read, so they must be built first. Afterwards it registers the answer callback, hands the paper
 * to AnswerSheet and the view, and refreshes drafts and marks.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.QuesPaperBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ParseQuesListTask(
    private val paperDetail: PaperDetail,
    private val presenter: QuesExamPresenter
) {

    suspend fun run() {
        withContext(Dispatchers.IO) {
            presenter.initTotalIndexAndCount(paperDetail.titleList)
            if (ExamState.EXAM_STATE == 1) {
                if (presenter.paramHolder.resolveType == 0) {
                    presenter.parseWrongList(paperDetail)
                }
            }
            // Fresh containers are needed because paperIndex below is taken from the list's
            // current size, so the first question added gets 0.
            presenter.flatQuesList = arrayListOf()
            presenter.titleMap = hashMapOf()
            paperDetail.titleList.withIndex().forEach { (index, title) ->
                title.quesList.forEach { ques ->
                    ques.paperIndex = presenter.flatQuesList!!.size
                    ques.titleId = title.id
                    ques.paperType = paperDetail.storeType
                    presenter.flatQuesList?.add(ques)
                    ques.answerMap = hashMapOf()
                    ques.answerList.indices.forEach { index ->
                        ques.answerList[index].foldResolve =
                            ExamState.EXAM_STATE == 1 && ExamType.EXAM_TYPE == 102
                        ques.answerList[index].childIndex = index
                        // Size minus one is the index just given to the parent question, so the
                        // third question added gives its answers paperIndex 2.
                        ques.answerList[index].paperIndex = presenter.flatQuesList!!.size - 1
                        // Keyed by quesId, so answers sharing a quesId leave only the last one in
                        // the map.
                        ques.answerMap[ques.answerList[index].quesId] = ques.answerList[index]
                    }
                }
                // This is the title's position in titleList, counting titles that have no
                // questions.
                title.titleIndex = index
                // 本大题下没有题目时不加入索引
                if (title.quesList.isNotEmpty()) {
                    presenter.titleMap?.set(title.id, title)
                }
            }

            presenter.initCacheQuesList()

            // Only the question at paramHolder.paperIndex keeps the saved childIndex; every other
            // question starts at 0, and an empty paperId becomes 0.
            val cacheMap =
                presenter.flatQuesList?.mapIndexed { index, ques ->

                    QuesPaperBean(
                        if (presenter.paramHolder.paperId.isNotEmpty()) presenter.paramHolder.paperId.toInt() else 0,
                        ques,
                        if (index == presenter.paramHolder.paperIndex) presenter.paramHolder.childIndex else 0,
                        index
                    )
                }?.toMutableList() ?: mutableListOf()

            presenter.viewNotifyMain { providePapers(cacheMap) }
        }
        // Runs after the IO block returns, on the caller's context.
        if (ExamState.EXAM_STATE == 0) {
            AnswerSheet.addAnswerCallback {
                presenter.lastQuesAnswer = it
            }
        }


        AnswerSheet.initAnswers(paperDetail)

        presenter.viewNotify { providePaperDetail(paperDetail) }

        presenter.viewNotify { loadIndex() }

        presenter.refreshQuesDraftsAndMarks()
    }

}
