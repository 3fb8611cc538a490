/*
 * Drives a course video player screen. It reads the course, section and seek time from a routed
 * URI or intent extras, then fetches course details, sending unbought courses to the purchase
 * screen. It finds the requested section in the cached course tree, and either opens a live route
 * or hands the view a video description, with or without a leading ad. During playback, progress
 * callbacks update the local section row and, for logged-in users, report progress with the time
 * measured by a TimerClock. On destroy the timer stops, records sync, and the shared course cache
 * is cleared unless the directory screen still exists.
 */
package com.elrelio.logic.module.globalmba.constracts

import android.content.Intent
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.isNull
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.TimerClock
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.database_lib.coroutine.CMbaRepos
import com.elrelio.logic.module.course.new_course.contracts.CourseCacheModel
import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity
import com.elrelio.logic.module.globalmba.ui.GlobalMbaCourseDirectoryActivity
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.network.isCurNetConnected
import com.elrelio.logic.sys.record.PlayRecorder
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.sync.playPercent
import com.elrelio.logic.sys.sync.updateRecord
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE
import com.elrelio.service_lib.api.bean.MBAVideoInfo
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.getToMbaUri

class GlobalMbaCoursePlayerPresenter(view: GlobalMbaCoursePlayerView) :
    BaseRCPresenter<GlobalMbaCoursePlayerView>(view) {

    /**
     * 上页阅读课程的Id
     */
    var courseId = ""
        /**
         * Set only by parseParam; every CourseCacheModel lookup here is keyed by it, so it must be
         * parsed before playVideoByNewParam or the list queries run.
         */
        private set

    /**
     * 上页阅读的课节Id
     */
    var playSectionId = ""
        /**
         * Empty when neither the URI nor the extras carry it, and playVideoByNewParam then plays
         * nothing.
         */
        private set

    /**
     * 课程详情
     */
    var courseDetail: CourseDetail? = null
        /**
         * Stored on every successful response, bought or not; loadInteract reads its live flags to
         * decide whether chat loads.
         */
        private set

    /**
     * 最后一次播放的课节
     */
    private var lastPlaySection: Section? = null

    /**
     * 播放中的课节
     */
    private var playSection: Section? = null

    /**
     * 上次播放时间点 外部参数传入
     */
    private var outerPlayTime = ""

    /**
     * 播放计时器
     */
    private var playerTimer: TimerClock? = null

    /**
     * 销毁
     */
    override fun onDestroy() {
        // The cache check runs here, while the directory activity may still be alive, and the
        // timer is stopped before the final record sync.
        needClearCache()
        stopTimer()
        syncRecord(UploadRecordBeFrom.PLAYER_PAGE_FINISH)
        super.onDestroy()
    }

    /**
     * 页面参数解析
     * @param intent Intent
     */
    fun parseParam(intent: Intent) {
        // A routed URI takes precedence: when one exists, all three values come from its query
        // parameters, otherwise from intent extras; a missing value becomes an empty string.
        val mbaUri = getToMbaUri(intent)
        playSectionId =
            (if (mbaUri == null) intent.getStringExtra("sectionId") else mbaUri.getQueryParameter("sectionId"))
                ?: ""
        outerPlayTime =
            (if (mbaUri == null) intent.getStringExtra("seekTime") else mbaUri.getQueryParameter("seekTime"))
                ?: ""
        courseId =
            (if (mbaUri == null) intent.getStringExtra("course_id") else mbaUri.getQueryParameter(
                "course_id"
            ))
                ?: ""
    }

    /**
     * 进入页面进行播放
     */
    fun playVideoByNewParam() {
        if (playSectionId.isEmpty()) return

        // Only CourseStage items of type 17 are searched, stage by stage and chapter by chapter;
        // the first section whose id string equals playSectionId is played and the search stops,
        // and no match plays nothing.
        CourseCacheModel.getList(courseId).filter { it.itemType == ITEM_TYPE_LEVEL_STAGE }.forEach { stage ->
            if (stage is CourseStage) {
                stage.chapterList.forEach { chapter ->
                    chapter.sectionList.forEach { section ->
                        if (section.id.toString() == playSectionId) {
                            preparePlayer(section)
                            return
                        }
                    }
                }
            }
        }

    }

    /**
     * 课程信息
     */
    fun fetchCourseDetails(courseId: String) {
        request(
            { ApiClient.retrofit().courseDetail(courseId) },
            success = { res ->
                courseDetail = res.data
                if (res.data.isBuy) {
                    viewNotify { provideCourseDetails(res.data) }
                } else {
                    viewNotify {
                        goActivity(
                            CoursePurchaseActivity::class.java,
                            arrayOf("course_id" to courseId),
                            true
                        )
                    }
                }
            },
            error = { it.toast() }
        )
    }

    /**
     * 准备播放器
     */
    fun preparePlayer(section: Section) {
        // Keeps the previous current section before replacing it, so getPlaySection returns the
        // new one from here on.
        lastPlaySection = getPlaySection()
        this.playSection = section
        playVideo(section)
    }

    /**
     * 切换课节
     */
    fun switchSectionIfNeed() {
        val section = getPlaySection()

        //非试听课节，可播放状态，更新UI，播放新课
        if (section != null && !section.isTry && section.canPlay()) {
            viewNotify { switchSection(section) }

            syncRecord(UploadRecordBeFrom.PLAYER_GLOBAL_COURSE)
        }
    }

    /**
     * 播放器开始播放
     */
    fun playSectionBegin() {
        viewNotify { playVideoBegin() }
    }

    /**
     * 播放器停止播放
     */
    fun playSectionPause() {
        viewNotify { playVideoPause() }
    }

    /**
     * 播放器播放完成
     */
    fun playSectionEnd() {
        // Nothing happens without a current section; the refresh event is posted only when its
        // record is finished.
        getPlaySection()?.let {
            syncRecord(UploadRecordBeFrom.PLAYER_VOD_END)
            //学习完成时发送刷新事件
            it.videoRecord?.takeIf { record -> record.isFinish }?.run {
                postEvent(BusEvent(100))
            }
        }
    }

    /**
     * 播放一个视频
     * @param section Section
     */
    private fun playVideo(section: Section) {
        // Live sections only route and prepare the live view; no video description is built and
        // chat is not loaded.
        if (section.isLiving) {
            MbaRouter.routerWithUrl(section.sectionRoutePath)
            viewNotify { prepareLive() }
        } else {
            // A positive stored percent replaces any seek time from parseParam, e.g. a record of
            // 120 with seekTime "30" makes outerPlayTime "120".
            if (section.videoRecord?.playPercent ?: 0 > 0) {
                outerPlayTime = section.videoRecord?.playPercent.toString()
            }

            //外部Url跳转挺播
            if (outerPlayTime.isNotEmpty()) {
                // The value is written into the section record and then cleared, so it applies to
                // this one playback only.
                section.updateRecord(outerPlayTime.toLong())
                outerPlayTime = ""
            }

            // An ad is considered only with no progress, no jumpAd flag and a live network; even
            // then the ad flag simply equals hasStartAd, and every other case plays without an ad.
            if (section.playPercent <= 0 && !section.jumpAd && isCurNetConnected()) {// 联网且无播放进度时，广告+正课
                val hasStartAd = section.hasStartAd()
                if (hasStartAd) section.playOnlineVideo(true)
                if (!hasStartAd) section.playOnlineVideo(false)
            } else {
                section.playOnlineVideo(false)
            }
        }
    }

    /**
     * 播放云点播视频
     */
    private fun Section.playOnlineVideo(needAd: Boolean): Section {
        // Without videoInfo the player gets nothing, yet chat loading below still runs. Preview
        // sections pass a playPercent of 0 so they always start from the beginning.
        if (videoInfo != null) {
            val mbVideoInfo = MBAVideoInfo(
                courseId = courseId.toString(),
                sectionId = id.toString(),
                token = UserController.loadUserProfile().token,
                fileId = videoInfo!!.fileId,
                videoTitle = title,
                playablePercent = percent,
                playableTimeLong = videoInfo!!.timeLong,
                historyPercent = if (isTry) 0 else playPercent,
                subFileId = headVideoInfo?.fileId ?: "",
                srtUrl = liveMsgFile ?: "",
                vvtUrl = fetchVvt(),
                needAd = needAd,
            )
            mbVideoInfo.openingVideo = videoInfo?.openingVideo
            mbVideoInfo.endingVideo = videoInfo?.endingVideo

            viewNotify { prepareMainPlayer(mbVideoInfo) }
        }
        loadInteract()
        return this
    }

    /**
     * 加载聊天
     */
    private fun Section.loadInteract() {
        // Chat is provided only for live or live-and-VOD courses, with the offset multiplied by
        // 1000, e.g. a playTimeLong of 90 gives 90000.
        if (courseDetail?.isLiveCourse == true || courseDetail?.isLiveAndVodCourse == true) {
            viewNotify {
                provideInteract(
                    id, liveMsgFile,
                    (videoRecord?.playTimeLong ?: 0) * 1000
                )
            }
        }
    }

    /**
     * 更新学习状态
     */
    fun updatePlayingProgress(progress: Int) {
        //定时更新进度
        viewNotify { playVideoProgress(progress) }

        // The stored row for the section is refreshed from the in-memory section and written back;
        // a missing row or a query error is ignored.
        getPlaySection()?.let { section ->
            CMbaRepos.query(
                func = { cMbaDao.querySectionById(section.id) },
                err = {},
                callback = {
                    it.firstOrNull()?.run {
                        updateRecord(section)
                        CMbaRepos.update({ cMbaDao.updateSection(this) })
                    }
                }
            )

            if (SessionController.isLogin()) {
                // readTime is the time since the last reset, or 0 without a timer; resetting on
                // completion makes each report carry only new time.
                PlayRecorder.updateVodRecordProgress(
                    isLive = false,
                    record = section,
                    readTime = playerTimer?.time() ?: 0,
                    onDone = { playerTimer?.reset() }
                )
            }
        }
    }

    /**
     * 分享面板
     */
    fun setUpShareSheet() {
        course()?.run {
            viewNotify { showShareSheet(this@run) }
        }
    }


    /**
     * 同步学习记录
     * @param enum 同步来源
     */
    fun syncRecord(enum: UploadRecordBeFrom) {
        VodRecordSync.sync(enum)
    }

    /**
     * 开始播放计时
     */
    fun startPlayTimer() {
        // Created lazily; start and record insertion happen only when the timer reports it is
        // stopped, so repeated calls while running insert no duplicate record.
        if (playerTimer == null) playerTimer = TimerClock()

        if (playerTimer?.isStop == true) {
            playerTimer?.start()

            getPlaySection()?.let { PlayRecorder.insertVodRecord(isLive = false, it) }
        }
    }

    /**
     * 停止计时
     */
    fun stopTimer() {
        playerTimer?.stop()
    }

    /**
     * 是否为最后一讲
     */
    fun isLastSection(): Boolean {
        // An empty section list counts as the last section. Otherwise the last cached id is
        // compared with the current section's, and a missing current section gives false.
        if (CourseCacheModel.getSectionList(courseId).isEmpty()) return true //为空直接下一节

        //不为空时，判断是否最后一节
        return CourseCacheModel.getSectionList(courseId).size == 0 ||
                CourseCacheModel.getSectionList(courseId).last().id == getPlaySection()?.id
    }

    /**
     * 播放中的课节
     */
    fun getPlaySection(): Section? {
        return playSection
    }

    /**
     * 是否存在任务阶段
     */
    fun hasStage(): Boolean {
        return CourseCacheModel.hasStage(courseId)
    }

    /**
     * 所有章节内容
     */
    fun fetchChapterList(): List<MultiItemEntity> {
        return CourseCacheModel.getList(courseId)
    }

    /**
     * 课程信息
     */
    fun course(): CourseDetail? {
        return courseDetail
    }

    /**
     * 目录页不存在时清除缓存数据
     */
    private fun needClearCache() {
        // The cache is shared with the directory screen, so it is cleared only when that activity
        // cannot be found.
        if (ActivityUtils.findActivity(GlobalMbaCourseDirectoryActivity::class.java).isNull()) {
            CourseCacheModel.clear()
        }
    }

}
