/*
 * Extension helpers for the question-bank screens: lifecycle-bound flow subscriptions for
 * activities and fragments, fragment and pager-adapter factories, option-entity conversion, and
 * routing that offers to resume a saved paper record. Every subscription launches in the host's
 * lifecycleScope and returns the Job so callers can cancel it early. The three paper-record
 * queries share one path: parse the URL, find a stored record, and either route the URL unchanged
 * or show a resume dialog on the main thread. That dialog's restart callback deletes stored
 * progress before routing, and its resume callback routes the URL after passing it through
 * addQuesEnableCache.
 */
package com.elrelio.logic.module.question_v2.utils

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.module.question.v2.AnswerItemView
import com.elrelio.logic.module.question_v2.dialog.PaperRecordResumeDialog
import com.elrelio.logic.module.question_v2.model.IQuestion
import com.elrelio.logic.module.question_v2.model.NO_CHILD_QUES_ID
import com.elrelio.logic.module.question_v2.model.QuesOptionEntity
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.model.SmallQuestionModel
import com.elrelio.logic.module.question_v2.ui.BasicOCRSearchQuesFragment
import com.elrelio.logic.module.question_v2.ui.BasicQuestionFragment
import com.elrelio.logic.module.question_v2.ui.OCRSearchResultActivity
import com.elrelio.logic.module.question_v2.ui.QuestionBankActivity
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import com.elrelio.logic.sys.getQueryParameterInt
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.ComResp
import com.misalix.router.addQuesEnableCache
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/**
 * Only a SmallQuestionModel yields its parentId; every other model yields -1, the sentinel that
 * isChildId and amendQuesId also test against.
 */
fun <T : QuestionModel> T.getParentId(): Int {
    return if (this is SmallQuestionModel) {
        parentId
    } else -1
}

// 订阅内部的stateFlow
fun <T> AppCompatActivity.subscribeState(stateFlow: Flow<T>, block: (T) -> Unit): Job {
    // launchWhenStarted suspends the collector whenever the lifecycle drops below STARTED and
    // resumes it on return, so block never runs while the activity is stopped.
    return lifecycleScope.launchWhenStarted {
        stateFlow.collect { block.invoke(it) }
    }
}

// 订阅内部的stateFlow
fun <T> AppCompatActivity.subscribeState(stateFlow: StateFlow<T>, block: (T) -> Unit): Job {
    return lifecycleScope.launchWhenStarted {
        stateFlow.collect { block.invoke(it) }
    }
}


// 订阅内部的stateFlow
fun <T> AppCompatActivity.subscribeState(
    stateFlow: StateFlow<T>,
    areEquivalent: (T, T) -> Boolean, block: (T) -> Unit
): Job {
    return lifecycleScope.launchWhenStarted {
        // StateFlow already drops values equal by equals; areEquivalent adds a looser test, so a
        // new state judged equivalent to the last delivered one never reaches block.
        stateFlow.distinctUntilChanged(areEquivalent).collect { block.invoke(it) }
    }
}

// 订阅内部的stateFlow
fun <T> AppCompatActivity.subscribeEffect(stateFlow: SharedFlow<T>, block: (T) -> Unit): Job {
    return lifecycleScope.launchWhenStarted {
        stateFlow.collect { block.invoke(it) }
    }
}

inline fun <reified T : UIEffect> BasicQuestionFragment<*>.subscribeEffect(
    stateFlow: SharedFlow<UIEffect>,
    crossinline block: (T) -> Unit
): Job {
    return lifecycleScope.launchWhenStarted {
        // filterIsInstance keeps only effects of the reified type T, so several typed subscribers
        // can share one UIEffect stream and each sees only its own kind.
        stateFlow.filterIsInstance<T>().collect { block.invoke(it) }
    }
}

inline fun <reified T : UIEffect> BasicQuestionFragment<*>.subscribeEffect(
    stateFlow: SharedFlow<UIEffect>,
    crossinline predicate: (T) -> Boolean,
    crossinline block: (T) -> Unit
): Job {
    return lifecycleScope.launchWhenStarted {
        // The type filter runs before the predicate, so predicate already receives a T and needs
        // no cast.
        stateFlow.filterIsInstance<T>().filter { predicate.invoke(it) }
            .collect { block.invoke(it) }
    }
}

// 订阅内部的stateFlow
fun <T> BasicQuestionFragment<*>.subscribeState(stateFlow: StateFlow<T>, block: (T) -> Unit): Job {
    return lifecycleScope.launchWhenStarted {
        stateFlow.collect { block.invoke(it) }
    }
}

// 订阅内部的stateFlow
fun <T> BasicQuestionFragment<*>.subscribeState(stateFlow: Flow<T>, block: (T) -> Unit): Job {
    return lifecycleScope.launchWhenStarted {
        stateFlow.collect { block.invoke(it) }
    }
}

