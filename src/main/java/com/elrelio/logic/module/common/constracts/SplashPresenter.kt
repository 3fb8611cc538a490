/*
 * Runs the launch screen's startup sequence. It stores a device ID, reports app-market install
 * data once, makes sure a user exists (guest login when no profile is stored), matches the
 * server's project list against the locally stored project key, and refreshes the sign key before
 * calling the view's signKeySuccess. The view separately calls loadSysConfig and loadAd. Both
 * requests join a TaskGroup whose finish callback runs syncJump, which either hands the chosen ad
 * to the view or jumps on. A countdown timer paces the ad display, and onDestroy cancels the timer
 * and every pending handler post.
 */
package com.elrelio.logic.module.common.constracts

import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.Glide
import com.huawei.agconnect.remoteconfig.AGConnectConfig
import com.huawei.hms.analytics.HiAnalytics
import com.elneren.common.ext.getPhoneStatePermission
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SPUtils
import com.elneren.common.util.getAppPackageName
import com.elneren.common.util.getString
import com.elneren.common.util.logD
import com.elneren.common.util.toastLong
import com.elrelio.logic.R
import com.elrelio.logic.config.MbaBuildConfig
import com.elrelio.logic.module.course.homedata.CourseHomeDataProcessor
import com.elrelio.logic.module.course.homedata.default
import com.elrelio.logic.module.login.launchGuestLogin
import com.elrelio.logic.sys.ProjectController
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.TaskGroup
import com.elrelio.logic.sys.utils.DeviceIdUtils
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.bean.Ad
import com.elrelio.service_lib.api.bean.Project
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs

class SplashPresenter(view: SplashView) : BaseRCPresenter<SplashView>(view) {

    /**
     * Incremented once per countdown tick, so it counts ticks of roughly one second, not
     * milliseconds.
     */
    var adShowingTime = 0L
    /**
     * Holds the last non-null ad from the response even when it has no image and will not be
     * shown.
     */
    var ad: Ad? = null
        private set
    private var splashRatio = 16 / 9f //启动页素材比例(宽/高)

    private var countDownTimer: CountDownTimer? = null

    private var adName = ""
    private var adId = 0
    private var adRelaUrl = ""
    private var adForShow = ""
    private var isMove = false
    private var bottomDesc = ""
    var firstOpenApp = false // 是否首次打开App
    /**
     * Stays false unless an ad response arrives with at least one image, so a cancelled or failed
     * ad request leads syncJump straight to jumpOnNoAd.
     */
    private var shouldShowAd = false

    private val taskGroup = TaskGroup(2).also {
        it.onFinish { syncJump() }        //当所有任务均已返回后,通知view层,是否需要跳过首屏广告动画的播放
    }


    /**
     * Bound to the calling thread's looper, or the main looper if that thread has none. Both the
     * ad timeout and the no-ad jump are posted here, so onDestroy can drop them together.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())


    /**
     * checkLoginStatus runs only from the onDone callback, so login starts only after a device ID
     * has been resolved and saved. The market upload is fire-and-forget and does not gate it.
     */
    fun initMustWork() {
        huaWeiAppMarket()
        saveMBADeviceId {
            checkLoginStatus()
        }

    }


    /**
     * Shared tail of the startup chain. Every successful or tolerated-failure path ends here, so
     * the view receives signKeySuccess.
     */
    private fun resumeSplash() {
        initHiAnalytics()
        refreshUserToken()
    }

    fun checkLoginStatus() {
        // With no stored profile a guest login is attempted. If it fails, the project check is
        // skipped and startup continues through resumeSplash.
        if (UserController.loadUserProfileNullable() == null) {
            launchGuestLogin(null, onLoginSuccess = {
                initHiAnalytics()
                checkProjectConfig()
            }, onLoginError = {
                resumeSplash()
            })
        } else {
            checkProjectConfig()
        }
    }


