/*
 * Holds one subject test exam entry and moves it between Android components as a Parcelable.
 * writeToParcel and Creator.createFromParcel must handle the same fields in the same order,
 * because a Parcel carries no field names.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class SubjectTestExam(
    val id: Int,
    val examCnt: Int,//题目套数
    val examTitle: String,
    val isFinish: Boolean,//是否完成
    val quesCnt: Int,//题目个数
    val routePathUrl: String,//跳转试卷的目标url
    val quesExamTitle: String,//题目标题
    val timeRecommendTitle: String,//推荐时间
    val subjectId: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(examCnt)
        parcel.writeString(examTitle)
        // The Boolean is stored as an Int, either 1 or 0, and createFromParcel turns any nonzero
        // value back into true.
        parcel.writeInt(if (isFinish) 1 else 0)
        parcel.writeInt(quesCnt)
        parcel.writeString(routePathUrl)
        parcel.writeString(quesExamTitle)
        parcel.writeString(timeRecommendTitle)
        parcel.writeInt(subjectId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubjectTestExam> = Creator()
    }

    class Creator : Parcelable.Creator<SubjectTestExam> {
        override fun createFromParcel(parcel: Parcel): SubjectTestExam {
            // The arguments follow the constructor order and the same order as writeToParcel.
            // Moving a read or a write shifts every later field.
            return SubjectTestExam(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SubjectTestExam?> {
            return arrayOfNulls(size)
        }
    }

}
