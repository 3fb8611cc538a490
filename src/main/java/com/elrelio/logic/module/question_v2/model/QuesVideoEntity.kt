/*
 * Carries a course video section's position and progress, and can be passed between Android
 * components as a Parcelable. The percent helpers scale a play time against sectionTimeLong. The
 * parcel constructor and writeToParcel must handle the fields in the same order.
 */
package com.elrelio.logic.module.question_v2.model

import android.os.Parcel
import android.os.Parcelable

data class QuesVideoEntity(
        val courseId: Int,
        val chapterId: Int,
        val sectionId: Int,
        var isFinish: Boolean,
        val sectionTimeLong: Int, //小节视频播放总时长
        val jumpTime: Int = 0
) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them. isFinish travels as a byte,
     * and any nonzero value means true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readInt(),
            parcel.readInt()
    ) {
    }

    /**
     * 读取传进来的播放时间再小节视频时长中的百分比是多少
     */
    fun getPlayPercent(seekTime: Int): Int {
        // A zero length would make the float division give Infinity or NaN, so 0 is returned
        // instead.
        if (sectionTimeLong == 0) {
            return 0
        }
        // The result is in hundredths of a percent: a seek of 30 over a length of 120 gives 0.25 ×
        // 10000 = 2500. A seek past the end gives more than 10000.
        return ((seekTime.toFloat() / sectionTimeLong) * 10000).toInt()
    }

    fun getHistoryPercentPercent(): Int {
        if (sectionTimeLong == 0) {
            return 0
        }
        // Uses the same scale on the stored jumpTime, so a jumpTime of 60 over 120 gives 5000.
        return ((jumpTime.toFloat() / sectionTimeLong) * 10000).toInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(courseId)
        parcel.writeInt(chapterId)
        parcel.writeInt(sectionId)
        parcel.writeByte(if (isFinish) 1 else 0)
        parcel.writeInt(sectionTimeLong)
        parcel.writeInt(jumpTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuesVideoEntity> {
        override fun createFromParcel(parcel: Parcel): QuesVideoEntity {
            return QuesVideoEntity(parcel)
        }

        override fun newArray(size: Int): Array<QuesVideoEntity?> {
            return arrayOfNulls(size)
        }
    }
}
