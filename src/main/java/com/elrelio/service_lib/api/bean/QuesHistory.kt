/*
 * Holds one practice or exam history record and turns it into an Android Parcel and back. The data
 * class carries the scores, counts and names, plus nested knowledge statistics built from
 * KnowStatis, KnowStatisTree and KnowSpecialSubject, which write themselves into the same parcel
 * stream. writeToParcel and CREATOR.createFromParcel share one positional layout: each field is
 * written and read in constructor order, with nullable values preceded by an int presence flag.
 * Any added, removed or reordered field must change both methods in the same way, or every later
 * read shifts. The four status helpers read only subjectivePgStatus.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * CREATOR builds instances by position, so constructor parameter order is part of the parcel
 * format. checked is the only mutable field, defaults to false, and is carried through the parcel
 * like the rest.
 */
data class QuesHistory(
    val accuracy: String,
    val correctCnt: Int,
    val createTimeName: String,
    val creater: String,
    val difficult: Int,
    val difficultName: String,
    val examCnt: Int,
    val examScore: Int,
    val examScoreName: String,
    val id: Int,
    val routerPath: String, //查看详情页路由地址
    val knowId: Int,
    val knowName: String,
    val knowSpecialStatisList: List<KnowStatis>?,
    val knowStatisList: List<KnowStatis>?,
    val knowSpecialStatisTree: KnowStatisTree?,
    val knowSpecialStatisError: List<KnowStatisTree>?,
    val knowSpecialStatisRight: List<KnowStatisTree>?,
    val degreeChangeList: List<KnowStatisTree>?,
    val name: String,
    val paperCnt: Int,
    val paperId: Int,
    val paperName: String,
    val historySourceName: String,
    val paperScore: Int,
    val paperScoreName: String,
    val quesIds: String,
    val remark: String,
    val storeType: Int,
    val subject: Int,
    val subjectName: String,
    val timeLong: Int,
    val timeLongName: String,
    val updater: String,
    val userid: Int,
    val version: Int,
    var checked: Boolean = false,

    val knowSpecialId: Int,
    val studyDegreeIntro: String?, //记录本学情简析内容
    val sectionId: Long?,   //记录本学情对应章ID
    val repeatPracticeEnable: Boolean,
    val knowSpecialStatisSubject: List<KnowSpecialSubject>,
    val studyDegreeStatisSubject: List<KnowSpecialSubject>,
    val examScoreObjectiveName: String?,    //客观题得分
    val examScoreSubjectiveName: String?,  // 考试，主观题得分文案
    val paperCntObjective: Int?,           // 客观题总题数
    val paperCntSubjective: Int?,          // 主观题总题数
    val subjectivePgStatus:Int?,      //主观题ai批改状态  0非ai批改 1ai批改中 2ai批改成功 4ai批改失败
    val pigaiSuccessCnt:Int?,         // ai批改成功数量
    val subjectiveScoreRatio: String?,
) :Parcelable {

    // Only an explicit status of 0 gives false, so a null status also counts as AI grading.
    val isAi: Boolean get() {
        return subjectivePgStatus == null || subjectivePgStatus != 0
    }
    // True only for status 1; null and every other value give false.
    val isAiPging: Boolean get() {
        return subjectivePgStatus != null && subjectivePgStatus == 1
    }
    // True only for status 2; the null check comes first, so a missing status gives false.
    val isAiPgSuccess: Boolean get() {
        return subjectivePgStatus != null && subjectivePgStatus == 2
    }
    // True only for status 4; null gives false.
    val isAiPgError: Boolean get() {
        return subjectivePgStatus != null && subjectivePgStatus == 4
    }

    // Returns 0, so no special content kinds are flagged for this parcelable.
    override fun describeContents(): Int {
        return 0
    }

    // Writes fields strictly in constructor order, because createFromParcel reads them back by
    // position with no names or tags.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accuracy)
        parcel.writeInt(correctCnt)
        parcel.writeString(createTimeName)
        parcel.writeString(creater)
        parcel.writeInt(difficult)
        parcel.writeString(difficultName)
        parcel.writeInt(examCnt)
        parcel.writeInt(examScore)
        parcel.writeString(examScoreName)
        parcel.writeInt(id)
        parcel.writeString(routerPath)
        parcel.writeInt(knowId)
        parcel.writeString(knowName)
        // Nullable lists use a flag, size and elements layout: a null list writes a single 0, and
        // a two-item list writes 1, 2 and then the two KnowStatis payloads. The let block ends in
        // a Unit value, which is non-null, so the elvis branch that writes 0 runs only when the
        // list itself is null.
        knowSpecialStatisList?.let { list ->
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach {
                it.writeToParcel(parcel, flags)
            }
        } ?: apply { parcel.writeInt(0) }

        knowStatisList?.let { list ->
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach {
                it.writeToParcel(parcel, flags)
            }
        } ?: apply { parcel.writeInt(0) }
        // The nullable tree is a single object, so after the 1 flag its payload follows directly
        // with no size.
        knowSpecialStatisTree?.let { list ->
            parcel.writeInt(1)
            list.writeToParcel(parcel, flags)
        } ?: apply { parcel.writeInt(0) }

        knowSpecialStatisError?.let { list ->
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach {
                it.writeToParcel(parcel, flags)
            }
        } ?: apply { parcel.writeInt(0) }

        knowSpecialStatisRight?.let { list ->
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach {
                it.writeToParcel(parcel, flags)
            }
        } ?: apply { parcel.writeInt(0) }
        degreeChangeList?.let { list ->
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach {
                it.writeToParcel(parcel, flags)
            }
        } ?: apply { parcel.writeInt(0) }
        parcel.writeString(name)
        parcel.writeInt(paperCnt)
        parcel.writeInt(paperId)
        parcel.writeString(paperName)
        parcel.writeString(historySourceName)
        parcel.writeInt(paperScore)
        parcel.writeString(paperScoreName)
        parcel.writeString(quesIds)
        parcel.writeString(remark)
        parcel.writeInt(storeType)
        parcel.writeInt(subject)
        parcel.writeString(subjectName)
        parcel.writeInt(timeLong)
        parcel.writeString(timeLongName)
        parcel.writeString(updater)
        parcel.writeInt(userid)
        parcel.writeInt(version)
        // Booleans are stored as ints, 1 for true and 0 for false; the reader treats any non-zero
        // value as true.
        parcel.writeInt(if (checked) 1 else 0)

        parcel.writeInt(knowSpecialId)
        parcel.writeString(studyDegreeIntro)
        // The nullable Long uses the same 1 or 0 flag, and the flag is followed by a long rather
        // than an int.
        sectionId?.let { list ->
            parcel.writeInt(1)
            parcel.writeLong(list)
        } ?: apply { parcel.writeInt(0) }
        parcel.writeInt(if (repeatPracticeEnable) 1 else 0)
        // These two lists are non-null, so they get no presence flag, only a size followed by the
        // elements; an empty list writes just 0.
        parcel.writeInt(knowSpecialStatisSubject.size)
        knowSpecialStatisSubject.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(studyDegreeStatisSubject.size)
        studyDegreeStatisSubject.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeString(examScoreObjectiveName)
        parcel.writeString(examScoreSubjectiveName)

        // Each nullable Int is a 1 flag followed by the value, or a lone 0, so a present value of
        // 0 writes 1, 0 and still reads back as 0, not null.
        paperCntObjective?.let { it ->
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: apply { parcel.writeInt(0) }
        paperCntSubjective?.let { it ->
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: apply { parcel.writeInt(0) }
        subjectivePgStatus?.let { it ->
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: apply { parcel.writeInt(0) }
        pigaiSuccessCnt?.let { it ->
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: apply { parcel.writeInt(0) }

        // Written last, so it must stay the final readString in createFromParcel.
        parcel.writeString(subjectiveScoreRatio)

    }

    companion object CREATOR : Parcelable.Creator<QuesHistory> {
        /**
         * Reads the values in exactly the order writeToParcel wrote them. Each non-null String is
         * read with !!, so a parcel that holds null at one of those positions throws
         * NullPointerException. The nullable strings studyDegreeIntro, examScoreObjectiveName,
         * examScoreSubjectiveName and subjectiveScoreRatio are passed through as they are read.
         */
        override fun createFromParcel(parcel: Parcel): QuesHistory {
            return QuesHistory(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else {
                    // The size is read only after the presence flag is non-zero, matching the
                    // writer, which writes the size only for non-null lists.
                    val size = parcel.readInt()
                    ArrayList<KnowStatis>().let { list ->
                        repeat(size) {
                            list.add(KnowStatis.CREATOR.createFromParcel(parcel))
                        }
                        list
                    }
                },
                if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    ArrayList<KnowStatis>().let { list ->
                        repeat(size) {
                            list.add(KnowStatis.CREATOR.createFromParcel(parcel))
                        }
                        list
                    }
                },
                if (parcel.readInt() == 0) null else KnowStatisTree.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    ArrayList<KnowStatisTree>().let { list ->
                        repeat(size) {
                            list.add(KnowStatisTree.CREATOR.createFromParcel(parcel))
                        }
                        list
                    }
                },
                if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    ArrayList<KnowStatisTree>().let { list ->
                        repeat(size) {
                            list.add(KnowStatisTree.CREATOR.createFromParcel(parcel))
                        }
                        list
                    }
                },
                if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    ArrayList<KnowStatisTree>().let { list ->
                        repeat(size) {
                            list.add(KnowStatisTree.CREATOR.createFromParcel(parcel))
                        }
                        list
                    }
                },
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readInt() != 0,
                mutableListOf<KnowSpecialSubject>().apply {
                    // repeat evaluates parcel.readInt() once, before the loop, so the count is
                    // taken before any KnowSpecialSubject is read; a count of 0 yields an empty
                    // list, never null.
                    repeat(parcel.readInt()) {
                        this.add(KnowSpecialSubject.CREATOR.createFromParcel(parcel))
                    }
                },
                mutableListOf<KnowSpecialSubject>().apply {
                    repeat(parcel.readInt()) {
                        this.add(KnowSpecialSubject.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
            )
        }

        /**
         * Gives the framework an array of the requested size with every slot null, for it to fill.
         */
        override fun newArray(size: Int): Array<QuesHistory?> {
            return arrayOfNulls(size)
        }
    }

}
