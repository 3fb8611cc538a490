/*
 * Collects the exam screen's launch parameters from an Intent, either from a router url extra or
 * from plain extras, and checks a loaded paper before it is submitted. parseParams picks one of
 * the two parsers. Both parsers fill this holder's fields and also write the exam mode into
 * ExamType.EXAM_TYPE and ExamState.EXAM_STATE, which live outside the holder, so whatever reads
 * them next sees these values. checkPaperForSubmit reads paperDetail, so it only counts anything
 * once paperDetail has been set.
 */
package com.elrelio.logic.module.question.constracts

import android.content.Intent
import android.net.Uri
import com.elrelio.logic.sys.getQueryParameterBoolean
import com.elrelio.logic.sys.getQueryParameterInt
import com.elrelio.service_lib.api.bean.MineCollectPaperParam
import com.elrelio.service_lib.api.bean.MineWrongPaperParam
import com.elrelio.service_lib.api.bean.PaperDetail

/**
 * 考试界面总数据
 *
 *
 * loadIndex：从第几页加载，有时测验列表只加载某页数据
 * childIndex：考试界面开始加载时选中的子页面索引
 * paperIndex：考试界面开始加载时获取的paper在list中的位置
 *
 * resumeFromLocal 是否需要恢复上一次答题
 */
@Deprecated(message = "过期的考试界面，后续会删除")
class QuesExamParamHolder {

    var paperId = ""
    var knowId = ""
    var historyId = ""
    var paperDetail: PaperDetail? = null
    /**
     * Stays null unless the caller passes ids. A non-null array selects type 105 in parseIntent
     * when no earlier id matched.
     */
    var quesIds: Array<String>? = null

    var sectionId = ""
    var estimateId = ""
    var paperName = ""

    //训练营任务id
    var trainTaskId = ""
    //训练营日常题目
    var dailyPracticeId = ""

    /**
     * parseIntent always overwrites it, with 0 when the extra is absent. parseRouter sets it only
     * in the course, training camp and fallback branches.
     */
    var assemblyStoreType: Int? = null

    var mineWrongPaperParam: MineWrongPaperParam? = null
    var mineCollectPaperParam: MineCollectPaperParam? = null

    var quesId = 0

    var loadIndex = 0 //默认从第一次开始加载
    var childIndex = 0 //默认定位第一个子页面
    var paperIndex = 0 //默认获取list第一个paper

    var resolveType = 1
    var resumeFromLocal = false

    var subject = 0

    //从学习计划任务进入
    var fromPlan = false

    var taskdRelaId = ""

    var storeType = 0

    /**
     * @param intent 路由参数存储在url中，常规参数直接作为Intent的extra传递
     */
    fun parseParams(intent: Intent) {
        // A url extra takes over completely: when it is present, none of the plain extras are
        // read, not even examState or examType.
        val url = intent.getStringExtra("url")
        if (url != null) {
            parseRouter(url)
        } else {
            parseIntent(intent)
        }

    }


