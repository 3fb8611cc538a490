/*
 * Backs the settings screen: it logs the user out, measures and clears on-disk caches, and reads
 * the playback and download toggles. Each load method pushes one value to MineSettingView. It uses
 * viewNotify for direct reads and viewNotifyMain after work on the IO dispatcher. Logout pauses
 * downloads before the server call. It only tears down the live float, IM and local session once
 * that call succeeds, and then switches to guest login.
 */
package com.elrelio.logic.module.mine.constracts

import android.os.Environment
import com.bumptech.glide.Glide
import com.elneren.common.Utils
import com.elneren.common.util.FileUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.byte2FitMemorySize
import com.elneren.common.util.externalAppCachePath
import com.elneren.common.util.externalStoragePath
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.module.fastlive.FastLiveFloat
import com.elrelio.logic.module.login.GuestLogin
import com.elrelio.logic.module.login.launchGuestLogin
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.HttpCache
import com.elrelio.logic.sys.im.ImHelper
import com.elrelio.logic.sys.utils.CacheDirUtils
import com.elrelio.logic.sys.vodDownload.MbaDownloadManager
import com.elrelio.service_lib.client.ApiClient
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MineSettingPresenter(view: MineSettingView) : BaseRCPresenter<MineSettingView>(view) {
    /**
     * Downloads are paused before the request is sent, so they stay paused even if logout fails; a
     * failure only shows a toast and leaves the session intact.
     */
    fun logout() {
        MbaDownloadManager.get().pauseTaskAll()
        request({ ApiClient.retrofit().logout() }, {
            if (FastLiveFloat.isShow()) {
                FastLiveFloat.overallRelease()
            }
            // IM logout and clearing the session run before the guest login is launched, and the
            // bus event is posted last.
            ImHelper.logoutIm()
            SessionController.logout()
            launchGuestLogin(mvpActivity, GuestLogin.GUEST_LOGIN_CLEAR_JUMP_PHONE, {})
            postEvent(BusEvent(BusEvent.EVENT_LOGIN_OUT));
        }, { it.toast() })
    }

    fun loadCacheSize() {
        // The directory lengths are read off the main thread, and the formatted result is handed
        // to the view on the main thread.
        launch(Dispatchers.IO) {
            val picSize = FileUtils.getLength(Glide.getPhotoCacheDir(Utils.getApp()))
            val courseDetailSize = FileUtils.getLength(CacheDirUtils.getCourseInteractCacheDir())
            val httpCacheSize = FileUtils.getLength(ApiClient.HTTP_CACHE_PATH)
            val pdfSize = FileUtils.getLength(externalAppCachePath + File.separator + "pdf")
            // The total covers only these four sources; a negative sum is shown as "0" instead of
            // being formatted.
            val csize = (picSize + httpCacheSize + pdfSize +  courseDetailSize)
            viewNotifyMain { provideCacheSize(if (csize < 0) "0" else csize.byte2FitMemorySize()) }
        }

    }

    fun clearCache() {

        // deleteAllInDir empties each directory but keeps the directory itself, unlike the
        // whole-folder deletes of MBA_Master and MBALogic below.
        FileUtils.deleteAllInDir(Glide.getPhotoCacheDir(Utils.getApp()))
        ApiClient.cache?.evictAll()
        HttpCache.get().clear()
        FileUtils.deleteAllInDir(CacheDirUtils.getCourseInteractCacheDir())
        FileUtils.deleteAllInDir(CacheDirUtils.getCourseSubtitleCacheDir())
        FileUtils.deleteAllInDir(externalAppCachePath + File.separator + "pdf")

        //删除外部存储下的 MBA_Master 和 MBALogic 目录
        FileUtils.delete(externalStoragePath + File.separator + "MBA_Master")
        FileUtils.delete(externalStoragePath + File.separator + "MBALogic")

        //删除下载目录中 video 下的 mp4 文件
        val videoCacheDir: String? =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                // The external Downloads directory is used only if it is non-null; otherwise, or
                // when external storage is unusable, the internal files directory is used.
                if (mvpActivity?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
                    mvpActivity?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.path
                } else mvpActivity?.filesDir?.path

            } else mvpActivity?.filesDir?.path
        // Only .mp4 files inside the video subfolder are removed, through the isMp4File filter.
        FileUtils.deleteFilesInDirWithFilter(videoCacheDir + File.separator + "video", this::isMp4File)

    }

    /**
     * Returns true only for regular files whose name ends in ".mp4", compared case-sensitively, so
     * directories and ".MP4" files are kept.
     */
    private fun isMp4File(file: File): Boolean {
        if (file.isFile ) {
            val fileName = FileUtils.getFileName(file)
            if(fileName.endsWith(".mp4")) {
                return true
            }
        }
        return false

    }


    /**
     * Both cellular toggles default to false when the preference has never been stored.
     */
    fun load3G4GState() {
        viewNotify { provide3G4GState(with(SPUtils.getInstance()) { getBoolean("3g_4g_play", false) }) }
    }

    fun loadNoWifiDownloadState() {
        viewNotify { provideNoWifiDownloadState(with(SPUtils.getInstance()) { getBoolean("no_wifi_download", false) }) }
    }

    /**
     * Background and float play states come from UserController, not from SPUtils.
     */
    fun loadBackgroundPlayState() {
        viewNotify { provideBackgroundPlayState(UserController.backgroundPlayConfig()) }
    }

    fun loadFloatPlayState() {
        viewNotify { provideFloatPlayState(UserController.floatPlayConfig()) }
    }
}
