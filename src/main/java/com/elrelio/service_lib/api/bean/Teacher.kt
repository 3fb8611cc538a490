/*
 * Carries one teacher's id, appellation, avatar and name, and flattens them into an Android Parcel
 * so the object can pass between components.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class Teacher(
    val id: Int = 0,
    val appellation: String = "",
    val avatar: String = "",
    val name: String = ""
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Teacher> = Creator()
    }

    class Creator : Parcelable.Creator<Teacher> {
        override fun createFromParcel(parcel: Parcel): Teacher {
            // Reads the fields in the same order that writeToParcel writes them. A null string
            // from the parcel throws at the !! assertion.
            return Teacher(parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Teacher?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The order int, then three strings, must stay in step with createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(appellation)
        parcel.writeString(avatar)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }
}
