/*
 * Builds the queue of dialogs shown on the global MBA screen. Each request dismisses the old
 * HomeTaskDialog queue and starts a new one. On the first showing it adds an update dialog if a
 * new version exists. A notification dialog is always added, and the ad is requested only when the
 * stored ad date is not today. Once the combined request succeeds, the view shows the queued
 * dialogs.
 */
package com.elrelio.logic.module.globalmba.constracts

import android.view.View
import com.elneren.common.util.SPUtils
import com.elneren.common.util.getCurrentTimeInMillis
import com.elrelio.logic.module.common.ui.HomeTaskDialog
import com.elrelio.logic.module.common.ui.MainDialogType
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.utils.Updater
import com.elrelio.logic.sys.utils.isSameDay
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Ad
import com.elrelio.service_lib.client.ApiClient

class GlobalMbaPresenter(view: GlobalMbaView) : BaseRCPresenter<GlobalMbaView>(view) {

    /**
     * Cleared only in the success callback, so after a failed request the next call checks for
     * updates again.
     */
    private var firstDialogShow = true
    var adDialogList: HomeTaskDialog? = null
        private set

    fun requestDialogApi(anchorView: View?) {
        if (mvpActivity == null) return
        // Dismisses the previous queue before it is replaced, so its dialogs don't stay on screen.
        adDialogList?.dismissAll()
        adDialogList = HomeTaskDialog(mvpActivity!!, 2)
        if (firstDialogShow) {
            val updater = Updater(mvpActivity!!)
            if (updater.hasNewVersion()) {
                adDialogList?.addDialogToTask(MainDialogType.AppUpdateDialog, updater)
            }
        }
        adDialogList?.addDialogToTask(MainDialogType.NotificationDialog)
        val request = mutableMapOf<String, suspend () -> ComResp<*>>()
        if (checkLoadAdApi()) {
            request["ad"] = {
                ApiClient.retrofit()
                    .appAd(3)
            }
        }
        // The ad dialog is queued even when no ad was requested or the data is not an Ad, in which
        // case it gets null.
        requestMulti(request, {
            (it["ad"]?.data as? Ad).also { ad ->
                adDialogList?.addDialogToTask(MainDialogType.AdDialog, ad)
            }
        }, finish = {
            viewNotify { showDialogs() }
            firstDialogShow = false
        })
    }

    /**
     * True when the stored date falls on a different day from now; with no stored value the
     * default of 0 is compared.
     */
    private fun checkLoadAdApi(): Boolean {
        val lastDate = SPUtils.getInstance().getLong("last_dialog_ad_date", 0L)
        return !isSameDay(getCurrentTimeInMillis(), lastDate)
    }
}
