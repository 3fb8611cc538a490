/*
 * Presenter for a school collection screen: majors() fetches the major list, puts an "all" entry
 * first, then calls loadSchool for that first entry, which flattens each school into a header item
 * followed by its year detail items. Collecting or uncollecting a school notifies the view, and
 * only removals are posted on the event bus. onConsult relies on getWechatConsult having already
 * stored the CRM key and consult URL; until then both are null.
 */
package com.elrelio.logic.module.discover.constracts

import com.elneren.common.util.getString
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.SchoolInfoBean

class SchoolCollectPresenter(view: SchoolCollectView) : BaseRCPresenter<SchoolCollectView>(view) {

    var major: String? = null
        private set

    private var wechatCrmKey: String? = null
    private var wxConsultUrl: String? = null


    /**
     * 该页面无分页功能，由专业全加载出来
     */
    fun loadSchool(major: String? = this.major, forceRefresh: Boolean = false) {
        // Reselecting the same major makes no request unless forceRefresh is true, so calling
        // loadSchool() with no arguments does nothing without forceRefresh.
        if (this.major == major && !forceRefresh)
            return
        // The major is stored before the request, so a failed load still counts as loaded for this
        // check.
        this.major = major
        request({ ApiClient.retrofit().schoolCollectList5390(major) }, {
            mutableListOf<MultiItemEntity>().apply {
                it.data?.forEach {
                    val schoolItem = SchoolInfoBean(
                        0, it.uniLogo, it.uniName, it.labelList,
                        null, it.isUpdate, it.hot
                    )
                    add(schoolItem)
                    // The view uses these flags to mark where a school's group starts and ends; a
                    // school with a single detail item gets both flags.
                    it.schoolInfo2023List?.firstOrNull()?.apply {
                        isFirstOfSchool = true
                    }
                    it.schoolInfo2023List?.lastOrNull()?.apply {
                        isLastOfSchool = true
                    }
                    it.schoolInfo2023List?.let { addAll(it) }
                }
            }.let {
                viewNotify {
                    provideSchool(it)
                }
            }
        }, loading = true)
    }

    fun majors() {
        request({ ApiClient.retrofit().majors() }, { result ->
            result.data.toMutableList().apply {
                // Because the "all" entry is at index 0, the first load below always uses it.
                add(0, getString(com.elrelio.logic.R.string.com_all))
            }.apply {
                viewNotify { provideMajors(this@apply) }
                loadSchool(this.firstOrNull())
            }
        }, loading = true)
    }

    fun collectSchool(isCollect: Boolean, schoolId: Int?) {
        request({
            ApiClient.retrofit().collectSchool(
                mapOf(
                    "schoolId" to schoolId,
                    "collectOpt" to isCollect,
                )
            )
        }, {
            toast(
                if (isCollect) com.elrelio.logic.R.string.school_collect_success else com.elrelio.logic.R.string.school_cancel_collect_success
            )
            viewNotify {
                collectSuccess(schoolId)
            }
            if (!isCollect) {
                // Broadcast that the school was removed from the collection
                postEvent(BusEvent(BusEvent.EVENT_SCHOOL_CANCEL_COLLECT, schoolId))
            }

            // The dialog appears only after a collect, not after a cancel, and only when
            // remindOfficial is exactly false; null shows nothing.
            if (it.data.remindOfficial == false && isCollect) {
                viewNotify {
                    showReminderDialog(it.data.url ?: "")
                }
            }
        })
    }

    //判断是否显示通知官方号
    fun checkReminder() {
        request({
            ApiClient.retrofit().schoolReminder()
        }, {
            if (it.data.remindOfficial == false) {
                viewNotify {
                    showReminderTip(it.data.url)
                }
            }
        }, loading = false)
    }

    fun onConsult() {
        ClueUtils.jumpConsultMiniProgram(wechatCrmKey, wxConsultUrl, "academy_consult") { crmKey, callback ->
            val crmClueBean = CrmClue.ACADEMY_CONSULT.buildCrmClueBean(crmKey, 991, (0..1000).random())
            // On failure the callback gets null, so the jump helper always receives an answer.
            request({ ApiClient.retrofit().exchangeCrmWechatUrl(crmClueBean) }, { callback(it.data) }, { callback(null) })
        }
    }

    fun getWechatConsult() {
        // An empty failure handler leaves both fields unchanged.
        request({ ApiClient.retrofit().wechatConsult() }, { response ->
            wxConsultUrl = response.data.wxConsultUrl
            wechatCrmKey = response.data.schoolAimCrmKey
        }, {})
    }
}
