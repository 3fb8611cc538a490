/*
 * Keeps video play progress in step between Section and SectionModel, and builds PlayRecordModel
 * rows from either. On Section, the VideoRecord stores progress as a percent scaled to 0..10000;
 * SectionModel stores plain seconds in playProgress. Every Section update funnels into
 * correctRecord, which decides completion and fills in the seconds and the readable time. Trial
 * sections (isTry) are skipped throughout. SectionModel updates funnel into their own
 * correctRecord, which clamps seconds to the duration.
 */
package com.elrelio.logic.sys.sync

import com.elneren.common.ext.second2FriendlyTime
import com.elrelio.logic.database_lib.PlayRecordModel
import com.elrelio.logic.database_lib.SectionModel
import com.elrelio.logic.module.question_v2.model.QuesVideoEntity
import com.elrelio.logic.sys.utils.formatServerTime
import com.elrelio.service_lib.api.bean.LiveSection
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.VideoRecord

/**
 * Turns seconds into a fraction of timeLong and defers to the Float overload. For example, 60 s of
 * a 600 s video gives 0.1, which is stored as playPercent 1000.
 */
fun Section?.updateRecord(seconds: Int) {
  if (this == null) return
  if (isTry) return   // 试看视频不上报播放进度
  realPlaySecond = seconds
  videoInfo?.let { updateRecord(seconds / it.timeLong.toFloat()) }
}

fun Section?.updateRecord(progress: Float) {
  if (this == null) return
  if (isTry) return   // 试看视频不上报播放进度
  val videoInfo = videoInfo
  if (videoInfo != null) {
    realPlaySecond = (videoInfo.timeLong * progress).toInt()
    // A missing record is created and attached to the section, so later calls update the same
    // object.
    val record = videoRecord ?: VideoRecord(false, 0, id, "", 0).apply {
      videoRecord = this
    }
    record.playPercent = (progress * 10000).toInt()
    correctRecord()
  }
}

fun Section?.updateRecord(playPercent: Long) {
  if (this == null) return
  if (isTry) return   // 试看视频不上报播放进度
  val videoInfo = videoInfo
  if (videoInfo != null) {
    // The argument is already in 0..10000 units; for example, 2500 on a 400 s video gives
    // realPlaySecond 100.
    realPlaySecond = (playPercent / 10000f * videoInfo.timeLong).toInt()
    val record = videoRecord ?: VideoRecord(false, 0, id, "", 0).apply {
      videoRecord = this
    }
    record.playPercent = playPercent.toInt()
    correctRecord()
  }
}

/**
 * 纠正修改播放进度，若小于时间限制，则设为完播
 */
fun Section?.correctRecord() {
  if (this == null) return
  if (isTry) return   // 试看视频不上报播放进度
  val videoInfo = videoInfo
  if (videoInfo != null) {
    val record = videoRecord
    if (record != null) {
      // Seconds are rederived from playPercent, not taken from realPlaySecond.
      val playSecond = (record.playPercent / 10000f * videoInfo.timeLong).toInt()
      // Videos over 300 s finish above 99%. Shorter ones finish when fewer than 10 s remain: 9600
      // on a 200 s video is 192 s, leaving 8 s, so the video counts as finished.
      val isFinish = if (videoInfo.timeLong > 300) {
        record.playPercent > 9900
      } else {
        videoInfo.timeLong - playSecond < 10    //视频时长在300秒内超过10秒未播放完成不算完成
      }
      if (isFinish) {
        // A finished section has its stored progress reset to zero, so playback is not resumed
        // mid-way.
        this.isFinish = true
        record.apply {
          this.isFinish = true
          playPercent = 0
          playTimeLong = 0
          playTimeLongName = ""
        }
      } else {
        record.playTimeLong = playSecond
        record.playTimeLongName = playSecond.toLong().second2FriendlyTime()
      }
    }
  }
}

/**
 * playProgress keeps the raw seconds; only the completion test uses the value clamped into
 * 0..timeLong. A section that is already finished stays finished.
 */
fun SectionModel?.updateLocalRecord(seconds: Int) {
  if (this == null) return
  playProgress = seconds
  val realPlaySecond = when {
    playProgress < 0 -> 0
    playProgress > timeLong -> timeLong
    else -> playProgress
  }
  if (!isFinish) {
    val playPercent = ((realPlaySecond / timeLong.toFloat()) * 10000).toInt()
    isFinish = if (timeLong > 300) {
      playPercent > 9900
    } else {
      timeLong - realPlaySecond < 10    //视频时长在300秒内超过10秒未播放完成不算完成
    }
  }
}

