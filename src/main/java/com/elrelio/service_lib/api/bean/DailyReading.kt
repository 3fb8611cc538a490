/*
 * Daily reading record with hand-written Parcelable support: writeToParcel writes the fields in
 * declaration order, the Parcel constructor reads them back in exactly that order, and CREATOR
 * lets Android rebuild instances from a Parcel.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class DailyReading(
    val id: Int,
    val img: String,
    var isStudy: Boolean,
    val refreshTime: String,
    val source: String,
    val tipMessage: String,
    val title: String,
    val refreshTimeName: String,
    val content: String,
    val explain: String,
    val quesIds: String?,
    val storeType: Int,
    val correctRate: Int,
    val correctRateName: String?,
    val historyId: Int

) : Parcelable {
    /**
     * Reads must match writeToParcel's order exactly; non-null String fields fall back to empty
     * text when the Parcel holds null, while quesIds and correctRateName keep null.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString() ?: "",
        1 == source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString(),
        source.readInt(),
        source.readInt(),
        source.readString(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(img)
        // The Boolean is stored as 1 or 0, and the constructor treats only 1 as true.
        writeInt((if (isStudy) 1 else 0))
        writeString(refreshTime)
        writeString(source)
        writeString(tipMessage)
        writeString(title)
        writeString(refreshTimeName)
        writeString(content)
        writeString(explain)
        writeString(quesIds)
        writeInt(storeType)
        writeInt(correctRate)
        writeString(correctRateName)
        writeInt(historyId)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by that name when
         * unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DailyReading> = object : Parcelable.Creator<DailyReading> {
            override fun createFromParcel(source: Parcel): DailyReading = DailyReading(source)
            override fun newArray(size: Int): Array<DailyReading?> = arrayOfNulls(size)
        }
    }
}
