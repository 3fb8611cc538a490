/*
 * Drives the downloading screen by loading the download task list off the main thread after a
 * database check, reading the mobile-download setting, and formatting used versus free storage for
 * display. All results reach DownloadingView through viewNotify or viewNotifyMain calls.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.util.SPUtils
import com.elneren.common.util.byte2FitMemorySize
import com.elneren.common.util.getAvailableInternalMemorySize
import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.coroutine.sqlExecute
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.vodDownload.MbaDownloadHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadingPresenter(view: DownloadingView) : BaseRCPresenter<DownloadingView>(view) {

    /**
     * 提供下载列表
     */
    fun downloadingList() {
        viewNotify { showLoadingDialog() }
        launch(Dispatchers.IO) {
            // This result only decides which branch runs: if it is null, apply is skipped and the
            // task list is still fetched and handed to the view.
            val queryDownLoadings = sqlExecute { cMbaDao.queryChapterIfDownloading() }
            queryDownLoadings?.apply {
                val downloadBeans = MbaDownloadHelper.fetchDownloadTaskList()
                // This runs inside the Dispatchers.IO coroutine, so the list goes through
                // viewNotifyMain instead of viewNotify.
                viewNotifyMain { provideDownloadBeans(downloadBeans) }
            } ?: MbaDownloadHelper.fetchDownloadTaskList().let { viewNotifyMain { provideDownloadBeans(it) } }
        }

    }

    /**
     * 移动网络下提供是否能下载
     */
    fun checkMobileCanDownLoad() = SPUtils.getInstance().getBoolean("no_wifi_download", false)


    /**
     * 提供存储空间按信息
     */
    fun storageSpace(size: Long) {
        // The first placeholder gets the caller's size and the second the device's free internal
        // storage, both turned from bytes into a readable unit.
        viewNotify { provideStorageSpaceInfo(String.format(getString(R.string.download_storage_space), byte2FitMemorySize(size), byte2FitMemorySize(getAvailableInternalMemorySize()))) }
    }
}
