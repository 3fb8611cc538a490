/*
 * Presenter of GradingResultActivity (阅卷结果). onCreate reads historyId, quesId and
 * isCorrectExample from the router uri or the intent extras. subjectiveSubmitAnswer loads the
 * submitted answer; startBaseCorrection polls the AI correction every 3 seconds until the server
 * has a result (like AICorrectionPresenter). collectQues toggles the collect state of the question.
 */
package com.elrelio.logic.module.question_v2.constracts

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt

/**
 * Holds the ids of one graded answer and runs the requests of the grading result screen. onCreate
 * fills historyId, quesId and isCorrectExample, and every later request sends those ids. The
 * correction poll keeps one Runnable on a main-looper Handler; the Runnable posts itself again
 * until the server returns data. onDestroy removes that Runnable so no poll outlives the screen.
 * Results reach the view only through viewNotify.
 */
class GradingResultPresenter(view: GradingResultView) : BaseRCPresenter<GradingResultView>(view) {

    private val handler = Handler(Looper.getMainLooper())
    private var runnable: Runnable? = null

    private var historyId = 0
    private var quesId = 0
    private var isCorrectExample = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = mvpActivity?.intent
        val uri = intent?.getToMbaUri()
        // The router uri wins. The intent extra is read only when the uri is absent or toSafeInt
        // gives null for the parameter, and 0 is used when there is no intent at all. For example,
        // ?historyId=12 gives 12 even if the extra holds 5.
        historyId = uri?.getQueryParameter("historyId")?.toSafeInt() ?: intent?.getIntExtra("historyId", 0) ?: 0
        quesId = uri?.getQueryParameter("quesId")?.toSafeInt() ?: intent?.getIntExtra("quesId", 0) ?: 0
        // When a uri exists, getBooleanQueryParameter returns its default false for a missing key,
        // so it is never null. The intent extra is therefore read only when there is no uri at
        // all.
        isCorrectExample = uri?.getBooleanQueryParameter("isCorrectExample", false)
            ?: intent?.getBooleanExtra("isCorrectExample", false) ?: false
    }

    fun getQuesId() = quesId

    fun isCorrectExample() = isCorrectExample

    /**
     * 继续练习：随机、知识点、错题、收藏练习可以继续
     */
    fun checkShowKeepPracticing(storeType: Int?, subject: Int): Boolean = subject > 0 && storeType in listOf(
        QuesStoreType.STORE_TYPE_RANDOM_PRACTICE.type, QuesStoreType.STORE_TYPE_KNOW.type,
        QuesStoreType.STORE_TYPE_MINE_WRONG.type, QuesStoreType.STORE_TYPE_MINE_COLLECT.type
    )

    fun subjectiveSubmitAnswer() {
        // Fetches the answer submitted under the current historyId and quesId and hands the
        // response data straight to the view.
        request({ ApiClient.retrofit().subjectiveSubmitAnswer(historyId, quesId) }, {
            viewNotify { notifySubmitAnswer(it.data) }
        }, loading = false)
    }

    fun startBaseCorrection() {
        // The task is kept in a field so it can post itself again and so onDestroy can remove it.
        runnable = Runnable {
            request({ ApiClient.retrofit().subjectiveBaseCorrection(historyId, quesId) }, {
                val data = it.data
                // Null data means the correction is not ready yet. The same task is posted again
                // 3000 ms later, so a request runs, waits 3 s, and repeats until a non-null result
                // stops the loop.
                if (data != null) {
                    viewNotify { notifyBaseCorrection(data) }
                } else {
                    // If onDestroy has already cleared runnable, a response that arrives late
                    // schedules nothing.
                    runnable?.let { task -> handler.postDelayed(task, 3000) }//3秒轮询
                }
            }, loading = false)
        }
        // The first request runs on the next main-looper turn, without the 3 s delay.
        handler.post(runnable!!)
    }

    /**
     *  收藏题目
     */
    fun collectQues() {
        // quesId 0 is what onCreate leaves when no id was found, so no request is made.
        if (quesId == 0) return
        request({ ApiClient.retrofit().collectQuesV2(quesId) }, {
            // The view shows the collect state reported by the server, not a locally flipped flag.
            viewNotify { collectQues(it.data.collect) }
        })
    }

    fun repeatSectionHomework(sectionId: Long?) {
        request({ ApiClient.retrofit().repeatSectionHomework(sectionId) }, {
            // Opens whatever url the server returns for repeating the section homework.
            MbaRouter.routerWithUrl(it.data)
        })
    }

    override fun onDestroy() {
        // Removing pending callbacks stops a scheduled poll. Clearing the field stops a request
        // already in flight from posting the task again.
        runnable?.let { handler.removeCallbacks(it) }
        runnable = null
        super.onDestroy()
    }
}
