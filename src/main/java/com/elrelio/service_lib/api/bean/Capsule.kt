/*
 * Carries one capsule entry and makes it Parcelable by hand. writeToParcel and
 * Creator.createFromParcel must keep exactly the same field order, because a Parcel is read back
 * strictly in sequence.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcel
import android.os.Parcelable

data class Capsule(
    val entryType: Int? = 0,// 入口类型
    val flagNew: Boolean? = false,// 是否新上栏目
    val icon: String? = "",// 图标
    val id: Int? = 0,// 序号
    val name: String? = "",// 名称
    val relaId: Int? = 0,// 关联id
    val relaUrl: String? = "",// 链接地址
    val sortFlag: Int? = 0,// 顺序标记
) : Parcelable {

    // 可空数值字段先写入是否非空的标记(0:空,1:非空)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, entryType 5 writes 1 then 5, while null writes only 0, so the reader skips
        // the value read.
        if (entryType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(entryType)
        }
        if (flagNew == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The Boolean is stored as int 1 or 0, and the reader turns any nonzero value back
            // into true.
            parcel.writeInt(if (flagNew) 1 else 0)
        }
        // Strings are written without a flag, since writeString accepts null and readString
        // returns it.
        parcel.writeString(icon)
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(name)
        if (relaId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(relaId)
        }
        parcel.writeString(relaUrl)
        if (sortFlag == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sortFlag)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Capsule> {
        override fun createFromParcel(parcel: Parcel): Capsule {
            // Arguments are positional and read in write order, so the constructor defaults never
            // apply here.
            return Capsule(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Capsule?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Capsule> = Creator()
    }

}
