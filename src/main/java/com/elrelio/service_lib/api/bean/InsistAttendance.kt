/*
 * Holds an attendance summary (total course time, day count, question and finished-task counts, an
 * encourage text and a route URL) and passes it between Android components as a Parcelable. The
 * fields are written in a fixed order, and the parcel constructor reads them back in that same
 * order.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class InsistAttendance(
    val courseTimeTotal: Int,  //总时长
    val dayNum: String,        //天数
    val gxtName: String,
    val quesCntTotal: Int,     //总题数
    val taskNumFinish: Int,
    val encourage: String,
    val routeUrl: String

) : Parcelable {
    /**
     * Null strings read from the parcel become empty strings, so the non-null properties always
     * get a value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()?:"",
        parcel.readString()?:""
    ) {
    }

    /**
     * The order must match the constructor's reads; if either side is reordered, values shift into
     * the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(courseTimeTotal)
        parcel.writeString(dayNum)
        parcel.writeString(gxtName)
        parcel.writeInt(quesCntTotal)
        parcel.writeInt(taskNumFinish)
        parcel.writeString(encourage)
        parcel.writeString(routeUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InsistAttendance> {
        override fun createFromParcel(parcel: Parcel): InsistAttendance {
            return InsistAttendance(parcel)
        }

        override fun newArray(size: Int): Array<InsistAttendance?> {
            return arrayOfNulls(size)
        }
    }

}