    /**
     * 检测项目处理逻辑
     */
    private fun checkProjectConfig() {
        request(call = { ApiClient.retrofit().majorflagList() }, success = { resp ->
            launch(Dispatchers.IO) {
                // The list size decides the path. With more than one project, switching is
                // enabled: a stored key that matches a project leads only to a token refresh, and
                // otherwise the view is asked to pick one. With exactly one project, a matching
                // key resumes the splash, and a different key is sent to the server first. With an
                // empty list nothing further is called.
                val total = resp.data.size
                ProjectController.setEnable(total > 1)
                // The previously stored key is read before the new list is saved, so the
                // comparison is made against the old selection.
                val localProjectKey = ProjectController.fetchProjectKey()
                ProjectController.saveProject(resp.data)

                if (total > 1) {
                    resp.data.firstOrNull { it.majorFlag == localProjectKey }?.let {
                        refreshUserToken()
                    } ?: run {
                        // This block runs on Dispatchers.IO, so the view is notified through
                        // viewNotifyMain.
                        viewNotifyMain(
                            block = {
                                jumpProjectConfig(resp.data)
                            })
                    }
                } else if (total == 1) {
                    resp.data.first().let {
                        if (it.majorFlag == localProjectKey) {
                            resumeSplash()
                        } else {
                            refreshMajorFlag(it)
                        }
                    }
                }
            }

        }, error = {
            if (it.code != 401) {
                resumeSplash()
            }
        })
    }

    /**
     * 刷新majorFlag
     */
    private fun refreshMajorFlag(project: Project) {
        request(call = {
            ApiClient.retrofit().refreshMajorFlagCur(
                hashMapOf(
                    "majorFlag" to project.majorFlag
                )
            )
        }, success = {
            if (!ProjectController.hasProject()) {
                ProjectController.saveProject(project)
                CourseHomeDataProcessor.default().onStartPreload()
            } else {
                ProjectController.saveProject(project)
                CourseHomeDataProcessor.default().onToggleHomeData(null)
            }
            resumeSplash()
        }, error = {
            resumeSplash()
        })
    }

    /**
     * 刷新用户令牌
     */
    private fun refreshUserToken(retryIndex: Int = 1) {
        // The sign key is refreshed only when the stored flag asks for it. On success the flag is
        // cleared and the new tokenSign is stored as randomId.
        val needRefreshSignKey = SPUtils.getInstance().getBoolean("refreshSignKey", false)
        if (!needRefreshSignKey) {
            launch(Dispatchers.Main) { viewNotify { signKeySuccess() } }
            return
        }
        request(call = {
            ApiClient.retrofit().refreshUserToken()
        }, success = {
            SPUtils.getInstance().put("refreshSignKey", false)
            SPUtils.getInstance().put("randomId", it.data.tokenSign)
            viewNotify { signKeySuccess() }
        }, error = {
            if (retryIndex == 0) {
                toastLong(R.string.com_sign_key_overdue)
            } else {
                refreshUserToken(retryIndex - 1)
            }
        })
    }


    /**
     * 加载系统配置
     */
    fun loadSysConfig() {
        // The saved config feeds SessionController. A 401 cancels the whole group, and every
        // request removes itself from the group when it finishes.
        taskGroup.append(httpRequest.request(
            call = { ApiClient.retrofit().sysConfig() },
            init = {
                this.onSuccess = { resp -> SessionController.saveConfig(resp.data) }
                this.onError = { if (it.code == 401) taskGroup.cancel() }
                this.onFinish = { taskGroup.remove(this) }
            })
        )
    }


    /**
     * 加载广告
     */
    fun loadAd(radio: Float) {
        splashRatio = radio //记录启动页比例(宽/高)
        // The request is kept in a variable so the delayed post below can cancel it.
        val adRequest = httpRequest.request(
            call = { ApiClient.retrofit().appAd(2, appOpenFirst = firstOpenApp) },
            init = {
                this.onSuccess = { resp ->
                    resp.data?.let {
                        ad = it
                        // Even when an ad object arrives, it is shown only if at least one of its
                        // five image URLs is non-empty.
                        shouldShowAd = shouldShowAd(resp.data)
                        if (shouldShowAd) {
                            adName = it.name
                            adId = it.id
                            adRelaUrl = it.relaUrl
                            adForShow = calcAdForShow(it)
                            isMove = it.isMove ?: false
                            // A blank bottomDesc falls back to the string resource.
                            bottomDesc =
                                if (it.bottomDesc.isBlank()) getString(R.string.splash_go_in) else it.bottomDesc
                        }
                    } ?: let {
                        shouldShowAd = false
                    }
                }
                this.onError = { error ->
                    shouldShowAd = false
                    if (error.code == 401) taskGroup.cancel()
                }
                this.onFinish = { taskGroup.remove(this) }
            })
        taskGroup.append(adRequest)

        handler.postDelayed({
            adRequest.cancel()      //最多只等待5秒
        }, 5000)

    }


