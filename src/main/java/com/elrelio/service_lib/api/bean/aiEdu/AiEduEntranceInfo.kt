/*
 * Makes entrance data Parcelable: writeToParcel writes the fields in declaration order, and
 * Creator.createFromParcel reads them back in that same order. Parcel data holds no field names,
 * so both sides must change together.
 */
package com.elrelio.service_lib.api.bean.aiEdu

import android.os.Parcel
import android.os.Parcelable

data class AiEduEntranceInfo (
    val curPlateId :Int,
    val guide1:String,
    val guide2:String,
    val guide3:String,
    val guide4:String,
    val imgUrl:String,
    val relaUrl:String,
    val userid:Int,
    val isGxtUser:Boolean
) :Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AiEduEntranceInfo> = Creator()
    }

    class Creator : Parcelable.Creator<AiEduEntranceInfo> {
        override fun createFromParcel(parcel: Parcel): AiEduEntranceInfo {
            // Reads follow writeToParcel's order exactly; each !! throws if a null string was
            // written.
            return AiEduEntranceInfo(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<AiEduEntranceInfo?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(curPlateId)
        out.writeString(guide1)
        out.writeString(guide2)
        out.writeString(guide3)
        out.writeString(guide4)
        out.writeString(imgUrl)
        out.writeString(relaUrl)
        out.writeInt(userid)
        // Stored as 1 or 0, and createFromParcel treats any nonzero int as true.
        out.writeInt(if (isGxtUser) 1 else 0)
    }

}
