/*
 * Carries one lesson section's task state and makes it Parcelable so it can pass between Android
 * components. writeToParcel and createFromParcel must use the same field order: four ints, a
 * string, an int, a string and a long, then three nullable booleans. Any field added or reordered
 * must change both sides together, or later fields are misread.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class LessonUserTaskResp constructor(
    val courseId: Int,
    val lessonId: Int,
    val presetDailyId: Int,
    val sectionId: Int,
    val sectionTitle: String,
    val sectionType: Int,
    val sectionTypeName: String,
    val timeLong: Long,
    val isFinish: Boolean? = false,
    val selected: Boolean? = false,
    val startFlag: Boolean? = false
): Parcelable {
    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(courseId)
        out.writeInt(lessonId)
        out.writeInt(presetDailyId)
        out.writeInt(sectionId)
        out.writeString(sectionTitle)
        out.writeInt(sectionType)
        out.writeString(sectionTypeName)
        out.writeLong(timeLong)
        // Nullable booleans: a presence flag, then the value as 0/1
        val isFinish = isFinish
        if (isFinish == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (isFinish) 1 else 0)
        }
        val selected = selected
        if (selected == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (selected) 1 else 0)
        }
        val startFlag = startFlag
        if (startFlag == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (startFlag) 1 else 0)
        }
    }

    /**
     * Parcelable requires a static field named CREATOR, which the companion object provides.
     */
    companion object CREATOR : Parcelable.Creator<LessonUserTaskResp> {
        override fun createFromParcel(parcel: Parcel): LessonUserTaskResp {
            // Reads fields in the order they were written. For example, a flag of 1 followed by 0
            // yields false, while a flag of 0 yields null and reads no second int.
            return LessonUserTaskResp(
                parcel.readInt(),parcel.readInt(),
                parcel.readInt(),parcel.readInt(),
                parcel.readString()!!,parcel.readInt(),
                parcel.readString()!!,parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0)
        }

        /**
         * Parcel uses this to build typed arrays, and every slot starts as null.
         */
        override fun newArray(size: Int): Array<LessonUserTaskResp?> {
            return arrayOfNulls(size)
        }
    }

}
