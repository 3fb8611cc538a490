/*
 * Lets the user choose a study reminder time and the weekdays it repeats on, then sends both to
 * the presenter to save. loadData asks the presenter for defaults, which return through
 * provideReminderInfo to fill the weekday list. On entry, a coroutine requests the notification
 * permission, and onResume shows a prompt row whenever notifications are off. Leaving before a
 * save succeeds asks for confirmation. saveReminderSuccess posts an event, sets isSetting and
 * finishes without the dialog.
 */
package com.elrelio.logic.module.mine.ui

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.logD
import com.elneren.common.util.permissions.PermissionInterceptor
import com.elneren.common.util.permissions.isNotificationEnable
import com.elneren.common.util.permissions.openNotificationPage
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.ReminderWeekPickerAdapter
import com.elrelio.logic.module.mine.constracts.ReminderPresenter
import com.elrelio.logic.module.mine.constracts.ReminderView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.buildMsgDialog
import com.elrelio.service_lib.api.bean.ReminderBean
import com.elrelio.service_lib.api.bean.WeekPickerBean
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class ReminderActivity : BaseMvpActivity<ReminderPresenter>(), ReminderView {
    override fun providePresenter(): ReminderPresenter {
        return ReminderPresenter(this)
    }

    override fun provideViewRes(): Int {
        return R.layout.activity_reminder
    }

    override fun useEventBus(): Boolean {
        return false
    }

    /**
     * NONE skips locking because every access shown here runs in main-thread UI callbacks.
     */
    private val weekPickerAdapter: ReminderWeekPickerAdapter by lazy(mode = LazyThreadSafetyMode.NONE) {
        ReminderWeekPickerAdapter()
    }

    override fun initView() {
        val shapeBuilder = ShapeBuilder().apply {
            corner(16f)
            solid(R.color.colorTheme)
        }
        findViewById<TextView>(R.id.tv_open_notification).background = shapeBuilder.build()
        // onResume rechecks the notification setting when the user returns from this page, so the
        // prompt row hides once notifications are enabled.
        findViewById<TextView>(R.id.tv_open_notification).click { openNotificationPage(this) }

        findViewById<TextView>(R.id.btn_save).click {
            // Sends the adapter's live items, whose checked flags already reflect the toggles made
            // in the click listener below.
            presenter?.saveReminder(
                findViewById<StudyRemindTimepicker>(R.id.time_picker).currentHour(),
                findViewById<StudyRemindTimepicker>(R.id.time_picker).currentMinute(),
                weekPickerAdapter.data
            )
        }
        findViewById<RecyclerView>(R.id.recycler_view_week_picker).adapter = weekPickerAdapter
        findViewById<RecyclerView>(R.id.recycler_view_week_picker).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Toggles a weekday but refuses to clear the last checked one. For example, with only
        // Monday checked, tapping Monday shows a toast and leaves it checked, while tapping
        // Tuesday checks it as well.
        weekPickerAdapter.setOnItemClickListener { _, _, position ->
            val list = weekPickerAdapter.data.filter { f -> f.checked }
            if (weekPickerAdapter.data[position].checked && list.size == 1) {
                toast(R.string.mine_reminder_not_reduce)
                return@setOnItemClickListener
            }
            // The flag is flipped in place on the adapter's own data, so the row has to be redrawn
            // explicitly on the next line.
            weekPickerAdapter.data[position].checked = !weekPickerAdapter.data[position].checked
            weekPickerAdapter.notifyItemChanged(position)
        }
        // 进入页面时请求通知权限
        lifecycleScope.launch {
            val activity: Activity = this@ReminderActivity
            val permissions = arrayOf(PermissionLists.getPostNotificationsPermission())
            val title = activity.getString(com.elneren.common.util.R.string.permissions_notification_title)
            val content = activity.getString(com.elneren.common.util.R.string.permissions_notification_content)
            // Suspends the launched coroutine until a permission callback resumes the
            // continuation. The interceptor is given the notification title and content text for
            // its explanation.
            suspendCancellableCoroutine<Boolean> { continuation ->
                val onError = { continuation.resume(false) }
                val request = XXPermissions.with(activity)
                permissions.forEach { request.permission(it) }
                request.interceptor(PermissionInterceptor(activity, title, content))
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean) {
                            // Resumes with true only when every requested permission was granted.
                            if (allGranted) {
                                continuation.resume(true)
                            } else {
                                logD("================部分权限被拒绝, $permissions")
                            }
                        }

                        override fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean) {
                            if (doNotAskAgain) {
                                logD("================权限被永久拒绝, $permissions")
                            }
                            // Any denial resumes with false, whether or not the user chose not to
                            // be asked again.
                            onError()
                        }
                    })
            }
        }

        // Preselects 20:00 as the displayed time.
        findViewById<StudyRemindTimepicker>(R.id.time_picker).setDefaultValue(20, 0)
    }

    /**
     * Becomes true only after a successful save. While it is false, finish shows the exit
     * confirmation instead of closing.
     */
    private var isSetting = false

    /**
     * Replaces the weekday items with the fetched ones, which the Save button later sends back
     * with their checked flags.
     */
    override fun provideReminderInfo(weekPickerBean: List<WeekPickerBean>, reminderBean: ReminderBean) {
        weekPickerAdapter.setNewData(weekPickerBean)
    }

    override fun loadData() {
        presenter?.fetchDefaultReminderInfo()
    }

    /**
     * Back presses and direct finish calls both come through here. The dialog's exit action calls
     * super.finish to bypass this check, and the other action does nothing, so the page stays
     * open. The dialog builder may return null, in which case nothing is shown.
     */
    override fun finish() {
        if (isSetting) {
            super.finish()
            return
        }
        buildMsgDialog(this, R.string.mine_reminder_exit, R.string.mine_reminder_continue_setting,
            R.string.mine_reminder_continue_exit, { }, {
                super.finish()
            })?.show()
    }

    override fun onResume() {
        super.onResume()
        // Shows the prompt row only while notifications are disabled, and rechecks this each time
        // the page returns to the foreground.
        findViewById<LinearLayout>(R.id.ll_check_notification).visible(!isNotificationEnable(this))
    }

    override fun saveReminderSuccess() {
        postEvent(BusEvent(BusEvent.EVENT_NEED_REFRESH_STUDY_REMINDER))
        // Set before finish so that the override closes the page directly instead of asking.
        isSetting = true
        finish()
    }
}
