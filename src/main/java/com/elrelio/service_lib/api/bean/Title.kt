/*
 * Holds one titled section of a paper with its question list, and writes it to an Android Parcel.
 * Each Ques is written inline after a count, so the reader can rebuild the list in order.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class Title(
    val description: String,
    val id: Int,
    val name: String,
    val paperId: Int,
    var quesList: List<Ques>,
    val sortFlag: Int,
    var titleIndex: Int
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Title> = Creator()
    }

    class Creator : Parcelable.Creator<Title> {
        override fun createFromParcel(parcel: Parcel): Title {
            val description = parcel.readString()
            val id = parcel.readInt()
            val name = parcel.readString()
            val paperId = parcel.readInt()
            // The count tells how many Ques records follow. For example, 3 means three nested Ques
            // reads before sortFlag is read.
            val size = parcel.readInt()
            val questList = ArrayList<Ques>(size)
            for (i in 0 until size) {
                questList.add(Ques.CREATOR.createFromParcel(parcel))
            }
            val sortFlag = parcel.readInt()
            val titleIndex = parcel.readInt()
            // A null description or name from the parcel throws here, because the constructor
            // takes non-null strings.
            return Title(description!!, id, name!!, paperId, questList, sortFlag, titleIndex)
        }

        override fun newArray(size: Int): Array<Title?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(paperId)
        // The size must come before the Ques records and match their number, or every later read
        // is misaligned.
        parcel.writeInt(quesList.size)
        for (ques in quesList) {
            ques.writeToParcel(parcel, flags)
        }
        parcel.writeInt(sortFlag)
        parcel.writeInt(titleIndex)
    }

    override fun describeContents(): Int {
        return 0
    }
}
