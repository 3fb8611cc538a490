/*
 * Holds a subject's begin time, name, number and its list of `GemeMap` entries as a `Parcelable`.
 * The list is written as a count followed by each map inline, and the `Parcel` constructor reads
 * it back in the same order.
 */
package com.elrelio.service_lib.api.bean.aiEdu

import android.os.Parcel
import android.os.Parcelable

data class GameSubject(val beginTime:Long,
    val mapList:MutableList<GemeMap>,
    val subejctName:String,
    val subject:Int):Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        arrayListOf<GemeMap>().apply {
            // No presence flag is written, so `mapList` always comes back non-null, and a size of
            // 0 gives an empty list.
            val len = parcel.readInt()
            for (i in 0 until len){
                add(GemeMap.CREATOR.createFromParcel(parcel))
            }
        }
        ,
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(beginTime)
        parcel.writeInt(mapList.size)
        for (item in mapList){

            item.writeToParcel(parcel, flags)
        }
        // `subejctName` uses `!!` on read, so it must never be written as null.
        parcel.writeString(subejctName)
        parcel.writeInt(subject)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameSubject> {
        override fun createFromParcel(parcel: Parcel): GameSubject {
            return GameSubject(parcel)
        }

        override fun newArray(size: Int): Array<GameSubject?> {
            return arrayOfNulls(size)
        }
    }

}
