/*
 * Describes one course video with its chapter, section, course, purchase and playback details, and
 * is parcelled by hand. writeToParcel and Creator.createFromParcel must use identical field order
 * and types. Booleans travel as 1 or 0, and the nullable knowSpecialId is preceded by a presence
 * flag. Gson fills courseImg from the JSON key courseImgV440.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class QuesVideo(
    val chapterId: Int, //  章id
    val chapterTitle: String, //  章名称
    val courseId: Int, //  课程id
    @SerializedName("courseImgV440")
    val courseImg: String, //  课程大图
    val courseTitle: String, //  课程名称
    var isBuy: Boolean, //  是否购买

    val sectionId: Int, // 小节id
    val sectionTitle: String, // 小节名称
    val teacherNames: String, // 讲师名字
    val videoId: Long, // 视频ID
    val fileId: String, //场景ID
    val trySee: Boolean, // 是否可试看
    val relaUrl: String, // 课件地址
    val coverUrl: String, // 封面地址
    val freeCourse: Boolean, // 是否是免费课程
    val skuId: Int, //  SKU id
    val timeLong: Int, //  课程时长
    val timeLongName: String?, //  课程时长
    val knowSpecialName: String, //  考试章节名称
    val knowSpecialId: Int? = 0,
) : Parcelable {

    class Creator : Parcelable.Creator<QuesVideo> {
        override fun createFromParcel(parcel: Parcel): QuesVideo {
            // Reads positionally in constructor order, mirroring writeToParcel, so a field added
            // or moved on only one side shifts every later value. The last argument reads the
            // flag, then reads the value only when the flag is nonzero; otherwise it yields null.
            return QuesVideo(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.takeIf { it.readInt() != 0 }?.readInt()
            )
        }

        override fun newArray(size: Int): Array<QuesVideo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuesVideo> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(chapterId)
        dest.writeString(chapterTitle)
        dest.writeInt(courseId)
        dest.writeString(courseImg)
        dest.writeString(courseTitle)
        dest.writeInt(if (isBuy) 1 else 0)
        dest.writeInt(sectionId)
        dest.writeString(sectionTitle)
        dest.writeString(teacherNames)
        dest.writeLong(videoId)
        dest.writeString(fileId)
        dest.writeInt(if (trySee) 1 else 0)
        dest.writeString(relaUrl)
        dest.writeString(coverUrl)
        dest.writeInt(if (freeCourse) 1 else 0)
        dest.writeInt(skuId)
        dest.writeInt(timeLong)
        // timeLongName may be null, and the reader reads it without the non-null assert used for
        // the other strings.
        dest.writeString(timeLongName)
        dest.writeString(knowSpecialName)
        // Example: null writes only 0, while 5 writes 1 then 5, which tells the reader whether a
        // second int follows.
        dest.writeInt(knowSpecialId?.let { 1 }?:0)
        knowSpecialId?.let { dest.writeInt(it) }
    }
}
