/*
 * Models one training entry shown in a multi-type list adapter and makes it Parcelable so it can
 * pass between Android components. The secondary constructor and writeToParcel must read and write
 * fields in exactly the same order. Nullable numbers and the nested sku carry a 0/1 presence flag,
 * while strings are written directly.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity

data class TrainingX(
    val beginTime: Long?,
    val coverImage: String?,
    val coverImageV51410: String?,
    val id: Int?,
    val introImage: String?,
    val isNew: Int?,
    val isShow: Int?,
    val routeUrl: String?,
    val shareImage: String?,
    val sku: TrainingSku?,
    val subtitle: String?,
    val taskRouteUrl: String?,
    val title: String?,
    var isFirst: Boolean = false,
    var isLast: Boolean = false): Parcelable, MultiItemEntity {
    /**
     * Returns a fixed type, so the adapter handles every TrainingX as one kind of row.
     */
    override fun getItemType(): Int {
        return 8
    }

    /**
     * Reads a flag before each nullable number and reads the value only when the flag is nonzero:
     * a null beginTime consumes one int, and a beginTime of 5 consumes int 1 then long 5.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { if (it == 0) null else parcel.readLong() },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let {if (it != 0) TrainingSku.CREATOR.createFromParcel(parcel) else null},
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (beginTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(beginTime)
        }
        parcel.writeString(coverImage)
        parcel.writeString(coverImageV51410)
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(introImage)
        if (isNew == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isNew)
        }
        if (isShow == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isShow)
        }
        parcel.writeString(routeUrl)
        parcel.writeString(shareImage)
        // After the flag, the sku writes its fields inline into this parcel, so TrainingSku's
        // creator must read them back in the same order.
        if (sku == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            sku.writeToParcel(parcel, flags)
        }
        parcel.writeString(subtitle)
        parcel.writeString(taskRouteUrl)
        parcel.writeString(title)
        // Booleans are stored as 1 or 0 and restored by nonzero checks.
        parcel.writeInt(if (isFirst) 1 else 0)
        parcel.writeInt(if (isLast) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TrainingX> {
        override fun createFromParcel(parcel: Parcel): TrainingX {
            return TrainingX(parcel)
        }

        override fun newArray(size: Int): Array<TrainingX?> {
            return arrayOfNulls(size)
        }
    }
}
