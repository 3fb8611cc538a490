/*
 * Carries one home-page top banner and lets it pass between Android components as a Parcelable.
 * writeToParcel and Creator.createFromParcel must keep the same field order, with each Boolean
 * sent as an Int. equals and hashCode look only at the first seven fields, so changing
 * defaultHeight or localShow never changes equality.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 顶部信息
 */
data class HomeTopBanner(
    val entryType: Int = 0,
    val id: Int = 0,
    val img: String = "",
    val name: String = "",
    val putaway: Boolean = false,
    val relaId: Int = 0,
    val relaUrl: String = "",
    public var defaultHeight: Int = 0,
    public var localShow: Boolean = false,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeTopBanner> = Creator()

    }

    class Creator : Parcelable.Creator<HomeTopBanner> {
        /**
         * Reads values back in writeToParcel's exact order; the !! on each string holds because
         * the written fields are non-null.
         */
        override fun createFromParcel(parcel: Parcel) = HomeTopBanner(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<HomeTopBanner?> = arrayOfNulls(size)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(entryType)
        parcel.writeInt(id)
        parcel.writeString(img)
        parcel.writeString(name)
        // Stored as 1 or 0; reading treats any non-zero value as true.
        parcel.writeInt(if (putaway) 1 else 0)
        parcel.writeInt(relaId)
        parcel.writeString(relaUrl)
        parcel.writeInt(defaultHeight)
        parcel.writeInt(if (localShow) 1 else 0)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HomeTopBanner

        if (entryType != other.entryType) return false
        if (id != other.id) return false
        if (img != other.img) return false
        if (name != other.name) return false
        if (putaway != other.putaway) return false
        if (relaId != other.relaId) return false
        if (relaUrl != other.relaUrl) return false

        return true
    }

    // Local-only state (defaultHeight, localShow) is left out, matching equals
    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field: entryType 1 and id 2 give 31 * 1 + 2
        // = 33 before img is mixed in.
        var result = entryType
        result = 31 * result + id
        result = 31 * result + img.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (if (putaway) 1 else 0)
        result = 31 * result + relaId
        result = 31 * result + relaUrl.hashCode()
        return result
    }


}