    /**
     * Runs once the task group reports finished, after both requests have completed or been
     * cancelled.
     */
    private fun syncJump() {        //代表最终的确认,确认当前app的首屏广告动画不再显示或者已经显示过
        if (!shouldShowAd) {
            jumpOnNoAd()
        } else {
            viewNotify {
                provideAd(adName, adForShow, adRelaUrl, bottomDesc, isMove, adId)
            }
        }
    }


    //从广告素材中计算出当前手机最适合的素材,并进行相关的预加载
    private fun calcAdForShow(ad: Ad): String {
        // Picks the image whose nominal ratio is closest to the screen's. Example: splashRatio 2.0
        // gives differences of 0.222 for img and imgIn55, 0.1 for imgIn21, 0.164 for imgIn65 and
        // 0.666 for imgIn129, so imgIn21 is chosen.
        val adRatio = splashRatio
        var adForShow = ""
        // Keyed by URL, so two fields sharing one URL collapse into one entry, keeping the first
        // position and the last ratio. Insertion order matters, because the strict less-than below
        // lets the earlier entry win ties.
        val adsForJudge = linkedMapOf<String, Float>()

        if (ad.img.isNotEmpty()) adsForJudge[ad.img] = 16 / 9f
        if (ad.imgIn21.isNotEmpty()) adsForJudge[ad.imgIn21] = 2.1f
        if (ad.imgIn55.isNotEmpty()) adsForJudge[ad.imgIn55] = 16 / 9f
        if (ad.imgIn65.isNotEmpty()) adsForJudge[ad.imgIn65] = 2.164251f
        if (ad.imgIn129.isNotEmpty()) adsForJudge[ad.imgIn129] = 1.3339844f


        // A negative value means no candidate has been taken yet, so the first entry is always
        // accepted.
        var differenceRatio = -1f


        adsForJudge.forEach { (adImg, ratio) ->
            val difference = abs(adRatio - ratio)
            if (differenceRatio < 0) {
                differenceRatio = difference
                adForShow = adImg
            } else if (difference < differenceRatio) {
                differenceRatio = difference
                adForShow = adImg
            }
        }


        //提前预加载选中的广告素材

        mvpActivity?.let {
            // Preloading is skipped when no activity is attached. The URL is still returned.
            Glide.with(it).load(adForShow).preload()
        }

        return adForShow
    }


    private fun shouldShowAd(ad: Ad?): Boolean {
        return ad != null && (ad.img.isNotEmpty() || ad.imgIn21.isNotEmpty() || ad.imgIn55.isNotEmpty()
                || ad.imgIn65.isNotEmpty() || ad.imgIn129.isNotEmpty())
    }


    private fun jumpOnNoAd() {
        // A zero delay moves the jump to a later message. The attachment check then covers a view
        // that was detached in between.
        handler.postDelayed({
            if (isViewAttached) viewNotify { jump() }
        }, 0)
    }


    fun startCountdown() {
        // A 5.5 s duration with 1 s ticks makes the integer seconds shown start at 5 rather than 4
        // (5500/1000 = 5), counting down to 1 before onFinish triggers jump.
        countDownTimer = object : CountDownTimer(5_500L, 1000L) {
            override fun onFinish() {
                viewNotify { jump() }
            }

            override fun onTick(millisUntilFinished: Long) {
                viewNotify { provideCountdown(millisUntilFinished / 1000L) }
                adShowingTime++
            }
        }
        countDownTimer?.start()
    }

    fun cancelCountdown() {
        countDownTimer?.cancel()
    }

    override fun onDestroy() {
        // Without this cancel, a running timer could still call jump after the presenter is
        // destroyed.
        countDownTimer?.also { it.cancel() }
        handler.removeCallbacksAndMessages(null) //清除全部的待处理事件
        super.onDestroy()
    }

