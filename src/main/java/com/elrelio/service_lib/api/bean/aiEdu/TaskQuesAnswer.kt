/*
 * Carries one answered task question, including accuracy, timing, options, a nested QuesX and sign
 * fields, and flattens it into an Android Parcel so it can pass between components. writeToParcel
 * writes the twelve fields in constructor order. CREATOR.createFromParcel reads them back in
 * exactly that order, so the two must always be changed together. Nullable numbers and the nested
 * QuesX carry a presence flag, while strings and the option list rely on the Parcel's own null
 * handling.
 */
package com.elrelio.service_lib.api.bean.aiEdu

import android.os.Parcel
import android.os.Parcelable

data class TaskQuesAnswer(
    val accuracy: String?,
    val accuracyNum: Int?,
    val beginTime: Long?,
    val errorLikelyOption: String?,
    val optionList: List<String>?,
    val ques: QuesX?,
    val quesId: Long?,
    val sign: String?,
    val subSubjectiveScore: Int?,
    val timeLong: Int?,
    val timeLongName: String?,
    var userSign: String?
) : Parcelable {

    // Nullable values are written as a presence flag (0 or 1) followed by the value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Strings are written without a flag because Parcel.writeString already records a null.
        parcel.writeString(accuracy)
        if (accuracyNum != null) {
            parcel.writeInt(1)
            parcel.writeInt(accuracyNum)
        } else {
            parcel.writeInt(0)
        }
        if (beginTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(beginTime)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(errorLikelyOption)
        parcel.writeStringList(optionList)
        if (ques != null) {
            parcel.writeInt(1)
            // QuesX writes its own fields inline here, so reading works only if QuesX.CREATOR
            // consumes exactly what this call wrote.
            ques.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
        if (quesId != null) {
            parcel.writeInt(1)
            parcel.writeLong(quesId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(sign)
        if (subSubjectiveScore != null) {
            parcel.writeInt(1)
            parcel.writeInt(subSubjectiveScore)
        } else {
            parcel.writeInt(0)
        }
        if (timeLong != null) {
            parcel.writeInt(1)
            parcel.writeInt(timeLong)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(timeLongName)
        parcel.writeString(userSign)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskQuesAnswer> {
        override fun createFromParcel(parcel: Parcel): TaskQuesAnswer {
            // Kotlin evaluates these arguments left to right, so their order must mirror
            // writeToParcel. Any non-zero flag counts as present. On a 0 flag the value read is
            // skipped and null is passed.
            return TaskQuesAnswer(
                parcel.readString(),
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readInt().takeIf { it != 0 }?.let { QuesX.CREATOR.createFromParcel(parcel) },
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
                parcel.readString(),
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Gives Parcel an empty typed array to fill when it reads an array of this type.
         */
        override fun newArray(size: Int): Array<TaskQuesAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
