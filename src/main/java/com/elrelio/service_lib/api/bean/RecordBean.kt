/*
 * Holds one study record as a plain data class, and every property is a nullable var, so any value
 * may be absent or changed later and readers must check for null.
 */
package com.elrelio.service_lib.api.bean

/**
 * Equality, hashCode and copy use all twenty properties, so records with the same id but any other
 * differing field are unequal.
 */
data class RecordBean(
    var beginTime: Long ?,//开始时间
    var chapterId: Int ?,//章节id
    var courseId: Int ?,//课程id
    var createTime: String ?,//创建时间
    var createTimeName: String ?,//学习时间点
    var creater: String ?,//创建人
    var gateTaskId: Int ?,// 计划id
    var id: Int ?,//主键id
    var isFinish: Boolean ?, //是否播放完毕
    var playPercent: Int ?,// 目前视频播放的百分比
    var remark: String ?,
    var sectionId: Int ?, //课id
    var status: Int ?,// 0：有效，1无效
    var taskId: Int ?,
    var timeLong: Int ?,//学习时长
    var updateTime: String ?,//更新时间
    var updater: String ?,//更新人
    var uploadTime: String ?,//学习记录上传时间
    var userid: Int ?, //用户id
    var version: Int ?//版本号
)
