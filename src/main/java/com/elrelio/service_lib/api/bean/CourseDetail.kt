/*
 * Holds one course's detail as parsed from JSON by Gson, with the field courseCnt mapped onto
 * noteCnt. The helper methods derive UI flags from these fields. Course kind comes from type, and
 * purchase, price and installment checks all go through sku, which may be null. setBuy changes sku
 * in place, so isBuy and hasPaid called after it report the course as bought.
 */
package com.elrelio.service_lib.api.bean

import com.google.gson.annotations.SerializedName
import com.elneren.common.ext.isNotNull
import com.elneren.common.ext.isTrue

data class CourseDetail(
        val content: String,
        val coursePackage: CoursePackage,// {}代表未参加学习计划 [ {}]代表参加了学习计划
        val courseType: Int,// 1促销;
        val createTime: String,
        val creater: String,
        val fileList: ArrayList<CourseFile>,
        val id: Int,
        val img: String,
        val imgV440: String,
        val imgV51410: String,
        val isDel: Int,
        val isLive: Boolean,// 是否为直播类型课程(type 2直播、3直播+录播)，UI中标记用。 不是 是否在直播中
        val isSale: Boolean,// 当前课程对应的sku是否可售
        val isOnline: Int,// 0待上线 1已上线
        val liveImg: String,
        val onlineTime: String,
        val packageId: Long,// 如果属于有效期(截止到今天)学习计划 返回packageId
        val period: Int,
        val remark: String,
        val shareUrl: String,
        val sku: Sku?,
        val courseSku: CourseSku?,
        val sortFlag: Int,
        val teacherIds: String,
        val teacherList: List<Teacher>,// 教师
        val type: Int,
        val updateTime: String,
        val updater: String,
        val version: Int,
        val viewCnt: Int,
        val viewCntName: String,
        val groupSku: Boolean,
        val groupSkuName: String,
        val groupSubSkuList: List<GroupSubSku>,
        val liveLeftTime: Long,
        val liveStartTime: String,
        val trySee: Boolean,// 课程是否可试看
        val commentCnt: Int,// 学习评论数量
        val studyPercent: Int,// 完成部分百分比
        val sectionNumReal: Int,// 完成的课程数量
        val title: String,// 课程名称
        val subtitle: String,// 课程副名称
        @SerializedName("courseCnt")
        var noteCnt: Int,// 笔记数量
        val courseTimeTotal: Int,// 课程总时长 单位：秒
        var subscribeRemind: Int,// 是否已经订阅直播提醒 0-未订阅 1-已订阅
        val spuImgList: ArrayList<SpuImgList>,//商品图片列表
        val courseAdvertVo: CourseAdvert?, // 课程上方广告条信息
        val videoInfo: VideoInfo?, // 课程的介绍视频
        val relaUrl: String,//每日刷题链接
        var hasHandout: Boolean = false,//是否有讲义
        var hasOutlook: Boolean = false,//是否有本章脉络
        val showType: String,// 课程展示类型（1-普通课程 2-美录课程）
        var dxLessonEnable: Int,//	大新易学是否可用 0-否 1-是
        var dxLessonJoined: Boolean, //是否用户参加了大新易学
        var dxLessonRelaUrl :String ,//大新易学课程辅导方案 标签的文案
        val coverVideo: String,//首页封面视频
        val buyCntNameMlk: String,//已经参加学习人数
        val mlkFitUser: String,//大新易学文案
        val mlkSchoolAuthList: List<String>,//升学保显示的图片
        val coverImg:String, // 描述页封面图
        val imgCoverList:List<String>, // 课程封面列表
        val courseLabelList:List<String>,//课程标签
        val majorFlag:Int = 1,//是否有专业课 0否1是
        val preReadyInfo:String?, //	课程预习资料 有值表示展示“开课提醒” 功能
) {

    // type 2 is a live course and type 3 is live plus recorded; hasInteract treats both as
    // interactive.
    val isLiveCourse: Boolean get() = type == 2
    val isLiveAndVodCourse: Boolean get() = type == 3

    // A null sku always counts as not bought.
    val isBuy: Boolean get() = sku != null && sku.hasBuy

    // Marks the existing sku object as bought so later isBuy and hasPaid calls return true without
    // reloading; does nothing when sku is null.
    fun setBuy() {
        sku?.hasBuy = true
    }

    // A missing sku counts as price 0, so it is free, as is any salePrice of 0 or below.
    val isFree: Boolean get() = (sku?.salePrice ?: 0) <= 0

    // A bought course with salePrice 0 still returns false, because free courses never count as
    // paid.
    fun hasPaid() = !isFree && isBuy

    // Needs a sku with a non-blank hbfqNum and a salePrice of at least 10000; 9999 fails and 10000
    // passes.
    fun canHuabeiPay() = sku != null && sku.hbfqNum.isNotBlank() && sku.salePrice >= 10000

    fun hasCoursePackage() = coursePackage.isNotNull()

    // True for any shareUrl with at least one character.
    fun canShare() = (shareUrl.length > 0).isTrue()

    fun hasInteract() = isLiveCourse || isLiveAndVodCourse

    /**
     * 大新易学可用且用户尚未参加时显示立即参加
     */
    fun shouldShowJoinPlan() = dxLessonEnable != 0 && !dxLessonJoined
}
