/*
 * Runs as a deferred callback once a paper record has been handled. It may flag the pager fragment
 * to check the AI hint, then posts EventBus notifications chosen by the paper's store type, and
 * finally launches navigation through jumpPage. Because it implements () -> Unit, it can be passed
 * wherever a plain callback is expected, such as invokeCallBack. All posts are issued before the
 * jump is launched.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import androidx.lifecycle.viewModelScope
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.module.gk.ui.GKQuesPagerFragment
import com.elrelio.logic.module.question.ui.QuesPagerFragment
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.SUBMIT_PAPER_TYPE_AI
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.SectionExamResultEvent
import kotlinx.coroutines.launch
import org.simple.eventbus.EventBus

class DeletePaperRecordLater(
    private val model: QuesBankProxyViewModel,
    private val detail: PaperDetail,
) : () -> Unit {

    override fun invoke() {
        // The flag is set only when both conditions hold, and this method never clears it.
        if (model.subjectiveCount > 0 && detail.subjectivePgFlag == SUBMIT_PAPER_TYPE_AI) {
            QuesPagerFragment.NEED_CHECK_SHOW_AI_HINT = true
            GKQuesPagerFragment.NEED_CHECK_SHOW_AI_HINT = true
        }
        EventBus.getDefault().post(
            BusEvent(BusEvent.EVENT_EXAM_SUBMIT_SUCCESS,null)
        )

        // Store types with no branch post nothing more but still go on to the jump.
        when {
            detail.storeType == QuesStoreType.STORE_TYPE_TRUE.type ||
                detail.storeType == QuesStoreType.STORE_TYPE_KNOW.type ||
                detail.storeType == QuesStoreType.STORE_TYPE_MINE_WRONG.type ||
                detail.storeType == QuesStoreType.STORE_TYPE_MINE_COLLECT.type ||
                detail.storeType == QuesStoreType.STORE_TYPE_RANDOM_PRACTICE.type ->{
                EventBus.getDefault().post(
                    BusEvent(BusEvent.EVENT_CHECK_QUES_SETTING_GUIDE,null)
                )
            }
            // If history is missing, accuracy falls back to empty and the counts fall back to
            // zero. The question count comes from history's paperCnt.
            detail.storeType == QuesStoreType.STORE_TYPE_COURSE_PRACTICE.type ||
                detail.storeType == QuesStoreType.STORE_TYPE_RECOMMEND_TRAIN_HOMEWORK.type -> {
                EventBus.getDefault().post(
                    BusEvent(
                        BusEvent.EVENT_COURSE_PRACTICE_COMPLETE,
                        SectionExamResultEvent(
                            sectionId = detail.sectionId.toString(),
                            accuracy = detail.history?.accuracy ?: "",
                            correctCnt = detail.history?.correctCnt ?: 0,
                            totalQuesCount = detail.history?.paperCnt ?: 0
                        )
                    )
                )
            }
            detail.storeType == QuesStoreType.STORE_TYPE_DAILY_PRACTICE.type -> {
                EventBus.getDefault().post(
                    BusEvent(
                        BusEvent.EVENT_DAILY_EXAM_SUBMIT_SUCCESS,
                        detail.dailyPracticeId
                    )
                )
            }
            // Unlike the course branch, quesCount uses totalQuesCount here. A second event 76
            // follows, the same one that predict-score sessions post.
            detail.storeType == QuesStoreType.STORE_TYPE_CLOCK_TRAIN.type -> {
                EventBus.getDefault().post(
                    BusEvent(
                        BusEvent.EVENT_TRAIN_CLOCK_SUBMIT_SUCCESS,
                        SectionExamResultEvent(
                            sectionId = detail.sectionId.toString(),
                            accuracy = detail.history?.accuracy ?: "",
                            correctCnt = detail.history?.correctCnt ?: 0,
                            totalQuesCount = detail.totalQuesCount
                        )
                    )
                )
                EventBus.getDefault().post(
                    BusEvent(BusEvent.EVENT_WEB_BROWSER_RELOAD,null)
                )
            }
            detail.storeType == QuesStoreType.STORE_TYPE_PREDICT_SCORE.type -> {
                EventBus.getDefault().post(
                    BusEvent(BusEvent.EVENT_WEB_BROWSER_RELOAD,null)
                )
            }
        }
        // jumpPage suspends, so it is launched in the view model's scope, which cancels it if the
        // view model is cleared.
        model.viewModel.viewModelScope.launch{
            model.jumpPage(detail)
        }
    }
}
