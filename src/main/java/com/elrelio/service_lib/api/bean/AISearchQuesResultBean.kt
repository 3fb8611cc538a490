/*
 * Holds one AI question-search result and flattens it into an Android Parcel so it can be passed
 * between components. writeToParcel and CREATOR.createFromParcel must visit the fields in exactly
 * the same order, because a Parcel has no field names. Nullable numbers are written as a 0/1
 * presence flag, followed by the value only when the flag is 1. Strings are written directly,
 * since Parcel can store a null string itself.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class AISearchQuesResultBean(
    val content: String?,
    val createTime: String?,
    val creater: String?,
    val debugMsg: String?,
    val id: Int?,
    val isDel: Int?,
    val quesId: Int?,
    val remark: String?,
    val searchContent: String?,
    val searchStatus: Int?,
    val stemSimilarity: Double?,
    val stemSimilarityName: String?,
    val subjectiveTipMsg: String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeString(createTime)
        parcel.writeString(creater)
        parcel.writeString(debugMsg)
        // For example, id = 5 writes 1 and then 5, while id = null writes only 0. The reader sees
        // 0 and skips the value read, so the following fields stay aligned.
        if (this.id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.id)
        }
        if (this.isDel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.isDel)
        }
        if (this.quesId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.quesId)
        }
        parcel.writeString(remark)
        parcel.writeString(searchContent)
        if (this.searchStatus == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.searchStatus)
        }
        // Uses the same flag scheme, but the value is a double. The reader must therefore call
        // readDouble at this position, not readInt.
        if (this.stemSimilarity == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(this.stemSimilarity)
        }
        parcel.writeString(stemSimilarityName)
        parcel.writeString(subjectiveTipMsg)
    }

    /**
     * Returns 0 because no field holds a file descriptor, only strings and numbers.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable machinery looks
         * up by that name when it rebuilds the object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AISearchQuesResultBean> =
            object : Parcelable.Creator<AISearchQuesResultBean> {
                override fun createFromParcel(parcel: Parcel): AISearchQuesResultBean {
                    return AISearchQuesResultBean(
                        content = parcel.readString(),
                        createTime = parcel.readString(),
                        creater = parcel.readString(),
                        debugMsg = parcel.readString(),
                        id = if (parcel.readInt() == 0) null else parcel.readInt(),
                        isDel = if (parcel.readInt() == 0) null else parcel.readInt(),
                        quesId = if (parcel.readInt() == 0) null else parcel.readInt(),
                        remark = parcel.readString(),
                        searchContent = parcel.readString(),
                        searchStatus = if (parcel.readInt() == 0) null else parcel.readInt(),
                        stemSimilarity = if (parcel.readInt() == 0) null else parcel.readDouble(),
                        stemSimilarityName = parcel.readString(),
                        subjectiveTipMsg = parcel.readString()
                    )
                }

                // Gives the framework an array of nulls of the requested size, which it fills when
                // reading lists of these beans.
                override fun newArray(size: Int): Array<AISearchQuesResultBean?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
