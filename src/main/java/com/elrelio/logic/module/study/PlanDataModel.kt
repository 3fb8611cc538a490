/*
 * Turns a TodayPlanBean into the ordered row list of a multi-type study-plan list and keeps each
 * user's expand/collapse choice per plan in SPUtils. handle is the entry point: on an IO coroutine
 * it adds a title row and then content rows for each non-empty section, and passes the list back
 * on the main thread. The build methods turn each PlanBean or task list into PlanTaskEntity or
 * OtherPlanTaskEntity rows and set their first/last flags. isGxtUser is set by handle before any
 * builder runs, and the builders copy it into each PlanEntity.
 */
package com.elrelio.logic.module.study

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elneren.common.ext.isNotNull
import com.elneren.common.util.SPUtils
import com.elrelio.logic.sys.UserController
import com.elrelio.service_lib.api.bean.MustTask
import com.elrelio.service_lib.api.bean.PlanBean
import com.elrelio.service_lib.api.bean.PlanCardBean
import com.elrelio.service_lib.api.bean.Taskd
import com.elrelio.service_lib.api.bean.TodayPlanBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections

/**
 * Title kinds passed as the first PlanTitleEntity argument; handle also passes the bare literals
 * 5, 3 and 2, and 3 and 2 equal ITEM_PLAN_COMPLETE and ITEM_PLAN_NOT_IN.
 */
const val ITEM_PLAN_TITLE = 0
const val ITEM_PLAN_JOINED = 1
const val ITEM_PLAN_NOT_IN = 2
const val ITEM_PLAN_COMPLETE = 3
const val ITEM_PLAN_TIPS = 4
/**
 * These share their values with TYPE_MAJOR_PLAN (17) and TYPE_MINOR_PLAN (18).
 */
const val PLAN_EVERY_DAY_INDEX = 17
const val PLAN_EVERY_DAY_TASK = 18

/**
 * MainScope supplies the scope for launch; handle moves its work onto Dispatchers.IO and back to
 * Main for the callback.
 */
class PlanDataModel : CoroutineScope by MainScope() {

    private var isGxtUser = false

    companion object {
        /**
         * True for the primary plan container (17) and its row types 4097–4101;
         * TYPE_MAJOR_SUBJECT_TASK (32) is not included.
         */
        fun typeOfMajor(type:Int) = type == TYPE_MAJOR_PLAN
                || type == TYPE_MAJOR_NORMAL_TASK
                || type == TYPE_MAJOR_1V1_TASK
                || type == TYPE_MAJOR_TARGET_TASK
                || type == TYPE_MAJOR_REMARK_TASK
                ||type == TYPE_MAJOR_ELECTIVE_TASK


        fun typeOfLesson(type:Int) = type == TYPE_LESSON_PLAN
                || type == TYPE_LESSON_PLAN_TASK

        const val TYPE_TITLE = 0          // 标题
        const val TYPE_LESSON_PLAN = 19   // 直播课列表
        const val TYPE_LESSON_PLAN_TASK = 4102  // 课程
        const val TYPE_MAJOR_PLAN = 17    // 升格任务列表
        const val TYPE_MAJOR_NORMAL_TASK = 4097    // 升格单科任务
        const val TYPE_MAJOR_1V1_TASK = 4098        //一对一
        const val TYPE_MAJOR_TARGET_TASK = 4099    // 升格综合任务
        const val TYPE_MAJOR_REMARK_TASK = 4100    // 升格自定义任务
        const val TYPE_MAJOR_ELECTIVE_TASK = 4101    // 升格自选任务
        const val TYPE_MINOR_PLAN = 18    // 独立但粘性任务列表
        const val TYPE_MAJOR_SUBJECT_TASK = 32   // 升格科目任务
        const val TYPE_MINOR_SUBJECT_TASK = 33   // 独立但粘性科目任务
        const val TYPE_ELECTIVE_TASK = 35        // 科目选修
        const val TYPE_REMARK_TASK = 34          // 自定义科目
        const val TYPE_OTHER_LIVE_TASK = 36      // 公开直播课
        const val TYPE_OTHER_EXAM_TASK = 37      // 模考
        const val TYPE_RECOMMEND_TASK = 38        // 推荐单元
    }

