/*
 * Daily practice entry that can travel through a Parcel: writeToParcel writes an int and five
 * strings, and the Parcel constructor reads them back in that same order.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class DaliyPractice(val dailyPracticeId:Int,val img:String,val imgV440:String,val refreshTime:String,val refreshTimeName:String,val title:String):Parcelable{

    /**
     * Reads must match writeToParcel's order exactly, and a null string becomes an empty string,
     * so a round trip never produces null fields.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString() ?:"",
        source.readString()?:"",
        source.readString()?:"",
        source.readString()?:"",
        source.readString()?:""
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(dailyPracticeId)
        writeString(img)
        writeString(imgV440)
        writeString(refreshTime)
        writeString(refreshTimeName)
        writeString(title)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable machinery looks
         * up by that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DaliyPractice> = object : Parcelable.Creator<DaliyPractice> {
            override fun createFromParcel(source: Parcel): DaliyPractice = DaliyPractice(source)
            override fun newArray(size: Int): Array<DaliyPractice?> = arrayOfNulls(size)
        }
    }
}
