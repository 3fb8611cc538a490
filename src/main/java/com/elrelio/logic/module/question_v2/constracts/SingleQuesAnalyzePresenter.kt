/*
 * Loads a single question's detail and its first comment from the API, reshapes them into view
 * models and pushes them to the view. fetchQuesDetail builds a QuesResolveState and keeps it in
 * resolveState. updateVideoState later changes that stored state and resends it, so it does
 * nothing until a detail fetch has succeeded. The comment fetch is independent and tells the view
 * null when no comments come back.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.logic.module.question_v2.viewmodel.QuesComment
import com.elrelio.logic.module.question_v2.viewmodel.QuesCommentReply
import com.elrelio.logic.module.question_v2.viewmodel.QuestionBasic
import com.elrelio.logic.module.question_v2.viewmodel.QuestionOption
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class SingleQuesAnalyzePresenter(view: SingleQuesAnalyzeView) : BaseRCPresenter<SingleQuesAnalyzeView>(view) {

    /**
     * Set only after a successful detail fetch. updateVideoState changes this same instance in
     * place.
     */
    private var resolveState: QuestionState.QuesResolveState? = null

    fun fetchQuesDetail(quesId: Int) {
        request({
            ApiClient.retrofit().quesDetailV2(arrayOf(quesId.toString()), 0, true)
        }, {
            // Only the entry whose id equals quesId is used. If no entry matches, the view is
            // never notified.
            val responce = it.data.find { it.id == quesId }
            if (responce != null) {
                val ques = QuestionBasic(
                    questionName = responce.paperName,
                    topicContent = responce.content,
                    questionTypeName = responce.quesSubTypeName ?: "",
                    optionList = responce.optionList,
                    splitQuesRouter = responce.splitQuesRouter,
                    parentQuesType = responce.quesType,
                    difficultyLevel = responce.difficultyLevel ?: 0,
                    difficultyName = responce.difficultyName ?: ""
                )
                val quesOption = QuestionOption.buildEmpty(responce.sign)
                val analyze = responce.analysis
                val paperName = responce.paperName
                val tagList = compatibleKnowName(responce.knowSpecialNameList, responce.knowName)
                val analysisV = responce.analysisVideo
                val stepAnalysisList = responce.stepAnalysisList
                val subject = responce.subject
                // Stored in the field before notifying, so that updateVideoState can resend it
                // later.
                resolveState = QuestionState.QuesResolveState(
                    quesId, ques, quesOption,
                    analyze, paperName,
                    tagList,
                    false,
                    analysisV, stepAnalysisList, null, subject,
                )
                viewNotify {
                    provideResolve(resolveState!!)
                }
            }
        }, {
        })
    }

    fun fetchCommentList(quesId: Int) {
        request({
            ApiClient.retrofit().quesCommentList(quesId, 1, 1)
        }, {
            val bean = it.data
            val list = bean?.list
            if (!list.isNullOrEmpty()) {
                // Only the first comment becomes a QuesComment. The total comes from the page bean
                // and falls back to 0. Null reply fields become 0, "" or false.
                val first = list.first()
                viewNotify {
                    val ret = QuesComment(
                        bean?.total ?: 0,
                        first.avatar,
                        first.commentStatus,
                        first.commentTime,
                        first.content,
                        first.isLike,
                        first.itself,
                        first.likeCount,
                        first.nickname,
                        first.replyList?.map { r ->
                            QuesCommentReply(
                                r.id ?: 0,
                                r.commentId ?: 0,
                                r.content ?: "",
                                r.nickname ?: "",
                                r.imgUrl ?: "",
                                r.replyTimeShow ?: "",
                                r.likeCountShow ?: 0,
                                r.isLike ?: false,
                                r.showMoreBtn,
                                r.moreCount
                            )
                        }
                    )
                    provideCommentList(quesId, ret)
                }
            } else {
                // A null bean, a null list and an empty list all reach the view as null, so the
                // view must handle a missing comment.
                viewNotify {
                    provideCommentList(quesId, null)
                }
            }
        })
    }

    fun updateVideoState(){
        resolveState?.let {
            // Marks the video as bought in place and resends the same state object. If
            // analysisVideo is null, the view still gets the unchanged state again.
            it.analysisVideo?.isBuy = true
            viewNotify {  provideResolve(it) }
        }
    }


    // Falls back to the single knowledge name when no special names are given.
    private fun compatibleKnowName(
        knowSpecialNameList: List<String>?,
        knowName: String
    ): List<String> {
        // A non-empty special list is returned as it is. Otherwise a null or empty list with
        // knowName "Algebra" gives ["Algebra"], and an empty knowName gives an empty list.
        return if (knowSpecialNameList.isNullOrEmpty()) {
            if (knowName.isEmpty()) return ArrayList() else arrayListOf(knowName)
        } else knowSpecialNameList
    }
}
