/*
 * Moves dialog data (a begin time, a type and four texts, all nullable) through an Android Parcel;
 * writeToParcel and the Parcel constructor share one field order, so they must change together,
 * and CREATOR rebuilds instances from that order.
 */
package com.elrelio.service_lib.api.bean.aiEdu

import android.os.Parcel
import android.os.Parcelable

data class GateTaskDialog(
    val beginTime: Long?,
    val dialogType: Int?,
    val guide: String?,
    val teacherHead: String?,
    val teacherName: String?,
    val tipMessage: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A flag Int comes first: 0 means null with no value after it, and 1 means the value
        // follows, so a null beginTime and a dialogType of 3 write 0, 1, 3 before the four
        // strings.
        if (beginTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(beginTime)
        }
        if (dialogType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(dialogType)
        }
        parcel.writeString(guide)
        parcel.writeString(teacherHead)
        parcel.writeString(teacherName)
        parcel.writeString(tipMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GateTaskDialog> {
        override fun createFromParcel(parcel: Parcel): GateTaskDialog {
            return GateTaskDialog(parcel)
        }

        override fun newArray(size: Int): Array<GateTaskDialog?> {
            return arrayOfNulls(size)
        }
    }


}