    /**
     * 保存设备id
     */
    private fun saveMBADeviceId(onDone:()->Unit) {
        // A stored ID skips resolution. Otherwise the phone-state permission chooses between two
        // resolution methods, and both save the ID and its type before continuing.
        if (CommonUtils.deviceId().isNullOrEmpty()) {
            if (mvpActivity.getPhoneStatePermission()) {
                DeviceIdUtils.deviceIdWithPermission { t, i ->
                    logD("------------deviceId $t ,$i")
                    CommonUtils.saveDeviceId(t)
                    CommonUtils.saveDeviceIdType(i)
                    onDone()
                }
            } else {
                DeviceIdUtils.deviceIdWithNoPermission { t, i ->
                    logD("------------deviceId $t ,$i")
                    CommonUtils.saveDeviceId(t)
                    CommonUtils.saveDeviceIdType(i)
                    onDone()
                }
            }
        } else {
            onDone()
        }
    }

    /**
     * 初始化分析服务
     */
    private fun initHiAnalytics() {
        // Only a logged-in session sets analytics user data. Remote-config defaults are applied in
        // the same branch, so they are not set for other sessions.
        if (SessionController.isLogin()) {
            HiAnalytics.getInstance(mvpActivity).setUserId(UserController.userId().toString())

            HiAnalytics.getInstance(mvpActivity).setUserProfile("isBindPhone", UserController.isBind().toString())
            HiAnalytics.getInstance(mvpActivity).setUserProfile("MBAUserId", UserController.userId().toString())

            val defaults: MutableMap<String, Any> = LinkedHashMap()
            defaults["BING_PHONE"] = true
            defaults["FORCE_LOGIN"] = false
            defaults["UPLOAD_LOG"] = false
            val config = AGConnectConfig.getInstance()
            config.applyDefault(defaults)
        }
    }


    /**
     * 上传华为应用市场渠道
     */
    private fun huaWeiAppMarket() {
        logD("=====================================huawei:${MbaBuildConfig.isDebugMode()}")
        // In debug mode fixed sample values are uploaded and the method returns before the stored
        // success flag is checked, so every debug launch sends them.
        if (MbaBuildConfig.isDebugMode()) {
            uploadHuaWeiAppMarket(
                mapOf(
                    "agTime" to "1698311865",
                    "downloadTime" to "1698311865",
                    "finishTime" to "1698311880",
                    "trackInfo" to "{\n    \"taskid\": \"912661048\",\n    \"subTaskId\": \"\",\n    \"RTAID\": \"\",\n    \"channel\": \"0\",\n    \"callback\":\"lkaaklsdfjlk343434\"\n}"
                )
            )
            return
        }
        //如果已经上传成功了就不再上传
        if (SPUtils.getInstance().getBoolean("huawei_app_market_push", false)) {
            return
        }
        mvpActivity?.let { act ->
            try {
                val resolver = act.contentResolver
                // Queries the market's content provider, passing this app's package name as the
                // selection argument. Columns are read by index: 1 is agTime, 2 is finishTime, 3
                // is downloadTime and 4 is trackInfo, which is why more than four columns are
                // required.
                val builder = Uri.parse("content://com.huawei.appmarket.commondata/item/5")
                val cursor = resolver.query(
                    builder,
                    null, null, arrayOf(getAppPackageName()), null
                )
                if (cursor != null) cursor.use {
                    cursor.moveToFirst()
                    if (cursor.columnCount > 4) {
                        uploadHuaWeiAppMarket(
                            mapOf(
                                "agTime" to cursor.getString(1),
                                "downloadTime" to cursor.getString(3),
                                "finishTime" to cursor.getString(2),
                                "trackInfo" to cursor.getString(4),
                            )
                        )
                    } else {
                        logD("===================huawei not support")
                    }
                    cursor.close()
                }  else {
                    logD("===================huawei info is empty")
                }

            } catch (e: Exception) {
                // Any exception from the query or the reads is only logged, so startup is not
                // interrupted.
                e.printErrorLog()
            }
        }
    }

    /**
     * 上传华为应用市场渠道 接口
     */
    private fun uploadHuaWeiAppMarket(map: Map<String, String>) {
        if (map.isEmpty()) {
            return
        }
        request(call = {
            ApiClient.retrofit().uploadHuaWeiAppMarket(map)
        }, success = {
            if (it.data) {
                // The flag is set only when the server returns true, so a failed or refused upload
                // is tried again on the next launch.
                SPUtils.getInstance().put("huawei_app_market_push", true)
            }
        })
    }
}