// 订阅内部的stateFlow
fun <T> BasicQuestionFragment<*>.subscribeState(
    stateFlow: StateFlow<T>,
    areEquivalent: (T, T) -> Boolean, block: (T) -> Unit
): Job {
    return lifecycleScope.launchWhenStarted {
        stateFlow.distinctUntilChanged(areEquivalent).collect { block.invoke(it) }
    }
}

/**
 * Unlike the other subscriptions this starts at CREATED; if fetchQuestionFlowState returns null
 * for this questionId, the safe call skips collection and the job completes at once.
 */
fun BasicQuestionFragment<*>.subscribeState(block: (QuestionState) -> Unit) =
    lifecycleScope.launchWhenCreated {
        viewModel.fetchQuestionFlowState(fetchModel().questionId)?.collect { state -> state?.let(block) }
    }

fun BasicOCRSearchQuesFragment<*>.subscribeState(block: (QuestionState) -> Unit) =
    lifecycleScope.launchWhenCreated {
        viewModel.fetchQuestionFlowState(fetchModel().questionId)?.collect { state -> state?.let(block) }
    }

// 订阅内部的stateFlow
fun <T> BasicOCRSearchQuesFragment<*>.subscribeState(stateFlow: StateFlow<T>, block: (T) -> Unit): Job {
    return lifecycleScope.launchWhenStarted {
        stateFlow.collect { block.invoke(it) }
    }
}

//传递模型StateFlow
fun <T : Any> BasicQuestionFragment<*>.subscribeState(
    transform: QuestionState.() -> T?,
    block: (T) -> Unit
): Job {
    return lifecycleScope.launchWhenStarted {
        // transform maps each state to one value and filterNotNull drops null results, so a
        // transform that picks a field absent in some states simply skips those states.
        viewModel.fetchQuestionFlowState(fetchModel().questionId)?.map { state -> state?.let { transform(it) } }?.filterNotNull()
            ?.collect {
                block.invoke(it)
            }
    }
}

// 异步请求 协程
suspend fun <T> BaseRCPresenter<*>.asSyncRequest(
    isLoading: Boolean = true,
    call: suspend () -> ComResp<T>
): SyncResult = suspendCoroutine<SyncResult> { resp ->
    request({ call() }, success = {
        resp.resume(SyncResult.Data(it.data))
    }, error = {
        resp.resume(SyncResult.Error(it))
    }, loading = isLoading)
}

// 切换题号
fun amendQuesId(quesId: Int, childId: Int) = childId.takeIf { it != NO_CHILD_QUES_ID } ?: quesId

/**
 * Any value other than -1 counts as a child id, including 0 and other negatives; by the same
 * sentinel amendQuesId(10, 3) gives 3 and amendQuesId(10, -1) gives 10.
 */
fun Int.isChildId() = this != NO_CHILD_QUES_ID

@JvmName("isChildIdOf") fun isChildId(id: Int) = id.isChildId()


// 新建 Fragment
fun <T : BasicQuestionFragment<*>> newInstance(
    clazz: Class<T>,
    argsCallBack: ((Bundle) -> Unit)? = null
): T {
    // Class.newInstance needs an accessible no-argument constructor; reflection failures propagate
    // to the caller.
    val fragment = clazz.newInstance()
    val args = Bundle()
    // The callback fills the bundle before it is attached; without a callback the fragment still
    // gets an empty Bundle, not null arguments.
    argsCallBack?.invoke(args)
    fragment.arguments = args
    return fragment
}


// 新建 Fragment
fun <T : BasicOCRSearchQuesFragment<*>> newInstance(
    clazz: Class<T>,
    argsCallBack: ((Bundle) -> Unit)? = null
): T {
    // Same construction as the question-fragment factory, bound to the OCR search fragment type.
    val fragment = clazz.newInstance()
    val args = Bundle()
    argsCallBack?.invoke(args)
    fragment.arguments = args
    return fragment
}


// vp adapter
fun QuestionBankActivity.createVpAdapter(
    models: List<QuestionModel>,
    iQuestion: IQuestion
): FragmentStateAdapter {
    // The activity-hosted adapter ties page fragments to the activity's fragment manager and
    // lifecycle.
    return QuestionVpAdapter(this, models, iQuestion)
}

fun OCRSearchResultActivity.createVpAdapter(models: List<QuestionModel>): FragmentStateAdapter {
    return OcrVpAdapter(this, models)
}

fun BasicQuestionFragment<*>.createVpAdapter(
    models: List<QuestionModel>,
    iQuestion: IQuestion? = null
): FragmentStateAdapter {
    // The fragment-hosted overload serves a pager nested inside a question fragment, so its pages
    // follow that fragment's lifecycle.
    return SmallQuestionVpAdapter(this, models, iQuestion)
}

fun BasicOCRSearchQuesFragment<*>.createVpAdapter(models: List<QuestionModel>): FragmentStateAdapter {
    return OcrChildVpAdapter(this, models)
}

