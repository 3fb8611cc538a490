/*
 * Describes one live course and makes it Parcelable so it can be passed between Android
 * components. The Parcel constructor reads fields in the same order writeToParcel writes them, and
 * CREATOR hands that constructor to Android. subscribeRemind and liveTop are var and can change
 * after creation.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class LiveCourse(
    // 直播日期名称
    val liveDateName: String,
    // 直播封面图
    val liveImage: String,
    // 直播剩余时间
    val liveLeftTime: Long,
    // 直播状态
    val liveStatus: Int,
    // 直播日期和时间
    val liveTimeName: String,
    // 直播id
    val sectionId: Int,
    // 直播名称
    val sectionName: String,
    // 直播时间
    val startTime: String,
    // 直播观看人数
    val watchLiveCnt: Int,
    var subscribeRemind: Int,
    // 是否需要置顶 true：置顶
    var liveTop: Boolean
): Parcelable {
    /**
     * A null string read here becomes empty through orEmpty. Any nonzero final int makes liveTop
     * true.
     */
    constructor(source: Parcel) : this(
        source.readString().orEmpty(),
        source.readString().orEmpty(),
        source.readLong(),
        source.readInt(),
        source.readString().orEmpty(),
        source.readInt(),
        source.readString().orEmpty(),
        source.readString().orEmpty(),
        source.readInt(),
        source.readInt(),
        source.readInt() != 0,
    )

    /**
     * This order must match the Parcel constructor exactly, because a field added or moved on only
     * one side shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(liveDateName)
        dest.writeString(liveImage)
        dest.writeLong(liveLeftTime)
        dest.writeInt(liveStatus)
        dest.writeString(liveTimeName)
        dest.writeInt(sectionId)
        dest.writeString(sectionName)
        dest.writeString(startTime)
        dest.writeInt(watchLiveCnt)
        dest.writeInt(subscribeRemind)
        // liveTop is stored as 1 or 0 and read back as true for any nonzero value.
        dest.writeInt(if (liveTop) 1 else 0)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by name to rebuild
         * instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LiveCourse> = object : Parcelable.Creator<LiveCourse> {
            override fun createFromParcel(source: Parcel): LiveCourse = LiveCourse(source)
            override fun newArray(size: Int): Array<LiveCourse?> = arrayOfNulls(size)
        }
    }
}
