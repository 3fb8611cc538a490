package com.elrelio.logic.sys

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.elneren.common.Utils
import com.elneren.common.ext.isNull
import com.elneren.common.util.SPUtils
import com.elneren.common.util.TimeUtils
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.HandoutFontSize
import com.elrelio.logic.R
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.logic.sys.http.HttpRequest
import com.elrelio.logic.sys.utils.createSpKey
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.api.bean.Profile
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.simple.eventbus.EventBus

/**
 * 用户信息控制器
 */
object UserController {

    /**
     * Cached signed-in profile. While it stays null, every call to loadUserProfileNullable reads
     * preferences again. That happens before the first load, after clearUserProfile, and when no
     * valid profile is stored.
     */
    private var userProfile: Profile? = null
    /**
     * Per-user settings that loadUserConfig reads lazily. Every setter changes this same instance
     * and then writes the whole object back as JSON through saveUserConfig.
     */
    private var userConfig: UserConfig? = null
    /**
     * Sharpness kept only in memory for the isGlobalMba case. It is never persisted, so it starts
     * at 1 again each time this object is initialised.
     */
    private var appLifecycleSharpness: Int = 1

    /**
     * 是否绑定手机号码
     */
    fun isBind(): Boolean {
        // loadUserProfile never returns null. With no stored profile, this checks the mobile field
        // of a freshly built Profile().
        val profile = loadUserProfile()
        return profile.mobile.isNotEmpty()
    }

    /**
     * 获取用户ID
     */
    fun userId(): Int {
        // Without a valid stored profile, this is the default Profile's userid. A stored profile
        // with userid 0 or below is discarded on load.
        return loadUserProfile().userid
    }

    /**
     * 获取头像地址
     */
    fun userHeadPhoto(): String {
        return loadUserProfile().profile.avatar
    }

    /**
     * 保存用户信息
     */
    fun saveUserProfile(profile: Profile, userCommit: Boolean = false) {
        // The memory cache is updated before the write, so later reads in this process see the new
        // profile at once. userCommit is passed straight to SPUtils; updateProfile sets it to
        // true. Another account, such as a phone login over a guest, drops the cached settings so
        // loadUserConfig reads its own.
        if (profile.profile.userid != userProfile?.profile?.userid) userConfig = null
        userProfile = profile
        // Stored as Gson JSON under "profile", the key that loadUserProfileNullable parses back.
        SPUtils.getInstance().put("profile", Gson().toJson(profile), userCommit)
    }

    /**
     * 清空用户信息
     */
    fun clearUserProfile() {
        // Both copies must go. If only the cache were cleared, the next load would read the stored
        // JSON and restore the profile.
        userProfile = null
        userConfig = null
        SPUtils.getInstance().remove("profile")
    }

    /**
     * 加载用户信息
     */
    fun loadUserProfile(): Profile {
        // Never returns null. Callers get an empty Profile() when no valid profile exists, so ids
        // and strings come from that default instead of failing.
        return loadUserProfileNullable() ?: Profile()
    }

    /**
     * 是否有意向学校
     */
    fun hasTargetSchool(): Boolean {
        // isBlank treats both empty and whitespace-only school names as no target school.
        return !loadUserProfile().profile.schoolName.isBlank()
    }

    /**
     * 加载用户信息
     */
    fun loadUserProfileNullable(): Profile? {
        // Storage is read only while nothing is cached. Once a valid profile is cached, it is
        // returned directly.
        if (userProfile == null) {
            try {
                val profileJson = SPUtils.getInstance().getString("profile")
                // Gson's fromJson yields null for null or empty input, and the check below handles
                // that.
                val profile = Gson().fromJson(profileJson, Profile::class.java)
                // A profile with userid 0 or less counts as invalid. Its stored entry is deleted
                // so it is not parsed again on later calls.
                if (profile == null || profile.userid <= 0) {
                    userProfile = null
                    SPUtils.getInstance().remove("profile")
                } else {
                    userProfile = profile
                }
            } catch (e: JsonSyntaxException) {
                // Malformed JSON is only logged. The cache stays null and the stored string is
                // kept, so the parse is retried on every later call.
                e.printErrorLog()
            }
        }
        if (userProfile == null) {
            // Each call that ends without a profile rewrites login_flag as false, so readers of
            // that flag see the user as logged out.
            SPUtils.getInstance().put("login_flag", false)
        }
        return userProfile
    }

