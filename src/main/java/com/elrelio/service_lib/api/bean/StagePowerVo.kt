/*
 * One ability (power) of a study stage: its title, current and aimed degree, course time, question
 * and knowledge-point counts, and the AI summary. Written into a parcel inline by AIDXStudy.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Every field is nullable, so a bean from a response with missing values still goes into a parcel
 * and comes back with the same nulls.
 */
data class StagePowerVo(
    val powerTitle: String?,
    val subjectId: Int?,
    val stageIndex: Int?,
    val studyDegreeCur: Int?,
    val studyDegreeAim: Int?,
    val studyDegreeCurName: String?,
    val studyDegreeAimName: String?,
    val timeLongFinishName: String?,
    val timeLongTotalName: String?,
    val quesCntFinish: Int?,
    val quesCntTotal: Int?,
    val knowSpecialCntFinish: Int?,
    val knowSpecialCntTotal: Int?,
    val summaryAi: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Fields go out in declaration order: the Int? ones through writeValue, which writes a type
     * tag and so keeps null apart from 0, and the strings through writeString. createFromParcel
     * must read them back in exactly this order, with the matching calls.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(powerTitle)
        dest.writeValue(subjectId)
        dest.writeValue(stageIndex)
        dest.writeValue(studyDegreeCur)
        dest.writeValue(studyDegreeAim)
        dest.writeString(studyDegreeCurName)
        dest.writeString(studyDegreeAimName)
        dest.writeString(timeLongFinishName)
        dest.writeString(timeLongTotalName)
        dest.writeValue(quesCntFinish)
        dest.writeValue(quesCntTotal)
        dest.writeValue(knowSpecialCntFinish)
        dest.writeValue(knowSpecialCntTotal)
        dest.writeString(summaryAi)
    }

    companion object CREATOR : Parcelable.Creator<StagePowerVo> {
        /**
         * Passed to each readValue call; boxed integers are decoded from their type tag alone.
         */
        private val loader = Int::class.java.classLoader

        /**
         * Reads the fourteen values back in write order; a null written by writeValue reads back
         * as null, and the Int? casts keep it.
         */
        override fun createFromParcel(p: Parcel) = StagePowerVo(
            p.readString(), p.readValue(loader) as Int?, p.readValue(loader) as Int?,
            p.readValue(loader) as Int?, p.readValue(loader) as Int?, p.readString(), p.readString(),
            p.readString(), p.readString(), p.readValue(loader) as Int?, p.readValue(loader) as Int?,
            p.readValue(loader) as Int?, p.readValue(loader) as Int?, p.readString()
        )

        override fun newArray(size: Int): Array<StagePowerVo?> = arrayOfNulls(size)
    }
}
