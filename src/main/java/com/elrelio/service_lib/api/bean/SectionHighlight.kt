/*
 * Describes one course highlight moment and makes it Parcelable by writing and reading its six
 * fields in one fixed order.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 课程高光时刻数据
 */
data class SectionHighlight(
    val id: Int, // ID
    val startTime: String, // 开始时间
    val startTimeNum: Int, // 开始时间
    val title: String, // 标题内容
    val content: String, // 文字内容
    var isSelected: Boolean // 当前是否被选中
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, and the non-null assertions
     * throw if any string comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(startTime)
        parcel.writeInt(startTimeNum)
        parcel.writeString(title)
        parcel.writeString(content)
        // The Boolean travels as an Int, 1 for true and 0 for false, and any non-zero value reads
        // back as true.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SectionHighlight> {
        override fun createFromParcel(parcel: Parcel): SectionHighlight {
            return SectionHighlight(parcel)
        }

        override fun newArray(size: Int): Array<SectionHighlight?> {
            return arrayOfNulls(size)
        }
    }
}
