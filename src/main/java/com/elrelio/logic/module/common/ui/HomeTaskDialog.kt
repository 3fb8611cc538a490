/*
 * Collects home-screen dialogs under a fixed priority number, then shows them one at a time,
 * lowest number first, keeping at most showMaxNum of them. addDialogToTask builds each dialog and
 * stores it in temporaryDialogs. The first show() call moves the leading entries into
 * priorityDialogs and subscribes to EventBus, so every addDialogToTask that should count must come
 * before that call. Each time the head dialog is dismissed, or a CloseHomeDialogEvent arrives,
 * dismissView drops the head and calls show() again, until the queue is empty and the object
 * unsubscribes.
 */
package com.elrelio.logic.module.common.ui

import android.app.Activity
import android.graphics.Rect
import android.view.View
import com.elneren.common.util.SPUtils
import com.elneren.common.util.logD
import com.elneren.common.util.permissions.isNotificationEnable
import com.elneren.common.util.permissions.openNotificationPage
import com.elneren.common.util.timeInMillisToDay
import com.elrelio.common.ui.dialog.MessageDialog2
import com.elrelio.logic.R
import com.elrelio.logic.sys.dialog.LedDialog
import com.elrelio.logic.sys.eventreport.EventTrack
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.eventreport.umeng.reportAdClick
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.FirstGuide
import com.elrelio.logic.sys.utils.Updater
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.Ad
import com.misalix.router.RouterRegex
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import per.goweii.anylayer.Layer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.ktx.doOnDismiss
import per.goweii.anylayer.ktx.doOnShow
import java.util.Calendar
import java.util.Date
import java.util.TreeMap

class HomeTaskDialog(private val activity: Activity, private val showMaxNum: Int = 2) {

    /**
     * Entries actually queued for display, with the head at index 0; filled once from
     * temporaryDialogs and shrunk from the front as dialogs close.
     */
    private val priorityDialogs = ArrayList<TaskEntity>(showMaxNum)
    /**
     * Keyed by priority in ascending order, so iteration yields the most important dialog first; a
     * second entry with the same priority replaces the earlier one.
     */
    private val temporaryDialogs: TreeMap<Int, TaskEntity> by lazy(LazyThreadSafetyMode.NONE) {
        TreeMap { o1: Int, o2: Int -> o1.compareTo(o2) }
    }

    /**
     * Separates the first show() call, which fills the queue and skips the showReady check, from
     * later calls made after each dismissal.
     */
    private var isFirstDisplay = true
    private var onShowListener: ((type: MainDialogType, data: Any?) -> Unit)? = null
    private var onDismissListener: ((type: MainDialogType, data: Any?) -> Unit)? = null

    /**
     * Counts only the retained queue, so it is zero before the first show() and never above
     * showMaxNum.
     */
    fun getDialogCount() = priorityDialogs.size

    /**
     * Types whose dialog can't be built or whose conditions fail return null and are dropped
     * silently.
     */
    fun addDialogToTask(type: MainDialogType, data: Any? = null) {
        val priority = priorityWithType(type, data)
        priority?.run {
            temporaryDialogs[first] = second
        }
    }

    /**
     * Leaves temporaryDialogs and the EventBus subscription untouched.
     */
    fun clearDialogs() {
        priorityDialogs.clear()
    }

    fun show() {
        if (isFirstDisplay) {
            //首次调用进行数据筛选 并进行注册
            conformityData()
        }

        //只取第一个展示
        val dialogEntity = priorityDialogs.getOrNull(0)
        // An empty queue means nothing remains, so the subscription made in conformityData is
        // dropped here.
        if (dialogEntity == null) {
            EventBus.getDefault().unregister(this)
            return
        }

        if (isFirstDisplay) {
            isFirstDisplay = false
            show(dialogEntity)
        } else {
            // After the first display, an entry not yet marked showReady is only marked here, and
            // it is shown on the next show() call.
            if (!dialogEntity.showReady) {
                dialogEntity.showReady = true
                return
            }
            show(dialogEntity)
        }
    }

    private fun show(dialogEntity: TaskEntity) {
        logD("---------------- $dialogEntity")
        // Marking it ready means a later show() for the same head displays it instead of only
        // marking it.
        dialogEntity.showReady = true
        onShowListener?.invoke(dialogEntity.type, dialogEntity.data)
        // Entries without a dialog, such as the bottom-float ad, show nothing here. They leave the
        // queue only through CloseHomeDialogEvent or dismissAll.
        dialogEntity.dialog?.run {
            show()
            // This dismiss hook advances the queue, which is how the next dialog appears after
            // this one closes.
            doOnDismiss { dismissView() }
        }
    }

