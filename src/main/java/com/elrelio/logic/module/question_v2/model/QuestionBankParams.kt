/*
 * Turns the router URL carried in an intent into a typed BuildParams bundle for the question bank
 * screens. The companion object holds the query key names. build parses the intent's url extra
 * once and reads each key through the shared getQueryParameter helpers. It normalizes a few values
 * (an empty or zero paperId, underscore-joined quesIds, integer codes mapped to QuesStoreType and
 * ResolveType) and hands everything to the BuildParams constructor. Fields that build never reads
 * keep the defaults declared on BuildParams. The keys written into a URL must match these
 * constants exactly, since a misspelt key is read as if it were absent.
 */
package com.elrelio.logic.module.question_v2.model

import android.content.Intent
import android.net.Uri
import com.elrelio.logic.sys.getQueryParameterBoolean
import com.elrelio.logic.sys.getQueryParameterInt
import com.elrelio.logic.sys.getQueryParameterString
import com.elrelio.service_lib.api.bean.KnowSpecialTree

/**
 * Holds no instance state; it serves only as a namespace for the router keys, the build factory
 * and the BuildParams data class.
 */
class QuestionBankParams {
    /*params for router*/
    companion object{
        const val PARAMS_EXAM_TYPE = "type" //QuesStoreType
        const val PARAM_PAPER_ID = "paperId" //试卷id,需要传入
        const val PARAM_KNOW_SPECIAL_ID = "knowSpecialId" //专项练习id, 需要传入
        const val PARAM_KNOW_SPECIAL_NAME = "knowSpecialName"
        const val PARAM_KNOW_SPECIAL_SUB_NAME = "knowSpecialSubName"
        const val PARAM_SUB_KNOW_ID = "subKnowId" // 子知识点id
        const val PARAM_HISTORY_ID = "historyId" //考试记录id,与paperId二选一
        const val PARAM_SECTION_ID = "sectionId" //模块id
        const val PARAM_PAPER_INDEX = "loadIndex" // 加载某个试卷详情下标
        const val PARAM_QUES_ID = "quesId" //题id
        const val PARAM_QUES_IDS = "quesIds" //题id
        const val PARAM_QUES_INDEX = "childIndex" // 根据题目id加载详情的时，相应的子题下标
        const val PARAM_PAPER_NAME = "paperTitle" // 试卷名称，横向滑动顶部显示
        const val PARAM_TRAIN_TASK_ID = "taskId" // 学习计划专项练习taskId
        const val PARAM_DAILY_PRACTICE_ID = "practiceId" // 每日一练练习id
        const val PARAM_OFFSET = "offset"
        const val PARAM_LIMIT = "limit"
        const val PARAM_MODEL_DATA = "model_data" //QuesFrameBean
        const val PARAM_SUBJECT_ID = "subjectId"
        const val PARAM_ENABLE_CACHE = "enableCache" //是否启动缓存
        const val PARAM_IS_RESOLVE = "analyse" //是否是只看解析
        const val PARAM_RESOLVE_TYPE = "resolveType" //试卷解析（练习版）模式
        const val PARAM_KEEP_PRACTICE = "keepPractice" //在第一题的时候,点击左滑,需要提示用户进入再练一次的练习
        const val PARAM_FROM_SOURCE = "fromSource"
        const val PARAM_TASK_RELA_ID = "taskdRelaId" //今日练习，学习任务id
        /*从知识刷题入口进入, show keep practicing*/
        const val PARAM_SHOW_KEEP_PRACTICING = "showKeepPracticing"
        const val PARAM_QUES_FILTER_TYPE = "ques_filter_type" //做过的题:1, 没做过的题:2, 做错的题:3, 做对的题:4, ALL:0
        const val PARAM_CORRECTION_EXAMPLE = "isCorrectExample"
        const val PARAM_CORRECTION_EXAMPLE_USERID = "userid"
        const val PARAM_SET_QUES_COUNT = "setQuesCount" //巩固考试传入的题目总数
        /**
         * These keys are private, unlike the rest, so only code inside this class can refer to
         * them by constant. Callers composing the URL must write the literal key text themselves.
         */
        private const val PARAM_STUDY_CONDITION_WEEK_FEEBLE_ID = "studyConditionWeekFeebleId" // 全科巩固接口id
        private const val PARAM_TIME_SUGGEST = "timeSuggest"
        private const val PARAM_MESS_OPTION = "messOption"//是否乱序
        const val PARAM_STORE_ID = "storeId"
        const val PARAM_STORE_TYPE = "storeType"//存题方式

        /**
         * Expects the intent to carry the whole router URL as a string extra named url. Every
         * value comes from that one parsed Uri, and no other intent extra is consulted. Each call
         * builds a fresh BuildParams, so repeated calls on the same intent give equal results.
         */
        fun build(intent: Intent): BuildParams {
            val uri = Uri.parse(intent.getStringExtra("url"))
            // The raw integer from the type key is mapped through QuesStoreType.fromInt rather
            // than stored as an int, so BuildParams only ever holds an enum value here.
            val examType =
                QuesStoreType.fromInt(uri.getQueryParameterInt(PARAMS_EXAM_TYPE))

            // Treats both an empty value and the literal "0" as no paper, so paperId is never "0".
            // Example: paperId=0 gives "", paperId=123 gives "123", and a URL without the key also
            // gives "".
            val paperId =
                uri.getQueryParameterString(PARAM_PAPER_ID).takeUnless { it.isEmpty() || it == "0" }
                    ?: ""
            // Unlike the other fields, this reads Uri.getQueryParameter directly, so a missing key
            // leaves quesIds null instead of a default. A present value is split on underscores:
            // quesIds=11_12_13 becomes ["11", "12", "13"], while an empty value becomes a
            // one-element list holding an empty string.
            val quesIds = uri.getQueryParameter(PARAM_QUES_IDS)?.split("_")?.toList()

            // Both historyId and paperId are read unconditionally and passed on as found. build
            // does not enforce the either-or noted on PARAM_HISTORY_ID.
            val historyId = uri.getQueryParameterInt(PARAM_HISTORY_ID)
            val paperName = uri.getQueryParameterString(PARAM_PAPER_NAME)
            val quesId = uri.getQueryParameterInt(PARAM_QUES_ID)
            val knowSpecialId = uri.getQueryParameterString(PARAM_KNOW_SPECIAL_ID)
            val knowSpecialName = uri.getQueryParameterString(PARAM_KNOW_SPECIAL_NAME)
            val knowSpecialSubName = uri.getQueryParameterString(PARAM_KNOW_SPECIAL_SUB_NAME)
            val subKnowId = uri.getQueryParameterString(PARAM_SUB_KNOW_ID)
            val subjectId = uri.getQueryParameterInt(PARAM_SUBJECT_ID)
            val sectionId = uri.getQueryParameterString(PARAM_SECTION_ID)
            val dailyPracticeId = uri.getQueryParameterString(PARAM_DAILY_PRACTICE_ID)
            val trainTaskId = uri.getQueryParameterString(PARAM_TRAIN_TASK_ID)
            val loadIndex = uri.getQueryParameterInt(PARAM_PAPER_INDEX)
            val childIndex = uri.getQueryParameterInt(PARAM_QUES_INDEX)
            val enableCache = uri.getQueryParameterBoolean(PARAM_ENABLE_CACHE)
            val analyse = uri.getQueryParameterBoolean(PARAM_IS_RESOLVE)
            // When resolveType is absent, the fallback is ALL_RESOLVE's own type code, so the
            // result is ResolveType.ALL_RESOLVE. This matches the BuildParams default.
            val resolveType = ResolveType.fromInt(
                uri.getQueryParameterInt(PARAM_RESOLVE_TYPE,
                    ResolveType.ALL_RESOLVE.type
                )
            )
            val keepPractice = uri.getQueryParameterBoolean(PARAM_KEEP_PRACTICE)
            val fromSource = uri.getQueryParameterString(PARAM_FROM_SOURCE)
            val taskdRelaId = uri.getQueryParameterString(PARAM_TASK_RELA_ID)
            val limit = uri.getQueryParameterInt(PARAM_LIMIT)
            val showKeepPracticing = uri.getQueryParameterBoolean(PARAM_SHOW_KEEP_PRACTICING)
            val filterType = uri.getQueryParameterInt(PARAM_QUES_FILTER_TYPE)
            val isCorrectExample = uri.getQueryParameterBoolean(PARAM_CORRECTION_EXAMPLE)
            val correctionExampleUserid = uri.getQueryParameterInt(PARAM_CORRECTION_EXAMPLE_USERID)
            // The fallback is -1 rather than 0, the same value as the BuildParams default. A URL
            // without setQuesCount therefore stays distinguishable from one that passes
            // setQuesCount=0.
            val setQuesCount = uri.getQueryParameterInt(PARAM_SET_QUES_COUNT, -1)
            // The fallback is passed as an explicit 0, which is the same value BuildParams
            // declares as its default.
            val studyConditionWeekFeebleId = uri.getQueryParameterInt(PARAM_STUDY_CONDITION_WEEK_FEEBLE_ID, 0)
            val timeSuggest = uri.getQueryParameterInt(PARAM_TIME_SUGGEST)
            val messOption = uri.getQueryParameterBoolean(PARAM_MESS_OPTION)
            val storeId = uri.getQueryParameterInt(PARAM_STORE_ID)

            // Several names change on the way in: subjectId is stored as subject, analyse as
            // fromResolve, and isCorrectExample as isCorrectionExample. taskdRelaId, timeSuggest
            // and messOption have no defaults in BuildParams, so they must be passed here.
            return BuildParams(
                paperId = paperId,
                knowSpecialId = knowSpecialId,
                knowSpecialName = knowSpecialName,
                knowSpecialSubName = knowSpecialSubName,
                subKnowId = subKnowId,
                historyId = historyId,
                sectionId = sectionId,
                loadIndex = loadIndex,
                quesId = quesId,
                childIndex = childIndex,
                paperName = paperName,
                trainTaskId = trainTaskId,
                dailyPracticeId = dailyPracticeId,
                quesIds = quesIds,
                subject = subjectId,
                limit = limit,
                enableCache = enableCache,
                fromResolve = analyse,
                resolveType = resolveType,
                examType = examType,
                keepPractice = keepPractice,
                fromSource = fromSource,
                taskdRelaId = taskdRelaId,
                showKeepPracticing = showKeepPracticing,
                filterType = filterType,
                isCorrectionExample = isCorrectExample,
                correctionExampleUserid = correctionExampleUserid,
                setQuesCount = setQuesCount,
                studyConditionWeekFeebleId = studyConditionWeekFeebleId,
                timeSuggest = timeSuggest,
                messOption = messOption,
                storeId = storeId,
            )
        }
    }


