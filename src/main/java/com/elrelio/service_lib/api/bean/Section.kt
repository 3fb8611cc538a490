/*
 * Holds one course section from a list and sorts it by the integer sectionType into video, live,
 * question, paper and other kinds through small predicates that callers combine. The checks build
 * on each other: canPlay needs isVod, a non-null videoInfo and a positive percent, and isTry,
 * canCheck and canJump are built from these. Many fields are mutable, so purchase, download
 * progress, expansion and list-position flags can be updated in place. syncLiveType is the only
 * method that changes sectionType, and it keeps subHeadFirst in step. Equality is by reference,
 * and every instance reports the same adapter item type.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.isNotNull
import com.elneren.common.ext.isNull
import com.elneren.common.util.getString
import com.elrelio.service_lib.R

/**
 * sectionType defaults to SECTION_TYPE_INVALID, so a section built without a type makes both
 * notUpdate and isDayOff return true and every other kind check return false.
 */
data class Section(
    val chapterId: Int,
    val chapterTitle: String,
    val subject: Int,
    val courseId: Int,
    val endTime: String?,
    val fileUrl: String,
    var audioUrl: String?,
    val id: Int,
    var percent: Int,
    val quesIds: String,
    val sortFlag: Int,
    val startTime: String?,
    val title: String,
    val videoId: Long,
    var videoRecord: VideoRecord?,
    val livePushUrl: String?,
    val liveGroupId: String?,
    val liveStatus: Int,
    val liveTimeIntervalName: String,
    val liveTimeName: String,
    val liveRelaUrl: String?,
    val liveRoleList: List<LiveRole>?,
    var courseTitle: String?,
    val courseImg: String?,
    val shareUrl: String?,
    val teachType: Int,
    var isBuy: Boolean = false,
    var downloadCheck: Boolean = false,
    var downloadState: Int = 0,
    val liveMsgFile: String?,
    val videoInfo: VideoInfo?,
    val headVideoInfo: VideoInfo?,
    var realPlaySecond: Int,
    var jumpAd: Boolean = false,
    var quesAccuracyNum: Int = 0,
    var quesFinish: Boolean = false,
    var quesNum: Int = 0,
    val sectionPaperId: Int,
    var isStepLock: Boolean = false,
    val studyEnable: Boolean = false,
    var subHeadFirst: String = "",
    var subHeadSecond: String = "",
    val homework: SectionHomeWork? = null,
    val sectionRoutePath: String = "",
    var sectionType: Int = SECTION_TYPE_INVALID, //1-视频 21-题目 20小卷子 60-专项 0无效
    val sectionTypeName: String = "",
    var isFinish: Boolean = false,
    var sectionFeature: SectionFeature? = null,
    val recommendQuesFlag: Boolean,
    val subjectName: String,
    val handoutsCnt: Int = 0,
    val outlookFlag: Boolean,
    var isHistory: Boolean = false,
    var subtitleColor: String? = null,
    var subtitleFile: String? = null,
    var subtitleFlag: Boolean = false,
    var parentExpand: Boolean = false,
    var isLast: Boolean = false,
    var isFirst: Boolean = false,
    var isLastChapter: Boolean = false,
    var isLastStage: Boolean = false,
    val skuId: Long = 0,
) : MultiItemEntity {

    // Covers the waiting, ongoing and ended live types 11, 12 and 13 but not 14, which isVod
    // treats as a playable video instead.
    val isLive: Boolean get() {
        return sectionType == SECTION_LIVE_WAIT || sectionType == SECTION_TYPE_LIVE_DOING
                || sectionType == SECTION_TYPE_END
    }

    val isLiving: Boolean get() {
        return sectionType == SECTION_TYPE_LIVE_DOING
    }

    val isLiveWait: Boolean get() {
        return sectionType == SECTION_LIVE_WAIT
    }

    val isLiveEnd: Boolean get() {
        return sectionType == SECTION_TYPE_END
    }

    //当直播回放的时候.也作为视频使用
    val isVod: Boolean get() {
        // For example, a type 14 section with videoInfo present is both isVod and isLiveRecord,
        // while without videoInfo it is isVod and isVodSectionButNotVideo but not isLiveRecord.
        return sectionType == SECTION_TYPE_VIDEO || sectionType == SECTION_TYPE_LIVE_RECORD
    }

    val isQues: Boolean get() {
        return sectionType == SECTION_TYPE_QUES
    }

    val isPaper: Boolean get() {
        return sectionType == SECTION_TYPE_PAPER
    }

    val isPractice: Boolean get() {
        return sectionType == SECTION_TYPE_PRACTICE
    }

    fun canPlay(): Boolean {
        // All three conditions must hold, so a video section with videoInfo but percent 0 cannot
        // play, which also makes isTry and canCheck false.
        return isVod && videoInfo.isNotNull() && percent > 0
    }

    // 视频类型的小节,但没有视频信息
    val isVodSectionButNotVideo: Boolean get() {
        return isVod && videoInfo.isNull()
    }

    fun hasHomeWork(): Boolean {
        return homework.isNotNull()
    }

    fun notUpdate(): Boolean {
        return sectionType == SECTION_TYPE_INVALID
    }

    val isLiveRecord: Boolean get() {
        return sectionType == SECTION_TYPE_LIVE_RECORD && videoInfo.isNotNull()
    }

    val isMockExam: Boolean get() {
        return sectionType == SECTION_TYPE_EXAM
    }

    val isTrainingCamp: Boolean get() {
        return sectionType == SECTION_TYPE_TRAINING
    }

    val isDatum: Boolean get() {
        // Both type 70 and type 22 count as datum sections.
        return sectionType == SECTION_TYPE_HANDOUTS || SECTION_TYPE_DATUM == sectionType
    }

    val isDayOff: Boolean get() {
        // Type 0 counts as a day off too, so an unset section satisfies both notUpdate and
        // isDayOff.
        return sectionType == SECTION_TYPE_OFFDAY || sectionType == SECTION_TYPE_INVALID
    }

    fun canJump(): Boolean {
        // Plain video, waiting or ended live, and practice sections are not jumpable. Of the live
        // types, only the ongoing one is.
        return isDatum || isTrainingCamp || isMockExam || isPaper || isQues || isLiving
    }

    fun canShowTag(): Boolean {
        // A null sectionFeature gives null, and the == true comparison turns that into false.
        return sectionFeature?.isNotEmpty() == true
    }

    val isQuestionBank: Boolean get() {
        return isQues || isPaper
    }

    val isTry: Boolean get() {
        // An unpurchased section is a trial only when it is also playable, so a playable video
        // with isBuy false is a trial, but an unpurchased question section is not.
        return isBuy == false && canPlay()
    }

    fun hasSubVideo(): Boolean {
        return headVideoInfo.isNotNull()
    }

    // hasDownloaded and downloadComplete both test state 4, and canPlayLocal also requires isBuy.
    // downloading accepts states 1, 2, 3 and 5, so 0, 4 and any other value are not downloading.
    fun hasDownloaded(): Boolean {
        return downloadState == 4
    }

    fun downloadComplete(): Boolean {
        return downloadState == 4
    }

    fun downloading(): Boolean {
        return downloadState == 1
                || downloadState == 5
                || downloadState == 3
                || downloadState == 2
    }

    fun canPlayLocal(): Boolean {
        return isBuy && downloadState == 4
    }

    // 是不是有片头广告
    fun hasStartAd(): Boolean {
        // The safe call turns a null videoInfo into null, so the check returns false instead of
        // throwing.
        return videoInfo?.openingVideo.isNotNull()
    }

    // 是不是有片尾广告
    fun hasEndingAd(): Boolean {
        return videoInfo?.endingVideo.isNotNull()
    }

    fun fetchVvt(): String? {
        // Both the flag and a non-empty file name are needed. For example, subtitleFlag true with
        // subtitleFile "" returns null.
        return if (subtitleFlag && subtitleFile.isNullOrEmpty().not()) subtitleFile
        else null
    }

    fun canCheck(): Boolean {
        // Only a playable section still in download state 0 can be checked.
        return downloadState == 0 && canPlay()
    }

    fun syncLiveType(newType: Int) {
        // Reapplying the current type does nothing. Switching to 13 sets subHeadFirst to the
        // live-end string, and switching to any other type leaves subHeadFirst as it was.
        if (newType != sectionType) {
            sectionType = newType
            if (newType == SECTION_TYPE_END) {
                subHeadFirst = getString(R.string.com_live_end)
            }
        }
    }

    // 按引用比较,不使用字段比较
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is Section) {
            return false
        }
        // super here is Any.equals, which compares identity, so two Sections with identical fields
        // are unequal and the data class field comparison is bypassed.
        return super.equals(other)
    }

    companion object {
        const val SECTION_TYPE_INVALID = 0
        const val SECTION_TYPE_VIDEO = 1
        const val SECTION_LIVE_WAIT = 11
        const val SECTION_TYPE_LIVE_DOING = 12
        const val SECTION_TYPE_END = 13
        const val SECTION_TYPE_LIVE_RECORD = 14
        const val SECTION_TYPE_QUES = 21
        const val SECTION_TYPE_PAPER = 20
        const val SECTION_TYPE_EXAM = 30
        const val SECTION_TYPE_PRACTICE = 60
        const val SECTION_TYPE_TRAINING = 50
        const val SECTION_TYPE_REMARK = 40
        const val SECTION_TYPE_DATUM = 22
        const val SECTION_TYPE_HANDOUTS = 70
        const val SECTION_TYPE_WORD = 80
        const val SECTION_TYPE_OFFDAY = 101
    }

    override fun getItemType(): Int {
        // Every Section returns the same fixed type 19 to the multi-item adapter, whatever its
        // sectionType.
        return ITEM_TYPE_LEVEL_SECTION
    }
}
