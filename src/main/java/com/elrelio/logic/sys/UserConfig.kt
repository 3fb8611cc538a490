package com.elrelio.logic.sys

import java.util.HashMap

/**
 * maxDownloadThreadCount 最大下载线程数   playerRate 播放视频时的速度
 */
data class UserConfig(
    var maxDownloadThreadCount: Int = 1,
    var playerRate: Float = 1.0f,
    var playerSharpness: Int = 1,
    var backgroundPlay: Boolean = true,
    var floatPlay: Boolean = true,
    var newMsg: Boolean = true,  // 如果false表示已读了通知消息
    var personalizedPush: Boolean = true, // 消息设置——个性化推送
    var playerNotePlusAlert: Boolean = false,   // 视频笔记+弹窗
    var insistReportRefreshNotice: Boolean = false  ,//坚持报告顶部角标
    var firstEnterInsistCenter: Boolean = true ,//第一次进入坚持中心页面展示引导框
    // 相关笔记 只展示一次气泡
    var relatedNoteHintShowed: Boolean = false,

    var keepLearnMark: KeepLearnMark? = null,
    var practiceCustomNumMap: HashMap<String,Int>? = null,
    var practiceCustomQuesBankMap: HashMap<String,Int>? = null,

    // 随机练习模式下：完整度是否有展示过（包含专项和错题）
    var randomPracticeCompleteShownMap: HashMap<Int,Boolean>? = null,

    /*以下为新手侦测*/
    var newbiePreferenceRoles: String = "", // 多个id 拼接
    var newbieJumpOutTime: Long = -1L, // 跳过时间 Long
    var newbieRouterPath: String = "", // 跳转路径 String
    // 试听课返回站内弹窗 <试听课id，最后一次关闭时间>
    var courseJoinPlanCloseTime: HashMap<String, Long>? =null,


)
