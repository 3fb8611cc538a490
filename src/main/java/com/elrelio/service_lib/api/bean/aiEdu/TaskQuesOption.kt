/*
 * Holds one option of a task question, with its begin time, content, question id and sign, and
 * round-trips it through an Android Parcel. writeToParcel and CREATOR.createFromParcel walk the
 * four fields in the same order, so adding or moving a field means editing both.
 */
package com.elrelio.service_lib.api.bean.aiEdu

import android.os.Parcel
import android.os.Parcelable

data class TaskQuesOption(
    val beginTime: Long?,
    val content: String?,
    val quesId: Long?,
    val sign: String?
) : Parcelable {

    // Nullable values are written as a presence flag (0 or 1) followed by the value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (beginTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(beginTime)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(content)
        if (quesId != null) {
            parcel.writeInt(1)
            parcel.writeLong(quesId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(sign)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskQuesOption> {
        override fun createFromParcel(parcel: Parcel): TaskQuesOption {
            // Each flag decides whether a long is read after it. A 0 yields null and leaves the
            // next bytes for the following string.
            return TaskQuesOption(
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
                parcel.readString(),
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TaskQuesOption?> {
            return arrayOfNulls(size)
        }
    }
}
