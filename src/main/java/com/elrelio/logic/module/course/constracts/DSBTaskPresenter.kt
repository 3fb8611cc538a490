/*
 * Loads a banner and assignment data together, flattens them into a typed list of SignInBean rows
 * for the view, and manages a sign-in reminder switch. assignmentInfo runs only while forceRefresh
 * is true, and the success handlers of checkInAward and toSign set it back before reloading.
 * Reminder state lives in isNotifyEnable and combines the system notification permission with the
 * server subscription. When turning the reminder on lacks permission, needCheckNotifyPermission
 * makes onResume retry the switch once permission is granted.
 */
package com.elrelio.logic.module.course.constracts

import com.elneren.common.util.permissions.isNotificationEnable as isSystemNotificationEnabled
import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CheckTaskBean
import com.elrelio.service_lib.api.bean.CourseBanner
import com.elrelio.service_lib.api.bean.SignInBean
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DSBTaskPresenter(view: DSBTaskView) : BaseRCPresenter<DSBTaskView>(view) {
    /**
     * Cached so switchNotifySubscribeRequest can update notifyEnable on the last loaded data.
     */
    private var checkTaskBean: CheckTaskBean? = null
    /**
     * Stays null until the first build and is then fixed for the presenter's life.
     */
    private var noviceAllFinish: Boolean? = null
    /**
     * Starts null so the first build always calls createView.
     */
    private var showNewUserBenefits: Boolean? = null
    /**
     * Starts true so the first call fetches. It is cleared only on success, so a failed load is
     * retried by the next call.
     */
    var forceRefresh = true
    private var isNotifyEnable = false
    var needCheckNotifyPermission = false

    override fun onResume() {
        super.onResume()
        if (needCheckNotifyPermission) {
            recheckNotifyPermission()
        }
    }

    fun assignmentInfo() {
        if (!forceRefresh) {
            return
        }
        val request = mapOf<String, suspend () -> ComResp<*>>(
            "banner" to suspend { ApiClient.retrofit().dsbBanner() },
            "assignmentInfo" to suspend { ApiClient.retrofit().assignmentInfo() },
        )
        // Both calls go through requestMulti, and results are read back by the same map keys.
        requestMulti(request, {
            forceRefresh = false
            // If the banner data is missing or of another type this becomes null and no banner row
            // is added.
            val bannerBean = it["banner"]?.data as? List<CourseBanner>
            (it["assignmentInfo"]?.data as? CheckTaskBean)?.let { checkTaskBean ->
                this.checkTaskBean = checkTaskBean
                buildAdapterData(checkTaskBean, bannerBean)
                if (!checkTaskBean.dsbNotice.isNullOrEmpty()) {
                    // The notice is sent only when dsbNotice is non-empty.
                    viewNotify { provideMbaCoinNotice(checkTaskBean.dsbNotice!!) }
                }
            }
        }, { it.toast() }, loading = true)
    }

    private fun buildAdapterData(checkTaskBean: CheckTaskBean, banner: List<CourseBanner>?) {
        launch(Dispatchers.Main) {
            val signInList = ArrayList<SignInBean>()
            var showNewTask = false
            withContext(Dispatchers.IO) {
                // For example, when both spuList and limitAssignmentList are non-empty this is
                // true, and the sign-in and daily rows use view types 3, 4 and 5 instead of 0, 1
                // and 2.
                showNewTask = !checkTaskBean.spuList.isNullOrEmpty() && !checkTaskBean.limitAssignmentList.isNullOrEmpty()
                // createView runs only when the flag changes, not on every reload.
                if (this@DSBTaskPresenter.showNewUserBenefits != showNewTask) {
                    viewNotifyMain { createView(showNewTask, checkTaskBean.mallRoute) }
                    this@DSBTaskPresenter.showNewUserBenefits = showNewTask
                }
                // 签到部分
                // The first SignInBean argument is the list item view type
                checkTaskBean.userSigninInfoVo?.let { userSigninInfoVo ->
                    userSigninInfoVo.dsbConfig?.forEachIndexed { index, dsbSignConfig ->
                        val signIn = userSigninInfoVo.continuousDays ?: 0
                        // With continuousDays 3, configs at indexes 0 to 2 are checked and later
                        // ones are not. A null count checks none.
                        dsbSignConfig.check = index < signIn
                    }
                    // apply changes the shared bean itself, so it carries the current reminder
                    // state.
                    val info = userSigninInfoVo.apply { isNotifyEnable = this@DSBTaskPresenter.isNotifyEnable }
                    val signInBean = SignInBean(if (showNewTask) 3 else 0, false, false, info)
                    signInList.add(signInBean)
                }
                // 每日任务
                checkTaskBean.dailyAssignmentList?.let { dailyAssignmentList ->
                    if (dailyAssignmentList.isNotEmpty()) {
                        // A header row comes first, then one row per task, with the second
                        // argument true only on the last one.
                        signInList.add(SignInBean(if (showNewTask) 4 else 1, false, false, mvpActivity?.getString(R.string.coin_today_task)))
                        dailyAssignmentList.forEachIndexed { index, assignmentBase ->
                            signInList.add(SignInBean(if (showNewTask) 5 else 2, index == dailyAssignmentList.lastIndex, false, assignmentBase))
                        }
                    }
                }
                // 广告banner
                if (!banner.isNullOrEmpty()) {
                    // The banner row uses type 9 whatever showNewTask is.
                    signInList.add(SignInBean(9, false, false, banner))
                }
                // 新手任务
                if (noviceAllFinish == null) {
                    // Only the first response sets this, so later responses cannot hide or show
                    // the novice section again.
                    noviceAllFinish = checkTaskBean.noviceAllFinish
                }
                if (noviceAllFinish == false) {
                    checkTaskBean.noviceAssignmentList?.let { noviceAssignmentList ->
                        if (noviceAssignmentList.isNotEmpty()) {
                            // Novice rows always use types 1 and 2, with the third argument set to
                            // true.
                            signInList.add(SignInBean(1, false, false, "新手任务"))
                            noviceAssignmentList.forEachIndexed { index, assignmentBase ->
                                signInList.add(SignInBean(2, index == noviceAssignmentList.lastIndex, true, assignmentBase))
                            }
                        }
                    }
                }
            }
            // The list is sent on the main dispatcher after the IO block finishes. Its order is
            // sign-in, daily tasks, banner, then novice tasks.
            viewNotify { checkInTask(signInList) }
        }
    }

    /**
     * 签到完成
     */
    fun checkInAward(userAssignmentId: String?, fromTypeName: String, taskTitleName: String?) {
        request({ ApiClient.retrofit().checkInAward(userAssignmentId) }, {
            forceRefresh = true
            assignmentInfo()
            toast(R.string.ds_coin_receive)
        }, { it.toast() }, loading = true)
    }

    /**
     * 签到点击
     */
    fun toSign() {
        request({ ApiClient.retrofit().toSign() }, {
            forceRefresh = true
            assignmentInfo()
            toast(R.string.mba_coin_receive)
        }, { it.toast() }, loading = true)
    }

    fun checkNotificationEnable() {
        // Without system permission the reminder is shown off, and the server is not asked.
        if (isNotificationEnable()) {
            checkNotifySubscribe()
        } else {
            isNotifyEnable = false
            viewNotify { refreshNotifyState() }
        }
    }

    private fun isNotificationEnable(): Boolean =
        mvpActivity?.let { isSystemNotificationEnabled(it) } ?: false

    /**
     * 查询服务端提醒开关状态
     */
    private fun checkNotifySubscribe() {
        request({ ApiClient.retrofit().checkSignNotifySubscribe() }, {
            // The server's answer replaces the local state.
            isNotifyEnable = it.data
            viewNotify { refreshNotifyState() }
        }, loading = false)
    }

    /**
     * 切换服务端提醒开关状态
     */
    fun switchNotifySubscribe() {
        // Turning the reminder off needs no permission and goes straight to the server.
        if (isNotifyEnable) {
            switchNotifySubscribeRequest()
        }
        if (!isNotifyEnable) {
            // Turning it on needs system permission. Otherwise the settings page opens and
            // onResume retries.
            if (isNotificationEnable()) {
                switchNotifySubscribeRequest()
            } else {
                needCheckNotifyPermission = true
                viewNotify { toNotifySettingPage() }
            }
        }
    }

    private fun recheckNotifyPermission() {
        // The flag is cleared only once permission is granted, so each resume keeps checking until
        // then.
        if (isNotificationEnable()) {
            needCheckNotifyPermission = false
            switchNotifySubscribeRequest()
        }
    }

    private fun switchNotifySubscribeRequest() {
        // The request sends the opposite of the current state, and the returned value becomes the
        // new state.
        request({ ApiClient.retrofit().switchSignNotifySubscribe(!isNotifyEnable) }, {
            isNotifyEnable = it.data
            // Keeps the cached bean's notifyEnable matching the new state.
            this.checkTaskBean?.userSigninInfoVo?.apply { isNotifyEnable = this@DSBTaskPresenter.isNotifyEnable }
            viewNotify { refreshNotifyState() }
        })
    }
}
