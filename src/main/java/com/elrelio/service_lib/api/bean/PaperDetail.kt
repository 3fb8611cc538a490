/*
 * Carries a paper or exam description, including its history, titles, score statistics and routing
 * data, between Android components by flattening it into a Parcel. writeToParcel writes every
 * field in declaration order, and the private Parcel constructor reads them back in exactly that
 * order, so the two must always change together. The nullable QuesHistory and the nullable Long
 * each get an int presence flag, booleans become 0/1 ints, and the title list is written as a
 * count followed by its items. CREATOR is the static entry point that rebuilds instances from a
 * Parcel.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class PaperDetail(
    val difficult: Int,
    val difficultName: String,
    val history: QuesHistory?,
    var id: Int,
    val knowId: Int,
    val subKnowId: Int,
    val paperCnt: Int,
    val paperDesc: String,
    val paperName: String,
    val score: Int,
    val scoreName: String,
    val sortFlag: Int,
    val storeId: String,
    val storeType: Int,
    val subject: Int,
    var timeLong: Int,
    val titleList: List<Title>,
    val examRoomId: Int,
    val examId: Int,
    val examEndTime: String?,
    val type: Int,
    val sectionId: Long,
    val dailyPracticeId: Long,
    val recommendImg: String,
    val recommendUrl: String,
    val trainTaskId: Int,
    val trainCashBack: Int,
    var avgScore: Int,
    var avgScoreName: String,
    var defeatRatio: Int,
    var maxScore: Int,
    var maxScoreName: String,
    var subjectiveScore: Int,
    var totalQuesCount: Int,
    val examWay: Int,
    val knowSpecialId: Int,
    val knowSpecialName: String?,
    val subKnowSpecialName: String?,
    val knowSpecialSubmit: Boolean,
    val subjectId: Int,
    var subjectivePgFlag: Int,
    var subjectiveCnt: Int,
    val routerPath: String,
    val historySourceName: String?,
    var lastRecordSaveTime: Long? = null,
    var studyConditionWeekFeebleId: Int = 0
) : Parcelable {
    /**
     * Each read matches the write at the same position in writeToParcel. Non-null String fields
     * are read with !!, so they depend on a non-null string having been written at that position.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt().run {
            // A flag of 0 yields a null history. Any other value means a QuesHistory record
            // follows, and its own CREATOR consumes it from the same parcel.
            takeIf { this != 0 }?.let { QuesHistory.CREATOR.createFromParcel(parcel) }
        },
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        // Count followed by the items, without per-item null markers
        parcel.readInt().let { size ->
            ArrayList<Title>(size).apply {
                // For example, a size of 3 reads three consecutive Title records, and a size of 0
                // gives an empty list. Items are read in the order writeToParcel wrote them.
                repeat(size) { add(Title.CREATOR.createFromParcel(parcel)) }
            }
        },
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readInt()
    )

    // Hash over a subset of the fields, consistent with the field-based equals
    override fun hashCode(): Int {
        return listOf(id, paperName, storeId, examId, type, sectionId, dailyPracticeId).hashCode()
    }

    /**
     * The write order here defines the parcel layout that the private constructor expects, so
     * fields must never be reordered on only one side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(difficult)
        parcel.writeString(difficultName)
        // Writes 1 followed by the history's own fields when it is present, or a single 0 when it
        // is absent.
        history?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        parcel.writeInt(id)
        parcel.writeInt(knowId)
        parcel.writeInt(subKnowId)
        parcel.writeInt(paperCnt)
        parcel.writeString(paperDesc)
        parcel.writeString(paperName)
        parcel.writeInt(score)
        parcel.writeString(scoreName)
        parcel.writeInt(sortFlag)
        parcel.writeString(storeId)
        parcel.writeInt(storeType)
        parcel.writeInt(subject)
        parcel.writeInt(timeLong)
        // The count goes first so the reader knows how many Title records to consume before
        // examRoomId.
        parcel.writeInt(titleList.size)
        titleList.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(examRoomId)
        parcel.writeInt(examId)
        parcel.writeString(examEndTime)
        parcel.writeInt(type)
        parcel.writeLong(sectionId)
        parcel.writeLong(dailyPracticeId)
        parcel.writeString(recommendImg)
        parcel.writeString(recommendUrl)
        parcel.writeInt(trainTaskId)
        parcel.writeInt(trainCashBack)
        parcel.writeInt(avgScore)
        parcel.writeString(avgScoreName)
        parcel.writeInt(defeatRatio)
        parcel.writeInt(maxScore)
        parcel.writeString(maxScoreName)
        parcel.writeInt(subjectiveScore)
        parcel.writeInt(totalQuesCount)
        parcel.writeInt(examWay)
        parcel.writeInt(knowSpecialId)
        parcel.writeString(knowSpecialName)
        parcel.writeString(subKnowSpecialName)
        // The reader maps any non-zero int back to true.
        parcel.writeInt(if (knowSpecialSubmit) 1 else 0)
        parcel.writeInt(subjectId)
        parcel.writeInt(subjectivePgFlag)
        parcel.writeInt(subjectiveCnt)
        parcel.writeString(routerPath)
        parcel.writeString(historySourceName)
        // A null value writes only 0. A value such as 5000L writes 1 and then the long. The
        // constructor reads the long only after a non-zero flag.
        lastRecordSaveTime?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        // This is the last value in the layout, so new fields must be appended after it in both
        // writeToParcel and the constructor.
        parcel.writeInt(studyConditionWeekFeebleId)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Delegates parsing to the private constructor. newArray returns an array of the requested
     * size filled with nulls.
     */
    class Creator : Parcelable.Creator<PaperDetail> {
        override fun createFromParcel(parcel: Parcel): PaperDetail {
            return PaperDetail(parcel)
        }

        override fun newArray(size: Int): Array<PaperDetail?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposes CREATOR as a static Java field, which the Parcelable mechanism looks up by that
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PaperDetail> = Creator()
    }
}
