/*
 * Keeps one statistics record as a data class and makes it Parcelable by hand, so Android can pass
 * it in a Bundle or Intent. writeToParcel and the Creator must stay in lockstep: fields are
 * written and read in the same order. Nullable Ints travel as a 0/1 presence flag, followed by the
 * value only when it is present.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 描述： 考点统计
 */
data class KnowStatis(
        val accuracy: String,
        val correctCnt: Int,
        val examCnt: Int,
        val knowId: Int,
        val knowName: String,
        val paperCnt: Int,
        val timeLong: Int,
        val timeLongName: String,
        val quesCnt: Int?,
        val knowSpecialId: Int?,
        val knowSpecialName: String?,
        val rightCnt: Int?,
        val studyDegreeTime: String?,
        val studyDegree: Int?,
        val studyDegreeChange: Int = 0,
        val routerUrlDetail: String?,
        val knowSpecialTypeName: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The flag argument is ignored, and every field is written in declaration order.
     */
    override fun writeToParcel(dest: Parcel, flag: Int) {
        dest.writeString(accuracy)
        dest.writeInt(correctCnt)
        dest.writeInt(examCnt)
        dest.writeInt(knowId)
        dest.writeString(knowName)
        dest.writeInt(paperCnt)
        dest.writeInt(timeLong)
        dest.writeString(timeLongName)

        // A nullable Int cannot go through writeInt directly, so 0 marks null: quesCnt = 5 writes
        // 1 then 5, while quesCnt = null writes only 0.
        if(quesCnt == null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(quesCnt)
        }

        if(knowSpecialId == null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(knowSpecialId)
        }

        // Nullable strings need no flag, since writeString accepts null.
        dest.writeString(knowSpecialName)

        if(rightCnt == null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(rightCnt)
        }

        dest.writeString(studyDegreeTime)

        if(studyDegree == null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(studyDegree)
        }
        // studyDegreeChange is non-null, so it is written without a flag.
        dest.writeInt(studyDegreeChange)

        dest.writeString(routerUrlDetail)
        dest.writeString(knowSpecialTypeName)
    }

    class Creator : Parcelable.Creator<KnowStatis>{
        /**
         * Each readInt() inside an if consumes a presence flag, and the value is read only when
         * that flag is nonzero. The !! reads expect the three non-null strings first.
         */
        override fun createFromParcel(parcel: Parcel) = KnowStatis(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            if(parcel.readInt() == 0) null else parcel.readInt(),
            if(parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            if(parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),//studyDegreeTime
            if(parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<KnowStatis?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup finds by
         * that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<KnowStatis> = Creator()
    }
}
