/*
 * Drives the school search screen: it sends the keyword and the category and major filters to the
 * API, flattens each result school into a header item followed by its detail entries, and hands
 * that mixed list to the view. It also toggles a school's collect state, reads the stored search
 * history, and fetches a CRM key to open a consultation mini program. Results reach the view
 * through viewNotify. The keyword, filters and isForSelectSchool stay on the presenter, so later
 * searches reuse them.
 */
package com.elrelio.logic.module.discover.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.SchoolInfoBean
import com.elrelio.service_lib.client.ApiClient

class SchoolSearchPresenter(view: SchoolSearchView) : BaseRCPresenter<SchoolSearchView>(view) {

    var isForSelectSchool = false
    var keyword = ""

    //类型筛选
    var categorys: String? = null

    // 专业筛选
    var majors: String? = null

    /**
     * Calling without an argument repeats the last keyword, so a filter change can rerun the same
     * search.
     */
    fun searchSchool(keyword: String = this.keyword) {
        this.keyword = keyword
        request({
            ApiClient.retrofit().searchSchool(keyword, categorys, majors)
        }, { resp ->
            val dataList = arrayListOf<MultiItemEntity>()
            resp.data.forEach {
                dataList.add(
                    SchoolInfoBean(
                        0L,
                        it.uniLogo,
                        it.uniName,
                        it.labelList,
                        isUpdate = it.isUpdate,
                        hot = it.hot
                    )
                )
                // These flags mark where a school's entries begin and end. A one-item list gets
                // both flags on the same entry.
                if (it.schoolInfo2023List.isNullOrEmpty().not()) {
                    it.schoolInfo2023List?.first()?.isFirstOfSchool = true
                    it.schoolInfo2023List?.last()?.isLastOfSchool = true
                    it.schoolInfo2023List?.let { list -> dataList.addAll(list) }
                }
            }
            viewNotify {
                provideSchool(dataList, isForSelectSchool)
            }
        }, null, null, null, true)
    }

    fun collectSchool(isCollect: Boolean, schoolId: Int?) {
        request({
            ApiClient.retrofit().collectSchool(mapOf("schoolId" to schoolId, "collectOpt" to isCollect))
        }, { resp ->
            toast(if (isCollect) R.string.school_collect_success else R.string.school_cancel_collect_success)
            viewNotify { collectSuccess(schoolId) }
            // Only a collect, not a removal, can open the reminder, and a null remindOfficial does
            // not open it.
            if (resp.data.remindOfficial == false && isCollect) {
                viewNotify { showReminderDialog(resp.data.url) }
            }
        })
    }

    fun querySearchHistory() {
        val history = UserController.schoolSearchHistory()
        // Splitting a blank string would give one empty entry, so an empty list is sent instead.
        if (history.isNullOrBlank()) {
            viewNotify { searchHistory(arrayListOf()) }
        } else {
            viewNotify { searchHistory(history.split(",")) }
        }
    }

    fun schoolCrmKey() {
        request({
            ApiClient.retrofit().getCrmWechatKey(1123)
        }, { resp ->
            resp.data?.let {

                ClueUtils.jumpConsultMiniProgram(it, null, "academy_consult"
                ) { crmKey, callback ->
                    request({
                        ApiClient.retrofit().exchangeCrmWechatUrl(CrmClue.ACADEMY_CONSULT.buildCrmClueBean(crmKey))
                    }, {
                        callback.invoke(it.data)
                    }, {
                        // A failed exchange still answers the waiting callback, with null.
                        callback.invoke(null)
                    })
                }
            }
        }, null, null, null, true)
    }
}
