/*
 * Makes a question record Parcelable by hand: writeToParcel writes every field in a fixed order
 * and CREATOR reads them back in exactly that order, so the two must change together. Lists and
 * the map are written as a count followed by their elements, and each element is delegated to
 * QuesAnswer or ErrorReason parceling. The nullable error reason list is preceded by a presence
 * flag.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class Ques(
        var answerList: List<QuesAnswer>,
        var id: Int,
        var titleId: Int,
        var quesId: Int,
        var quesType: Int,
        var style: Int,
        var quesUpdateTime: String?,
        var paperIndex: Int,
        var childQuesCnt: Int,
        var userCollect: Boolean,
        var answerMap: HashMap<Int, QuesAnswer> = hashMapOf(),
        var content:String?, // 题目内容
        var paperType: Int,
        var subject: Int,
        val routerPathExample: String?,
        var subjectiveTipMsg: String?,
        var errorReasonList: List<ErrorReason>?
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count comes first so the reader knows how many answers follow; two answers write 2
        // and then two answer blocks.
        parcel.writeInt(answerList.size)
        answerList.forEach { it.writeToParcel(parcel, flags) }

        parcel.writeInt(id)
        parcel.writeInt(titleId)
        parcel.writeInt(quesId)
        parcel.writeInt(quesType)
        parcel.writeInt(style)
        parcel.writeString(quesUpdateTime)
        parcel.writeInt(paperIndex)
        parcel.writeInt(childQuesCnt)
        // The Boolean is stored as an Int, and the reader treats any nonzero value as true.
        parcel.writeInt(if (userCollect) 1 else 0)

        // The map is written as its size followed by key and answer pairs, and the reader rebuilds
        // it by key.
        parcel.writeInt(answerMap.size)
        answerMap.entries.forEach {
            parcel.writeInt(it.key)
            it.value.writeToParcel(parcel, flags)
        }

        parcel.writeString(content)
        parcel.writeInt(paperType)
        parcel.writeInt(subject)
        parcel.writeString(routerPathExample)
        parcel.writeString(subjectiveTipMsg)
        // A leading 1/0 marks whether the error reason list is present
        errorReasonList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { item ->
                item.writeToParcel(parcel, flags)
            }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Ques> = object : Parcelable.Creator<Ques> {
            override fun createFromParcel(parcel: Parcel): Ques {
                // Arguments are read positionally: the answer list, five ints, the update time,
                // two ints, the collect flag, the map, content, two ints, two strings, then the
                // flagged error reasons.
                return Ques(
                    mutableListOf<QuesAnswer>().apply { repeat(parcel.readInt()){ add(QuesAnswer.CREATOR.createFromParcel(parcel)) } },
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    HashMap<Int, QuesAnswer>().apply { repeat(parcel.readInt()) { put(parcel.readInt(), QuesAnswer.CREATOR.createFromParcel(parcel)) } },
                    parcel.readString(), parcel.readInt(), parcel.readInt(),
                    parcel.readString(), parcel.readString(),
                    if (parcel.readInt() == 0) null else ArrayList<ErrorReason>().apply { repeat(parcel.readInt()) { add(ErrorReason.CREATOR.createFromParcel(parcel)) } }
                )
            }

            // Returns an array of nulls sized for the caller to fill.
            override fun newArray(size: Int): Array<Ques?> {
                return arrayOfNulls(size)
            }
        }
    }
}