    /**
     * 更新用户资料
     */
    fun updateProfile(
        start: (() -> Unit)? = null,
        finish: (() -> Unit)? = null,
        success: ((profile: Profile) -> Unit)? = null,
        error: ((error: HttpError) -> Unit)? = null
    ) {
        // Kept in a local so the success handler below can launch a coroutine on the same request
        // object.
        val request = HttpRequest.create()
        // Fetches the profile from the server. start and finish are forwarded to the request's
        // start and finish hooks, and error receives the HttpError unchanged.
        request.request({ ApiClient.retrofit().userProfile() }) {
            onStart = { start?.invoke() }
            onFinish = { finish?.invoke() }
            // When the response data is null, nothing is saved, no event is posted and success is
            // not called.
            onSuccess = {
                val data = it.data
                if (data != null) {
                    // Runs on Main so the bus event and the success callback reach the main
                    // thread, while the save inside is moved to IO.
                    request.launch(Dispatchers.Main) {
                        // withContext suspends until the save returns. The profile is therefore
                        // cached and written before the event below is posted.
                        withContext(Dispatchers.IO) { saveUserProfile(data, true) }
                        // Posted after the save and before success, so listeners that reload the
                        // profile already see the new data.
                        EventBus.getDefault().post(BusEvent(BusEvent.EVENT_UPDATE_USER_PROFILE, null))
                        success?.invoke(data)
                    }
                }
            }
            onError = { error?.invoke(it) }
        }
    }

    /**
     * The download database name is scoped by user, e.g. user 42 gets "42_VideoDownloadDB". With
     * no profile, the default Profile's userid is used.
     */
    fun userDBName(): String {
        return "${UserController.userId()}_VideoDownloadDB"
    }

    /**
     * Keyed by the nested profile.userid followed by "user_config". A missing or empty entry
     * leaves userConfig null, so storage is read again on each call until a setter saves a config.
     */
    private fun loadUserConfig(): UserConfig? {
        if (userConfig == null) {
            userConfig = Gson().fromJson(
                SPUtils.getInstance().getString("${loadUserProfile().profile.userid}user_config"),
                UserConfig::class.java
            )
        }
        return userConfig
    }

    /**
     * Replaces the cached instance and writes the whole config under the same per-user key that
     * loadUserConfig reads.
     */
    private fun saveUserConfig(config: UserConfig) {
        userConfig = config
        SPUtils.getInstance().put("${loadUserProfile().profile.userid}user_config", Gson().toJson(config))
    }

    /**
     * False until some config has been saved for this user.
     */
    fun isInsistReportRefreshNotice(): Boolean {
        val config = loadUserConfig()
        val isNotice = if (config != null) {
            config.insistReportRefreshNotice
        } else {
            false
        }
        return isNotice
    }

    /**
     * When no config exists, a new one is created with only this flag set; otherwise the cached
     * one is changed. Either way the full object is written back, and most setters below follow
     * this pattern.
     */
    fun setInsistReportRefreshNotice() {
        val config = loadUserConfig()
        if (config == null) {
            saveUserConfig(
                UserConfig(insistReportRefreshNotice = true)
            )
        } else {
            config.insistReportRefreshNotice = true
            saveUserConfig(config)
        }
    }

    /**
     * Returns false when no config has been saved; otherwise returns the stored flag.
     */
    fun isFirstEnterInsistCenter(): Boolean {
        val config = loadUserConfig()
        val isNotice = if (config != null) {
            config.firstEnterInsistCenter
        } else {
            false
        }
        return isNotice
    }

    /**
     * Same create-or-update pattern, writing false.
     */
    fun setNotFirstEnterInsistCenter() {
        val config = loadUserConfig()
        if (config == null) {
            saveUserConfig(
                UserConfig(firstEnterInsistCenter = false)
            )
        } else {
            config.firstEnterInsistCenter = false
            saveUserConfig(config)
        }
    }

