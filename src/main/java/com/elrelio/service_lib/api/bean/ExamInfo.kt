/*
 * Passes an exam id, router URL and optional key between Android components by writing and reading
 * the fields in one fixed order.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class ExamInfo(
        val examId: Int,
        val routerUrl: String,
        val crmKey: String?
): Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(examId)
        dest.writeString(routerUrl)
        dest.writeString(crmKey)
    }

    companion object CREATOR: Parcelable.Creator<ExamInfo> {
        override fun createFromParcel(dest: Parcel): ExamInfo {

            // Reads the fields in the order writeToParcel wrote them; a null routerUrl makes the
            // non-null assertion throw.
            return ExamInfo(dest.readInt(), dest.readString()!!, dest.readString())
        }

        override fun newArray(size: Int): Array<ExamInfo?> {
            return arrayOfNulls(size)
        }

    }
}
