/*
 * Submits a subjective answer and then polls until its automatic correction comes back. onCreate
 * reads historyId, quesId and isCorrectExample from the launching intent. subjectiveAnswer sends
 * the answer, updates the view, then starts a polling loop on the main thread through the shared
 * handler and runnable. onDestroy removes any pending poll.
 */
package com.elrelio.logic.module.question_v2.constracts

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt

class AICorrectionPresenter(view: AICorrectionView) : BaseRCPresenter<AICorrectionView>(view) {


    /**
     * Kept in a field so the task can post itself again from its own callback and onDestroy can
     * cancel it.
     */
    private var runnable: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())


    var historyId: Int = 0
        private set
    var quesId: Int = 0
        private set
    var isCorrectExample: Boolean = false
        private set


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = mvpActivity?.intent
        // A router uri takes precedence over intent extras; missing uri params fall back to the default
        this.historyId = intent?.getToMbaUri()?.let { it.getQueryParameter("historyId")?.toSafeInt() ?: 0 }
            ?: intent?.getIntExtra("historyId", 0) ?: 0
        this.quesId = intent?.getToMbaUri()?.let { it.getQueryParameter("quesId")?.toSafeInt() ?: 0 }
            ?: intent?.getIntExtra("quesId", 0) ?: 0
        // With a router uri present, its parameter decides the value and the extra is ignored.
        this.isCorrectExample =
            (intent?.getToMbaUri()?.getBooleanQueryParameter("isCorrectExample", false)
                ?: intent?.getBooleanExtra("isCorrectExample", false)) ?: false
    }


    fun subjectiveAnswer() {
        request({ ApiClient.retrofit().subjectiveSubmitAnswer(historyId, quesId) }, {
            viewNotify { notifySubjectiveSubmitAnswerData(it.data) }
            startBaseCorrection(it.data)
        }, loading = false)
    }


    private fun startBaseCorrection(
        bean: SubjectiveSubmitAnswerBean
    ) {
        runnable = Runnable {
            request({ ApiClient.retrofit().subjectiveBaseCorrection(historyId, quesId) }, {
                // Null data means no result yet, so the same runnable is posted again. Any
                // non-null data ends polling: a pigaiStatus of 3 goes to requestError, anything
                // else is sent with the submit bean.
                if (null != it.data) {
                    if (it.data!!.pigaiStatus == 3) {
                        viewNotify { requestError() }
                    } else {
                        viewNotify { notifyData(bean, it.data!!) }
                    }
                } else {
                    runnable?.let { task -> handler.postDelayed(task, 3000) }//3秒轮询
                }
            }, loading = false)
        }
        // The first poll runs at once, not after the delay.
        handler.post(runnable!!)
    }


    /**
     *  收藏题目
     */
    fun collectQues() {
        // 0 is the default when no quesId was given, so no request is made.
        if (quesId == 0) {
            return
        }
        request({ ApiClient.retrofit().collectQuesV2(quesId) }, {
            viewNotify { collectQues(it.data.collect) }
        }, loading = true)
    }


    /**
     *  请求该章节的课后作业并跳转到返回的地址
     */
    fun repeatSectionHomework(
        sectionId: Long?
    ) {
        request({ ApiClient.retrofit().repeatSectionHomework(sectionId) }, {
            MbaRouter.routerWithUrl(it.data)
        })
    }


    override fun onDestroy() {
        if (runnable != null) {
            handler.removeCallbacks(runnable!!)
            // Nulling this also stops a reply that is still in flight from posting another poll,
            // since it reposts only through runnable?.let.
            runnable = null
        }
        super.onDestroy()
    }


}