    /**
     * 最大下载线程数目
     */
    fun maxDownloadThread(): Int {
        // Falls back to 1 when no config has been saved.
        return loadUserConfig()?.maxDownloadThreadCount ?: 1
    }

    /**
     * 设置最大下载线程数目
     */
    fun setMaxDownloadThread(max: Int) {
        // Stored exactly as given; no range check is made here or on read.
        val config = loadUserConfig()
        if (config == null) {
            saveUserConfig(
                UserConfig(maxDownloadThreadCount = max)
            )
        } else {
            config.maxDownloadThreadCount = max
            saveUserConfig(config)
        }
    }

    /**
     * 获取播放速度
     */
    fun playerRate(): Float {
        // Starts from the saved rate, or 1.0 when there is no config.
        var rate = loadUserConfig()?.playerRate ?: 1.0f
        val playerRate = Utils.getApp().resources.getStringArray(R.array.player_rate)
        // A rate is kept only if its Float.toString form equals one of the player_rate strings
        // exactly. For example, 1.0f becomes "1.0", so an entry written "1" would not match it.
        if (!playerRate.contains(rate.toString())) {
            // Any rate that does not match is replaced by the second array entry parsed as a
            // float, so the array needs at least two entries.
            rate = playerRate[1].toFloat()
        }
        return rate
    }

    /**
     * 保存播放速度
     */
    fun savePlayerRate(rate: Float) {
        // Saved without checking; playerRate validates the value when it is read.
        val config = loadUserConfig()
        if (config == null) {
            saveUserConfig(
                UserConfig(playerRate = rate)
            )
        } else {
            config.playerRate = rate
            saveUserConfig(config)
        }
    }

    /**
     * 获取清晰度设置
     */
    fun playerSharpness(permitted: Boolean = false): Int {
        // Under isGlobalMba the in-memory value wins and the saved config is ignored.
        return if (ProjectController.isGlobalMba()) {
            appLifecycleSharpness
        } else {
            val res = loadUserConfig()?.playerSharpness ?: 1
            // Any stored value above 1 is capped unless permitted is true. For example, a stored 3
            // gives 1 by default and 3 when permitted is true; values of 1 or below pass through.
            if (res > 1 && !permitted) {
                1
            } else {
                res
            }
        }
    }

    /**
     * 保存清晰度设置
     */
    fun savePlayerSharpness(sharpness: Int) {
        // Under isGlobalMba only the in-memory field changes, so the choice ends with the process;
        // otherwise it is saved in the user config.
        if (ProjectController.isGlobalMba()) {
            appLifecycleSharpness = sharpness
        } else {
            val config = loadUserConfig()
            if (config == null) {
                saveUserConfig(
                    UserConfig(playerSharpness = sharpness)
                )
            } else {
                config.playerSharpness = sharpness
                saveUserConfig(config)
            }
        }
    }

    /**
     * 是否允许后台播放
     */
    fun backgroundPlayConfig(): Boolean {
        // Logged-out users always get false. Logged-in users get true when no config has been
        // saved.
        if (!SessionController.isLogin()) {
            return false
        }
        return loadUserConfig()?.backgroundPlay ?: true
    }

    /**
     * 保存后台播放结果
     */
    fun saveBackgroundPlay(play: Boolean) {
        val config = loadUserConfig()
        if (config == null) {
            saveUserConfig(
                UserConfig(backgroundPlay = play)
            )
        } else {
            config.backgroundPlay = play
            saveUserConfig(config)
        }
    }

    /**
     * 是否打开悬浮球
     */
    fun floatPlayConfig(): Boolean {
        // Same rule as background play: false when logged out, otherwise true by default.
        if (!SessionController.isLogin()) {
            return false
        }
        return loadUserConfig()?.floatPlay ?: true
    }

    /**
     * 保存悬浮球开关结果
     */
    fun saveFloatPlay(play: Boolean) {
        val config = loadUserConfig()
        if (config == null) {
            saveUserConfig(
                UserConfig(floatPlay = play)
            )
        } else {
            config.floatPlay = play
            saveUserConfig(config)
        }
    }

