/*
 * Holds one day's study task for a lesson, with its sections, and passes it through Android
 * Parcels. writeToParcel writes the non-null fields in a fixed order, and the Parcel constructor
 * reads them back in that same order. Each section is handed to LessonUserTaskResp's own
 * parceling.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

/**
 *
 * Describe:每日学习的任务
 */
data class LessonUserDailyResp(
    val lessonId: Int,
    val presetDailyId: Int,
    val courseId: Int,
    val dayIndex: Int,
    val dayIndexShow: String,
    val finishTime: String,
    val lessonDay: String,
    val timeLongDaily: Int,
    val weekIndex: Int,
    val sectionList: MutableList<LessonUserTaskResp>
) : Parcelable {
    /**
     * Each !! throws if the Parcel yields null for that string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        mutableListOf<LessonUserTaskResp>().apply {
            // This is the count that writeToParcel wrote. Each section is rebuilt by
            // LessonUserTaskResp.CREATOR directly, since no class name is stored.
            val count = parcel.readInt()
            repeat(count) {
                add(LessonUserTaskResp.CREATOR.createFromParcel(parcel))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(lessonId)
        parcel.writeInt(presetDailyId)
        parcel.writeInt(courseId)
        parcel.writeInt(dayIndex)
        parcel.writeString(dayIndexShow)
        parcel.writeString(finishTime)
        parcel.writeString(lessonDay)
        parcel.writeInt(timeLongDaily)
        parcel.writeInt(weekIndex)
        // Sections follow their count inline; e.g. two sections write 2, then each section's
        // fields.
        sectionList.run {
            parcel.writeInt(sectionList.size)
            forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LessonUserDailyResp> {
        override fun createFromParcel(parcel: Parcel): LessonUserDailyResp {
            return LessonUserDailyResp(parcel)
        }

        override fun newArray(size: Int): Array<LessonUserDailyResp?> {
            return arrayOfNulls(size)
        }
    }
}
