/*
 * Checks the remote configuration for a newer app version, shows an update dialog and downloads
 * the package, then installs it. The configuration and both version strings are read once, when
 * the object is built. hasNewVersion compares them part by part. The dialog's update action calls
 * downloadApk, whose callbacks report progress to the dialog and install the file. The most
 * recently built dialog is kept in updateDialog so that those callbacks can reach it. Every dialog
 * step goes through runOnUI, so it needs an Activity context that has not been destroyed.
 */
package com.elrelio.logic.sys.utils

import android.app.Activity
import android.content.Context

import com.elneren.common.util.ApkDownloader
import com.elneren.common.util.FileUtils
import com.elneren.common.util.getAppPackageName
import com.elneren.common.util.getAppVersionName
import com.elneren.common.util.getExternalAppCachePath
import com.elneren.common.util.installApp
import com.elneren.common.util.toast
import com.elrelio.common.ui.dialog.UpdateDialog
import com.elrelio.common.ui.dialog.UpdateMsgDialogAction
import com.elrelio.logic.R
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.eventreport.EventTrack
import com.elrelio.logic.sys.eventreport.umeng.MBA_Display
import com.elrelio.logic.sys.eventreport.umeng.reportAdClick
import com.elrelio.service_lib.api.bean.UpdateVersion
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult

import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.ktx.doOnDismiss
import per.goweii.anylayer.ktx.doOnShow

class Updater(private val context: Context) {

    private val config = SessionController.loadConfig()
    private val currentVersion = getAppVersionName(getAppPackageName())
    /**
     * The online version is read from the config's versionCode field and defaults to "0".
     * hasNewVersion returns early before that default could be compared.
     */
    private val onlineVersion = config?.updateVersion?.versionCode ?: "0"
    private var adClickEvent: EventTrack.TimeEventTrack? = null

    /**
     * Shared by both dialog builders and the download callbacks. Each newly built dialog replaces
     * the previous one here, so progress always reaches the latest dialog.
     */
    private var updateDialog: UpdateDialog? = null


    fun hasNewVersion(): Boolean {
        if (config == null || config?.updateVersion == null) return false
        // The parts are compared left to right and the first unequal part decides. A missing local
        // part counts as 0. For example, online "1.10" against local "1.2.9" gives 1=1 and then
        // 10>2, so the result is true.
        val localVersionIntArray = currentVersion.split(".")
        val onlineVersionIntArray = onlineVersion.split(".")
        // Only the online parts are walked. Online "1.2" against local "1.2.1" ends the loop with
        // all parts equal, so extra local parts never make the result true.
        onlineVersionIntArray.forEachIndexed { index, s ->
            if (versionPart(s) > (localVersionIntArray.getOrNull(index)?.let { versionPart(it) } ?: 0)) {
                return true
            } else if (versionPart(s) < (localVersionIntArray.getOrNull(index)?.let { versionPart(it) } ?: 0)) {
                return false
            }
        }
        // Equal versions are not treated as new.
        return false
    }

    /**
     * Only leading digits count: "3-beta" becomes 3, while "rc1" and "" become 0.
     */
    private fun versionPart(part: String): Int =
        part.trim().takeWhile { it.isDigit() }.toIntOrNull() ?: 0


    /**
     * 静默检查是否有更新
     */
    fun checkForUpdateSilence() {
        if (hasNewVersion()) {
            config?.updateVersion?.let {
                runOnUI {
                    showUpdateDialog(it)
                }
            }
        }
    }

    /**
     * 手动检查更新
     */
    fun checkForUpdate() {
        if (hasNewVersion()) {
            config?.updateVersion?.let {
                runOnUI { showUpdateDialog(it) }
            }
        } else {
            // The toast is shown only on the manual path. The silent check says nothing when the
            // app is up to date.
            toast(R.string.com_download_already_new)
        }
    }

    /**
     * This does not call hasNewVersion, so a dialog is shown whenever update info exists. onFinish
     * runs on dismiss, or right away if there is no update info.
     */
    fun showUpdateDialog(onFinish: () -> Unit) {
        if (config == null || config?.updateVersion == null) {
            onFinish()
        } else {
            config?.updateVersion?.let { runOnUI { showUpdateDialog(it) { onFinish() } } }
        }
    }