    /**
     * 个性化推送是否打开
     */
    fun isPersonalizedPushEnable(): Boolean {
        if (!SessionController.isLogin()) {
            return false
        }
        // Unlike most getters, this one creates and saves a default UserConfig when none exists,
        // so the first read persists the other fields' defaults too.
        val config = loadUserConfig() ?: UserConfig().also { saveUserConfig(it) }
        return config.personalizedPush
    }

    /**
     * 保存个性化推送是否打开结果
     */
    fun savePersonalizedPushEnable(enable: Boolean) {
        // With no config, a default UserConfig is used, so the first save also writes defaults for
        // every other field.
        val config = loadUserConfig() ?: UserConfig()
        config.personalizedPush = enable
        saveUserConfig(config)
    }

    /**
     * 新消息通知是否打开
     */
    fun isNewMsgEnable(): Boolean {
        if (!SessionController.isLogin()) {
            return false
        }
        // Also creates and saves a default config on the first read.
        val config = loadUserConfig() ?: UserConfig().also { saveUserConfig(it) }
        return config.newMsg
    }

    /**
     * 保存新消息通知是否打开结果
     */
    fun saveNewMsgEnable(enable: Boolean) {
        val config = loadUserConfig() ?: UserConfig()
        config.newMsg = enable
        saveUserConfig(config)
    }

    /**
     * 播放器笔记Plus提醒
     */
    fun playerNotePlusAlert(): Boolean {
        if (!SessionController.isLogin()) {
            return false
        }
        // False when logged out or when nothing has been saved.
        return loadUserConfig()?.playerNotePlusAlert ?: false
    }

    /**
     * 保存播放器笔记Plus提醒结果
     */
    fun savePlayerNotePlusAlert(alert: Boolean) {
        val config = loadUserConfig()
        if (config == null) {
            saveUserConfig(
                UserConfig(playerNotePlusAlert = alert)
            )
        } else {
            config.playerNotePlusAlert = alert
            saveUserConfig(config)
        }
    }

    /**
     * 题库搜索历史
     */
    fun quesSearchHistory(): String? {
        // The history string is stored as given, keyed by the top-level userid. Without a profile,
        // it shares the default Profile's userid key.
        return SPUtils.getInstance().getString("${loadUserProfile().userid}ques_search_history")
    }

    /**
     * 保存题库搜索历史
     */
    fun putQuesSearchHistory(history: String) {
        SPUtils.getInstance().put("${loadUserProfile().userid}ques_search_history", history)
    }

    /**
     * 学校搜索历史
     */
    fun schoolSearchHistory(): String? {
        // The key suffix "ques_school_history" keeps this separate from the question-bank history
        // above.
        return SPUtils.getInstance().getString("${loadUserProfile().userid}ques_school_history")
    }

    /**
     * 保存学校搜索历史
     */
    fun putSchoolSearchHistory(history: String) {
        SPUtils.getInstance().put("${loadUserProfile().userid}ques_school_history", history)
    }

    /**
     * 首页搜索词汇
     */
    fun homeSearchHistory(): String? {
        return SPUtils.getInstance().getString("${loadUserProfile().userid}home_search_history")
    }

    /**
     * 保存首页搜索历史
     */
    fun putHomeSearchHistory(history: String) {
        SPUtils.getInstance().put("${loadUserProfile().userid}home_search_history", history)
    }

    /**
     * 清除题库搜索历史
     */
    fun clearQuesSearchHistory() {
        // Removes only this user's question-bank entry.
        SPUtils.getInstance().remove("${loadUserProfile().userid}ques_search_history")
    }

    /**
     * 清除首页搜索历史
     */
    fun clearHomeSearchHistory() {
        SPUtils.getInstance().remove("${loadUserProfile().userid}home_search_history")
    }

    /**
     * 课程标签滚动至底部的时间戳
     */
    fun courseLabelScrollToBottomDate(labelId: String): String? {
        // The key is userid, then labelId, then the suffix, joined with no separator. For example,
        // user 12 with label "a" reads "12acourse_label_scroll_to_bottom_date".
        return SPUtils.getInstance()
                .getString("${loadUserProfile().userid}$labelId" + "course_label_scroll_to_bottom_date")
    }