    private fun parseIntent(intent: Intent) {
        paperId = intent.getStringExtra("paperId") ?: ""
        knowId = intent.getStringExtra("knowId") ?: ""
        historyId = intent.getStringExtra("historyId") ?: ""
        paperDetail = intent.getParcelableExtra("paper_detail")
        quesIds = intent.getStringArrayExtra("ques_ids")

        sectionId = intent.getStringExtra("section_id") ?: ""

        // 训练营任务id
        trainTaskId = intent.getStringExtra("train_task_id") ?: ""
        dailyPracticeId = intent.getStringExtra("daily_id") ?: ""

        assemblyStoreType = intent.getIntExtra("assembly_type", 0)
        paperName = intent.getStringExtra("paper_name") ?: ""

        mineWrongPaperParam = intent.getParcelableExtra("mine_wrong")
        mineCollectPaperParam = intent.getParcelableExtra("mine_collect")

        quesId = intent.getIntExtra("ques_id", 0)
        loadIndex = intent.getIntExtra("load_index", 0)
        childIndex = intent.getIntExtra("child_index", 0)
        resolveType = intent.getIntExtra("resolve_type", 1)
        resumeFromLocal = intent.getBooleanExtra("resume_from_local", false)

        subject = intent.getIntExtra("subject", 0)

        fromPlan = intent.getBooleanExtra("from_plan", false)

        taskdRelaId = intent.getStringExtra("taskdRelaId") ?: ""

        storeType = intent.getIntExtra("storeType", 0)

        // Branches are tried in this order and only the first match sets the mode, so an intent
        // carrying both paperId and knowId gets type 100. Types 100 and 104 leave
        // ExamState.EXAM_STATE as it was before.
        if (paperId.isNotEmpty()){
            //指定试卷
            ExamType.EXAM_TYPE = 100
        }else if (knowId.isNotEmpty()){
            //知识点联系
            ExamType.EXAM_TYPE = 101
            ExamState.EXAM_STATE = 0
        }else if (historyId.isNotEmpty()){
            //历史错题重做
            ExamType.EXAM_TYPE = 104
        }else if (quesIds != null){

            ExamType.EXAM_TYPE = 105

            // Only the SEARCH store type opens in state 1. Every other value, including the
            // default 0, gives 0.
            ExamState.EXAM_STATE = when (assemblyStoreType) {
                AssemblyStoreType.SEARCH.type -> 1
                AssemblyStoreType.COURSE.type -> 0
                AssemblyStoreType.DAILY_PRACTICE.type -> 0
                AssemblyStoreType.CLOCK_TRAIN.type -> 0
                else -> 0
            }

        }else if (mineWrongPaperParam != null){
            //错题列表
            ExamType.EXAM_TYPE = 102
            ExamState.EXAM_STATE = mineWrongPaperParam!!.examState
            // The subject read from the extras is replaced by the list parameter's subject, or by
            // 0 when that is missing.
            subject = mineWrongPaperParam?.subject?.toInt() ?: 0
        }else if (mineCollectPaperParam != null){
            //收藏列表
            ExamType.EXAM_TYPE = 7
            ExamState.EXAM_STATE = mineCollectPaperParam!!.examState
            subject = mineCollectPaperParam?.subject?.toInt() ?: 0
        }else if (paperDetail != null){
            //测验
            ExamState.EXAM_STATE = 1
            ExamType.EXAM_TYPE = -1
            // This branch is reached only when paperId was empty, so the id is taken from the
            // paper itself.
            paperId = paperDetail?.id.toString()
            subject = paperDetail?.subject?:0
        }

        //直接拿的情况
        if (intent.hasExtra("examState")){
            ExamState.EXAM_STATE = intent.getIntExtra("examState",-1)
        }
        if (intent.hasExtra("examType")){
            ExamType.EXAM_TYPE = intent.getIntExtra("examType",100)
        }
    }

