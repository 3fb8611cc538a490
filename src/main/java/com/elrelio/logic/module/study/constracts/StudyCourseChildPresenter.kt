/*
 * Shows the user's own courses for one course type. loadCourseList fetches a page filtered by
 * courseType and keyword, turns it into typed StudyCourseBean rows and hands them to the view.
 * When an unfiltered list is empty, it shows at most three recommended courses instead. Pinning
 * reloads the first page, and hiding posts a bus event carrying courseType.
 */
package com.elrelio.logic.module.study.constracts

import com.elneren.common.util.formatDate
import com.elneren.common.util.toastShortCenter
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.MineCourseHideRequest
import com.elrelio.service_lib.api.bean.StudyCourseBean
import com.elrelio.service_lib.client.ApiClient

class StudyCourseChildPresenter(view: StudyCourseChildView) : BaseRCPresenter<StudyCourseChildView>(view) {

    var keyword: String? = ""
    var courseType: Int = 0
    var courseTypeName: String = ""
    /**
     * Cleared in the complete callback of each load, so tryLoadCourseList reloads only after
     * something sets it again.
     */
    var needRefreshCourse: Boolean = false

    fun tryLoadCourseList() {
        if (needRefreshCourse) loadCourseList()
    }

    fun loadCourseList(offset: Int = 0) {
        request({
            ApiClient.retrofit().mineCourseV580(offset, courseType, 1, keyword = keyword)
        }, {
            // Row tags: 0 for own courses, 1 only when offset is 0, 2 carrying the recommendation
            // count, and 3 for each recommended course.
            val list = mutableListOf<StudyCourseBean>()
            val dataList = it.data.myCourseList.list
            if (!dataList.isNullOrEmpty()) {
                list.addAll(dataList.map { data ->
                    StudyCourseBean(0, data)
                })
            } else if (keyword.isNullOrBlank()) {
                val recommends = it.data.recommendList
                if (!recommends.isNullOrEmpty()) {
                    if (offset == 0) list.add(StudyCourseBean(1))
                    list.add(StudyCourseBean(2, recommends.size))
                    // 最多展示 3 个推荐课程
                    val endIndex = if (recommends.size > 3) 3 else recommends.size
                    val recommendSubList = recommends.subList(0, endIndex)
                    list.addAll(recommendSubList.map { data ->
                        StudyCourseBean(3, data)
                    })
                }
            }
            viewNotify {
                // total always comes from myCourseList, even when the rows are recommendations.
                provideMineCourse(list, offset, it.data.myCourseList.total)
            }
        }, {
            viewNotify { netWorkError() }
        }, finish = {
            needRefreshCourse = false
        }, loading = offset == 0)
    }

    fun searchCourse(keyword: String?) {
        this.keyword = keyword
        // Reloads from offset 0, so a blank keyword brings back the recommendation fallback.
        loadCourseList()
    }

    /**
     * isTop 为 true 时取消置顶，否则置顶
     */
    fun topMineCourse(courseId: String, isTop: Boolean) {
        val map = hashMapOf(
            "courseId" to courseId,
            "operation" to if (isTop) "2" else "1"
        )
        request({
            ApiClient.retrofit().topMineCourse(map)
        }, {
            loadCourseList()
            toastShortCenter(if (isTop) R.string.study_mine_course_cancel_top_tip else R.string.study_mine_course_top_tip)
        }, {
        }, loading = false)
    }

    fun hideMineCourse(courseId: Int) {
        val params = MineCourseHideRequest(courseId, MineCourseHideRequest.Operation.HIDE)
        request({
            ApiClient.retrofit().hideMineCourse(params)
        }, {
            postEvent(BusEvent(134, courseType))
            viewNotify { provideMineCourseHideSuccess(courseId) }
        }, { it.toast() }, loading = false)
    }

    private var scrollBottomDate = ""

    /**
     * 记录用户当日滑动到课程列表底部的日期
     */
    fun reportScrollToBottom() {
        // The stored date is read only once; storage is written just on the first bottom-reach of
        // each server-time day.
        if (scrollBottomDate.isEmpty()) scrollBottomDate = UserController.studyViewScrollToBottomDate().orEmpty()
        val today = formatDate(serverTime(), "yyyy-MM-dd")
        if (scrollBottomDate != today) {
            scrollBottomDate = today
            UserController.putStudyViewScrollToBottomDate(today)
        }
    }

}