//通过实例化的AnswerItemView子布局，转换成obj
fun AnswerItemView.asOptionEntity(
    sign: String,
    timeLong: Int,
    answer: String,
    right: Boolean,
    isLongPress: Boolean
): QuesOptionEntity =
    QuesOptionEntity(
        isUserCheck,
        right,
        isError,
        isEnableCheck,
        isExclude,
        sign,
        timeLong,
        answer,
        isLongPress
    )


/**
 * Callers are suspend functions that may run off the main thread; withContext(Dispatchers.Main)
 * keeps dialog creation and show on the UI thread.
 */
private suspend fun showPaperRecordResumeDialog(
    paperRecordModel: PaperRecordModel,
    context: Context,
    restartBlock: () -> Unit,
    resumeBlock: () -> Unit
) {
    withContext(Dispatchers.Main) {
        // quesIndex is shifted by one for display, so a stored index of 4 shows as question 5.
        PaperRecordResumeDialog(
            context,
            paperRecordModel.quesIndex + 1,
            paperRecordModel.totalCount,
            paperRecordModel.useTime,
            restartBlock,
            resumeBlock
        ).show()
    }
}

/** 综合练习-考试查询历史记录 */
suspend fun Context.queryPaperRecordByAiStTest(url: String) {
    val uri = Uri.parse(url)
    // Both query parameters are compared against known values below; any mismatch falls back to
    // plain routing.
    val type = uri.getQueryParameterInt("type")
    val paperId = uri.getQueryParameterInt("paperId")

    // Only the AI ST test exam type with a positive paperId looks up records; every other link
    // routes unchanged.
    if (type != QuesStoreType.STORE_TYPE_AI_ST_TEST_EXAM.type || paperId <= 0) {
        MbaRouter.routerWithUrl(url)
        return
    }
    // Of the records for this paper, only the first whose examType equals the URL's type is
    // offered; a null list or no match routes directly.
    val paperRecordModel = PaperRecordUtils.getPaperRecordsById(paperId)
        ?.firstOrNull { it.examType == type }
    if (paperRecordModel == null) {
        MbaRouter.routerWithUrl(url)
        return
    }
    showPaperRecordResumeDialog(paperRecordModel, this,
        restartBlock = {
            PaperRecordUtils.deletePaperRecordAndQuesMarks(paperRecordModel.paperId) {
                // The original URL opens only from the deletion callback, so the fresh attempt
                // starts after the old record and question marks are cleared.
                MbaRouter.routerWithUrl(url)
            }
        },
        resumeBlock = {
            MbaRouter.routerWithUrl(url.addQuesEnableCache())
        })
}


/** 综合练习-专项练习-查询历史记录 */
suspend fun Context.queryPaperRecordByAiStKnowId(url: String) {
    val uri = Uri.parse(url)
    // A knowSpecialId of zero or below skips the lookup and routes the link as is.
    val knowId = uri.getQueryParameterInt("knowSpecialId")

    if (knowId <= 0) {
        MbaRouter.routerWithUrl(url)
        return
    }

    // Records are found by knowledge id here, not paper id, and the match uses the
    // STORE_TYPE_AI_ST_QUES type.
    val paperRecordList = PaperRecordUtils.getPaperRecordsByKnowId(knowId)
    val paperRecordModel =
        paperRecordList?.firstOrNull { it.examType == QuesStoreType.STORE_TYPE_AI_ST_QUES.type }
    if (paperRecordModel == null) {
        MbaRouter.routerWithUrl(url)
        return
    }
    showPaperRecordResumeDialog(paperRecordModel, this,
        restartBlock = {
            PaperRecordUtils.deleteKnowledgePaperRecord(
                QuesStoreType.STORE_TYPE_AI_ST_QUES.type,
                knowId
            ) {
                // Restart clears the record by store type and knowId rather than by paperId, then
                // routes the original URL.
                MbaRouter.routerWithUrl(url)
            }
        },
        resumeBlock = {
            MbaRouter.routerWithUrl(url.addQuesEnableCache())
        })
}


/** 综合练习-真题 查询历史记录*/
suspend fun Context.queryPaperRecordByAiStPaperId(url: String) {
    val uri = Uri.parse(url)
    val paperId = uri.getQueryParameterInt("paperId")

    // A non-positive paperId routes directly without touching stored records.
    if (paperId <= 0) {
        MbaRouter.routerWithUrl(url)
        return
    }
    val paperRecordList = PaperRecordUtils.getPaperRecordsById(paperId)
    val paperRecordModel =
        paperRecordList?.firstOrNull { it.examType == QuesStoreType.STORE_TYPE_AI_ST_QUES.type }
    if (paperRecordModel == null) {
        MbaRouter.routerWithUrl(url)
        return
    }
    showPaperRecordResumeDialog(paperRecordModel, this,
        restartBlock = {
            PaperRecordUtils.deletePaperRecordAndQuesMarks(paperId) {
                // Routing waits for the deletion callback, as in the exam variant, so the
                // restarted paper opens without stored progress.
                MbaRouter.routerWithUrl(url)
            }
        },
        resumeBlock = {
            MbaRouter.routerWithUrl(url.addQuesEnableCache())
        })
}