fun SectionModel?.updateRecord(seconds: Int) {
  if (this == null) return
  playProgress = seconds
  correctRecord()
}

fun SectionModel?.updateRecord(percent: Float) {
  if (this == null) return
  playProgress = (percent * timeLong).toInt()
  correctRecord()
}

fun SectionModel?.updateRecord(section: Section) {
  if (this == null) return
  // The section is corrected first, so playTimeLong matches its current playPercent before it is
  // copied in as seconds.
  section.correctRecord()
  playProgress = section.videoRecord?.playTimeLong ?: 0
  isFinish = section.videoRecord?.isFinish ?: false
  correctRecord()
}

/**
 * 纠正修改播放进度，若小于时间限制，则设为完播
 */
fun SectionModel?.correctRecord() {
  if (this == null) return
  val realPlaySecond = when {
    playProgress < 0 -> 0
    playProgress > timeLong -> timeLong
    else -> playProgress
  }
  // For example, 700 on a 600 s video becomes 600, and any finished section is stored as 0.
  playProgress = if (isFinish) 0 else realPlaySecond
}

/**
 * 回退功能 - 按秒数快退
 */
fun Section?.reverse(seconds: Int) {
  if (this == null) return
  val videoInfo = videoInfo
  if (videoInfo != null) {
    val record = videoRecord
    if (record != null) {
      // For example, 3 s of a 600 s video is 50 units. The result is floored at 0, and
      // correctRecord then refreshes the seconds, except for trial sections.
      val playPercent = (seconds / videoInfo.timeLong.toFloat() * 10000).toInt()
      record.playPercent = if (record.playPercent - playPercent < 0) 0 else record.playPercent - playPercent
      correctRecord()
    }
  }
}

/**
 * 回退功能 - 快退 3s
 */
fun Section?.reverse3s() {
  reverse(3)
}


/**
 * The last argument is 2 when isLocal is true and 1 otherwise; the live and SectionModel builders
 * below pass 3 and 2.
 */
fun Section.createVodPlayRecord(isLocal: Boolean): PlayRecordModel {
  return PlayRecordModel(
    id,
    chapterId,
    courseId,
    formatServerTime(),
    videoRecord?.playPercent ?: 0,
    videoRecord?.isFinish ?: false,
    0,
    videoInfo?.timeLong ?: 0,
    if (isLocal) 2 else 1
  )
}

fun QuesVideoEntity.createVodPlayRecord(): PlayRecordModel {
  return PlayRecordModel(
    sectionId,
    chapterId,
    courseId,
    formatServerTime(),
    getPlayPercent(0),
    false,
    0,
    sectionTimeLong,
    1
  )
}

fun LiveSection.createLivePlayRecord(): PlayRecordModel {
  return PlayRecordModel(
    id,
    chapterId,
    courseId,
    formatServerTime(),
    videoRecord?.playPercent ?: 0,
    videoRecord?.isFinish ?: false,
    0,
    videoInfo?.timeLong ?: 0,
    3
  )
}

/**
 * The percent comes from the stored seconds; for example, 150 of 600 gives 2500.
 */
fun SectionModel.createVodPlayRecord(): PlayRecordModel {
  return PlayRecordModel(
    id,
    chapterId,
    courseId,
    formatServerTime(),
    ((playProgress / timeLong.toFloat()) * 10000).toInt(),
    isFinish,
    0,
    timeLong,
    2
  )
}

val Section?.playPercent: Int
  get() = when {
    this == null -> 0
    videoRecord == null -> 0
    else -> {
      // Reading this property runs correctRecord, so a plain read can mark the section finished
      // and zero its record.
      correctRecord()
      videoRecord!!.playPercent
    }
  }

val Section?.playProportion: Float
  get() = playPercent / 10000f

/**
 * Converts back to seconds; for example, 2500 on a 400 s video gives 100.
 */
val Section?.playProgress: Int
  get() = when {
    this == null -> 0
    videoInfo == null -> 0
    else -> (playProportion * videoInfo!!.timeLong).toInt()
  }