    /**
     * 需要折叠/展开的key
     */
    private val needExpandPlanMap by lazy {
        // Starts empty when no JSON is stored, so every plan falls back to the default expanded
        // state.
        var data = HashMap<String, Boolean>()
        val spJson =
            SPUtils.getInstance().getString(foldKeyForUser())
        if (spJson.isNotEmpty()) {
            data = gson.fromJson(spJson, typeToken)
        }
        Collections.synchronizedMap(data)
    }

    private fun foldKeyForUser() =
        "fold_operate_status_list_copy_${UserController.userId()}"

    /**
     * Declared below the lazy map but still ready before it is used, because the lazy body only
     * runs on first access after construction.
     */
    private var gson = Gson()
    private val typeToken = object : TypeToken<HashMap<String, Boolean>>() {}.type

    /**
     * Updates the in-memory map and writes the whole map back at once, so the stored JSON always
     * matches memory after each call.
     */
    fun changeUserFoldOperate(planId: String, isExpand: Boolean) {
        needExpandPlanMap[planId] = isExpand
        saveUserFoldOperate()
    }

    fun removeFoldOperate(planId: String) {
        needExpandPlanMap.remove(planId)
        saveUserFoldOperate()
    }

    private fun saveUserFoldOperate() {
        SPUtils.getInstance().put(foldKeyForUser(), gson.toJson(needExpandPlanMap))
    }

    private var handleJob: Job? = null

    /**
     * Only the latest call should deliver rows: the previous job is cancelled first, so an older,
     * slower run is dropped rather than overwriting newer data. Sections are added in a fixed
     * order (primary, lessons, joined missions, live, exam, recommended). firstData is true only
     * for the first title added, so only that header is marked as leading the list.
     */
    fun handle(bean: TodayPlanBean, result: (List<MultiItemEntity>, Boolean) -> Unit) {

        handleJob?.cancel()
        val job = launch(Dispatchers.IO) {
            val planList = arrayListOf<MultiItemEntity>()
            val primaryPlan = bean.missionPrimary
            // Must be set before any builder runs, because buildPlanPrimaryEntity and
            // buildPlanEntity both read it.
            isGxtUser = primaryPlan != null
            var firstData = true
            if (isGxtUser) {
                // The primary plan has no title row of its own; it clears firstData so the next
                // section's title is not marked as first.
                planList.add(buildPlanPrimaryEntity(TYPE_MAJOR_PLAN, primaryPlan!!))
                firstData = false
            }
            /*
             * 直播课
             */
            if (bean.lessonList.isNotEmpty()) {
                planList.add(PlanTitleEntity(5, firstData))
                bean.lessonList.forEach {
                    planList.add(buildPlanEntity(TYPE_LESSON_PLAN, it))
                }
                firstData = false
            }

            if (bean.missionList.isNotEmpty()) {
                planList.add(PlanTitleEntity(ITEM_PLAN_JOINED, firstData))
                bean.missionList.forEach { mission ->
                    planList.add(buildPlanEntity(TYPE_MINOR_PLAN, mission))
                }
                firstData = false
            }
            if (bean.liveMission.isNotEmpty()) {
                planList.add(PlanTitleEntity(ITEM_PLAN_TIPS, firstData))
                planList.addAll(buildOtherPlanEntity(TYPE_OTHER_LIVE_TASK, bean.liveMission))
                firstData = false
            }
            if (bean.examMission.isNotEmpty()) {
                planList.add(PlanTitleEntity(3, firstData))
                planList.addAll(buildOtherPlanEntity(TYPE_OTHER_EXAM_TASK, bean.examMission))
                firstData = false
            }
            if (bean.recommendMissionList.isNotEmpty()) {
                planList.add(PlanTitleEntity(2, firstData))
                planList.addAll(buildRecommendPlanEntity(TYPE_RECOMMEND_TASK, bean.recommendMissionList))
            }
            // Recommended missions are left out on purpose, so a day with only recommendations
            // reports no plan data even though rows are returned.
            val hasPlanData = bean.missionList.isNotEmpty()
                    || bean.missionPrimary.isNotNull()
                    || bean.lessonList.isNotEmpty()
                    || bean.liveMission.isNotEmpty()
                    || bean.examMission.isNotEmpty()
            withContext(Dispatchers.Main) {
                result(planList, hasPlanData)
            }
        }
        // Clears the reference once the job ends, whether it completed or was cancelled, so a
        // later handle has nothing left to cancel, unless a newer job has already replaced it.
        job.invokeOnCompletion { if (handleJob === job) handleJob = null }
        handleJob = job
    }

