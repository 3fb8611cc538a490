/*
 * Carries the paging offset and limit, plus the subject, knowledge-id and exam-state filters, as a
 * Parcelable so the values can pass between Android components. writeToParcel writes the six
 * fields in the same order that the Parcel constructor reads them back, and CREATOR rebuilds
 * instances from that constructor.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class MineCollectPaperParam(
    val offset: Int,
    val limit: Int,
    val subject: String,
    val parentKnowId: String,
    val subKnowId: String,
    val examState: Int
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel wrote them, and turns a null string into an empty
     * one so the non-null properties always hold.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(offset)
        writeInt(limit)
        writeString(subject)
        writeString(parentKnowId)
        writeString(subKnowId)
        writeInt(examState)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MineCollectPaperParam> = object : Parcelable.Creator<MineCollectPaperParam> {
            override fun createFromParcel(source: Parcel): MineCollectPaperParam = MineCollectPaperParam(source)
            override fun newArray(size: Int): Array<MineCollectPaperParam?> = arrayOfNulls(size)
        }
    }
}
