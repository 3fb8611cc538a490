/*
 * Backs a weekly reminder screen by turning a comma-separated list of day numbers into a seven-day
 * picker and sending the user's chosen days and time to the server. fetchDefaultReminderInfo seeds
 * the picker with Monday to Friday checked. buildWeekPickerData builds the list off the main
 * thread, then hands it to the view on main. saveReminder joins the checked days, formats the time
 * and, on success, reloads the profile, shows a toast and tells the view.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.ReminderBean
import com.elrelio.service_lib.api.bean.WeekPickerBean
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReminderPresenter(view: ReminderView) : BaseRCPresenter<ReminderView>(view){

    fun fetchDefaultReminderInfo() {
        launch {
            // The default day set is 1 to 5, which buildWeekPickerData maps to Monday through
            // Friday, with 7 as Sunday.
            val bean = ReminderBean(applyDate = "1,2,3,4,5")
            buildWeekPickerData(bean)
        }
    }

    fun saveReminder(hour: Int?, minute: Int?, weekPickerBean: MutableList<WeekPickerBean>) {
        // Checked positions are joined with commas, so days 1 and 3 give "1,3," before the
        // trailing comma is dropped, leaving "1,3". With no days checked, an empty string is sent.
        val buffer = StringBuffer()
        weekPickerBean.forEach {
            if (it.checked) {
                buffer.append(it.datePosition)
                buffer.append(",")
            }
        }
        if (buffer.endsWith(",")) {
            buffer.deleteCharAt(buffer.length - 1)
        }
        request({
            ApiClient.retrofit().saveReminder(
                mapOf(
                    "applyDate" to buffer.toString(),
                    "remindTime" to "%02d:%02d".format(
                        hour,
                        minute
                    ) // 将小时和分钟格式化为两位数，不足两位时前面补0
                )
            )
        }, {
            // The user profile is reloaded only after the server accepts the save.
            refreshUserSetting()
            mvpActivity?.getString(R.string.com_setting_success)?.let { toast(it) }
            viewNotify { saveReminderSuccess() }
        }, {
            it.toast()
        }, loading = true)
    }
    private fun refreshUserSetting() {
        UserController.updateProfile()
    }

    private suspend fun buildWeekPickerData(reminderBean: ReminderBean) {
        withContext(Dispatchers.IO) {
            val list = mutableListOf<WeekPickerBean>()
            // Tokens are matched whole, so "12" would not check day 1. A null applyDate leaves all
            // seven days unchecked.
            val date = reminderBean.applyDate?.split(",")
            list.add(WeekPickerBean("一", 1, date?.contains("1") ?: false))
            list.add(WeekPickerBean("二", 2, date?.contains("2") ?: false))
            list.add(WeekPickerBean("三", 3, date?.contains("3") ?: false))
            list.add(WeekPickerBean("四", 4, date?.contains("4") ?: false))
            list.add(WeekPickerBean("五", 5, date?.contains("5") ?: false))
            list.add(WeekPickerBean("六", 6, date?.contains("6") ?: false))
            list.add(WeekPickerBean("日", 7, date?.contains("7") ?: false))

            viewNotifyMain {
                provideReminderInfo(list,reminderBean)
            }
        }
    }

}