    /**
     * [paperId] : 试卷id
     * [knowSpecialId] : 知识点id
     * [knowSpecialName] : 知识点名称，一级目录
     * [knowSpecialSubName] : 知识点目录名称，二级目录
     * [subKnowId] : 子知识点id
     * [historyId] : 考试记录id
     * [sectionId] : 模块id
     * [loadIndex] : 加载某套试卷的下标
     * [quesId] : 在解析界面,跳转题目需要传入题目id
     * [childIndex] : 在解析界面,如果quesId是复合题,需要传入childIndex,加载某道子题
     * [quesIds] : 传入试卷的题目ids, 筛选加载
     */
    data class BuildParams(
        val paperId: String = "",
        val knowSpecialId: String = "",
        val knowSpecialName: String = "",
        val knowSpecialSubName: String = "",
        val subKnowId: String = "",
        val historyId: Int = 0,
        val sectionId: String = "",
        val estimateId: String = "",
        val loadIndex: Int = 0, //加载某套试卷
        val quesId: Int = 0,
        val childIndex: Int = 0,
        val paperIndex: Int = 0,
        val paperName: String = "",
        val trainTaskId: String = "",
        val dailyPracticeId: String = "",
        val quesIds: List<String>? = null,
        val subject: Int = 0,
        val offset: Int = 0,
        val limit: Int = 0,
        val fromPlan: Boolean = false,
        val enableCache: Boolean = false,
        val fromResolve: Boolean = false,
        val knowSpecialTree: KnowSpecialTree? = null,
        val resolveType: ResolveType = ResolveType.ALL_RESOLVE,
        val examType: QuesStoreType = QuesStoreType.STORE_TYPE_UNKNOWN,
        val keepPractice: Boolean = false,
        val fromSource: String = "",
        val taskdRelaId: String,
        val showKeepPracticing: Boolean = false,
        val filterType: Int = 0, //做过的题:1, 没做过的题:2, 做错的题:3, 做对的题:4, ALL:0
        val isCorrectionExample: Boolean = false,
        val correctionExampleUserid: Int = 0,
        val setQuesCount: Int = -1, //考试题目总数
        val studyConditionWeekFeebleId: Int = 0,
        val timeSuggest: Int,
        val messOption: Boolean,
        val storeId: Int = 0
    )
}
