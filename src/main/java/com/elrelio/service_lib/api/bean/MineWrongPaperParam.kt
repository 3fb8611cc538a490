/*
 * Carries paging, subject, two knowledge-point levels and answer state for building a paper from
 * wrong questions, and passes them through Parcel. The write and read sides must keep the same
 * field order.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

/***
 * 我的错题-组卷 参数
 * */

data class MineWrongPaperParam(
    val offset: Int,
    val limit: Int,
    val subject: String,//科目
    val parentKnowId: String,//一级知识点
    val subKnowId: String,//二级知识点
    val examState: Int, //做题状态
) : Parcelable {
    /**
     * Reads fields in the exact write order; a null string becomes an empty one.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readString()?: "",
        source.readString()?: "",
        source.readString()?: "",
        source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(offset)
        writeInt(limit)
        writeString(subject)
        writeString(parentKnowId)
        writeString(subKnowId)
        writeInt(examState)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MineWrongPaperParam> =
            object : Parcelable.Creator<MineWrongPaperParam> {
                override fun createFromParcel(source: Parcel): MineWrongPaperParam =
                    MineWrongPaperParam(source)

                override fun newArray(size: Int): Array<MineWrongPaperParam?> = arrayOfNulls(size)
            }
    }
}
