/*
 * Loads a lesson plan preview from the server, pushes it to the view, and lets the user edit, join
 * or switch the plan. parseIntent must run first: it reads type and courseId and builds the one
 * request object that the fetch, save, section-selection and join methods all share and change.
 * Each successful fetch stores the response, so requestDisplayDialog and joinLesson can read it
 * later. isEdited becomes true once settings are saved. From then on it keeps the edit option
 * shown and stops clearSectionIds from wiping chosen sections.
 */
package com.elrelio.logic.module.study.constracts

import android.content.Intent
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.util.getString
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.LessonPlanPreResp
import com.elrelio.service_lib.api.bean.LessonPreReq
import com.elrelio.service_lib.api.bean.LessonUserDailyResp
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.RouterRegex
import com.misalix.router.toMbaUri
import com.misalix.router.toSafeInt

/**
 * description：计划预览
 */
class LessonPlanPlanPresenter(view: LessonPlanPlanView) : BaseRCPresenter<LessonPlanPlanView>(view) {
    /**计划类型*/
    private var type: Int? = null

    /**课程id*/
    private var courseId: Int? = null

    /**服务端返回的计划响应体*/
    private var lessonPlanResp: LessonPlanPreResp? = null

    /**请求bean*/
    private var lessonPreReq: LessonPreReq? = null

    /**是否编辑过*/
    private var isEdited = false

    fun parseIntent(intent: Intent) {
        val mbaUri = intent.toMbaUri()
        // A router URI in the intent wins over plain extras. A missing or unparsable type falls
        // back to 1, and a missing courseId falls back to 0.
        type = if (mbaUri == null) {
            intent.getIntExtra("type", 1)
        } else {
            mbaUri.getQueryParameter("type")?.toSafeInt() ?: 1
        }
        courseId = if (mbaUri == null) {
            intent.getIntExtra("courseId", 0)
        } else {
            mbaUri.getQueryParameter("courseId")?.toSafeInt() ?: 0
        }
        lessonPreReq = LessonPreReq(courseId, type)
    }

    /**获取计划数据*/
    fun fetchLessonPlan() {
        // Does nothing until parseIntent has built the request.
        val preReq = lessonPreReq ?: return
        request({ ApiClient.retrofit().previewLesson(preReq) }, {
            val lessonPlan = it.data
            // Edit is offered only when the plan has days and the user has either not joined or
            // already saved an edit. For example, joined with isEdited false hides it.
            val showEdit = (!lessonPlan.dxLessonJoined || isEdited) && lessonPlan.dailyList.isNotEmpty()
            if (lessonPlan.isCustomPlan) {
                viewNotify { provideCustomPlan(lessonPlan.dxLessonJoined, showEdit, lessonPlan.sectionNumDaily) }
            }
            if (!lessonPlan.isCustomPlan) {
                viewNotify { provideDefaultPlan(lessonPlan.dxLessonJoined, showEdit) }
            }
            viewNotify {
                provideStudyWeek(lessonPlan.weekIndexStudyList)
                providePlanTips(lessonPlan.isCustomPlan, lessonPlan.dailyList.isNotEmpty(), lessonPlan.daysCntAll.toString(), lessonPlan.timeLongDailyShow, lessonPlan.endDayShow)
                providePlanInfo(lessonPlan.courseTitle, lessonPlan.description(getString(R.string.lesson_plan_description)))
            }
            handleLPDayEntityList(lessonPlan.dailyList)
            // Stored only after the view is updated, so requestDisplayDialog shows nothing until a
            // fetch succeeds.
            lessonPlanResp = lessonPlan
        })
    }

    /**转换成列表数据*/
    private fun handleLPDayEntityList(dailyList: List<LessonUserDailyResp>) {
        val lpDailyEntityList = mutableListOf<MultiItemEntity>()
        // Flattens days into one list, each day row followed by its sections with the last one
        // flagged. A day with three sections gives four rows, and the third section is marked
        // last.
        dailyList.forEach {
            lpDailyEntityList.add(LPDayEntity.convert(it))
            it.sectionList.forEachIndexed { idx, sectionResp ->
                lpDailyEntityList.add(LPSectionEntity.convert(sectionResp, idx == it.sectionList.lastIndex))
            }
        }
        viewNotify { provideListData(lpDailyEntityList) }
    }

    /**展示计划弹窗*/
    fun requestDisplayDialog() {
        lessonPlanResp?.let { viewNotify { provideDialogData(it) } }
    }

    /**保存设置*/
    fun savePlanConfiguration(req: LessonPreReq) {
        isEdited = true
        // The shared request is updated through copy1 rather than replaced, and the fetch below
        // sends the edited settings.
        lessonPreReq?.copy1(req)
        fetchLessonPlan()
    }

    /**设置选中的章节id*/
    fun checkSectionIds(ids: MutableList<Int>?) {
        // A null list leaves the previous selection unchanged.
        if (ids != null) lessonPreReq?.sectionIdList = ids
    }

    /**未编辑过时清空已选中章节id*/
    fun clearSectionIds() {
        if (!isEdited) {
            lessonPreReq?.sectionIdList = null
        }
    }

    /**加入计划*/
    fun joinLesson() {
        val preReq = lessonPreReq ?: return
        // Read before the request, from the last fetched plan. It is false if no fetch has
        // succeeded yet.
        val joined = lessonPlanResp?.dxLessonJoined ?: false
        request({ ApiClient.retrofit().joinLesson(preReq) }, {
            if (joined) {
                // Event 142 is posted only when the plan was already joined before this call.
                postEvent(BusEvent(BusEvent.EVENT_LESSON_PLAN_UPDATE))
            }
            toast(R.string.join_plan_success)
            // Opens the URL returned by the join call and finishes the hosting activity in the
            // callback.
            MbaRouter.routerWithUrl(it.data) { mvpActivity?.finish() }
        }, { toast(it.message) })
    }

    /**切换计划*/
    fun jumpChoosePage() {
        val lCourseId = courseId ?: return
        viewNotify { provideChoose(lCourseId) }
    }

    /**自定义计划*/
    fun jumpCustomPage() {
        val lCourseId = courseId ?: return
        // Opens the preview route for the same course with type fixed to 1.
        MbaRouter.router(RouterRegex.COURSE_PLAN_PREVIEW, "type" to "1", "courseId" to lCourseId.toString())
    }
}