    /**
     * 课程标签滚动至底部的时间戳
     */
    fun putCourseLabelScrollToBottomDate(labelId: String, date: String) {
        SPUtils.getInstance()
                .put("${loadUserProfile().userid}$labelId" + "course_label_scroll_to_bottom_date", date)
    }

    /**
     * 学习页面滚动至底部的时间戳
     */
    fun studyViewScrollToBottomDate(): String? {
        // Per-user key with a fixed suffix; the date string is stored as given.
        return SPUtils.getInstance()
                .getString("${loadUserProfile().userid}" + "study_fragment_scroll_to_bottom_date")
    }

    /**
     * 学习页面滚动至底部的时间戳
     */
    fun putStudyViewScrollToBottomDate(date: String) {
        SPUtils.getInstance()
                .put("${loadUserProfile().userid}" + "study_fragment_scroll_to_bottom_date", date)
    }

    fun fetchSubtitleSwitch(): Boolean {
        // Defaults to true when nothing has been stored for this user.
        return SPUtils.getInstance().getBoolean("${loadUserProfile().userid}vod_subtitle_switch", true)
    }

    fun putSubtitleSwitch(subtitleSwitch: Boolean) {
        SPUtils.getInstance().put("${loadUserProfile().userid}vod_subtitle_switch", subtitleSwitch)
    }

    fun updateKeepLearnRefreshTs(id: Int, ts: Long) {
        val config = loadUserConfig()
        if (config == null) {
            // The first call records ts both as the overall last refresh time and as the only
            // entry in the per-id map.
            val mark = KeepLearnMark(ts, hashMapOf(id to ts))
            saveUserConfig(
                UserConfig(keepLearnMark = mark)
            )
        } else {
            if (config.keepLearnMark == null) {
                config.keepLearnMark = KeepLearnMark(ts, hashMapOf(id to ts))
            } else {
                // With an existing mark, lastRefreshTs is overwritten and id maps to ts, replacing
                // any earlier time for that id.
                config.keepLearnMark?.lastRefreshTs = ts
                config.keepLearnMark?.itemRefreshTsMap?.put(id, ts)
            }
            saveUserConfig(config)
        }
    }

    /**
     * Null when no config exists or no refresh has been recorded.
     */
    fun keepLearnRefreshTs(): HashMap<Int, Long>? {
        return loadUserConfig()?.keepLearnMark?.itemRefreshTsMap
    }

    fun keepLearnLastRefreshTs(): Long {
        // 0 when nothing has been recorded.
        return loadUserConfig()?.keepLearnMark?.lastRefreshTs ?: 0
    }

    /**
     * 更新随堂练自定义答题数量
     */
    fun updatePracticeCustomNum(subject: String, num: Int) {
        // Keeps one count per subject; saving again for the same subject replaces the earlier
        // value.
        val config = loadUserConfig()
        if (config == null) {
            saveUserConfig(
                UserConfig(practiceCustomNumMap = hashMapOf(subject to num))
            )
        } else {
            if (config.practiceCustomNumMap == null) {
                config.practiceCustomNumMap = hashMapOf(subject to num)
            } else {
                config.practiceCustomNumMap?.put(subject, num)
            }
            saveUserConfig(config)
        }
    }

    /**
     * 随堂练设置界面中对应科目自定义答题数量
     * @param subject 科目
     */
    fun practiceCustomNum(subject: String): Int {
        val config = loadUserConfig()
        // Defaults to 10 when the subject has no saved count.
        return config?.practiceCustomNumMap?.get(subject) ?: 10
    }

    /**
     * 更新随堂练自定义题库
     */
    fun updatePracticeCustomQuesBank(subject: String, bankId: Int) {
        val config = loadUserConfig()
        if (config == null) {
            saveUserConfig(
                UserConfig(practiceCustomQuesBankMap = hashMapOf(subject to bankId))
            )
        } else {
            if (config.practiceCustomQuesBankMap == null) {
                config.practiceCustomQuesBankMap = hashMapOf(subject to bankId)
            } else {
                config.practiceCustomQuesBankMap?.put(subject, bankId)
            }
            saveUserConfig(config)
        }
    }

