/*
 * Makes a nullable string and a nullable flag Parcelable. writeToParcel writes them and
 * Creator.createFromParcel reads them back in the same order, and CREATOR exposes that reader to
 * Android.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class LoginLaterExtData(
    val from: String?,
    val autoLaterAction: Boolean?,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginLaterExtData> = Creator()
    }

    class Creator : Parcelable.Creator<LoginLaterExtData> {
        override fun createFromParcel(parcel: Parcel): LoginLaterExtData {
            // A leading 0 marks a null autoLaterAction
            return LoginLaterExtData(
                parcel.readString(),
                parcel.readInt().takeIf { it != 0 }?.let { return@let parcel.readInt() != 0 },
            )
        }

        override fun newArray(size: Int): Array<LoginLaterExtData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0


    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(from)
            // A null flag writes only 0, false writes 1 then 0, and true writes 1 then 1.
            writeInt(autoLaterAction.let { if (it == null) 0 else 1 })
            autoLaterAction?.let { writeInt(if (it) 1 else 0) }

        }
    }


}
