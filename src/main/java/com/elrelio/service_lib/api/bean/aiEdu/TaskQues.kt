/*
 * Holds one question record, with its answer list and nested question, and lets it pass between
 * Android components as a Parcelable. writeToParcel writes every field in declaration order, and
 * the Parcel constructor reads them back in exactly that order, so the two must always change
 * together. Nested TaskQuesAnswer and QuesX values are written through their own writeToParcel and
 * read back through their CREATORs. The CREATOR companion is what the platform calls to rebuild
 * single instances and arrays.
 */
package com.elrelio.service_lib.api.bean.aiEdu

import android.os.Parcel
import android.os.Parcelable

data class TaskQues(
    val answerList: List<TaskQuesAnswer>?,
    val beginTime: Long?,
    val childQuesCnt: Int?,
    val id: Int?,
    val knowId: Int?,
    val knowName: String?,
    val ques: QuesX?,
    val quesId: Long?,
    val quesType: Int?,
    val quesUpdateTime: String?,
    val style: Int?,
    val subject: Int?,
    val userCollect: Boolean?
) : Parcelable {
    // Nullable non-string fields are preceded by a presence flag (0 = null, 1 = value follows)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { TaskQuesAnswer.CREATOR.createFromParcel(parcel) },
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else QuesX.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0
    ) {
    }

    /**
     * Reports no special contents such as file descriptors; the value is a bitmask of flags, not a
     * count.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write here matches one read in the Parcel constructor, so adding or reordering a write
     * without mirroring it there shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val answerList = this.answerList
        if (answerList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size follows the presence flag so the reader's List(size) builds exactly that
            // many answers; an empty list writes 1 then 0 and reads back as an empty list, not
            // null.
            parcel.writeInt(answerList.size)
            for (answer in answerList) {
                answer.writeToParcel(parcel, flags)
            }
        }
        val beginTime = this.beginTime
        if (beginTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(beginTime)
        }
        val childQuesCnt = this.childQuesCnt
        if (childQuesCnt == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(childQuesCnt)
        }
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        val knowId = this.knowId
        if (knowId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(knowId)
        }
        // Strings skip the presence flag because writeString and readString carry null themselves.
        parcel.writeString(knowName)
        val ques = this.ques
        if (ques == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // QuesX writes its fields inline with no length prefix, so everything after it is only
            // read correctly if QuesX.CREATOR consumes exactly what this wrote.
            ques.writeToParcel(parcel, flags)
        }
        val quesId = this.quesId
        if (quesId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(quesId)
        }
        val quesType = this.quesType
        if (quesType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(quesType)
        }
        parcel.writeString(quesUpdateTime)
        val style = this.style
        if (style == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(style)
        }
        val subject = this.subject
        if (subject == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(subject)
        }
        val userCollect = this.userCollect
        if (userCollect == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The Boolean goes out as an int: true writes 1 then 1, false writes 1 then 0, and the
            // reader turns the second int back with != 0.
            parcel.writeInt(if (userCollect) 1 else 0)
        }
    }

    /**
     * Parcelable lookup expects a CREATOR field, and createFromParcel simply delegates to the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<TaskQues> {
        override fun createFromParcel(parcel: Parcel): TaskQues {
            return TaskQues(parcel)
        }

        /**
         * Returns an all-null array of the requested size for the platform to fill.
         */
        override fun newArray(size: Int): Array<TaskQues?> {
            return arrayOfNulls(size)
        }
    }

}
