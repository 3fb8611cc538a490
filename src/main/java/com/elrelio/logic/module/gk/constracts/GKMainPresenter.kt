/*
 * Runs the main screen's dialog queue and its message counters. requestDialogApi replaces any
 * earlier HomeTaskDialog, queues the update dialog (first call only) and the notification dialog,
 * then sends the ad and evaluation requests together and queues their dialogs before the view
 * shows them. registerSysImMsgCountMonitor creates a monitor that pushes counts to the view.
 * onResume refreshes that monitor and onDestroy stops it. Refresh and fetchWaitPayOrderCount do
 * nothing until the monitor has been registered.
 */
package com.elrelio.logic.module.gk.constracts

import com.elneren.common.util.SPUtils
import com.elneren.common.util.getCurrentTimeInMillis
import com.elrelio.logic.module.common.ui.HomeTaskDialog
import com.elrelio.logic.module.common.ui.MainDialogType
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.im.ImSysMsgCountMonitor
import com.elrelio.logic.sys.utils.Updater
import com.elrelio.logic.sys.utils.isSameDay
import com.elrelio.logic.sys.UserController
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Ad
import com.elrelio.service_lib.client.ApiClient

class GKMainPresenter(view: GKMainView) : BaseRCPresenter<GKMainView>(view) {
    var adDialogList: HomeTaskDialog? = null
        private set
    private var imSysMsgCountMonitor: ImSysMsgCountMonitor? = null

    /**
     * Cleared once the first dialog round completes, so only the first request checks for an app
     * update.
     */
    private var firstDialogShow = true

    fun requestDialogApi() {
        if (mvpActivity == null) {
            return
        }
        // Dismisses the previous queue before building a new one, so repeated calls do not stack
        // dialogs.
        adDialogList?.dismissAll()
        adDialogList = HomeTaskDialog(mvpActivity!!, 2)
        if (firstDialogShow) {
            val updater = Updater(mvpActivity!!)
            if (updater.hasNewVersion()) {
                adDialogList?.addDialogToTask(MainDialogType.AppUpdateDialog, updater)
            }
        }

        adDialogList?.addDialogToTask(MainDialogType.NotificationDialog)

        // Keys are read back by name in the success callback.
        val map = linkedMapOf<String, suspend () -> ComResp<*>>()
        if (checkLoadAdApi()) {
            map["ad"] = {
                ApiClient.retrofit().appAd(3)
            }
        }
        map["homeEvaluate"] = {
            ApiClient.retrofit().checkShowScoreMarkDialog()
        }

        // If the ad request was skipped, the "ad" entry is missing and the AdDialog is queued with
        // null. The evaluation dialog is queued only when the returned data equals true.
        requestMulti(map, success = {
            val ad = it["ad"]?.data as? Ad
            adDialogList?.addDialogToTask(MainDialogType.AdDialog, ad)
            val homeEvaluate = it["homeEvaluate"]?.data
            if (homeEvaluate == true) {
                adDialogList?.addDialogToTask(MainDialogType.HomeEvaluateDialog)
            }
        }, finish = {
            viewNotify { showDialogs() }
            firstDialogShow = false
        }, loading = false)
    }

    // The ad dialog is requested only when it was not shown on the current day.
    private fun checkLoadAdApi(): Boolean {
        val lastDateTime = SPUtils.getInstance().getLong("last_dialog_ad_date", 0L)
        val currentTimeMillis = getCurrentTimeInMillis()
        return !isSameDay(currentTimeMillis, lastDateTime)
    }


    override fun onResume() {
        super.onResume()
        refreshSysImMsgCount()
    }

    fun registerSysImMsgCountMonitor() {
        // Forwards all five counts to the view unchanged.
        imSysMsgCountMonitor = ImSysMsgCountMonitor(object : ImSysMsgCountMonitor.SysMsgCountCallback {
            override fun onSysMsgCountUpdate(
                totalCount: Long,
                sysMsgCount: Long,
                couponCount: Long,
                erpDeliveryCount: Long,
                waitPayOrderCount: Long
            ) {
                viewNotify {
                    provideImSysMsgCount(totalCount, sysMsgCount, couponCount, erpDeliveryCount, waitPayOrderCount)
                }
            }
        })
        imSysMsgCountMonitor?.start()
    }

    override fun onDestroy() {
        // Stops the monitor before the base teardown runs.
        unRegisterSysImMsgCountMonitor()
        super.onDestroy()
    }

    private fun unRegisterSysImMsgCountMonitor() {
        imSysMsgCountMonitor?.stop()
        // Cleared so later refresh and loadWaitPayOrder calls become no-ops.
        imSysMsgCountMonitor = null
    }

    fun refreshSysImMsgCount() {
        imSysMsgCountMonitor?.refresh()
    }


    /**
     * Stores the new-user flag; the welfare timestamp is saved only when the user is new.
     */
    fun fetchNewUserInfo() {
        request(
            {
                ApiClient.retrofit().newUserInfo()
            },
            success = {
                if (it.data.newUser) {
                    UserController.saveNewsUser(true)
                    UserController.saveNewUserWelfareTime(it.data.timeStamp)
                } else {
                    UserController.saveNewsUser(false)
                }
            },
        )
    }

    /**
     * A null count is passed on as 0. Nothing happens if no monitor is registered.
     */
    fun fetchWaitPayOrderCount() {
        request(
            {
                ApiClient.retrofit().countArtificialUnpaidOrder()
            },
            success = {
                imSysMsgCountMonitor?.loadWaitPayOrder(it.data ?: 0)
            },
            loading = false,
        )
    }

}