    /**
     * Builds the dialog without showing it and returns null when there is no update info. As
     * above, the version is not compared.
     */
    fun createUpdateDialog(): DialogLayer? {
        return if (config == null || config?.updateVersion == null) {
            null
        } else {
            config?.updateVersion?.let {
                createUpdateDialog(it)
            }
        }
    }

    private fun showUpdateDialog(updateVersion: UpdateVersion, onDismiss: (() -> Unit)? = null) {
        updateDialog = UpdateDialog(context)
            .setUpdateMsg(updateVersion.versionComment)
            .cancelable(!updateVersion.forceUpdate)
            .setVersion(updateVersion.versionCode)
            .addAction(object : UpdateMsgDialogAction {
                override fun updateAction() {
                    updateDialog?.startDownload()
                    downloadApk(updateVersion.url)
                }

                override fun cancelAction() {
                    updateDialog?.dismiss()
                }

                override fun installAction() {
                    installApk()
                }
            }).doOnDismiss { onDismiss?.invoke() }.build()
        updateDialog?.show()
    }

    private fun createUpdateDialog(updateVersion: UpdateVersion): DialogLayer {
        updateDialog = UpdateDialog(context)
            .setUpdateMsg(updateVersion.versionComment)
            .cancelable(!updateVersion.forceUpdate)
            .setVersion(updateVersion.versionCode).doOnShow {
                // The timer starts on display and is passed to the click report. If the dialog was
                // never shown, no click is reported.
                adClickEvent = EventTrack.TimeEventTrack()
                MBA_Display.reportAdDisplay(
                    "弹窗广告位",
                    "首页",
                    "首页中心弹窗",
                    "系统更新提⽰弹窗",
                    updateVersion.versionCode
                )
            }
            .addAction(object : UpdateMsgDialogAction {
                override fun updateAction() {
                    adClickEvent?.apply {
                        reportAdClick(
                            this,
                            "弹窗广告位",
                            "首页",
                            "首页中心弹窗",
                            "系统更新提⽰弹窗",
                            updateVersion.versionCode
                        )
                    }
                    updateDialog?.startDownload()
                    downloadApk(updateVersion.url)
                }

                override fun cancelAction() {
                    updateDialog?.dismiss()
                }

                override fun installAction() {
                    installApk()
                }
            }).build()
        return updateDialog as DialogLayer
    }

    /**
     * An empty URL or a failure to create the folder ends the download silently, and the dialog is
     * left in its download state.
     */
    private fun downloadApk(url: String) {
        if (url.isEmpty()) return
        if (!FileUtils.createOrExistsDir(getExternalAppCachePath() + "/update")) {
            return
        }
        val apkDownloader = ApkDownloader()
        apkDownloader.setDownloadProgressListener { complete, target ->
            runOnUI {
                updateDialog?.updateDownloadProgress(complete, target)
            }
        }
        apkDownloader.setDownloadResultListener(object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                runOnUI {
                    updateDialog?.downloadComplete()
                    // Installation starts automatically once the download succeeds. The dialog's
                    // install action reuses the same file.
                    installApk()
                }
            }

            override fun onFail(
                request: CosXmlRequest,
                exception: CosXmlClientException,
                serviceException: CosXmlServiceException
            ) {
                runOnUI {
                    updateDialog?.resetView()
                    toast(R.string.com_download_apk_fail)
                }
            }
        })
        // The folder and file name must match the path in installApk. Otherwise the install step
        // would not find the package.
        apkDownloader.download(context, url, getExternalAppCachePath() + "/update", "update.apk")
    }

    internal fun installApk() {
        installApp(getExternalAppCachePath() + "/update/update.apk")
    }

    private fun runOnUI(run: () -> Unit) {
        // If the context is not an Activity, or the Activity has been destroyed, the work is
        // dropped and only logged. In that case no dialog appears and the callbacks never run.
        if (context is Activity) {
            if (!context.isDestroyed) {
                context.runOnUiThread {
                    run()
                }
            } else {
                printErrorLog("activity has destoried")
            }
        } else {
            printErrorLog("only activity context can be used here")
        }
    }
}