    /*
     *  构建升格整体任务
     */
    private fun buildPlanPrimaryEntity(type: Int, taskParent: PlanBean): PlanEntity {
        // Rows are grouped by subject. Within a subject, each MustTask adds its one-on-one
        // courses, normal tasks, aim-train tasks, then its remark, in that order.
        val result = arrayListOf<PlanTaskEntity>()
        val taskList = taskParent.taskList

        // 按科目分组，保持原有顺序
        val typeMap = mutableMapOf<Int, MutableList<MustTask>>()
        taskList.forEach {
            val list = typeMap.getOrPut(it.subjectId) { arrayListOf() }
            list.add(it)
        }
        for (subTaskList in typeMap.values) {
            val subjectTaskList = arrayListOf<PlanTaskEntity>()
            subTaskList.forEach { subTask ->
                subTask.taskdPrivCourseList?.forEach { priv ->
                    subjectTaskList.add(
                        PlanTaskEntity(
                            type,
                            TYPE_MAJOR_1V1_TASK,
                            subTask.subjectId,
                            subTask.subjectName,
                            taskParent.taskDay ?: "",
                            taskParent.dxRole,
                            taskParent.missionColor,
                            priv,
                            isFinishDayPlan = taskParent.isComplete,
                            sectionFeature = priv.sectionFeature,
                            schemeName = subTask.schemeName,
                            missionPrimaryFlag = taskParent.missionPrimaryFlag
                        )
                    )
                }
                subTask.taskdList?.forEach { task ->
                    subjectTaskList.add(
                        PlanTaskEntity(
                            type,
                            TYPE_MAJOR_NORMAL_TASK,
                            subTask.subjectId,
                            subTask.subjectName,
                            taskParent.taskDay ?: "",
                            taskParent.dxRole,
                            taskParent.missionColor,
                            task,
                            isFinishDayPlan = taskParent.isComplete,
                            sectionFeature = task.sectionFeature,
                            schemeName = subTask.schemeName,
                            missionPrimaryFlag = taskParent.missionPrimaryFlag
                        )
                    )
                }
                subTask.taskdAimTrainList?.forEach { train ->
                    subjectTaskList.add(
                        PlanTaskEntity(
                            type,
                            TYPE_MAJOR_TARGET_TASK,
                            subTask.subjectId,
                            subTask.subjectName,
                            taskParent.taskDay ?: "",
                            taskParent.dxRole,
                            taskParent.missionColor,
                            train,
                            isFinishDayPlan = taskParent.isComplete,
                            sectionFeature = train.sectionFeature,
                            missionPrimaryFlag = taskParent.missionPrimaryFlag,
                            schemeName = subTask.schemeName,
                        )
                    )
                }
                // A remark adds one row only when it is non-null and non-empty; it has no task
                // object attached.
                subTask.taskdRemark?.takeIf { it.isNotEmpty() }?.let { remark ->
                    subjectTaskList.add(
                        PlanTaskEntity(
                            type,
                            TYPE_MAJOR_REMARK_TASK,
                            subTask.subjectId,
                            subTask.subjectName,
                            taskParent.taskDay ?: "",
                            taskParent.dxRole,
                            taskParent.missionColor,
                            remark = remark,
                            isFinishDayPlan = taskParent.isComplete,
                            missionPrimaryFlag = taskParent.missionPrimaryFlag,
                            schemeName = subTask.schemeName
                        )
                    )
                }
            }
            // These flags are per subject. A subject with a single row gets both, so that row
            // shows the subject title and also closes the group.
            if (subjectTaskList.isNotEmpty()) {
                subjectTaskList.last().apply { isLastForSubject = true }
                subjectTaskList.first().apply { showSubjectTitle = true }
            }
            result.addAll(subjectTaskList)
        }


        // One elective row is added after all subjects. It uses subjectId -1 and an empty subject
        // name because it belongs to no subject.
        if (taskParent.optionTaskdNum > 0) {
            result.add(
                PlanTaskEntity(
                    type, TYPE_MAJOR_ELECTIVE_TASK,
                    -1,
                    "",
                    taskParent.taskDay?:"",
                    taskParent.dxRole,
                    taskParent.missionColor,
                    optionTaskdNum = taskParent.optionTaskdNum,
                    isFinishDayPlan = taskParent.isComplete,
                    missionPrimaryFlag = taskParent.missionPrimaryFlag
                )
            )
        }
        // firstTask/lastTask span the whole plan, including the elective row, unlike the
        // per-subject flags above.
        if (result.isNotEmpty()) {
            result.first().apply {
                isFirstTask = true
            }
            result.last().apply {
                isLastTask = true
            }
        }
        return PlanEntity(result, type, taskParent, isGxtUser = isGxtUser)
    }

