/*
 * Keeps the login token, the login flag, the system config and a one-shot guide flag in SPUtils
 * storage, and ties them to the user profile held by UserController. A sign-in stores the token
 * with saveSession and then calls login to raise the flag, and isLogin reads that flag together
 * with the profile. logout undoes all of it in one pass: flag, token, cookies, profile, image and
 * HTTP caches, and download tasks.
 */
package com.elrelio.logic.sys

import android.content.Context
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.elneren.common.Utils
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.FileUtils
import com.elneren.common.util.logD
import com.elneren.common.util.SPUtils
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.login.launchLogin
import com.elrelio.logic.sys.eventreport.EventTrack
import com.elrelio.logic.sys.vodDownload.MbaDownloadManager
import com.elrelio.logic.sys.widget.browser.CookiesUtils
import com.elrelio.service_lib.api.bean.Profile
import com.elrelio.service_lib.api.bean.SysConfig
import com.elrelio.service_lib.client.ApiClient

object SessionController {

    var registerGiftDialog : Boolean = false

    /**
     * 保存登录态
     */
    fun saveSession(token: String) {
        SPUtils.getInstance().put("token", token)
    }

    /**
     * 获取登录态
     */
    fun fetchSession(): String? {
        return SPUtils.getInstance().getString("token")
    }

    /**
     * 删除登录态
     */
    private fun removeSession() {
        SPUtils.getInstance().remove("token")
        CookiesUtils.removeCookies()
    }

    /**
     * 标记为已登录
     */
    fun login() {
        SPUtils.getInstance().put("login_flag", true)
        SPUtils.getInstance().remove("max_download_thread")
        UserController.loadUserProfileNullable()?.apply {
            EventTrack.userLogin(userid.toString())
        }
        logD("token", SPUtils.getInstance().getString("token"))
    }

    fun isTouristLogin(): Boolean {
        return UserController.loadUserProfileNullable() != null
    }

    /**
     * Being logged in needs three things: a stored profile, login_flag set to true and a non-empty
     * mobile on the profile. A profile without a mobile makes isTouristLogin true but isLogin
     * false. With no profile at all, the flag is also reset to false.
     */
    fun isLogin(): Boolean {
        UserController.loadUserProfileNullable()?.apply {
            return if (!SPUtils.getInstance().getBoolean("login_flag", false)) {
                false
            } else {
                mobile?.isNotEmpty() ?: false
            }
        } ?: apply {
            SPUtils.getInstance().put("login_flag", false)
            return false
        }
        return false
    }

    fun logout() {
        // Clearing the flag first means isLogin already reports false while the rest of the state
        // is being removed.
        SPUtils.getInstance().put("login_flag", false)
        removeSession()
        UserController.clearUserProfile()
        clearCache()
        MbaDownloadManager.get().clearTaskList()
        EventTrack.userLogout()
    }

    fun saveConfig(config: SysConfig) {
        // saveConfig and loadConfig must use the identical key string, spacing included, or the
        // stored config will not be found.
        SPUtils.getInstance().put("sys_config ", Gson().toJson(config))
    }

    fun loadConfig(): SysConfig? {
        return Gson().fromJson(SPUtils.getInstance().getString("sys_config "), SysConfig::class.java)
    }

    /**
     * 判断是否登录并且提示用户登录
     */
    fun doOrToastLogin() =
            isLogin().also { if (!it) toastShort(R.string.please_login_first) }

    /**
     * 判断是否登录并且引导用户去登录
     */
    fun doOrGoLogin() =
            isLogin().also { if (!it) launchLogin(ActivityUtils.getTopActivity()) }


    /**
     * 清理缓存
     */
    private fun clearCache() {

        //image
        FileUtils.deleteAllInDir(Glide.getPhotoCacheDir(Utils.getApp()))

        //data
        FileUtils.deleteAllInDir(ApiClient.HTTP_CACHE_PATH)
    }

    fun navNewBieGuidePage(): Boolean {
        // Reads and then resets the flag, so after saveNavNewBieGuidePage(true) this returns true
        // once and false after that.
        val isNav = SPUtils.getInstance().getBoolean("navNewBieGuidePage", false)
        SPUtils.getInstance().put("navNewBieGuidePage", false)
        return isNav
    }

    fun saveNavNewBieGuidePage(isNav: Boolean) {
        SPUtils.getInstance().put("navNewBieGuidePage", isNav)
    }

}
