/*
 * Keeps an editable copy of the user's school, master type, type name and classify, seeded from
 * the stored profile when the presenter is built. Changing type or classify goes through
 * checkSchoolChangeValid, which may clear the cached school when the server rejects the new
 * combination. saveProfile writes the cached values onto the profile, patches it, reloads it,
 * posts bus events and closes the page. getWechatConsult should run before onConsult; otherwise
 * the consult key and URL are still null.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.util.getString
import com.elneren.common.util.permissions.isNotificationEnable
import com.elneren.common.util.toastShort
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.RouterRegex
import kotlin.random.Random
import org.simple.eventbus.EventBus

class UserVoluntaryTargetsPresenter(view: UserVoluntaryTargetsView) :
    BaseRCPresenter<UserVoluntaryTargetsView>(view) {

    /**
     * These cached values change only locally; nothing reaches the server until saveProfile.
     */
    var cacheMasterType = 0
    var cacheMasterTypeName = ""
    var cacheMasterClassify: Int = 0
    var cacheSchoolName = ""
    var cacheSchoolId = 0

    init {
        UserController.loadUserProfile().profile.let {
            cacheMasterType = it.masterType
            cacheMasterTypeName = it.masterTypeName
            cacheMasterClassify = it.masterClassify
            cacheSchoolName = it.schoolName
            cacheSchoolId = it.schoolId
        }
    }


    fun updateSchool(schoolName: String, schoolId: Int) {
        this.cacheSchoolId = schoolId
        this.cacheSchoolName = schoolName
    }

    /**
     * Returns 1 only for an exact match with the full-time label; any other text, including the
     * non-full-time label, gives 0.
     */
    fun masterClassifyInt(string: String): Int {
        return if (getString(R.string.com_full_time) == string) {
            1
        } else {
            0
        }
    }

    /**
     * 1 maps to the full-time label; every other value, such as 0 or 2, maps to the non-full-time
     * label.
     */
    private fun Int.masterClassifyName() = if (this == 1) {
        getString(R.string.com_full_time)
    } else {
        getString(R.string.com_non_full_time)
    }


    fun checkSchoolChangeValid(
        masterType: Int? = null,
        masterTypeName: String? = null,
        masterClassify: String? = null,
    ) {
        val type = masterType ?: cacheMasterType
        // Null arguments fall back to the cache, so the server check always gets a complete pair;
        // for example, the full-time label becomes 1.
        val classify = if (masterClassify != null) masterClassifyInt(masterClassify) else cacheMasterClassify
        if (this.cacheSchoolId == 0) { //原来院校为0 直接可以修改
            // In this branch there is no server check and no schoolChangeValid callback to the
            // view.
            if (masterType != null) {
                cacheMasterType = masterType
            }

            if (masterTypeName != null) {
                cacheMasterTypeName = masterTypeName
            }

            if (masterClassify != null) {
                cacheMasterClassify = masterClassifyInt(masterClassify)
            }

        } else {
            // The cache is updated only on success, so a failed request leaves type, name and
            // classify unchanged.
            request({
                ApiClient.retrofit().checkSchoolChangeValid(
                    type,
                    classify
                )
            }, {

                if (masterType != null) {
                    cacheMasterType = masterType
                }

                if (masterTypeName != null) {
                    cacheMasterTypeName = masterTypeName
                }

                if (masterClassify != null) {
                    cacheMasterClassify = masterClassifyInt(masterClassify)
                }


                // A false answer clears the school id, so the choice counts as unset, but
                // cacheSchoolName keeps the old name.
                if (!it.data) {
                    this.cacheSchoolId = 0
                }
                viewNotify {
                    schoolChangeValid(it.data)
                }
            })
        }
    }


    //刷新界面信息
    fun refreshWebInfo() {
        // Overwrites any unsaved local edits with the freshly loaded profile.
        UserController.updateProfile(success = {
            this.cacheMasterType = it.profile.masterType
            this.cacheMasterTypeName = it.profile.masterTypeName
            this.cacheMasterClassify = it.profile.masterClassify
            this.cacheSchoolName = it.profile.schoolName
            this.cacheSchoolId = it.profile.schoolId
            viewNotify {
                refreshData(it.profile.masterClassifyName(), cacheSchoolName, cacheMasterTypeName)
            }
        })

    }


    fun saveProfile() {
        // Mutates the loaded profile in place before patching; oldSchoolId is read first, so the
        // later comparison uses the id from before the edit.
        UserController.loadUserProfile().profile.also {
            val oldSchoolId = it.schoolId
            it.schoolName = cacheSchoolName
            it.schoolId = cacheSchoolId
            it.masterClassify = cacheMasterClassify
            it.masterType = cacheMasterType
            it.masterTypeName = cacheMasterTypeName
            request({
                ApiClient.retrofit().patchProfile(it)
            }, success = {
                viewNotify {
                    toastShort(R.string.com_update_success)
                }
                UserController.updateProfile(success = {
                    if (oldSchoolId != it.profile.schoolId) {
                        // Event 1 is posted only when the reloaded school id differs from the old
                        // one; event 132 is posted on every successful save.
                        EventBus.getDefault().post(BusEvent(BusEvent.EVENT_SCHOOL_SELECTED, it))
                    }
                    EventBus.getDefault().post(BusEvent(BusEvent.EVENT_USER_MAJOR_UPDATE, it))
                    viewNotify {
                        closePage()
                    }
                })
            }, error = {

            })
        }


    }

    /**
     * Once true, checkNotification returns early and never shows the tip again.
     */
    var clickCloseNotification = false


    fun checkNotification() {
        if (clickCloseNotification) {
            return
        }
        // A missing activity counts as notifications disabled, so the tip is shown.
        viewNotify { notificationTip(!(mvpActivity?.isNotificationEnable() ?: false)) }
    }

    private var wxConsultUrl: String? = null
    private var wechatCrmKey: String? = null


    fun onConsult() {
        // The random argument is drawn from 0 to 1000 inclusive.
        ClueUtils.jumpConsultMiniProgram(wechatCrmKey, wxConsultUrl, "academy_consult", block = { key, exchangeUrl ->
            val clueBean = CrmClue.ACADEMY_CONSULT.buildCrmClueBean(key, 991, (0..1000).random(Random))
            request({
                ApiClient.retrofit().exchangeCrmWechatUrl(clueBean)
            }, success = {
                exchangeUrl(it.data)
            }, error = {
                exchangeUrl(null)
            })
        })
    }

    /**
     * Errors are ignored, leaving wxConsultUrl and wechatCrmKey at their previous values.
     */
    fun getWechatConsult() {
        request({
            ApiClient.retrofit().wechatConsult()
        }, success = {
            this.wxConsultUrl = it.data.wxConsultUrl
            this.wechatCrmKey = it.data.schoolAimCrmKey
        }, error = {

        })
    }


    /**
     * Passes the classify label, not the int, along with the cached type name.
     */
    fun jumpSchoolInfoList() {
        MbaRouter.router(
            RouterRegex.USER_SCHOOL, "categorys" to cacheMasterClassify.masterClassifyName(),
            "majors" to cacheMasterTypeName
        )
    }

}
