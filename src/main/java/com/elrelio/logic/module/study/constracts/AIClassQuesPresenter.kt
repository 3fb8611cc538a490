/*
 * Runs an AI teaching interview flow for one view. It sends API calls through the base presenter's
 * request helpers and passes results to the view through viewNotify. The user configuration is the
 * centre of the flow: getAistConfigUser polls it while its status is 11 and caches it in
 * aistConfig. Most calls that move to a new stage reload the configuration when the server returns
 * true. The two polling jobs are kept in fields so each one can be restarted or stopped without a
 * second copy running.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.AIClassQuesConfigBean
import com.elrelio.service_lib.api.bean.AistDiagnoseBean
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Job

/**
 * Presenter bound to an AIClassQuesView; it calls view callbacks such as aistConfig, aistDiagnose,
 * aistKnowExam and showError.
 */
class AIClassQuesPresenter(view: AIClassQuesView) :
    BaseRCPresenter<AIClassQuesView>(view) {

    /**
     * Last configuration from a finished configuration poll; getAistKnowSpecialShow reads it, and
     * only this class can write it.
     */
    var aistConfig: AIClassQuesConfigBean? = null
        private set

    /**
     * Handle of the running configuration poll, kept so a new call or cancelAistConfig can stop
     * it.
     */
    private var aistConfigUser: Job? = null

    private var aistDiagnosePoll: Job? = null

    /**
     * 查询AI教学访谈用户配置信息。
     *
     * 状态为 11 时继续轮询。
     */
    fun getAistConfigUser() {
        // Cancelling first keeps a single configuration poll alive when several stage calls reload
        // it one after another.
        aistConfigUser?.cancel()
        aistConfigUser =
            loopRequest(call = { ApiClient.retrofit().getAistConfigUser() },
                shouldContinue = {
                    it.data?.aistStatus == 11
                },
                success = {
                    it.data?.also { config ->
                        viewNotify {
                            // The view is told only when data is non-null, but the cached field
                            // below is overwritten even with null.
                            aistConfig(config)
                        }
                    }
                    aistConfig = it.data
                },
                error = {
                    viewNotify {
                        showError()
                    }
                }
            )
    }


    /**
     * 进入下一阶段
     * @param loading 是否加载
     */
    fun nextAistDiagnose(loading: Boolean = true, error: (() -> Unit)? = null, success: (() -> Unit)? = null) {
        // Without a success callback, a successful advance reloads the configuration; passing
        // success skips that reload.
        request(call = { ApiClient.retrofit().nextAistDiagnose() }, success = {
            if (success != null) success.invoke() else
                getAistConfigUser()
        }, error = {
            error?.invoke()
        }, loading = loading)

    }


    /**
     * 随机出卷
     * @param knowSpecialId 冲刺班id
     * @param callback 回调
     */
    fun randomKnowQuesPaper(knowSpecialId: Int?, callback: ((String?) -> Unit)) {
        request(
            call = { ApiClient.retrofit().randomKnowQuesPaper(knowSpecialId) },
            success = { callback.invoke(it.data) },
            loading = true
        )
    }

    /**
     * 完成下一轮一轮测试or冲刺班（练习or测试结果）
     */
    fun nextKnowSpecial(nextFlag: Int?) {
        // Only a data value of true reloads the configuration; false or null leaves the current
        // state unchanged.
        request(
            call = { ApiClient.retrofit().nextKnowSpecial(nextFlag) },
            success = { if (it.data == true) getAistConfigUser() },
            loading = true
        )
    }

    /**
     * 获取配置阶段的冲刺班结构展示
     */
    fun getAistKnowSpecialShow() {
        // The view gets nothing unless both the response data and the cached aistConfig are
        // present, so a configuration must have loaded earlier.
        request(
            call = { ApiClient.retrofit().getAistKnowSpecialShow() },
            success = {
                if (it.data != null && aistConfig != null)
                    viewNotify {
                        aistKnowSpecial(it.data!!, aistConfig!!)
                    }
            },
            loading = true
        )
    }

    /**
     * 获取考试结构
     */
    fun getAistKnowExamShow() {
        request(
            call = { ApiClient.retrofit().getAistExamShow() },
            success = {
                val exam = it.data ?: return@request
                viewNotify {
                    aistKnowExam(exam)
                }
            },
            loading = true
        )
    }

    /**
     * 下一考试题目
     */
    fun nextAistExam(nextFlag: Int?) {
        request(
            call = { ApiClient.retrofit().nextAistExam(nextFlag) },
            success = { if (it.data == true) getAistConfigUser() },
            loading = true
        )
    }


    /**
     * 获取学习诊断信息
     */
    fun getAistDiagnose(loading: Boolean = true, success: ((AistDiagnoseBean) -> Unit)? = null) {
        // When a success callback is given, it gets the result instead of the view; null data
        // reaches neither.
        request(
            call = { ApiClient.retrofit().getAistDiagnose() },
            success = {
                val data = it.data
                if (data != null)
                    if (success != null) success(data) else
                        viewNotify {
                            aistDiagnose(data)
                        }
            },
            loading = loading
        )
    }

    /**
     * 轮询学习诊断步骤结果，直到目标步骤的结果内容出现。
     *
     * 在目标步骤的内容仍为空时，每隔 [AIST_DIAGNOSE_POLL_INTERVAL] 毫秒重新查询，
     * 并通过 [viewNotify] 推送结果；请求出错时重新开始轮询。
     *
     * @param step 当前正在看诊的步骤，用于判定该步骤结果是否已生成
     */
    fun pollAistDiagnose(step: Int) {
        // Restarting cancels any earlier diagnose poll, so the recursive call from error replaces
        // the failed job instead of running beside it.
        aistDiagnosePoll?.cancel()
        // Example with step 2: a response at step 2 with blank content for that step polls again
        // after 3000 ms. A response at step 3, or at step 2 with text, stops the poll and is sent
        // to the view.
        aistDiagnosePoll =
            loopRequest(call = { ApiClient.retrofit().getAistDiagnose() },
                intervalMillis = AIST_DIAGNOSE_POLL_INTERVAL,
                shouldContinue = {
                    val result = it.data
                    // 只有目标步骤仍停留且结果内容尚未生成才继续轮询；
                    // 步骤已前进或内容已生成即停止
                    result == null || (result.diagnoseStep == step && result.contentOfStep(step).isNullOrBlank())
                },
                success = {
                    val result = it.data
                    if (result != null) {
                        viewNotify {
                            aistDiagnose(result)
                        }
                    }
                },
                error = { pollAistDiagnose(step) }
            )
    }

    /**
     * 获取冲刺结果
     */
    fun getAistTestResult(success: ((AistDiagnoseBean) -> Unit)?) {
        // The result goes only to the callback; if the callback or the data is null, nothing
        // happens.
        request(
            call = { ApiClient.retrofit().getAistTestResult() },
            success = {
                val data = it.data
                if (data != null)
                    success?.invoke(data)
            },
            loading = true
        )
    }

    /**
     * 获取结束统计
     */
    fun getAistFinishEnd() {
        request(
            call = { ApiClient.retrofit().getAistFinishEnd() },
            success = {
                viewNotify {
                    // The data is passed to the view even when it is null.
                    aistFinishEnd(it.data)
                }
            },
            loading = true
        )
    }

    /**
     * 去安排
     */
    fun arrangeAistKnowSpecial() {
        // As with nextKnowSpecial, the configuration reloads only when the server returns true.
        request(
            call = { ApiClient.retrofit().arrangeAistKnowSpecial() },
            success = { if (it.data == true) getAistConfigUser() },
            loading = true
        )
    }

    /**
     * 结束AIST轮询
     */
    fun cancelAistDiagnosePoll() {
        // Clearing the field after cancelling means a later cancel is a no-op and a new poll
        // starts fresh.
        aistDiagnosePoll?.cancel()
        aistDiagnosePoll = null
    }

    fun cancelAistConfig() {
        aistConfigUser?.cancel()
        aistConfigUser = null
    }

    /**
     * Interval in milliseconds that pollAistDiagnose passes to loopRequest.
     */
    companion object {
        /** 学习诊断步骤结果轮询间隔：3秒 */
        private const val AIST_DIAGNOSE_POLL_INTERVAL = 3_000L
    }

}