    private fun parseRouter(url: String) {
        val uri: Uri = Uri.parse(url)
        // The mode comes from the query. For example, ?type=101&analyse=true&knowId=7 gives type
        // 101, state 1 and knowId "7". A missing type gives 0 and falls to the else branch, while
        // a non-numeric one makes toInt throw NumberFormatException.
        ExamState.EXAM_STATE = if (uri.getQueryParameterBoolean("analyse", false)) 1 else 0
        ExamType.EXAM_TYPE = uri.getQueryParameter("type")?.toInt() ?: 0
        fromPlan = uri.getQueryParameterBoolean("from_plan")

        when (ExamType.EXAM_TYPE) {
            //课程测试
            9 -> {
                uri.getQueryParameter("paperId")?.let {
                    // A paperId of "0" or an empty one is ignored, so paperId keeps its previous
                    // value.
                    if (it != "0" && it.isNotEmpty()) {
                        paperId = it
                    }
                }
                uri.getQueryParameter("quesIds")?.apply {
                    // Ids are joined by underscores in the query, so "12_34_56" becomes ["12",
                    // "34", "56"].
                    quesIds = this.split("_").toTypedArray()
                    assemblyStoreType = AssemblyStoreType.COURSE.type
                }
                sectionId = uri.getQueryParameter("sectionId") ?: ""
                paperName = uri.getQueryParameter("paperTitle") ?: ""
            }

            //练习
            100 -> {
                paperId = uri.getQueryParameter("paperId") ?: ""
            }

            // 根据知识点练习题目
            101 -> {
                knowId = uri.getQueryParameter("knowId") ?: ""
            }

            //历史试卷
            104 -> {
                historyId = uri.getQueryParameter("paperId") ?: ""
            }

            //训练营
            105 -> {
                uri.getQueryParameter("quesIds")?.apply {
                    quesIds = this.split("_").toTypedArray()
                }

                sectionId = uri.getQueryParameter("sectionId") ?: ""
                dailyPracticeId = uri.getQueryParameter("practiceId") ?: ""
                trainTaskId = uri.getQueryParameter("taskId") ?: ""

                // The first non-empty id decides the store type. When none of section, practice or
                // task id is present, the questions are treated as search results and the state is
                // forced to 1, overriding the analyse flag.
                assemblyStoreType = when {
                    sectionId.isNotEmpty() -> AssemblyStoreType.CLOCK_TRAIN.type
                    dailyPracticeId.isNotEmpty() -> AssemblyStoreType.DAILY_PRACTICE.type
                    trainTaskId.isNotEmpty() -> AssemblyStoreType.CLOCK_TRAIN.type
                    else -> {
                        ExamState.EXAM_STATE = 1
                        AssemblyStoreType.SEARCH.type
                    }
                }

            }

            11 -> {

            }

            12 -> {
                paperId = uri.getQueryParameter("paperId") ?: ""
                // Unlike the other ids, a missing estimateId defaults to "0" rather than empty.
                estimateId = uri.getQueryParameter("estimateId") ?: "0"
            }

            //问答卡片
            13 -> {
                paperId = uri.getQueryParameter("paperId") ?: ""
                subject = uri.getQueryParameterInt("subjectId", 0)
            }

            else -> {
                uri.getQueryParameter("quesIds")?.apply {
                    quesIds = this.split("_").toTypedArray()
                    // The numeric exam type is reused as the store type for these question lists.
                    assemblyStoreType = ExamType.EXAM_TYPE
                }
                paperId = uri.getQueryParameter("paperId") ?: ""
            }

        }
    }

    /**
     * 检查全文的数据
     */
    @Suppress("UNUSED_CHANGED_VALUE")
    fun checkPaperForSubmit(unCompleteCallback: (countUnAnswer: Int) -> Unit, completeCallback: () -> Unit) {
        //最终检查输出
        var countUnAnswer: Int = 0
        // With no paperDetail nothing is counted, so completeCallback runs.
        paperDetail?.apply {
            if (this.storeType.toString() == "12") subjectiveScore = 0

            titleList.forEach { paperTitle ->

                //检查每小题
                for (ques in paperTitle.quesList) {
                    // Each answer slot with an empty userSign counts as one unanswered item. For
                    // example, questions with 3 and 1 blank slots give 4, and unCompleteCallback
                    // receives 4.
                    var count = 0

                    //没有用户签名的就是空答案
                    for (answer in ques.answerList) {
                        if (answer.userSign.isEmpty()) {
                            count += 1
                        }
                    }

                    countUnAnswer += count

                    //主观题累计分数
                    if (this.storeType.toString() == "12") {
                        // Inside apply, this is the PaperDetail, so the check uses the paper's
                        // storeType, not the holder's field of the same name. The question's
                        // non-empty subjectiveScore strings are summed into the paper's
                        // subjectiveScore, reset above, so ["3", null, "5"] adds 8. A non-numeric
                        // score makes toInt throw.
                        this.subjectiveScore += ques.answerList.fold(0) { total, current ->
                            if (current.subjectiveScore.isNullOrEmpty()) total else total + current.subjectiveScore!!.toInt()
                        }
                    }
                }

            }
        }

        // Exactly one callback runs, and it runs synchronously before this method returns.
        if (countUnAnswer > 0) {
            unCompleteCallback(countUnAnswer)
        } else {
            completeCallback()
        }
    }


}
