/*
 * Holds one node of a knowledge-point statistics tree, shown by an expandable list adapter that
 * has several row types, and carries it between Android components as a Parcelable. Each node
 * keeps its children in subList, and its row type also serves as its expand level. writeToParcel
 * and CREATOR.createFromParcel must handle the fields in exactly the same order. Nullable numbers,
 * the Boolean and the child list each get a leading presence int. Children are written
 * recursively, so a whole subtree travels in one parcel.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * knowLevel, subList and type are var, so callers can reshape a node after it is built. The data
 * class derives equals and hashCode from every constructor field, including subList, so two nodes
 * with equal subtrees compare equal.
 */
data class KnowStatisTree(
    val accuracy: String?,
    val accuracyNum: String?,
    val beginTime: String?,
    val creater: String?,
    val examCnt: String?,
    val grandList: String?,
    val historyId: String?,
    val id: String?,
    var knowLevel: Int?, //知识点级别
    val knowSpecialDifficulty: String?,
    val knowSpecialDifficultyName: String?,
    val knowSpecialId: String?,
    val knowSpecialName: String?,
    val knowSpecialParentId: String?,
    val knowSpecialType: String?,
    val knowSpecialTypeName: String?,
    val quesCnt: Int?,
    val quesId: String?,
    val remark: String?,
    val rightCnt: Int?,
    val routerUrlDetail: String?,
    val scoreAll: String?,
    val studyDegree: String?,
    val studyDegreeChange: Int?,
    val studyDegreeStar: Int?, //学习掌握程度
    val studyDegreeStarBefore: Int?,
    val studyDegreeTime: String?,
    var subList: List<KnowStatisTree>?,
    val subjectId: String?,
    val timeLong: String?,
    val timeLongName: String?,
    val updater: String?,
    val userScore: String?,
    val userid: String?,
    val version: String?,
    val subjectiveFlag: Boolean?,
    var type: Int = ITEM_TYPE_FIRST,
) : AbstractExpandableItem<KnowStatisTree>(), MultiItemEntity, Parcelable {
    /**
     * These row types, 1 to 3, are also the levels that getLevel reports for first-, second- and
     * third-tier nodes.
     */
    companion object {
        const val ITEM_TYPE_FIRST = 1
        const val ITEM_TYPE_SECOND = 2
        const val ITEM_TYPE_THIRD = 3

        @JvmField
        val CREATOR: Parcelable.Creator<KnowStatisTree> = object : Parcelable.Creator<KnowStatisTree> {
            override fun createFromParcel(parcel: Parcel): KnowStatisTree {
                // The arguments follow writeToParcel's order. Each readInt() == 0 check consumes
                // the presence flag first. A knowLevel of 2, written as 1 then 2, reads back as 2.
                // A null, written as a single 0, reads back as null without consuming a value int.
                return KnowStatisTree(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else mutableListOf<KnowStatisTree>().apply {
                        // Reads the child count, then builds each child from the same parcel.
                        // Recursion depth therefore matches tree depth. An empty, non-null list
                        // comes back as an empty list rather than null.
                        repeat(parcel.readInt()) {
                            add(createFromParcel(parcel))
                        }
                    },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readInt(),
                )
            }

            override fun newArray(size: Int): Array<KnowStatisTree?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun getItemType(): Int {
        return type
    }

    /**
     * This returns false for both a null and an empty subList, so either case counts as a leaf.
     */
    override fun hasSubItem(): Boolean {
        return !subList.isNullOrEmpty()
    }

    /**
     * When subList is null, this returns a new empty list, so callers never see null. Anything
     * added to that list does not reach the node.
     */
    override fun getSubItems(): List<KnowStatisTree> {
        return subList ?: mutableListOf()
    }

    /**
     * This indexes through getSubItems. A position out of range throws IndexOutOfBoundsException,
     * which always happens when subList is null.
     */
    override fun getSubItem(position: Int): KnowStatisTree {
        return subItems[position]
    }

    /**
     * A node of type ITEM_TYPE_SECOND reports level 2. Changing type changes both the row layout
     * and the expand level.
     */
    override fun getLevel(): Int {
        return itemType
    }

    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are written as a 0/1 presence flag followed by the value
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(accuracy)
        out.writeString(accuracyNum)
        out.writeString(beginTime)
        out.writeString(creater)
        out.writeString(examCnt)
        out.writeString(grandList)
        out.writeString(historyId)
        out.writeString(id)
        // knowLevel is a var property, which Kotlin cannot smart-cast. The local copy lets the
        // null check narrow it to Int.
        val knowLevel = knowLevel
        if (knowLevel == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(knowLevel)
        }
        out.writeString(knowSpecialDifficulty)
        out.writeString(knowSpecialDifficultyName)
        out.writeString(knowSpecialId)
        out.writeString(knowSpecialName)
        out.writeString(knowSpecialParentId)
        out.writeString(knowSpecialType)
        out.writeString(knowSpecialTypeName)
        // quesCnt is a val, so the null check smart-casts it directly with no local copy.
        if (quesCnt == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(quesCnt)
        }
        out.writeString(quesId)
        out.writeString(remark)
        if (rightCnt == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(rightCnt)
        }
        out.writeString(routerUrlDetail)
        out.writeString(scoreAll)
        out.writeString(studyDegree)
        if (studyDegreeChange == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(studyDegreeChange)
        }
        if (studyDegreeStar == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(studyDegreeStar)
        }
        if (studyDegreeStarBefore == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(studyDegreeStarBefore)
        }
        out.writeString(studyDegreeTime)
        // subList is also a var, so it too is copied locally before the null check and size read.
        val subList = subList
        if (subList == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(subList.size)
            // Each child reuses the same flags, and its full field sequence is nested inside the
            // parent's. A deep or wide tree makes the parcel grow to match.
            subList.forEach {
                it.writeToParcel(out, flags)
            }
        }
        out.writeString(subjectId)
        out.writeString(timeLong)
        out.writeString(timeLongName)
        out.writeString(updater)
        out.writeString(userScore)
        out.writeString(userid)
        out.writeString(version)
        if (subjectiveFlag == null) out.writeInt(0) else {
            out.writeInt(1)
            // The Boolean has three encodings: 0 for null, 1 then 0 for false, and 1 then 1 for
            // true.
            out.writeInt(if (subjectiveFlag) 1 else 0)
        }
        // type is non-null, so it is written with no presence flag. createFromParcel reads it as
        // the final plain int.
        out.writeInt(type)
    }
}
