/*
 * Holds one lesson plan's summary (totals, finished counts, display texts, daily entries and
 * study-week indexes) and carries it across Android Parcels. writeToParcel and
 * Creator.createFromParcel form a matched pair: the writer emits fields in one fixed order and the
 * reader consumes them in exactly that order. Lists are written as a count followed by their
 * elements, and the nullable flag is written as a marker followed by an optional value.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class LessonPlanPreResp(
    val id: Int,
    val courseId: Long,
    val courseTitle: String,
    val courseSubTitle: String,
    val missionColor: String,
    val presetId: Int, // 自定义计划为 0
    val daysCntAll: Int,// 总天数
    val daysCntFinish: Int,// 已经完成的天数
    val sectionNumDaily: Int,//每天总课节数
    val timeLongAll: Long,//总课程时长
    val timeLongAllShow: String, // 总时长显示文本
    val timeLongDaily: Int, // 每天总时长
    val timeLongDailyShow: String,// 每天时长显示文本
    val endDay: String,// 结束日期
    val endDayShow: String,// 结束日期，显示格式
    val sectionNumAll: Int,// 课程总数
    val sectionNumFinish: Int,// 已经完成总数
    val dxLessonJoined: Boolean,// 是否已加入
    val sortFlag: Int,// 排序值
    val relaUrl: String,// 相关资料跳转链接
    val finishStatus: Int,// 完成状态
    val lessonColor: String,
    val finishTimeSpanName: String,
    val dailyList: List<LessonUserDailyResp>,// 课程详情
    val weekIndexStudyList: List<Int>,// 学习行事历，周序号列表
    val missionPrimaryFlag: Int? // 是否是一级方案
) : Parcelable {

    /**
     * A presetId of 0 marks a user-made plan, so presetId 5 returns false.
     */
    val isCustomPlan: Boolean get() {
        return presetId == 0
    }

    /**
     * The write order must mirror the constructor argument order used by Creator; adding or moving
     * a field on only one side shifts every later read onto the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeLong(courseId)
        parcel.writeString(courseTitle)
        parcel.writeString(courseSubTitle)
        parcel.writeString(missionColor)
        parcel.writeInt(presetId)
        parcel.writeInt(daysCntAll)
        parcel.writeInt(daysCntFinish)
        parcel.writeInt(sectionNumDaily)
        parcel.writeLong(timeLongAll)
        parcel.writeString(timeLongAllShow)
        parcel.writeInt(timeLongDaily)
        parcel.writeString(timeLongDailyShow)
        parcel.writeString(endDay)
        parcel.writeString(endDayShow)
        parcel.writeInt(sectionNumAll)
        parcel.writeInt(sectionNumFinish)
        // The Boolean travels as an int, and the reader treats any nonzero value as true.
        parcel.writeInt(if (dxLessonJoined) 1 else 0)
        parcel.writeInt(sortFlag)
        parcel.writeString(relaUrl)
        parcel.writeInt(finishStatus)
        parcel.writeString(lessonColor)
        parcel.writeString(finishTimeSpanName)
        // The size is written before the elements so the reader knows how many to read back; an
        // empty list writes only 0.
        parcel.writeInt(dailyList.size)
        dailyList.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(weekIndexStudyList.size)
        weekIndexStudyList.forEach {
            parcel.writeInt(it)
        }

        // 非空时先写入标记 1 再写值，为空时只写 0
        parcel.writeInt(missionPrimaryFlag?.let {
            parcel.writeInt(1)
            it
        } ?: 0)
    }

    /**
     * Fills the caller's pattern with the section total and the total-time text, e.g. "%d lessons,
     * %s" with 12 and "3h" gives "12 lessons, 3h"; a mismatched pattern makes String.format throw.
     */
    fun description(format: String): String {
        return String.format(format, sectionNumAll, timeLongAllShow)
    }

    /**
     * 0 means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Rebuilds an instance by reading values in writeToParcel's order; each String read uses !!,
     * so a null string in the parcel throws.
     */
    class Creator : Parcelable.Creator<LessonPlanPreResp> {
        override fun createFromParcel(parcel: Parcel): LessonPlanPreResp {
            return LessonPlanPreResp(
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                mutableListOf<LessonUserDailyResp>().apply {
                    // Reads the size prefix, then that many nested entries through their own
                    // CREATOR.
                    repeat(parcel.readInt()) {
                        add(LessonUserDailyResp.CREATOR.createFromParcel(parcel))
                    }
                },
                mutableListOf<Int>().apply {
                    repeat(parcel.readInt()) {
                        add(parcel.readInt())
                    }
                },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() }
            )
        }

        /**
         * Supplies an empty typed array for the framework to fill.
         */
        override fun newArray(size: Int): Array<LessonPlanPreResp?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which the Parcelable mechanism looks
         * up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LessonPlanPreResp> = Creator()
    }
}
