/*
 * Holds one titled group of task questions as a Parcelable and writes it to a Parcel and reads it
 * back field by field in a fixed order. Each nullable number or Boolean is written as a 1/0
 * presence flag, followed by the value only when the flag is 1. Strings are written directly, so
 * they carry no flag. The question list is written inline by each TaskQues's own writeToParcel and
 * read back through TaskQues.CREATOR. Any added or reordered field must change the constructor and
 * writeToParcel together.
 */
package com.elrelio.service_lib.api.bean.aiEdu

import android.os.Parcel
import android.os.Parcelable

data class TaskQuesTitle(
    val beginTime: Long?,
    val description: String?,
    val id: Int?,
    val isEdit: Boolean?,
    val name: String?,
    val paperId: Int?,
    val quesCnt: Int?,
    val quesList: List<TaskQues>?,
    val quesScore: Int?,
    val quesType: Int?,
    val quesTypeName: String?,
    val sortFlag: Int?,
    val style: Int?
) : Parcelable {
    /**
     * Reads values in exactly the order writeToParcel writes them; a flag of 0 gives null and
     * reads no value, while flag 1 then 42 gives id 42.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readLong() },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.run {
            // The presence flag is followed by the element count
            val size = parcel.readInt()
            // The count sets the initial capacity, and repeat reads exactly that many elements, so
            // a count of 0 gives an empty list rather than null.
            ArrayList<TaskQues>(size).apply {
                repeat(size) {
                    add(TaskQues.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        beginTime?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(description)
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        isEdit?.let {
            parcel.writeInt(1)
            // After the presence flag, true is stored as 1 and false as 0, so null, false and true
            // become 0, then 1 0, then 1 1.
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(name)
        paperId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        quesCnt?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        // The list is written as flag, count, then each element with no per-element marker, which
        // is the sequence the constructor's loop expects.
        quesList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { part -> part.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)

        quesScore?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        quesType?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(quesTypeName)
        sortFlag?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        style?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * As the companion named CREATOR, this object is the static CREATOR field that Parcelable
     * requires; newArray returns an array filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<TaskQuesTitle> {
        override fun createFromParcel(parcel: Parcel): TaskQuesTitle {
            return TaskQuesTitle(parcel)
        }

        override fun newArray(size: Int): Array<TaskQuesTitle?> {
            return arrayOfNulls(size)
        }
    }

}
