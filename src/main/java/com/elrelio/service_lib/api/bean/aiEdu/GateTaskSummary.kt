/*
 * Holds a gate task's summary (award, begin time, ids, question count, video length texts, year,
 * tip and pass status) and moves it through an Android Parcel. All fields are non-null, and
 * writeToParcel and the Parcel constructor follow one field order that must stay in step.
 * passStatusStr turns the numeric status into a display label.
 */
package com.elrelio.service_lib.api.bean.aiEdu

import android.os.Parcel
import android.os.Parcelable

/*
* 关卡任务实体类*/
data class GateTaskSummary(
    val awardName: String,
    val beginTime: Long,
    val gateId: Long,
    val gateName: String,
    val hasAward: Boolean,
    val quesCnt: Int,
    val videoTimeLong: Long,
    val videoTimeShow: String,
    val videoTimeUnit: String,
    val year: String,
    val tipMessage: String,
    val passStatus: Int
) : Parcelable {
    /**
     * Strings are read with !!, so a null string in the parcel throws; parcels written by this
     * class never hold one, since its strings are non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(awardName)
        parcel.writeLong(beginTime)
        parcel.writeLong(gateId)
        parcel.writeString(gateName)
        // The Boolean travels as an Int, 1 or 0, and reading treats any non-zero value as true.
        parcel.writeInt(if (hasAward) 1 else 0)
        parcel.writeInt(quesCnt)
        parcel.writeLong(videoTimeLong)
        parcel.writeString(videoTimeShow)
        parcel.writeString(videoTimeUnit)
        parcel.writeString(year)
        parcel.writeString(tipMessage)
        parcel.writeInt(passStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun passStatusStr(): String {
        // Only 0, 1 and 2 have labels; any other status, such as 3, yields an empty string.
        return when (passStatus) {
            0 -> "锁定"
            1 -> "解锁"
            2 -> "通关"
            else -> ""
        }
    }

    companion object CREATOR : Parcelable.Creator<GateTaskSummary> {
        override fun createFromParcel(parcel: Parcel): GateTaskSummary {
            return GateTaskSummary(parcel)
        }

        override fun newArray(size: Int): Array<GateTaskSummary?> {
            return arrayOfNulls(size)
        }
    }


}
