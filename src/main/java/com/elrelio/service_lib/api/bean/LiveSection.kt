/*
 * Holds the data for one course section: its chapter, course and subject, video and audio sources,
 * live-stream addresses, room settings, playback progress and question results. Several fields are
 * `var`, so callers update them in place on a shared instance.
 */
package com.elrelio.service_lib.api.bean

/**
 * As a data class, its `equals`, `hashCode` and `copy` cover every constructor parameter,
 * including the mutable ones. Changing `percent` or `videoRecord` therefore changes equality and
 * the hash.
 */
data class LiveSection(
    val chapterId: Int,
    val chapterTitle: String,
    val subject: Int,
    val subjectName: String?,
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
    val liveStatus: Int,
    val liveTimeIntervalName: String,
    val liveTimeName: String,
    val liveRelaUrl: String,
    val liveRoleList: List<LiveRole>?,
    val liveRoomId: Int,
    val courseTitle: String,
    val courseImg: String,
    val shareUrl: String,
    val teachType: Int,
    var isBuy: Boolean = false,
    val liveMsgFile: String?,
    val videoInfo: VideoInfo?,
    val headVideoInfo: VideoInfo?,
    var realPlaySecond: Int,
    var jumpAd: Boolean = false,
    var quesAccuracy: String = "",
    var quesAccuracyNum: Int = 0,
    var quesFinish: Boolean = false,
    var quesNum: Int = 0,
    val sectionPaperId: Int,
    var isStepLock: Boolean = false,
    var liveClientCurLivetype: Int,
    var liveClientHeadFlag: Boolean,
    var livePlayUrlHead: String,
    var livePlayUrlScreen: String,
    var livePlayUrlTiw: String,
    val liveUsernumCurDummy: Int,//虚假人数
    val liveUsernumCurReal: Int,//真实人数
    var inputMsg: String?,
    var shieldLong: Long = 0,
    var qrCodeVisible: Boolean = false,
    val liveLogo: String,
    val liveLogoPosition: Int,
    val sectionType: Int,
    val enableDanmu: Boolean,//是否能发弹幕
    val liveClientWbTaskid: String,
    val liveGroupId: String, //分组id
    val liveClientRoomid: String,
    val skuId:Int,//商品id
    val freeCourse: Boolean,
    val courseRelaUrl: String?,

    val textInputList: List<String>?,
    val textStyleList: List<Int>?,
) {

    // The test only checks for an empty string and does not trim. An empty `shareUrl` gives false,
    // while a single space gives true.
    fun canShare(): Boolean {
        return shareUrl.isNotEmpty()
    }
}
