/*
 * One choice of a question: its sign (A, B, …), the sign as shown, and its content. Written into
 * a parcel inline by the question beans (writeToParcel / CREATOR).
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class Option(
    val sign: String,
    val signShow: String,
    val content: String
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(sign)
        out.writeString(signShow)
        out.writeString(content)
    }

    companion object CREATOR : Parcelable.Creator<Option> {
        override fun createFromParcel(parcel: Parcel): Option =
            Option(parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "")

        override fun newArray(size: Int): Array<Option?> = arrayOfNulls(size)
    }
}
