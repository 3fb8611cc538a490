/*
 * Defines the course table row, which Room stores and which can also be passed between Android
 * components as a Parcelable. The three @Ignore fields live only in memory and in the parcel,
 * never in the table. writeToParcel writes twelve values in a fixed order, and the Parcel
 * constructor reads them back in that same order.
 */
package com.elrelio.logic.database_lib

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "table_course")
data class CourseModel(//课程表
    @PrimaryKey(autoGenerate = false) var id: Int = 0,
    var img: String = "",
    var title: String = "",
    var type: Int = 0,
    var courseType: Int = 0,
    var subtitle: String = "",//内容
    var chapterCount: Int = 0,
    var sizeSum: Long = 0,
    var authority: Boolean = true,
    @Ignore var check: Boolean = false,
    @Ignore var hasPaid: Boolean = false,//是否支付
    @Ignore var majorFlag: Int = 1,//默认为1

) : Parcelable {
    /**
     * Reads must mirror writeToParcel exactly, because reordering either side shifts every later
     * field. A null string becomes empty, and a boolean is true only when its int is 1.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readInt(),
        source.readInt(),
        source.readString() ?: "",
        source.readInt(),
        source.readLong(),
        source.readInt() == 1,
        source.readInt() == 1,
        source.readInt() == 1,
        source.readInt()
    ) {}

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(img)
        dest.writeString(title)
        dest.writeInt(type)
        dest.writeInt(courseType)
        dest.writeString(subtitle)
        dest.writeInt(chapterCount)
        dest.writeLong(sizeSum)
        // Booleans travel as 1 or 0 ints, matched by the == 1 checks in the Parcel constructor.
        dest.writeInt((if (authority) 1 else 0))
        dest.writeInt((if (check) 1 else 0))
        dest.writeInt((if (hasPaid) 1 else 0))
        dest.writeInt(majorFlag)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseModel> = object : Parcelable.Creator<CourseModel> {
            override fun createFromParcel(source: Parcel): CourseModel = CourseModel(source)
            override fun newArray(size: Int): Array<CourseModel?> = arrayOfNulls(size)
        }
    }
}