    /**
     * 随堂练设置界面中对应科目自定义题库ID
     * @param subject 科目
     */
    fun practiceCustomQuesBank(subject: String): Int {
        val config = loadUserConfig()
        // 0 when no bank has been saved for the subject.
        return config?.practiceCustomQuesBankMap?.get(subject) ?: 0
    }

    /**
     * 随机做题完成提示是否显示
     */
    fun isRandomPracticeCompleteShown(paperId: Int): Boolean {
        if (!SessionController.isLogin()) {
            return false
        }
        // False when logged out or when no config exists.
        val config = loadUserConfig() ?: return false
        return config.randomPracticeCompleteShownMap?.get(paperId) ?: false
    }

    /**
     * 设置随机做题完成提示显示
     */
    fun setRandomPracticeCompleteShown(paperId: Int, shown: Boolean) {
        // Logged-out calls are ignored, so nothing is recorded without a session.
        if (!SessionController.isLogin()) {
            return
        }
        val config = loadUserConfig() ?: UserConfig()
        // The map is created on demand before the put, so a first call stores a one-entry map.
        if (config.randomPracticeCompleteShownMap == null) {
            config.randomPracticeCompleteShownMap = HashMap()
        }
        config.randomPracticeCompleteShownMap?.put(paperId, shown)
        saveUserConfig(config)
    }

    /**
     * 课程加入备考计划弹窗关闭时间记录
     */
    fun updateCourseJoinPlanCloseTime(courseId: String) {
        // Logged-out calls are ignored. Otherwise the current wall-clock millis for the course
        // replaces any earlier time.
        if (!SessionController.isLogin()) {
            return
        }
        val config = loadUserConfig() ?: UserConfig()
        if (config.courseJoinPlanCloseTime.isNull()) {
            config.courseJoinPlanCloseTime = HashMap()
        }
        config.courseJoinPlanCloseTime?.put(courseId, System.currentTimeMillis())
        saveUserConfig(config)
    }

    /**
     * True only when the stored close time falls on the current day. A course with no record is
     * checked as -1L.
     */
    fun isSameDayCloseJoinPlan(courseId: String): Boolean {
        if (!SessionController.isLogin()) {
            return false
        }
        // The fallback config here is not saved.
        val config = loadUserConfig() ?: UserConfig()
        val time = config.courseJoinPlanCloseTime?.get(courseId)
                ?: -1L
        return TimeUtils.isToday(time)
    }

    /**
     * 关联笔记提示是否已显示
     */
    fun isRelatedNoteHintShown(): Boolean {
        if (!SessionController.isLogin()) {
            return false
        }
        // False when logged out or when no config exists.
        val config = loadUserConfig() ?: return false
        return config.relatedNoteHintShowed
    }

    /**
     * 设置关联笔记提示是否已显示
     */
    fun setRelatedNoteHintShown(shown: Boolean) {
        if (!SessionController.isLogin()) {
            return
        }
        val config = loadUserConfig() ?: UserConfig()
        config.relatedNoteHintShowed = shown
        saveUserConfig(config)
    }

    /**
     * Rights come from profile.roleEnum through UserRole.right. With no profile, the default
     * Profile's role is used.
     */
    fun right(): UserRole.Right {
        return UserRole.right(loadUserProfile().profile.roleEnum)
    }

    /**
     *  是否是内部员工
     */
    fun isInsider(): Boolean {
        return right().isInsider
    }

    /**
     * 是否是直播权限
     */
    fun isLiveAdmin(): Boolean {
        return right().liveAdmin
    }

    /**
     * 是否是屏蔽管理权限
     */
    fun isShieldAdmin(): Boolean {
        return right().isShieldAdmin
    }

    /**
     * 是否是付费会员
     */
    fun isPlusMember(): Boolean {
        // Reads the nested plusUser flag of the loaded profile, or of the default Profile when
        // none is stored.
        return loadUserProfile().plusUser.plusUser
    }

