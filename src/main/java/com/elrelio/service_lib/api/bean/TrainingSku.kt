/*
 * The sku of a training entry: its price and sold count. Written into a parcel inline by TrainingX.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class TrainingSku(
    val salePrice: Int?,
    val salePriceName: String?,
    val saleNumName: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(salePrice)
        parcel.writeString(salePriceName)
        parcel.writeString(saleNumName)
    }

    companion object CREATOR : Parcelable.Creator<TrainingSku> {
        override fun createFromParcel(parcel: Parcel) = TrainingSku(
            parcel.readValue(Int::class.java.classLoader) as Int?, parcel.readString(), parcel.readString()
        )

        override fun newArray(size: Int): Array<TrainingSku?> = arrayOfNulls(size)
    }
}
