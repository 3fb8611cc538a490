/*
 * Holds one free-course record as nullable values plus a single mutable flag, with no behavior
 * beyond what a data class generates.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every property except checkCourse is a nullable val with no default, so readers must handle
 * null. The Any? fields need casting before use. Because checkCourse is a constructor var, the
 * generated equals, hashCode and copy include it, so toggling it changes equality.
 */
data class NewBieFreeCourseBean(
    val appQrcode: String?,
    val beginTime: Long?,
    val commentCnt: Int?,
    val content: String?,
    val courseCnt: Int?,
    val coursePackage: Any?,
    val courseSku: Any?,
    val courseTimeTotal: Int?,
    val courseType: Int?,
    val createTime: String?,
    val creater: String?,
    val expireTime: Any?,
    val fileList: List<Any>?,
    val id: Int?,
    val img: String?,
    val imgV51410: String?,
    val imgV440: String?,
    val isLive: Any?,
    val isOnline: Int?,
    val isSale: Any?,
    val liveImg: String?,
    val liveLeftTime: Int?,
    val liveStartTime: Any?,
    val livingSectionId: Int?,
    val matchWord: String?,
    val onlineTime: String?,
    val packageId: Int?,
    val period: Int?,
    val remark: String?,
    val searchFlag: Int?,
    val searchRecommend: Boolean?,
    val searchWeight: Int?,
    val sectionNum: Int?,
    val shareUrl: String?,
    val shareUrlQrcode: String?,
    val sku: Sku?,
    val sortFlag: Int?,
    val studyPercent: Int?,
    val subtitle: String?,
    val teacherIds: String?,
    val teacherList: List<Any?>?,
    val title: String?,
    val trySee: Boolean?,
    val type: Int?,
    val updateTime: String?,
    val updater: String?,
    val version: Int?,
    val viewCnt: Int?,
    val viewCntName: String?,
    val wechatNum: String?,
    val wechatQrcode: String?,
    val wechatUrl: String?,
    var checkCourse: Boolean = true
)
