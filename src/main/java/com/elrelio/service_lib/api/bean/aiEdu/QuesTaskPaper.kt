/*
 * Carries one task paper record with scores, exam timing, question titles and history, and lets
 * Android pass it between components as a Parcel. writeToParcel writes every property in
 * constructor order, and Creator.createFromParcel reads them back in that same order as positional
 * constructor arguments. Each nullable number is preceded by an int flag: 0 means null and nothing
 * follows, 1 means the value follows. Strings and the string list carry their own null marker. The
 * nested History and TaskQuesTitle values are written and read through their own parcel code, so
 * adding or moving a field means changing both sides at the same position.
 */
package com.elrelio.service_lib.api.bean.aiEdu

import android.os.Parcel
import android.os.Parcelable
import com.elrelio.service_lib.api.bean.QuesHistory

/**
 * Every property is nullable, so any field may be absent. timeLong is the only var. The data class
 * generates equals, hashCode and copy over all of these properties, including the nested history
 * and titleList.
 */
data class QuesTaskPaper(
    val avgScore: Int?,
    val avgScoreName: String?,
    val beginTime: Long?,
    val dailyPracticeId: Int?,
    val datumFilter: String?,
    val defeatRatio: Int?,
    val difficult: Int?,
    val difficultName: String?,
    val errorDisable: String?,
    val examEndTime: String?,
    val examId: Int?,
    val examRoomId: Int?,
    val examTimeCountDown: Int?,
    val fileUrl: String?,
    val gateTaskId: Int?,
    val history: QuesHistory?,
    val historyDisable: String?,
    val id: Int?,
    val knowId: Int?,
    val maxScore: Int?,
    val maxScoreName: String?,
    val numSubmit: Int?,
    val paperCnt: Int?,
    val paperDesc: String?,
    val paperName: String?,
    val qrcodeAnalysis: String?,
    val qrcodeUrl: String?,
    val recommendImg: String?,
    val recommendUrl: String?,
    val score: Int?,
    val scoreName: String?,
    val searchDisable: String?,
    val sectionId: Int?,
    val sortFlag: Int?,
    val storeId: String?,
    val storeIdList: List<String>?,
    val storeType: Int?,
    val subKnowId: Int?,
    val subject: Int?,
    val subjectiveCnt: Int?,
    val subjectiveScore: Int?,
    var timeLong: Long?,
    val titleList: List<TaskQuesTitle>?,
    val totalQuesCount: Int?,
    val trainCashBack: Int?,
    val trainTaskId: Int?
):Parcelable{
    /**
     * Rebuilds an instance from a Parcel. The order of the arguments is the only link to
     * writeToParcel, because nothing in the stream names a field.
     */
    class Creator : Parcelable.Creator<QuesTaskPaper> {
        /**
         * Each run block reads the 0/1 flag first and reads the value only when the flag is
         * non-zero. For example, avgScore = 85 is written as 1, 85 and read back as 85, while
         * avgScore = null is written as 0 and read back as null without consuming a value.
         * titleList is read as a flag, then a count n, then n TaskQuesTitle records. storeIdList
         * uses createStringArrayList, which returns null for a list written as null by
         * writeStringList.
         */
        override fun createFromParcel(source: Parcel): QuesTaskPaper = QuesTaskPaper(source.run { if (readInt() == 0) null else readInt() },source.readString(),source.run { if (readInt() == 0) null else readLong() },source.run { if (readInt() == 0) null else readInt() },source.readString(),source.run { if (readInt() == 0) null else readInt() },source.run { if (readInt() == 0) null else readInt() },source.readString(),source.readString(),source.readString(),source.run { if (readInt() == 0) null else readInt() },source.run { if (readInt() == 0) null else readInt() },source.run { if (readInt() == 0) null else readInt() },source.readString(),source.run { if (readInt() == 0) null else readInt() },source.run { if (readInt() == 0) null else QuesHistory.CREATOR.createFromParcel(this) },source.readString(),source.run { if (readInt() == 0) null else readInt() },source.run { if (readInt() == 0) null else readInt() },source.run { if (readInt() == 0) null else readInt() },source.readString(),source.run { if (readInt() == 0) null else readInt() },source.run { if (readInt() == 0) null else readInt() },source.readString(),source.readString(),source.readString(),source.readString(),source.readString(),source.readString(),source.run { if (readInt() == 0) null else readInt() },source.readString(),source.readString(),source.run { if (readInt() == 0) null else readInt() },source.run { if (readInt() == 0) null else readInt() },source.readString(),source.createStringArrayList(),source.run { if (readInt() == 0) null else readInt() },source.run { if (readInt() == 0) null else readInt() },source.run { if (readInt() == 0) null else readInt() },source.run { if (readInt() == 0) null else readInt() },source.run { if (readInt() == 0) null else readInt() },source.run { if (readInt() == 0) null else readLong() },source.run { if (readInt() == 0) null else ArrayList<TaskQuesTitle>().apply { repeat(readInt()) { add(TaskQuesTitle.CREATOR.createFromParcel(source)) } } },source.run { if (readInt() == 0) null else readInt() },source.run { if (readInt() == 0) null else readInt() },source.run { if (readInt() == 0) null else readInt() })
        /**
         * Android uses this to allocate typed arrays when it unparcels an array of these objects.
         */
        override fun newArray(size: Int): Array<QuesTaskPaper?> = arrayOfNulls(size)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<QuesTaskPaper> = Creator()
    }

    /**
     * None of the fields holds a file descriptor, so no special content flags are reported.
     */
    override fun describeContents() = 0

    /**
     * dest.run makes every bare write call go to dest. Inside this block, this means the Parcel,
     * which is why the code refers to the object's own properties through this@QuesTaskPaper.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        // This presence flag comes first and is what lets the reader turn a 0 back into null for
        // an Int? field. The same pattern repeats for every nullable number below.
        if (avgScore == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(avgScore)
        }
        writeString(avgScoreName)
        if (beginTime == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(beginTime)
        }
        if (dailyPracticeId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(dailyPracticeId)
        }
        writeString(datumFilter)
        if (defeatRatio == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(defeatRatio)
        }
        if (difficult == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(difficult)
        }
        writeString(difficultName)
        writeString(errorDisable)
        writeString(examEndTime)
        if (examId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(examId)
        }
        if (examRoomId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(examRoomId)
        }
        if (examTimeCountDown == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(examTimeCountDown)
        }
        writeString(fileUrl)
        if (gateTaskId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(gateTaskId)
        }
        // History is written inline after the flag, not through writeParcelable, so no class name
        // goes into the stream. The reader therefore has to call QuesHistory.CREATOR directly at
        // exactly this position.
        if (history == null) {
            writeInt(0)
        } else {
            writeInt(1)
            history.writeToParcel(this, flags)
        }
        writeString(historyDisable)
        if (id == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(id)
        }
        if (knowId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(knowId)
        }
        if (maxScore == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(maxScore)
        }
        writeString(maxScoreName)
        if (numSubmit == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(numSubmit)
        }
        if (paperCnt == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(paperCnt)
        }
        writeString(paperDesc)
        writeString(paperName)
        writeString(qrcodeAnalysis)
        writeString(qrcodeUrl)
        writeString(recommendImg)
        writeString(recommendUrl)
        if (score == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(score)
        }
        writeString(scoreName)
        writeString(searchDisable)
        if (sectionId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(sectionId)
        }
        if (sortFlag == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(sortFlag)
        }
        writeString(storeId)
        // No flag is written here because writeStringList records null by itself.
        writeStringList(storeIdList)
        if (storeType == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(storeType)
        }
        if (subKnowId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(subKnowId)
        }
        if (subject == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(subject)
        }
        if (subjectiveCnt == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(subjectiveCnt)
        }
        if (subjectiveScore == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(subjectiveScore)
        }
        // timeLong is mutable, so read it once before the null check
        val timeLong = this@QuesTaskPaper.timeLong
        if (timeLong == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(timeLong)
        }
        // A null list writes only 0. An empty list writes 1 then 0, so it comes back as an empty
        // ArrayList, which keeps empty and null distinct.
        if (titleList == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // The count has to come before the elements, because the reader's repeat(readInt())
            // uses it to know how many TaskQuesTitle records to read.
            writeInt(titleList.size)
            titleList.forEach {
                // Each title is written inline with the same flags. The reader calls
                // TaskQuesTitle.CREATOR once per element to match.
                it.writeToParcel(this, flags)
            }
        }
        if (totalQuesCount == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(totalQuesCount)
        }
        if (trainCashBack == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(trainCashBack)
        }
        // trainTaskId is the last value in the stream and must stay in step with the final
        // constructor argument in createFromParcel. A mismatch anywhere above would shift every
        // later read.
        if (trainTaskId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(trainTaskId)
        }
    }
}
