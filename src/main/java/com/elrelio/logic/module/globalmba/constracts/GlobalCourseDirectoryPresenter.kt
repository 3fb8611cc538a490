/*
 * Presenter for the course directory screen. It takes the course id and the auto-pay flag from the
 * launching intent, loads the course detail, and then either gives it to the view (bought) or
 * opens the purchase screen (not bought). The consult, contact, share and intro actions all read
 * the stored courseDetail, so they depend on a successful fetchCourseDetails first. parseParam
 * must run before fetching, because courseId starts empty.
 */
package com.elrelio.logic.module.globalmba.constracts

import android.content.Intent
import com.elneren.common.ext.isTrue
import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.contracts.CourseCacheModel
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaCourseIntroActivity
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.CrmClueBean
import com.elrelio.service_lib.client.ApiClient

class GlobalCourseDirectoryPresenter(view: GlobalCourseDirectoryView) :
    BaseRCPresenter<GlobalCourseDirectoryView>(view) {
    /**
     * Stays empty until parseParam runs, and fetchCourseDetails sends whatever value it holds.
     */
    var courseId = ""
        private set
    /**
     * Replaced on every successful fetch, even when the course turns out not to be bought.
     */
    var courseDetail: CourseDetail? = null
        private set

    // 自动弹出购买
    var showPayDialog = false
    //是否是进入全屏浏览页
    private var isFullBrowsing = false

    //是否加入了计划
    var hasJoinPlan = false
    /**
     * These three fields are filled only for bought courses, inside viewNotify before
     * provideCourseDetails, so the view can read them there. For example, dxLessonEnable of 2
     * gives true and 0 gives false.
     */
    var joinPlanEnable = false
    var joinPLanUrl = ""
    fun courseTitle(): String? {
        return courseDetail?.title
    }

    fun parseParam(intent: Intent) {
        // Missing extras fall back to an empty id and false rather than failing.
        courseId = intent.getStringExtra("course_id") ?: ""
        showPayDialog = intent.getBooleanExtra("isFirstBuy", false)
    }

    fun setFullBrowsing(flag: Boolean) {
        isFullBrowsing = flag
    }

    fun fetchCourseDetails(loading: Boolean = true) {
        request({
            ApiClient.retrofit().courseDetail(courseId)
        }, { resp ->
            courseDetail = resp.data
            // When isBuy is null, neither branch runs and the view receives nothing.
            courseDetail?.isBuy?.let {
                //已购买展示目录，未购买跳转购买页
                if (it) {
                    viewNotify {
                        this@GlobalCourseDirectoryPresenter.joinPlanEnable = resp.data.dxLessonEnable != 0
                        this@GlobalCourseDirectoryPresenter.hasJoinPlan = resp.data.dxLessonJoined
                        this@GlobalCourseDirectoryPresenter.joinPLanUrl = resp.data.dxLessonRelaUrl
                        provideCourseDetails(resp.data)
                    }
                }else if(!it){
                    viewNotify {
                        // Sends the same course id on to the purchase screen.
                        goActivity(CoursePurchaseActivity::class.java,
                            arrayOf("course_id" to courseId), true)
                    }
                }
            }


        }, {
            // A failed fetch only shows a toast, and courseDetail keeps its previous value.
            it.toast()
        }, loading = loading)
    }

    fun loadConsultInfoForDialog() {
        // Uses an empty key and id 0 when the detail has not loaded yet.
        val bean: CrmClueBean = CrmClue.COURSE_AFTER_SALE_POPUP.buildCrmClueBean(
            courseDetail?.sku?.wechatCrmKey ?: "",
            1,
            courseDetail?.id ?: 0
        )
        request({
            ApiClient.retrofit().exchangeCrmWechatCodeUrl(bean)
        }, {
            viewNotify {
                // The response is changed in place with display texts before it reaches the view.
                // A free sku gets the enrol-success text; otherwise it gets the buy-success text.
                it.data.successDoc =
                    if (courseDetail?.sku?.isFree.isTrue()) getString(R.string.course_pay_success_enrol_success) else getString(
                        R.string.course_pay_success_buy_success
                    )
                it.data.titleDoc = courseDetail?.sku?.leadWechatTitleAfter ?: ""
                it.data.consultDoc = courseDetail?.sku?.leadWechatTextAfter ?: ""
                it.data.btnDoc = courseDetail?.sku?.consultDoc ?: ""
                provideConsultInfo(it.data, "buy_success_dialog")
            }
        }, {

        })
    }

    fun onConsultCourse() {
        // The lambda exchanges the given key for consult data and always answers the callback,
        // with the data on success or null on failure.
        ClueUtils.jumpConsultMiniProgram(
            courseDetail?.sku?.wechatCrmKey,
            courseDetail?.sku?.consultRoutePath,
            "buy_success_dialog"
        ) { crmKey, callback ->
            val bean: CrmClueBean = CrmClue.COURSE_AFTER_SALE_POPUP.buildCrmClueBean(
                crmKey,
                1,
                courseDetail!!.id
            )

            request({
                ApiClient.retrofit().exchangeCrmWechatUrl(bean)
            }, {
                callback(it.data)
            }, {
                callback(null)
            })
        }
    }

    fun jumpContactTeacher() {
        // Same flow as onConsultCourse, but it builds a COURSE_AFTER_SALE clue, uses its own tag
        // and falls back to id 0.
        ClueUtils.jumpConsultMiniProgram(
            courseDetail?.sku?.wechatCrmKey,
            courseDetail?.sku?.consultRoutePath,
            "course_after_sale"
        ) { crmKey, callback ->
            val bean: CrmClueBean = CrmClue.COURSE_AFTER_SALE.buildCrmClueBean(
                crmKey,
                1,
                courseDetail?.id ?: 0
            )

            request({
                ApiClient.retrofit().exchangeCrmWechatUrl(bean)
            }, {
                callback(it.data)
            }, {
                callback(null)
            })
        }
    }

    fun onShareCourse() {
        // Does nothing until the detail has loaded.
        courseDetail?.let {
            viewNotify {
                showShareDialog(it)
            }
        }
    }

    fun jumpIntroPage() {
        courseDetail?.let {
            viewNotify {
                // Passes request code 0 and the course id as a string.
                goActivityForResult(
                    GlobalMbaCourseIntroActivity::class.java,
                    0,
                    "course_id" to it.id.toString()
                )
            }
        }

    }

    override fun onDestroy() {
        // Clears the shared course cache before the base teardown runs.
        CourseCacheModel.clear()
        super.onDestroy()
    }

}