    /**
     *  构建独立计划或直播课计划，展开状态取用户保存的折叠操作，默认展开
     */
    private fun buildPlanEntity(type: Int, taskParent: PlanBean): PlanEntity {
        val result = arrayListOf<PlanTaskEntity>()
        taskParent.dailyTaskdChapter?.sectionList?.forEach { section ->
            result.add(
                PlanTaskEntity(
                    type,
                    taskType = getTaskTypeByPlanType(type),
                    isFinishDayPlan = taskParent.isComplete,
                    taskDay = taskParent.taskDay?:"",
                    dxRole = taskParent.dxRole,
                    missionColor = taskParent.missionColor,
                    section = section
                )
            )
        }
        // Adds one TYPE_ELECTIVE_TASK row for the whole plan when optionTaskdNum is positive,
        // placed after all section rows.
        if (taskParent.optionTaskdNum > 0) {
            result.add(
                PlanTaskEntity(
                    type, TYPE_ELECTIVE_TASK,
                    isFinishDayPlan = taskParent.isComplete,
                    taskDay = taskParent.taskDay?:"",
                    dxRole = taskParent.dxRole,
                    missionColor = taskParent.missionColor,
                    optionTaskdNum = taskParent.optionTaskdNum,
                )
            )
        }
        if (result.isNotEmpty()) {
            result.first().apply {
                isFirstTask = true
            }
            result.last().apply {
                isLastTask = true
            }
        }
        return PlanEntity(result, type, taskParent,taskParent.dxRole,isGxtUser).apply {
            // A plan with no saved entry is shown expanded; the saved value is read when this
            // entity is built, so later toggles only take effect on the next handle.
            isUserExpand = needExpandPlanMap[planId].let { it ?: true }
        }
    }

    /**
     * Callers only pass non-empty lists, which first() and last() require; a single-item list gets
     * both flags on the same row.
     */
    private fun buildOtherPlanEntity(type: Int, liveMission: List<Taskd>) =
        liveMission.map {
            OtherPlanTaskEntity(
                type,
                it
            )
        }.apply {
            first().apply {
                isFirstTask = true
            }
            last().apply {
                isLastTask = true
            }
        }

    /**
     * The type is used as both the plan type and the task type. As above, first() and last() need
     * a non-empty list, which handle guarantees.
     */
    private fun buildRecommendPlanEntity(type: Int, recommends: List<PlanCardBean>) =
        recommends.map {
            PlanTaskEntity(
                type,
                type,
                missionColor = it.missionColor,
                planCardBean = it
            )
        }.apply {
            first().apply {
                isFirstTask = true
            }
            last().apply {
                isLastTask = true
            }
        }

    /**
     * Maps a plan container type to the type of its rows; unmapped types pass through unchanged,
     * for example 36 stays 36.
     */
    private fun getTaskTypeByPlanType(planType:Int):Int{
        return when(planType){
            TYPE_MAJOR_PLAN -> TYPE_MAJOR_SUBJECT_TASK
            TYPE_MINOR_PLAN -> TYPE_MINOR_SUBJECT_TASK
            TYPE_LESSON_PLAN -> TYPE_LESSON_PLAN_TASK
            else -> planType
        }
    }

}
