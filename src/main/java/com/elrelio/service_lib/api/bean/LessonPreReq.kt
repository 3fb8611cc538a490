/*
 * Holds an optional lesson request (course, type, section ids, daily section count, week indexes)
 * and passes it through Android Parcels. Every field is nullable, so writeToParcel writes a
 * presence flag before each field. The Parcel constructor reads the same flags back in the same
 * fixed order, so the two must change together. copy1 merges another request's non-null fields
 * into this one.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class LessonPreReq(
    var courseId: Int? = null,
    var type: Int? = null,
    var sectionIdList: MutableList<Int>? = null,
    var sectionNumDaily: Int? = null,
    var weekIndexStudyList: MutableList<Int>? = null
) : Parcelable {
    // Each value is preceded by a flag: 0 means null, anything else means a value follows
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else mutableListOf<Int>().apply {
            // A list is stored as a count followed by that many ints, so a written empty list
            // reads back as an empty list, not null.
            repeat(parcel.readInt()) {
                add(parcel.readInt())
            }
        },
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else mutableListOf<Int>().apply {
            repeat(parcel.readInt()) {
                add(parcel.readInt())
            }
        }
    )

    /**
     * Overwrites only the fields that are non-null in req and leaves the rest untouched; e.g. a
     * req with only type = 2 changes type alone. Lists are assigned by reference, so later edits
     * to req's lists show here too.
     */
    fun copy1(req: LessonPreReq) {
        var apply = this
        req.courseId?.let {
            apply.courseId = it
        }
        req.weekIndexStudyList?.let {
            apply.weekIndexStudyList = it
        }
        req.type?.let {
            apply.type = it
        }
        req.sectionIdList?.let {
            apply.sectionIdList = it
        }
        req.sectionNumDaily?.let {
            apply.sectionNumDaily = it
        }
    }

    /**
     * The field order must match the Parcel constructor: courseId, type, sectionIdList,
     * sectionNumDaily, weekIndexStudyList.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (courseId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(courseId ?: 0)
        }
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(type ?: 0)
        }
        if (sectionIdList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Example: sectionIdList [4, 7] writes 1, 2, 4, 7, while a null list writes just 0.
            parcel.writeInt(sectionIdList?.size ?: 0)
            sectionIdList?.run {
                forEach {
                    parcel.writeInt(it)
                }
            }
        }
        if (sectionNumDaily == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sectionNumDaily ?: 0)
        }
        if (weekIndexStudyList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(weekIndexStudyList?.size ?: 0)
            weekIndexStudyList?.run {
                forEach {
                    parcel.writeInt(it)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LessonPreReq> {
        override fun createFromParcel(parcel: Parcel): LessonPreReq {
            return LessonPreReq(parcel)
        }

        override fun newArray(size: Int): Array<LessonPreReq?> {
            return arrayOfNulls(size)
        }
    }
}
