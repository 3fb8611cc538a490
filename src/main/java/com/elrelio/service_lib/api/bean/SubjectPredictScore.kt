/*
 * Carries predicted scores per subject plus exam and school display settings, and lets them cross
 * Android component or process boundaries as a Parcelable. writeToParcel flattens the fields in a
 * fixed order, and CREATOR.createFromParcel reads them back in exactly that order, so the two must
 * always change together. Each nullable score item and the study item is preceded by an int
 * presence flag, and booleans travel as ints. Nested items delegate to their own writeToParcel and
 * CREATOR.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class SubjectPredictScore(
    val totalScore: PredictScoreItem?,
    val guanzong: PredictScoreItem?,
    val english: PredictScoreItem?,
    val logic: PredictScoreItem?,
    val math: PredictScoreItem?,
    val writing: PredictScoreItem?,
    val lastDate: String?,
    val examShowFlag: Boolean,
    val examCountdownFlag: Boolean,
    val schoolLogo: String,
    val schoolShowTitle: String,
    val schoolShowFlag: Boolean,
    val schoolUrl: String,
    val aidxStudy: AIDXStudy?,
    val choiceSchoolRouterPath: String?
) : Parcelable {

    /**
     * Writes the six score slots first, then the date, flags and school fields, then the study
     * item and router path. For example, a null math writes just 0, and the reader then moves
     * straight on to the writing flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (totalScore == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            totalScore.writeToParcel(parcel, flags)
        }
        if (guanzong == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            guanzong.writeToParcel(parcel, flags)
        }
        if (english == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            english.writeToParcel(parcel, flags)
        }
        if (logic == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            logic.writeToParcel(parcel, flags)
        }
        if (math == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            math.writeToParcel(parcel, flags)
        }
        if (writing == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            writing.writeToParcel(parcel, flags)
        }
        // Nullable strings need no presence flag because writeString and readString carry null
        // themselves.
        parcel.writeString(lastDate)
        // Booleans are stored as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (examShowFlag) 1 else 0)
        parcel.writeInt(if (examCountdownFlag) 1 else 0)
        parcel.writeString(schoolLogo)
        parcel.writeString(schoolShowTitle)
        parcel.writeInt(if (schoolShowFlag) 1 else 0)
        parcel.writeString(schoolUrl)
        if (aidxStudy == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            aidxStudy.writeToParcel(parcel, flags)
        }
        parcel.writeString(choiceSchoolRouterPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubjectPredictScore> {
        /**
         * The school strings are read with !!, so a null string in those positions makes
         * construction throw a NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): SubjectPredictScore {
            // Nullable items are preceded by a presence flag (0 = absent)
            return SubjectPredictScore(
                if (parcel.readInt() == 0) null else PredictScoreItem.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else PredictScoreItem.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else PredictScoreItem.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else PredictScoreItem.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else PredictScoreItem.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else PredictScoreItem.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                if (parcel.readInt() != 0) AIDXStudy.CREATOR.createFromParcel(parcel) else null,
                parcel.readString()
            )
        }

        /**
         * Returns an all-null array of the requested size, as the Creator contract expects for
         * typed arrays.
         */
        override fun newArray(size: Int): Array<SubjectPredictScore?> {
            return arrayOfNulls(size)
        }
    }
}
