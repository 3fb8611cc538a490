/*
 * Holds one course note with its chapter, section and playback progress, so it can be passed
 * between Android components as a Parcelable and shown as one item type in a multi-type list
 * adapter. The parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 课程笔记对象
 */
data class NoteBean(
    var noteId: Int = 0,
    /**
     * 章节id
     */
    val chapterId: Int = 0,
    /**
     * 课程id
     */
    val courseId: Int = 0,
    /**
     * 小节id
     */
    val sectionId: Int = 0,
    /**
     * 章节名称
     */
    val chapterTitle: String = "",
    /**
     * 小节名称
     */
    val sectionTitle: String = "",

    /**
     * 小节的总时长
     */
    val sectionTimeLong: Int = 0,
    /**
     * 小节的播放进度
     */
    var playPercent:Int = 0,
    /**
     * 图片地址
     */
    var image: String = "",
    /**
     * 文字
     */
    var text: String = "",
    /**
     * 代码链接
     */
    var codeUrl: String = "",
    /**
     * 标签
     */
    var label: Int? = null,
    var dxFlag: Boolean = false
) : Parcelable, MultiItemEntity {
    /**
     * Values must be read in the same order writeToParcel writes them. A null string comes back as
     * an empty string, and a null label is written as -1, so it comes back as -1 rather than null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(noteId)
        parcel.writeInt(chapterId)
        parcel.writeInt(courseId)
        parcel.writeInt(sectionId)
        parcel.writeString(chapterTitle)
        parcel.writeString(sectionTitle)
        parcel.writeInt(sectionTimeLong)
        parcel.writeInt(playPercent)
        parcel.writeString(image)
        parcel.writeString(text)
        parcel.writeString(codeUrl)
        parcel.writeInt(label ?: -1)
        // The boolean is stored as 1 or 0, which matches the != 0 check when reading.
        parcel.writeInt(if (dxFlag) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the name CREATOR, so this companion must keep that name.
     */
    companion object CREATOR : Parcelable.Creator<NoteBean> {
        override fun createFromParcel(parcel: Parcel): NoteBean {
            return NoteBean(parcel)
        }

        override fun newArray(size: Int): Array<NoteBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun getItemType(): Int = 3
}
