/*
 * Holds the state of one child question and pushes its comment preview and video to the view.
 * quesComment and quesVideo do nothing unless ExamState.EXAM_STATE is 1. Comment results are
 * cached in list and total, so later calls skip the request. quesIndex picks the answerList entry
 * whose foldResolve flag is read and toggled.
 */
package com.elrelio.logic.module.question.constracts

import com.google.gson.Gson
import com.elneren.common.util.logD
import com.elrelio.logic.module.question.ui.paper.BasePager
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.CommentItemBean
import com.elrelio.service_lib.api.bean.Ques
import com.elrelio.service_lib.api.bean.QuesChild
import com.elrelio.service_lib.api.bean.QuesDetail
import com.elrelio.service_lib.api.bean.QuesVideo
import com.elrelio.service_lib.client.ApiClient

class QuesChildPresenter(view: QuesChildView) : BaseRCPresenter<QuesChildView>(view) {

    var quesChild: QuesChild? = null
    var ques: Ques? = null
    var quesVideo: QuesVideo? = null
    var quesDetail: QuesDetail? = null
    var quesIndex: Int = 0
    var list: List<CommentItemBean>? = null
    var total: Int? = null

    /**
     * Returns the userSign of the answerList entry whose quesId matches, or an empty string when
     * quesId or ques is null or nothing matches.
     */
    fun findUserSign(quesId: Int?): String {
        quesId?.apply {
            ques?.apply {
                answerList?.forEach {
                    if (quesId == it.quesId)
                        return it.userSign
                }
            }
        }

        return ""
    }

    /**
     * 获取问题评论
     */
    fun quesComment() {
        if (ExamState.EXAM_STATE != 1)
            return

        // Both cached values must be non-null to skip the request. Only the first comment is
        // passed on.
        if (list != null && total != null) {
            viewNotify {
                quesComment(
                    total ?: 0,
                    list?.getOrNull(0)
                )
            }
        } else {
            // A null response data leaves list and total null, so the next call requests again.
            request(
                call = { ApiClient.retrofit().quesCommentList(quesChild?.id, 1, 1) },
                success = {
                    list = it.data?.list
                    total = it.data?.total

                    viewNotify {
                        quesComment(
                            it.data?.total ?: 0,
                            it.data?.list?.getOrNull(0)
                        )
                    }
                },
                error = {
                    it.toast()
                }
            )
        }
    }

    fun isFoldResolve(): Boolean {
        // quesIndex must lie within answerList. A null list or null flag gives false.
        return ques?.answerList?.get(quesIndex)?.foldResolve ?: false
    }

    fun switchResolveFold(fold: Boolean) {
        ques?.apply {
            answerList?.get(quesIndex)?.apply {
                foldResolve = fold
            }
        }
    }

    fun quesVideo() {
        if (ExamState.EXAM_STATE != 1)
            return

        // Takes whatever BasePager.childQuesVideo holds at call time, possibly null, rather than
        // requesting it.
        quesVideo = BasePager.childQuesVideo

        logD(Gson().toJson(quesVideo))

        viewNotify {
            provideQuesVideo(quesVideo)
        }
    }

}