    /**
     * Answers whether this per-user key was already stamped today, and stamps the current millis
     * when it was not. The first call stores now and returns false. A second call the same day
     * returns true. The first call on a later day returns false and stores the new time.
     */
    fun isToday(spKey: String): Boolean {
        var isToday = false
        val clearTodayTimestamp = "${loadUserProfile().userid}$spKey"
        val flag = SPUtils.getInstance().contains(clearTodayTimestamp)
        if (flag) {
            val preTime = SPUtils.getInstance().getLong(clearTodayTimestamp)
            //是否是今天
            isToday = TimeUtils.isToday(preTime)
            if (!isToday) {
                //不是今天，存入当前时间戳
                SPUtils.getInstance().put(clearTodayTimestamp, System.currentTimeMillis())
            }
        }
        if (!flag) {
            // The first use of this key always stamps the current time and returns false.
            SPUtils.getInstance().put(clearTodayTimestamp, System.currentTimeMillis())
        }
        return isToday
    }

    fun isToday(): Boolean {
        // Shared default key, still prefixed by the user id inside isToday(spKey).
        return isToday("comm_is_today")
    }

    /**
     * Works in seconds, unlike isToday, and uses spKey as given with no user id prefix. With the
     * default 7200, a stamp of 1000 checked at 5000 gives true and writes nothing. Checked at 9000
     * it gives false and stores 9000. The first call stores now and returns false.
     */
    fun isTimeInterval(spKey: String, timeInterval: Long = 7200): Boolean {
        var flag = false
        val nowTime = System.currentTimeMillis() / 1000
        val contains = SPUtils.getInstance().contains(spKey)
        if (contains) {
            flag = nowTime - SPUtils.getInstance().getLong(spKey) < timeInterval
            if (!flag) {
                SPUtils.getInstance().put(spKey, nowTime)
            }
        }
        if (!contains) {
            SPUtils.getInstance().put(spKey, nowTime)
        }
        return flag
    }

    fun saveGxtUser(isGxt: Boolean) {
        // Keyed by the top-level userId(), so each account keeps its own flag.
        SPUtils.getInstance().put("${userId()}_gxt_role", isGxt)
    }

    fun isGxtUser(): Boolean {
        // False when nothing has been stored for this user.
        return SPUtils.getInstance().getBoolean("${userId()}_gxt_role")
    }

    /**
     * 保存新用户福利时间
     */
    fun saveNewUserWelfareTime(expireTime: Long) {
        // A global key shared by every account on the device.
        SPUtils.getInstance().put("new_user_welfare_expire_time", expireTime)
    }

    fun fetchWelfareExpireTime(): Long {
        // 0 when no expiry has been saved.
        return SPUtils.getInstance().getLong("new_user_welfare_expire_time", 0L)
    }

    /**
     * @return 是否福利时间已经过期
     */
    fun isWelfareExpire(): Boolean {
        // With nothing saved, the expiry is 0, so this is true whenever serverTime() is positive.
        return serverTime() > fetchWelfareExpireTime()
    }

    fun surplusWelfareTime(): Long {
        // Negative once the expiry has passed; with nothing saved it equals minus serverTime().
        return fetchWelfareExpireTime() - serverTime()
    }

    fun isNewUser(): Boolean {
        // A global flag that stays true until saveNewsUser stores false.
        return SPUtils.getInstance().getBoolean("new_user_flag", true)
    }

    fun saveNewsUser(flag: Boolean) {
        SPUtils.getInstance().put("new_user_flag", flag)
    }

    fun fetchHandoutsFontSize(): HandoutFontSize {
        // Reads the stored type int, falling back to HANDOUTS_FONT_MEDIUM's type when nothing is
        // saved. HandoutFontSize.fetch then maps the int back to the enum.
        val fontSizeType = SPUtils.getInstance().getInt(createSpKey("handouts_font_size"), HandoutFontSize.HANDOUTS_FONT_MEDIUM.type)
        return HandoutFontSize.fetch(fontSizeType)
    }

    fun saveHandoutsFontSize(handoutsFont: HandoutFontSize) {
        // Only the enum's type int is stored, and fetchHandoutsFontSize turns it back into the
        // enum.
        SPUtils.getInstance().put(createSpKey("handouts_font_size"), handoutsFont.type)
    }
}