    private fun dismissView() {
        // The head is taken to be the dialog that just closed; the listener is told before the
        // head is removed.
        val dialogEntity = priorityDialogs.getOrNull(0) ?: return
        onDismissListener?.invoke(dialogEntity.type, dialogEntity.data)
        priorityDialogs.removeAt(0)
        //再次显示
        show()
    }

    private fun conformityData() {
        try {
            temporaryDialogs.forEach {
                // Example with showMaxNum 2 and update, ad and notification entries added:
                // priorities 0 and 2 are kept and priority 4 is discarded.
                if (priorityDialogs.size == showMaxNum) {
                    //已经到达展示最大数 弹窗不再接受
                    temporaryDialogs.clear()
                    return@forEach
                }
                priorityDialogs.add(it.value)
            }
        } catch (e: Exception) {
        }
        // Subscribes only when something will be shown, since show() unsubscribes once the queue
        // runs out.
        if (priorityDialogs.isNotEmpty()) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Lets other code close the current head, which is the only way a dialogless entry such as
     * AdBottomFloat is removed.
     */
    @Subscriber
    fun onEvent(closeHomeDialogEvent: CloseHomeDialogEvent) {
        dismissView()
    }


    fun dismissAll() {
        priorityDialogs.forEach {
            it.dialog?.run {
                dismiss()
            }
            // A dialogless entry has no dismiss hook, so its dismiss listener is called directly.
            if (it.dialog == null)
                onDismissListener?.invoke(it.type, it.data)
        }
        priorityDialogs.clear()
    }


    /**
     * Unlike dismissAll, calls no listener for dialogless entries.
     */
    fun destroyAll() {
        priorityDialogs.forEach {
            it.dialog?.dismiss()
        }
        priorityDialogs.clear()
    }

    /**
     * Lower numbers are shown first: update 0, project guide 1, ad 2, bottom-float ad 3,
     * notification 4, evaluation 5.
     */
    private fun priorityWithType(type: MainDialogType, data: Any?): Pair<Int, TaskEntity>? {
        return when (type) {
            MainDialogType.AppUpdateDialog -> {
                (data as? Updater)?.createUpdateDialog()?.run {
                    Pair(
                        0, TaskEntity(
                            true,
                            MainDialogType.AppUpdateDialog, this, data
                        )
                    )
                }
            }
            MainDialogType.ProjectGuideLedDialog -> {
                createProjectGuideLedDialog(data as? View?)?.run {
                    Pair(
                        1, TaskEntity(
                            true,
                            MainDialogType.ProjectGuideLedDialog, this as Layer, data
                        )
                    )
                }
            }
            MainDialogType.AdDialog -> {
                createAdDialog(data as? Ad)?.run {
                    Pair(
                        2, TaskEntity(
                            true,
                            MainDialogType.AdDialog, this as Layer, data
                        )
                    )
                }
            }
            MainDialogType.AdBottomFloat -> {
                //首页底部广告位 是否展示
                val serverTime = serverTime()
                // Holds the day on which the bottom ad was last closed, which is compared with
                // today's value from timeInMillisToDay.
                val adBottomCloseCurTimeDay =
                    SPUtils.getInstance().getInt("main_bottom_ad_close_time_day", 0)

                //如果广告的结束时间已经超过 就跳过此
                val endTime = (data as? Ad)?.expireTimestamp ?: 0
                // Example: data that is not an Ad gives an endTime of 0, which is never after the
                // server time, so nothing is queued.
                if (endTime > serverTime && timeInMillisToDay(serverTime) != adBottomCloseCurTimeDay)
                    Pair(
                        3, TaskEntity(
                            false,
                            MainDialogType.AdBottomFloat, null, data
                        )
                    )
                else null
            }
            MainDialogType.NotificationDialog -> {
                createNotifiDialog()?.run {
                    Pair(
                        4, TaskEntity(
                            false,
                            MainDialogType.NotificationDialog, this, data
                        )
                    )
                }
            }
            MainDialogType.HomeEvaluateDialog -> {
                Pair(
                    5, TaskEntity(
                        true,
                        MainDialogType.HomeEvaluateDialog, activity.SourceMarkDialog(), data
                    )
                )
            }
        }
    }

    private fun createAdDialog(ad: Ad?): AdDialog? {
        return if (ad == null) null else {
            // Set only when the dialog shows, so the click report is timed from display.
            var clickAdEvent: EventTrack.TimeEventTrack? = null
            AdDialog(activity).setImage(ad.img).setOnAdClick {
                //埋点
                clickAdEvent?.let { clickAdEvent ->
                    reportAdClick(
                        clickAdEvent,
                        "弹窗广告位",
                        "首页",
                        "首页中心弹窗",
                        ad.name,
                        ad.id.toString()
                    )
                }

                MbaRouter.routerWithUrl(ad.relaUrl, urlInterceptor = {
                    ad.relaUrl.let {
                        // Course package and course detail links gain a from parameter; if adding
                        // it yields null, the original URL is used.
                        if (MbaRouter.decodeRouter(it) == RouterRegex.COURSE_PACKAGE ||
                            MbaRouter.decodeRouter(it) == RouterRegex.COURSE_DETAIL
                        ) MbaRouter.addFromParam(it, "弹窗") ?: it
                        else it
                    }
                })
            }.doOnShow {
                //记录最新广告弹窗展示的时间
                SPUtils.getInstance().put("last_dialog_ad_date", System.currentTimeMillis())
                clickAdEvent = EventTrack.TimeEventTrack()

                //埋点
                MBA_Display.reportAdDisplay(
                    "弹窗广告位",
                    "首页",
                    "首页中心弹窗",
                    ad.name,
                    ad.id.toString()
                )
            }
        }
    }

    private fun createNotifiDialog(): MessageDialog2? {
        val month = notificationShow() ?: return null
        return MessageDialog2(activity).setMsg(activity.getString(R.string.mine_reminder_notification))
            .setConformText(activity.getString(R.string.msg_center_open_notification_btn))
            .setCancelText(activity.getString(R.string.common_ui_dialog_cancel)).doOnConform {
                openNotificationPage(this.activity)
                dismiss()
            }.doOnCancel {
                dismiss()
            }.doOnShow {
                //缓存上次的时间 确保一个用户一个月只出现一次
                SPUtils.getInstance().put("notification_reminder_tip_month", month)
            }
    }

    /**
     * 项目切换引导页
     */
    private fun createProjectGuideLedDialog(anchorView: View?): DialogLayer? {
        if (anchorView == null) {
            return null
        }
        // Clicking content_view, pressing back or touching outside all dismiss the guide, and
        // showing it marks the project-toggle guide as used.
        val ledDialog = LedDialog(activity, R.layout.layout_project_toggle_guide).apply {
            addMapping(anchorView, R.id.iv_apply, Rect(-20, -20, -20, -20), 100f)
            cancelableOnClickKeyBack(true)
            outsideTouchedToDismiss(true)
            onClickToDismiss(R.id.content_view)
            doOnShow {
                FirstGuide.ProjectToggle.setUsed()
            }
        }

        return ledDialog
    }

    /**
     * Returns the current month only when the reminder should show, else null; the caller saves
     * this month on show to limit the reminder to one per month.
     */
    private fun notificationShow(): Int? {
        val calendar = Calendar.getInstance()
        calendar.time = Date(serverTime())
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH is zero-based, 0 to 11, and the stored default of -1 never matches it.
        val month = calendar.get(Calendar.MONTH)
        //获取上次的时间 确保一个用户一个月只出现一次
        val preMonth = SPUtils.getInstance().getInt("notification_reminder_tip_month", -1)
        // Example: on the 15th of month 5 by server time, with notifications off and stored month
        // 4, it returns 5; on any other day, or with month 5 stored, it returns null.
        return if (day == 15 &&
            !isNotificationEnable(activity) &&
            preMonth != month) month else null
    }

    /**
     * [onShowListener] 和 [onDismissListener] 只持有第一个弹窗的数据
     */
    fun doOnShow(onShowListener: ((type: MainDialogType, data: Any?) -> Unit)? = null): HomeTaskDialog {
        // Passing null removes the listener; returning this allows chaining before show().
        this.onShowListener = onShowListener
        return this
    }

    fun doOnDismiss(onDismissListener: ((type: MainDialogType, data: Any?) -> Unit)? = null): HomeTaskDialog {
        this.onDismissListener = onDismissListener
        return this
    }

}
