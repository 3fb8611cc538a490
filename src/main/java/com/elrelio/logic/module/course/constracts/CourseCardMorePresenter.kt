/*
 * Loads recent live course cards into the view and subscribes the user to live course reminders.
 * When the server reports no official reminder channel, it hands the view a URL to open. It also
 * remembers the course so that the next onResume asks the server whether that subscription went
 * through. Only the last course passed to subscribeLive is checked.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Card
import com.elrelio.service_lib.api.bean.SubscribeResult
import com.elrelio.service_lib.client.ApiClient

class CourseCardMorePresenter(view: CourseCardMoreView) : BaseRCPresenter<CourseCardMoreView>(view) {

    /**
     * 0 means no course is waiting for a check, and querySubscribeStatus then returns without a
     * request.
     */
    private var needSubscribeCourseId = 0
    // onResume需要查询
    private var needQuerySubscribeStatus = false

    override fun onResume() {
        super.onResume()
        // The flag is cleared before querying, so each subscribe attempt triggers at most one
        // check.
        if (needQuerySubscribeStatus) {
            needQuerySubscribeStatus = false
            querySubscribeStatus()
        }
    }

    fun loadRecentLive() {
        net(ApiCache.COURSE_LIVE(-1), { resp: ComResp<List<Card>> ->
            viewNotify { provideLive(resp.data) }
        })
    }

    fun subscribeLive(courseId: Int) {
        request({ ApiClient.retrofit().subscribeRemind(courseId.toString(), true) }, { resp: ComResp<SubscribeResult> ->
            if (resp.data.remindOfficial) {
                if (resp.data.subscribeRemind == 1) {
                    viewNotify { subscribeSuccess() }
                }
            } else {
                // 记录课程，回到页面(onResume)时查询订阅结果
                needQuerySubscribeStatus = true
                needSubscribeCourseId = courseId
                viewNotify { needSubscribeService(resp.data.url) }
            }
        })
    }

    private fun querySubscribeStatus() {
        if (needSubscribeCourseId == 0) {
            return
        }
        request({ ApiClient.retrofit().subscribeCheck(needSubscribeCourseId.toString()) }, { resp: ComResp<Int> ->
            if (resp.data == 1) {
                viewNotify { subscribeSuccess() }
            }
        })
    }

}
