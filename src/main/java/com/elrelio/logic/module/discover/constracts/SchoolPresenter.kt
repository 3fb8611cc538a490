/*
 * Presenter of the school guide (SchoolActivity): banner, majors, the full and quick filters, the
 * school list of the chosen major and filters (each region's schools flattened in order, with the
 * region abbreviations for the side slider), the promotional popup ad, and the "collected schools
 * updated" reminder, which shows while the school-refresh IM peer has unread messages.
 */
package com.elrelio.logic.module.discover.constracts

import com.elneren.common.util.TimeUtils
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.im.ImConstant
import com.elrelio.logic.sys.im.ImHelper
import com.elrelio.service_lib.api.bean.SchoolInfoBean
import com.elrelio.service_lib.api.bean.SliderBean
import com.elrelio.service_lib.client.ApiClient
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback

/**
 * Each load method sends one ApiClient call through request and hands the reply to SchoolView with
 * viewNotify, and loadSchoolMajors chains into loadSchool with the first major. schoolFilterData
 * fills the filter state from two independent calls. The reminder works only after
 * registerSysImMsgCountMonitor, which makes every conversation change query the school-refresh
 * conversation again. onDestroy unregisters that listener and clears the filters.
 */
class SchoolPresenter(view: SchoolView) : BaseRCPresenter<SchoolView>(view), SchoolFilter {

    /**
     * 当前专业，null 表示还没有加载过
     */
    var major: String? = null
        /**
         * Only loadSchool writes it, and it does so before the request, so it changes even when
         * the request fails.
         */
        private set

    /**
     * 点击了弹窗广告后置为 true，页面回来时重新请求弹窗
     */
    var needRefresh = false

    private val conversationListener = object : V2TIMConversationListener() {
        override fun onConversationChanged(conversationList: MutableList<V2TIMConversation>?) {
            refreshSysImMsgCount()
        }
    }

    /**
     * The default argument reuses the stored major, so loadSchool() reloads the current one; a
     * null major is sent as an empty string.
     */
    fun loadSchool(major: String? = this.major) {
        this.major = major
        request({ ApiClient.retrofit().getUniversityList(fetchRequestSchoolData(major ?: "")) }, { resp ->
            val schools = mutableListOf<SchoolInfoBean>()
            val regions = mutableListOf<SliderBean>()
            // Null data leaves both lists empty, and the view still gets them. Example: region A
            // with schools a1 and a2 and region B with none give schools [a1, a2] and sliders
            // A(true), B(false), each school tagged with its region's names.
            resp.data?.forEach { region ->
                val list = region.universityList.orEmpty()
                list.forEach {
                    it.abbrName = region.abbrName
                    it.regionName = region.regionName
                }
                schools.addAll(list)
                regions.add(SliderBean(region.abbrName ?: "", list.isNotEmpty()))
            }
            viewNotify { provideSchool(schools, regions) }
        })
    }

    /**
     * 专业列表，加载第一个专业的院校
     */
    fun loadSchoolMajors() {
        request({ ApiClient.retrofit().majors() }, { resp ->
            val majors = resp.data.toMutableList()
            viewNotify { provideMajors(majors) }
            // With no majors, firstOrNull gives null and the school list loads with an empty
            // major.
            loadSchool(majors.firstOrNull())
        })
    }

    fun schoolBanner() {
        request({ ApiClient.retrofit().schoolBanner() }, { resp ->
            viewNotify { provideBanner(resp.data.orEmpty()) }
        }, loading = false)
    }

    /**
     * 全部筛选条件和快捷筛选条件
     */
    fun schoolFilterData() {
        request({ ApiClient.retrofit().universityQueryParam() }, { resp ->
            resp.data?.let { initSchoolFilter(it) }
        }, loading = false)
        // The two replies may arrive in either order. The quick filter list reaches the view only
        // from this reply, even when its data is null.
        request({ ApiClient.retrofit().universityFastParam() }, { resp ->
            resp.data?.let { initSchoolQuickFilter(it) }
            viewNotify { provideQuickFilter(fetchQuickFilterList()) }
        }, loading = false)
    }

    fun schoolDialog() {
        // Reset before the request. The error path sends null, so the view gets an answer either
        // way.
        needRefresh = false
        request({ ApiClient.retrofit().getSchoolHomeDialog() }, { resp ->
            viewNotify { provideSchoolDialog(resp.data) }
        }, { viewNotify { provideSchoolDialog(null) } }, loading = false)
    }

    fun registerSysImMsgCountMonitor() {
        ImHelper.registerConversationListener(conversationListener)
        refreshSysImMsgCount()
    }

    /**
     * 院校刷新消息未读时显示提醒条，日期为最后一条消息的时间
     */
    fun refreshSysImMsgCount() {
        V2TIMManager.getConversationManager().getConversation("c2c_${ImConstant.SCHOOL_REFRESH}",
            object : V2TIMValueCallback<V2TIMConversation> {
                override fun onSuccess(conversation: V2TIMConversation?) {
                    val show = (conversation?.unreadCount ?: 0) > 0
                    val date = conversation?.lastMessage?.timestamp?.let {
                        // The IM timestamp is in seconds, hence the factor of 1000; a missing
                        // conversation or zero unread hides the reminder.
                        TimeUtils.millis2String(it * 1000, "yyyy-MM-dd")
                    }
                    viewNotify { showReminder(show, date) }
                }

                override fun onError(code: Int, desc: String?) {
                    viewNotify { showReminder(false, null) }
                }
            })
    }

    override fun onDestroy() {
        // The listener goes first, so later conversation changes no longer trigger refreshes.
        ImHelper.unregisterConversationListener(conversationListener)
        schoolFilterClear()
        super.onDestroy()
    }
}
