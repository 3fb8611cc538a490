/*
 * Carries one subject's predicted score and its change, with Parcelable written by hand so
 * instances can travel in Android Bundles and Intents.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class PredictScoreItem(
    val changeScore: Int,
    val predictScore: Int,
    val subject: Int,
    val subjectName: String,
    val lastTimestamp: Long,
) : Parcelable {
    /**
     * Calling item() returns the (subject, subjectName) pair, which allows destructuring as val
     * (id, name) = item().
     */
    operator fun invoke() = Pair(subject, subjectName)

    override fun describeContents() = 0

    /**
     * Writes fields in declaration order; createFromParcel must read the same types in the same
     * order, or values shift into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(changeScore)
        parcel.writeInt(predictScore)
        parcel.writeInt(subject)
        parcel.writeString(subjectName)
        parcel.writeLong(lastTimestamp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PredictScoreItem> = object : Parcelable.Creator<PredictScoreItem> {
            // subjectName is asserted non-null because writeToParcel always writes it from a
            // non-null String.
            override fun createFromParcel(parcel: Parcel) = PredictScoreItem(
                changeScore = parcel.readInt(),
                predictScore = parcel.readInt(),
                subject = parcel.readInt(),
                subjectName = parcel.readString()!!,
                lastTimestamp = parcel.readLong(),
            )

            override fun newArray(size: Int) = arrayOfNulls<PredictScoreItem?>(size)
        }
    }
}
