/*
 * Carries a mission-completion result between Android components as a Parcelable. writeToParcel
 * flattens the thirteen constructor fields in declaration order, and CREATOR rebuilds the object
 * by reading that same sequence. Whenever a field is added, removed or reordered, both methods
 * must change together.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class DxMissionFinishResult(
    val courseId: Int,
    val dxRole: String,
    val finishCnt: Int,
    val finishCntCourse: Int,
    val isFinishCourse: Boolean,
    val isFinishDay: Boolean,
    val taskCnt: Int,
    val taskCntCourse: Int,
    val taskDay: String,
    val taskDayName: String,
    val taskdId: Int,
    val sectionId: Int,
    val routerPath: String
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(courseId)
        out.writeString(dxRole)
        out.writeInt(finishCnt)
        out.writeInt(finishCntCourse)
        // Booleans travel as ints, 1 for true and 0 for false. On reading, any nonzero value
        // counts as true.
        out.writeInt(if (isFinishCourse) 1 else 0)
        out.writeInt(if (isFinishDay) 1 else 0)
        out.writeInt(taskCnt)
        out.writeInt(taskCntCourse)
        out.writeString(taskDay)
        out.writeString(taskDayName)
        out.writeInt(taskdId)
        out.writeInt(sectionId)
        out.writeString(routerPath)
    }

    companion object CREATOR : Parcelable.Creator<DxMissionFinishResult> {
        override fun createFromParcel(parcel: Parcel): DxMissionFinishResult {
           // Arguments are positional and consumed in write order. Each `!!` throws a
           // NullPointerException if the parcel holds a null string at that position, because
           // these String fields are non-nullable.
           return DxMissionFinishResult(parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DxMissionFinishResult?> {
            return arrayOfNulls(size)
        }

    }
}
