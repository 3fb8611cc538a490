/*
 * Makes an error-reason record Parcelable so it can be passed between Android components.
 * writeToParcel emits the fields in constructor order, and CREATOR reads them back in exactly that
 * order. Nullable strings round-trip as they are, the nullable quesId uses a presence flag, and
 * the mutable selected flag is stored as an int.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class ErrorReason(
    val beginTime: String?,
    val creater: String?,
    val errorReasonId: Int,
    val errorReasonName: String?,
    val id: String?,
    val knowSpecialId: String?,
    val knowSpecialName: String?,
    val quesId: Int?,
    val historyId: Int,
    val remark: String?,
    var selected: Boolean,
    val updater: String?,
    val version: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(beginTime)
        out.writeString(creater)
        out.writeInt(errorReasonId)
        out.writeString(errorReasonName)
        out.writeString(id)
        out.writeString(knowSpecialId)
        out.writeString(knowSpecialName)
        // presence flag 1 followed by the value, or a single 0 when absent
        out.writeInt(quesId?.let {
            out.writeInt(1)
            it
        } ?:0)
        out.writeInt(historyId)
        out.writeString(remark)
        out.writeInt(if (selected) 1 else  0 )
        out.writeString(updater)
        out.writeString(version)

    }

    companion object CREATOR : Parcelable.Creator<ErrorReason> {
        override fun createFromParcel(parcel: Parcel): ErrorReason {

            return ErrorReason(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                when (parcel.readInt()) {
                    // Reading mirrors that layout. A 0 flag yields null and consumes nothing more,
                    // and any other flag consumes the next int as the value.
                    0 -> null
                    else -> parcel.readInt()
                },
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ErrorReason?> {

            return arrayOfNulls(size)
        }

    }


}
