/*
 * Holds one map gate's data plus two local fields, position and localPath, and passes it through
 * an Android Parcel. writeToParcel writes every field in declaration order and the private Parcel
 * constructor reads them back in that same order, so the two lists must always change together.
 * Booleans travel as ints 1/0 and position travels by its enum name. GameLevel nests gates in its
 * own parcel through CREATOR. The set…LinePosition methods only overwrite position, which is why
 * it is a var.
 */
package com.elrelio.service_lib.api.bean.aiEdu

import android.os.Parcel
import android.os.Parcelable

data class GameGate(
    val awardFlag: Boolean,
    val beginTime: Long,
    val colorUrl: String,
    val gateImg: String,
    val createTime: String,
    val creater: String,
    val curGate: Boolean,
    val gateName: String,
    val gateNum: String,
    val gateStatus: Int,
    val gateSubname: String,
    val guide: String,
    val guideFlag: Int,
    val id: Long,
    val levelFlag: Int,
    val mustGate: Boolean,
    val passStatus: Int,
    val plateId: Long,
    val remark: String,
    val sortFlag: Int,
    val updateTime: String,
    val version: Int,
    val isGxt: Boolean,
    var position: GatePosition = GatePosition.UNKNOWN,
    var localPath: String? = ""
) : Parcelable {
    fun setLeftLinePosition() {
        position = GatePosition.LEFT
    }

    fun setRightLinePosition() {
        position = GatePosition.RIGHT
    }

    fun setMiddleLinePosition() {
        position = GatePosition.MIDEELE
    }

    /**
     * Each read must match the write at the same place in writeToParcel, and any non-zero int
     * reads back as true. Every String except localPath is read with !!, so a null written there
     * throws here. valueOf throws IllegalArgumentException if the name is not a GatePosition
     * constant.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt() != 0,
        GatePosition.valueOf(parcel.readString()!!) ,
        parcel.readString(),
    )



    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (awardFlag) 1 else 0)
        parcel.writeLong(beginTime)
        parcel.writeString(colorUrl)
        parcel.writeString(gateImg)
        parcel.writeString(createTime)
        parcel.writeString(creater)
        parcel.writeInt(if (curGate) 1 else 0)
        parcel.writeString(gateName)
        parcel.writeString(gateNum)
        parcel.writeInt(gateStatus)
        parcel.writeString(gateSubname)
        parcel.writeString(guide)
        parcel.writeInt(guideFlag)
        parcel.writeLong(id)
        parcel.writeInt(levelFlag)
        parcel.writeInt(if (mustGate) 1 else 0)
        parcel.writeInt(passStatus)
        parcel.writeLong(plateId)
        parcel.writeString(remark)
        parcel.writeInt(sortFlag)
        parcel.writeString(updateTime)
        parcel.writeInt(version)
        parcel.writeInt(if (isGxt) 1 else 0)
        // Written by name, not ordinal, so reordering GatePosition constants is harmless but
        // renaming one breaks valueOf on the read side.
        parcel.writeString(position.name)
        // localPath is the only String read without !!, so a null here survives the round trip.
        parcel.writeString(localPath)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * newArray returns arrays filled with nulls, which is why both type parameters are nullable.
     */
    companion object CREATOR : Parcelable.Creator<GameGate?> {
        override fun createFromParcel(parcel: Parcel): GameGate {
            return GameGate(parcel)
        }

        override fun newArray(size: Int): Array<GameGate?> {
            return arrayOfNulls(size)
        }
    }
}
