/*
 * Holds one help question and its answer, and writes itself to a Parcel by hand.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class HelpQues(
    val answer: String,
    val question: String
) : Parcelable {

    /**
     * Reads the answer first and then the question, the same order writeToParcel uses; a null
     * string becomes empty.
     */
    constructor(source: Parcel) : this(
        source.readString().orEmpty(),
        source.readString().orEmpty()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(answer)
        dest.writeString(question)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HelpQues> = object : Parcelable.Creator<HelpQues> {
            override fun createFromParcel(source: Parcel): HelpQues = HelpQues(source)

            override fun newArray(size: Int): Array<HelpQues?> = arrayOfNulls(size)
        }
    }
}
