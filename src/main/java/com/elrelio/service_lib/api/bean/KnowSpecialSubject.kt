/*
 * Carries one subject's knowledge-point statistics as three optional lists, and flattens them into
 * an Android Parcel and back. writeToParcel writes the id, then the name, then each list as a
 * presence flag followed by its size and its items. createFromParcel must read these in exactly
 * the same order. Items are written and rebuilt through KnowStatisTree's own parcel methods.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class KnowSpecialSubject(
    val subjectId: Int,
    val subjectName: String,
    val errorList: List<KnowStatisTree>?,
    val rightList: List<KnowStatisTree>?,
    val degreeChangeList: List<KnowStatisTree>?,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(subjectId)
        dest.writeString(subjectName)
        // A 0 flag marks a null list so that it comes back as null rather than empty; an empty
        // list writes 1, then a size of 0.
        if (errorList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(errorList?.size ?: 0)
            errorList.forEach { it.writeToParcel(dest, flags) }
        }
        if (rightList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(rightList?.size ?: 0)
            rightList.forEach { it.writeToParcel(dest, flags) }
        }
        if (degreeChangeList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(degreeChangeList?.size ?: 0)
            degreeChangeList.forEach { it.writeToParcel(dest, flags) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator: Parcelable.Creator<KnowSpecialSubject> {
        override fun createFromParcel(source: Parcel): KnowSpecialSubject {
            return KnowSpecialSubject(
                source.readInt(),
                source.readString()!!,
                if(source.readInt() == 0) null else arrayListOf<KnowStatisTree>().apply {
                    val size = source.readInt()
                    repeat(size) {
                        add(KnowStatisTree.CREATOR.createFromParcel(source))
                    }
                },
                if(source.readInt() == 0) null else arrayListOf<KnowStatisTree>().apply {
                    val size = source.readInt()
                    repeat(size) {
                        add(KnowStatisTree.CREATOR.createFromParcel(source))
                    }
                },
                if(source.readInt() == 0) null else arrayListOf<KnowStatisTree>().apply {
                    val size = source.readInt()
                    repeat(size) {
                        add(KnowStatisTree.CREATOR.createFromParcel(source))
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<KnowSpecialSubject?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable machinery looks up by
         * reflection.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<KnowSpecialSubject> = Creator()
    }
}
