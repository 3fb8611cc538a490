/*
 * Carries a subscription result between Android components by flattening it into a Parcel and
 * rebuilding it through the CREATOR companion.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class SubscribeResult(
        val remindOfficial: Boolean,//关注的公众号是不是官方的
        val url: String,
        var subscribeRemind: Int//关注的公众号是否开启提醒
):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if(remindOfficial) 1 else 0)
        parcel.writeString(url)
        parcel.writeInt(subscribeRemind)
    }

    companion object CREATOR : Parcelable.Creator<SubscribeResult> {
        override fun createFromParcel(parcel: Parcel): SubscribeResult {
            // Reads the fields in the same order writeToParcel wrote them, and any nonzero int
            // becomes true for remindOfficial.
            return SubscribeResult(parcel.readInt()!=0,parcel.readString()!!,parcel.readInt())
        }

        override fun newArray(size: Int): Array<SubscribeResult?> {
            return arrayOfNulls(size)
        }
    }
}
