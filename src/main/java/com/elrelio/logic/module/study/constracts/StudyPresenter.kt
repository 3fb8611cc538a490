/*
 * Loads and caches the user's class roles, picks which study tab to open, and manages the
 * "continue watching" banner and a weekly task reminder. Results from ApiClient are sent to
 * StudyView through viewNotify/viewNotifyMain. The banner state is a JSON copy of
 * StudyLastRecordBean saved under a per-user SP key, with an isClose flag that studyLastRecord
 * reads and closeStudyLeanTip writes. The reminder is throttled by a stored deadline timestamp
 * that checkHasReminderDialog compares against the current time.
 */
package com.elrelio.logic.module.study.constracts

import com.blankj.utilcode.util.GsonUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.formatDate
import com.elneren.common.util.logD
import com.elrelio.common.res.constant.SPKeys
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.utils.createSpKey
import com.elrelio.service_lib.api.bean.PrimaryDxRoleBean
import com.elrelio.service_lib.api.bean.StudyLastRecordBean
import com.elrelio.service_lib.client.ApiClient
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StudyPresenter(view: StudyView) : BaseRCPresenter<StudyView>(view) {

    /**
     * Read by closeStudyLeanTip, which persists this bean with isClose set; when it is null,
     * closing only updates the view.
     */
    var studyLastRecordBean: StudyLastRecordBean? = null
    /**
     * Role cache; it is reused only when both aidxRole and aistRole are non-blank, otherwise every
     * call queries the server again.
     */
    private var dxRoleBean: PrimaryDxRoleBean? = null
    var needRefresh: Boolean = false

    /**
     * One-shot trigger: the reminder check runs once per set of the flag, and the flag is then
     * cleared.
     */
    fun needRefresh() {
        if (needRefresh) {
            checkHasReminderDialog()
            needRefresh = false
        }
    }

    /**
     * 获取用户角色
     */
    fun queryUserRole(success: ((PrimaryDxRoleBean?) -> Unit)? = null, error:(()->Unit)? = null) {
        // If either role is blank the cache is bypassed, so a user with only one AI role always
        // triggers a network request here.
        if (dxRoleBean?.aidxRole.isNullOrBlank().not() && dxRoleBean?.aistRole.isNullOrBlank().not()) {
            viewNotify { addAIClassTab(dxRoleBean?.aidxRole.isNullOrBlank().not(), dxRoleBean?.aistRole.isNullOrBlank().not()) }
            success?.invoke(dxRoleBean)
            return
        }
        request({ ApiClient.retrofit().primaryDxRole() }, {
            dxRoleBean = it.data
            viewNotify { addAIClassTab(it.data?.aidxRole.isNullOrBlank().not(), it.data?.aistRole.isNullOrBlank().not()) }
            success?.invoke(it.data)
        }, { error?.invoke()}, loading = false)
    }

    /**
     * 获取最近一次学习记录
     */
    fun studyLastRecord() {
        // The response is handled on Dispatchers.IO because it reads and writes SPUtils, and view
        // updates go back through viewNotifyMain.
        request({ ApiClient.retrofit().lastSectionRecord() }, { response ->
            launch(Dispatchers.IO) {
                if (response.data == null) {
                   viewNotifyMain { studyLastRecord(null) }
                } else {

                    // 父组件过来，本地还没有，直接添加
                    // 父组件有，本地有，但是不一样了，直接添加
                    val key = with(SPKeys) { UserController.userId().createKeyUserId("study_continue_watch") }
                    val localStr = SPUtils.getInstance().getString(key)
                    // Nothing stored yet, so this record becomes the stored baseline with the
                    // banner reopened (isClose = false).
                    if (localStr.isNullOrBlank()) {
                        response.data!!.isClose = false

                        SPUtils.getInstance().put(key, GsonUtils.toJson(response.data))
                        viewNotifyMain { studyLastRecord(response.data) }
                        return@launch
                    }
                    val localBean = GsonUtils.fromJson(localStr, StudyLastRecordBean::class.java)


                    // 如果与本地一样直接展示
                    if (localBean.courseId == response.data!!.courseId && localBean.sectionId == response.data!!.sectionId && localBean.record?.uploadTime == response.data!!.record?.uploadTime) {
                        if (localBean.isClose) {
                            viewNotifyMain { studyLastRecord(null) }
                        } else {
                            viewNotifyMain { studyLastRecord(response.data) }
                        }
                        return@launch
                    }
                    // 如果与本地一样直接不处理
                    if (localBean.courseId == response.data!!.courseId && localBean.sectionId == response.data!!.sectionId && localBean.record?.uploadTime == response.data!!.record?.uploadTime) {
                        return@launch
                    }
                    // Any difference in the three compared fields counts as a new record, which
                    // resets isClose and overwrites the stored copy.
                    response.data!!.isClose = false
                    SPUtils.getInstance().put(key, GsonUtils.toJson(response.data))
                    viewNotifyMain { studyLastRecord(response.data) }
                }
            }
        }, { it.toast() }, loading = false)
    }

    /**
     * 关闭学习进度引导
     */
    fun closeStudyLeanTip() {
        // Saves the closed state so that the next studyLastRecord call finds a matching record
        // with isClose true and hides the banner.
        launch(Dispatchers.IO) {
            studyLastRecordBean?.isClose = true
            if (studyLastRecordBean != null) {
                val key = with(SPKeys) { UserController.userId().createKeyUserId("study_continue_watch") }
                SPUtils.getInstance().put(key, GsonUtils.toJson(studyLastRecordBean))
            }
            viewNotifyMain {
                closeStudyLeanTip()
            }
        }
    }

    /**
     * 根据index刷新viewpager
     * 优先匹配传递进来的index 再次匹配缓存index 再次根据报名的班级配置index
     * @param routerIndex
     * -1 表示 无需指定
     */
    fun checkViewPagerIndex(routerIndex: Int, showData: String? = null) {
        // The tab is chosen only after roles are known, because the role-based fallback needs
        // them.
        queryUserRole({
            if (routerIndex != -1) {
                viewNotify {
                    withoutPageIndex(routerIndex, showData)
                }
                return@queryUserRole
            }
            // A stored value of -1 is treated as nothing saved and falls through to the role-based
            // default.
            val index =
                SPUtils.getInstance().getInt("study_select_index".createSpKey(false))
            // 已经存储
            if (index != -1) {
                viewNotify {
                    withoutPageIndex(index, showData)
                }
                return@queryUserRole
            }
            viewNotify {
                withoutPageIndex(
                    when {
                        // Example: aidxRole "x" gives 2; aidxRole blank with primaryDxRole blank
                        // gives 1; aidxRole blank with primaryDxRole set gives 0.
                        it?.aidxRole.isNullOrBlank().not() -> 2
                        it?.primaryDxRole.isNullOrBlank() -> 1
                        else -> 0
                    }, showData
                )
            }
        }, { viewNotify { withoutPageIndex(routerIndex.takeIf { it != -1 } ?: 1, showData) } })

    }

    fun checkHasReminderDialog() {
        request({
            ApiClient.retrofit().reminderSchedule()
        }, {
            if (it.data.taskNumRemain > 0 ) {
                val spFrequencyKey = "study_reminder_once_a_week".createSpKey()
                val spTime = SPUtils.getInstance().getLong(spFrequencyKey, 0)
                 logD("checkHasReminderDialog ${System.currentTimeMillis()} $spTime ${spTime.formatDate()}")
                // The stored value is the next allowed time, so the dialog shows at most once
                // before that deadline, and the deadline is advanced before the dialog is shown.
                if (System.currentTimeMillis() > spTime) {
                    SPUtils.getInstance().put(spFrequencyKey, fetchWeekendTimeMillis())
                    viewNotify { showTaskReminderDialog(it.data.taskNumRemain) }
                }
            }
        })
    }


    /**
     * Returns the end of the current calendar week's Saturday, 23:59:59.000, plus one day.
     */
    private fun fetchWeekendTimeMillis(): Long {
        val calendar = Calendar.getInstance()
        // 设置当前时间
        calendar.timeInMillis = System.currentTimeMillis()
        // 将日历设置到本周六的最后一刻
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 0)
        // 获取本周六的时间戳
        val saturdayTimeMillis = calendar.timeInMillis
        // 在本周六时间戳基础上加1天
        return saturdayTimeMillis + (24 * 60 * 60 * 1000)
    }


}
